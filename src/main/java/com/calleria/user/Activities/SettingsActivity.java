/*
 * Shows the settings screen: saved home, office and billing address labels, a list of favourite
 * locations, links, a language picker and logout. Stored values come from Paper's default book;
 * favourites are read in onCreate to build the list and adapter, and each onResume refreshes the
 * address labels and the favourite list from the same keys. Address rows switch touch off through
 * MyUtils and open SourceAndDestActivity with a "source_name" extra naming the row, and onResume
 * switches touch back on. The language dialog is built once in onCreate and sends a change request
 * through NetworkManagerVolley only when the chosen code differs from the current one.
 */
package com.calleria.user.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.calleria.user.Adapters.MyFavouriteAdapter;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.MyFavouriteDataModel;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;
import com.calleria.user.utilities.SharedPrefUtility;
import com.calleria.user.utilities.Utility;

import io.paperdb.Paper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    TextView mSaved_text,mHome_text,mOffice_text,mFav_text,mAdd_fav_text,mSecurity_text,mBilling_text,mBillingName,
            mPrivacy_text,mTerms_text,mLanguage_text,mCh_language_text,mAbout_text,mRate_text,mLogout_text;
    ImageButton mBack;
    RelativeLayout mMyOffice,mMyHome,mBillingAddress,mPrivacyPolicy,mTermsCoditions,mChangeLanguage,
            mRateApp,mLogout,mAddBtnLayout;
    TextView mOfficeName,mHomeName,mAppVersion;
    /**
     * Built once by prepareLanguageDialog and shown again on each tap of the language row.
     */
    private AlertDialog languageDialog;
    RecyclerView mFavRV;
    /**
     * Stays null when no favourites array was stored at creation; onResume checks this before
     * refreshing the list.
     */
    MyFavouriteAdapter mFavAdapter;
    GoogleApiClient mGoogleApiClient;
    /**
     * The list handed to the adapter; onResume clears and refills this same object, then notifies
     * the adapter.
     */
    ArrayList<MyFavouriteDataModel>mList;
    /**
     * Label texts read from Paper in onResume; each is null when its key was never written.
     */
    String mOffice,mHome,mBilling;
    private SharedPrefUtility mPref;
    ProgressBar mProgress;

    @Override
    protected void onStart() {
        mGoogleApiClient = Utility.GetGoogleClient(this);
        super.onStart();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Paper has to be initialised before the book reads below and in onResume.
        Paper.init(getContext());

        mOfficeName = (TextView)findViewById(R.id.office_addr_settinhs);
        mAppVersion = (TextView)findViewById(R.id.version_right);
        mProgress = (ProgressBar)findViewById(R.id.progressBar_settings);
        mHomeName = (TextView)findViewById(R.id.home_addr_settinhs);
        mBack = (ImageButton)findViewById(R.id.back_settings);
        mMyOffice = (RelativeLayout)findViewById(R.id.office_relative_settings);
        mMyHome = (RelativeLayout)findViewById(R.id.home_relative_settings);
        mBillingName = (TextView)findViewById(R.id.billing_TV);
        mBillingAddress = (RelativeLayout)findViewById(R.id.billing_address_settings);
        mPrivacyPolicy = (RelativeLayout)findViewById(R.id.privacy_policy_settings);
        mTermsCoditions = (RelativeLayout)findViewById(R.id.terms_conditions_settings);
        mChangeLanguage = (RelativeLayout)findViewById(R.id.change_language_settings);
        mRateApp = (RelativeLayout)findViewById(R.id.rate_us_settings);
        mLogout = (RelativeLayout)findViewById(R.id.logout_settings);
        mFavRV = (RecyclerView)findViewById(R.id.my_favourite_rv);
        mAddBtnLayout = (RelativeLayout)findViewById(R.id.add_btn_layout);

        mSaved_text = (TextView)findViewById(R.id.saved_text_settings);
        mHome_text = (TextView)findViewById(R.id.home_text_settings);
        mOffice_text = (TextView)findViewById(R.id.office_text_settings);
        mFav_text = (TextView)findViewById(R.id.fav_text_settings);
        mAdd_fav_text = (TextView)findViewById(R.id.add_btn_tv);
        mSecurity_text = (TextView)findViewById(R.id.security_text_settings);
        mBilling_text = (TextView)findViewById(R.id.biiling_text_settings);
        mPrivacy_text = (TextView)findViewById(R.id.privacy_policy_text_settings);
        mTerms_text = (TextView)findViewById(R.id.terms_text_settings);
        mLanguage_text = (TextView)findViewById(R.id.langauage_text);
        mCh_language_text = (TextView)findViewById(R.id.change_language_text_settings);
        mAbout_text = (TextView)findViewById(R.id.about_txt);
        mRate_text = (TextView)findViewById(R.id.rate_text_setings);
        mLogout_text = (TextView)findViewById(R.id.logout_text_settings);

        // Built here so the dialog and its three listeners exist before the language row can be
        // tapped.
        prepareLanguageDialog();
        // The version label is a fixed string, not read from the installed package.
        mAppVersion.setText("1.1.0");
        // Both address labels start hidden; onResume shows each one only when its stored name is
        // non-null and non-empty.
        mOfficeName.setVisibility(View.GONE);
        mHomeName.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
        mMyOffice.setOnClickListener(this);
        mMyHome.setOnClickListener(this);
        mBillingAddress.setOnClickListener(this);
        mPrivacyPolicy.setOnClickListener(this);
        mTermsCoditions.setOnClickListener(this);
        mChangeLanguage.setOnClickListener(this);
        mRateApp.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mAddBtnLayout.setOnClickListener(this);

        mList = new ArrayList<>();
        JSONArray favArray = new JSONArray();
        favArray = Paper.book().read("FAV_ADDRESS_JSON_ARRAY");
        // With nothing stored under the key, nothing in this block runs. The list gets no adapter
        // or update listener, and the add button keeps its layout visibility.
        if(favArray!=null){
            // An empty stored array shows a toast and the add button; a non-empty one fills mList
            // through addFavourites.
            if(favArray!=null&&favArray.length()>0){
                addFavourites(favArray);
            }
            else{
                MyUtils.toastMessage("No favourite locations added!",getContext());
                mAddBtnLayout.setVisibility(View.VISIBLE);
            }
            // Hide the add button once five favourites exist
            if(mList.size()>=5){
                mAddBtnLayout.setVisibility(View.GONE);
            }
            else{
                // For example, three stored favourites leave the add button visible, while five or
                // more hide it.
                mAddBtnLayout.setVisibility(View.VISIBLE);
            }
            // onResume rebuilds mList from the stored array on every return.
            mFavRV.setLayoutManager(new LinearLayoutManager(this));
            mFavAdapter = new MyFavouriteAdapter(SettingsActivity.this, mList);
            mFavRV.setAdapter(mFavAdapter);
            mFavRV.setVisibility(View.VISIBLE);
            // The add button's visibility is reset from the length of each array the adapter
            // passes back, so it follows the count without reloading the screen.
            mFavAdapter.setOnFavouriteLocationUpdateListener(new MyFavouriteAdapter.OnFavouriteLocationUpdateListener() {
                @Override
                public void onFavouriteLocationUpdate(JSONArray mArray) {
                    // An array of length 4 shows the button again; length 5 or more hides it.
                    if(mArray.length()>=5){
                        mAddBtnLayout.setVisibility(View.GONE);
                    }
                    else{
                        mAddBtnLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_btn_layout:
                // The extra value differs per row ("favourite", "office", "home",
                // "billing_address"), so the one target screen can tell which row opened it.
                startActivity(new Intent(SettingsActivity.this,SourceAndDestActivity.class)
                .putExtra("source_name","favourite"));
                break;
            case R.id.back_settings:
                finish();
                break;
            case R.id.office_relative_settings:
                // Touch is switched off with true before the next screen opens; onResume switches
                // it back with false when this screen returns.
                MyUtils.enableDisableTouch(SettingsActivity.this,true);
                startActivity(new Intent(SettingsActivity.this,SourceAndDestActivity.class)
                        .putExtra("source_name","office"));
                break;
            case R.id.home_relative_settings:
                MyUtils.enableDisableTouch(SettingsActivity.this,true);
                startActivity(new Intent(SettingsActivity.this,SourceAndDestActivity.class)
                        .putExtra("source_name","home"));
                break;
            case R.id.billing_address_settings:
                MyUtils.enableDisableTouch(SettingsActivity.this,true);
                startActivity(new Intent(SettingsActivity.this,SourceAndDestActivity.class)
                        .putExtra("source_name","billing_address"));
                break;
            case R.id.privacy_policy_settings:
                MyUtils.enableDisableTouch(SettingsActivity.this,true);
                // Opens the privacy policy page through Utility, after switching touch off as the
                // address rows do.
                Utility.OpenBrowser(this,"https://parcel-cab.example/de/#/privacy-policy");
                break;
            case R.id.terms_conditions_settings:
                MyUtils.enableDisableTouch(SettingsActivity.this,true);
                Utility.OpenBrowser(this,"https://parcel-cab.example/de/#/terms-conditions");
                break;
            case R.id.change_language_settings:
                // The dialog is created in onCreate, so this check only matters if that
                // preparation did not run.
                if (languageDialog!=null) {
                    languageDialog.show();
                }
                break;
            case R.id.rate_us_settings:
                Utility.OpenBrowser(this,"https://play.google.com/store/apps/details?id=com.calleria.user");
                break;
            case R.id.logout_settings:
                // Constants.isHasInternet is read at tap time; without connectivity a snackbar is
                // shown instead of starting logout.
                if(Constants.isHasInternet){
                    Utility.logOutFromApp(this, mProgress, false);
                }else {
                    MyUtils.showSnack(this,Constants.isHasInternet);
                }
                break;
        }
    }
    private void prepareLanguageDialog() {
        // Inflated with no parent because the dialog supplies the container once the view is set
        // on the builder.
        View langDialog = LayoutInflater.from(this).inflate(R.layout.language_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The profile is read once here, and its token is what all three language listeners send
        // with a change request.
        UserProfile userProfile = MyUtils.getUserProfile(this);
        builder.setView(langDialog);

        RelativeLayout germanyView = langDialog.findViewById(R.id.germany_iv);
        RelativeLayout englishView = langDialog.findViewById(R.id.english_iv);
        RelativeLayout turkishView = langDialog.findViewById(R.id.turkish_iv);
        languageDialog = builder.create();
        // Called after create(), once the dialog and its window exist; the transparent background
        // lets the inflated layout's own shape show.
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        languageDialog.setCancelable(true);
        languageDialog.getWindow().setGravity(Gravity.CENTER);
        languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        turkishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                // Each language tap dismisses the dialog first, then compares with LocaleHelper's
                // current code: a different code sends a change request with the token, the same
                // code only shows a toast. For example, tapping Turkish while "de" is active sends
                // "tr".
                if (!LocaleHelper.getLanguage(SettingsActivity.this).equals("tr")) {
                    NetworkManagerVolley.getNetworkManagerVolley().changeLanguage(mProgress, SettingsActivity.this,"tr",userProfile.getToken());
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.AppInTurkish), Toast.LENGTH_SHORT).show();
                }
            }
        });
        germanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                // Same rule as the Turkish row, with "de" as the code and the German toast when it
                // is already active.
                if (!LocaleHelper.getLanguage(SettingsActivity.this).equals("de")) {
                    NetworkManagerVolley.getNetworkManagerVolley().changeLanguage(mProgress, SettingsActivity.this,"de",userProfile.getToken());

                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.AppInGerman), Toast.LENGTH_SHORT).show();
                }
            }
        });
        englishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
                // Same rule again with "en" and the English toast.
                if (!LocaleHelper.getLanguage(SettingsActivity.this).equals("en")) {
                    NetworkManagerVolley.getNetworkManagerVolley().changeLanguage(mProgress, SettingsActivity.this,"en",userProfile.getToken());

                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.AppInEnglish), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private Context getContext(){
        return SettingsActivity.this;
    }

    private Activity getActivity(){
        return SettingsActivity.this;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables touch that a row tap switched off before leaving this screen.
        MyUtils.enableDisableTouch(this,false);
        mHome = Paper.book().read("HOME_NAME");
        mOffice = Paper.book().read("OFFICE_NAME");
        mBilling = Paper.book().read("BILLING_ADDRESS");
        // Labels are only set and shown here; a stored name that is null or empty leaves the label
        // as it was.
        if(mOffice!=null&&!mOffice.isEmpty()){
            mOfficeName.setText(mOffice);
            mOfficeName.setVisibility(View.VISIBLE);
        }
        if(mHome!=null&&!mHome.isEmpty()){
            mHomeName.setText(mHome);
            mHomeName.setVisibility(View.VISIBLE);
        }
        // A null and an empty billing value both fall back to the default billing label string.
        if(mBilling!=null){
            if (!mBilling.isEmpty()){
                mBillingName.setText(mBilling);
            }
            else{
                mBillingName.setText(getString(R.string.BillingAddressSettingsActivity));
            }
        }
        else{
            mBillingName.setText(getString(R.string.BillingAddressSettingsActivity));
        }
        // Favourites deleted in the picker while it was open are dropped from the list on return.
        JSONArray favArray = Paper.book().read("FAV_ADDRESS_JSON_ARRAY");
        // Runs only when onCreate built the adapter, that is, when a stored array existed at
        // creation; otherwise this refresh is skipped.
        if (mFavAdapter != null && favArray != null) {
            mList.clear();
            addFavourites(favArray);
            mFavAdapter.notifyDataSetChanged();
        }
    }

    /** Adds an entry to mList for each stored favourite. */
    private void addFavourites(JSONArray favArray){
        // Each entry is read field by field; if a getter throws, the values read so far stay, the
        // rest keep null or 0.0, and the entry is still added. For example, an object without
        // "lng" is added with its title, address and lat, and lng 0.0.
        for(int i=0;i<favArray.length();i++){
            String favAddrTitle = null,favAddrLocation = null;
            double lat = 0.0,lng = 0.0;
            try {
                // The "_id" value goes into the title position of MyFavouriteDataModel, ahead of
                // lat, lng and the address.
                favAddrTitle = favArray.getJSONObject(i).getString("_id");
                favAddrLocation = favArray.getJSONObject(i).getString("address");
                lat = favArray.getJSONObject(i).getDouble("lat");
                lng = favArray.getJSONObject(i).getDouble("lng");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mList.add(new MyFavouriteDataModel(favAddrTitle,lat,lng,favAddrLocation));
        }
    }
}
