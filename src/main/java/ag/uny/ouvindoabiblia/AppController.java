/*
 * Keeps a static reference to the running Application, set in onCreate, and builds one Volley
 * RequestQueue on the first addToRequestQueue call. Every request is tagged before it is queued.
 * getInstance returns null until onCreate has run.
 */
package ag.uny.ouvindoabiblia;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that every screen's HTTP requests go through.
 */
public class AppController extends Application {

    /**
     * The default request tag; the tests also read log output under this tag.
     */
    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is made on the first request. A null or empty tag falls back to TAG.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            // The application context is used so that the queue holds no activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        mRequestQueue.add(req);
    }
}
