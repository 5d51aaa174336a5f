package com.synetia.getmale;

public final class Manifest {
    public static final class permission {
        /**
         * The value keeps the com.synetia.mc prefix, not the com.synetia.getmale package of this
         * class.
         */
        public static final java.lang.String C2D_MESSAGE = "com.synetia.mc.permission.C2D_MESSAGE";
    }
}
