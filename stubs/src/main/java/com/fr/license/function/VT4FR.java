// Stand-in for the licence's function points: no licence is installed, so no function point is supported.
package com.fr.license.function;

import com.fr.regist.FunctionPoint;

public enum VT4FR implements FunctionPoint {
    MultiPrivilege, MultiLogin, MobileBI, MobileShow;

    @Override
    public boolean isSupport() {
        return false;
    }
}
