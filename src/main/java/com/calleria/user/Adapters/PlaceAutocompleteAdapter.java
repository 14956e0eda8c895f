/*
 * Backs a place search list with the Places SDK. The caller's filter call turns the typed text
 * into an autocomplete request, and each completed reply replaces the prediction list and
 * refreshes the rows. A row tap fetches that prediction's id, name, address and coordinates and
 * passes the Place to the registered ClickListener. The progress bar the caller passes in is
 * hidden after each completed search, and a failed search leaves the list empty.
 */
package com.calleria.user.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the Places predictions for the text given to its filter. A tap fetches the place and hands
 * it to the click listener. The progress bar the caller shows for a search is hidden when its
 * predictions arrive.
 */
public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder> implements Filterable {

    /**
     * Called only when the fetch succeeds, so a failed fetch reaches no listener.
     */
    public interface ClickListener {
        void click(Place place);
    }

    private final Context mContext;
    private final ProgressBar mProgress;
    private final PlacesClient mPlacesClient;
    /**
     * Cleared and refilled on each completed search, so it holds the predictions of whichever
     * search completed last.
     */
    private final List<AutocompletePrediction> mPredictions = new ArrayList<>();
    /**
     * May stay null; taps then still fetch the place but hand it to no one.
     */
    private ClickListener mClickListener;

    public PlaceAutocompleteAdapter(Context context, ProgressBar progress) {
        mContext = context;
        mProgress = progress;
        // Places.createClient needs Places to be initialised before this adapter is built.
        mPlacesClient = Places.createClient(context);
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The search itself is asynchronous, so it is started from publishResults on the
                // main thread.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null text starts no search and leaves the list and the progress bar unchanged.
                if (constraint == null) {
                    return;
                }
                mPlacesClient.findAutocompletePredictions(FindAutocompletePredictionsRequest.newInstance(constraint.toString()))
                        .addOnCompleteListener(new OnCompleteListener<FindAutocompletePredictionsResponse>() {
                            @Override
                            public void onComplete(@NonNull Task<FindAutocompletePredictionsResponse> task) {
                                // Hidden on failure too, so the caller's spinner goes away after
                                // every reply.
                                mProgress.setVisibility(View.GONE);
                                mPredictions.clear();
                                if (task.isSuccessful()) {
                                    mPredictions.addAll(task.getResult().getAutocompletePredictions());
                                }
                                // Notifies even after a failure, so the emptied list is redrawn.
                                notifyDataSetChanged();
                            }
                        });
            }
        };
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform's two-line item provides the text1 and text2 views the holder uses.
        View view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        final AutocompletePrediction prediction = mPredictions.get(position);
        // A null style returns the plain text with no highlighting of the matched part.
        holder.mName.setText(prediction.getPrimaryText(null));
        holder.mAddress.setText(prediction.getSecondaryText(null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these four fields are requested, so other getters of the returned Place
                // give null.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                mPlacesClient.fetchPlace(FetchPlaceRequest.newInstance(prediction.getPlaceId(), fields))
                        .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                            @Override
                            public void onSuccess(FetchPlaceResponse response) {
                                if (mClickListener != null) {
                                    mClickListener.click(response.getPlace());
                                }
                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPredictions.size();
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mAddress;

        PlaceViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(android.R.id.text1);
            mAddress = itemView.findViewById(android.R.id.text2);
        }
    }
}
