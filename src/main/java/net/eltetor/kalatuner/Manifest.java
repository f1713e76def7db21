package net.eltetor.kalatuner;

public final class Manifest {
    /**
     * Custom permission name scoped under the net.eltetor.kalatuner package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "net.eltetor.kalatuner.permission.C2D_MESSAGE";
    }
}
