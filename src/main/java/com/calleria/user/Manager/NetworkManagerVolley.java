/*
 * Builds the app's HTTP calls and queues them on one lazily created Volley queue. Most public
 * methods pass a path, a body made by body() and an optional token to send(). send wraps these in
 * an ApiRequest whose listeners hide the given progress bar and hand the reply to the shared
 * listener, with errors first turned into JSON by errorBody. uploadImage, changeLanguage and
 * findDriver build their requests themselves: a raw file body, a reply handled in place, and a
 * separate queue for each call.
 */
package com.calleria.user.Manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Global.RequestURL;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.utilities.MyUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call to the app's server. The manager holds one response listener: a screen makes a call
 * and sets its listener right after, and the reply (delivered later on the main thread) goes to
 * the listener set at that time. onFailure gets the JSON body of an error reply, or
 * {"Error": "..."} when the reply has none. Calls that take the user's token send it as
 * "Authorization: Bearer <token>".
 */
public class NetworkManagerVolley {

    /**
     * The single instance, created by the first getNetworkManagerVolley call.
     */
    private static NetworkManagerVolley mNetworkManagerVolley;
    /**
     * Built once, from the application context of whichever context reaches getRequestQueue first.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read when a reply is delivered, not when the call is made, so a reply that arrives after
     * another screen set its listener goes to that other screen.
     */
    private ResponseListener mResponseListener;

    private NetworkManagerVolley() {
    }

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized NetworkManagerVolley getNetworkManagerVolley() {
        if (mNetworkManagerVolley == null) {
            mNetworkManagerVolley = new NetworkManagerVolley();
        }
        return mNetworkManagerVolley;
    }

    public void setResponseListener(ResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    /**
     * Once the queue exists, the context passed in later calls is not used.
     */
    private synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    // ---- sign-in and account ----

    public void doesPhoneExist(Context context, String phone, ProgressBar progress) {
        send(context, Request.Method.POST, "customers/check-phone", body("phone", phone), null, progress);
    }

    public void userLogin(Context context, String phone, String password, ProgressBar progress) {
        // The progress bar is left to EnterPassword: a login without an FCM token keeps it shown
        // while the token is fetched and sent.
        send(context, Request.Method.POST, "customers/login", body("phone", phone, "password", password), null, null);
    }

    public void socialAccounts(ProgressBar progress, Context context, String email, String socialId) {
        send(context, Request.Method.POST, "customers/social-login", body("email", email, "socialId", socialId), null, progress);
    }

    public void signUp(ProgressBar progress, Context context, String firstName, String lastName, String email, String password, String phone) {
        send(context, Request.Method.POST, "customers/signup", body("firstName", firstName, "lastName", lastName,
                "email", email, "password", password, "phone", phone), null, progress);
    }

    public void sendFCMtoken(Context context, String userId, String fcmToken, ProgressBar progress) {
        // The user id is part of the path; the FCM token is sent under the key userToken.
        send(context, Request.Method.PUT, "customers/" + userId + "/fcm-token", body("userToken", fcmToken), null, progress);
    }

    public void verifyPassword(ProgressBar progress, Context context, String password, String token) {
        send(context, Request.Method.POST, "customers/verify-password", body("password", password), token, progress);
    }

    public void updatePassword(ProgressBar progress, Context context, String phone, String password) {
        send(context, Request.Method.PUT, "customers/password", body("phone", phone, "password", password), null, progress);
    }

    public void updateEmail(ProgressBar progress, Context context, String email, String token) {
        send(context, Request.Method.PUT, "customers/email", body("email", email), token, progress);
    }

    public void updatePhoneNumber(ProgressBar progress, Context context, String phone, String token) {
        send(context, Request.Method.PUT, "customers/phone", body("phone", phone), token, progress);
    }

    public void updateProfileImage(ProgressBar progress, Context context, String pictureUrl, String token) {
        send(context, Request.Method.PUT, "customers/picture", body("picture", pictureUrl), token, progress);
    }

    /**
     * Sends the image file at path as the request body; the reply is {"message": "uploaded", "url"}.
     */
    public void uploadImage(final ProgressBar progress, Context context, String path) {
        final byte[] image;
        try {
            // Reads the whole file into memory before the request is built.
            image = readFile(path);
        } catch (IOException e) {
            // delivered later, as a reply would be, so the listener set after this call gets it
            final JSONObject error = errorObject("Can't read " + path + ": " + e.getMessage());
            // Posted to the main looper, so the failure is delivered only after this method has
            // returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hide(progress);
                    if (mResponseListener != null) {
                        mResponseListener.onFailure(error);
                    }
                }
            });
            return;
        }
        // Chosen by extension, ignoring case: "photo.PNG" gives image/png, while any other ending,
        // such as ".jpg", gives image/jpeg.
        String type = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        // No JSON body and no token are given here, so no Authorization header is sent; the raw
        // bytes set on the next line become the body and its content type.
        ApiRequest request = new ApiRequest(Request.Method.POST, RequestURL.BASE_URL + "uploads", null, null,
                forwarding(progress), forwardingError(progress));
        request.setRawBody(image, type);
        getRequestQueue(context).add(request);
    }

    /**
     * Stores the language on the server, then in the app (LocaleHelper), and restarts the screen so
     * its texts come in the new language.
     */
    public void changeLanguage(final ProgressBar progress, final Activity activity, final String language, String token) {
        // progress is used directly here, so unlike the calls that go through send it must not be
        // null.
        progress.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest(Request.Method.PUT, RequestURL.BASE_URL + "customers/language",
                body("language", language), token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.setVisibility(View.GONE);
                        // The language is stored before recreate, so onAttach finds the new value
                        // when the screen is created again.
                        LocaleHelper.setLocale(activity, language);
                        activity.recreate();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        MyUtils.showErrorAlertDialog(activity, false);
                    }
                });
        getRequestQueue(activity).add(request);
    }

    // ---- support ----

    public void postQuery(Context context, String name, String email, String phone, String title, String message) {
        send(context, Request.Method.POST, "queries", body("name", name, "email", email, "phone", phone,
                "title", title, "message", message), null, null);
    }

    // ---- addresses ----

    public void addFavouriteAdddress(Context context, String address, String lat, String lng, String token) {
        send(context, Request.Method.POST, "customers/favourite-addresses", body("address", address, "lat", lat, "lng", lng), token, null);
    }

    public void removeFavouriteAddress(Context context, String favouriteId, String token) {
        send(context, Request.Method.DELETE, "customers/favourite-addresses/" + favouriteId, null, token, null);
    }

    /**
     * addressJson is {"homeAddress"|"officeAddress"|"billingAddress": {"address", "lat", "lng"}}.
     */
    public void updateCustomerAddress(Context context, String addressJson, String token) {
        send(context, Request.Method.PUT, "customers/address", addressJson, token, null);
    }

    // ---- cards and payment ----

    public void getCreditCards(ProgressBar progress, Context context, String token) {
        send(context, Request.Method.GET, "cards", null, token, progress);
    }

    public void addNewCard(ProgressBar progress, Context context, String cardToken, String token) {
        // The card token goes in the body under "token"; the user's token goes only in the header.
        send(context, Request.Method.POST, "cards", body("token", cardToken), token, progress);
    }

    public void deleteCard(Context context, String cardId, String token) {
        send(context, Request.Method.DELETE, "cards/" + cardId, null, token, null);
    }

    public void checkoutTransaction(Context context, String cardId, String token, String amount) {
        // body() stores strings, so the amount is sent as JSON text: an amount of "12.50" becomes
        // "amount":"12.50", not a number. The card id is sent under the key cardToken.
        send(context, Request.Method.POST, "payments/checkout", body("cardToken", cardId, "amount", amount), token, null);
    }

    // ---- shipments ----

    public void addOrder(Context context, String orderJson, String token) {
        // orderJson is sent as given, without going through body().
        send(context, Request.Method.POST, "shipments", orderJson, token, null);
    }

    public void getDeliveriesHistory(ProgressBar progress, Context context, String token) {
        send(context, Request.Method.GET, "shipments", null, token, progress);
    }

    public void getDriverByDriverId(Context context, String driverId, String token) {
        send(context, Request.Method.GET, "drivers/" + driverId, null, token, null);
    }

    /**
     * Asks the server to assign a driver to the shipment. The request goes on a queue of its own,
     * tagged with tag, which is returned so the caller can cancel it; the queue stops once the
     * request is done.
     */
    public RequestQueue findDriver(Context context, String shipmentId, String tag) {
        // A new queue for each call, separate from mRequestQueue, so the caller can cancel this
        // request with cancelAll(tag) without touching other calls.
        final RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        ApiRequest request = new ApiRequest(Request.Method.POST, RequestURL.BASE_URL + "shipments/" + shipmentId + "/find-driver",
                null, null, forwarding(null), forwardingError(null));
        request.setTag(tag);
        // Called once the request is done, whether it succeeded, failed or was cancelled.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                // Posting to the main looper defers the stop until the finishing callback has
                // returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        queue.stop();
                    }
                });
            }
        });
        queue.add(request);
        return queue;
    }

    // ---- plumbing ----

    private void send(Context context, int method, String path, String body, String token, ProgressBar progress) {
        // Every request built here has the same 30-second, no-retry, no-cache settings from
        // ApiRequest.
        getRequestQueue(context).add(new ApiRequest(method, RequestURL.BASE_URL + path, body, token,
                forwarding(progress), forwardingError(progress)));
    }

    /**
     * progress may be null; hide() skips a null bar.
     */
    private Response.Listener<JSONObject> forwarding(final ProgressBar progress) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hide(progress);
                // A reply that arrives while no listener is set is dropped.
                if (mResponseListener != null) {
                    mResponseListener.onSuccess(response);
                }
            }
        };
    }

    private Response.ErrorListener forwardingError(final ProgressBar progress) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hide(progress);
                if (mResponseListener != null) {
                    mResponseListener.onFailure(errorBody(error));
                }
            }
        };
    }

    private static void hide(ProgressBar progress) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /** The error reply's JSON body, or {"Error": "..."} when there is none. */
    private static JSONObject errorBody(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // An empty error body is treated like a missing one and falls through to the messages
        // below.
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                // A JSON error body is passed on as it is: a 400 reply with {"message":"Wrong
                // password"} reaches onFailure as that same object.
                return new JSONObject(new String(response.data, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException ignored) {
                // not JSON: reported below
            }
        }
        String message;
        // Fallback order is status code, then the error's message, then its class name. A 404
        // reply with an HTML body gives {"Error":"HTTP 404"}; a failure with no reply and no
        // message gives its class name, such as "TimeoutError".
        if (response != null) {
            message = "HTTP " + response.statusCode;
        } else if (error.getMessage() != null) {
            message = error.getMessage();
        } else {
            message = error.getClass().getSimpleName();
        }
        return errorObject(message);
    }

    private static JSONObject errorObject(String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("Error", message);
        } catch (JSONException ignored) {
            // a String key and value can't fail
        }
        return object;
    }

    /** A JSON body from key, value pairs. */
    private static String body(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Even indexes are keys and odd ones their values; callers pass an even count, or the
            // last key reads past the end. body("phone", "123") gives {"phone":"123"}, and
            // org.json's put with a null value leaves that key out.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
            // String keys and values can't fail
        }
        return object.toString();
    }

    private static byte[] readFile(String path) throws IOException {
        // Closed in the finally block, whether reading succeeds or throws.
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of file; each pass copies just the n bytes it read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A request with a JSON (or raw) body whose reply is a JSON object. It is sent once (no retry,
     * so an order or payment is never made twice) and never served from Volley's cache.
     */
    private static class ApiRequest extends JsonRequest<JSONObject> {

        /**
         * null means no Authorization header is sent.
         */
        private final String mToken;
        /**
         * null means the JSON string body given to the constructor is sent; set only by
         * setRawBody, before the request is queued.
         */
        private byte[] mRawBody;
        private String mRawType;

        ApiRequest(int method, String url, String body, String token,
                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // A null body means the request has no body, as the GET and DELETE calls use.
            super(method, url, body, listener, errorListener);
            mToken = token;
            setShouldCache(false);
            // 30-second timeout and zero retries; with no retry the backoff multiplier has no
            // effect.
            setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        }

        void setRawBody(byte[] body, String contentType) {
            mRawBody = body;
            mRawType = contentType;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Built fresh on each call and holds only the Authorization header, when there is a
            // token.
            Map<String, String> headers = new HashMap<>();
            if (mToken != null) {
                headers.put("Authorization", "Bearer " + mToken);
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return mRawBody != null ? mRawType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() {
            return mRawBody != null ? mRawBody : super.getBody();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset is taken from the Content-Type header, with UTF-8 when none is
                // given. A reply that is not a JSON object, such as an array or an empty body,
                // becomes a ParseError, which reaches onFailure through errorBody.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
