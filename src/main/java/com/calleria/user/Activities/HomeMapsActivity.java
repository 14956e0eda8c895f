/*
 * Drives the home screen from a few fields: the pickup and destination names and coordinates,
 * which are filled from the place picker's results or from home and office places saved in Paper.
 * Each change to a place redraws the map markers and shows the order form only once both
 * coordinates are set. Ordering first checks the receiver fields and a saved card, then builds an
 * Order with one parcel whose size and price come from the radio group and whose distance comes
 * from Location.distanceBetween, and hands it to FindingDriverActivity. A successful result from
 * that screen swaps the form for the status panel through prepareOrder, which other screens can
 * also reach through the static homeMapsActivity reference. The new-order button clears all of
 * this state and returns to an empty picker.
 */
package com.calleria.user.Activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calleria.user.Adapters.NavigationItemsAdapter;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Models.DriverAndVehilceModel.DriverAndVehicleDetails;
import com.calleria.user.Models.NavigationItemsModels;
import com.calleria.user.Models.OrderModel.Order;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Home screen: the drawer menu, the map with the chosen pickup and destination, the order form
 * (ContinueFragment) once both places are set, and the status of the placed or tracked order.
 */
public class HomeMapsActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        NavigationItemsAdapter.NavigationIteClickListener {

    // The open home screen, for DeliveryDetailsActivity's Track action; null when there is none.
    public static HomeMapsActivity homeMapsActivity;
    // The shipment tracked on this screen.
    public static String mShipmentID;

    /**
     * Request codes tell onActivityResult which screen answered. setPlace compares only against
     * PICKUP_REQUEST, so any other code it receives fills the destination.
     */
    private static final int PICKUP_REQUEST = 1;
    private static final int DESTINATION_REQUEST = 2;
    private static final int FIND_DRIVER_REQUEST = 3;
    // Price of each package size in euros, as SeePricesActivity lists them.
    private static final double PRICE_S = 9.90;
    private static final double PRICE_M = 14.90;
    private static final double PRICE_L = 19.90;

    /**
     * Views looked up once in onCreate through the activity, including those inside the order
     * form's fragment.
     */
    DrawerLayout mDrawer;
    RecyclerView mNavRV;
    ImageButton mMenu;
    TextView mPickup, mDestination, mHomeShortcut, mOfficeShortcut;
    LinearLayout mPlacesLayout, mStatusLayout;
    View mContinueView;
    RadioGroup mSizeGroup;
    EditText mReceiverName, mReceiverPhone;
    TextView mSeePrices;
    Button mOrderNow, mSchedule, mNewOrder;
    TextView mStatusTv, mRouteTv, mDriverNameTv, mVehicleTv, mPlateTv;
    /**
     * Stays null until onMapReady. drawMarkers returns early while it is null, so places chosen
     * before the map loads are drawn once it arrives.
     */
    GoogleMap mMap;

    /**
     * A null LatLng means that place is not chosen yet. useSavedPlace relies on this to pick the
     * slot a shortcut fills, and showContinueIfReady relies on it to hide the form.
     */
    String mPickupName, mDestinationName;
    LatLng mPickupLatLng, mDestinationLatLng;
    /**
     * The order last built by startOrder, kept so the FIND_DRIVER_REQUEST result can show its
     * route.
     */
    Order mOrder;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this screen resolve through the context LocaleHelper returns, so this must
        // happen before setContentView inflates anything.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_maps);
        // Paper has to be initialised before useSavedPlace reads the saved home and office places
        // from its book.
        Paper.init(getContext());
        // Published for other screens; onDestroy clears it only if it still points at this
        // instance.
        homeMapsActivity = this;

        mDrawer = findViewById(R.id.drawer_layout_home);
        mNavRV = findViewById(R.id.nav_rv_home);
        mMenu = findViewById(R.id.menu_btn_home);
        mPlacesLayout = findViewById(R.id.places_layout_home);
        mPickup = findViewById(R.id.pickup_tv_home);
        mDestination = findViewById(R.id.destination_tv_home);
        mHomeShortcut = findViewById(R.id.home_shortcut_home);
        mOfficeShortcut = findViewById(R.id.office_shortcut_home);
        // The root view of the ContinueFragment declared in the layout carries the fragment's id.
        mContinueView = findViewById(R.id.continue_fragment_home);
        mSizeGroup = findViewById(R.id.size_group_continue);
        mReceiverName = findViewById(R.id.receiver_name_continue);
        mReceiverPhone = findViewById(R.id.receiver_phone_continue);
        mSeePrices = findViewById(R.id.see_prices_continue);
        mOrderNow = findViewById(R.id.order_now_btn_continue);
        mSchedule = findViewById(R.id.schedule_btn_continue);
        mStatusLayout = findViewById(R.id.order_status_layout_home);
        mStatusTv = findViewById(R.id.order_status_tv_home);
        mRouteTv = findViewById(R.id.order_route_tv_home);
        mDriverNameTv = findViewById(R.id.driver_name_tv_home);
        mVehicleTv = findViewById(R.id.driver_vehicle_tv_home);
        mPlateTv = findViewById(R.id.driver_plate_tv_home);
        mNewOrder = findViewById(R.id.new_order_btn_home);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_home);
        // The map arrives asynchronously in onMapReady; until then, marker drawing is skipped.
        mapFragment.getMapAsync(this);

        ArrayList<NavigationItemsModels> navItems = new ArrayList<>();
        navItems.add(new NavigationItemsModels(R.drawable.nav_profile_home, getString(R.string.navProfileHome)));
        navItems.add(new NavigationItemsModels(R.drawable.nav_deliveries_home, getString(R.string.navDeliveriesHome)));
        navItems.add(new NavigationItemsModels(R.drawable.nav_wallet_home, getString(R.string.navWalletHome)));
        navItems.add(new NavigationItemsModels(R.drawable.nav_settings_home, getString(R.string.navSettingsHome)));
        navItems.add(new NavigationItemsModels(R.drawable.nav_help_home, getString(R.string.navHelpHome)));
        NavigationItemsAdapter navAdapter = new NavigationItemsAdapter(getContext(), navItems, mDrawer);
        navAdapter.setNavigationItemClickListener(this);
        mNavRV.setLayoutManager(new LinearLayoutManager(getContext()));
        mNavRV.setAdapter(navAdapter);

        mMenu.setOnClickListener(this);
        mPickup.setOnClickListener(this);
        mDestination.setOnClickListener(this);
        mHomeShortcut.setOnClickListener(this);
        mOfficeShortcut.setOnClickListener(this);
        mSeePrices.setOnClickListener(this);
        mOrderNow.setOnClickListener(this);
        mSchedule.setOnClickListener(this);
        mNewOrder.setOnClickListener(this);

        // No place is chosen at start, so this hides the order form.
        showContinueIfReady();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The style comes from a raw resource. drawMarkers runs here because setPlace may already
        // have stored places while mMap was still null.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));
        drawMarkers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn_home:
                mDrawer.openDrawer(GravityCompat.START);
                break;
            case R.id.pickup_tv_home:
                openPlacePicker("homemap", PICKUP_REQUEST);
                break;
            case R.id.destination_tv_home:
                openPlacePicker("homemap", DESTINATION_REQUEST);
                break;
            case R.id.home_shortcut_home:
                // The Paper keys select the saved place. The third argument reaches the picker as
                // source_name only when nothing is saved yet.
                useSavedPlace("HOME_NAME", "HOME_LAT_LNG", "homeMaps");
                break;
            case R.id.office_shortcut_home:
                useSavedPlace("OFFICE_NAME", "OFFICE_LAT_LNG", "officeMaps");
                break;
            case R.id.see_prices_continue:
                startActivity(new Intent(getContext(), SeePricesActivity.class));
                break;
            case R.id.order_now_btn_continue:
                if (canOrder()) {
                    Date now = new Date();
                    // Locale.US keeps the digits plain whatever the app language. For example,
                    // hour 9 and minute 5 become 09:05, and the urgent order's pickup is the
                    // current moment.
                    startOrder("urgent", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now),
                            new SimpleDateFormat("HH:mm", Locale.US).format(now));
                }
                break;
            case R.id.schedule_btn_continue:
                if (canOrder()) {
                    askPickupDateAndTime();
                }
                break;
            case R.id.new_order_btn_home:
                // Clears every piece of order state, including the static shipment id. drawMarkers
                // then wipes the map, and showContinueIfReady hides the form again because both
                // coordinates are null.
                mPickupName = null;
                mPickupLatLng = null;
                mDestinationName = null;
                mDestinationLatLng = null;
                mPickup.setText("");
                mDestination.setText("");
                mReceiverName.setText("");
                mReceiverPhone.setText("");
                mShipmentID = null;
                mStatusLayout.setVisibility(View.GONE);
                mPlacesLayout.setVisibility(View.VISIBLE);
                drawMarkers();
                showContinueIfReady();
                break;
        }
    }

    @Override
    public void onNavItemClick(int position, int dataItemsSize, String name) {
        // Positions follow the order of the items added in onCreate.
        switch (position) {
            case 0:
                startActivity(new Intent(getContext(), ProfileActivity.class));
                break;
            case 1:
                startActivity(new Intent(getContext(), MyDeliveriesActivity.class));
                break;
            case 2:
                startActivity(new Intent(getContext(), WalletActivity.class));
                break;
            case 3:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case 4:
                startActivity(new Intent(getContext(), HelpActivity.class));
                break;
        }
    }

    private void openPlacePicker(String source, int requestCode) {
        // The picker answers with name, lat and lng extras, which onActivityResult reads under the
        // same request code.
        startActivityForResult(new Intent(getContext(), SourceAndDestActivity.class).putExtra("source_name", source), requestCode);
    }

    /**
     * A shortcut fills the pickup while it is empty, otherwise the destination. With no saved
     * place, the picker saves one on the server and returns it.
     */
    private void useSavedPlace(String nameKey, String latLngKey, String source) {
        int requestCode = mPickupLatLng == null ? PICKUP_REQUEST : DESTINATION_REQUEST;
        String name = Paper.book().read(nameKey);
        LatLng latLng = Paper.book().read(latLngKey);
        // Both the name and the coordinates must be stored. If either is missing, the picker opens
        // for the same slot instead.
        if (name != null && latLng != null) {
            setPlace(requestCode, name, latLng);
        } else {
            openPlacePicker(source, requestCode);
        }
    }

    /**
     * The single path for changing either place, so the markers and the form's visibility always
     * follow the change.
     */
    private void setPlace(int requestCode, String name, LatLng latLng) {
        if (requestCode == PICKUP_REQUEST) {
            mPickupName = name;
            mPickupLatLng = latLng;
            mPickup.setText(name);
        } else {
            mDestinationName = name;
            mDestinationLatLng = latLng;
            mDestination.setText(name);
        }
        drawMarkers();
        showContinueIfReady();
    }

    private void showContinueIfReady() {
        // Both coordinates are required because startOrder reads both of them directly.
        mContinueView.setVisibility(mPickupLatLng != null && mDestinationLatLng != null ? View.VISIBLE : View.GONE);
    }

    private void drawMarkers() {
        if (mMap == null) {
            return;
        }
        // Clearing first means each call draws at most two markers, taken from the current state
        // only.
        mMap.clear();
        LatLngBounds.Builder bc = new LatLngBounds.Builder();
        if (mPickupLatLng != null) {
            mMap.addMarker(new MarkerOptions().position(mPickupLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_map)));
            bc.include(mPickupLatLng);
        }
        if (mDestinationLatLng != null) {
            mMap.addMarker(new MarkerOptions().position(mDestinationLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_map)));
            bc.include(mDestinationLatLng);
        }
        // LatLngBounds.Builder.build throws when no point was included, hence this check. With
        // only one place, the bounds shrink to that single point.
        if (mPickupLatLng != null || mDestinationLatLng != null) {
            // As on the delivery details map: a fixed size, so the map view needn't be laid out.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 250, 250, 0));
        }
    }

    /**
     * Both receiver fields are required; paying needs a selected card, so without one the wallet
     * opens instead.
     */
    private boolean canOrder() {
        // Both fields are checked before returning so both errors show at once. The card check
        // runs only when the fields pass, so the wallet never opens over a form with errors.
        boolean valid = true;
        if (TextUtils.isEmpty(mReceiverName.getText())) {
            mReceiverName.setError(getString(R.string.receiverNameEmptyHome));
            valid = false;
        }
        if (TextUtils.isEmpty(mReceiverPhone.getText())) {
            mReceiverPhone.setError(getString(R.string.receiverPhoneEmptyHome));
            valid = false;
        }
        if (!valid) {
            return false;
        }
        // A missing token and an empty one both count as no card.
        if (TextUtils.isEmpty(MyUtils.getFromSharedPreference(getContext(), "SELECTED_CARD_TOKEN"))) {
            MyUtils.toastMessage(getString(R.string.selectCardHome), getContext());
            startActivity(new Intent(getContext(), WalletActivity.class));
            return false;
        }
        return true;
    }

    private void askPickupDateAndTime() {
        // Both dialogs start at the current moment. The time dialog opens only after a date is
        // set, and dismissing either dialog places no order.
        final Calendar now = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months count from zero, hence month + 1; for example, month 0 and day
                // 7 become the "-01-07" part of the date.
                final String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // A scheduled order goes out as future with the chosen date and a 24-hour
                        // time, such as 14:05 for 2:05 in the afternoon.
                        startOrder("future", date, String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void startOrder(String shipmentType, String pickupDate, String pickupTime) {
        // Size S and its price apply when neither M nor L is checked, including when nothing is
        // checked and getCheckedRadioButtonId returns -1.
        String size = "S";
        double price = PRICE_S;
        if (mSizeGroup.getCheckedRadioButtonId() == R.id.size_m_continue) {
            size = "M";
            price = PRICE_M;
        } else if (mSizeGroup.getCheckedRadioButtonId() == R.id.size_l_continue) {
            size = "L";
            price = PRICE_L;
        }
        // distanceBetween writes the straight-line distance in metres into distance[0]; for
        // example, 2350 m is stored below as 2.35 km.
        float[] distance = new float[1];
        Location.distanceBetween(mPickupLatLng.latitude, mPickupLatLng.longitude,
                mDestinationLatLng.latitude, mDestinationLatLng.longitude, distance);

        ArrayList<Order.Parcel> parcels = new ArrayList<>();
        parcels.add(new Order.Parcel(size, 1));
        mOrder = new Order();
        mOrder.setShipmentType(shipmentType);
        mOrder.setParcels(parcels);
        mOrder.setStartLocation(new Order.Location(mPickupName, mPickupLatLng.latitude, mPickupLatLng.longitude));
        mOrder.setEndLocation(new Order.Location(mDestinationName, mDestinationLatLng.latitude, mDestinationLatLng.longitude));
        // in km
        mOrder.setDistance(distance[0] / 1000);
        mOrder.setReceiver(new Order.Receiver(mReceiverName.getText().toString(), mReceiverPhone.getText().toString()));
        mOrder.setPickupDate(pickupDate);
        mOrder.setPickupTime(pickupTime);

        // The order travels as an extra together with both tokens and the price text. The driver
        // search's outcome comes back under FIND_DRIVER_REQUEST.
        Intent intent = new Intent(getContext(), FindingDriverActivity.class);
        intent.putExtra("ORDER_DETAILS", mOrder);
        intent.putExtra("CARD_TOKEN", MyUtils.getFromSharedPreference(getContext(), "SELECTED_CARD_TOKEN"));
        intent.putExtra("USER_TOKEN", MyUtils.getUserProfile(getContext()).getToken());
        // German text followed by the euro sign, e.g. "9,90 €", which FindingDriverActivity parses.
        intent.putExtra("TOTAL_PRICE", MyUtils.getPriceInGerman(price) + " \u20ac");
        startActivityForResult(intent, FIND_DRIVER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or driver search changes nothing on this screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICKUP_REQUEST || requestCode == DESTINATION_REQUEST) {
            // A missing lat or lng extra reads as 0.
            setPlace(requestCode, data.getStringExtra("name"),
                    new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0)));
        } else if (requestCode == FIND_DRIVER_REQUEST) {
            // This result carries no driver, so only the status and the route of mOrder are shown.
            prepareOrder(true, mOrder, "accepted", null);
        }
    }

    /**
     * Shows an order's status in place of the form: a just placed order with its route, or one
     * tracked from the delivery details with its driver.
     */
    public void prepareOrder(boolean isNewOrder, Order order, String status, DriverAndVehicleDetails driver) {
        // Hides both the places row and the form; only the new-order button brings them back.
        mPlacesLayout.setVisibility(View.GONE);
        mContinueView.setVisibility(View.GONE);
        mStatusLayout.setVisibility(View.VISIBLE);
        // The status word is inserted into a format string resource.
        mStatusTv.setText(getString(R.string.orderStatusHome, status));

        // A tracked order (isNewOrder false) shows no route, even when an order is passed.
        if (isNewOrder && order != null) {
            mRouteTv.setText(order.getStartLocation().getAddress() + " \u2192 " + order.getEndLocation().getAddress());
            mRouteTv.setVisibility(View.VISIBLE);
        } else {
            mRouteTv.setVisibility(View.GONE);
        }

        // The three driver rows share one visibility. With a null driver, the previous driver's
        // text stays in the views but hidden.
        int driverVisibility = driver != null ? View.VISIBLE : View.GONE;
        if (driver != null) {
            mDriverNameTv.setText(getString(R.string.driverNameHome, driver.getDriver().getFirstName() + " " + driver.getDriver().getLastName()));
            mVehicleTv.setText(getString(R.string.driverVehicleHome, driver.getVehicle().getModel() + " " + driver.getVehicle().getColor()));
            mPlateTv.setText(getString(R.string.driverPlateHome, driver.getVehicle().getPlate()));
        }
        mDriverNameTv.setVisibility(driverVisibility);
        mVehicleTv.setVisibility(driverVisibility);
        mPlateTv.setVisibility(driverVisibility);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only when the static still points here keeps a newer instance reachable if it
        // was created before this one is destroyed.
        if (homeMapsActivity == this) {
            homeMapsActivity = null;
        }
    }

    private Context getContext() {
        return this;
    }
}
