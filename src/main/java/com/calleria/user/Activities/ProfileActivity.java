/*
 * Shows the signed-in user's stored profile (name, email, phone with a flag from its country, a
 * shortened password and the picture) and lets the user replace the picture or open other screens
 * to change phone, email and password. On each resume populateView reloads the profile through
 * MyUtils and refills the views. Tapping the picture runs a Dexter permission check, then
 * openImageIntent opens a chooser of gallery and camera apps with request code 1111.
 * onActivityResult re-encodes the chosen image and passes it to uploadImage, which chains a second
 * request that stores the new picture URL on the profile. outputFileUri, imgPath and userProfile
 * carry state between these steps, and MyUtils.enableDisableTouch blocks touch while the user is
 * away or an upload runs.
 */
package com.calleria.user.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.CountryFlags;
import com.calleria.user.utilities.GlideApp;
import com.calleria.user.utilities.ImageFilePath;
import com.calleria.user.utilities.MyUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton mBack;
    ProgressBar mProgress;
    LinearLayout mFirstNameEdt;
    LinearLayout mLastNameEdt;
    LinearLayout mPhoneEdt;
    LinearLayout mEmailEdt;
    LinearLayout mPasswordEdt;
    LinearLayout mCompany;
    BottomSheetDialog mBottomSheet;
    Button mCancelBottomSheet;
    Button mSupportBottomSheet;
    View mSheetView;
    /**
     * Reloaded from storage in every populateView; the upload callbacks change its picture and
     * save it only after the server accepts the new URL.
     */
    private UserProfile userProfile;
    /**
     * First set to the path ImageFilePath resolves for the picked image, then replaced by the path
     * of the re-encoded copy; whatever it holds is what gets uploaded.
     */
    private String imgPath;
    CircleImageView mProfileImage;
    /**
     * Target that camera apps write into; set by openImageIntent and read back in onActivityResult
     * when the result is judged to come from a camera, so it only ever refers to the latest
     * chooser.
     */
    private Uri outputFileUri;
    /**
     * Used only to add a numeric suffix to the camera file name.
     */
    Random random;
    TextView mFlagTv;
    TextView fnameTv,verifiedTV;
    TextView lnameTv;
    TextView emailTv;
    TextView passwordTv;
    TextView phoneTv;
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context makes resources resolve in the locale LocaleHelper chooses, before
        // any layout is inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Every view field is null until init runs, so it must come before the listeners and the
        // sheet setup below.
        init();

        // The sheet content is attached once here; each later show() reuses the same view.
        mBottomSheet.setContentView(mSheetView);

        mBack.setOnClickListener(this);
        mProfileImage.setOnClickListener(this);
        mFirstNameEdt.setOnClickListener(this);
        mLastNameEdt.setOnClickListener(this);
        mPhoneEdt.setOnClickListener(this);
        mEmailEdt.setOnClickListener(this);
        mPasswordEdt.setOnClickListener(this);

        mCancelBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheet.dismiss();
            }
        });

        // The contact button inside the sheet only shows a toast and starts no other action.
        mSupportBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ProfileActivity.this, getString(R.string.AvailablesoonProfileActivity), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume means changes made on the phone, email or password screens
        // appear as soon as the user comes back.
        populateView();
        // This is paired with the enableDisableTouch(this,true) calls made before leaving for
        // another screen or the picker. Returning here resets it to false, unless an upload
        // started from the picker is still running; its reply restores touch.
        if (mProgress.getVisibility() != View.VISIBLE)
            MyUtils.enableDisableTouch(this,false);
    }

    private void init(){

        random =  new Random();
        mBottomSheet = new BottomSheetDialog(this);
        mBack = findViewById(R.id.back_profile);
        mProgress = findViewById(R.id.progressBar_image);
        mFirstNameEdt = findViewById(R.id.name_edt_profile);
        mLastNameEdt = findViewById(R.id.last_name_edt_profile);
        mPhoneEdt = findViewById(R.id.phone_edt_profile);
        mEmailEdt = findViewById(R.id.mail_edt_profile);
        mPasswordEdt = findViewById(R.id.password_edt_profile);
        // Inflated with no parent because it becomes the content of the bottom sheet, not part of
        // the activity layout.
        mSheetView = getLayoutInflater().inflate(R.layout.contact_support_bottom_sheet_layout,null);
        mCancelBottomSheet = mSheetView.findViewById(R.id.cancel_support_btn);
        mSupportBottomSheet = mSheetView.findViewById(R.id.contact_us_support_btn);
        fnameTv= findViewById(R.id.fname_tv);
        lnameTv = findViewById(R.id.lname_tv);
        emailTv =  findViewById(R.id.email_tv);
        passwordTv = findViewById(R.id.password_tv);
        phoneTv = findViewById(R.id.phone_tv);
        mFlagTv = findViewById(R.id.tv_flag_profile);
        verifiedTV = findViewById(R.id.verified_tv);
        mProfileImage = findViewById(R.id.profileImage_edt_profile);
    }

    private void populateView() {

        // Read from storage on each call rather than reusing the field, so it picks up saves made
        // by other screens.
        userProfile = MyUtils.getUserProfile(getContext());

        // A picture is loaded only when the stored URL is non-empty; otherwise the image from the
        // layout stays.
        if (!TextUtils.isEmpty(userProfile.getUser().getPicture()))
        {
            GlideApp.with(getContext()).load(userProfile.getUser().getPicture()).into(mProfileImage);
        }
        fnameTv.setText(userProfile.getUser().getFirstName());
        lnameTv.setText(userProfile.getUser().getLastName());
        emailTv.setText(userProfile.getUser().getEmail());
        // Only the first five characters are shown, or fewer if shorter: "secret123" shows as
        // "secre", "abc" stays "abc".
        passwordTv.setText(userProfile.getUser().getPassword().substring(0, Math.min(userProfile.getUser().getPassword().length(), 5))
        );
        phoneTv.setText(userProfile.getUser().getPhone());
        // This first lookup only feeds the log line; the flag below parses the phone a second
        // time. If parsing fails the method returns null and requireNonNull throws, so the stored
        // phone must parse.
        String countryId = getCountryIsoCode(userProfile.getUser().getPhone());
        Objects.requireNonNull(countryId);
        Log.d("sdfsdgfgf",countryId);

        final String flag;
        String countryIsoCode = getCountryIsoCode(userProfile.getUser().getPhone());
        Objects.requireNonNull(countryIsoCode);
        // For a stored phone beginning with 44, getCountryIsoCode parses "+44…", gets country code
        // 44 and region "GB", and that code selects the flag text.
        flag = CountryFlags.getCountryFlagByCountryCode(countryIsoCode);
        mFlagTv.setText(flag);


    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in onCreate is dispatched by its id here.
        switch (v.getId())
        {
            case R.id.back_profile:

                finish();
                break;
            case R.id.profileImage_edt_profile:

                requestImage();

                break;
            case R.id.name_edt_profile:

                // First and last name cannot be edited on this screen; both taps open the support
                // sheet instead.
                mBottomSheet.show();

                break;
            case R.id.last_name_edt_profile:

                mBottomSheet.show();

                break;
            case R.id.phone_edt_profile:

                // Touch is blocked before leaving; onResume unblocks it when the user returns.
                MyUtils.enableDisableTouch(this,true);
                Intent intent = new Intent(this,PhoneNumberActivity.class);
                // The UPDATE_PHONE extra tells the phone screen it is changing an existing number.
                intent.putExtra("UPDATE_PHONE",true);
                startActivity(intent);

                break;
            case R.id.mail_edt_profile:

                MyUtils.enableDisableTouch(this,true);
                startActivity(new Intent(this,EditEmailActivity.class));

                break;
            case R.id.password_edt_profile:

                MyUtils.enableDisableTouch(this,true);
                startActivity(new Intent(this,VerifyPasswordActiviy.class).putExtra("UPDATE_PASSWORD",true));

                break;

        }
    }

    private void requestImage() {

        // Both storage permissions are asked for together, and the result comes back in one
        // report.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            openImageIntent();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();

                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown; the request simply continues to the system
                        // prompt.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();

    }

    //Open a chooser offering the camera apps and the gallery to pick an image
    private void openImageIntent() {
        // Touch stays blocked while the chooser is open; onResume lifts it unless an upload is
        // already showing progress.
        MyUtils.enableDisableTouch(this,true);
        // Determine Uri of camera image to save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            File root = new File(String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                    + File.separator + "MyDir" + File.separator);
            root.mkdirs();
            // nextInt(1000) yields 0 to 999, so names run from "my0" to "my999" and a repeated
            // number reuses the same name.
            String fname = "my"+ random.nextInt(1000);
            File sdImageMainDirectory = new File(root, fname);

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, fname);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fname);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/MyDir");
            outputFileUri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
        }else {
            // Before Q the target is a plain file URI under MyDir in the root of shared external
            // storage.
            final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
            root.mkdirs();
            final String fname = "my"+ random.nextInt(1000);
            final File sdImageMainDirectory = new File(root, fname);
            outputFileUri = Uri.fromFile(sdImageMainDirectory);
        }
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager =  getPackageManager();
        // One explicit intent is built per camera activity, each carrying EXTRA_OUTPUT so the
        // full-size photo is written to outputFileUri rather than returned in the result.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent1 = new Intent(captureIntent);
            intent1.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent1.setPackage(packageName);
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent1);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        // Only request code 1111 is handled in onActivityResult.
        startActivityForResult(chooserIntent, 1111);
    }
    /**
     * Turns a stored phone number into a two-letter region code for the flag, or null when the
     * number cannot be parsed.
     */
    private String  getCountryIsoCode( String phone) {
        String isoCode="";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
        // Parsing with a null default region requires international format, so a missing "+" is
        // added; "14155550100" becomes "+14155550100".
        if(!phone.startsWith("+"))
            phone="+"+phone;
        Phonenumber.PhoneNumber phoneNumber = null;

        try {
            phoneNumber = phoneUtil.parse(phone, null);
        } catch (NumberParseException e) {
            Log.e("TAG","error during parsing a number");
        }
        if (phoneNumber == null)
            return null;
        // The main region for the country code is returned, e.g. country code 1 gives "US".
        isoCode =  phoneUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());

        return isoCode;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null)
            Log.d("fsdfsdfsdf",data.toString());
        // Cancelled or failed results do nothing, which leaves touch blocked until the next
        // onResume.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1111){
                final boolean isCamera;
                // A camera writing to EXTRA_OUTPUT may return no data or an empty intent, so both
                // count as camera; a gallery pick returns data with a null action, and any other
                // action counts as camera only if it is ACTION_IMAGE_CAPTURE.
                if(data == null || data.toString().equals("Intent {  }")) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if(action == null){
                        isCamera = false;
                        Log.d("fsdfsdfsdf",isCamera+"Action null");
                    } else {
                        Log.d("fsdfsdfsdf","Action not matched");
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                Log.d("fsdfsdfsdf",isCamera+"");
                Bitmap bitmap  = null;
                FileOutputStream out = null;
                Uri selectedImageUri;
                if (isCamera)
                {
                    selectedImageUri = outputFileUri;
                }
                else
                    selectedImageUri = data == null ? null : data.getData();

                // The preview is shown at once, before the copy and upload.
                mProfileImage.setImageURI(selectedImageUri);

                    imgPath = ImageFilePath.getPath(getActivity(), selectedImageUri);
                try {

                    // If the URI cannot be opened this throws IOException, skipping the copy and
                    // landing in the catch below.
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

                    Uri myUri = Uri.parse(imgPath);

                    String fileName = myUri.getLastPathSegment();
                    // The copy keeps the source file name inside the app's pictures folder, so
                    // picking a file with the same name again overwrites the earlier copy.
                    File outputFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);

                    try {
                        out = new FileOutputStream(outputFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    // PNG sources stay PNG and everything else becomes JPEG; for PNG the quality
                    // value 40 is ignored because that format is lossless.
                    if(fileName.endsWith(".png"))
                    {

                        Bitmap bitmap1 = MyUtils.handleSamplingAndRotationBitmap(this, selectedImageUri);
                        bitmap1.compress(Bitmap.CompressFormat.PNG, 40, out);
                        // From here imgPath names the re-encoded copy, which is the file uploaded.
                        imgPath = outputFile.getPath();
                    }
                    else
                    {
                        Bitmap bitmap1 = MyUtils.handleSamplingAndRotationBitmap(this, selectedImageUri);
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 40, out);
                        imgPath = outputFile.getPath();

                    }
                    try {

                        out.close();
                    } catch (IOException e) {
                        MyUtils.enableDisableTouch(this,false);
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    // After this catch imgPath still holds whatever was set last, which may be the
                    // path resolved from the picked URI rather than a copy, and the upload below
                    // still runs with it.
                    MyUtils.enableDisableTouch(this,false);
                    e.printStackTrace();
                    // The copy is closed on this path too, e.g. when reading the picked image fails.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // The global connectivity flag picks between uploading and showing the offline
                // snackbar; the offline branch unblocks touch itself because no reply will.
                if (Constants.isHasInternet)
                    uploadImage(imgPath);
                else {
                    MyUtils.enableDisableTouch(this,false);
                    MyUtils.showSnack(this, Constants.isHasInternet);
                }

            }
        }
    }
    private void uploadImage(final String path) {
        // An empty path starts no request.
        if (!path.isEmpty()) {

            // A visible progress bar also tells onResume to leave touch blocked until a reply
            // arrives.
            mProgress.setVisibility(View.VISIBLE);

            NetworkManagerVolley.getNetworkManagerVolley().uploadImage(mProgress, getContext(),path);

            // The listener is registered after the upload is queued. This relies on the reply
            // arriving in a later callback. The manager holds a single listener, so registering
            // the one for the profile-image update below replaces this one for that update's reply.
            NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {

                    Log.d("sdsfdsfsdfsdf",jsonObject.toString());

                    try {

                        MyUtils.enableDisableTouch(ProfileActivity.this,false);

                        String msg = jsonObject.getString("message");

                        // Only a message equal to "uploaded", ignoring case, counts as success;
                        // the reply must then carry the new image URL under "url".
                        if (msg.equalsIgnoreCase("uploaded")) {

                            mProgress.setVisibility(View.GONE);
                            String imgUrl = jsonObject.getString("url");

                            GlideApp.with(getContext()).load(imgUrl).into(mProfileImage);

                            // The URL is stored under IMG_URL and set on the in-memory profile at
                            // once, but the profile itself is saved only when the server confirms
                            // the change.
                            MyUtils.putInSharedPreference(getContext(), "IMG_URL", imgUrl);
                            userProfile.getUser().setPicture(imgUrl);

                            // The second request sends the new URL with the user's token so the
                            // server records it as the profile picture.
                            NetworkManagerVolley.getNetworkManagerVolley().updateProfileImage(mProgress, getContext(), imgUrl, userProfile.getToken());

                            NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {

                                    // Saving here makes the next populateView load the new picture
                                    // from storage.
                                    MyUtils.saveUserProfile(userProfile,getContext());

                                }

                                @Override
                                public void onFailure(JSONObject error) {
                                    // The stored profile still holds the picture the server has.
                                    userProfile = MyUtils.getUserProfile(getContext());
                                    GlideApp.with(getContext()).load(userProfile.getUser().getPicture()).into(mProfileImage);

                                    Log.d("sdsfdsfsdfsdf",error.toString());
                                    MyUtils.showErrorAlertDialog(ProfileActivity.this,false);
                                }
                            });

                        } else {
                            MyUtils.showErrorAlertDialog(ProfileActivity.this,false);
                        }

                    } catch (JSONException e) {
                        // A reply missing "message" or "url" lands here and ends like a failed
                        // upload.
                        e.printStackTrace();

                        Log.d("sdsfdsfsdfsdf",e.getMessage());

                        mProgress.setVisibility(View.GONE);
                        MyUtils.enableDisableTouch(ProfileActivity.this,false);
                        MyUtils.showErrorAlertDialog(ProfileActivity.this,false);
                    }

                }

                @Override
                public void onFailure(JSONObject error) {
                    // The in-memory profile still holds the old picture here, because setPicture
                    // runs only on success, so this restores the previous image over the preview.
                    GlideApp.with(getContext()).load(userProfile.getUser().getPicture()).into(mProfileImage);

                    Log.d("sdsfdsfsdfsdf",error.toString());
                    mProgress.setVisibility(View.GONE);
                    MyUtils.enableDisableTouch(ProfileActivity.this,false);
                    MyUtils.showErrorAlertDialog(ProfileActivity.this,false);
                }
            });
        }
    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 has no branch in onActivityResult, so returning from settings does
        // nothing and the user must tap the picture again.
        startActivityForResult(intent, 101);
    }

    //Dialog To Show Settings
    private void showSettingsDialog() {
        // Shown only after a permanent denial, when the system prompt can no longer appear and the
        // permissions must be granted in app settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.needPermission));
        builder.setMessage(getString(R.string.permissionRequired));
        builder.setPositiveButton(getString(R.string.SettingsSettingsActivity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.CancelWalletActivity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // Returns this activity
    private Activity getActivity() {
        // Returns the activity itself for ImageFilePath, which takes an Activity.
        return ProfileActivity.this;
    }

    //Get Context
    private Context getContext() {
        // Returns the activity itself wherever a Context is needed, including inside anonymous
        // listeners where this would be the listener.
        return ProfileActivity.this;
    }
}
