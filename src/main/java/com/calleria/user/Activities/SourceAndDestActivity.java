/*
 * Lets the user type an address, shows place autocomplete suggestions, and acts on the picked
 * place according to the "source_name" extra. Depending on that mode, the pick is saved on the
 * server as the home, office, billing or a favourite address, or handed back to the caller as a
 * result. onCreate and onResume fill the favourites list from the "FAV_ADDRESS_JSON_ARRAY" entry
 * in the Paper store. Every server reply rewrites the cached home, office, billing and favourite
 * entries. Each network helper starts its request on the shared NetworkManagerVolley instance and
 * then sets its own ResponseListener on that same instance.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.calleria.user.Adapters.MyFavouriteAdapter;
import com.calleria.user.Adapters.PlaceAutocompleteAdapter;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.MyFavouriteDataModel;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import io.paperdb.Paper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the autocomplete adapter's click callback for picked places, and View.OnClickListener
 * for the back button.
 */
public class SourceAndDestActivity extends AppCompatActivity implements PlaceAutocompleteAdapter.ClickListener, View.OnClickListener {

    EditText mCurrentLocation;
    private RecyclerView mRecyclerView;
    PlaceAutocompleteAdapter mAdapter;
    MyFavouriteAdapter mFavAdapter;

    /**
     * Mode string taken from the "source_name" extra. It picks the branch in click() and decides
     * whether the favourites list may be shown.
     */
    String source;
    /**
     * Favourites parsed from the cached JSON array. The favourites adapter is built on this same
     * object, and onResume clears and refills it in place. Its size enforces the five-favourite
     * limit.
     */
    ArrayList<MyFavouriteDataModel> mList;
    private RecyclerView favRV;
    private ProgressBar mProgress;
    TextView mErrorText;
    ImageButton mBack;
    /**
     * Profile token read once in onCreate and passed with every address request.
     */
    String mUserToken;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity is attached, so its
        // resources resolve through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_and_dest);
        // Paper must be initialised before the Paper.book() read further down in this method.
        Paper.init(this);
        mBack = findViewById(R.id.backbuttonSD);
        mCurrentLocation = (EditText) findViewById(R.id.current_Location);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar_sd);
        mErrorText = (TextView)findViewById(R.id.error_info_current_location_sd);

        // Focuses the search field and opens the keypad so the user can start typing at once.
        mCurrentLocation.requestFocus();
        MyUtils.showKeypad(this);
        mUserToken = MyUtils.getUserProfile(getContext()).getToken();
        if (getIntent().hasExtra("source_name")) {
            source = getIntent().getStringExtra("source_name");
        }

        // Prefills the field. The text watcher is only added later in onCreate, so this setText
        // does not trigger a search.
        if (getIntent().hasExtra("CURRENT_LOC")) {
            mCurrentLocation.setText(getIntent().getStringExtra("CURRENT_LOC"));
        }

        favRV = findViewById(R.id.source_dest_fav_rv);
        favRV.setLayoutManager(new LinearLayoutManager(this));

        mList = new ArrayList<>();

        // Saved favourites are only listed when picking a favourite or from the home map
        if (source.equals("favourite") || source.equals("homemap")) {

            // The initial empty array is replaced by the cached one. The null check covers a key
            // that has never been written.
            JSONArray jsonArray = new JSONArray();
            jsonArray = Paper.book().read("FAV_ADDRESS_JSON_ARRAY");
            if (jsonArray != null && jsonArray.length() > 0) {
                favRV.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String favAddressId = null;
                    double lat = 0;
                    double lng = 0;
                    String favAddress = null;
                    // Each entry is parsed field by field. If a field is missing, the exception is
                    // logged and the entry is still added with what was read so far. For example,
                    // an entry with "_id" and "address" but no "lat" is added with lat 0 and lng
                    // 0.
                    try {
                        favAddressId = jsonArray.getJSONObject(i).getString("_id");
                        favAddress = jsonArray.getJSONObject(i).getString("address");
                        lat = jsonArray.getJSONObject(i).getDouble("lat");
                        lng = jsonArray.getJSONObject(i).getDouble("lng");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mList.add(new MyFavouriteDataModel(favAddressId, lat, lng, favAddress));
                }
            } else {
                favRV.setVisibility(View.GONE);
            }

        } else {
            favRV.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.places_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The suggestions adapter receives the progress bar, which the watcher makes visible
        // before each filter run.
        mAdapter = new PlaceAutocompleteAdapter(this, mProgress);
        mFavAdapter = new MyFavouriteAdapter(this, mList, true);

        favRV.setAdapter(mFavAdapter);
        // Picks from the suggestions list are routed to click() below.
        mAdapter.setClickListener(this);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Drives the autocomplete: each edit hides the favourites and the error text, and
        // non-empty text starts a filter run.
        mCurrentLocation.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text hides the favourites, including the deletion that empties
                // the field. afterTextChanged may show them again.
                favRV.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Editing clears the house-number error raised by click().
                if (mErrorText.getVisibility() == View.VISIBLE){
                    mErrorText.setVisibility(View.GONE);
                }

                // For example, typing "Ma" shows the spinner, filters with "Ma" and reveals the
                // suggestions list.
                if (!s.toString().equals("")) 
                {
                    mProgress.setVisibility(View.VISIBLE);
                    mAdapter.getFilter().filter(s.toString());
                    if (mRecyclerView.getVisibility() == View.GONE) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        favRV.setVisibility(View.GONE);
                    }
                } else {
                    // The field became empty. Favourites come back only if suggestions were
                    // showing and the mode is one of the two favourite modes.
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        mRecyclerView.setVisibility(View.GONE);
                        if (source.equals("favourite") || source.equals("homemap")) {
                            favRV.setVisibility(View.VISIBLE);
                        } else {
                            favRV.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // The back button is handled in onClick().
        mBack.setOnClickListener(this);
    }

    @Override
    public void click(Place res) {
        // If the picked place needs a house number that the typed text lacks, the error text is
        // shown and nothing is sent.
        boolean isHouseNumberNeeded = MyUtils.checkIsHouseNumberNeeded(mCurrentLocation, res);

        if (isHouseNumberNeeded) {
            mErrorText.setVisibility(View.VISIBLE);
            return;
        } else {
            if (mErrorText.getVisibility() == View.VISIBLE){
                mErrorText.setVisibility(View.GONE);
            }
        }

        // Builds {"address", "lat", "lng"} from the place. Home, Office and BillingAddress wrap
        // this object under their own key.
        JSONObject jsonObjectAddress = new JSONObject();
        try {
            jsonObjectAddress.put("address", res.getName());
            jsonObjectAddress.put("lat", res.getLatLng().latitude);
            jsonObjectAddress.put("lng", res.getLatLng().longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Routes the pick by mode. A source matching no case does nothing. Every network branch
        // first checks Constants.isHasInternet and shows a snackbar when it is false.
        switch (source) {

            case "home":
                if (Constants.isHasInternet) {
                    Home("home", jsonObjectAddress, res);
                } else {
                    MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                }

                break;

            case "homeMaps":
                if (Constants.isHasInternet) {
                    Home("homeMaps", jsonObjectAddress, res);
                } else {
                    MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                }
                break;

            case "office":
                if (Constants.isHasInternet) {
                    Office("office", jsonObjectAddress, res);
                } else {
                    MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                }
                break;

            case "officeMaps":
                if (Constants.isHasInternet) {
                    Office("officeMaps", jsonObjectAddress, res);
                } else {
                    MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                }
                break;

            // Favourite mode: with five or more saved entries (size greater than 4) only a toast
            // is shown. For example, 4 saved entries lets the request go ahead, while 5 blocks it.
            case "favourite":
                MyUtils.hideKeypad(this, mCurrentLocation);
                if (mList.size() > 4) {
                    MyUtils.toastMessage("Can't add more than 5 favourite locations. ", getContext());
                } else {
                    if (Constants.isHasInternet) {
                        // Coordinates are sent as strings built by concatenating the double values
                        // with "".
                        NetworkManagerVolley.getNetworkManagerVolley().addFavouriteAdddress(getContext(), res.getName(), res.getLatLng().latitude + "", res.getLatLng().longitude + "", mUserToken);
                        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // On success the reply's favourites, home and office entries
                                // overwrite the cache.
                                try {
                                    String message = jsonObject.getString("message");
                                    JSONObject customerObject = jsonObject.getJSONObject("customer");
                                    JSONArray jsonArray = customerObject.getJSONArray("favouriteAddresses");
                                    Paper.book().write("FAV_ADDRESS_JSON_ARRAY", jsonArray);
                                    if (customerObject.has("homeAddress")) {
                                        JSONObject homeAddressObject = customerObject.getJSONObject("homeAddress");
                                        if (!homeAddressObject.getString("address").isEmpty() && !homeAddressObject.isNull("lat") && !homeAddressObject.isNull("lng")) {
                                            Paper.book().write("HOME_NAME", homeAddressObject.getString("address"));
                                            final LatLng homeLatLng = new LatLng(homeAddressObject.getDouble("lat"), homeAddressObject.getDouble("lng"));
                                            Paper.book().write("HOME_LAT_LNG", homeLatLng);
                                        }
                                    }


                                    // Unlike homeAddress, officeAddress is read without a has()
                                    // check. A reply lacking it throws into the catch after the
                                    // favourites and home entries are already written.
                                    JSONObject officeAddressObject = customerObject.getJSONObject("officeAddress");
                                    if (!officeAddressObject.getString("address").isEmpty() && !officeAddressObject.isNull("lat") && !officeAddressObject.isNull("lng")) {
                                        Paper.book().write("OFFICE_NAME", officeAddressObject.getString("address"));
                                        final LatLng officeLatLng = new LatLng(officeAddressObject.getDouble("lat"), officeAddressObject.getDouble("lng"));
                                        Paper.book().write("OFFICE_LAT_LNG", officeLatLng);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after the try/catch, so SettingsActivity is opened with
                                // CLEAR_TOP even when parsing stops part way.
                                startActivity(new Intent(getContext(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                            }

                            @Override
                            public void onFailure(JSONObject jsonObject) {
                                // On failure an error dialog is shown and this screen stays open.
                                MyUtils.showErrorAlertDialog(SourceAndDestActivity.this, true);
                            }
                        });
                    } else {
                        MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                    }
                }
                break;

            case "billing_address":
                if (Constants.isHasInternet) {
                    BillingAddress("billingAddress", jsonObjectAddress, res);
                } else {
                    MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                }
                break;

            // Hides the keypad, then addFavouriteAndDrawMap finishes the screen with the place as
            // the result.
            case "homemap":
                MyUtils.hideKeypad(this, mCurrentLocation);
                if (Constants.isHasInternet) {
                    addFavouriteAndDrawMap(res);
                } else {
                    MyUtils.showSnack(SourceAndDestActivity.this, Constants.isHasInternet);
                }
                break;
        }

    }

    /**
     * Sends {"billingAddress": {...}} for the picked place. On success it refreshes the cached
     * home, billing, favourite and office entries from the reply and closes the screen.
     */
    private void BillingAddress(String sourceName, JSONObject jsonObject, Place place) {
        favRV.setVisibility(View.GONE);
        MyUtils.hideKeypad(this, mCurrentLocation);
        JSONObject billingAddressStringObject = new JSONObject();
        try {
            billingAddressStringObject.put("billingAddress", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String billingAddressString = billingAddressStringObject.toString();
        // The listener below is set on the shared manager straight after the request starts. Only
        // the latest listener set there belongs to this screen's request.
        NetworkManagerVolley.getNetworkManagerVolley().updateCustomerAddress(this, billingAddressString, mUserToken);
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    String message = response.getString("message");

                    JSONObject mCustomerObject = response.getJSONObject("customer");
                    if (mCustomerObject.has("homeAddress")) {
                        JSONObject mHomeAddressObject = mCustomerObject.getJSONObject("homeAddress");
                        if (!mHomeAddressObject.getString("address").isEmpty() && !mHomeAddressObject.isNull("lat") && !mHomeAddressObject.isNull("lng")) {
                            Paper.book().write("HOME_NAME", mHomeAddressObject.getString("address"));
                            final LatLng homeLatLng = new LatLng(mHomeAddressObject.getDouble("lat"), mHomeAddressObject.getDouble("lng"));
                            Paper.book().write("HOME_LAT_LNG", homeLatLng);
                        }
                    }

                    // The billing entry is cached only when its address is non-empty and both lat
                    // and lng are non-null. Otherwise the previous cached value stays.
                    if (mCustomerObject.has("billingAddress")) {
                        JSONObject billingAddressObject = mCustomerObject.getJSONObject("billingAddress");
                        if (!billingAddressObject.getString("address").isEmpty() && !billingAddressObject.isNull("lat") && !billingAddressObject.isNull("lng")) {
                            Paper.book().write("BILLING_ADDRESS", billingAddressObject.getString("address"));
                            final LatLng billingAddressLatLng = new LatLng(billingAddressObject.getDouble("lat"), billingAddressObject.getDouble("lng"));
                            Paper.book().write("BILLING_ADDRESS_LAT_LNG", billingAddressLatLng);
                        }
                    }
                    // The favourites are cached only when present. onResume rebuilds mList from
                    // this entry.
                    if (mCustomerObject.has("favouriteAddresses")) {
                        JSONArray favouriteAddressesArray = mCustomerObject.getJSONArray("favouriteAddresses");
                        Paper.book().write("FAV_ADDRESS_JSON_ARRAY", favouriteAddressesArray);
                    }

                    JSONObject jsonObjectOfficeAddress = mCustomerObject.getJSONObject("officeAddress");
                    if (!jsonObjectOfficeAddress.getString("address").isEmpty() && !jsonObjectOfficeAddress.isNull("lat") && !jsonObjectOfficeAddress.isNull("lng")) {
                        Paper.book().write("OFFICE_NAME", jsonObjectOfficeAddress.getString("address"));
                        final LatLng officeLatLng = new LatLng(jsonObjectOfficeAddress.getDouble("lat"), jsonObjectOfficeAddress.getDouble("lng"));
                        Paper.book().write("OFFICE_LAT_LNG", officeLatLng);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the screen closes after any successful reply, even one
                // that failed to parse.
                finish();
            }

            @Override
            public void onFailure(JSONObject error) {
                // On failure the dialog is shown and the screen stays open, so the user can pick
                // again.
                MyUtils.showErrorAlertDialog(SourceAndDestActivity.this, true);
            }
        });

    }

    /**
     * Sends {"officeAddress": {...}} and refreshes the cached addresses from the reply.
     * sourceName decides the exit: "office" just finishes, while "officeMaps" returns name, lat
     * and lng with RESULT_OK.
     */
    private void Office(String sourceName, JSONObject jsonObject, Place place) {
        // Hides the keypad and favourites before the request, so the screen shows only the
        // suggestions while waiting.
        MyUtils.hideKeypad(this, mCurrentLocation);
        favRV.setVisibility(View.GONE);
        JSONObject officeAddressStringObject = new JSONObject();
        try {
            officeAddressStringObject.put("officeAddress", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String officeAddressString = officeAddressStringObject.toString();
        NetworkManagerVolley.getNetworkManagerVolley().updateCustomerAddress(this, officeAddressString, mUserToken);
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    String message = response.getString("message");

                    //update to paper DB
                    JSONObject mCustomerObject = response.getJSONObject("customer");
                    // The reply's customer object refreshes home, favourites and office in the
                    // cache, each under the same non-empty and non-null checks used elsewhere.
                    if (mCustomerObject.has("homeAddress")) {
                        JSONObject mHomeAddressObject = mCustomerObject.getJSONObject("homeAddress");
                        if (!mHomeAddressObject.getString("address").isEmpty() && !mHomeAddressObject.isNull("lat") && !mHomeAddressObject.isNull("lng")) {
                            Paper.book().write("HOME_NAME", mHomeAddressObject.getString("address"));
                            final LatLng homeLatLng = new LatLng(mHomeAddressObject.getDouble("lat"), mHomeAddressObject.getDouble("lng"));
                            Paper.book().write("HOME_LAT_LNG", homeLatLng);
                        }
                    }

                    if (mCustomerObject.has("favouriteAddresses")) {
                        JSONArray favouriteAddressesArray = mCustomerObject.getJSONArray("favouriteAddresses");
                        Paper.book().write("FAV_ADDRESS_JSON_ARRAY", favouriteAddressesArray);
                    }

                    // officeAddress is read unconditionally. A reply without it jumps to the
                    // catch, but the exit logic below still runs.
                    JSONObject jsonObjectOfficeAddress = mCustomerObject.getJSONObject("officeAddress");
                    if (!jsonObjectOfficeAddress.getString("address").isEmpty() && !jsonObjectOfficeAddress.isNull("lat") && !jsonObjectOfficeAddress.isNull("lng")) {
                        Paper.book().write("OFFICE_NAME", jsonObjectOfficeAddress.getString("address"));
                        final LatLng officeLatLng = new LatLng(jsonObjectOfficeAddress.getDouble("lat"), jsonObjectOfficeAddress.getDouble("lng"));
                        Paper.book().write("OFFICE_LAT_LNG", officeLatLng);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If sourceName is any other value, the activity stays open after a successful
                // update.
                if (sourceName.equals("office")) {
                    finish();
                } else if (sourceName.equals("officeMaps")) {
                    // The result carries the place name as a string and lat and lng as doubles
                    // under "name", "lat" and "lng".
                    Intent data = new Intent();
                    data.putExtra("name", place.getName());
                    data.putExtra("lat", place.getLatLng().latitude);
                    data.putExtra("lng", place.getLatLng().longitude);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                // Failure leaves the screen open with an error dialog. No result is set.
                MyUtils.showErrorAlertDialog(SourceAndDestActivity.this, true);
            }
        });


    }

    /**
     * Sends {"homeAddress": {...}} and refreshes the cached addresses from the reply.
     * sourceName decides the exit: "home" just finishes, while "homeMaps" returns name, lat and
     * lng with RESULT_OK.
     */
    private void Home(String sourceName, JSONObject jsonObject, Place place) {

        // Same flow as Office, with the picked address wrapped under "homeAddress" instead.
        MyUtils.hideKeypad(this, mCurrentLocation);
        favRV.setVisibility(View.GONE);
        JSONObject homeAddressStringObject = new JSONObject();
        try {
            homeAddressStringObject.put("homeAddress", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String homeAddressString = homeAddressStringObject.toString();
        NetworkManagerVolley.getNetworkManagerVolley().updateCustomerAddress(this, homeAddressString, mUserToken);
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    String message = response.getString("message");

                    //update to paper DB
                    JSONObject mCustomerObject = response.getJSONObject("customer");
                    // The home entry is cached only when the reply has a non-empty address and
                    // non-null coordinates.
                    if (mCustomerObject.has("homeAddress")) {
                        JSONObject mHomeAddressObject = mCustomerObject.getJSONObject("homeAddress");
                        if (!mHomeAddressObject.getString("address").isEmpty() && !mHomeAddressObject.isNull("lat") && !mHomeAddressObject.isNull("lng")) {
                            Paper.book().write("HOME_NAME", mHomeAddressObject.getString("address"));
                            final LatLng homeLatLng = new LatLng(mHomeAddressObject.getDouble("lat"), mHomeAddressObject.getDouble("lng"));
                            Paper.book().write("HOME_LAT_LNG", homeLatLng);
                        }
                    }

                    if (mCustomerObject.has("favouriteAddresses")) {
                        JSONArray favouriteAddressesArray = mCustomerObject.getJSONArray("favouriteAddresses");
                        Paper.book().write("FAV_ADDRESS_JSON_ARRAY", favouriteAddressesArray);
                    }

                    // The office entry in the reply is cached as well, so one update refreshes
                    // every cached address.
                    JSONObject jsonObjectOfficeAddress = mCustomerObject.getJSONObject("officeAddress");
                    if (!jsonObjectOfficeAddress.getString("address").isEmpty() && !jsonObjectOfficeAddress.isNull("lat") && !jsonObjectOfficeAddress.isNull("lng")) {
                        Paper.book().write("OFFICE_NAME", jsonObjectOfficeAddress.getString("address"));
                        final LatLng officeLatLng = new LatLng(jsonObjectOfficeAddress.getDouble("lat"), jsonObjectOfficeAddress.getDouble("lng"));
                        Paper.book().write("OFFICE_LAT_LNG", officeLatLng);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "home" closes the screen. "homeMaps" also returns the place to the caller with
                // RESULT_OK.
                if (sourceName.equals("home")) {
                    finish();
                } else if (sourceName.equals("homeMaps")) {
                    Intent data = new Intent();
                    data.putExtra("name", place.getName());
                    data.putExtra("lat", place.getLatLng().latitude);
                    data.putExtra("lng", place.getLatLng().longitude);
                    setResult(RESULT_OK, data);
                    finish();
                }

            }

            @Override
            public void onFailure(JSONObject error) {
                MyUtils.showErrorAlertDialog(SourceAndDestActivity.this, true);
            }
        });

    }

    /**
     * Homemap mode: the screen always finishes at once with the place as the result. With fewer
     * than five favourites, it also starts an add-favourite request whose reply only updates the
     * cache.
     */
    private void addFavouriteAndDrawMap(Place res) {

        // For example, with 5 cached favourites only the toast and the result are produced. With
        // 4, the add request is sent first.
        if (mList.size() >= 5) {
            MyUtils.toastMessage("Can't add more than 5 favourite locations. ", getContext());
            Intent data = new Intent();
            data.putExtra("name", res.getName());
            data.putExtra("lat", res.getLatLng().latitude);
            data.putExtra("lng", res.getLatLng().longitude);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // The request is started but not awaited. The listener's callbacks may run after this
            // activity has finished.
            NetworkManagerVolley.getNetworkManagerVolley().addFavouriteAdddress(getContext(), res.getName(), res.getLatLng().latitude + "", res.getLatLng().longitude + "", mUserToken);
            NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String message = jsonObject.getString("message");
                        JSONObject customerObject = jsonObject.getJSONObject("customer");
                        if (customerObject.has("homeAddress")) {
                            JSONObject homeAddressObject = customerObject.getJSONObject("homeAddress");
                            if (!homeAddressObject.getString("address").isEmpty() && !homeAddressObject.isNull("lat") && !homeAddressObject.isNull("lng")) {
                                Paper.book().write("HOME_NAME", homeAddressObject.getString("address"));
                                final LatLng homeLatLng = new LatLng(homeAddressObject.getDouble("lat"), homeAddressObject.getDouble("lng"));
                                Paper.book().write("HOME_LAT_LNG", homeLatLng);
                            }
                        }

                        // Favourites are read without a has() check, so a reply lacking them stops
                        // before the office entry is cached.
                        JSONArray jsonArray = customerObject.getJSONArray("favouriteAddresses");
                        Paper.book().write("FAV_ADDRESS_JSON_ARRAY", jsonArray);


                        JSONObject officeAddressObject = customerObject.getJSONObject("officeAddress");
                        if (!officeAddressObject.getString("address").isEmpty() && !officeAddressObject.isNull("lat") && !officeAddressObject.isNull("lng")) {
                            Paper.book().write("OFFICE_NAME", officeAddressObject.getString("address"));
                            final LatLng officeLatLng = new LatLng(officeAddressObject.getDouble("lat"), officeAddressObject.getDouble("lng"));
                            Paper.book().write("OFFICE_LAT_LNG", officeLatLng);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Logs the parse error's message in addition to the stack trace.
                        Log.d("sdsds", e.getMessage());
                    }
                }

                @Override
                public void onFailure(JSONObject jsonObject) {
                    // The screen has already finished below, so a dialog could not be shown on it.
                    MyUtils.toastMessage(getString(R.string.somethingWentWrong), getApplicationContext());
                }
            });

            // Set right after the request is started, so the caller receives the place whether or
            // not the add later succeeds.
            Intent data = new Intent();
            data.putExtra("name", res.getName());
            data.putExtra("lat", res.getLatLng().latitude);
            data.putExtra("lng", res.getLatLng().longitude);
            setResult(RESULT_OK, data);
            finish();
        }


    }

    /**
     * Runs after onCreate and on each return to this screen. It rebuilds mList from the cache, so
     * favourites written by a reply show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared in place, not replaced, because the favourites adapter holds this same list
        // object.
        mList.clear();

        JSONArray jsonArray = new JSONArray();
        // A null or empty cache leaves mList empty and hides the favourites.
        jsonArray = Paper.book().read("FAV_ADDRESS_JSON_ARRAY");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String favAddressId = null;
                double lat = 0;
                double lng = 0;
                String favAddress = null;
                try {
                    favAddressId = jsonArray.getJSONObject(i).getString("_id");
                    favAddress = jsonArray.getJSONObject(i).getString("address");
                    lat = jsonArray.getJSONObject(i).getDouble("lat");
                    lng = jsonArray.getJSONObject(i).getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mList.add(new MyFavouriteDataModel(favAddressId, lat, lng, favAddress));
            }

            // Only the favourite modes show and refresh the list. Other modes keep it hidden even
            // when it has entries.
            if (source.equals("favourite") || source.equals("homemap")) {
                favRV.setVisibility(View.VISIBLE);
                mFavAdapter.notifyDataSetChanged();
            } else {
                favRV.setVisibility(View.GONE);
            }

        } else {
            favRV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled. It hides the keypad before finishing so the keyboard
        // does not stay open over the previous screen.
        switch (v.getId()) {

            case R.id.backbuttonSD:
                MyUtils.hideKeypad(this, mCurrentLocation);
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass.
        super.onDestroy();
    }

    /**
     * Returns the activity itself. Inside the anonymous listeners this resolves to the enclosing
     * activity rather than the listener.
     */
    private Context getContext() {
        return this;
    }

}
