package product.clicklabs.jugnoo.home;
import android.animation.ValueAnimator;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.TimerTask;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.AdapterHelper;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public static Location lastLocation;
    public static PassengerScreenMode passengerScreenMode;
    public static AppInterruptHandler appInterruptHandler;
    RelativeLayout topView;
    RelativeLayout rlProfile;
    TextView searchCartv;
    ImageView menuIcon;
    TextView cancelText;
    TextView etaText5;
    Button selectButton;
    TextView topLeftText;
    RecyclerView rideTypesRecycler;
    RelativeLayout bidLayout;
    RelativeLayout bidLayout2;
    TextView cashbackText;
    Runnable delayedRunnable2;
    RelativeLayout assigningLayout;
    private TextView joinCircleMessage;
    public boolean interruptHandled;
    public boolean hasActiveBooking;
    RelativeLayout bottomLayout4;
    TimerTask bidTimerTask;
    RelativeLayout passengerRequestLayout;
    LinearLayout enterDestinationLayout;
    private RelativeLayout changeLocalityLayout;
    TextView infoText;
    private View dividerView2;
    ImageView locationFocus;
    ImageView locationMarker;
    private ImageView bannerClose;
    private LatLngBounds.Builder boundsBuilder;
    public DrawerLayout drawerLayout;
    Button confirmButton4;
    MenuBar menuBar;
    TextView bookingTypeText;
    FABViewTest fabView;
    LinearLayout bidsContainer;
    RelativeLayout menuLayout;
    public RelativeLayout confirmOfferLayout;
    RelativeLayout offerLayout;
    private LinearLayout bottomButtonsLayout;
    ImageView myLocationButton;
    private TextView durationText;
    private ImageView backImage;
    public GoogleMap googleMap;
    public MapStateListener mapStateListener;
    private TextView topLeftTimerText;
    RelativeLayout bottomLayout;
    ScrollView scrollView;
    LinearLayout carServiceLayout;
    private View cardSeparator;
    ImageView plusImg;
    private View dimOverlayView;
    boolean openDialog;
    private ConstraintLayout bannerLayoutAlt;
    private int pendingBidIndex;
    private float zoomLevel = 2.0f;
    private float maxZoom = 0.0f;
    public float mapPadding;
    private boolean shouldShowBanner;
    String lastAddress;
    private DeepLinkAction deepLinkAction;
    private HomeUtil.SavedAddressState savedAddressState;

    /**
     * Switches the passenger screen for a ride that is accepted, started or arrived. Any missing
     * required key (the getString/getDouble reads) or a non-numeric engagement id throws, is
     * caught below, and leaves the screen unchanged.
     */
    public void handleRideAcceptedResponse(JSONObject jObj, int flagResponse) {
        try {
            {
                // Clears the request state before any new session, engagement or driver ids are
                // written.
                clearRideRequestState();
                ArrayList<String> batchArray = new ArrayList<>();
                Data.autoData.setSessionId(jObj.getString("session_id"));
                resetTip(true);
                Data.autoData.setEngagementId(jObj.getString("engagement_id"));
                Data.autoData.setDriverId(jObj.getString("driver_id"));
                final String userName = jObj.getString("user_name");
                final String userPhoneNo = jObj.getString("phone_no");
                final String userImage = jObj.getString("user_image");
                final String driverCarImage = jObj.getString("driver_car_image");
                final String vehicleImage = jObj.optString("vehicle_image");
                final double locationLatitude = jObj.getDouble("current_location_latitude");
                final double locationLongitude = jObj.getDouble("current_location_longitude");
                final int chatEnabled = jObj.optInt("chat_enabled", 0);

                double customerLatitude, customerLongitude;


                // Pickup falls back in order: server pickup, then the last known device location,
                // then the map camera target. The last branch needs googleMap to be ready.
                if (jObj.has("pickup_latitude")) {
                    customerLatitude = jObj.getDouble("pickup_latitude");
                    customerLongitude = jObj.getDouble("pickup_longitude");

                } else {
                    if (lastLocation != null) {
                        customerLatitude = lastLocation.getLatitude();
                        customerLongitude = lastLocation.getLongitude();
                    }else {
                        customerLatitude = googleMap.getCameraPosition().target.latitude;
                        customerLongitude = googleMap.getCameraPosition().target.longitude;
                    }
                }


                String driverCarNo = "";
                if (jObj.has("driver_car_no")) {
                    driverCarNo = jObj.getString("driver_car_no");
                }

                // Joined with single spaces when present, e.g. "Red" + "Honda" + "City" gives "Red
                // Honda City". If the model is absent, a trailing space stays.
                String carName = "";
                if(jObj.has("vehicle_color")){
                    carName = carName.concat(jObj.optString("vehicle_color") + " ");
                }
                if(jObj.has("vehicle_brand")){
                    carName = carName.concat(jObj.optString("vehicle_brand") + " ");
                }

                if(jObj.has("vehicle_model")){
                    carName = carName.concat(jObj.optString("vehicle_model"));
                }


                int freeRide = 0;
                if (jObj.has("free_ride")) {
                    freeRide = jObj.getInt("free_ride");
                }
                // Used as the ETA, "5", when the response carries none.
                String eta = "5";
                if (jObj.has("eta")) {
                    eta = jObj.getString("eta");
                }
                final String userRating = jObj.getString("rating");

                String requestId = JSONParser.parseRequestId(HomeActivity.this, jObj);


                LatLng pickupLatLng = new LatLng(customerLatitude, customerLongitude);
                Log.e("pickuplogging", "fetchAcceptedDriverInfoAndChangeState" + pickupLatLng);
                // The server address wins. The geocoded address for the pickup point is only the
                // default.
                String address = jObj.optString("pickup_location_address", Data.autoData.getAddressForLatLng(pickupLatLng));
                Data.autoData.setPickupSearchResult(new SearchResult(address, address, "", customerLatitude, customerLongitude));
                JSONParser.parseRideDetails(jObj);
                // A fare factor of 1 leaves fares unscaled when the key is absent.
                double fareFactor = jObj.has("fare_factor") ? jObj.getDouble("fare_factor") : 1d;
                Data.autoData.setFareFactor(fareFactor);
                double fareFixed = 0d;
                String thresholdTime = "";
                int driverCancelCharge = 0;
                double bearing = 0.0;
                try {
                    fareFixed = jObj.optJSONObject("fare_details").optDouble("fare_fixed", 0d);
                    thresholdTime = jObj.optString("cancel_ride_threshold_time", "");
                    driverCancelCharge = jObj.optInt("cancellation_charge", 0);
                    bearing = jObj.optDouble("bearing", 0.0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int preferredPaymentMode = jObj.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal());
                int isPooled = jObj.optInt("is_pooled", 0);
                Schedule schedule = JSONParser.parseSchedule(jObj);
                // Defaults apply when keys are missing: vehicle type 1, operator 0, orange auto
                // icons.
                int vehicleType = jObj.optInt("vehicle_type", 1);
                int engagementVehicleType = jObj.optInt("operator_id", 0);
                String iconSet = jObj.optString("icon_set", VehicleIconSet.ORANGE_AUTO.getName());
                String currency = jObj.optString("currency");
                Double tipAmount = jObj.optDouble("tip_amount");
                String markerIcon = jObj.optString("marker_icon");
                Prefs.with(this).saveString("emergency_no",
                        jObj.optString("emergency_no", getString(production.movex.customer.R.string.police_number)));

                int isCorporateRide = jObj.optInt("is_corporate_ride", 0);
                String cardId = jObj.optString("card_id", "0");
                int rideType = jObj.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal());
                int gpsLockStatus = jObj.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal());
                int fareMandatory = jObj.optInt("fare_mandatory", 0);
                double tipBeforeRequest = jObj.optDouble("tip_provided_before_ride_request", 0.0);
                String driverIdentifier = jObj.optString("driver_identifier", "");

                Data.autoData.setAssignedDriverInfo(new DriverInfo(this, Data.autoData.getDriverId(), locationLatitude,
                        locationLongitude, userName, userImage, driverCarImage, userPhoneNo, userRating,
                        driverCarNo, freeRide, requestId, eta, fareFixed,
                        preferredPaymentMode, schedule, vehicleType, iconSet, thresholdTime,
                        driverCancelCharge, isPooled, "", batchArray, bearing,
                        chatEnabled, engagementVehicleType, currency, markerIcon,
                        tipAmount, isCorporateRide, cardId, rideType, gpsLockStatus, fareMandatory, tipBeforeRequest,
                        driverIdentifier, vehicleImage, carName));

                JSONParser.FuguChannelData fuguChannelData = new JSONParser.FuguChannelData();
                JSONParser.parseFuguChannelDetails(jObj, fuguChannelData);
                Data.autoData.setFuguChannelId(fuguChannelData.getFuguChannelId());
                Data.autoData.setFuguChannelName(fuguChannelData.getFuguChannelName());
                Data.autoData.setFuguTags(fuguChannelData.getFuguTags());
                // parseInt throws on a non-numeric engagement id. That aborts the whole handler
                // before the screen switch.
                MyApplication.getInstance().getFuguHelper().initFuguAccountDetails(Integer.parseInt(Data.autoData.getEngagementId()),
                        new LatLng(locationLatitude, locationLongitude));

                // Any other flag value keeps the current passengerScreenMode.
                if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flagResponse) {
                    passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
                }
                else if (ApiResponseFlags.RIDE_STARTED.getOrdinal() == flagResponse) {
                    // Started rides run handleRideStarted before the mode flips to in-ride.
                    handleRideStarted();
                    passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                }
                else if (ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flagResponse) {
                    passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                }


                // bike rentals go straight to the in-ride screen
                if (rideType == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                }

                // The handler may run off the main thread, so the view switch is posted to the UI
                // thread.
                runOnUiThread(() -> switchPassengerScreen(passengerScreenMode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the stored multi-destination list with Gson. Positions are 1-based, in list
     * order, because the counter is pre-incremented: the first stop gets 1. An empty list yields
     * "[]".
     */
    public String buildMultiDestJson() {
        ArrayList<MultiDestResponse> multiDestResponses = new ArrayList<>();
        int counter = 0;

        for (AutoData.MultiDestData destData : Data.autoData.getMultiDestList()) {
            MultiDestResponse multiDestResponse = new MultiDestResponse(String.valueOf(destData.getLatLng().latitude), String.valueOf(destData.getLatLng().longitude), destData.getAddress(), ++counter);
            multiDestResponses.add(multiDestResponse);
        }
        Gson gson = new Gson();
        return gson.toJson(multiDestResponses);
    }

    public class MultiDestResponse {
        public MultiDestResponse(String latitude, String longitude, String address, int position) {
        }


    }

    /**
     * Animates the FAB container's bottom padding, only in the initial screen mode. Targets are
     * dp-like units scaled by mapPadding and rounded, e.g. with mapPadding 2.0 the value 62 gives
     * (int)(124.5) = 124. The delay flag forces a 300 ms wait, overriding the 250 ms non-init
     * wait.
     */
    public void animateBottomPadding(boolean init, boolean delay) {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                dimOverlayView.setVisibility(View.GONE);
                cardSeparator.setVisibility(View.VISIBLE);
                ValueAnimator adjustPadding;
                int delayTime = 0;
                // A visible locality bar needs the larger 62 offset. With only the divider
                // showing, 22 is enough.
                if (dividerView2.getVisibility() == View.VISIBLE) {
                    if (changeLocalityLayout.getVisibility() == View.VISIBLE) {
                        adjustPadding = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (62 * mapPadding + 0.5f));
                    }else{
                        adjustPadding = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (22 * mapPadding + 0.5f));
                    }
                } else {
                    adjustPadding = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (62 * mapPadding + 0.5f));
                    // The 250 ms wait only applies on non-initial calls, to let the layout settle
                    // first.
                    if (!init) {
                        delayTime = 250;
                    }
                }
                adjustPadding.addUpdateListener(animation -> {
                    // get the value the interpolator is at
                    if (PassengerScreenMode.P_INITIAL == HomeActivity.passengerScreenMode) {
                        int iValue = (Integer) animation.getAnimatedValue();
                        int padding = (int) (iValue);
                        fabView.setBottomPadding(padding);
                    }
                });

                final ValueAnimator finalAdjustPadding = adjustPadding;
                if (delay) {
                    delayTime = 300;
                }
                adjustPadding.setDuration(300);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalAdjustPadding.start();
                    }
                }, delayTime);
            }
        } catch (Exception e) {
        }
        // Runs for every mode, and also after a swallowed exception.
        updateFabVisibility();
    }

    // Re-posts itself every minute while delayedRunnable2 is set
    public void startDriverUpdateTimer() {
        stopDriverUpdateTimer();
        try {
            delayedRunnable2 = new Runnable() {
                @Override
                public void run() {
                    if (appInterruptHandler != null) {
                        appInterruptHandler.onFareRefresh();
                    }
                    // The runnable re-posts itself through the field, so clearing the field is
                    // what breaks the chain.
                    if (delayedRunnable2 != null) {
                        getHandler().postDelayed(delayedRunnable2, 60000L);
                    }
                }
            };
            getHandler().postDelayed(delayedRunnable2, 60000L);
            Log.i("timerUpdateDrivers", "started");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScratchCardRevealed() {

    }

    @Override
    public void onSearchResultClick(SearchResult searchResult, int supportFor) {
        AdapterHelper.handleSearchResultClick(this, searchResult, supportFor);
    }

    @Override
    public void onSearchPre() {

    }

    @Override
    public void onRideTypeSelected(int status) {

    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return null;
    }

    @Override
    public void onCallDriver() {

    }

    @Override
    public void onSearchPost() {

    }

    @Override
    public void onRideConfirmed() {

    }

    @Override
    public void onEditDropConfirmed() {

    }

    @Override
    public void onRentalStationClick(int status) {

    }
}
