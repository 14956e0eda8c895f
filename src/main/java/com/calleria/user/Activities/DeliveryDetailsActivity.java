/*
 * Shows one delivery passed in the intent as "deliveryObj", along with a price string. initViews
 * fills the text fields from that object and turns its status string into a label, and a reason
 * panel for unsuccessful or declined deliveries. When the delivery carries a driver id, it fetches
 * the driver and vehicle. The driver reply fills the driver panel and compares the status label
 * text to decide whether to offer the track link. That link hands the delivery back to
 * HomeMapsActivity through its static instance and shared shipment id. Separately, once the map is
 * ready, the two delivery points are marked and the camera is fitted around them.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.DriverAndVehilceModel.DriverAndVehicleDetails;
import com.calleria.user.Models.MyDeliveriesDataModel;
import com.calleria.user.R;
import com.calleria.user.utilities.GlideApp;
import com.calleria.user.utilities.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class DeliveryDetailsActivity extends AppCompatActivity implements View.OnClickListener,OnMapReadyCallback {
    private ConstraintLayout mDriverPanle,mReasonLayout;
    private TextView dateTV, timeTV, priceTV;
    private TextView receiverNameTV, receiverPhoneTV;
    private TextView senderNameTV, senderPhoneTV;
    private TextView statusTV,orderidTV,pkgTV,pickupTV,destinationTV,distanceTV;
    private TextView mDriverName,mDriverRating,mDriverVehicleNameAndColor,mDriverVehiclePlate;
    private ImageView mDriverImage;
    private ImageButton mBack;
    private GoogleMap mMap;
    private CardView mSenderPanel,mReceiverPanel,mSenderInfo,mReceiverInfo;
    private ImageView mSArrowImage, mRArrowImage;
    private TextView trackTv,mHelp,mReasonTv;
    private ProgressBar mProgress;
    private RatingBar mUserRateDriver;
    private String mDriverDetailsRes;
    private MyDeliveriesDataModel mDataObj;
    /**
     * Set only by a successful driver reply. The track link is made visible only in that same
     * reply, so the track click can read it.
     */
    private DriverAndVehicleDetails mDriverDetails;
    /**
     * price is shown exactly as received in the intent. currentShipment_id is copied from the home
     * screen's shared shipment id when this screen is created.
     */
    private String price,currentShipment_id;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_details);
        initViews();
    }

    private void initViews() {
        mBack = findViewById(R.id.back_deliveries_details);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_delivery_detail);
        // The map loads asynchronously; onMapReady draws the markers once it is available.
        mapFragment.getMapAsync(this);
        mProgress = findViewById(R.id.progressBar_driver_details);
        mHelp=findViewById(R.id.needhelp);
        mUserRateDriver=findViewById(R.id.user_rate_driver_RB);

        mSArrowImage = findViewById(R.id.arrow_up_down);
        mRArrowImage = findViewById(R.id.arrow_up_down_r);
        mSenderPanel = findViewById(R.id.s_panel);
        mDriverPanle = findViewById(R.id.confrm_order);
        mReasonLayout = findViewById(R.id.cl_reason);
        mReasonTv = findViewById(R.id.tv_reason);

        mReceiverPanel = findViewById(R.id.r_layout);
        mSenderInfo = findViewById(R.id.s_card_info);
        mReceiverInfo = findViewById(R.id.r_card_info);

        orderidTV=findViewById(R.id.order_id);
        pkgTV=findViewById(R.id.textView20);
        priceTV = findViewById(R.id.price_item);
        dateTV = findViewById(R.id.date);
        timeTV = findViewById(R.id.time_item);
        pickupTV=findViewById(R.id.source_address_tv);
        destinationTV=findViewById(R.id.dest_address_tv);
        distanceTV=findViewById(R.id.distance);

        senderNameTV = findViewById(R.id.s_name);
        senderPhoneTV = findViewById(R.id.sender_phone_tv);
        receiverNameTV = findViewById(R.id.r_name);
        receiverPhoneTV = findViewById(R.id.receiver_phone_tv);

        statusTV = findViewById(R.id.status_tv);
        trackTv = findViewById(R.id.track_tv);
        //driver
        mDriverImage = findViewById(R.id.driver_image);
        mDriverName = findViewById(R.id.driver_name);
        mDriverRating = findViewById(R.id.driver_rating);
        mDriverVehicleNameAndColor = findViewById(R.id.driver_car_name);
        mDriverVehiclePlate = findViewById(R.id.driver_car_number);

        Intent intent = getIntent();
        mDataObj = (MyDeliveriesDataModel) intent.getSerializableExtra("deliveryObj");
        // A snapshot of the shipment the home screen is currently following. The driver reply uses
        // it to hide the track link for that same shipment.
        currentShipment_id = HomeMapsActivity.mShipmentID;
        price= intent.getStringExtra("price");

        // The pattern reads timestamps with milliseconds and an ISO offset such as Z or +02:00.
        // The same createdAt value, with the two boolean flags swapped, feeds both the date view
        // and the time view below.
        SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault());
        priceTV.setText(price);
        orderidTV.setText(mDataObj.getOrder_id());
        pkgTV.setText(mDataObj.getPkg_size());
        dateTV.setText(MyUtils.getLocalDateTime(mDataObj.getCreatedAt(), false, true, dateFormate));
        timeTV.setText(MyUtils.getLocalDateTime(mDataObj.getCreatedAt(), true, false, dateFormate));
        pickupTV.setText(mDataObj.getPickup_address());
        destinationTV.setText(mDataObj.getDestination_address());
        distanceTV.setText(mDataObj.getDistance());
        senderNameTV.setText(mDataObj.getSenderName());
        senderPhoneTV.setText(mDataObj.getSenderPhone());
        receiverNameTV.setText(mDataObj.getReceiverName());
        receiverPhoneTV.setText(mDataObj.getReceiverPhone());

        // TextUtils.isEmpty is true for null as well as for an empty string, so a delivery with no
        // driver id hides the driver panel and makes no request.
        if (TextUtils.isEmpty(mDataObj.getDriver_id()))
            mDriverPanle.setVisibility(View.GONE);
        else
            getDriver();
        // Maps the status string to a label. "cancelled" and "declined" share the cancelled text,
        // and the five active states share the in-progress text. "posted" counts as scheduled only
        // with shipment type "future". Any other value, such as "posted" with another type, leaves
        // the label as the layout sets it.
        if(mDataObj.getStatus().equals("cancelled")){
            statusTV.setText(getString(R.string.cancelledDeliveryDetials));
        }
        else if(mDataObj.getStatus().equals("completed")){
            statusTV.setText(getString(R.string.completedDeliveryDetails));
        }
        else if(mDataObj.getStatus().equals("accepted")||
                mDataObj.getStatus().equals("arrived")||
                mDataObj.getStatus().equals("started")||
                mDataObj.getStatus().equals("destination")||
                mDataObj.getStatus().equals("almost_completed")){
            statusTV.setText(getString(R.string.inProgressDeliveryDetails));
        }
        else if(mDataObj.getStatus().equals("posted")&&mDataObj.getShipmentType().equals("future")){
            statusTV.setText(getString(R.string.schedualedMyDeliveries));
        }
        else if(mDataObj.getStatus().equals("unavailable")){
            // Both the unavailable and the declined branches also show the reason panel, which
            // hides the driver panel.
            showReasonLayout(getString(R.string.ReasonMyDeliveries)+" : "+getString(R.string.reasonUnsuccessfulMyDeliveries));
            statusTV.setText(getString(R.string.unsuccessfulMyDeliveries));
        }
        else if(mDataObj.getStatus().equals("declined")){
            showReasonLayout(getString(R.string.ReasonMyDeliveries)+" : "+getString(R.string.reaonDeclinedMyDeliveries));
            statusTV.setText(getString(R.string.cancelledDeliveryDetials));
        }

        // The rating passes through its string form before parsing, so a value of 4 becomes "4"
        // and then 4.0f on the bar.
        mUserRateDriver.setRating(Float.parseFloat(String.valueOf(mDataObj.getUser_rating_driver())));
        mHelp.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSenderPanel.setOnClickListener(this);
        mReceiverPanel.setOnClickListener(this);
        mDriverPanle.setOnClickListener(this);

    }

    /**
     * Hides the driver panel first. The text is set only when the reason panel is still hidden, so
     * a second call while it is shown keeps the first reason.
     */
    private void showReasonLayout(String mReason){
        if(mDriverPanle.getVisibility()==View.VISIBLE)
            mDriverPanle.setVisibility(View.GONE);
        if(mReasonLayout.getVisibility()==View.GONE){
            mReasonLayout.setVisibility(View.VISIBLE);
            mReasonTv.setText(mReason);
        }
    }

    private void getDriver() {
        if(Constants.isHasInternet) {
            // The panel is shown before the reply arrives; onFailure hides it again, and both
            // callbacks hide the progress bar.
            mDriverPanle.setVisibility(View.VISIBLE);
            NetworkManagerVolley.getNetworkManagerVolley().getDriverByDriverId(this, mDataObj.getDriver_id(), MyUtils.getUserProfile(this).getToken());
            NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    mProgress.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    // Gson maps the whole reply object onto the driver and vehicle model.
                    mDriverDetails = gson.fromJson(response.toString(), DriverAndVehicleDetails.class);
                    // The track link appears only when the label equals the in-progress text and
                    // this shipment differs, ignoring case, from the one the home screen already
                    // follows.
                    if (statusTV.getText().equals(getString(R.string.inProgressDeliveryDetails))&&
                            ! mDataObj.getShipment_id().equalsIgnoreCase(currentShipment_id)) {
                        trackTv.setVisibility(View.VISIBLE);
                        trackTv.setOnClickListener(DeliveryDetailsActivity.this);
                    }
                    GlideApp.with(DeliveryDetailsActivity.this).load(mDriverDetails.getDriver().getPicture()).into(mDriverImage);
                    mDriverName.setText(mDriverDetails.getDriver().getFirstName() + " " + mDriverDetails.getDriver().getLastName());
                    // Model and colour are joined with one space into a single line.
                    mDriverVehicleNameAndColor.setText(mDriverDetails.getVehicle().getModel() + " " + mDriverDetails.getVehicle().getColor());
                    mDriverVehiclePlate.setText(mDriverDetails.getVehicle().getPlate());

                }

                @Override
                public void onFailure(JSONObject error) {
                    mProgress.setVisibility(View.GONE);
                    mDriverPanle.setVisibility(View.GONE);
                    // On failure the driver panel is removed and a generic error dialog is shown.
                    MyUtils.showErrorAlertDialog(DeliveryDetailsActivity.this, false);
                }
            });
        }
        else
            MyUtils.showSnack(this,Constants.isHasInternet);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_deliveries_details:
                finish();
                break;

            case R.id.r_layout:
                // Toggles the receiver card. Collapsing hides the details and turns the arrow to
                // 180 degrees; expanding shows them and sets it back to 0. The sender case below
                // works the same way.
                if (mReceiverInfo.getVisibility() == View.VISIBLE) {
                    mReceiverInfo.setVisibility(View.GONE);
                    mRArrowImage.setRotation(180);
                } else {
                    mReceiverInfo.setVisibility(View.VISIBLE);
                    mRArrowImage.setRotation(0);
                }
                break;
            case R.id.s_panel:
                if (mSenderInfo.getVisibility() == View.VISIBLE) {
                    mSenderInfo.setVisibility(View.GONE);
                    mSArrowImage.setRotation(180);
                } else {
                    mSenderInfo.setVisibility(View.VISIBLE);
                    mSArrowImage.setRotation(0);
                }
                break;
            case R.id.needhelp:
                startActivity(new Intent(DeliveryDetailsActivity.this, ContactUsActivity.class));
                break;
            case R.id.track_tv:
                // Acts only while the home screen instance exists. It closes the deliveries list
                // if that is open, points the shared shipment id at this delivery, passes the
                // status and driver details to prepareOrder, then closes this screen so the home
                // screen is shown.
                if(HomeMapsActivity.homeMapsActivity!=null){
                    if(MyDeliveriesActivity.myDeliveriesActivity!=null)
                        MyDeliveriesActivity.myDeliveriesActivity.finish();
                    HomeMapsActivity.mShipmentID=mDataObj.getShipment_id();
                    HomeMapsActivity.homeMapsActivity.prepareOrder(false,null,mDataObj.getStatus(),mDriverDetails);
                    finish();
                }
                break;
            case R.id.confrm_order:
                // A click on the driver panel only writes a debug log line.
                Log.d("NULLVAL", "Clicked");
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;
        // Turns off the map toolbar, the compass and rotate gestures, and applies the style from a
        // raw resource.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));

        SetRouteView();
    }
    private void SetRouteView(){
        // The s-prefixed coordinates get the current_map icon and the e-prefixed ones the
        // destination_map icon.
        LatLng destination=new LatLng(mDataObj.geteLat(),mDataObj.geteLng());
        LatLng current=new LatLng(mDataObj.getsLat(),mDataObj.getsLng());

        mMap.addMarker(new MarkerOptions().position(current).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_map)));
        mMap.addMarker(new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_map)));

        LatLngBounds.Builder bc = new LatLngBounds.Builder();
        bc.include(current);
        bc.include(destination);

        // newLatLngBounds with a 250 by 250 pixel size and 0 padding fits both markers inside that
        // box.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 1));
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 250, 250, 0));
    }

    /**
     * The network manager is a singleton, so its listener is cleared here. Otherwise a driver reply
     * arriving after back would load the picture into this destroyed screen, and the manager would
     * keep the screen and its views alive.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(null);
    }
}
