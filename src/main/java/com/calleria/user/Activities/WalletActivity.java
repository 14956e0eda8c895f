/*
 * Lists the user's saved payment cards and lets them add a new one through a Stripe card widget.
 * On creation it sets up Stripe with RequestURL.StripeKey, binds a RecyclerView adapter to
 * mDataList and loads the cards when Constants.isHasInternet is true. Adding a card runs as a
 * chain: the add-card tap shows and enables the widget, and its valid-input callback calls
 * getTokenAPI. Stripe's token success hands the token id to callAddCardAPI, and a server success
 * reloads the list through getMyCreditCards. Each server call attaches its ResponseListener to the
 * shared NetworkManagerVolley instance right after starting the request.
 */
package com.calleria.user.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calleria.user.Adapters.MyCardsAdapter;
import com.calleria.user.Global.Constants;
import com.calleria.user.Global.LocaleHelper;
import com.calleria.user.Global.RequestURL;
import com.calleria.user.Interfaces.ResponseListener;
import com.calleria.user.Manager.NetworkManagerVolley;
import com.calleria.user.Models.GetAllCardsDataModel.AllCards;
import com.calleria.user.Models.GetAllCardsDataModel.Datum;
import com.calleria.user.Models.UserProfile;
import com.calleria.user.R;
import com.calleria.user.utilities.KeyboardUtils;
import com.calleria.user.utilities.MyUtils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.CardValidCallback;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton mBack;
    CardInputWidget mCardWidget;
    ProgressBar mProgress;
    String mNonce;
    TextView mAddNewCard;
    Button mSubmitPromoCode;
    /**
     * Last parsed card-list response; replaced on each successful getMyCreditCards reply.
     */
    AllCards mAllCards;
    private MyCardsAdapter mAdapter;
    /**
     * Backing list handed to mAdapter in onCreate; getMyCreditCards refills this same list and
     * then calls notifyDataSetChanged.
     */
    private ArrayList<Datum> mDataList;
    private RecyclerView mRecyclerView;
    TextView promoCodeTV;
    /**
     * Stripe client built in onCreate with the same key passed to PaymentConfiguration;
     * getTokenAPI uses it to turn card input into a token.
     */
    private Stripe mStripe;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Stripe setup happens before the widget callback is registered, so mStripe exists by the
        // time getTokenAPI can run.
        PaymentConfiguration.init(getApplicationContext(), RequestURL.StripeKey);
        mStripe = new Stripe(this, RequestURL.StripeKey);
        mBack = findViewById(R.id.back_wallet);
        mProgress = findViewById(R.id.progressBar_wallet);
        mCardWidget = findViewById(R.id.stripe_card_widget);
        mAddNewCard = findViewById(R.id.add_new_card_click);
        mSubmitPromoCode = findViewById(R.id.submit_promo_wallet);
        mRecyclerView = findViewById(R.id.cards_recycler_view);
        promoCodeTV = findViewById(R.id.promocode_tv);
        mDataList = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyCardsAdapter(getContext(), mDataList, mProgress);
        mRecyclerView.setAdapter(mAdapter);
        // When the keyboard is reported visible, the handler hides the keypad for mCardWidget; it
        // then calls removeAllKeyboardToggleListeners, whatever the toggle state.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    MyUtils.hideKeypad(WalletActivity.this, mCardWidget);
                }
                KeyboardUtils.removeAllKeyboardToggleListeners();
                Log.d("keyboard", "keyboard visible: "+isVisible);
            }
        });
        // Offline at start shows the snack and skips loading, leaving the list empty; nothing here
        // retries later.
        if(Constants.isHasInternet) {
            getMyCreditCards();
        }else {
            MyUtils.showSnack(this,Constants.isHasInternet);
        }
        mBack.setOnClickListener(this);
        mAddNewCard.setOnClickListener(this);
        mSubmitPromoCode.setOnClickListener(this);
        // The widget starts disabled and without a postal code field; the add-new-card tap enables
        // it, and so does a server reply with no cards.
        mCardWidget.setPostalCodeEnabled(false);
        mCardWidget.setEnabled(false);
        mCardWidget.setCardValidCallback(new CardValidCallback() {
            @Override
            public void onInputChanged(boolean isValid, Set<? extends Fields> invalidFields) {
                Log.d("sddsfsfds", String.valueOf(isValid));
                // Fires on every input change; only a fully valid entry with a non-null getCard
                // starts tokenisation, and only when online.
                if (isValid) {
                    if (mCardWidget.getCard() != null) {
                        if(Constants.isHasInternet) {
                            getTokenAPI(mCardWidget.getCard());
                        }else {
                            MyUtils.showSnack(WalletActivity.this,Constants.isHasInternet);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_card_click:
                mCardWidget.setVisibility(View.VISIBLE);
                // Shows, enables and focuses the widget, then opens the keypad so the user can
                // type card details at once.
                mCardWidget.setEnabled(true);
                mCardWidget.requestFocus();
                MyUtils.showKeypad(this);
                break;

            case R.id.submit_promo_wallet:
                // Saves the promo text under the PROMO_CODE preference key; no server call is made
                // here.
                MyUtils.putInSharedPreference(getContext(),"PROMO_CODE", promoCodeTV.getText().toString());
                Toast.makeText(this, getString(R.string.InvalidcodeenteredVerifyPhoneCodeActivity), Toast.LENGTH_SHORT).show();
                break;

            case R.id.back_wallet:
                // Hides the keypad before finishing so it does not stay open over the previous
                // screen.
                MyUtils.hideKeypad(this, mCardWidget);
                finish();
                break;
        }
    }

    private void getTokenAPI(Card card){
        // The widget is hidden and cleared before the token request, so after a valid entry the
        // user cannot edit it again until add new card is tapped.
        if (mCardWidget.getVisibility() == View.VISIBLE) {
            mCardWidget.setVisibility(View.GONE);
        }
        mProgress.setVisibility(View.VISIBLE);
        MyUtils.hideKeypad(this, mCardWidget);
        mCardWidget.clear();
        // The touch flag goes to true for the Stripe-plus-server chain; onError resets it, and on
        // token success callAddCardAPI sets it again and both of its callbacks reset it.
        MyUtils.enableDisableTouch(this, true);
        mStripe.createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {
                // Only the token id string is passed on to the server call, not the card details.
                callAddCardAPI(token.getId());
            }

            @Override
            public void onError(Exception e) {
                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(WalletActivity.this, false);
                Log.d("sddsfdsfdsfsfds", e.getMessage() + " Stripe token error");
                Toast.makeText(WalletActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; no result is acted on.
        Log.d("requestCodessdad", String.valueOf(requestCode));
        Log.d("requestCodessdad", String.valueOf(resultCode));
    }

    private void callAddCardAPI(String token) {
        mProgress.setVisibility(View.VISIBLE);
        MyUtils.enableDisableTouch(this, true);
        UserProfile userProfile = MyUtils.getUserProfile(getContext());
        NetworkManagerVolley.getNetworkManagerVolley().addNewCard(mProgress, getContext(), token, userProfile.getToken());
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(WalletActivity.this, false);
                try {
                    // The returned message is unused, but reading it means a reply without a
                    // message key throws JSONException and skips the list reload below.
                    response.getString("message");
                    if(Constants.isHasInternet) {
                        getMyCreditCards();
                    }else {
                        MyUtils.showSnack(WalletActivity.this,Constants.isHasInternet);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                mProgress.setVisibility(View.GONE);
                MyUtils.enableDisableTouch(WalletActivity.this, false);
                MyUtils.showErrorAlertDialog(WalletActivity.this,false);
            }
        });
    }


    private void getMyCreditCards(){
        mProgress.setVisibility(View.VISIBLE);
        UserProfile userProfile = MyUtils.getUserProfile(getContext());
        NetworkManagerVolley.getNetworkManagerVolley().getCreditCards(mProgress, getContext(), userProfile.getToken());
        NetworkManagerVolley.getNetworkManagerVolley().setResponseListener(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                mProgress.setVisibility(View.GONE);
                Gson gson = new Gson();
                // Gson maps the whole reply onto AllCards; isSuccess, getCards and getData all
                // come from that model.
                mAllCards = gson.fromJson(response.toString(), AllCards.class);
                if (mAllCards.isSuccess()) {
                    // A non-empty list replaces the current items in place; an empty one leaves
                    // any previous items shown and instead opens the widget so the first card can
                    // be entered.
                    if (!mAllCards.getCards().getData().isEmpty()) {
                        mDataList.clear();
                        mDataList.addAll(mAllCards.getCards().getData());
                        mAdapter.notifyDataSetChanged();
                    } else {

                        mCardWidget.setVisibility(View.VISIBLE);
                        mCardWidget.setEnabled(true);
                    }
                } else {
                    // success false in the body gets the same error dialog as a network failure.
                    MyUtils.showErrorAlertDialog(WalletActivity.this,false);
                }
            }
            @Override
            public void onFailure(JSONObject error) {
                mProgress.setVisibility(View.GONE);
                MyUtils.showErrorAlertDialog(WalletActivity.this,false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the touch flag to false each time the screen resumes, so a chain interrupted by
        // leaving the screen does not leave it set to true.
        MyUtils.enableDisableTouch(this, false);
    }

    /**
     * Returns this activity as the Context for the adapter, MyUtils and network calls.
     */
    private Context getContext() {
        return this;
    }
}
