/*
 * Holds this app's custom C2D_MESSAGE permission name as a string constant.
 */
package mx.com.ixlefen.TDUPremium;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mx.com.ixlefen.TDUPremium.permission.C2D_MESSAGE";
    }
}
