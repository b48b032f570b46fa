/*
 * Builds a JSON payload, with the device token under "to" and the title and body under
 * "notification", and posts it from the AsyncTask's background thread. The result is true only for
 * an HTTP 200 reply. Any exception, including a network failure, is logged and gives false. No
 * onPostExecute is defined, so this class does not act on the result.
 */
package com.ralvabex.ethioproperties.Firebase;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a notification with a title and a message to one device token through the messaging
 * server.
 */
public class PushNotificationTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The messaging server's send address; a setting that points at this machine.
     */
    public static String FCM_URL = "http://localhost:8080/fcm/send";

    Context context;
    String token, title, message;

    public PushNotificationTask(Context context, String token, String title, String message) {
        this.context = context;
        this.token = token;
        this.title = title;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // With title "Hi" and message "New offer", the payload is
            // {"to":token,"notification":{"title":"Hi","body":"New offer"}}.
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", message);
            JSONObject payload = new JSONObject();
            payload.put("to", token);
            payload.put("notification", notification);

            HttpURLConnection connection = (HttpURLConnection) new URL(FCM_URL).openConnection();
            connection.setRequestMethod("POST");
            // Required before getOutputStream so that the request carries a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(payload.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the request and waits for the status; the reply's body is
            // never read.
            boolean sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return sent;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
