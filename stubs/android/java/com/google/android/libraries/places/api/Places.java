// Stand-in for the Places SDK's Places (com.google.android.libraries.places.api), which asks
// Google's server. Here the client searches a small list of street addresses shipped beside the
// stand-ins (places.json in this package on the class path: street, optional house number, postal
// code, city, country, lat/lng). Results arrive through the Task API on the main thread.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    private static List<Place> places;

    private Places() {
    }

    /**
     * The context is ignored and no Places.initialize is needed, while the SDK's createClient
     * throws IllegalStateException unless Places.initialize ran first.
     */
    public static PlacesClient createClient(Context context) {
        return new Client();
    }

    private static final class Client implements PlacesClient {

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            // Every word of the query must occur in the name or address, ignoring case and accents.
            String[] words = fold(request.getQuery()).trim().split("\\s+");
            // Predictions follow the order of places.json, with no ranking, unlike the SDK, whose
            // predictions are ranked by Google's server.
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Place place : places()) {
                String text = fold(place.getName() + " " + place.getAddress());
                boolean matches = true;
                for (String word : words) {
                    if (!text.contains(word)) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    String secondary = place.getAddress().substring(place.getName().length() + 2);
                    predictions.add(new AutocompletePrediction(place.getId(), place.getName(), secondary));
                }
            }
            return completeOnMainThread(FindAutocompletePredictionsResponse.newInstance(predictions), null);
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            List<Place.Field> fields = request.getPlaceFields();
            for (Place place : places()) {
                if (place.getId().equals(request.getPlaceId())) {
                    Place fetched = new Place(
                            fields.contains(Place.Field.ID) ? place.getId() : null,
                            fields.contains(Place.Field.NAME) ? place.getName() : null,
                            fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                            fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null);
                    return completeOnMainThread(FetchPlaceResponse.newInstance(fetched), null);
                }
            }
            return completeOnMainThread(null, new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + request.getPlaceId())));
        }
    }

    private static <T> Task<T> completeOnMainThread(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    source.setResult(result);
                } else {
                    source.setException(error);
                }
            }
        });
        return source.getTask();
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    String name = entry.getString("street");
                    if (entry.has("houseNumber")) {
                        name += " " + entry.getString("houseNumber");
                    }
                    String address = name + ", " + entry.getString("postalCode") + " " + entry.getString("city") + ", " + entry.getString("country");
                    list.add(new Place(entry.getString("id"), name, address, new LatLng(entry.getDouble("lat"), entry.getDouble("lng"))));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json can't be read", e);
            }
            places = list;
        }
        return places;
    }
}
