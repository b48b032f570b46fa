/*
 * Posts to a url through one static Volley queue, created lazily from the application context so
 * it does not hold any activity. requestStarted is called before queueing, then onResponseReceived
 * or requestEndedWithError. Showing the shared progress dialog is optional, but it is cancelled on
 * either outcome, which also removes a dialog shown by another caller.
 */
package com.ralvabex.ethioproperties.Classes;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Sends one request to the server and hands the answer, with the url it answers, to
 * mVolleyResponse on the main thread.
 */
public class VolleyRequest {
    private static RequestQueue requestQueue;
    public VolleyResponseListener mVolleyResponse;

    public interface VolleyResponseListener {
        void onResponseReceived(String result, String url);

        void requestStarted();

        void requestEndedWithError(VolleyError error);
    }

    /**
     * mVolleyResponse must be set first, because requestStarted is called on it synchronously. The
     * POST sends no body, so any parameters must travel in the url's query string.
     */
    public void postRequest(Context context, final String url, Boolean showProgressDialog) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        if (showProgressDialog) {
            CustomProgressDialog.showProgressDialog(context);
        }
        mVolleyResponse.requestStarted();
        requestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CustomProgressDialog.cancelProgressDialog();
                mVolleyResponse.onResponseReceived(response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomProgressDialog.cancelProgressDialog();
                mVolleyResponse.requestEndedWithError(error);
            }
        }));
    }
}
