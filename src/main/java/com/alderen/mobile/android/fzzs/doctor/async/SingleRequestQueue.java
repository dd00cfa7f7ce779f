/*
 * Creates one Volley RequestQueue on first use, on the application context, and returns that same
 * queue on every later call.
 */
package com.alderen.mobile.android.fzzs.doctor.async;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;

/**
 * The app's one Volley queue.
 */
public class SingleRequestQueue {
    private static RequestQueue queue;

    /**
     * Synchronized, so two threads calling at once can't each build their own queue.
     */
    public static synchronized RequestQueue getInstance() {
        if (queue == null) {
            queue = Volley.newRequestQueue(FZZSDApplication.getInstance().getApplicationContext());
        }
        return queue;
    }
}
