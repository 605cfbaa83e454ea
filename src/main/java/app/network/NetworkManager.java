/*
 * Fetches JSON over HTTP GET with Volley and reports the result through a ResultCallback. The
 * connection check runs first, so the callback hears either the response text, a Volley error, or
 * a NoConnectionError. Requests go onto the queue of the shared AppController. A single
 * NetworkManager instance is created lazily and reused.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callback.ResultCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evtavio.app.AppController;

import org.json.JSONObject;

public class NetworkManager {
    public static  NetworkManager instance;
    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static NetworkManager getInstance(){

        if(instance==null){

            instance  = new NetworkManager();
        }

        return instance;
    }

    public void fetchJson(Context context,String url,ResultCallback callback){


        // The device counts as online if any network reports the CONNECTED state.
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                android.net.NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for(int i=0;i<info.length;i++){
                        if(info[i].getState()== android.net.NetworkInfo.State.CONNECTED){
                            isNetworkAvailable = true;
                            break;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // If the connectivity lookup fails, the device is treated as offline.
            isNetworkAvailable = false;
        }

        // With no connection the callback hears of it as a NoConnectionError through onError.
        if(isNetworkAvailable) {

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObj) {
                    // The parsed JSON object is turned back into a string, so callers receive text
                    // to parse themselves.
                    callback.onResponse(jsonObj.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    callback.onError(volleyError);
                }
            });

            // Sets a 50,000 ms timeout and at most one retry. The backoff multiplier of 1 doubles
            // the timeout for the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, "");
        } else {
            callback.onError(new NoConnectionError());
        }

    }
}
