/*
 * Resolves the login URL from AppConfig, then posts the credentials on a worker thread. The JSON
 * answer is read from either the normal or the error stream, and on success the products are
 * stored before the outcome is reported. Each login call ends in exactly one listener call, made
 * on the worker thread. That call carries either success with the subscription flag, or failure
 * with the server's message or null.
 */
package com.calvabex.loginmanager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.database.ProductsTable;
import com.calvabex.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Signs the user in at the paper's login server (getLoginUrl()).
 * <p>
 * The credentials are posted form-encoded ({@code username}, {@code password}); the server answers
 * with JSON:
 * {@code {"success":true,"message":"...","subscribedToPiano":false,"products":[{"id":"...","name":"..."}]}}.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    /**
     * The same limit is used for both connecting and reading, so a stalled server fails the
     * attempt after at most 15 seconds per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface LoginResponseListener {
        void onLoginResponseReceived(boolean loginSuccess, String errorMsg, boolean isSubscribedToPiano, boolean needsToClose);
    }

    /**
     * The paper's login URL, chosen as LoginDialogFragment.initLoginScreen chooses it: loginUrl, else
     * authenticationUrl for the piano login type, else authorizationUrl for auth0.
     */
    public static String getLoginUrl() {
        String loginUrl = AppConfig.getLoginUrl();
        // An empty loginUrl with any other login type returns the empty string, which
        // SubscriptionManager treats as meaning no login is required.
        if (TextUtils.isEmpty(loginUrl) && "piano".equalsIgnoreCase(AppConfig.getLoginType())) {
            return AppConfig.getAuthenticationUrl();
        } else if (TextUtils.isEmpty(loginUrl) && "auth0".equalsIgnoreCase(AppConfig.getLoginType())) {
            return AppConfig.getAuthorizationUrl();
        }
        return loginUrl;
    }

    /**
     * Posts the credentials on a new thread and calls the listener from that thread.
     * On success the user's products replace those in ProductsTable.
     */
    public static void login(Activity activity, final String userName, final String password, final LoginResponseListener listener) {
        new Thread("login") {
            @Override
            public void run() {
                // These defaults describe a failed login, and only the success branch changes
                // them. Any exception therefore ends in a failure callback.
                boolean success = false;
                boolean subscribedToPiano = false;
                String message = null;
                HttpURLConnection connection = null;
                try {
                    // Both values are form-encoded, so a password containing & or = cannot split
                    // the body. A null userName or password makes encode throw, and that is caught
                    // as a failed login.
                    String body = "username=" + URLEncoder.encode(userName, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8");
                    connection = (HttpURLConnection) new URL(getLoginUrl()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Closing the stream finishes the body before getResponseCode waits for the
                    // answer.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }

                    int code = connection.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    // A non-2xx answer is read from the error stream so the server's message can
                    // still be shown. getErrorStream can return null, for example when there is no
                    // body, and then message stays null.
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) {
                        JSONObject answer = new JSONObject(readAll(in));
                        // The isNull check rejects a JSON null, which optString would otherwise
                        // turn into the text null.
                        if (!answer.isNull("message") && !TextUtils.isEmpty(answer.optString("message"))) {
                            message = answer.optString("message");
                        }
                        // Success needs both a 2xx status and success true. A 2xx answer with
                        // success false fails and carries the server's message.
                        if (ok && answer.optBoolean("success")) {
                            // Products are stored before success is set. If storing throws, the
                            // catch turns the attempt into a failed login, possibly after the
                            // table has already been cleared.
                            storeProducts(answer.optJSONArray("products"));
                            subscribedToPiano = answer.optBoolean("subscribedToPiano");
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "login request failed", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // needsToClose is true only on success, and the failure path always reports not
                // subscribed.
                if (success) {
                    listener.onLoginResponseReceived(true, null, subscribedToPiano, true);
                } else {
                    listener.onLoginResponseReceived(false, message, false, false);
                }
            }
        }.start();
    }

    private static void storeProducts(JSONArray products) throws Exception {
        ProductsTable productsTable = new ProductsTable();
        // Deleting first makes the table hold exactly this answer's products. A missing products
        // array leaves the table empty.
        productsTable.deleteAll();
        if (products == null) {
            return;
        }
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // optString gives an empty string for a missing id or name, so such rows are stored
            // with blanks rather than skipped.
            productsTable.insert(product.optString("id"), product.optString("name"));
        }
    }

    private static String readAll(InputStream in) throws Exception {
        // The try block also closes the stream the caller passed in.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded only after all of them are read, so a multi-byte character
            // split across two reads is not broken.
            return out.toString("UTF-8");
        }
    }
}
