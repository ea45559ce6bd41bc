/*
 * Holds the custom C2D message permission name as a string constant.
 */
package com.tellelin.android;

public final class Manifest {
    
    public static final class permission {
        
        public static final String C2D_MESSAGE = "com.tellelin.android.permission.C2D_MESSAGE";
    }
}
