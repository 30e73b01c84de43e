package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PendingCall;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;

import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener,
        CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback  {


    public static Location lastLocation;
    public static PassengerScreenMode passengerScreenMode;
    public static boolean isAppForeground;
    RelativeLayout bottomSheetLayout;
    boolean bottomPanelVisible;
    private TextWatcher searchTextWatcher;
    LinearLayout bottomPanelLayout;
    private ImageView backIcon;
    TextView pickupText;
    RelativeLayout inRideInfoLayout;
    TextView dropAddressText;
    TextView cancelLabel;
    ImageView dropIcon;
    TextView estimateText;
    Button confirmButton;
    Button cancelButton;
    LinearLayout addPaymentLayout;
    ImageView driverPhotoView;
    TextView cancelRideInitialText;
    TextView driverNameDetailText;
    TextView driverCarText;
    EditText searchEditText;
    TextView addressText2;
    TextView driverStatusText;
    TextView bottomLabel;
    TextView driverRatingText;
    public RelativeLayout adContainer;
    Button requestRideButton;
    RelativeLayout assigningDropLayout;
    PushDialog pushDialog;
    private PaymentOptionDialog paymentOptionDialog;
    TextView cancelText;
    private RelativeLayout bikeRentalLayout;
    TextView cancelledText;
    Dialog cancelDialog2;
    Button confirmButton2;
    private View dividerView;
    Dialog activeDialog;
    RelativeLayout fareLayout;
    Timer refreshTimer;
    public boolean hasActiveBooking;
    LinearLayout bottomLayout3;
    RelativeLayout bidLayout;
    TextView couponCodeText;
    public boolean isPriceLoaded;
    ImageView dropAddNewIcon;
    private View overlayView;
    public SlidingBottomPanelV4 bottomPanel2;
    ImageView callDriverIcon;
    ImageView dropAddNewConfirmImage;
    private ProgressWheel progressWheel;
    TextView cityText;
    ImageView centerPin;
    public DrawerLayout drawerLayout;
    TextView driverRatingText2;
    MenuBar menuBar;
    TextView campaignTitle;
    ImageView driverPhotoImage;
    TopBar topBar;
    TextView bottomLabelText;
    private PokestopHelper pokestopHelper;
    FABViewTest fabViewTest;
    private LinearLayout cancellationLayout;
    private TextView driverNameText2;
    RelativeLayout rootLayout2;
    RelativeLayout bidLayout2;
    private LinearLayout addBookingLayout;
    private boolean isHover;
    RelativeLayout bottomLayout4;
    RelativeLayout assigningBiddingLayout;
    private ImageView searchCancelImg;
    public GoogleMap googleMap;
    private RelativeLayout rentalLayout;
    String driverPhone2;
    TouchableMapFragment mapFragment;
    private TextView driverRatingTextView;
    public MapStateListener mapStateListener;
    private TextView driverEtaText;
    RelativeLayout assigningLayout;
    ImageView myLocationButton;
    boolean addressChanged;
    LinearLayout bidPanel;
    private float defaultScale = 2.0F;
    private float defaultOffset = 0.0F;
    boolean isMapReady2;
    DecimalFormat decimalFormatPrice;
    DecimalFormat decimalFormatDistance;
    ArrayList<PolylineOptions> routePolylines2;
    boolean isRouteDrawn;
    boolean assigningFailed;
    public boolean initialized;
    public boolean isActivityStarting;
    private boolean driverSearchActive;
    String dropAddress;
    boolean isBidRide;
    Integer cancelCount;
    boolean autoAddressFetch;
    Runnable autoSelectRunnable;
    boolean isStreaming;
    private int rideTypeId;
    boolean autoSelectFreeRide;
    private HomeUtil homeUtil;
    private Runnable delayedRunnable;


    /**
     * Refreshes home state on each return to the screen. Nearly all of it runs inside one try, so
     * an exception at any step skips the remaining steps, including the flag resets at the end.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs 400 ms after resume, not inline, so the request-ride options fragment has time to
        // be ready. The "sp_promo_scratched" flag is cleared only after the promo view refreshes,
        // so each scratch refreshes the view once.
        new Handler().postDelayed(() -> {
            if (Prefs.with(HomeActivity.this).getBoolean("sp_promo_scratched", false)) {
                bottomPanel2.getRequestRideOptionsFragment().refreshPromoView();
                Prefs.with(HomeActivity.this).putBoolean("sp_promo_scratched", false);
            }
        }, 400);

        try {
            if (pushDialog != null) {
                pushDialog.refresh();
            }

            dismissDialogFragment();
            showPendingNoDriverHelp();


            // The selected service type wins. When none is selected, the first entry of the
            // service type list is used. When neither exists, isPriceLoaded keeps its previous
            // value.
            if (Data.autoData != null && Data.autoData.getServiceTypeSelected() != null) {
                isPriceLoaded = Data.autoData.getServiceTypeSelected().getPriceShown() == 1;
            } else if (Data.autoData != null && Data.autoData.getServiceTypes() != null && Data.autoData.getServiceTypes().size() > 0 && Data.autoData.getServiceTypes().get(0) != null) {
                isPriceLoaded = Data.autoData.getServiceTypes().get(0).getPriceShown() == 1;
            }

            refreshHomeViews();

            updateMyLocationEnabled();

			Data.refreshActivityState(this);


            // Uses the current pickup location, so it must run after the state refresh above.
            resumeHomeSwitch(HomeActivity.this, getPickupLatLng());


            Utils.hideSoftKeyboard(HomeActivity.this, searchEditText);
            // Everything in this block depends on user and ride data. When redirectIfDataMissing
            // returns true, only the flag resets and the trailing steps below still run.
            if (!redirectIfDataMissing(this)) {
                refreshRideInfo();
                try {
                    // The first resume after creation skips this block, because initialized only
                    // becomes true at the end of this method.
                    if (initialized) {
                        saveDriverBearing();


                        //free roam start
                        if ((!isActivityStarting) && (PassengerScreenMode.P_INITIAL == passengerScreenMode) && !hasActiveBooking
                                && (googleMap != null) && (lastLocation != null) && !isHoverEnabled() && PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, HomeActivity.this)
                                && Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !isBidRide) {
                            // Free roam moves the pickup to the last known device location. It
                            // happens only on the initial screen with no booking, bid ride or
                            // hover mode, with fine location permission granted, and with the
                            // "customer_pickup_free_roam_allowed" pref at 1 (the default). A
                            // failed address lookup is ignored, and the confirm click still runs.
                            try {
                                LatLng pickupLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                // The pickup is set in both Data and Data.autoData so the two
                                // copies agree.
                                Data.setPickupLatLng(pickupLatLng);
                                Data.autoData.setPickupLatLng(pickupLatLng);
                                Log.e("getAddressAsync", "onResume");
                                updateAddressField(pickupLatLng, getFareView(), null,
                                        PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                            } catch (Exception ignored) {
                            }

                            confirmButton.performClick();
                            isMapReady2 = true;
                        }
                        //free roam end


                        if (isAppForeground || addressChanged || PassengerScreenMode.P_RIDE_END == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode || isPoolRideSelected() || canShowRentalBid() || isHoverEnabled() || isStreaming) {
                            updateScreenMode(passengerScreenMode);
                        } else {
                            refreshRideStatus(false);
                        }

                        // The auto-select is deferred 200 ms so it runs after the screen mode
                        // change has been posted.
                        getHandler().postDelayed(autoSelectRunnable, 200);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // isStreaming holds for one resume only and is cleared whether or not the update
                // above ran.
                isStreaming = false;

                try {
                    // autoAddressFetch is cleared only when fetchWalletBalance does not throw.
                    // After a failure it stays set for the next resume.
                    fetchWalletBalance(this, autoAddressFetch);
                    autoAddressFetch = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (Data.autoData.getShowFeedbackThanks()) {
                        drawerLayout.d(Gravity.START);
                        getHandler().postDelayed(() -> DialogPopup.showMessageDialog(HomeActivity.this, getString(R.string.thank_you_for_valuable_feedback)), 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared outside the try, so the thanks message shows at most once, even if
                // showing it failed.
                Data.autoData.setShowFeedbackThanks(false);


                handleDeepLink();

                // An error saved in prefs is cleared before it is shown, so it is shown only once.
                String uploadContactsError = Prefs.with(HomeActivity.this).getString("upload_contacts_error", "");
                if (!"".equalsIgnoreCase(uploadContactsError)) {
                    Prefs.with(HomeActivity.this).putString("upload_contacts_error", "");
                    DialogPopup.alertPopup(HomeActivity.this, "", uploadContactsError);
                }

                refreshResumeState();

                try {
                    pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getUserId());
                } catch (Exception ignored) {
                }

                // A drop with a positive address id that no longer matches a nearby saved place is
                // reopened with the two clicks, so the user confirms it again.
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    // a drop location that is not a saved place is confirmed again
                    if (Data.autoData != null && Data.autoData.getDropLatLng() != null
                            && HomeUtil.getNearBySavedAddress(this, Data.autoData.getDropLatLng(), false) == null
                            && Data.autoData.getDropAddressId() > 0) {
                        dropIcon.performClick();
                        dropAddNewIcon.performClick();
                    }
                    // On first start only, the three text fields show the saved place name when
                    // one is near the pickup. Otherwise they show the raw pickup address.
                    if (isActivityStarting && Data.autoData.getPickupLatLng() != null) {
                        SearchResult searchResult = HomeUtil.getNearBySavedAddress(this, Data.autoData.getPickupLatLng(), false);
                        if (searchResult != null) {
                            pickupText.setText(searchResult.getName());
                            couponCodeText.setText(searchResult.getName());
                            dropAddressText.setText(searchResult.getName());
                        } else {
                            String pickupAddress = Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
                            pickupText.setText(pickupAddress);
                            couponCodeText.setText(pickupAddress);
                            dropAddressText.setText(pickupAddress);
                        }
                    }
                }
            }
            // These flags are reset on every resume, including when data was missing. Each flag
            // affects only the resume that follows the one that set it.
            initialized = true;
            isActivityStarting = false;
            isAppForeground = false;
            addressChanged = false;

            refreshFareState();


            // Below KitKat the app is unsupported, so a blocking dialog is shown.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                DialogPopup.showUnsupportedVersionDialog(this);
            }

            Utils.hideSoftKeyboard(this, searchEditText);

            // The static flag set by AccountActivity asks for a single menu refresh, and it is
            // cleared here.
            if (AccountActivity.updateMenuBar) {
                menuBar.refreshMenu();
                AccountActivity.updateMenuBar = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When a route was drawn, the first regained focus clears the session flags and restarts
     * through the splash screen. isRouteDrawn is cleared first so this fires only once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isRouteDrawn) {
            isRouteDrawn = false;

            // restart the app from the splash screen
            clearSessionFlags();
            Intent intent = new Intent(HomeActivity.this, SplashNewActivity.class);
            intent.putExtra("no_anim", "yes");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Only acts while assigning. Requests failing in any other mode are ignored apart from the
     * assigning state being cleared.
     */
    @Override
    public void onRequestFailed(String message, final int errorCode) {

        clearAssigningState();
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            assigningFailed = false;
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For bid rides, error codes 0 and 1 do not show the no-drivers dialog.
                        // The message and code are kept in driverPhone2 and cancelCount instead.
                        if ((errorCode == 0 || errorCode == 1) && isBidRide) {
                            driverPhone2 = message;
                            cancelCount = errorCode;
                        } else {
                        	showNoDriversDialog(HomeActivity.this, false, message, errorCode);
                        }
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        applyScreenMode(passengerScreenMode);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            });
        }
    }

    public RelativeLayout getMapContainerLayout() {
        return adContainer;
    }

    /**
     * Fills the assigned-driver panel. Any exception stops the remaining view updates, leaving
     * earlier fields set.
     */
    public void refreshRideViews(PassengerScreenMode passengerScreenMode) {
        try {
            driverNameDetailText.setText(Data.autoData.getAssignedDriverInfo().name);
            // An empty car number is cleared as well as a missing one, so text from an earlier
            // ride does not remain.
            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().carNumber)) {
                driverCarText.setText(Data.autoData.getAssignedDriverInfo().carNumber);
            } else {
                driverCarText.setText("");

            }

            if (Data.autoData.getAssignedDriverInfo().getCarImage() != null && !"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getCarImage())) {
                try {

                    driverPhotoImage.setVisibility(View.VISIBLE);
                    // Uses the smaller of the two ASSL scale factors so the 110-unit square stays
                    // square. For example, scales 0.9 and 1.2 give 99 x 99 px.
                    float width = Math.min(ASSL.scaleX(), ASSL.scaleY());
                    Picasso.with(this)
                            .load(Data.autoData.getAssignedDriverInfo().getCarImage())
                            .placeholder(R.drawable.ic_driver_placeholder)
                            .transform(new CircleTransform())
                            .resize((int) (width * 110f), (int) (width * 110f))
                            .centerCrop()
                            .into(driverPhotoImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                driverPhotoImage.setVisibility(View.GONE);
            }

            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getRating())) {
                driverRatingText2.setText(Data.autoData.getAssignedDriverInfo().getRating());
            } else {
                // Only hidden here and never made visible again in this method, so an earlier
                // empty rating keeps the view hidden.
                driverRatingText2.setVisibility(View.GONE);
            }

            if (!getString(R.string.no_promo_code_applied).equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().promoName)) {
                inRideInfoLayout.setVisibility(View.VISIBLE);
                cancelLabel.setText(Data.autoData.getAssignedDriverInfo().promoName);
            } else {
                inRideInfoLayout.setVisibility(View.GONE);
                cancelLabel.setText("");
            }

            // The multiplier shows only when the fare factor is not exactly 1. For example, 1.5
            // displays as "1.5x" formatted with decimalFormatPrice.
            if ((Data.autoData.getFareFactor() > 1) || (Data.autoData.getFareFactor() < 1)) {
                bottomPanelLayout.setVisibility(View.VISIBLE);
                estimateText.setText(decimalFormatPrice.format(Data.autoData.getFareFactor()) + "x");
            } else {
                bottomPanelLayout.setVisibility(View.GONE);
                estimateText.setText("");
            }

            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                updateDriverStatus(passengerScreenMode);
            } else {
                driverStatusText.setText(R.string.ride_in_progress);
            }

            try {
                // A distance that does not parse, or is 0 or less, hides the distance row.
                double distAway = Double.parseDouble(Data.autoData.getAssignedDriverInfo().distance);
                if (distAway > 0) {
                    assigningDropLayout.setVisibility(View.VISIBLE);
                    driverRatingText.setText(decimalFormatDistance.format(distAway));
                } else {
                    assigningDropLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                assigningDropLayout.setVisibility(View.GONE);
            }

            // Forces https on these image URLs. The stored driver info is changed in place.
            Data.autoData.getAssignedDriverInfo().image = Data.autoData.getAssignedDriverInfo().image.replace("http://graph.facebook", "https://graph.facebook");

            try {
                if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().image)) {
                    float width = Math.min(ASSL.scaleX(), ASSL.scaleY());
                    Picasso.with(this)
                            .load(Data.autoData.getAssignedDriverInfo().image)
                            .placeholder(R.drawable.ic_driver_placeholder)
                            .transform(new CircleTransform())
                            .resize((int) (width * 110f), (int) (width * 110f))
                            .centerCrop()
                            .into(driverPhotoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The skip call is sent and also stored as a pending call, so it is recorded even if this
     * request fails. The success callback only logs.
     */
    public void skipRating(Activity activity, String engagementId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("engagement_id", engagementId);
            new HomeUtil().putDefaultParams(params);
            RestClient.getApiService().skipRatingByCustomer(params, new Callback<SettleUserDebt>() {
                @Override
                public void success(SettleUserDebt settleUserDebtResponse, Response response) {
                    Log.info("Home Screen", "skipRatingByCustomer response = " + response);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.error("Home Screen", "skipRatingByCustomer error=" + error.toString());
                }
            });
            MyApplication.getInstance().getPendingCallStore().insertPendingCall(activity, PendingCall.SKIP_RATING_BY_CUSTOMER.getPath(), params);

            try {
                Data.autoData.getFeedbackList().clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setting isAppForeground makes the next resume do a full screen-mode update.
            isAppForeground = true;
            resetAfterRideFeedback(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        super.permissionGranted(requestCode);
        // 1011 centers the map on the user and 1024 starts location updates. Other codes only
        // reach the superclass.
        if (requestCode == 1011) {
            centerOnUserLocation();

        } else if (requestCode == 1024) {
            startLocationUpdates();
        }
    }

    /**
     * The snippet carries the driver user id as text. The anchor at the center plus the bearing
     * rotation turn the icon in place, and zIndex 2 keeps it above lower markers.
     */
    public Marker addDriverMarker(DriverInfo driverInfo, String pickUpLocAddress) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("driver shown to customer");
        markerOptions.snippet(driverInfo.userId + "");
        markerOptions.position(driverInfo.latLng);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.zIndex(2);
        markerOptions.rotation((float) driverInfo.getBearing());
        return driverInfo.addMarker(pickUpLocAddress, HomeActivity.this,
                googleMap, markerOptions);
    }

    public void clearRoutePolylines() {
        try {
            // Nulling the list before redrawing removes the route from the map.
            routePolylines2 = null;
            drawRoutePolylines();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void updateRideButtons() {
        // The call and confirm icons show only when a drop is set and the selected option type is
        // 1.
        if (Data.autoData.getDropLatLng() != null && bottomPanel2.getRequestRideOptionsFragment().getSelectedOption().getOptionType() == 1) {
            callDriverIcon.setVisibility(View.VISIBLE);
            dropAddNewConfirmImage.setVisibility(View.VISIBLE);
        } else {
            callDriverIcon.setVisibility(View.GONE);
            dropAddNewConfirmImage.setVisibility(View.GONE);
        }
    }



    /**
     * Fetches the ride summary and moves to the ride-end screen. Offline, a failed request, a flag
     * other than RIDE_ENDED, or a parse error all fall back to showPromoDialog with the same
     * engagement and promo so it can be retried. An expired session does none of this.
     */
    public void fetchRideSummary(final Activity activity, final String engagementId, Promo promo) {
        if (redirectIfDataMissing(activity)) {
            return;
        }
        if (MyApplication.getInstance().isOnline()) {
            Log.debug("HomeActivityRental", "GetRideSummmary online");
            DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
            HashMap<String, String> params = new HashMap<>();

            params.put("access_token", Data.userData.accessToken);
            params.put("engagement_id", engagementId);
            params.put("show_ride_menu", "0");
            new HomeUtil().putDefaultParams(params);
            RestClient.getApiService().getRideSummary(params, new Callback<ShowPanelResponse>() {
                @Override
                public void success(ShowPanelResponse showPanelResponse, Response response) {
                    // The body is read again as raw bytes because it is parsed here with
                    // JSONObject rather than the typed model.
                    String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                    Log.info("Home Screen", "getRideSummary response = " + responseStr);
                    DialogPopup.dismissLoadingDialog();
                    try {
                        JSONObject jObj = new JSONObject(responseStr);
                        if (!SplashNewActivity.checkIfSessionExpired(activity, jObj)) {
                            int flag = jObj.getInt("flag");
                            if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
                                try {
                                    // When the response has no view type, the current value is
                                    // kept.
                                    int rideEndGoodFeedbackViewType = jObj.optInt("ride_end_good_feedback_view_type",
                                            Data.autoData.getRideEndGoodFeedbackViewType());
                                    Data.autoData.setRideEndGoodFeedbackViewType(rideEndGoodFeedbackViewType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                JSONParser.parseRideEndInfo(activity, jObj);


                                Data.userData.parseUserData(jObj, false);



                                MyApplication.getInstance().getPaymentHolder().parseResponse(jObj);
                                Data.autoData.setEndRideData(JSONParser.parseEndRideData(jObj, engagementId, Data.autoData.getRegionSelected()
                                        .getRegionId()));
                                // The stored session is cleared only after the end-ride data has
                                // been parsed. The screen then switches to ride end.
                                clearStoredSession();
                                if (jObj.has("feedback_info")) {
                                    JSONParser.parseFeedbackReasons(jObj.getJSONArray("feedback_info"));
                                }
                                passengerScreenMode = PassengerScreenMode.P_RIDE_END;

                                applyScreenMode(passengerScreenMode);
                                Utils.hideSoftKeyboard(activity, pickupText);
                                Utils.hideSoftKeyboard(activity, couponCodeText);
                                Utils.hideSoftKeyboard(activity, dropAddressText);
                                refreshRideInfo();
                                showScratchCard(promo);
                            } else {
                                Log.debug("HomeActivityRental", "GetRideSummmary Offline 1");
                                showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again), promo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.debug("HomeActivityRental", "GetRideSummmary offline 2");
                        showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again), promo);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.debug("HomeActivityRental", "GetRideSummmary offline 3");
                    Log.error("Home Screen", "getRideSummary error=" + error);
                    DialogPopup.dismissLoadingDialog();
                    showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again), promo);
                }
            });



        } else {
            showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_desc), promo);
        }
    }
}
