/*
 * Static helpers for Android connectivity, dialog, device and keyboard checks, sharing no state
 * beyond a log tag constant. The network check scans the networks reported by the connectivity
 * service. Each alertDialog variant builds an AlertDialog themed with R.style.dialog and titled
 * with the app name; they differ only in the message type and the buttons. The screen-size and
 * API-level checks combine into one tablet test, and a final helper hides the soft keyboard.
 */
package ag.uny.ouvindoabiblia.util;

import ag.uny.ouvindoabiblia.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtils {

	public static final String TAG = "DEBUG-"+"AngenciaUny";

	/**
	 * Verifica internet
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connMgr != null) {
			NetworkInfo[] info = connMgr.getAllNetworkInfo();

			if (info != null) {
				// Returns true at the first network whose state is CONNECTED; a network that is
				// still connecting counts as not available. It returns false when the service is
				// missing, the array is null or no network is connected.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

				}
			}
		}

		return false;
	}

	/**
	 * Here mensagem is a string resource id, not text; the single "FECHAR" button has no listener,
	 * so it only dismisses the dialog.
	 */
	public static void alertDialog(Context context, int mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(mensagem);
		builder.setPositiveButton("FECHAR", null);
		builder.show();
	}
	
	public static void alertDialog(Context context, String mensagem, 
			String textPositiveButton, DialogInterface.OnClickListener callbackPositiveButton) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(mensagem);
		builder.setPositiveButton(textPositiveButton, callbackPositiveButton);
		// The fixed "Cancelar" button has a null listener and just dismisses the dialog.
		builder.setNegativeButton("Cancelar", null);
		builder.show();
	}
	
	public static void alertDialog(Context context, String mensagem, 
			String textPositiveButton, DialogInterface.OnClickListener callbackPositiveButton,
			String textNegativeButton, DialogInterface.OnClickListener callbackNegativeButton) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(mensagem);
		builder.setPositiveButton(textPositiveButton, callbackPositiveButton);
		builder.setNegativeButton(textNegativeButton, callbackNegativeButton);
		builder.show();
	}

	public static void alertDialog(Context context, String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(mensagem);
		// This dialog has no buttons, so it closes only when cancelled, for example with the back
		// key.
		builder.show();
	}

	public static void alertDialogNotificacao(Context context, String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(mensagem);
		builder.show();
	}

	public static boolean isAndroid_3() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean isTablet(Context context) {
		// The masked size is compared with LARGE, so both large and xlarge screens count; for
		// example, normal (2) gives false and large (3) gives true.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static boolean isAndroid_3_Tablet(Context context) {
		if (isAndroid_3() && isTablet(context)) {
			return true;
		}

		return false;
	}
	
	public static boolean closeVirtualKeyboard(Context context, View view) {
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			// The view must be attached to a window, since its window token picks which keyboard
			// to hide; flags of 0 hide it unconditionally.
			return mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		return false;
	}
}
