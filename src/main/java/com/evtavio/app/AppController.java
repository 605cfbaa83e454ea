/*
 * Application subclass shared by the whole process. onCreate installs a default CookieManager for
 * java.net connections and publishes itself in the static instance, which getInstance returns to
 * callers that need the shared Volley queue. The queue is created lazily on first use, and
 * attachBaseContext installs MultiDex before anything else runs.
 */
package com.evtavio.app;

import android.support.multidex.MultiDex;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Holds the static default of null until onCreate assigns it.
     */
    public static AppController instance;

    public RequestQueue requestQueue;


    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a non-empty tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        instance = this;
    }

}
