/*
 * Loads the signed-in user's shipments and lists them split into past and scheduled deliveries.
 * onCreate binds the views and, when Constants.isHasInternet is set, calls getShipments, which
 * sends the request through the shared NetworkManagerVolley instance and registers a listener for
 * the reply. A successful reply is parsed into mDataList, the full list. PastShipment or
 * SchedualShipment then copies one subset of it into mFilteredList, the list the adapter shows.
 * The history and schedule buttons re-run those filters over mDataList and swap the two buttons'
 * backgrounds and text colours.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.user.Adapters.MyDeliveriesAdapter;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.MyDeliveriesDataModel;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeliveriesActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mNewOrder, mHistory, mSchedule;
    private ImageButton mBack;
    private RecyclerView mRecyclerView;
    private MyDeliveriesAdapter mAdapter;
    private ProgressBar bar;
    private ArrayList<MyDeliveriesDataModel> mDataList;
    private ArrayList<MyDeliveriesDataModel> mFilteredList;
    private ArrayList<MyDeliveriesDataModel> mdataListSchedule;
    /**
     * Set to true in onCreate, which matches the past filter that a successful load applies first.
     */
    private boolean mIsHistoryActive;
    /**
     * Read from the stored user profile in onCreate and sent with the deliveries request.
     */
    String mUserToken = "";
    /**
     * Points at the live instance from onCreate until onDestroy, so code holding the class can
     * reach the current screen.
     */
    public static MyDeliveriesActivity myDeliveriesActivity;
    private ConstraintLayout mNoDeliveries;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deliveries);
        myDeliveriesActivity = this;
        mNewOrder = findViewById(R.id.place_new_order_deliveries);
        mBack = findViewById(R.id.back_my_deliveries);
        mHistory = findViewById(R.id.history_btn_deliveries);
        mSchedule = findViewById(R.id.schedule_btn_deliveries);
        mRecyclerView = findViewById(R.id.deliveries_recycler_view);
        mNoDeliveries = findViewById(R.id.no_delivery);
        bar = findViewById(R.id.progressBar_deliveries);
        // The list stays hidden until a load returns at least one shipment.
        mRecyclerView.setVisibility(View.GONE);
        mDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mdataListSchedule = new ArrayList<>();
        mIsHistoryActive = true;
        mUserToken = MyUtils.getUserProfile(getContext()).getToken();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound to mFilteredList and never to mDataList.
        // PastShipment and SchedualShipment refill this same instance in place, so it must not be
        // replaced by a new list.
        mAdapter = new MyDeliveriesAdapter(this, mFilteredList);
        mRecyclerView.setAdapter(mAdapter);
        // With no connection no request is made: a snackbar is shown and both lists stay empty, so
        // the screen shows neither list nor empty-state view.
        if (Constants.isHasInternet) {
            getShipments();
        } else {
            MyUtils.showSnack(this, false);
        }

        mBack.setOnClickListener(this);
        mNewOrder.setOnClickListener(this);
        mHistory.setOnClickListener(this);
        mSchedule.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume hides the empty-state view only while shipments are loaded. It is shown only by a
        // load that returns no shipments.
        if (mDataList.size() > 0)
            mNoDeliveries.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back and new-order only close this screen, which returns to whatever activity
            // lies below it.
            case R.id.back_my_deliveries:
                finish();
                break;
            case R.id.place_new_order_deliveries:
                finish();
                break;
            case R.id.history_btn_deliveries:
                // The history button shows the past filter, and mSchedule the scheduled one. Both
                // filter the full list mDataList.
                PastShipment(mDataList);
                // setBackground exists only from API 16 (Jelly Bean), so older devices fall back
                // to setBackgroundDrawable. Both branches apply the same drawables and colours.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHistory.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.left_corners_round_bg));
                    mSchedule.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.right_corners_round_only_white_bg));
                    mSchedule.setTextColor(getResources().getColor(android.R.color.black));
                    mHistory.setTextColor(getResources().getColor(R.color.appYellow));

                } else {
                    mHistory.setBackground(ContextCompat.getDrawable(this, R.drawable.left_corners_round_bg));
                    mSchedule.setBackground(ContextCompat.getDrawable(this, R.drawable.right_corners_round_only_white_bg));
                    mSchedule.setTextColor(getResources().getColor(android.R.color.black));
                    mHistory.setTextColor(getResources().getColor(R.color.appYellow));
                }
                break;
            case R.id.schedule_btn_deliveries:
                SchedualShipment(mDataList);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mHistory.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.left_corners_round_only_white_bg));
                    mSchedule.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.right_corner_round_only_bg));
                    mHistory.setTextColor(getResources().getColor(android.R.color.black));
                    mSchedule.setTextColor(getResources().getColor(R.color.appYellow));
                } else {
                    mHistory.setBackground(ContextCompat.getDrawable(this, R.drawable.left_corners_round_only_white_bg));
                    mSchedule.setBackground(ContextCompat.getDrawable(this, R.drawable.right_corner_round_only_bg));
                    mHistory.setTextColor(getResources().getColor(android.R.color.black));
                    mSchedule.setTextColor(getResources().getColor(R.color.appYellow));
                }

                break;
        }
    }

    /**
     * Shows the progress bar, starts the request with mUserToken, then sets this screen's listener
     * on the shared manager. Each callback path hides the bar again before it does anything else.
     */
    private void getShipments() {
        bar.setVisibility(View.VISIBLE);
        NetworkManagerVolley.getNetworkManagerVolley().getDeliveriesHistory(bar, getContext(), mUserToken);
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                bar.setVisibility(View.GONE);
                try {
                    // A reply whose success is false changes nothing: mDataList, mFilteredList and
                    // the view visibility keep their previous state. A missing "message" key also
                    // throws and ends in the error dialog.
                    boolean success = jsonObject.getBoolean("success");
                    jsonObject.getString("message");
                    Log.d("gagagga", jsonObject.toString());
                    if (success) {
                        // Cleared before refilling, so that a repeated load replaces the old
                        // entries and does not append duplicates.
                        mDataList.clear();

                        JSONArray shipments = jsonObject.getJSONArray("shipments");
                        // A malformed shipment aborts parsing of the whole list
                        for (int i = 0; i < shipments.length(); i++) {
                            JSONObject jsonShipment = shipments.getJSONObject(i);
                            String mShipmentCode = jsonShipment.getString("shipment_code");
                            String mId = jsonShipment.getString("_id");
                            String mShipmentType = jsonShipment.getString("shipment_type");
                            JSONArray jsonparcels = jsonShipment.getJSONArray("parcels");
                            String mParcels = "";
                            // With several parcels each entry is prepended. For [s×2, m×1] the
                            // first pass gives "2x S" and the second gives "1x M:2x S". The "s"
                            // form adds no colon. Unknown types add nothing.
                            if (jsonparcels.length() > 1) {
                                for (int k = 0; k < jsonparcels.length(); k++) {
                                    JSONObject jsonParcel = jsonparcels.getJSONObject(k);
                                    String mParcelType = jsonParcel.getString("parcel_type");
                                    if (mParcelType.equals("s")) {
                                        mParcels = jsonParcel.getString("amount") + "x S" + mParcels;
                                    } else if (mParcelType.equals("m")) {
                                        mParcels = jsonParcel.getString("amount") + "x M:" + mParcels;
                                    } else if (mParcelType.equals("l")) {
                                        mParcels = jsonParcel.getString("amount") + "x L:" + mParcels;
                                    }
                                }
                            } else {
                                // A single parcel gives a size word instead of a count. An empty
                                // parcels array throws here and aborts the whole load.
                                JSONObject jsonParcel = jsonparcels.getJSONObject(0);
                                String mParcelType = jsonParcel.getString("parcel_type");
                                if (mParcelType.equals("s")) {
                                    mParcels = "SMALL";
                                } else if (mParcelType.equals("m")) {
                                    mParcels = "MEDIUM";
                                } else if (mParcelType.equals("l")) {
                                    mParcels = "LARGE";
                                }
                            }

                            // A shipment without both start and end locations is logged and
                            // skipped. It is not added, and it does not abort parsing of the
                            // others.
                            if (jsonShipment.getJSONObject("location").has("start") && jsonShipment.getJSONObject("location").getJSONObject("start") != null && jsonShipment.getJSONObject("location").has("end") && jsonShipment.getJSONObject("location").getJSONObject("end") != null) {
                                String mStartAddress = "";
                                if (jsonShipment.getJSONObject("location").getJSONObject("start").has("formatted_address"))
                                    mStartAddress = jsonShipment.getJSONObject("location").getJSONObject("start").getString("formatted_address");
                                String mDeliveryAddress = "";
                                if (jsonShipment.getJSONObject("location").getJSONObject("end").has("formatted_address"))
                                    mDeliveryAddress = jsonShipment.getJSONObject("location").getJSONObject("end").getString("formatted_address");
                                String mCreatedAt = jsonShipment.getString("createdAt");
                                // Coordinates are required. A missing coordinates object or
                                // lat/lng value throws instead of being skipped.
                                double mPickLatitude = jsonShipment.getJSONObject("location").getJSONObject("start").getJSONObject("coordinates").getDouble("lat");
                                double mPickLongitude = jsonShipment.getJSONObject("location").getJSONObject("start").getJSONObject("coordinates").getDouble("lng");
                                double mDeliveryLatitude = jsonShipment.getJSONObject("location").getJSONObject("end").getJSONObject("coordinates").getDouble("lat");
                                double mDeliveryLongitude = jsonShipment.getJSONObject("location").getJSONObject("end").getJSONObject("coordinates").getDouble("lng");
                                String mReceiverName = "";
                                String mReceiverPhoneNumber = "";
                                // Receiver name and phone are kept only when both keys exist.
                                // Otherwise both stay empty strings.
                                if (jsonShipment.getJSONObject("receiver").has("name") && jsonShipment.getJSONObject("receiver").has("phone")) {
                                    mReceiverName = jsonShipment.getJSONObject("receiver").getString("name");
                                    mReceiverPhoneNumber = jsonShipment.getJSONObject("receiver").getString("phone");
                                } else {
                                    Log.d("NULLVAL", i + jsonShipment.getJSONObject("receiver").toString());
                                }
                                String mSenderName = "";
                                String mSenderPhoneNumber = "";
                                if (jsonShipment.getJSONObject("customerId").has("firstName") && jsonShipment.getJSONObject("customerId").has("phone")) {
                                    // Once firstName and phone exist, lastName is read
                                    // unconditionally, so a sender without it throws and the load
                                    // ends in the error dialog.
                                    mSenderName = jsonShipment.getJSONObject("customerId").getString("firstName") + " " + jsonShipment.getJSONObject("customerId").getString("lastName");
                                    mSenderPhoneNumber = jsonShipment.getJSONObject("customerId").getString("phone");
                                } else {
                                    Log.d("NULLVAL", i + "this" + jsonShipment.getJSONObject("receiver").toString());
                                }
                                // A missing status stays an empty string. Such a shipment then
                                // matches none of the past statuses and appears under the
                                // scheduled filter.
                                String mStatus = "";
                                String mDriverId = "";
                                if (jsonShipment.has("status")) {
                                    mStatus = jsonShipment.getString("status");
                                } else {
                                    Log.d("NULLVAL", i + jsonShipment.optString("status"));
                                }
                                if (jsonShipment.has("driverId")) {
                                    mDriverId = jsonShipment.getString("driverId");
                                } else {
                                    Log.d("NULLVAL", i + jsonShipment.optString("status"));

                                }
                                // The distance value arrives as a string and is parsed to a double
                                // before being formatted the same way as the price.
                                double mDistanceValue = Double.parseDouble(jsonShipment.getJSONObject("location").getJSONObject("distance").getString("value"));
                                String mDistanceText = MyUtils.getPriceInGerman(mDistanceValue);
                                String mPickupTime = jsonShipment.getString("pickup_time");
                                String mPickupDate = jsonShipment.getString("pickup_date");
                                String mTotalPrice = MyUtils.getPriceInGerman(jsonShipment.getDouble("total_price"));
                                // The rating defaults to 0.0 when the shipment carries no
                                // customerRating object.
                                double mCustomersRating = 0.0d;
                                if (jsonShipment.has("customerRating")) {
                                    Log.d("gagagga", "has");
                                    mCustomersRating = jsonShipment.getJSONObject("customerRating").getDouble("rating");
                                } else {
                                    Log.d("gagagga", "Not has");
                                }

                                MyDeliveriesDataModel pickUpDeliveryDataModel = new MyDeliveriesDataModel(mId, mShipmentType, mDriverId, mShipmentCode, mParcels, mStartAddress, mDeliveryAddress, mCreatedAt, mPickupDate,
                                        mPickupTime, mTotalPrice, mDistanceText, mPickLatitude, mPickLongitude, mDeliveryLatitude, mDeliveryLongitude, mSenderName, mSenderPhoneNumber, mReceiverName, mReceiverPhoneNumber, mStatus, mCustomersRating);
                                mDataList.add(pickUpDeliveryDataModel);

                            } else {
                                Log.d("NULLVAL", i + jsonShipment.getJSONObject("location").toString());
                            }
                        }

                        // After a load with results the past filter is applied, so the first view
                        // is always history regardless of which button was last chosen.
                        if (mDataList.size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mNoDeliveries.setVisibility(View.GONE);
                            PastShipment(mDataList);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mNoDeliveries.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyUtils.showErrorAlertDialog(MyDeliveriesActivity.this, false);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                bar.setVisibility(View.GONE);
                MyUtils.showErrorAlertDialog(MyDeliveriesActivity.this, false);
            }
        });

    }

    /**
     * Keeps only shipments whose status is completed, cancelled, unavailable or declined. For
     * example, statuses [completed, pending, declined] keep the first and third. Exact string
     * match is used, so "Completed" would not count.
     */
    private void PastShipment(ArrayList<MyDeliveriesDataModel> list) {
        mFilteredList.clear();
        for (MyDeliveriesDataModel filterShipment : list) {
            if (filterShipment.getStatus().equals("completed") || filterShipment.getStatus().equals("cancelled") || filterShipment.getStatus().equals("unavailable") || filterShipment.getStatus().equals("declined"))
                mFilteredList.add(filterShipment);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The exact complement of PastShipment: every shipment goes to one of the two filters. A
     * status outside the four, including an empty one, lands here.
     */
    private void SchedualShipment(ArrayList<MyDeliveriesDataModel> list) {
        mFilteredList.clear();
        for (MyDeliveriesDataModel filterShipment : list) {
            if (!filterShipment.getStatus().equals("completed") && !filterShipment.getStatus().equals("cancelled") && !filterShipment.getStatus().equals("unavailable") && !filterShipment.getStatus().equals("declined"))
                mFilteredList.add(filterShipment);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance created before this one is destroyed keeps its reference.
        if (myDeliveriesActivity == this) {
            myDeliveriesActivity = null;
        }
    }

    /**
     * Returns the activity itself, so that code inside the anonymous listener can get a Context
     * without qualifying the outer class.
     */
    private Context getContext() {
        return this;
    }
}
