/*
 * Receives instance ID token refreshes from Firebase and stores the new token in the app's shared
 * preferences under the key "ag.uny.ouvindoabiblia.util.REFRESHED_TOKEN"; no network request is
 * made here.
 */
package ag.uny.ouvindoabiblia.service;

import ag.uny.ouvindoabiblia.util.SharedPreferencesUtil;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private boolean debug = true;

    /*
    * Metodo chamado quando o token é atualizado.
    * */
    @Override
    public void onTokenRefresh() {

        // Obtem o token atualizado
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // The log line leaves out the token itself.
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);

    }

    /**
     * Saves the token locally through SharedPreferencesUtil, with the application context.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferencesUtil.savePreferences(getApplicationContext(), "ag.uny.ouvindoabiblia.util.REFRESHED_TOKEN", token);
    }
}
