/*
 * Lets the user keep up to five weather locations, search new ones through Google Places
 * autocomplete, pick the default, delete entries and toggle per-location alerts. Text typed in the
 * search field drives a Filter whose worker thread asks Places for predictions. Tapping a
 * prediction fetches its coordinates, reverse-geocodes them to a postal code, and fetches weather
 * for that code on a background executor before appending it. The list weatherInfos is shared by
 * the activity and LocationAdapter and is changed only on the UI thread. It is saved as Gson JSON
 * in UserPrefs after adds, deletes, selection and alert changes. On open each saved location is
 * refreshed in parallel, and picking or deleting the default sets RESULT_CODE so the caller can
 * tell the default changed.
 */
package com.calvabex.activity;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.LayoutDirection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.appwidget.WeatherWidgetProvider;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.ClickListener;
import com.calvabex.presenter.LocationItemClickedListener;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;
import com.calvabex.utils.Weather;
import com.calvabex.utils.Weather.WeatherInfo;
import com.calvabex.weather.WeatherModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Acts as its own LocationItemClickedListener for the saved-location rows, and as the
 * ClickListener that receives the Place fetched for a tapped prediction.
 */
public class ChangeLocationActivity extends MFFragmentActivity implements LocationItemClickedListener, ClickListener {
    public static final int REQUEST_CODE = 7;
    /**
     * Only RESULT_CODE is used in this class: it becomes the activity result whenever the default
     * location changes, either by a selection or by deleting the selected entry.
     */
    public static final int RESULT_CODE = 8;
    /**
     * Created in onCreate only when the Places API key resource is non-empty; otherwise it stays
     * null.
     */
    private PlacesClient placesClient;
    private PlacesAutoCompleteAdapter mAutoCompleteAdapter;
    private RecyclerView recyclerView;
    /**
     * Saved locations in display order. The same list object is handed to LocationAdapter, so
     * changes are made in place with add, remove or set and then announced with
     * notifyDataSetChanged.
     */
    private ArrayList<WeatherInfo> weatherInfos = new ArrayList<>();
    private RecyclerView locationRecyclerView;
    private LocationAdapter locationAdapter;
    /**
     * Set when the user is sent to the system notification settings from an alert dialog. onResume
     * clears it and rebinds the rows, so the alert icons reflect whatever permission the user set
     * there.
     */
    private boolean isNeedToUpdateDataSet = false;
    private final TextWatcher filterTextWatcher = new TextWatcher() {

        // Non-empty text starts a new autocomplete filter pass and shows the suggestion list.
        // Empty text hides the list, which also happens whenever code clears the field with
        // setText("").
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")) {
                mAutoCompleteAdapter.getFilter().filter(s.toString());
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private EditText searchPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places is initialised with the new Places API only when a key is configured, and the
        // client is created before the layout is set.
        String apiKey = getResources().getString(R.string.google_places_api_key);
        if (!TextUtils.isEmpty(apiKey)) {
            Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), apiKey);
            placesClient = Places.createClient(this);
        }
        setContentView(R.layout.activity_change_location);
        setPortraitOnlyOnPhone();
        findViewById(R.id.back_arrow).setOnClickListener(v -> {
            onBackPressed();
        });

        searchPlace = findViewById(R.id.place_search);
        // Without saved locations, the current global weatherInfo is seeded as the only entry,
        // with its zip taken from the app configuration. Both the default zip and the one-entry
        // list are saved, so later visits take the else branch.
        if (TextUtils.isEmpty(UserPrefs.getWeatherLocations())) {
            Weather.weatherInfo.zip_code = Integer.parseInt(AppConfig.getZipCode());
            weatherInfos.add(Weather.weatherInfo);
            UserPrefs.setDefaultWeatherLocation(Weather.weatherInfo.zip_code + "");
            UserPrefs.setWeatherLocations(new Gson().toJson(weatherInfos));
        } else {
            // The TypeToken carries the generic element type, which Gson cannot recover from
            // ArrayList.class alone; without it the elements would not be read back as
            // WeatherInfo.
            Type listType = new TypeToken<ArrayList<WeatherInfo>>() {
            }.getType();
            weatherInfos = new Gson().fromJson(UserPrefs.getWeatherLocations(), listType);
        }
        locationRecyclerView = findViewById(R.id.weather_locations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        locationRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives weatherInfos after it has been loaded above. Reassigning the field
        // after this point would leave the adapter showing the old list.
        locationAdapter = new LocationAdapter(this, weatherInfos, this);
        locationRecyclerView.setAdapter(locationAdapter);

        recyclerView = findViewById(R.id.places_recycler_view);

        searchPlace.addTextChangedListener(filterTextWatcher);
        searchPlace.setOnClickListener(v -> {
            try {
                if (NetworkHelper.isNetworkConnected(this, true))
                    return;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Search, or the Enter key reported as IME_NULL, only hides the keyboard and consumes the
        // action. The suggestions themselves come from the text watcher, not from this action.
        searchPlace.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_NULL) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        });

        searchPlace.setOnTouchListener((view, motionEvent) -> {
            try {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The clear icon sits in the compound padding at the text's end edge, and a
                    // release within that padding or past the edge counts as a tap on it. In RTL
                    // the end edge is the left.
                    int endEdge;
                    boolean rtl = searchPlace.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL;
                    if (rtl) {
                        endEdge = searchPlace.getLeft();
                    } else {
                        endEdge = searchPlace.getRight();
                    }
                    if (rtl ? motionEvent.getRawX() <= (endEdge + searchPlace.getCompoundPaddingEnd())
                            : motionEvent.getRawX() >= (endEdge - searchPlace.getCompoundPaddingEnd())) {
                        // tap on the trailing clear icon
                        searchPlace.setText("");
                        // Consuming the release keeps the EditText from handling the tap itself.
                        // Any other touch returns false, so normal cursor and focus handling go
                        // ahead.
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });
        // The suggestion adapter is created in the same onCreate pass as the text watcher, so it
        // exists before any typing can reach the watcher's call to getFilter.
        mAutoCompleteAdapter = new PlacesAutoCompleteAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAutoCompleteAdapter.setClickListener(this);
        recyclerView.setAdapter(mAutoCompleteAdapter);
        mAutoCompleteAdapter.notifyDataSetChanged();

        // Refreshes every saved location in the background; each result replaces its entry when it
        // arrives.
        updateWeatherLocations();
        // Five is the cap on saved locations, also checked in click and getWeather. At the cap the
        // search field is disabled.
        if (weatherInfos.size()== 5) {
            enableDisableViewGroup(searchPlace,false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds only after a return from notification settings. The flag is cleared first, so
        // the rebind happens once per visit.
        if (locationAdapter != null && isNeedToUpdateDataSet) {
            isNeedToUpdateDataSet = false;
            locationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocationItemClicked(WeatherInfo updatedWeatherInfo) {
        try {
            Log.d("Test","Whiz click - onLocationItemClicked"+ updatedWeatherInfo.mLocation);
            if (updatedWeatherInfo == null || !NetworkHelper.isNetworkConnected(this, true))
                return;
            // index counts positions alongside the for-each so the matching entry can be
            // addressed, and matching is by zip code. Example: zips 10001, 33101 and 60601 with a
            // tap on 33101 give index 1, mark entry 1 selected and clear the flag on entries 0 and
            // 2.
            int index = 0;
            for (WeatherInfo weatherInfo : weatherInfos) {
                if (weatherInfo.zip_code != updatedWeatherInfo.zip_code) {
                    index++;
                    continue;
                }
                weatherInfos.get(index).isSelected = true;
                markLocationsAsNonDefault(index);
                // The tapped object becomes the global current weather and its zip the saved
                // default; then the whole list, with the new flags, is saved.
                Weather.weatherInfo = updatedWeatherInfo;
                UserPrefs.setDefaultWeatherLocation(updatedWeatherInfo.zip_code + "");
                UserPrefs.setWeatherLocations(new Gson().toJson(weatherInfos));
                setResult(RESULT_CODE);
                // onBackPressed finishes the activity, but the method keeps going. The adapter
                // refresh, the widget update and the model's location-changed notice below still
                // run after it.
                onBackPressed();
                break;
            }
            locationAdapter.notifyDataSetChanged();
            updateWeatherWidget(updatedWeatherInfo);
            WeatherModel.getInstance().setNotifyLocationChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Finishes after the default back handling. onLocationItemClicked relies on this to leave
        // the screen once a location is picked.
        super.onBackPressed();
        finish();
    }

    /**
     * Clears isSelected on every entry except the one at index. Because the caller sets that entry
     * first, exactly one entry ends up selected.
     */
    private void markLocationsAsNonDefault(int index) {
        for (int i = 0; i < weatherInfos.size(); i++) {
            if (i == index)
                continue;
            weatherInfos.get(i).isSelected = false;
        }

    }

    /**
     * Backs the suggestion list below the search field. Its Filter fetches predictions off the UI
     * thread and swaps mResultList on the UI thread. A tapped row fetches that place's coordinates
     * and hands the Place to clickListener.
     */
    public class PlacesAutoCompleteAdapter extends RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder> implements Filterable {

        private static final String TAG = "PlacesAutoAdapter";
        private ClickListener clickListener;
        private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
        private Context mContext;
        private CharacterStyle STYLE_BOLD;
        private CharacterStyle STYLE_NORMAL;
        /**
         * One session token covers the prediction requests of a search and the fetchPlace that
         * ends it. It is replaced after each fetch, whether it succeeds or fails, so the next
         * search starts a new session.
         */
        private AutocompleteSessionToken token;
        /** One filter for every query: a new query replaces a pending one and results come in order. */
        private Filter filter;

        public PlacesAutoCompleteAdapter(Context context) {
            mContext = context;
            STYLE_BOLD = new StyleSpan(Typeface.BOLD);
            STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
            token = AutocompleteSessionToken.newInstance();
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public Filter getFilter() {
            if (filter != null) {
                return filter;
            }
            return filter = new Filter() {
                // Runs on the Filter's worker thread, so the blocking getPredictions call is
                // allowed here. A null constraint or a thrown exception leaves values null, which
                // publishResults treats as "keep the current list".
                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        try {
                            // Query the autocomplete API for the entered constraint
                            ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                            if (resultList != null) {
                                filterResults.values = resultList;
                                filterResults.count = resultList.size();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // The list is replaced here, on the UI thread, right before the notify.
                        if (results.values != null) {
                            // Only a non-null result replaces the list. getPredictions returns an
                            // empty list rather than null when the request fails or times out, so
                            // such a query clears the suggestions.
                            mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                        }
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        /**
         * Builds a request for the query with the shared session token and blocks for up to 60
         * seconds for the answer. Tasks.await must not run on the main thread, which is why it is
         * called only from performFiltering.
         */
        private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
            final ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

            final FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setSessionToken(token).setQuery(constraint.toString()).build();

            Task<FindAutocompletePredictionsResponse> autocompletePredictions = placesClient.findAutocompletePredictions(request);
            try {
                Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
            }

            // A timeout or an error leaves the task unsuccessful, so the loop is skipped and an
            // empty list is returned.
            if (autocompletePredictions.isSuccessful()) {
                FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
                if (findAutocompletePredictionsResponse != null) {
                    List<AutocompletePrediction> autocompleteFilter = findAutocompletePredictionsResponse.getAutocompletePredictions();
                    for (AutocompletePrediction prediction : autocompleteFilter) {
                        Log.i(TAG, prediction.getPlaceId());
                        // The spans are dropped by toString. area gets the primary text and
                        // address gets the full text, and only address is shown in the rows.
                        resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(STYLE_NORMAL).toString(),
                                prediction.getFullText(STYLE_BOLD).toString()));
                    }
                }
            }
            return resultList;
        }

        @Override
        public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = mLayoutInflater.inflate(R.layout.place_recycler_item_layout, parent, false);
            return new PredictionHolder(convertView);
        }

        @Override
        public void onBindViewHolder(PredictionHolder holder, int position) {
            holder.address.setText(mResultList.get(position).address);

            // The last row hides its divider: with three suggestions, rows 0 and 1 show one and
            // row 2 does not. Visibility is set both ways because row views are recycled.
            if (position == getItemCount() - 1) {
                holder.mRow.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                holder.mRow.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mResultList.size();
        }

        public PlaceAutocomplete getItem(int position) {
            return mResultList.get(position);
        }

        public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView area;
            private TextView address;
            private LinearLayout mRow;

            PredictionHolder(View itemView) {
                super(itemView);
                area = itemView.findViewById(R.id.place_area);
                address = itemView.findViewById(R.id.place_address);
                mRow = itemView.findViewById(R.id.place_item_view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position is read at tap time, so the item comes from whatever list the
                // filter last published.
                final PlaceAutocomplete item = mResultList.get(getAbsoluteAdapterPosition());
                // The listener sits on the whole row; the fetch runs only when the clicked view
                // carries the place_item_view id.
                if (view.getId() == R.id.place_item_view) {
                    final FetchPlaceRequest request = FetchPlaceRequest
                            .builder(String.valueOf(item.placeId), List.of(Place.Field.LAT_LNG))
                            .setSessionToken(token)
                            .build();
                    // Only LAT_LNG is requested, which is all click needs for reverse geocoding.
                    // Task listeners added without an executor run on the main thread, where click
                    // updates views.
                    placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                        @Override
                        public void onSuccess(@NonNull FetchPlaceResponse fetchPlaceResponse) {
                            try {
                                token = AutocompleteSessionToken.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final Place place = fetchPlaceResponse.getPlace();
                            clickListener.click(place);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            try {
                                token = AutocompleteSessionToken.newInstance();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        /**
         * One suggestion: placeId for fetchPlace, area as the short name returned by toString, and
         * address as the line shown in the list.
         */
        public class PlaceAutocomplete {

            public CharSequence placeId;
            public CharSequence area;
            public CharSequence address;

            PlaceAutocomplete(CharSequence placeId, CharSequence area, CharSequence address) {
                this.placeId = placeId;
                this.area = area;
                this.address = address;
            }

            @NonNull
            @Override
            public String toString() {
                return area.toString();
            }
        }
    }


    /**
     * Clears the search field, which also hides the suggestions through the text watcher, and
     * hides the keyboard before any check. A null place or a full list therefore still resets the
     * search UI.
     */
    @Override
    public void click(Place place) {
        searchPlace.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchPlace.getWindowToken(), 0);
        if (place == null)
            return;
        try {
            // Stops a sixth location even when a suggestion was tapped while the search field was
            // still enabled.
            if (weatherInfos.size()== 5) {
                Toast.makeText(this, "You can have only 5 locations.", Toast.LENGTH_SHORT).show();
                return;
            }

            String zip_code = "";
            if (TextUtils.isEmpty(zip_code)) {
                // The place carries only coordinates, so the zip comes from reverse geocoding to
                // one address. An IOException, no address or a null postal code leaves zip_code
                // empty, and getWeather then shows the not-available message.
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        zip_code = address.getPostalCode();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // An empty zip_code is passed on as well; getWeather reports that case to the user.
            getWeather(zip_code);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the zip, rejects duplicates, then fetches weather for it on a one-off background
     * thread and appends the result on the UI thread.
     */
    private void getWeather(String zip_code) {
        if (TextUtils.isEmpty(zip_code)) {
            Toast.makeText(this, "Weather for selected location is not available.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The lookahead keeps the last character, so 02134 becomes 2134, while 0 or 000 becomes 0,
        // which matches an int zip of 0.
        for (WeatherInfo info : weatherInfos) {
            // The duplicate check compares text: the int zip_code is turned into a string, so
            // "33101" matches 33101, and leading zeros, which the int drops, are dropped too.
            if (zip_code.replaceFirst("^0+(?=.)", "").equalsIgnoreCase(info.zip_code + "")) {
                Toast.makeText(this, "Selected location already exist.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.isEmpty(zip_code))
            return;

        try {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);

            // A fresh executor is made per call. The result is posted to the main looper because
            // the adapter and views must be updated there, and the list is kept on that thread
            // too.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                //Background work here
                WeatherInfo weatherInfo = NetworkHelper.getWeather(this, false, "", zip_code);
                handler.post(() -> {
                    //UI Thread work here
                    if (weatherInfo != null && !TextUtils.isEmpty(weatherInfo.mTemperature)) {
                        // Only a result with a temperature counts. New entries start neither
                        // default nor selected, so the current default stays as it is.
                        weatherInfo.isDefault = false;
                        weatherInfo.isSelected = false;
                        weatherInfos.add(weatherInfo);

                        locationAdapter.notifyDataSetChanged();
                        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("WeatherLocationUpdated")
                                .add(FBAnalytics.Param.WEATHER_LOCATION_NAME,weatherInfo.mLocation)
                                .add(FBAnalytics.Param.Weather_Location_Update_Method, "ADD")
                                .add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
                                .add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform)).build());
                        searchPlace.setText("");
                        // Reaching the cap disables the search field once the fifth entry has been
                        // added and shown.
                        if (weatherInfos.size()== 5) {
                            enableDisableViewGroup(searchPlace,false);
                        }
                    } else {
                        Toast.makeText(this, "Weather for selected location is not available.", Toast.LENGTH_SHORT).show();
                    }

                    findViewById(R.id.loading).setVisibility(View.GONE);
                    // The list is saved on both paths, after the loading indicator is hidden.
                    UserPrefs.setWeatherLocations(new Gson().toJson(weatherInfos));

                });
            });
            // The thread ends once its one task is done.
            executor.shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Deletes the first entry whose location name matches, ignoring case. If that entry was
     * selected, entry 0 becomes the default before the removal. Example: deleting the selected C
     * from A, B, C marks A selected, saves A's zip as default, sets RESULT_CODE, then removes C.
     */
    @Override
    public void onLocationItemDeleteClicked(WeatherInfo updatedWeatherInfo) {
        Log.d("Test","Whiz click - onLocationItemDeleteClicked"+ updatedWeatherInfo.mLocation);
        if (updatedWeatherInfo == null || !NetworkHelper.isNetworkConnected(this, true))
            return;
        int index = 0;
        for (WeatherInfo weatherInfo : weatherInfos) {
            if (!weatherInfo.mLocation.equalsIgnoreCase(updatedWeatherInfo.mLocation)) {
                index++;
                continue;
            }
            if (weatherInfo.isSelected) {
                weatherInfos.get(0).isSelected = true;
                Weather.weatherInfo = weatherInfos.get(0);
                UserPrefs.setDefaultWeatherLocation(weatherInfos.get(0).zip_code + "");
                setResult(RESULT_CODE);
            }
            weatherInfos.remove(index);

            locationAdapter.notifyDataSetChanged();
            FBAnalytics.logEvent(new FBAnalytics.EventBuilder("WeatherLocationUpdated")
                    .add(FBAnalytics.Param.WEATHER_LOCATION_NAME,updatedWeatherInfo.mLocation)
                    .add(FBAnalytics.Param.Weather_Location_Update_Method, "DELETE")
                    .add(FBAnalytics.Param.SELECTED_LOCATION,AppConfig.getPaperName())
                    .add(FBAnalytics.Param.PLATFORM,getResources().getString(R.string.platform)).build());
            // The list is below the cap again, so the search field is re-enabled.
            enableDisableViewGroup(searchPlace,true);
            UserPrefs.setWeatherLocations(new Gson().toJson(weatherInfos));
            break;
        }
    }

    /**
     * Called by the row before it toggles the alert. The toggle and the save are done in
     * LocationViewHolder; this method only logs.
     */
    @Override
    public void onLocationItemAlertClicked(int position, WeatherInfo updatedWeatherInfo) {
        Log.d("Test","Whiz click - onLocationItemAlertClicked"+ updatedWeatherInfo.mLocation);
    }

    /**
     * Pushes the chosen location to every widget of WeatherWidgetProvider. Text, visibility and
     * the click intent are set and pushed at once. When Glide delivers the condition bitmap, the
     * same RemoteViews, now carrying the image, is pushed again.
     */
    private void updateWeatherWidget(WeatherInfo updatedWeatherInfo) {
        ComponentName widget = new ComponentName(this, WeatherWidgetProvider.class);
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_weather);
        try {
            Glide.with(MFApp.getContext()).asBitmap().load(updatedWeatherInfo.mWeatherImage).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    views.setImageViewBitmap(R.id.weather_imageview, resource);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ChangeLocationActivity.this);
                    ComponentName componentName = new ComponentName(ChangeLocationActivity.this, WeatherWidgetProvider.class);
                    appWidgetManager.updateAppWidget(componentName, views);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

            views.setTextViewText(R.id.temperature_textview, updatedWeatherInfo.mTemperature + "\u00B0");
            views.setTextViewText(R.id.location_textview, updatedWeatherInfo.mLocation);
            views.setTextViewText(R.id.condition_textview, updatedWeatherInfo.mConditionText);
            views.setViewVisibility(R.id.loading, View.GONE);
            // Tapping the widget fires an intent built from the chosen location.
            views.setOnClickPendingIntent(R.id.widget_layout, WeatherWidgetProvider.getOnClickPendingIntent(this, updatedWeatherInfo));

            // Instruct the widget manager to update the widget
            AppWidgetManager.getInstance(this).updateAppWidget(widget, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each saved location is refreshed on its own single-thread executor, so all of them run in
     * parallel. Each result is written back to where its entry stands then, if it is still listed.
     */
    private void updateWeatherLocations() {
        if(weatherInfos != null && weatherInfos.size() > 0){
            for(int i=0; i< weatherInfos.size();i++){
                try {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The runnable captures the entry at i now, on the main thread, so the loop
                    // index is not used later to find it.
                    executor.execute(new UpdateLocationRunnable(i, handler));
                    executor.shutdown();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private class UpdateLocationRunnable implements  Runnable{

        private final int index;
        private final Handler handler;
        /** The entry at index when the refresh starts; adds and deletes may move it before the result. */
        private final WeatherInfo entry;

        public UpdateLocationRunnable(int index,  Handler handler) {
            this.index = index;
            this.handler = handler;
            this.entry = weatherInfos.get(index);
        }

        @Override
        public void run() {
            try {
                //Background work here
                WeatherInfo weatherInfo = NetworkHelper.getWeather(ChangeLocationActivity.this, false, "", entry.zip_code + "");
                handler.post(() -> {
                    //UI Thread work here
                    int at = weatherInfos.indexOf(entry);
                    if (weatherInfo != null && at >= 0) {
                        // Default, selection and alert state are copied from the old entry so that
                        // a refresh does not reset them.
                        weatherInfo.isDefault = entry.isDefault;
                        weatherInfo.isSelected = entry.isSelected;
                        weatherInfo.isAlertTurnedOn = entry.isAlertTurnedOn;
                        weatherInfos.set(at,weatherInfo);
                        locationAdapter.notifyDataSetChanged();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows for the saved locations, bound from the activity's own list. Clicks go to the
     * LocationItemClickedListener passed in, which here is the activity.
     */
    private class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
        private final Context context;
        private final ArrayList<WeatherInfo> adapterWeatherInfos;
        private final LocationItemClickedListener locationItemClickedListener;

        public LocationAdapter(Context context, ArrayList<WeatherInfo> adapterWeatherInfos, LocationItemClickedListener locationItemClickedListener) {
            this.context = context;
            this.adapterWeatherInfos = adapterWeatherInfos;
            this.locationItemClickedListener = locationItemClickedListener;
        }

        @NonNull
        @Override
        public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.weather_location_item, parent, false);
            return new LocationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocationViewHolder holder, int position) {
            try {
                WeatherInfo weatherInfo = adapterWeatherInfos.get(position);
                if (weatherInfo != null) {
                    String mLoc = TextUtils.isEmpty(weatherInfo.mLocation)?"":weatherInfo.mLocation;
                    holder.locationName.setText(mLoc);
                    String mShortCond = TextUtils.isEmpty(weatherInfo.mConditionText)?"":weatherInfo.mConditionText;
                    holder.short_disc.setText(mShortCond);
                    // Missing values fall back to empty text or 0. Example: temperature 72, low 55
                    // and high 80 show 72° and 55°/80°, and a missing low shows 0°/80°.
                    String mTemperature = TextUtils.isEmpty(weatherInfo.mTemperature)?"0":weatherInfo.mTemperature;
                    holder.temp.setText(String.format("%s\u00B0", mTemperature));
                    String templow=TextUtils.isEmpty(weatherInfo.currentWeatherInfo.tempLow)?"0":weatherInfo.currentWeatherInfo.tempLow  ;
                    String temphigh=TextUtils.isEmpty(weatherInfo.currentWeatherInfo.tempHigh)?"0":weatherInfo.currentWeatherInfo.tempHigh  ;
                    holder.highLowTemp.setText(String.format("%s\u00B0", templow) + "/" + String.format("%s\u00B0", temphigh));
                    // The selected row shows the default label instead of the delete icon, so the
                    // current default cannot be deleted from its row.
                    if (weatherInfo.isSelected) {
                        holder.delete.setVisibility(View.GONE);
                        holder.defaultLocation.setVisibility(View.VISIBLE);
                    } else {
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.delete.setColorFilter(AppConfig.getAppColorScheme());
                        holder.defaultLocation.setVisibility(View.GONE);
                    }
                    // The configured home zip hides delete with INVISIBLE, which keeps its space.
                    // This runs after the rule above, so it decides that row's delete icon.
                    int defaultZipCode = Integer.parseInt(AppConfig.getZipCode());
                    if(weatherInfo.zip_code == defaultZipCode)
                        holder.delete.setVisibility(View.INVISIBLE);
                    Glide.with(MFApp.getContext()).load(weatherInfo.mWeatherImage).into(holder.condition);
                    // isAlertTurnedOn uses 1 for on and 2 for off. The icon shows on only when the
                    // entry is 1 and notifications are allowed.
                    boolean alertOn = weatherInfo.isAlertTurnedOn == 1 && isPushEnabled();
                    holder.alert.setImageDrawable(ResourcesCompat.getDrawable(getResources(), alertOn ? R.drawable.baseline_notifications_24 : R.drawable.baseline_notifications_off_24, getApplication().getTheme()));
                    holder.alert.setColorFilter(alertOn ? AppConfig.getAppColorScheme() : Color.parseColor("#cccccc"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return adapterWeatherInfos.size();
        }

        private class LocationViewHolder extends RecyclerView.ViewHolder {
            TextView locationName;
            ImageView condition;
            TextView short_disc;
            TextView temp;
            TextView highLowTemp;
            View divider;
            TextView defaultLocation;
            ImageView delete;
            ImageView alert;

            public LocationViewHolder(View itemView) {
                super(itemView);
                locationName = itemView.findViewById(R.id.location_name);
                condition = itemView.findViewById(R.id.condition);
                short_disc = itemView.findViewById(R.id.short_description);
                temp = itemView.findViewById(R.id.temp);
                highLowTemp = itemView.findViewById(R.id.highLowTemp);
                divider = itemView.findViewById(R.id.divider);
                defaultLocation = itemView.findViewById(R.id.default_location);
                itemView.setOnClickListener(view ->
                        locationItemClickedListener.onLocationItemClicked(
                                adapterWeatherInfos.get(getAbsoluteAdapterPosition())));
                delete = itemView.findViewById(R.id.delete);
                delete.setOnClickListener(view ->
                        locationItemClickedListener.onLocationItemDeleteClicked(
                                adapterWeatherInfos.get(getAbsoluteAdapterPosition())));
                alert = itemView.findViewById(R.id.alerts);
                // The toggle updates this row's icon directly instead of rebinding, then saves the
                // list.
                alert.setOnClickListener(view -> {
                    final WeatherInfo weatherInfo = adapterWeatherInfos.get(getAbsoluteAdapterPosition());
                    locationItemClickedListener.onLocationItemAlertClicked(getAbsoluteAdapterPosition(),weatherInfo);
                    // 1 with push allowed turns the alert off by setting 2. A value of 2, or push
                    // not allowed, turns it on when push is allowed; otherwise the user is asked.
                    // Any other value with push allowed matches neither branch, so only the save
                    // below runs.
                    if(weatherInfo.isAlertTurnedOn == 1 && isPushEnabled()) {
                        weatherInfo.isAlertTurnedOn = 2;
                        alert.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.baseline_notifications_off_24, getApplication().getTheme()));
                        alert.setColorFilter(Color.parseColor("#cccccc"));
                        weatherInfos.set(getAbsoluteAdapterPosition(), weatherInfo);
                    }else if (weatherInfo.isAlertTurnedOn == 2 || !isPushEnabled()) {
                        if ( isPushEnabled()){
                            weatherInfo.isAlertTurnedOn = 1;
                            weatherInfos.set(getAbsoluteAdapterPosition(), weatherInfo);
                            alert.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.baseline_notifications_24, getApplication().getTheme()));
                            alert.setColorFilter(AppConfig.getAppColorScheme());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Utils.showDialog(ChangeLocationActivity.this, "Enable Push Notification",
                                    "Please allow us to send you the push notifications in order to receive severe weather alerts.",
                                    "ALLOW", "CANCEL",
                                    () -> {
                                        isNeedToUpdateDataSet = true;
                                        Utils.openSystemNotificationSettings(ChangeLocationActivity.this);
                                    }, () -> {
                                    });
                        }else {
                                // Below API 33, push is an app-level setting. ALLOW enables it
                                // through FCMTopicManager and WhizFCMInterface, turns this entry's
                                // alert on, and rebinds all rows so their icons reflect push being
                                // on.
                                Utils.showDialog(ChangeLocationActivity.this, "Enable Push Notification",
                                        "Please allow us to send you the push notifications in order to receive severe weather alerts.",
                                        "ALLOW", "CANCEL",
                                        () -> {
                                            FCMTopicManager.enablePush(true);
                                            WhizFCMInterface.setPushEnabled(ChangeLocationActivity.this, true);
                                            weatherInfo.isAlertTurnedOn = 1;
                                            weatherInfos.set(getAbsoluteAdapterPosition(), weatherInfo);
                                            alert.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_notifications_24, getApplication().getTheme()));
                                            alert.setColorFilter(AppConfig.getAppColorScheme());
                                            locationAdapter.notifyDataSetChanged();
                                        }, () -> {
                                });
                        }
                    }
                    // Saved as soon as the click is handled, before any dialog is answered.
                    UserPrefs.setWeatherLocations(new Gson().toJson(weatherInfos));
                });
            }
        }
    }

    /**
     * Updates the hint right away but enables or disables view 500 ms later through postDelayed.
     * Callers pass searchPlace, and its hint is set whatever view is.
     */
    private void enableDisableViewGroup(View view, boolean enabled) {
        if(enabled) {
            searchPlace.setHint("Search a place");
        }
        else {
            searchPlace.setHint("Max 5 places");
        }
        searchPlace.postDelayed(() -> {
            view.setEnabled(enabled);
        }, 500);
    }

    /**
     * API 33 and later ask the system whether the app may post notifications; earlier versions use
     * the app's own push flag from WhizFCMInterface.
     */
    private boolean isPushEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        }
        return WhizFCMInterface.isPushEnabled(this);
    }
}
