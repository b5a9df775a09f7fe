// Replacement for the framework's growable array.
package com.fr.general;

import java.util.ArrayList;

public class FArray extends ArrayList<Object> {
}
