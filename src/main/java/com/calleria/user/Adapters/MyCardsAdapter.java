/*
 * Lists the user's saved payment cards, draws one as selected, and lets the user pick or delete a
 * card. The selection is kept in two places that the code keeps in step. One is the three
 * shared-preference keys SELECTED_CARD_TOKEN, SELECTED_CARD_NUMBER and SELECTED_CARD_URL. The
 * other is the index field, which decides which row is drawn black with a check icon. Tapping a
 * row writes the keys and finishes the host screen, so the context passed in must be an Activity.
 * A long press opens a confirm dialog that sends a delete request and, on success, drops the row
 * and moves the stored selection when needed.
 */
package com.calleria.user.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calleria.user.Global.Constants;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.GetAllCardsDataModel.Datum;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.MyUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyCardsAdapter extends RecyclerView.Adapter<MyCardsAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's list itself, so a successful delete removes the card from that same list.
     */
    private ArrayList<Datum> mDataList;
    /**
     * Re-read from preferences on every bind and used only inside that bind.
     */
    String previousCardToken;

    /**
     * Position drawn as selected; -1 means none. A bind clears it only for its own row, so it
     * still names the selected row when a card is deleted.
     */
    int index = -1;
    /**
     * Shown while a delete request is in flight and hidden again by either response handler.
     */
    ProgressBar mProgress;

    public MyCardsAdapter(Context mContext, ArrayList<Datum> mDataList, ProgressBar mProgress) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        this.mProgress = mProgress;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_layout, parent, false);
            return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
            final Datum mDataOBj = mDataList.get(position);
            // Only the last four digits are shown behind a fixed mask, so last4 "4242" reads "xxxx
            // xxxx xxxx 4242".
            holder.cardNumber.setText("xxxx xxxx xxxx " + mDataOBj.getCard().getLast4());
            holder.cardType.setText(mDataOBj.getCard().getBrand());
            final String id = mDataOBj.getId();

            // Reading the stored token on each bind lets a selection written elsewhere show up the
            // next time rows are bound.
            previousCardToken = MyUtils.getFromSharedPreference(mContext, "SELECTED_CARD_TOKEN");
            if (!previousCardToken.isEmpty()) {
                // Card ids are matched against the stored token without regard to case.
                if (previousCardToken.equalsIgnoreCase(id)) {
                    index = position;
                } else if (index == position) {
                    index = -1;
                }
            } else {
                // With no stored token, the card of the row being bound is written as the
                // selection and index is set to 0; after this write, later binds take the
                // non-empty branch above.
                if (mDataList.size() >= 1) {
                    Datum mDataOBjForFirst = mDataList.get(position);
                    MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_TOKEN", mDataOBjForFirst.getId());
                    MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_NUMBER", mDataOBjForFirst.getCard().getLast4());
                    MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_URL", mDataOBjForFirst.getCard().getBrand());
                    index = 0;
                }
            }

            // Both branches set tint, text colours and icon visibility, because holders are
            // recycled and a reused row would otherwise keep the previous row's look.
            if (index == position) {
                holder.cv.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                holder.cardNumber.setTextColor(Color.WHITE);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.cardType.setTextColor(ColorStateList.valueOf(Color.WHITE));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cv.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                holder.cardNumber.setTextColor(Color.BLACK);
                holder.checkIcon.setVisibility(View.GONE);
                holder.cardType.setTextColor(ColorStateList.valueOf(Color.BLACK));
            }

        // The listener captures this bind's position, which stays correct only until the list
        // changes and rows are bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is handed back through the preference keys rather than a result
                // intent, since the screen finishes right after they are written.
                index = position;
                Datum mDataOBj = mDataList.get(position);
                MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_TOKEN",mDataOBj.getId());
                MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_NUMBER",mDataOBj.getCard().getLast4());
                MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_URL",mDataOBj.getCard().getBrand());
                notifyDataSetChanged();
                ((Activity)mContext).finish();
            }
        });

        // Returning true consumes the long press, so the tap handler does not also run.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the delete confirmation for the position captured at bind time.
                AskOption(mContext,position).show();
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Caches the row's views once per holder; cardType is a TextView that shows the card brand.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cardType, cardNumber;
        ImageView checkIcon;
        CardView cv;

        public MyViewHolder(View view) {
            super(view);
            cardType = (TextView) view.findViewById(R.id.rv_card_img);
            cardNumber = (TextView) view.findViewById(R.id.rv_card_number);
            checkIcon = (ImageView) view.findViewById(R.id.check_round_icon);
            cv  = view.findViewById(R.id.cardView7);
        }
    }

    /**
     * Builds the delete confirmation for one row. Confirming with a connection sends deleteCard
     * with the user's token, blocks touch and shows progress until a response arrives. Confirming
     * offline only shows a snackbar. Either way the dialog closes right away, before any reply,
     * and Cancel only closes it.
     */
    private AlertDialog AskOption(Context context, int position) {
        AlertDialog myAlertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.DeleteWalletActivity))
                .setMessage(context.getString(R.string.DoYouWalletActivity))

                .setPositiveButton(context.getString(R.string.DeleteWalletActivity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Constants.isHasInternet) {
                            UserProfile mUserProfile = MyUtils.getUserProfile(context);
                            String mId = mDataList.get(position).getId();
                            String token = mUserProfile.getToken();
                            mProgress.setVisibility(View.VISIBLE);
                            // Touch stays blocked until onSuccess or onFailure re-enables it, so
                            // the user cannot start a second action while the request runs.
                            MyUtils.enableDisableTouch((Activity) mContext,true);
                            NetworkManagerVolley.getNetworkManagerVolley().deleteCard(mContext,mId,token);
                            // The listener is set on the shared NetworkManagerVolley instance, so
                            // the reply to this delete runs the handlers below.
                            NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
                                @Override
                                public void onSuccess(JSONObject responseObj) {
                                    mProgress.setVisibility(View.GONE);
                                    MyUtils.enableDisableTouch((Activity) mContext,false);
                                    // Removes by the position captured when the dialog was built.
                                    mDataList.remove(position);

                                    // Setting selected card to bottom when this card deleted
                                    if (position == index) {
                                        if (mDataList.size() == 0) {
                                            MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_NUMBER", "");
                                            MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_TOKEN", "");
                                            MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_URL", "");
                                            index = -1;
                                        } else {
                                            index = mDataList.size() - 1;

                                            Datum mDataOBj = mDataList.get(mDataList.size()-1);
                                            MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_TOKEN", mDataOBj.getId());
                                            MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_NUMBER", mDataOBj.getCard().getLast4());
                                            MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_URL", mDataOBj.getCard().getBrand());
                                        }
                                    }

                                    // Whenever exactly one card is left, it becomes the selection
                                    // whatever was selected before.
                                    if (mDataList.size() == 1) {
                                        Datum mDataOBj = mDataList.get(0);
                                        MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_TOKEN", mDataOBj.getId());
                                        MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_NUMBER", mDataOBj.getCard().getLast4());
                                        MyUtils.putInSharedPreference(mContext, "SELECTED_CARD_URL", mDataOBj.getCard().getBrand());
                                        index = 0;
                                    }

                                    MyUtils.toastMessage(mContext.getString(R.string.SelectedCardWalletActivity), mContext);
                                    notifyItemRemoved(position);
                                    // The full refresh rebinds every row, so each tap and
                                    // long-press listener picks up its shifted position.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(JSONObject responseObj) {

                                    // On failure the list and selection are left unchanged; only
                                    // the progress and the touch block are undone.
                                    MyUtils.showErrorAlertDialog(context,false);
                                    mProgress.setVisibility(View.GONE);
                                    MyUtils.enableDisableTouch((Activity) mContext,false);

                                }
                            });

                        } else {
                            // No request is sent while offline.
                            MyUtils.showSnack((Activity) context,Constants.isHasInternet);
                        }

                        dialog.dismiss();
                    }
                })

                .setNegativeButton(mContext.getString(R.string.CancelWalletActivity), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .create();
        return myAlertDialog;
    }

    }
