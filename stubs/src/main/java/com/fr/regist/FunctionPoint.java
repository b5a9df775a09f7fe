// Replacement for the licence's function point: a feature that a licence may grant.
package com.fr.regist;

public interface FunctionPoint {

    boolean isSupport();
}
