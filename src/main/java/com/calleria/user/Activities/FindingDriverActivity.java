/*
 * Runs the order flow for a shipment and waits for a driver, showing an animated bottom sheet
 * while it waits. initViews reads the order and price from the intent. Future orders are submitted
 * straight away; urgent orders are charged first through checkoutAPI and then submitted with the
 * returned payment intent id and client secret. For an urgent order, the shipment id from the
 * order response starts a find-driver HTTP request and a socket listener. Whichever one reports a
 * driver first finishes with RESULT_OK. onDestroy then disconnects the socket.
 */
package com.calleria.user.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.OrderModel.Order;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.SocketSingleton;

import io.paperdb.Paper;
import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class FindingDriverActivity extends AppCompatActivity {

    /**
     * Root of the bottom sheet; callOrderAPI makes it hideable and hides it once a future order is
     * scheduled.
     */
    LinearLayout footerView;
    private BottomSheetBehavior mFooterBehaviour;
    private ImageView mGifAnimation;
    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private String mCardToken;
    private String mUserToken;
    private String mTotalPrice;
    private String mClientSecret;
    private String mPaymentIntentID;
    /**
     * Queue returned by findDriver; kept so the socket handler can cancel the pending "findDriver"
     * request when a driver is found over the socket.
     */
    private RequestQueue mFindDriver;
    private String mShipmentId;
    private Order order;
    /**
     * Parsed numeric total, written into the order by callOrderAPI for both shipment types.
     */
    double mTotalPriceD;
    String priceValue;
    String compactPrice;
    String totalPriceString;
    private Socket mSocket;
    public static final String TAG = "SOCKET";
    /**
     * Handles the socket's "customer-accepted-order" event, registered in FindDriver, as the
     * socket path to a found driver.
     */
    private Emitter.Listener onFoundDriver = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Socket.IO calls listeners on its own thread, so finishing and setting the result are
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent returnIntent = new Intent();
                    Log.d("CHEKKKK", mShipmentId + "findDriver");

                    // Cancelling the tagged request stops the HTTP find-driver reply from also
                    // running its handler after the activity has already returned RESULT_OK.
                    if (mFindDriver != null) {
                        Log.d("CHEKKKK", mShipmentId + "findDriver Cancel ");
                        mFindDriver.cancelAll("findDriver");
                    }
                    setResult(Activity.RESULT_OK, returnIntent);

                    finish();
                }
            });

        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the locale chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding_driver);
        //Init Paper
        Paper.init(getContext());

        //function to Init views
        initViews();
        //Get socket instance
        mSocket = SocketSingleton.getSocket();
    }

    /**
     * Binds the views and also starts the whole order flow, so it must run after setContentView.
     */
    private void initViews() {

        footerView = findViewById(R.id.finding_driver_linear_layout);
        mFooterBehaviour = BottomSheetBehavior.from(footerView);
        mGifAnimation = (ImageView) findViewById(R.id.gif_animation);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mProgressBar = (ProgressBar) findViewById(R.id.prgress_bar);


        //Setting gif animation before the order confirmation
        Glide.with(getApplicationContext()).asGif().load(R.drawable.driver_found_animation).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)).into(mGifAnimation);

        //Change progress bar color
        mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.appYellow), PorterDuff.Mode.SRC_IN);
        // setProgressTintList exists only from API 21, so older devices keep just the colour
        // filter set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgressBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.packagesGray)));
        }

        /*
         * If the intent has ORDER_DETAILS, card token and user token
         * then mapping them on the order object.
         *
         * */
        if (getIntent().hasExtra("CARD_TOKEN") && getIntent().hasExtra("ORDER_DETAILS") && getIntent().hasExtra("USER_TOKEN")) {
            mUserToken = getIntent().getStringExtra("USER_TOKEN");
            mCardToken = getIntent().getStringExtra("CARD_TOKEN");
            mTotalPrice = getIntent().getStringExtra("TOTAL_PRICE");
            totalPriceString = mTotalPrice;

            //Get Shipment Price
            compactPrice = totalPriceString.replaceAll("\\s+", "");
            priceValue = totalPriceString.substring(0, compactPrice.indexOf("\u20ac"));

            /*
             * Checking if the shipment type is Future Order or Urgent Order
             * If it's a future order then
             *   * Calling ORDER API
             * Else if its a Urgent Order then
             *   * Calling Checkout API & passing mCardToken, mPrice
             *
             * If null then show the error dialog
             * */

            order = (Order) getIntent().getSerializableExtra("ORDER_DETAILS");
            // The same price string is converted again in checkoutAPI, so the charged amount and
            // the stored total share one parse.
            mTotalPriceD = MyUtils.getPriceInPkr(priceValue).doubleValue();

            if (order != null) {
                // Only "future" and "urgent" are acted on. Any other shipment type starts no
                // request and leaves the animation running.
                if (order.getShipmentType().equals("future")) {

                    if (Constants.isHasInternet) {
                        // Future orders are not charged here, so the payment intent id and client
                        // secret are sent as empty strings.
                        callOrderAPI(order, mTotalPriceD, "", "");
                    } else {
                        showErrorAlertDialogPayment(this, true);
                    }

                } else if (order.getShipmentType().equals("urgent")) {

                    if (Constants.isHasInternet) {

                        // The order is only submitted from the checkout success handler once the
                        // payment details come back.
                        checkoutAPI(); // Just in case if It's a urgent order

                    } else {
                        MyUtils.showSnack(this, Constants.isHasInternet);
                        MyUtils.showErrorAlertDialog(this, true);
                    }
                }

            } else {
                MyUtils.showErrorAlertDialog(this, true);
            }

        } else {
            MyUtils.showErrorAlertDialog(this, true);
        }


    }

    /**
     * Returns this activity; the Context helper used for network calls and Paper.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Returns this activity so the socket listener can reach runOnUiThread.
     */
    private Activity getActivity() {
        return this;
    }


    /*Socket EventName = customer-accepted-order*/
    private void FindDriver() {

        // Connects, identifies the user through socketInit, then subscribes to
        // "customer-accepted-order"; onDestroy undoes the connect and the subscription.
        mSocket.connect();
        socketInit();
        mSocket.on("customer-accepted-order", onFoundDriver);

    }

    private void socketInit() {

        // Identifies the socket as this user in the customer role. A JSONException is only
        // printed, and the emit then goes ahead with whatever fields were put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", MyUtils.getUserProfile(this).getUser().getId());
            jsonObject.put("role", "customer");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The acknowledgement is only logged; nothing waits on it before the listener is
        // registered.
        mSocket.emit("init", jsonObject, new Ack() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0)
                            Log.d("SocketHomeMapsUser", "Socket Initiate acknowledged: " + args[0]);
                        Log.d("SocketHomeMapsUser", "Socket Initiate acknowledged");
                    }
                });
            }
        });


    }

    private void checkoutAPI() {

        // Charges the card; the amount is the string form of getPriceInPkr on the same priceValue
        // parsed in initViews.
        NetworkManagerVolley.getNetworkManagerVolley().
                checkoutTransaction(getContext(), mCardToken, mUserToken, MyUtils.getPriceInPkr(priceValue).toString());

        // The listener is registered on the shared NetworkManagerVolley instance right after the
        // request call, and each later call here registers its own.
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {

                String transactionMessage = "";
                /*Getting message through response*/
                try {
                    // A response without "message" fails the payment and stops before any order is
                    // created.
                    transactionMessage = response.getString("message");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.d("CHEKKKK", "Ex: success =>" + ex.getMessage());
                    showErrorAlertDialogPayment(FindingDriverActivity.this, true);
                    return;
                }

                /*If message is success then save client secret & payment intent id*/
                if (transactionMessage.equals("Payment status")) {

                    try {
                        mPaymentIntentID = response.getJSONObject("result").getString("id");
                        mClientSecret = response.getJSONObject("result").getString("client_secret");

                        // Both values must be non-empty, because callOrderAPI stores them on the
                        // order for the urgent flow.
                        if (!mPaymentIntentID.isEmpty() && !mClientSecret.isEmpty()) {
                            //Payment has been done successfuly
                            Log.d("CHEKKKK", "Success" + order.getReceiver().getName());
                            /*If it's an urgent shipment then
                             * generate & call order api*/
                            if (Constants.isHasInternet) {
                                callOrderAPI(order, mTotalPriceD, mPaymentIntentID, mClientSecret);
                            } else {
                                showErrorAlertDialogPayment(FindingDriverActivity.this, true);
                            }


                        } else {
                            showErrorAlertDialogPayment(FindingDriverActivity.this, true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("CHEKKKK", "Ex: transaction =>" + e.getMessage());
                        showErrorAlertDialogPayment(FindingDriverActivity.this, true);
                    }


                } else {
                    //Show Payment Failed Dialog
                    showErrorAlertDialogPayment(FindingDriverActivity.this, true);
                }


            }

            @Override
            public void onFailure(JSONObject failure) {
                Log.d("CHEKKKK", "Failed");
                showErrorAlertDialogPayment(FindingDriverActivity.this, true);
            }
        });
    }

    /**
     * Shows a non-cancelable payment error whose button can finish the screen. The context is cast
     * to Activity, so it must be one.
     */
    public void showErrorAlertDialogPayment(Context context, boolean shouldFinish) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context, R.style.AlertDailogTheme);
        final boolean isFinish = shouldFinish;
        final Context cntxt = context;
        alertDialogBuilder.setMessage(context.getString(R.string.paymentErrorTxt))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.gotItText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (isFinish) {
                            ((Activity) (cntxt)).finish();
                        }

                    }
                });

        // Skips showing the dialog when the activity is already finishing, because a dialog cannot
        // attach to a window that is going away.
        if (!((Activity) context).isFinishing()) {
            alertDialogBuilder.show();
        }

    }

    /**
     * Mutates the passed order with the total and payment fields, serialises it with Gson and
     * submits it. The success handler branches on shipment type.
     */
    private void callOrderAPI(Order order, double totalPriceD, String paymentIntentId, String clientSecret) {

        //Setting total price on order
        order.setTotalPrice(totalPriceD);
        order.setPaymentIntentId(paymentIntentId);
        order.setClient_secret(clientSecret);
        //Converting order to JSON
        String jsonOrder = new Gson().toJson(order);

        //Call API
        NetworkManagerVolley.getNetworkManagerVolley().addOrder(getContext(), jsonOrder, mUserToken);
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("CHEKKKK", "OrderApi Succerss" + response);

                try {
                    // Future orders end here: the sheet is hidden and MyUtils shows the scheduled
                    // message, with no driver search.
                    if (order.getShipmentType().equals("future")) {
                        mFooterBehaviour.setHideable(true);
                        mFooterBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                        //Show Alert Dialog
                        MyUtils.showAlertDialogWithMsg(FindingDriverActivity.this, true, getString(R.string.shipmentScheduledFindDriver));
                    } else if (order.getShipmentType().equals("urgent")) {

                        response.getString("message");
                        // The shipment "_id" is kept in mShipmentId and drives the find-driver
                        // request. If it is missing, the JSONException shows the error dialog.
                        String shipmentId = response.getJSONObject("shipment").getString("_id");
                        mShipmentId = shipmentId;
                        Log.d("CHEKKKK", shipmentId);

                        //Call Find Driver API
                        if (Constants.isHasInternet) {
                            callFindDriverAPI(shipmentId);
                        } else MyUtils.showSnack(FindingDriverActivity.this, Constants.isHasInternet);
                        // Both the HTTP request and the socket search for the driver; either one
                        // can end the screen with RESULT_OK.
                        mProgressText.setText(getString(R.string.FindingyourNearestDriverFindingDriverActivity));

                        mSocket.connect();
                        FindDriver();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyUtils.showErrorAlertDialog(FindingDriverActivity.this, true);
                    Log.d("CHEKKKK", "shipmentEx " + e.getMessage());
                }

            }

            @Override
            public void onFailure(JSONObject failure) {
                MyUtils.showErrorAlertDialog(FindingDriverActivity.this, true);
            }
        });


    }

    /**
     * Tags the request "findDriver", the same tag onFoundDriver cancels. The response's "success"
     * flag decides between returning and the no-driver dialog.
     */
    private void callFindDriverAPI(String shipmentId) {

        mFindDriver = NetworkManagerVolley.getNetworkManagerVolley().findDriver(getContext(), shipmentId, "findDriver");
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("CHEKKKK", "FindDriverSuccess " + response.toString());

                try {
                    // success true means a driver was assigned, so the caller gets RESULT_OK just
                    // as on the socket path.
                    if (response.getBoolean("success")) {
                        //Driver Found navigating back to parent & finishing on activity
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        //No Driver Found show Alert Dialog
                        mGifAnimation.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        ShowDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyUtils.showErrorAlertDialog(FindingDriverActivity.this, true);
                }


            }

            @Override
            public void onFailure(JSONObject failure) {
                Log.d("CHEKKKK", "FindDriverFail");
                MyUtils.showErrorAlertDialog(FindingDriverActivity.this, true);
            }
        });


    }

    /**
     * Shows the custom no-driver dialog. It cannot be cancelled, so its OK button is the only way
     * out.
     */
    private void ShowDialog()
    {
        View view = (LayoutInflater.from(FindingDriverActivity.this)).inflate(R.layout.no_driver_found_dailog,null);


        AlertDialog.Builder builder=new AlertDialog.Builder(FindingDriverActivity.this);
        builder.setView(view);


        builder.setCancelable(false);
        final TextView okButton =  view.findViewById(R.id.ok_dailog_driver);

        final AlertDialog alertDialog=builder.create();
        // Transparent window background so only the inflated layout's own shape is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setCancelable(false);
        alertDialog.show();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
        okButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                alertDialog.dismiss();
                finish();
            }
        });
    }


    /**
     * Not calling super means the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled while searching for a driver
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the socket and removes the listener, so a later "customer-accepted-order"
        // event cannot reach this finished activity.
        mSocket.disconnect();
        mSocket.off("customer-accepted-order");
    }
}
