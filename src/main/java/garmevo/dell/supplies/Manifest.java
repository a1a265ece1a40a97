/*
 * Declares two permission name strings as constants in a nested permission class.
 */
package garmevo.dell.supplies;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "garmevo.dell.logistics.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "garmevo.dell.supplies.permission.MAPS_RECEIVE";
    }
}
