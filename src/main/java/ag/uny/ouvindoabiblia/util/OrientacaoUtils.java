/*
 * Locks an activity to portrait orientation with one static call.
 */
package ag.uny.ouvindoabiblia.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientacaoUtils {

    /**
     * Keeps the screen in portrait.
     */
    public static void setOrientacaoVertical(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
