package com.braletor.lib_billing.common.util;

public class EmptyUtils {
    /**
     * True when the object is null or an empty text.
     */
    public static boolean checkObject(Object object) {
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }
}
