package by.pritetro.admin.client;

/**
 * Package-scoped C2D_MESSAGE permission name, kept as a compile-time constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="by.pritetro.admin.client.permission.C2D_MESSAGE";
    }
}
