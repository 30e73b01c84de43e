package product.clicklabs.jugnoo.home;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.FuguCustomActionModel;
import com.mimevo.home.FreshActivity;

import io.branch.referral.Branch;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomInfoWindow;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    private TextWatcher searchTextWatcher;

    private ImageView animationView;

    public static PassengerScreenMode passengerScreenMode;
    public static AppInterruptHandler appInterruptHandler;

    public static UserMode userMode;


    // Top Bar
    TopBar topBar;

    TextView bottomLabel;

    RelativeLayout pickupContainer;
    ImageView dropPinImage;
    FABViewTest fabView;

    TextView cityText;
    TextView pickupText;
    Button confirmButton;
    Button confirmButton2;
    Button confirmButton3;
    TextView addressText;
    Button cancelButton;
    Button cancelButton2;
    Button startRideButton;
    Button cancelButton3;
    PushDialog pushDialog;
    LinearLayout bottomLayout2;
    RelativeLayout bottomLayout3;
    public SlidingBottomPanelV4 bottomPanel2;
    Marker pickupMarker;
    Marker destinationMarker;
    MenuBar menuBar;
    private PokestopHelper pokestopHelper;
    private TextView bannerText, cancellationText;
    private float zoomLevel = 2;
    private float maxZoom = 0;
    boolean isMapReady2;
    private int driverMarkerState;
    private float markerRotation;
    private Runnable pendingRunnable;
    Timer refreshTimer;

    String dropAddress;

    public DrawerLayout drawerLayout;
    public GoogleMap googleMap;
    TouchableMapFragment mapFragment;
    public MapStateListener mapStateListener;
    public ASSL screenScaler;
    public Gson gson;
    private SearchLocationDB searchLocationDb;
    private ImageView iconImage;
    private Button mapActionButton;
    private Button extraActionButton;
    boolean bottomPanelVisible;
    boolean cameraMoved;
    private boolean cameraSettling;
    private boolean isDialogShowing;
    boolean isBidRide;
    View.OnClickListener clickListener;
    Runnable delayedTask;
    boolean refreshPending;
    boolean updatePending;
    private PartnerWithJugnooDialog.Callback partnerDialogCallback;
    private int selectedPosition;
    private BroadcastReceiver campaignReceiver;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private int retryCount;

    @Override
    public void onDestroy() {
        // All teardown steps share one try, so an exception stops the remaining steps, such as
        // unregistering the receiver or closing the database. super.onDestroy runs in its own try,
        // so it is always reached.
        try {
            getHandler().removeCallbacks(pendingRunnable);
            startService(new Intent(this, DeleteCacheIntentService.class));
            GCMIntentService.clearNotifications(this);
            ASSL.unbindViews(drawerLayout);
            cleanUpSession();
            // The static handler is cleared so code outside the activity stops calling into a
            // destroyed activity.
            appInterruptHandler = null;
            FacebookLoginHelper.release();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(campaignReceiver);
            System.gc();
            searchLocationDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if(null != map){
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

            // Zoom and tilt gestures are disabled, so the camera only changes zoom through code or
            // pans.
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            updateMyLocationEnabled();
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Traffic is enabled only when the preference equals 1. It is never turned off here,
            // so a layer enabled earlier stays on.
            int isTrafficEnabled = Prefs.with(this).getInt("customer_google_traffic_enabled", 0);
            if(isTrafficEnabled == 1){
                googleMap.setTrafficEnabled(true);
            }
            try {
                if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
                    double latitude = getIntent().getDoubleExtra("latitude", Data.latitude);
                    double longitude = getIntent().getDoubleExtra("longitude", Data.longitude);
                    LatLng pLatLng = new LatLng(latitude, longitude);
                    // The location passed in the intent replaces the stored one only if it is more
                    // than 200 (in MapUtils.distance units) from Data's location. Closer values
                    // are ignored, so small differences do not trigger a pickup refresh.
                    if (MapUtils.distance(new LatLng(Data.latitude, Data.longitude), pLatLng) > 200) {
                        Data.latitude = latitude;
                        Data.longitude = longitude;
                        Log.e("pickuplogging", "onMapReady" + Data.autoData.getPickupLatLng());
                        isMapReady2 = true;
                        isLocationUpdating = true;
                    }
                }
                LatLng lng;
                // The default city view at zoom 5 is used in the initial mode when a default
                // location is requested, or whenever both coordinates are exactly zero, which
                // means no fix yet. Otherwise the camera goes to the known location at street zoom
                // 16.
                if (((passengerScreenMode == PassengerScreenMode.P_INITIAL) && Data.useDefaultLocation) || ((Utils.compareDouble(Data.latitude, 0) == 0) && (Utils.compareDouble(Data.longitude, 0) == 0))) {
                    lng = Data.getDefaultLatLng();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 5));
                    resetCancelTimeout();
                    Data.autoData.setLastRefreshLatLng(lng);
                } else {
                    lng = new LatLng(Data.latitude, Data.longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 16));
                    // The last refresh point is only seeded here when none exists. The default
                    // branch above always overwrites it.
                    if (Data.autoData.getLastRefreshLatLng() == null) Data.autoData.setLastRefreshLatLng(lng);
                }
                Log.e("getAddressAsync", "onMapReady");
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    updateAddressField(lng, getFareView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // getTitle() is dereferenced directly, so every marker added to this map needs
                    // a title.
                    if (marker.getTitle().equalsIgnoreCase("pickup location")) {
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Your Pickup Location", "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                        if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED)
                                && Data.autoData.getAssignedDriverInfo() != null
                                && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
                                && shouldShowSaveLocationDialog()) {
                            // The save prompt appears only if the user has not chosen to skip it
                            // and the pickup does not already match a saved address. The marker is
                            // then removed and the camera recentred on the pickup.
                            if (!Prefs.with(HomeActivity.this).getBoolean("skip_save_pickup_location", false)
                                    && null == HomeUtil.findSavedAddress(HomeActivity.this, Data.autoData.getPickupLatLng(), false)) {
                                promptSaveLocation(true);
                                pickupMarker.remove();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
                            }
                        }
                    } else if (marker.getTitle().equalsIgnoreCase("customer_current_location")) {
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, marker.getSnippet(), "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                    } else if (marker.getTitle().equalsIgnoreCase("start ride location")) {
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Start Location", "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                    } else if (marker.getTitle().equalsIgnoreCase("driver position")) {
                        // Driver marker
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Driver Location", "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                    } else if (marker.getTitle().equalsIgnoreCase("driver shown to customer")) {
                        // Driver details open only when driverMarkerState is 1. In other states a
                        // tap on this marker does nothing.
                        if (driverMarkerState == 1) {
                            DriverInfo driver;
                            try {
                                // Drivers are matched by a DriverInfo built from the marker
                                // snippet, so indexOf relies on DriverInfo equality. A missing
                                // driver gives index -1, and the exception is caught, so no dialog
                                // appears.
                                driver = Data.autoData.getDriverInfos().get(Data.autoData.getDriverInfos().indexOf(new DriverInfo(marker.getSnippet())));
                                DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, "Driver Info",
                                        "" + driver.toString(), "Call", "Cancel", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("tel:" + driver.phoneNumber));
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }, true, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (marker.getTitle().equalsIgnoreCase("End Location")) {
                        if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                || passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL)
                                && Data.autoData.getAssignedDriverInfo() != null
                                && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
                                && shouldShowSaveLocationDialog()) {
                            // This works the same way as the pickup prompt, using the drop
                            // location and its own skip preference. It also applies in the final
                            // request mode.
                            if(!Prefs.with(HomeActivity.this).getBoolean("skip_save_drop_location", false)
                                    && null == HomeUtil.findSavedAddress(HomeActivity.this, Data.autoData.getDropLatLng(), false)) {
                                promptSaveLocation(false);
                                destinationMarker.remove();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getDropLatLng()));
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(marker.getTitle()) && "recent".equalsIgnoreCase(marker.getTitle())) {
                        }
                    }

                    // Returning true consumes the click, so the map does not apply its default
                    // behaviour of centring the camera and opening the info window.
                    return true;
                }
            });

            mapStateListener = new MapStateListener(googleMap, mapFragment, this) {
                boolean cameraMoving, cameraGestured;

                @Override
                public void onMapReleased() {
                }

                @Override
                public void onCameraPositionChanged(CameraPosition cameraPosition) {
                    Log.d("camera position is", "--> " + cameraPosition.zoom);
                    // markerRotation holds the zoom from the previous callback (set below), so
                    // marker sets are rebuilt only when the zoom changes, not on pure pans.
                    if (markerRotation != cameraPosition.zoom) {
                        // Zoom bands: above 17 shows saved addresses with text, between 12 and 17
                        // without text, below 10 removes them. Exactly 17, and the range from 10
                        // to 12, change nothing and keep the current state. The state check stops
                        // repeated rebuilds within a band.
                        if (savedAddressState != HomeUtil.SavedAddressState.MARKER_WITH_TEXT && cameraPosition.zoom > 17f) {
                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, true, passengerScreenMode);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER_WITH_TEXT;
                            homeUtil.addRecentSearchMarkers(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
                        } else if (savedAddressState != HomeUtil.SavedAddressState.MARKER && cameraPosition.zoom < 17f && cameraPosition.zoom > 12f) {
                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, false, passengerScreenMode);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER;
                            homeUtil.addRecentSearchMarkers(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
                        } else if (cameraPosition.zoom < 10f) {
                            homeUtil.removeSavedAddressMarkers(googleMap);
                            savedAddressState = HomeUtil.SavedAddressState.BLANK;
                            homeUtil.removeRecentSearchMarkers(googleMap);
                        }
                    }
                    markerRotation = cameraPosition.zoom;
                }

                @Override
                public void onMapTouched() {
                    cameraGestured = true;
                    confirmButton3.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMapSettled() {
                    boolean pickupLocationFound = false;
                    FreshActivity.setShouldRefreshAddress(HomeActivity.this, false);
                    try {
                        updateRecenterButton();
                        // The && binds tighter than ||, so this reads as (free roam allowed and
                        // not a bid ride) or bottomPanelVisible; a visible bottom panel forces a
                        // pickup update even when free roam is off or the ride is a bid.
                        if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1
                                && !isBidRide || bottomPanelVisible) {
                            Log.e("findADriverAndGeocode", "onMapSettled");
                            // With the bottom panel visible the pickup comes from the current
                            // location, not the camera target. The flag is then cleared, so only
                            // the first settle after the panel opens takes this path.
                            pickupLocationFound = updatePickupLocation(bottomPanelVisible ? getCurrentLatLng() :
                                            googleMap.getCameraPosition().target,
                                    isMapReady2, cameraMoving, cameraGestured);
                            bottomPanelVisible = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These are reset after the pickup update so that call still sees whether this
                    // settle came from camera movement and from a user gesture.
                    cameraSettling = false;
                    cameraMoving = false;
                    cameraGestured = false;
                    if (Data.userData != null && pokestopHelper != null) {
                        // In the initial mode, pokestops are skipped when updatePickupLocation
                        // reported a found location. They refresh in every other mode and whenever
                        // no pickup was found.
                        if (!(PassengerScreenMode.P_INITIAL == passengerScreenMode && pickupLocationFound)) {
                            pokestopHelper.update(googleMap.getCameraPosition().target, Data.userData.getCity());
                        }
                    }
                }

                @Override
                public void onMapUnsettled() {
                    cameraMoving = true;
                    // Any camera movement marks the map as ready, so the next settle is treated as
                    // user or camera driven rather than as the first load.
                    isMapReady2 = true;
                    cameraMoved = false;
                    isDialogShowing = false;

                }

                @Override
                public void onCameraIdle() {
                }
            };

            confirmButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            confirmButton2.setOnClickListener(clickListener);
            confirmButton3.setOnClickListener(clickListener);
            mapActionButton.setOnClickListener(clickListener);
            extraActionButton.setOnClickListener(clickListener);
            pokestopHelper = new PokestopHelper(this, googleMap, screenScaler);
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (userMode == null) {
                userMode = UserMode.PASSENGER;
            }
            // Defaults are filled in before initialiseScreen, which reads the current user and
            // screen mode. Modes already set by an earlier instance are kept, because these fields
            // are static.
            if (passengerScreenMode == null) {
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
            }
            initialiseScreen();
            loadRideTypes(true);
            resumeScreenForMode();
            // This runs after a 500 ms delay so the screen is set up first. It opens the pickup or
            // drop search only when no drop is set and no ride is scheduled.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Data.autoData != null) {
                        if (Data.autoData.getDropLatLng() == null) {
                            if (!isRideScheduled()) {
                                pickupContainer.performClick();
                            }
                        }
                    }
                }
            }, 500);
            cancellationText.setVisibility(View.GONE);
            showPushDialogIfNeeded();
            getUserAddressFetcher().fetch(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Open the activity whose class name is set in Data, if any
        try {
            // The value is resolved as a class name relative to the package. Any failure,
            // including an unknown name, is caught and the launch is skipped.
            if (!"".equalsIgnoreCase(Data.launchActivityName)) {
                @SuppressWarnings("uncheck")
                Class activityClass = Class.forName(this
                        .getPackageName() + "." + Data.launchActivityName);
                startActivity(new Intent(this, activityClass));
                overridePendingTransition(R.anim.hold, R.anim.hold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Branch.X(this).A0(Data.userData.userIdentifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pending unverified-login data is cleared on every map-ready call.
        Prefs.with(this).putString("login_unverified_data_type","");
        Prefs.with(this).putString("login_unverified_data","");
        try {
            // The bundle extra may be missing, which throws here. The finally block still clears
            // state_restore_needed, so a restore is attempted at most once per flag.
            if(getIntent().getBundleExtra("app_switch_bundle")
                    .getBoolean("internal_app_switch", false)
                    && Prefs.with(this).getInt("state_restore_needed", 0)==1) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshRideStatus(false);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Prefs.with(this).putInt("state_restore_needed", 0);
        }
        // The menu and bottom panel are refreshed after 500 ms, each in its own try, so a failure
        // in one does not skip the other.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    menuBar.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bottomPanel2.getOptionsFragment().updateOptions();
                    updateBottomPanel(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }


    private boolean isLocationUpdating;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("event")) {
            if (intent.getStringExtra("event").equalsIgnoreCase("ride_accepted"))
                GAUtils.event("Rides ", "Home ", "Ride Accepted Push Clicked ");
        }
        try {
            // The payload is parsed with Gson, and a null result or bad JSON ends up in the catch.
            if (intent.getExtras() != null && intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")) {
                Log.i("Home Screen", "onNewIntent: Fugu Broadcast received");
                String paylaod = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
                FuguCustomActionModel action = gson.fromJson(paylaod, FuguCustomActionModel.class);
                // Only a non-null deep index other than -1 opens a link. The ride history index
                // also carries the order id and the FEED product type.
                if (null != action.getDeepIndex() && -1 != action.getDeepIndex()) {
                    Data.deepLinkIndex = action.getDeepIndex();
                    if (action.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()) {
                        Data.deepLinkOrderId = action.getOrderId();
                        Data.deepLinkProductType = ProductType.FEED.getOrdinal();
                    }
                    MenuAdapter.prepareForDeepLink(this);
                    DeepLinkAction.openPendingDeepLink(this, getPickupLatLng());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        try {
            // Map updates are paused and the driver bearing saved only in passenger mode. The push
            // dialog keeps its video position in every mode.
            if (userMode == UserMode.PASSENGER) {
                pauseMapUpdates();
                saveDriverBearing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The video position is saved before super.onPause so it is kept when the dialog is
        // restored.
        if (pushDialog != null) {
            pushDialog.saveVideoPosition();
        }
        super.onPause();
    }


    @Override
    protected void onRestart() {
        super.onRestart();


    }


}
