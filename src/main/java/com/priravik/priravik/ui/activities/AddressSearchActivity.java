/*
 * Lets the user choose a route point address in two ways: by typing or speaking a query into the
 * search bar, or by panning a map whose fixed centre marker picks the address beneath it. onCreate
 * reads the launch extras or the saved state and then calls initViews, which builds the views and
 * the map; setupMapControls then calls setupInitialState to choose between search mode and map
 * mode. Text edits, voice results and map moves all go through requestAddresses, which starts a
 * request on taskManager. The result comes back as an AddressesEvent on the main thread, where it
 * is filtered and then either listed or selected straight away. A pick goes through
 * onAddressSelected and checkAddressComplete, and then either to finishWithAddress or to
 * AddressEditActivity. The shared state is the addresses list, the chosen-place fields,
 * previousLatLng and addressesLoading, along with five main-looper handlers that onDestroy clears.
 */
package com.priravik.priravik.ui.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.carto.core.MapPos;
import com.carto.datasources.LocalVectorDataSource;
import com.carto.geometry.PolygonGeometry;
import com.carto.graphics.Color;
import com.carto.layers.VectorLayer;
import com.carto.styles.LineJoinType;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.ui.MapClickInfo;
import com.carto.ui.MapEventListener;
import com.carto.ui.MapView;
import com.carto.vectorelements.Polygon;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orderacar.R;
import com.priravik.priravik.PriravikApplication;
import com.priravik.priravik.analytics.screen.Analytics;
import com.priravik.priravik.data.repositories.UserSettings;
import com.priravik.priravik.di.components.ActivityComponent;
import com.priravik.priravik.events.AddressErrorEvent;
import com.priravik.priravik.events.AddressesEvent;
import com.priravik.priravik.events.NearDriversErrorEvent;
import com.priravik.priravik.events.NearDriversEvent;
import com.priravik.priravik.feature.main.MainActivityV2;
import com.priravik.priravik.list.adapters.AddressAdapter;
import com.priravik.priravik.list.decorations.AddressItemDecoration;
import com.priravik.priravik.models.GeoPoint;
import com.priravik.priravik.models.LatLngPoint;
import com.priravik.priravik.models.MapPolygon;
import com.priravik.priravik.models.NearDriver;
import com.priravik.priravik.models.Place;
import com.priravik.priravik.models.RoutePointResponse;
import com.priravik.priravik.models.config.FeatureFlags;
import com.priravik.priravik.tasks.AddressRequest;
import com.priravik.priravik.tasks.MapAddressRequest;
import com.priravik.priravik.tasks.NearDriversRequest;
import com.priravik.priravik.tasks.RequestStatus;
import com.priravik.priravik.ui.behavior.BottomAnchorSnackBarBehavior;
import com.priravik.priravik.ui.widgets.AddressMapView;
import com.priravik.priravik.ui.widgets.HintPopup;
import com.priravik.priravik.ui.widgets.InconsistencyFreeLinearLayoutManager;
import com.priravik.priravik.ui.widgets.TokenEditText;
import com.priravik.priravik.utils.AuthNavigator;
import com.priravik.priravik.utils.DateUtils;
import com.priravik.priravik.utils.MarkerAnimator;
import com.priravik.priravik.utils.fonts.FontUtils;
import com.priravik.priravik.utils.locale.LocaleManager;
import com.priravik.priravik.utils.location.GpsLocator;
import com.priravik.priravik.utils.location.LocationStateListener;
import com.priravik.priravik.utils.location.ServiceState;
import com.priravik.priravik.utils.map.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.priravik.tools.SimpleTextWatcher;
import app.extensions.ViewUtils;

/**
 * Serves as the address adapter's pick callback and as the location listener, so list taps arrive
 * in onAddressSelected and location fixes arrive in onLocationReceived.
 */
public class AddressSearchActivity extends BaseMapActivity
        implements AddressAdapter.AddressPickListener, LocationStateListener {

    private ViewGroup addressSearchPanel;
    private TokenEditText searchBar;
    private TextView addressTitle;
    private TextView addressPoint;
    private TextView addressPointSubtitle;
    private LinearLayout tokenContainer;

    private ImageButton voiceSearchButton;
    private View searchProgress;
    private ViewGroup bottomPanel;
    private ViewGroup addressesPanel;
    private RecyclerView addressesList;
    private FloatingActionButton selectAddressButton;
    private PopupWindow hintPopup;

    /**
     * Every handler posts to the main looper. Each kind of delayed work has its own handler, so
     * removeCallbacksAndMessages(null) on one of them cancels only that work: the map-settle or
     * click work, the search debounce, the 5-second panel loop, the near-drivers requests, or
     * nothing yet on delayHandler.
     */
    private Handler mainHandler;
    private Handler searchHandler;
    private Handler nearDriversHandler;
    private Handler locationHandler;
    private Handler delayHandler;

    private FrameLayout mapContainer;
    private FrameLayout mapPanel;
    private AddressMapView mapView;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton locationButton;
    private View zoomControls;

    private AddressAdapter addressAdapter;

    /**
     * When true, the screen was the entry point, so the chosen address is delivered by starting
     * MainActivityV2 rather than by setResult, and leaving the screen with back also opens
     * MainActivityV2.
     */
    private boolean openFirst;
    /**
     * Point kind from the "point" extra, -1 when absent. Titles read 0 as departure, 1 as
     * destination and anything else as an added point, and checkAddressComplete applies its
     * stricter rules only to 0.
     */
    private int pointType;
    private String title;
    /**
     * Address shown in the bottom panel. The floating button confirms it, and selectAddress
     * replaces it.
     */
    private RoutePointResponse previousAddress;
    /**
     * Route points already in use. Any search result that isSame() as one of them is left out of
     * addresses.
     */
    private ArrayList<RoutePointResponse> neighbourAddresses;
    /**
     * The same list instance is handed to the adapter in initViews, so it is cleared and refilled
     * in place rather than replaced once the views exist.
     */
    private ArrayList<RoutePointResponse> addresses = new ArrayList<>();
    /**
     * Null on a fresh launch, which makes setupInitialState work out search mode from the city
     * settings. After a restore it holds whether the list panel was visible and is used as is.
     */
    private Boolean addressesListVisible;
    /**
     * Map position of the last map-address request. Results for any other position are dropped as
     * stale.
     */
    private LatLngPoint previousLatLng;
    /**
     * Once true, moveToCurrentLocation and moveToCoordinates stop overriding the zoom level.
     */
    private boolean wasZoomed;
    /**
     * Set in onCreate from the feature flags. When false, updatePolygons does nothing and map
     * requests carry no polygon.
     */
    private boolean hasPolygonSupport;

    private ImageView markerView;
    private MarkerAnimator markerAnimator;

    /**
     * Polygons drawn last time. updatePolygons compares their ids with the newly found set to
     * decide whether to redraw.
     */
    private List<MapPolygon> polygons = new ArrayList<>();
    private VectorLayer vectorLayer;

    /**
     * A place other than the current city that narrows the search. It is shown as a token beside
     * the search bar and is passed to AddressRequest; it is null when the current city applies.
     */
    private Integer chosenPlaceId;
    private String chosenPlaceName;
    private String chosenPlaceDescription;

    /**
     * True from the moment a request is issued or debounced until its result or error event
     * arrives. It switches the search bar between the progress indicator and the voice button.
     */
    private volatile boolean addressesLoading;

    /**
     * Only consulted in showAddress, and only for the departure point, to decide whether near
     * drivers are fetched for the shown address.
     */
    private volatile boolean showNearDrivers;
    /**
     * Read in onLocationReceived. While false, a location fix may recentre the map when the
     * previous address has no coordinates.
     */
    private volatile boolean firstInteractWithMap;

    /**
     * onCreate dereferences this field and userSettings, so both must be set before onCreate runs.
     * attachToActivity passes this activity to the component's inject for that purpose.
     */
    public Analytics analytics;

    public UserSettings userSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_search);

        FeatureFlags features = userSettings.getFeatures();
        // A null flag object or a null polygons flag both count as disabled.
        hasPolygonSupport = features != null && features.getPolygonsEnabled() != null && features.getPolygonsEnabled();

        analytics.trackScreenOpened();

        // A fresh launch reads the intent extras. A restore reads the same keys plus the list
        // contents, the map position and the zoom that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            openFirst = intent.getBooleanExtra("address_search_open_first", false);
            pointType = intent.getIntExtra("point", -1);
            title = intent.getStringExtra("title");
            previousAddress = intent.getParcelableExtra("previous_address");
            neighbourAddresses = intent.getParcelableArrayListExtra("neighbour_addresses");
            showNearDrivers = intent.getBooleanExtra("need_show_near_drivers", false);
            firstInteractWithMap = false;
        } else {
            openFirst = savedInstanceState.getBoolean("address_search_open_first", false);
            pointType = savedInstanceState.getInt("point", -1);
            title = savedInstanceState.getString("title");
            previousAddress = savedInstanceState.getParcelable("previous_address");
            addresses = savedInstanceState.getParcelableArrayList("addresses");
            addressesListVisible = savedInstanceState.getBoolean("addresses_list_visible");
            neighbourAddresses = savedInstanceState.getParcelableArrayList("neighbour_addresses");
            previousLatLng = savedInstanceState.getParcelable("latlng_prev");
            int placeId = savedInstanceState.getInt("CHOSEN_PLACE_ID", -1);
            // A Bundle int cannot hold null, so -1 stands for "no chosen place", matching the
            // write in onSaveInstanceState.
            chosenPlaceId = placeId == -1 ? null : Integer.valueOf(placeId);
            chosenPlaceName = savedInstanceState.getString("CHOSEN_PLACE_NAME");
            chosenPlaceDescription = savedInstanceState.getString("CHOSEN_PLACE_DESCRIPTION");
            // The zoom defaults to 17.0 when the key was never saved.
            zoomLevel = savedInstanceState.getDouble("current_zoom_level", 17.0);
            wasZoomed = savedInstanceState.getBoolean("was_zoomed", false);
            showNearDrivers = savedInstanceState.getBoolean("need_show_near_drivers", false);
            firstInteractWithMap = savedInstanceState.getBoolean("first_interact_with_map", false);
        }

        // A previous address that has a place id, and a place level of null or 1, overrides the
        // chosen place. For example, an address with place id 42 and level 1 makes 42 the chosen
        // place, even over a restored value.
        if (previousAddress != null && previousAddress.getPlaceId() != null && (previousAddress.getPlaceLevel() == null || previousAddress.getPlaceLevel().intValue() == 1)) {
            chosenPlaceId = previousAddress.getPlaceId();
            chosenPlaceName = previousAddress.getPlaceName();
            chosenPlaceDescription = previousAddress.getPlaceDescription();
        }

        // A chosen place equal to the current city is dropped. No token is shown, and requests
        // carry a null place id.
        if (chosenPlaceId != null && chosenPlaceId.equals(Session.getInstance().getCurrentCity().getId())) {
            chosenPlaceId = null;
            chosenPlaceName = null;
            chosenPlaceDescription = null;
        }

        mainHandler = new Handler(Looper.getMainLooper());
        searchHandler = new Handler(Looper.getMainLooper());

        nearDriversHandler = new Handler(Looper.getMainLooper());
        // Polling starts before initViews. Its first run waits 5 seconds and checks that mapView
        // and addressSearchPanel are non-null before touching them.
        startNearDriversPolling();

        locationHandler = new Handler(Looper.getMainLooper());
        delayHandler = new Handler(Looper.getMainLooper());

        // Runs last because the adapter and setupInitialState read chosenPlaceId, addresses and
        // the other fields set above.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The EditText text restored by the superclass can change which search icon should be
        // visible, so the icons are recomputed afterwards.
        updateSearchIconsState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("address_search_open_first", openFirst);
        outState.putInt("point", pointType);
        outState.putString("title", title);
        outState.putParcelable("previous_address", previousAddress);
        outState.putParcelableArrayList("addresses", addresses);
        // Saving the visibility makes addressesListVisible non-null on restore, so
        // setupInitialState reuses it instead of the city's open-search settings.
        outState.putBoolean("addresses_list_visible", addressesPanel.getVisibility() == View.VISIBLE);
        outState.putParcelableArrayList("neighbour_addresses", neighbourAddresses);
        if (mapView != null) {
            // Lets a restored screen recentre on the same spot and treat map results for that spot
            // as current.
            outState.putParcelable("latlng_prev", LatLngPoint.Companion.fromMapPos(mapView.getFocusPos()));
        }
        outState.putInt("CHOSEN_PLACE_ID", chosenPlaceId == null ? -1 : chosenPlaceId);
        outState.putString("CHOSEN_PLACE_NAME", chosenPlaceName);
        outState.putString("CHOSEN_PLACE_DESCRIPTION", chosenPlaceDescription);
        outState.putString("text", searchBar.getText().toString());
        outState.putDouble("current_zoom_level", zoomLevel);
        outState.putBoolean("was_zoomed", wasZoomed);
        outState.putBoolean("need_show_near_drivers", showNearDrivers);
        outState.putBoolean("first_interact_with_map", firstInteractWithMap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added only when location permission is held, but onStop removes it
        // unconditionally.
        if (checkLocationPermission()) {
            locationProvider.addListener(this);
            GpsLocator.Companion.requestUpdates(locationProvider, null);
        }
        eventBus.d(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        locationProvider.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // The map listener is detached first so that no map callback reaches the activity while it
        // is being torn down.
        if (mapView != null) {
            mapView.setMapEventListener(null);
        }
        markerAnimator.release();
        markerAnimator = null;
        // Clearing every handler cancels the pending 350 ms settle work, the 1-second debounce,
        // the 5-second loop and the 10-second near-drivers request, so none of them runs against a
        // destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        searchHandler.removeCallbacksAndMessages(null);
        stopNearDriversPolling();
        locationHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public View getAnchorView() {
        // While the bottom address panel is visible it becomes the snackbar anchor, so messages
        // appear above it rather than over it.
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            return bottomPanel;
        }

        return super.getAnchorView();
    }

    @Override
    protected void initViews() {
        super.initViews();

        addressSearchPanel = (ViewGroup) findViewById(R.id.address_search_panel);
        searchBar = (TokenEditText) findViewById(R.id.search_bar);
        voiceSearchButton = (ImageButton) findViewById(R.id.btnVoiceSearch);
        searchProgress = findViewById(R.id.pbSearching);
        tokenContainer = (LinearLayout) findViewById(R.id.token_container);
        // Tapping the place token recentres the map on that place and hides the bottom panel. It
        // does nothing when the place is not in placesStorage or lacks coordinates.
        tokenContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mapView != null) {
                    Place geocode = DateUtils.findPlace(chosenPlaceId, placesStorage.getPlaces());
                    if (geocode != null && geocode.getLatitude() != null && geocode.getLongitude() != null) {
                        MapPos pos = MapUtils.Companion.toMapPos(geocode.getLongitude().doubleValue(), geocode.getLatitude().doubleValue());
                        updatePolygons(pos);
                        mapView.setFocusPos(pos, 0.3f);
                        hideBottomPanel();
                    }
                }
            }
        });
        markerView = (ImageView) findViewById(R.id.marker);
        markerAnimator = new MarkerAnimator(markerView, 0.85f, 1.3f, 1500);

        addressSearchPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself on the first layout, so the offset is added only
                // once. Any later layout pass would otherwise keep adding to the list's top
                // margin.
                addressSearchPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Push the addresses list below the search panel
                ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) addressSearchPanel.getLayoutParams();
                ViewGroup.MarginLayoutParams addressPanelParams = (ViewGroup.MarginLayoutParams) addressesPanel.getLayoutParams();

                // For example, a top margin of 40, a bottom margin of 8 and a panel height of 56
                // push the list down by 104. The top margin already includes the status bar height
                // added further down, because this listener runs after that change.
                int offset = panelParams.topMargin + panelParams.bottomMargin + addressSearchPanel.getMeasuredHeightAndState();
                addressPanelParams.topMargin += offset;
                addressesPanel.setLayoutParams(addressPanelParams);
            }
        });

        bottomPanel = (ViewGroup) findViewById(R.id.bottom_panel);
        ViewGroup.LayoutParams bottomPanelLayoutParams = bottomPanel.getLayoutParams();
        // Anchoring applies only when the panel sits in a CoordinatorLayout with
        // BottomAnchorSnackBarBehavior; other layouts are left untouched.
        if (bottomPanelLayoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) bottomPanelLayoutParams).getBehavior();
            if (behavior instanceof BottomAnchorSnackBarBehavior) {
                ((BottomAnchorSnackBarBehavior) behavior).setAnchored(true);
                bottomPanel.requestLayout();
            }
        }
        selectAddressButton = (FloatingActionButton) bottomPanel.findViewById(R.id.select_address);
        addressTitle = (TextView) bottomPanel.findViewById(R.id.address_title);
        addressPoint = (TextView) bottomPanel.findViewById(R.id.address_point);
        addressPointSubtitle = (TextView) bottomPanel.findViewById(R.id.address_point_subtitle);

        zoomControls = findViewById(R.id.zoom_controls);

        zoomInButton = (ImageButton) zoomControls.findViewById(R.id.zoom_in);
        zoomOutButton = (ImageButton) zoomControls.findViewById(R.id.zoom_out);
        locationButton = (ImageButton) zoomControls.findViewById(R.id.location);
        locationButton.setVisibility(View.GONE);
        zoomControls.findViewById(R.id.driver_position).setVisibility(View.GONE);

        addressesPanel = (ViewGroup) findViewById(R.id.addresses_panel);
        addressesList = (RecyclerView) addressesPanel.findViewById(R.id.addresses_list);
        addressesList.addItemDecoration(new AddressItemDecoration(this));
        addressesList.setLayoutManager(new InconsistencyFreeLinearLayoutManager(AddressSearchActivity.this));
        // The adapter is given the chosen place id, or the current city id when none is chosen,
        // together with the shared addresses list.
        addressAdapter = new AddressAdapter(this, chosenPlaceId == null ? Session.getInstance().getCurrentCity().getId() : chosenPlaceId.intValue(), addresses, this);
        addressesList.setAdapter(addressAdapter);

        FontUtils.apply(new View[]{searchBar, addressTitle, addressPoint, addressPointSubtitle});

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.d(true);
            actionBar.e(true);
            actionBar.c(R.drawable.back_button);
            actionBar.b(R.string.back);
        }

        // On KitKat and later the status bar is made translucent, so the search panel is moved
        // down by the status bar height to stay visible below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup.MarginLayoutParams toolBarParams = (ViewGroup.MarginLayoutParams) addressSearchPanel.getLayoutParams();
            toolBarParams.topMargin += DateUtils.getStatusBarHeight(this);
            addressSearchPanel.setLayoutParams(toolBarParams);
        }

        // setupListeners needs addressesList, searchBar, voiceSearchButton and
        // selectAddressButton, all found above.
        setupListeners();

        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        mapPanel = (FrameLayout) mapContainer.findViewById(R.id.map_panel);
        // The map view is created in code and added to its panel before setupMapControls, which
        // also applies the initial state.
        mapView = new AddressMapView(this);
        mapPanel.addView(mapView);
        setupMapControls();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Unlike onStart, this registration does not check the location permission first.
        locationProvider.addListener(this);
        GpsLocator.Companion.requestUpdates(locationProvider, null);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Touching the list hides the keyboard. Returning false lets the list still scroll.
        addressesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        // Gaining focus shows cached results if there are any. Otherwise it forces a text request
        // for the current text and hides the bottom address panel. Losing focus is only tracked.
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                analytics.trackSearchFocus(hasFocus);

                if (hasFocus) {
                    if (!addresses.isEmpty()) {
                        showAddressesList();
                    } else {
                        requestAddresses(null, true, true, null);
                        hideBottomPanel();
                    }
                }
            }
        });

        searchBar.setOnImeBackListener(new TokenEditText.ImeBackListener() {
            @Override
            public void onImeBack() {
                hideKeyboard();
            }
        });

        searchBar.addTextChangedListener(new SearchTextWatcher());
        searchBar.setOnKeyListener(new SearchKeyListener());

        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts free-form speech recognition in the app locale under request code 103.
                // The recognised text comes back in onActivityResult.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleManager.getInstance().getLocale().toString());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.address_voice_hint));

                try {
                    startActivityForResult(intent, 103);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AddressSearchActivity.this, R.string.address_voice_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPreviousAddress();
            }
        });
    }

    /**
     * Returns whether the panel was visible, which onBackPressed uses to tell "close the list"
     * from "leave the screen". Hiding the list also fades the centre marker back in.
     */
    public boolean hideAddressesPanel() {
        if (addressesPanel.getVisibility() == View.GONE) {
            return false;
        }

        Animation animationDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animationDown.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        addressesPanel.startAnimation(animationDown);
        ViewUtils.setVisibility(addressesPanel, View.GONE);

        markerView.animate().cancel();
        markerView.animate().alpha(1f).setDuration(300).start();

        return true;
    }

    public void hideBottomPanel() {
        if (bottomPanel != null && bottomPanel.getVisibility() != View.GONE) {
            Animation animationDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            animationDown.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            bottomPanel.startAnimation(animationDown);
            ViewUtils.setVisibility(bottomPanel, View.GONE);
        }
    }

    public void hideTopPanel() {
        if (addressSearchPanel != null && addressSearchPanel.getVisibility() != View.GONE) {
            Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.top_up);
            animationUp.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            addressSearchPanel.startAnimation(animationUp);
            ViewUtils.setVisibility(addressSearchPanel, View.GONE);
        }
    }

    /**
     * Does nothing if the list is already visible. Otherwise it slides the list up and fades the
     * centre marker out while the list covers the map.
     */
    public void showAddressesPanel() {
        if (addressesPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up_without_alpha);
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        addressesPanel.startAnimation(animation);
        ViewUtils.setVisibility(addressesPanel, View.VISIBLE);

        markerView.animate().cancel();
        markerView.animate().alpha(0f).setDuration(150).start();
    }

    public void showTopPanel() {
        if (addressSearchPanel != null && addressSearchPanel.getVisibility() != View.VISIBLE) {
            Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.top_down);
            animationUp.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            addressSearchPanel.startAnimation(animationUp);
            ViewUtils.setVisibility(addressSearchPanel, View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is AddressEditActivity. The edited address takes on the chosen place name and
        // description and is returned with canSelectAnyAddress false, so it always finishes the
        // screen.
        if (resultCode == RESULT_OK && requestCode == 5) {
            RoutePointResponse addr = data.getParcelableExtra("address");
            applyChosenPlaceInfo(addr);
            finishWithAddress(addr, false);
        }

        if (requestCode == 103 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition match is used. It is sent as an input request with text,
            // which becomes a voice-address request.
            if (matches.size() != 0 && matches.get(0) != null) {
                analytics.trackVoiceSearch();
                requestAddresses(null, true, false, matches.get(0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in two stages. If the list was open it is closed and the map state comes
        // back, either showing previousAddress or re-requesting the address at the map centre. The
        // next back press leaves the screen.
        if (hideAddressesPanel()) {
            analytics.trackBack(previousAddress, Session.getInstance().getCurrentCity().getId(), false);
            hideKeyboard();

            if (previousAddress != null) {
                showAddress(previousAddress);
            } else {
                if (mapView != null) {
                    requestAddresses(null, false, true, null);
                }

            }
        } else {
            // Analytics receives the previous address only for the departure point.
            analytics.trackBack(pointType == 0 ? previousAddress : null, Session.getInstance().getCurrentCity().getId(), true);

            if (openFirst) {
                startActivity(new Intent(this, MainActivityV2.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            analytics.trackHomePressed();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void attachToActivity() {
        super.attachToActivity();

        // The component may be null here, in which case nothing is injected.
        ActivityComponent component = activityComponent;
        if (component != null) {
            component.inject(this);
        }
    }

    @Override
    protected void detachFromActivity() {
        super.detachFromActivity();

        eventBus.f(this);
    }

    /**
     * Clearing focus also fires the search bar's focus listener with false, which only records
     * analytics. Any failure is caught and logged so that hiding the keyboard cannot crash the
     * screen.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            searchBar.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
            com.crashlytics.android.a.a("Ошибка на экране 'Поиск адреса': clearEditTextFocus");
        }
    }

    /**
     * Hides the token and forgets the chosen place, so the next request searches the current city.
     */
    private void clearChosenPlace() {
        ViewUtils.setVisibility(tokenContainer, View.GONE);
        chosenPlaceId = null;
        chosenPlaceName = null;
        chosenPlaceDescription = null;
    }

    /**
     * Prefers the last known location and falls back to the cached city centre. A real fix zooms
     * to 17 and sets wasZoomed, while the city fallback zooms to 12 and leaves wasZoomed false, so
     * a later real fix can still zoom in. Returns early when neither is available.
     */
    private void moveToCurrentLocation(boolean animate, boolean requestAddresses) {
        Location location = GpsLocator.Companion.getLastLocation(locationProvider);
        boolean fromCache = false;

        // Fall back to the city center when there is no known location
        if (location == null) {
            GeoPoint cachedPoint = AuthNavigator.getCity();
            if (cachedPoint != null) {
                fromCache = true;
                location = MapUtils.Companion.toLocation(cachedPoint.longitude, cachedPoint.latitude);
            }
        }

        if (location == null) {
            return;
        }

        if (mapView != null) {
            MapPos pos = MapUtils.Companion.toMapPos(location.getLongitude(), location.getLatitude());
            if (!wasZoomed) {
                wasZoomed = !fromCache;
                zoomLevel = fromCache ? 12.0 : 17.0;
                mapView.setZoom((float) zoomLevel, animate ? 0.3f : 0f);
            }
            if (animate) {
                mapView.setFocusPos(pos, 0.3f);
            } else {
                mapView.setFocusPos(pos, 0);
            }
        }

        MapPos pos = MapUtils.Companion.toMapPos(location.getLongitude(), location.getLatitude());
        updatePolygons(pos);

        if (requestAddresses) {
            // Pending settle or click work is cancelled so it cannot issue a second request for
            // the same move.
            mainHandler.removeCallbacksAndMessages(null);
            requestAddresses(pos, false, true, null);
        }
    }

    /**
     * Only non-empty chosen-place values overwrite the address's own place name and description.
     */
    private void applyChosenPlaceInfo(RoutePointResponse addr) {
        if (!TextUtils.isEmpty(chosenPlaceName)) {
            addr.setPlaceName(chosenPlaceName);
        }

        if (!TextUtils.isEmpty(chosenPlaceDescription)) {
            addr.setPlaceDescription(chosenPlaceDescription);
        }
    }

    private void setupInitialState(boolean restorePosition) {
        boolean requested = false;
        boolean requestPlaces = false;

        // Search mode is the saved list visibility when present. On a fresh launch it follows the
        // city flag for the point type. For example, point 0 in a city with openSearchForDeparture
        // opens search mode, while point 1 there needs openSearchForDestination instead.
        boolean searchMode = addressesListVisible == null
                ? (pointType == 0 && AuthNavigator.hasCity() && AuthNavigator.getCity().openSearchForDeparture)
                || (pointType > 0 && AuthNavigator.hasCity() && AuthNavigator.getCity().openSearchForDestination)
                || !restorePosition
                : addressesListVisible;

        if (searchMode) {
            if (previousAddress != null) {
                // Prefills the search bar with the previous address text for the current city and
                // puts the cursor at its end; an empty text puts the cursor at 0.
                searchBar.setText(previousAddress.getAddress(Integer.valueOf(Session.getInstance().getCurrentCity().getId())));
                Integer placeId = Session.getInstance().getCurrentCity().getId();
                searchBar.setSelection(TextUtils.isEmpty(previousAddress.getAddress(placeId)) ? 0 : previousAddress.getAddress(placeId).length());
                showChosenPlaceName();
            } else {
                searchBar.setText("");
                clearChosenPlace();
            }

            // Without cached results, the screen focuses the bar, opens the keyboard and forces a
            // text request. Restored results are simply shown again.
            if (addresses == null || addresses.size() == 0) {
                searchBar.requestFocus();
                showSoftInput();

                requestAddresses(null, true, true, null);
                requested = true;
            } else {
                showAddressesPanel();
            }
        } else if (previousAddress == null) {
            hideBottomPanel();
        }

        // The position is restored in this order: the saved map position, then the previous
        // address coordinates at zoom 17, then the city centre at zoom 12 with a forced place
        // request, and finally the current location.
        if (restorePosition && mapView != null) {
            mapView.setZoom((float) zoomLevel, 0f);

            if (previousLatLng != null) {
                mapView.setFocusPos(previousLatLng.toMapPos(), 0f);
                if (!searchMode) {
                    showChosenPlaceName();
                    showAddress(previousAddress);
                }
            } else if (previousAddress != null) {
                // Zero latitude or longitude is treated the same as missing coordinates.
                if (previousAddress.getLatitude() != null && previousAddress.getLatitude().doubleValue() != 0.0
                        && previousAddress.getLongitude() != null && previousAddress.getLongitude().doubleValue() != 0.0) {
                    moveToCoordinates(previousAddress.getLatitude(), previousAddress.getLongitude(), 17.0);
                    if (!searchMode) {
                        showChosenPlaceName();
                        showAddress(previousAddress);
                    }
                } else {
                    GeoPoint cachedPoint = AuthNavigator.getCity();
                    if (cachedPoint != null) {
                        moveToCoordinates(cachedPoint.latitude, cachedPoint.longitude, 12.0);
                    }
                    requestPlaces = true;
                }

                // requested prevents a second request when search mode has already issued one.
                if (!requested && (addresses == null || addresses.size() == 0)) {
                    requestAddresses(null, true, requestPlaces, null);
                }
            } else {
                // The current-location move requests the address under the marker only when search
                // mode has not already requested addresses.
                moveToCurrentLocation(false, !requested);
            }
        }
    }

    /**
     * The floating button confirms the address already shown, without showing the list. It does
     * nothing when no address is shown.
     */
    private void confirmPreviousAddress() {
        if (previousAddress != null) {
            analytics.trackAddressConfirmed(previousAddress, Session.getInstance().getCurrentCity().getId());
            finishWithAddress(previousAddress, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupMapControls() {
        // The base setup runs first, then this activity's vector layer is added on top for the
        // polygons.
        setupMapLayers(mapView);
        ViewUtils.setVisibility(mapContainer, View.VISIBLE);

        setupInitialState(true);

        updateZoomButtons(mapView, zoomInButton, zoomOutButton);
        // Any move cancels pending work, stops the marker animation and the 5-second loop, and
        // hides the keyboard and all three panels, so nothing covers the map while it is dragged.
        mapView.addMapFocusListener(new AddressMapView.MapFocusListener() {
            @Override
            public void onMoveStarted() {
                mainHandler.removeCallbacksAndMessages(null);

                if (markerAnimator != null) {
                    markerAnimator.stop();
                }

                stopNearDriversPolling();
                hideKeyboard();
                hideAddressesPanel();
                hideTopPanel();
                hideBottomPanel();

                updateZoomButtons(mapView, zoomInButton, zoomOutButton);
            }

            @Override
            public void onMoveFinished() {
                mainHandler.removeCallbacksAndMessages(null);
                updatePolygons(mapView.getFocusPos());

                // Wait until the map settles before requesting the address under the marker
                mainHandler.postDelayed(() -> {
                    // If the map is moving again after the 350 ms wait, this run does nothing. A
                    // finishing activity only detaches its listeners.
                    if (!mapView.isMoving()) {
                        if (isFinishing() || mapView == null) {
                            if (mapView != null) {
                                mapView.removeMapFocusListener(this);
                                mapView.setMapEventListener(null);
                            }
                        } else {
                            startNearDriversPolling();
                            // A changed zoom, say from 17 to 15, is stored and marks wasZoomed so
                            // later moves keep the user's zoom, and the near drivers are redrawn
                            // for the new scale.
                            if (zoomLevel != mapView.getZoom()) {
                                zoomLevel = mapView.getZoom();
                                wasZoomed = true;
                                showNearDrivers(mapView, nearDrivers, true);

                            }

                            if (markerAnimator != null) {
                                markerAnimator.start(300);
                            }

                            // The map-address request uses the settled focus position and is not
                            // forced, so only a forced request makes the result event select the
                            // first address.
                            requestAddresses(null, false, true, null);
                            updateZoomButtons(mapView, zoomInButton, zoomOutButton);
                        }
                    }
                }, 350);
            }
        });

        mapView.setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {

            }

            @Override
            public void onMapClicked(MapClickInfo info) {
                // Pending settle work is cancelled so that only the click's request runs. The
                // click point becomes the new centre and the address is requested there with
                // force, so the first result is selected.
                mainHandler.removeCallbacksAndMessages(null);

                mainHandler.post(() -> {
                    if (isFinishing() || mapView == null) {
                        if (mapView != null) {
                            mapView.setMapEventListener(null);

                        }
                    } else {
                        mainHandler.removeCallbacksAndMessages(null);
                        mapView.setFocusPos(info.getClickPos(), 0.3f);
                        updatePolygons(info.getClickPos());
                        requestAddresses(info.getClickPos(), false, true, null);

                        if (markerAnimator != null) {
                            markerAnimator.start(300);
                        }
                    }
                });
            }

            @Override
            public void onMapIdle() {

            }

            @Override
            public void onMapStable() {

            }
        });

        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Press and hold zooms. ACTION_DOWN starts a continuous zoom and ACTION_UP or
                // ACTION_CANCEL stops it. Returning true on down is what delivers the later up
                // event to this listener.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startZoom(mapView, true);
                        analytics.trackZoomIn(AddressSearchActivity.this.getClass().getSimpleName());
                        zoomInButton.setPressed(true);
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        stopZoom(mapView);
                        zoomInButton.setPressed(false);
                        updateZoomButtons(mapView, zoomInButton, zoomOutButton);
                        return true;
                    }
                }

                return false;
            }
        });

        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startZoom(mapView, false);
                        analytics.trackZoomOut(AddressSearchActivity.this.getClass().getSimpleName());
                        zoomOutButton.setPressed(true);
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        stopZoom(mapView);
                        zoomOutButton.setPressed(false);
                        updateZoomButtons(mapView, zoomInButton, zoomOutButton);
                        return true;
                    }
                }
                return false;
            }
        });

        // Clears the cached locations, then, if the location permission is held, hides every panel
        // and animates to the current location and requests its address.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthNavigator.getCachedLocations().clear();
                if (checkLocationPermission()) {
                    hideAddressesPanel();
                    hideTopPanel();
                    hideBottomPanel();

                    moveToCurrentLocation(true, true);
                }
            }
        });

        zoomControls.setVisibility(View.VISIBLE);
        // Shows the location button and marker only if a location is already known.
        updateLocationMarker(GpsLocator.Companion.getLastLocation(locationProvider));
    }

    @Override
    protected void setupMapLayers(MapView mapView) {
        super.setupMapLayers(mapView);
        // Polygons are drawn into this layer's local data source, which uses the map's base
        // projection.
        vectorLayer = new VectorLayer(new LocalVectorDataSource(mapView.getOptions().getBaseProjection()));
        mapView.getLayers().add(vectorLayer);
    }

    @Override
    public void onLocationReceived(Location location) {
        // Recentres at zoom 17 only while the location marker is still hidden, which is the case
        // before the first fix, and only when the previous address lacks coordinates.
        // updateLocationMarker then makes the marker visible, so later fixes do not move the map.
        if (mapView != null && locationMarker != null && !locationMarker.isVisible()) {
            if (location != null && !firstInteractWithMap && (previousAddress == null || previousAddress.getLatitude() == null || previousAddress.getLatitude() == 0 || previousAddress.getLongitude() == null || previousAddress.getLongitude() == 0)) {
                mapView.setZoom(17.0f, 0f);
                MapPos pos = MapUtils.Companion.toMapPos(location.getLongitude(), location.getLatitude());
                updatePolygons(pos);
                mapView.setFocusPos(pos, 0f);
            }
        }

        PriravikApplication.locationHolder.setLocation(location);
        updateLocationMarker(location);
    }

    @Override
    public void onServiceStateChanged(ServiceState state, Object data) {
        // When the location service stops and location is off, the location button is hidden and
        // the permission check is run again.
        if (state == ServiceState.STOPPED && !isLocationEnabled()) {
            ViewUtils.setVisibility(locationButton, View.GONE);
            checkLocationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array, as happens when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }

        // Only codes 0 and 101 are handled: location updates restart after 500 ms on the search
        // bar's handler. Other codes never reach the superclass.
        if (requestCode == 0 || requestCode == 101) {
            analytics.trackPermissions(permissions, grantResults, AddressSearchActivity.class.getSimpleName());

            restartLocationUpdates(searchBar.getHandler(), 500);

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public String getLocationExplanation(int code) {
        // Any code other than 3001, 3002 and 3003 gets an empty explanation.
        switch (code) {
            case 3001:
                return getString(R.string.location_explanation_search_address);
            case 3002:
            case 3003:
                return getString(R.string.location_explanation_prefs_search_address);
        }

        return "";
    }

    /**
     * Departure without a house id needs a house number. Departure with or without a house id also
     * needs an entrance when entrances are required. Other points need a house id or a house
     * number. For example, a departure with house number 12 and no entrance is complete only when
     * entrances are not required.
     */
    private boolean checkAddressComplete(RoutePointResponse addr) {
        boolean openList = false;
        if (pointType == 0) {
            if (addr.getHouseId() == null) {
                if (!TextUtils.isEmpty(addr.getHouseNumber()) && (!AuthNavigator.isEntranceRequired() || !TextUtils.isEmpty(addr.getEntrance()))) {
                    openList = true;
                }
            } else {
                if (!AuthNavigator.isEntranceRequired() || !TextUtils.isEmpty(addr.getEntrance())) {
                    openList = true;
                }
            }
        } else if (addr.getHouseId() != null || !TextUtils.isEmpty(addr.getHouseNumber())) {
            openList = true;
        }

        // Complete addresses take on the chosen place info here, because they finish the screen
        // straight away.
        if (openList) {
            applyChosenPlaceInfo(addr);
        }

        return openList;
    }

    /**
     * Zero or null coordinates are skipped. The zoom is applied only while the user has not
     * zoomed.
     */
    private void moveToCoordinates(Double lat, Double lng, Double zoom) {
        if (mapView != null && lat != null && lng != null && lat != 0 && lng != 0) {
            MapPos pos = MapUtils.Companion.toMapPos(lng, lat);
            if (!wasZoomed) {
                zoomLevel = zoom.floatValue();
                mapView.setZoom((float) zoomLevel, 0.3f);
            }
            updatePolygons(pos);
            mapView.setFocusPos(pos, 0.0f);
        }
    }

    private void updateLocationMarker(Location location) {
        // The location button is visible only while a location is known.
        ViewUtils.setVisibility(locationButton, location != null ? View.VISIBLE : View.GONE);

        if (location != null && mapView != null && locationMarker != null) {
            locationMarker.setPos(MapUtils.Companion.toMapPos(location.getLongitude(), location.getLatitude()));
            locationMarker.setVisible(true);
        }
    }

    /**
     * A null or empty list clears the layer. Otherwise it adds each polygon geometry in the accent
     * colour with a 1-pixel round-joined outline and skips items of other geometry types. Adding
     * does not clear, so callers clear first.
     */
    private void drawPolygons(List<MapPolygon> polygons) {
        if (polygons != null && !polygons.isEmpty()) {
            for (MapPolygon item : polygons) {
                if (item.getGeometry() instanceof PolygonGeometry) {
                    PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                    Color color = new Color(androidx.core.b.a.c(DateUtils.getThemeColor(this, R.attr.AccentSelectedColor, androidx.core.a.a.a(getApplicationContext(), R.color.AccentSelected)), 255));
                    polygonStyleBuilder.setColor(color);

                    LineStyleBuilder strokeStyleBuilder = new LineStyleBuilder();
                    strokeStyleBuilder.setColor(color);
                    strokeStyleBuilder.setWidth(1.0f);
                    strokeStyleBuilder.setLineJoinType(LineJoinType.LINE_JOIN_TYPE_ROUND);
                    polygonStyleBuilder.setLineStyle(strokeStyleBuilder.buildStyle());

                    Polygon polygon = new Polygon((PolygonGeometry) item.getGeometry(), polygonStyleBuilder.buildStyle());
                    if (vectorLayer.getDataSource() instanceof LocalVectorDataSource) {
                        ((LocalVectorDataSource) vectorLayer.getDataSource()).add(polygon);
                    }
                }
            }
        } else {
            if (vectorLayer.getDataSource() instanceof LocalVectorDataSource) {
                ((LocalVectorDataSource) vectorLayer.getDataSource()).clear();
            }
        }
    }

    private void updatePolygons(MapPos position) {
        if (!hasPolygonSupport) {
            return;
        }
        boolean found;
        // Looks up the polygons within 300 around the position.
        List<MapPolygon> newPolygons = MapUtils.Companion.getPolygons(mapView, position, 300f);
        // Redraw only when the set of polygons around the position has changed
        boolean needsRedraw = polygons.size() != newPolygons.size();
        // The comparison ignores order. For example, old ids {3, 7} and new ids {7, 3} keep the
        // drawing, while new ids {3, 9} redraw it.
        if (!needsRedraw) {
            for (MapPolygon polygon : polygons) {
                found = false;
                for (MapPolygon activePolygon : newPolygons) {
                    if (polygon.getId() == activePolygon.getId()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    needsRedraw = true;
                    break;
                }
            }
        }

        if (needsRedraw) {
            drawPolygons(null);
            drawPolygons(newPolygons);
        }

        // The stored list is always replaced, even when the drawing is kept.
        polygons.clear();
        polygons.addAll(newPolygons);
    }

    /**
     * A list pick with canSelectAnyAddress true, when select-on-map is enabled, keeps the screen
     * open and shows the address on the map. Every other case returns the address, through
     * MainActivityV2 when openFirst is set or through setResult otherwise, and then finishes.
     */
    public void finishWithAddress(RoutePointResponse addr, boolean canSelectAnyAddress) {
        hideKeyboard();

        if (canSelectAnyAddress) {
            analytics.trackAddressSelected(addr, addresses);
        }

        if (canSelectAnyAddress && AuthNavigator.isSelectOnMap()) {
            hideAddressesPanel();
            selectAddress(addr);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("point", pointType);
            resultIntent.putExtra("address", addr);

            if (openFirst) {
                resultIntent.setClass(this, MainActivityV2.class);
                startActivity(resultIntent);
            } else {
                setResult(RESULT_OK, resultIntent);
            }
            analytics.trackAddressChosen();
            finish();
        }
    }

    public void showAddress(RoutePointResponse selectedAddress) {
        // For the departure point with near drivers enabled and real coordinates, near drivers are
        // requested at once for the shown address.
        if (pointType == 0 && showNearDrivers && selectedAddress != null && selectedAddress.getLatitude() != null
                && selectedAddress.getLongitude() != null && selectedAddress.getLatitude() != 0 && selectedAddress.getLongitude() != 0) {
            scheduleNearDrivers(MapUtils.Companion.toLocation(selectedAddress.getLongitude(), selectedAddress.getLatitude()), true);
        }

        // An explicit title wins. Otherwise the title follows the point type: 0 for departure, 1
        // for destination, and anything else for an added point.
        addressTitle.setText(!TextUtils.isEmpty(title) ? title : getString(pointType == 0 ? R.string.PointOfDeparture : pointType == 1 ? R.string.Destination : R.string.AddPoint));

        if (selectedAddress != null) {
            addressPoint.setText(selectedAddress.getAddress(Integer.valueOf(Session.getInstance().getCurrentCity().getId())));
            // The subtitle row is shown only when the subtitle is non-empty.
            ViewUtils.setVisibility(addressPointSubtitle, !TextUtils.isEmpty(selectedAddress.getSubtitle(true)) ? View.VISIBLE : View.GONE);
            addressPointSubtitle.setText(selectedAddress.getSubtitle(true));
        } else {
            addressPoint.setText("");
            ViewUtils.setVisibility(addressPointSubtitle, View.GONE);
        }

        // The bottom panel slides up only when it is not already visible and the map exists.
        if (bottomPanel != null && bottomPanel.getVisibility() != View.VISIBLE && mapView != null) {
            Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            animationUp.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            bottomPanel.startAnimation(animationUp);
            ViewUtils.setVisibility(bottomPanel, View.VISIBLE);
        }
    }

    protected void onNearDriversLoaded(List<NearDriver> drivers) {
        super.showNearDrivers(mapView, drivers, true);
        // A null driver list, as sent by the error handler, is counted as zero drivers.
        int count = drivers != null ? drivers.size() : 0;
        analytics.trackNearDrivers(count);
    }

    /**
     * Shows a picked address on the map without finishing. It clears the token and the search
     * text, recentres unless the map is already at that position, brings back the search panel and
     * makes the address the one the floating button confirms.
     */
    private void selectAddress(RoutePointResponse addr) {
        if (addr == null) {
            return;
        }

        chosenPlaceId = addr.getPlaceId();
        chosenPlaceName = addr.getPlaceName();
        chosenPlaceDescription = addr.getPlaceDescription();

        clearChosenPlace();
        searchBar.setText("");

        if (mapView != null && addr.getLatitude() != null && addr.getLongitude() != null && addr.getLatitude() != 0 && addr.getLongitude() != 0) {
            MapPos pos = MapUtils.Companion.toMapPos(addr.getLongitude(), addr.getLatitude());
            if (!MapUtils.Companion.isSamePosition(pos, mapView.getFocusPos())) {
                mapView.setFocusPos(pos, 0.3f);
            }
        }

        showTopPanel();

        previousAddress = addr;
        showAddress(addr);
    }

    @Override
    public void onAddressSelected(RoutePointResponse addr, boolean fromServer) {
        // A null pick is tracked as an empty address and treated like a back press.
        if (addr == null) {
            analytics.trackEmptyAddress(fromServer);
            onBackPressed();
            return;
        }

        RoutePointResponse.Type addrType = addr.getType();

        // House id 0, village addresses and complete addresses finish immediately. Everything else
        // is refined further on this screen or in the edit screen.
        if ((addr.getHouseId() != null && addr.getHouseId() == 0) || addrType == RoutePointResponse.Type.Village || checkAddressComplete(addr)) {
            finishWithAddress(addr, fromServer);
            return;
        }

        // A pick in the current city removes the token. A pick in a different place becomes the
        // new chosen place and its token is shown.
        if (addr.getPlaceId() != null && addr.getPlaceId().equals(Session.getInstance().getCurrentCity().getId())) {
            clearChosenPlace();
        } else if (addr.getPlaceId() != null && !addr.getPlaceId().equals(chosenPlaceId)) {
            chosenPlaceId = addr.getPlaceId();
            chosenPlaceName = addr.getPlaceName();
            chosenPlaceDescription = addr.getPlaceDescription();
            showChosenPlaceName();
        }

        if (mapView != null && addr.getLatitude() != null && addr.getLongitude() != null && addr.getLatitude() != 0 && addr.getLongitude() != 0) {
            mapView.setFocusPos(MapUtils.Companion.toMapPos(addr.getLongitude(), addr.getLatitude()), 0.3f);
            hideBottomPanel();
        }

        // Picking a city moves the map there and clears the text, so the user can search within
        // it.
        if (addrType == RoutePointResponse.Type.City) {
            searchBar.setText("");
            return;
        }

        if (AuthNavigator.isInlineHouseInput()) {
            // With inline house input, a street pick puts "Street, " in the bar, moves the cursor
            // to the end and shows a 3-second house number hint. Other kinds finish immediately.
            if (addrType == RoutePointResponse.Type.Street) {
                searchBar.setText(addr.getStreet() + ", ");
                searchBar.setSelection(searchBar.getText().length());
                searchBar.requestFocus();

                showHouseNumberHint();
                showSoftInput();
            } else {
                hideKeyboard();
                finishWithAddress(addr, fromServer);
            }

            return;
        }

        if (fromServer) {
            analytics.trackAddressSelected(addr, addresses);
        }

        // Otherwise the address is opened in AddressEditActivity as addr.clone(). Its result comes
        // back under request code 5 in onActivityResult.
        Intent i = new Intent(this, AddressEditActivity.class);
        i.putExtra("point", pointType);
        i.putExtra("address", addr.clone());
        startActivityForResult(i, 5);
    }

    /**
     * Stops any existing chain first so only one runs. The runnable reposts itself every 5 seconds
     * until a map move or onDestroy clears the handler.
     */
    private void startNearDriversPolling() {
        stopNearDriversPolling();
        // Every 5 seconds while the map is idle: show the search panel if no map address request is known, else keep the marker animating
        nearDriversHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapView != null && addressSearchPanel != null && addressSearchPanel.getVisibility() != View.VISIBLE && !mapView.isMoving()) {
                    if (taskManager.getStatus("get_map_addresses", screenTag) == RequestStatus.UNKNOWN) {
                        showTopPanel();

                        if (markerAnimator != null) {
                            markerAnimator.stop();
                        }
                    } else {
                        if (markerAnimator != null) {
                            markerAnimator.pulse();
                        }
                    }
                }

                nearDriversHandler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    private void stopNearDriversPolling() {
        nearDriversHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Any earlier hint is dismissed before the new one is shown, and the new one is dismissed
     * after 3 seconds.
     */
    private void showHouseNumberHint() {
        analytics.trackHouseNumberHint();
        dismissHintPopup();
        hintPopup = HintPopup.Companion.show(searchBar, getString(R.string.LabelHouseNumber));
        searchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissHintPopup();
            }
        }, TimeUnit.SECONDS.toMillis(3));
    }

    /**
     * Nothing is shown without both an id and a name, or when the place is the current city.
     */
    private void showChosenPlaceName() {
        if (chosenPlaceId != null && chosenPlaceName != null) {
            if (chosenPlaceId.equals(Session.getInstance().getCurrentCity().getId())) {
                return;
            }

            ((TextView) tokenContainer.findViewById(R.id.text_value)).setText(chosenPlaceName);
            ViewUtils.setVisibility(tokenContainer, View.VISIBLE);
        }
    }

    /**
     * Dismisses only while the activity is alive and swallows any failure. The reference is always
     * cleared.
     */
    private void dismissHintPopup() {
        if (hintPopup != null) {
            if (isAlive()) {
                try {
                    hintPopup.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }

        hintPopup = null;
    }

    /**
     * While loading, only the progress indicator shows. When idle, the voice button shows only for
     * an empty bar, and neither shows when the bar has text.
     */
    private void updateSearchIconsState() {
        if (addressesLoading) {
            ViewUtils.setVisibility(searchProgress, View.VISIBLE);
            ViewUtils.setVisibility(voiceSearchButton, View.GONE);
        } else {
            if (searchBar.getText().length() == 0) {
                ViewUtils.setVisibility(searchProgress, View.GONE);
                ViewUtils.setVisibility(voiceSearchButton, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(searchProgress, View.GONE);
                ViewUtils.setVisibility(voiceSearchButton, View.GONE);
            }
        }
    }

    private void showAddressesList() {
        int placeId = chosenPlaceId == null ? Session.getInstance().getCurrentCity().getId() : chosenPlaceId;
        // The adapter is refreshed with the current query text and the list scrolls to the top.
        addressAdapter.update(placeId, addresses, searchBar.getText() != null ? searchBar.getText().toString() : "");

        addressesList.scrollToPosition(0);
        // The panel opens only when there are results and the map is still, but the bottom panel
        // hides in any case.
        if (addresses.size() != 0 && !mapView.isMoving()) {
            showAddressesPanel();
        }
        hideBottomPanel();
    }

    private void requestAddresses(MapPos mapPos, boolean byInput, boolean force, String text) {
        addressesLoading = true;
        // Input requests, and all requests when there is no map, search by text. Non-empty text
        // becomes a voice request that also hides the panels; otherwise the search bar text is
        // used.
        if (byInput || mapView == null) {
            if (!TextUtils.isEmpty(text)) {
                taskManager.execute(new AddressRequest("get_voice_addresses", screenTag, pointType, text, false, chosenPlaceId, true));
                hideBottomPanel();
                hideAddressesPanel();
            } else {
                taskManager.execute(new AddressRequest("get_addresses", screenTag, pointType, searchBar.getText().toString(), force, chosenPlaceId, false));
            }
        } else {
            // A map request defaults to the focus position. It carries the selected nearby polygon
            // when polygons are enabled. It records previousLatLng so that results for older
            // positions can be recognised as stale.
            if (mapPos == null) {
                mapPos = mapView.getFocusPos();
            }

            taskManager.execute(new MapAddressRequest("get_map_addresses", screenTag, pointType, force, mapPos,
                                      hasPolygonSupport ? MapUtils.Companion.selectPolygon(MapUtils.Companion.getPolygons(mapView, mapPos, 300f)) : null));
            previousLatLng = LatLngPoint.Companion.fromMapPos(mapPos);
            hideAddressesPanel();
        }

        updateSearchIconsState();
    }

    /**
     * Only one near-drivers request is pending at a time. A fast request runs at once; otherwise
     * it runs after 10 seconds, which together with the result handler forms a repeating refresh.
     */
    private void scheduleNearDrivers(Location location, boolean fast) {
        locationHandler.removeCallbacksAndMessages(null);
        if (fast) {
            locationHandler.post(new NearDriversRunnable(this, location));
        } else {
            locationHandler.postDelayed(new NearDriversRunnable(this, location), 10000);
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetAddressesEvent(AddressesEvent event) {
        if (!isEventFor(event, "get_addresses") && !isEventFor(event, "get_map_addresses") && !isEventFor(event, "get_voice_addresses")) {
            return;
        }

        eventBus.e(event);

        // Results that arrive while the map moves are dropped; the settle work after the move
        // requests again.
        if (mapView.isMoving()) {
            return;
        }

        // Ignore results for a map position that is no longer current
        if (event.position != null && previousLatLng != null && !MapUtils.Companion.isSamePosition(event.position, previousLatLng.toMapPos())) {
            return;
        }

        // Null entries and entries matching a neighbour point are dropped. For example, results A,
        // B and C with B already on the route leave A and C.
        if (event.addresses != null) {
            addresses.clear();

            for (RoutePointResponse addr : event.addresses) {
                if (addr != null) {
                    if (neighbourAddresses != null) {
                        boolean found = false;
                        for (RoutePointResponse neighbourAddress : neighbourAddresses) {
                            if (addr.isSame(neighbourAddress)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            addresses.add(addr);
                        }
                    } else {
                        addresses.add(addr);
                    }
                }
            }

            // A voice result whose first address has a house number is selected directly.
            // Otherwise the spoken query is put in the bar and the list is shown for refinement.
            if (isEventFor(event, "get_voice_addresses") && addresses.size() != 0) {
                RoutePointResponse address = addresses.get(0);
                if (address != null && !TextUtils.isEmpty(address.getHouseNumber())) {
                    selectAddress(address);
                    showAddress(address);
                    hideSoftInput();
                } else {
                    if (!TextUtils.isEmpty(event.query)) {
                        if (searchBar != null) {
                            searchBar.setText(event.query);
                            searchBar.setSelection(event.query.length());
                        }
                    }

                    showAddressesList();
                }
            }

            // A text search that finds nothing for a non-empty query is tracked. The list opens
            // only for forced requests.
            if (isEventFor(event, "get_addresses")) {
                if (addresses.isEmpty() && !TextUtils.isEmpty(event.query)) {
                    analytics.trackNothingFound(event.query);
                }

                if (event.force) {
                    showAddressesList();
                }
            }

            // Map results are ignored while the user is typing. A forced result selects the first
            // address and shows a token only when its place is a real one other than the current
            // city.
            if (isEventFor(event, "get_map_addresses") && !searchBar.hasFocus()) {
                if (event.force && mapView != null && addresses.size() != 0) {
                    RoutePointResponse addr = addresses.get(0);
                    if (addr != null) {
                        selectAddress(addr);
                        searchBar.setText("");

                        chosenPlaceId = addr.getPlaceId();
                        chosenPlaceName = addr.getPlaceName();
                        chosenPlaceDescription = addr.getPlaceDescription();

                        if (addr.getPlaceId() != null && addr.getPlaceId() != 0 && !addr.getPlaceId().equals(Session.getInstance().getCurrentCity().getId())) {
                            showChosenPlaceName();
                        } else {
                            clearChosenPlace();
                        }
                    }
                }

                // An empty map result clears the text and brings back the search panel.
                if (addresses.size() == 0) {
                    searchBar.setText("");
                    showTopPanel();
                }
            }
        } else {
            // A null result list also clears the text for map requests, and always brings back the
            // search panel.
            if (isEventFor(event, "get_map_addresses")) {
                searchBar.setText("");
            }

            showTopPanel();
        }

        // Every handled result ends loading, refreshes the icons and stops the marker animation.
        addressesLoading = false;
        updateSearchIconsState();

        if (markerAnimator != null) {
            markerAnimator.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAddressesErrorEvent(AddressErrorEvent event) {
        if (!isEventFor(event, "get_addresses") && !isEventFor(event, "get_map_addresses") && !isEventFor(event, "get_voice_addresses")) {
            return;
        }

        if (isEventFor(event, "get_map_addresses")) {
            searchBar.setText("");
        }

        showTopPanel();

        addressesLoading = false;
        updateSearchIconsState();

        if (markerAnimator != null) {
            markerAnimator.stop();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetNearDriversEvent(NearDriversEvent event) {
        // The drivers are drawn, and the next refresh is scheduled 10 seconds later at the same
        // location.
        if (!isEventFor(event, "get_near_drivers")) {
            return;
        }

        eventBus.e(event);
        onNearDriversLoaded(event.getDrivers());
        scheduleNearDrivers(event.getLocation(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetNearDriversErrorEvent(NearDriversErrorEvent event) {
        if (!isEventFor(event, "get_near_drivers")) {
            return;
        }

        // A failure draws with a null driver list and does not schedule another refresh.
        onNearDriversLoaded(null);
    }

    /**
     * Debounced text search: a forced input request for whatever the bar holds when it runs.
     */
    private class SearchRequestRunnable implements Runnable {
        @Override
        public void run() {
            requestAddresses(null, true, true, null);
        }
    }

    /**
     * Each edit cancels the pending search and, while the bar has focus, schedules a new one 1
     * second later. For example, typing five letters quickly sends a single request 1 second after
     * the last letter. Text set while the bar is unfocused triggers no request.
     */
    private class SearchTextWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            analytics.trackSearchText(editable.toString());
            updateSearchIconsState();

            if (addressesLoading) {
                addressesLoading = false;
                searchHandler.removeCallbacksAndMessages(null);
            }

            // Debounce the text search
            if (searchBar.hasFocus()) {
                addressesLoading = true;
                searchHandler.postDelayed(new SearchRequestRunnable(), 1000);
            }
        }
    }

    private class SearchKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Delete on an empty bar removes the place token and, while focused, re-runs the
                // search without it after 1 second.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(searchBar.getText().toString())) {
                    if (chosenPlaceId != null) {
                        clearChosenPlace();

                        if (searchBar.hasFocus()) {
                            addressesLoading = true;
                            searchHandler.removeCallbacksAndMessages(null);
                            searchHandler.postDelayed(new SearchRequestRunnable(), 1000);
                        }
                    }
                }

                // Enter only hides the keyboard. Returning false leaves normal key handling in
                // place.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    hideSoftInput();
                }
            }

            return false;
        }
    }

    /**
     * Captures the location at scheduling time, so a delayed run requests drivers for that
     * location even if the map has moved since.
     */
    private class NearDriversRunnable implements Runnable {
        Location location;

        NearDriversRunnable(Context context, Location location) {
            this.location = location;
        }

        @Override
        public void run() {
            taskManager.execute(new NearDriversRequest(location, "get_near_drivers", screenTag));
        }
    }
}
