/*
 * Lists the user's favourite places by name. When built with the Activity constructor and flag set
 * to true, tapping a place stores it with Paper under FAV_LAT_LNG and FAV_NAME. It then returns
 * the name, lat and lng to the caller as a RESULT_OK intent and finishes; otherwise taps do
 * nothing. A long press on any row offers deletion through the shared NetworkManagerVolley. On
 * success, the home, office and favourite addresses in the reply's customer object are copied into
 * Paper and the row is removed. An optional listener is given the new favourite array.
 */
package com.calleria.user.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.calleria.user.Global.Constants;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.MyFavouriteDataModel;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import io.paperdb.Paper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavouriteAdapter extends RecyclerView.Adapter<MyFavouriteAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<MyFavouriteDataModel> mDataList;
    /**
     * Optional; it stays null unless set through the setter, and the success handler checks for
     * null before calling it.
     */
    OnFavouriteLocationUpdateListener onFavouriteLocationUpdateListener;
    /**
     * Only the Activity constructor can make this true, and only then do taps return a place.
     */
    boolean flag = false;
    /**
     * Set only by the first constructor; the tap path uses it only when flag is true, which only
     * that constructor allows.
     */
    Activity activity;

    public MyFavouriteAdapter(Activity  activity, ArrayList<MyFavouriteDataModel> mDataList,boolean flag) {
        this.activity = activity;
        this.mContext = activity;
        this.mDataList = mDataList;
        this.flag = flag;
    }
    /**
     * Leaves activity null and flag false, so the list only shows and deletes places.
     */
    public MyFavouriteAdapter(Context mContext, ArrayList<MyFavouriteDataModel> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Paper is initialised here so that the Paper.book() calls in the tap and delete handlers
        // can run.
        Paper.init(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.fav_place_items_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
            final MyFavouriteDataModel mDataOBj = mDataList.get(position);
            holder.mFavLocName.setText(mDataOBj.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flag){
                    // The keypad is hidden before the screen finishes.
                    MyUtils.hideKeypad(mContext,holder.mFavLocName);
                    // The pick is kept in Paper as well as in the result intent, so readers that
                    // never see the intent can still find it.
                    Paper.book().write("FAV_LAT_LNG", new LatLng(mDataOBj.getLat(),mDataOBj.getLng()));
                    Paper.book().write("FAV_NAME",mDataOBj.getName());
                    Intent intent = new Intent();
                    intent.putExtra("name", mDataOBj.getName());
                    intent.putExtra("lat", mDataOBj.getLat());
                    intent.putExtra("lng", mDataOBj.getLng());
                    // The result is set before finish so the caller receives it.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AskOption(mContext,position).show();
                // Returning true consumes the long press, so the tap does not also pick the place.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mFavLocName;
        ImageView mFavOne, mArrow;

        public MyViewHolder(View view) {
            super(view);
            mFavLocName = view.findViewById(R.id.fav_loc_name);
            mFavOne = view.findViewById(R.id.fav_one);
            mArrow = view.findViewById(R.id.fav_arrow);
        }
    }

    /**
     * Builds the delete confirmation for one row. With a connection, it sends
     * removeFavouriteAddress with the user's token; offline it only shows a snackbar. In both
     * cases the dialog closes at once. No progress view or touch block is used while the request
     * runs.
     */
    private AlertDialog AskOption(Context context, int position) {
        AlertDialog myAlertDialog = new AlertDialog.Builder(context)
                .setTitle(mContext.getString(R.string.DeleteWalletActivity))
                .setMessage(mContext.getString(R.string.doYouWantToFavAdapter))

                .setPositiveButton(mContext.getString(R.string.DeleteWalletActivity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Constants.isHasInternet) {
                            UserProfile mUserProfile = MyUtils.getUserProfile(context);
                            String mId = mDataList.get(position).getId();

                            String token = mUserProfile.getToken();
                            NetworkManagerVolley.getNetworkManagerVolley().removeFavouriteAddress(mContext,mId,token);
                            // The listener is set on the shared manager instance, so the reply to
                            // this request runs the handlers below.
                            NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                                @Override
                                public void onSuccess(JSONObject responseObj) {
                                    // The row is removed before the reply is parsed, so it
                                    // disappears even if parsing throws.
                                    mDataList.remove(position);

                                    try {

                                        Log.d("fhgfhghgfhdf",responseObj.toString());

                                        // getString throws when "message" is missing; the catch
                                        // then skips every Paper update below, but the row is
                                        // still gone and the toast still shows.
                                        String message = responseObj.getString("message");
                                        JSONObject customer = responseObj.getJSONObject("customer");

                                        // Each address block is optional. A block that is present
                                        // overwrites its Paper entries, and an absent one leaves
                                        // the old values in place.
                                        if (customer.has("homeAddress"))
                                        {
                                            JSONObject homeAddress = customer.getJSONObject("homeAddress");
                                            Paper.book().write("HOME_NAME", homeAddress.getString("address"));
                                            Paper.book().write("HOME_LAT_LNG", new LatLng(homeAddress.getDouble("lat"), homeAddress.getDouble("lng")));
                                        }
                                        if (customer.has("officeAddress"))
                                        {
                                            JSONObject officeAddress = customer.getJSONObject("officeAddress");
                                            Paper.book().write("OFFICE_NAME", officeAddress.getString("address"));
                                            Paper.book().write("OFFICE_LAT_LNG", new LatLng(officeAddress.getDouble("lat"), officeAddress.getDouble("lng")));
                                        }
                                        if (customer.has("favouriteAddresses"))
                                        {
                                            JSONArray favouriteAddresses = customer.getJSONArray("favouriteAddresses");
                                            // Both branches store the array. The empty case also
                                            // drops FAV_LAT_LNG, so a place picked earlier does
                                            // not stay stored after the last favourite is removed.
                                            if (favouriteAddresses.length() != 0) {
                                                Paper.book().write("FAV_ADDRESS_JSON_ARRAY", favouriteAddresses);
                                            }
                                            else
                                            {
                                                Log.d("fhgfhghgfhdf", "Else");
                                                Paper.book().write("FAV_ADDRESS_JSON_ARRAY", favouriteAddresses);
                                                if (Paper.book().contains("FAV_LAT_LNG"))
                                                {
                                                    Log.d("fhgfhghgfhdf", "Deleted");
                                                    Paper.book().delete("FAV_LAT_LNG");
                                                }
                                                else
                                                {
                                                    Log.d("fhgfhghgfhdf", "Not has");
                                                }
                                            }
                                            // The screen that set a listener (Settings) updates
                                            // its add row from the new array.
                                            if (onFavouriteLocationUpdateListener != null)
                                                onFavouriteLocationUpdateListener.onFavouriteLocationUpdate(favouriteAddresses);

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.d("fhgfhghgfhdf", e.getMessage());
                                    }

                                    // This toast text is fixed in code rather than taken from
                                    // string resources.
                                    MyUtils.toastMessage("Selected address deleted!", mContext);
                                    notifyItemRemoved(position);
                                    // The full refresh rebinds the rows so their listeners pick up
                                    // the shifted positions.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(JSONObject responseObj) {

                                    // On failure only an error dialog is shown; the list and the
                                    // Paper data are unchanged.
                                    MyUtils.showErrorAlertDialog(context,false);
                                }
                            });
                        } else {
                            MyUtils.showSnack((Activity) context,Constants.isHasInternet);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.CancelWalletActivity), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return myAlertDialog;
    }

    public void setOnFavouriteLocationUpdateListener(OnFavouriteLocationUpdateListener onFavouriteLocationUpdateListener) {
        this.onFavouriteLocationUpdateListener = onFavouriteLocationUpdateListener;
    }

    /**
     * Implemented by a screen that wants the favourite array returned after a successful delete.
     */
    public interface  OnFavouriteLocationUpdateListener
    {
        void onFavouriteLocationUpdate(JSONArray favouriteAddresses);

    }

}
