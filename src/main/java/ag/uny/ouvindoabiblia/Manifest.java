/*
 * Holds the full name of the app's C2D_MESSAGE permission as a constant.
 */
package ag.uny.ouvindoabiblia;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE="ag.uny.ouvindoabiblia.permission.C2D_MESSAGE";
    }
}
