/*
 * Receives a fetch result: the response text, or a Volley error.
 */
package app.callback;

import com.android.volley.VolleyError;

public interface ResultCallback {

    public void onError(VolleyError error);
    public void onResponse(String response);
}
