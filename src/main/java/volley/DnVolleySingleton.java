/*
 * The first getInstance call builds the queue, and every later call returns that same instance and
 * queue. The method is synchronized so two threads cannot build two queues.
 */
package volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the application context, shared by every screen.
 */
public class DnVolleySingleton {

    private static DnVolleySingleton instance = null;
    private RequestQueue requestQueue = null;

    private DnVolleySingleton(Context context) {
        // The application context keeps the queue from holding on to whichever Activity asked
        // first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DnVolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new DnVolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
