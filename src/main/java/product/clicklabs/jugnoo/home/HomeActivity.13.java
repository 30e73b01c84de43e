package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.util.ArrayList;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogModeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
        SafetyInfoDialog.Callback
{
    public static Location lastLocation;
    public static UserMode userMode;
    public static PassengerScreenMode passengerScreenMode;
    RelativeLayout bottomSheetLayout;
    Marker pickupMarker;
    private RelativeLayout bottomInfoLayout;
    RelativeLayout pickupContainer;
    TextView reviewsTitleText;
    Marker driverArrivingMarker;
    private ConstraintLayout bannerLayout;
    TextView headerText;
    RelativeLayout carRideLayout;
    Marker customerMarker;
    private String campaignImageUrl;
    TextView destinationText;
    LinearLayout bidsContainer;
    Marker driverMarker;
    ImageView centerPin;
    DiscreteScrollView badgesScrollView;
    LinearLayout scheduleLayout;
    PolylineOptions polylineOptions;
    private TextView statusInfoText;
    Button confirmButton;
    TextView fareText;
    Button callButton;
    ImageView bidArrowImage;
    RatingBarMenuFeedback feedbackRatingBar;
    Button feedbackSkipButton;
    private RelativeLayout bottomBarLayout2;
    LinearLayout bottomLayout;
    FeedbackReasonsAdapter feedbackReasonsAdapter;
    private TrackingLogHelper trackingLogHelper;
    BadgesAdapter badgesAdapter;
    private TextView tipText;
    private ApiFetchUserAddress fetchUserAddressApi;
    EditText searchEditText;
    Button addStopButton;
    TextView chargeText;
    Button refreshStationsButton;
    public RelativeLayout rentalLayout;
    private Button preDropCancelButton;
    private PaymentOptionDialog paymentOptionDialog;
    private Button preDropConfirmButton;
    Button cancelButton2;
    TextView titleText;
    RelativeLayout notesContainer;
    private RelativeLayout bikeRentalLayout;
    TextView etaValueText;
    Button secondaryButton;
    private RecyclerView bidsRecycler;
    private LinearLayout dialogContainer;
    Button btnRequestRide;
    private TextView bidInfoText;
    Dialog cancelDialog;
    private Button proceedFromSearchButton;
    ImageView backImage;
    private TextView fareEstimateConfirmText;
    TextView offerText;
    ImageView cancelIcon;
    RelativeLayout locationConfirmLayout;
    RelativeLayout bidLayout;
    Timer timer;
    RelativeLayout commentsLayout;
    public boolean hasActiveBooking;
    public boolean isDriverAssigned;
    RelativeLayout addressLayout;
    LinearLayout bottomLayout3;
    private RelativeLayout changeLocalityLayout;
    public boolean confirmRidePending;
    TextView dropAddressText2;
    private LatLng lastLatLng;
    private RelativeLayout favouriteLayout;
    TextView couponCodeText;
    ImageView dropIcon2;
    TextView assigningStatusText;
    private View loadingView;
    public SlidingBottomPanelV4 bottomPanel2;
    TextView bidTimerText;
    private AnimationDrawable loadingAnimation;
    private ProgressWheel progressWheel;
    private RecyclerView sideRecycler;
    LinearLayout confirmOption2Layout;
    TextView cancelRideInitialText;
    ImageView arrowImage;
    private VehiclesTabAdapter vehiclesAdapter;
    LinearLayout bidListLayout;
    TextView distanceText;
    private ImageView endRideTypeImage;
    EditText etCancelReason;
    public DrawerLayout drawerLayout;
    MenuBar menuBar;
    private SearchLocationDB searchLocationDb;
    TopBar topBar;
    RelativeLayout normalOptionsLayout;
    private Button addComplimentText;
    private ImageView dropFavouriteIcon;
    private CardView cardPanel;
    FABViewTest fabView;
    LinearLayout overlayGrid;
    private TextView tutorialBannerText;
    RelativeLayout rootLayout;
    RelativeLayout bidLayout2;
    private boolean isBannerShown;
    RelativeLayout passengerMainLayout;
    private LinearLayout bottomButtonsLayout;
    private ImageView mpesaLogo;
    public GoogleMap googleMap;
    private RelativeLayout topContainer;
    TouchableMapFragment mapFragment;
    private RelativeLayout pickupContainer2;
    private TextView addressText3;
    public MapStateListener mapStateListener;
    private TextView fareTitle1;
    RelativeLayout offerLayout;
    private TextView fareHintText;
    ScrollView scrollView;
    private TextView driverNameText2;
    RelativeLayout rootLayout2;
    private View dimOverlayView;
    private Animation slideAnimation;
    ImageView myLocationButton;
    LinearLayout couponTextContainer;
    private View overlayView;
    TextView distanceFromText;
    private SpecialPickupItemsAdapter specialPickupAdapter;
    private double pickupDistance;
    private float zoomLevel = 2.0f;
    private float maxZoom = 0.0f;
    boolean autoAddressFetch;
    boolean isInitialLoaded;
    boolean isMapReady2;
    public boolean isAutoCancel;
    private String pickupNote;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
    String pendingCoupon;
    private boolean isGpsPollingActive;
    boolean isBidRide;
    String rideNote;
    public boolean isBikeRentalSelected;
    private boolean isDialogShowing;
    boolean isCouponSelected;
    private int selectedVehicleIndex;
    private boolean cameraAnimationDuration;
    private BroadcastReceiver campaignReceiver;
    private Runnable countdownRunnable;
    private int retryCount;
    private boolean interruptHandled;
    private Runnable statusRunnable;

    /**
     * Rebuilds the passenger home screen for the given mode. It only acts when the static userMode
     * is PASSENGER. The whole body sits in one catch-all, so an exception at any step leaves the
     * remaining views as they were and is only printed.
     */
    public void applyPassengerScreenMode(PassengerScreenMode passengerScreenMode2) {
        try {
            if (HomeActivity.userMode == UserMode.PASSENGER) {
                if (customerMarker != null) {
                    customerMarker.remove();
                    customerMarker = null;
                }
                // The pickup marker is removed for every mode except P_INITIAL, but the field is
                // not cleared. The assigning and ride cases below assign a fresh marker to it.
                if (passengerScreenMode2 != PassengerScreenMode.P_INITIAL) {
                    if (this.pickupMarker != null) {
                        this.pickupMarker.remove();
                    }
                }
                // The arriving-driver marker survives only in P_DRIVER_ARRIVED and
                // P_REQUEST_FINAL, so it can be animated in place between those two modes. The
                // catch absorbs the null case when no marker exists yet.
                if (!(passengerScreenMode2 == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode2 == PassengerScreenMode.P_REQUEST_FINAL)) {
                    try {
                        this.driverArrivingMarker.remove();
                        this.driverArrivingMarker = null;
                    } catch (Exception ignored) {
                    }
                }
                // The in-ride driver marker survives only in P_IN_RIDE. lastLatLng is reset
                // together with it, so the next in-ride position starts fresh.
                if (passengerScreenMode2 != PassengerScreenMode.P_IN_RIDE){
                    try {
                        this.driverMarker.remove();
                        this.driverMarker = null;
                    } catch (Exception ignored) {
                    }
                    lastLatLng = null;
                }
                updateFavoriteIcon();
                if (passengerScreenMode2 == PassengerScreenMode.P_RIDE_END) {

                    if (Data.autoData.getEndRideData() != null) {
                        this.badgesAdapter = null;

                        this.scheduleLayout.setVisibility(View.GONE);
                        this.badgesScrollView.setVisibility(View.GONE);
                        findViewById(R.id.cvAdditionalComments).setVisibility(View.GONE);
                        this.addStopButton.setVisibility(View.GONE);

                        this.passengerMainLayout.setVisibility(View.VISIBLE);
                        offerLayout.setVisibility(View.VISIBLE);

                        // Pooled rides with no icon URL fall back to the bundled pool icon.
                        // Otherwise the vehicle icon is loaded, which needs the assigned driver
                        // info to be non-null here.
                        if(Data.autoData.getEndRideData().getIsPooled() == 1 && TextUtils.isEmpty(Data.autoData.getEndRideData().getIconUrl())){
                            endRideTypeImage.setImageResource(R.drawable.ic_history_pool);
                        }else {
                            HomeUtil.loadVehicleIcon(this, endRideTypeImage, Data.autoData.getEndRideData().getIconUrl(), Data.autoData.getAssignedDriverInfo().getVehicleIconSet().getIconInvoice(), true, null);
                        }

                        this.scrollView.scrollTo(0, 0);
                        this.feedbackRatingBar.setScore(0, false);

                        hideHoverInfo();

                        this.favouriteLayout.setVisibility(View.GONE);
                        commentsLayout.setVisibility(View.GONE);
                        this.searchEditText.setText("");

                        // Every feedback reason is unchecked before the adapter refresh, so
                        // reasons ticked on a previous ride do not carry over.
                        for (int i = 0; i < Data.autoData.getFeedbackReasons().size(); i++) {
                            Data.autoData.getFeedbackReasons().get(i).checked = false;
                        }
                        feedbackReasonsAdapter.notifyDataSetChanged();

                        distanceFromText.setText(Utils.formatCurrency(Data.autoData.getEndRideData().getCurrency(), Data.autoData.getEndRideData().finalFare));

                        Data.autoData.getEndRideData().setDriverDetails(Data.autoData.getAssignedDriverInfo().name, Data.autoData.getAssignedDriverInfo().driverId);

                        // A zero bearing means "none stored". The arrived and request-final
                        // branches read this value and fall back to the driver's own bearing when
                        // it is zero.
                        Prefs.with(this).putFloat("driver_bearing", 0f);

                        if (findViewById(R.id.ivDriverImageEndRide) != null && Data.autoData != null) {
                            if (Data.autoData.getAssignedDriverInfo() != null) {
                                Picasso.with(this).load(Data.autoData.getAssignedDriverInfo().image).
                                        transform(new CircleTransform()).
                                        into(((ImageView) findViewById(R.id.ivDriverImageEndRide)));
                                this.driverNameText2.setText(Data.autoData.getAssignedDriverInfo().name);
                            }
                        }

                        MyApplication.getInstance().getDriverLocationLogger().clearLogs();

                        this.polylineOptions = null;
                        this.cameraAnimationDuration = false;

                        findViewById(R.id.llRideEndTotalFareTakeCash).setVisibility(
                                Prefs.with(this).getInt("show_fare_details_at_ride_end", 1) == 1
                                        ? View.VISIBLE : View.GONE);
                        if (Prefs.with(this).getInt("show_take_cash_at_ride_end", 1) == 1) {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.VISIBLE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.GONE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.GONE);
                        }
                        // For Razorpay or M-Pesa rides with the payment row visible, the payment
                        // button is clicked automatically. This is posted so the click runs after
                        // the current layout pass rather than mid-update.
                        if (updatePaymentVisibility() == View.VISIBLE &&
                                ((Data.autoData.getEndRideData().getPaymentMode()) == PaymentOption.RAZOR_PAY.getOrdinal() ||
                                        Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.MPESA.getOrdinal())
                        ) {
                            bottomButtonsLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    bottomButtonsLayout.performClick();
                                }
                            });
                        }

                        if(Prefs.with(this).getInt("force_mpesa_payment", 0) == 1) {
                            addressText3.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getPaymentManager().getPayViaName(this)));
                        }

                    } else
                        applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                } else {
                    this.passengerMainLayout.setVisibility(View.VISIBLE);
                    offerLayout.setVisibility(View.GONE);

                    // A non-zero pickupDistance marks a pending fare-tab switch. It is zeroed
                    // before selectFareTab, so the tab is reselected only once.
                    if (pickupDistance != 0) {
                        pickupDistance = 0;
                        selectFareTab(true);
                    }
                }

                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);

                pickupContainer2.setVisibility(View.GONE);
                bottomInfoLayout.setVisibility(View.GONE);
                bottomBarLayout2.setVisibility(View.GONE);
                rentalLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);

                // Active bike-rental rides start GPS polling instead of the normal bottom-bar
                // refresh. The null checks guard the chained getRideType call.
                if (isRideActive() && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                        && Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    startGpsPolling();
                } else {
                    refreshBottomBar();
                }

                // The countdown runnable and timer view are cleared for every mode except
                // P_ASSIGNING, the only mode that keeps the timer.
                if (passengerScreenMode2 != PassengerScreenMode.P_ASSIGNING) {
                    getHandler().removeCallbacks(countdownRunnable);
                    topBar.timerView.setVisibility(View.GONE);
                }
                cardPanel.setVisibility(View.GONE);

                DriverToPickupPath.INSTANCE.clearPath(passengerScreenMode2);

                switch (passengerScreenMode2) {
                    case P_INITIAL:
                        Log.info("HomeActivityResult", " P_INITIAL");

                        // A new FAB view is built on every P_INITIAL pass and animated in after
                        // 1000 ms. The null check covers a later mode replacing or clearing
                        // fabView before the delay ends.
                        fabView = new FABViewTest(this, dimOverlayView);

                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fabView != null) {
                                    fabView.animateIn();
                                }
                            }
                        }, 1000);

                        GCMIntentService.clearNotifications(this);

                        // Chat count and chat info are reset at the initial screen, so no unread
                        // badge carries into the next ride.
                        Prefs.with(this).putInt("chat_count", 0);
                        Data.autoData.setChatInfo(null);

                        MyApplication.getInstance().getDriverLocationLogger().clearLogs();

                        this.polylineOptions = null;
                        this.cameraAnimationDuration = false;

                        resetMap();
                        // Posted so the layout params are read after rootLayout2 has been laid
                        // out. The 96-unit top margin is scaled by ASSL.xScale() and is used only
                        // when no ride is scheduled; scheduled rides get a zero margin.
                        rootLayout2.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout2.getLayoutParams();

                                if (!isRideScheduled()) {

                                    // An empty drop search text restores the saved destination.
                                    // Otherwise the stored drop address is shown, provided a drop
                                    // LatLng exists.
                                    if (Data.autoData.getDropSearchText().isEmpty()) {
                                        restoreSavedDestination();
                                    } else {
                                        if (Data.autoData.getDropLatLng() != null) {

                                            // The pickup container animates down and the bottom
                                            // sheet animates up only when the destination field
                                            // still shows empty or placeholder text. This avoids
                                            // replaying the animation once a destination is set.
                                            if (destinationText.getText().toString().isEmpty()
                                                    || destinationText.getText().toString().
                                                    equalsIgnoreCase(getResources().
                                                            getString(R.string.enter_destination))
                                                    || destinationText.getText().toString().
                                                    equalsIgnoreCase(getResources().
                                                            getString(R.string.destination_required))
                                            ) {
                                                animateViewDown((ViewGroup) pickupContainer.getParent(),
                                                        pickupContainer,
                                                        true,
                                                        false);
                                                animateViewUp((ViewGroup) pickupContainer.getParent(),
                                                        bottomSheetLayout,
                                                        false,
                                                        false);
                                            }

                                            destinationText.setText(Data.autoData.getDropAddress());
                                            destinationText.setTextColor(getResources().
                                                    getColor(R.color.text_color));
                                            dropAddressText2.setText(Data.autoData.getDropAddress());
                                            dropAddressText2.setTextColor(getResources().
                                                    getColor(R.color.text_color));

                                            pickupContainer.setBackgroundResource(R.drawable.background_white_rounded_bordered);

                                            centerPin.setVisibility(View.VISIBLE);
                                            dropIcon2.setVisibility(View.VISIBLE);
                                            refreshDropViews();
                                        }
                                    }
                                    layoutParams.topMargin = (int) (96 * ASSL.xScale());
                                } else {
                                    layoutParams.topMargin = 0;
                                }
                                rootLayout2.setLayoutParams(layoutParams);
                            }
                        });
                        rootLayout2.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);

                        carRideLayout.setVisibility(View.GONE);

                        normalOptionsLayout.setVisibility(View.VISIBLE);
                        bottomSheetLayout.setVisibility(View.VISIBLE);
                        myLocationButton.setVisibility(View.VISIBLE);
                        changeLocalityLayout.setVisibility(View.GONE);
                        bikeRentalLayout.setVisibility(View.GONE);

                        dialogContainer.setVisibility(View.GONE);

                        resetPanelState();


                        Log.debug("Data.latitude", "=" + Data.latitude);
                        Log.debug("myLocation", "=" + lastLocation);
                        // With no pickup yet, the address is resolved from Data.latitude/longitude
                        // when both are non-zero, and from lastLocation otherwise. If neither is
                        // available, latLng stays null and is passed on as is.
                        if (Data.autoData.getPickupLatLng() == null) {
                            LatLng latLng = null;
                            if (Data.latitude != 0 && Data.longitude != 0) {
                                latLng = new LatLng(Data.latitude, Data.longitude);
                                Log.e("pickuplogging", "case P_INITIAL Data.latitude" + Data.autoData.getPickupLatLng());
                            } else if (lastLocation != null) {
                                latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                Log.e("pickuplogging", "case P_INITIAL mylocation" + Data.autoData.getPickupLatLng());
                            }
                            updateAddressField(latLng, getFareView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }

                        // The start marker is added only for a scheduled ride that already has a
                        // pickup, and only when the static field is P_INITIAL. The parameter is
                        // not checked here.
                        if (passengerScreenMode == PassengerScreenMode.P_INITIAL && isRideScheduled()
                                && Data.autoData.getPickupLatLng() != null) {
                            addStartMarker();
                        }

                        topBar.helpButton.setVisibility(View.GONE);

                        // The camera is moved to the pickup or last location only on the first
                        // initial load. isInitialLoaded is set right after, so later passes keep
                        // the user's camera.
                        if (!confirmRidePending && !isInitialLoaded && !hasActiveBooking) {
                            if (Data.autoData.getPickupLatLng() != null) {
                                focusMapOnLocation(Data.autoData.getPickupLatLng());
                            } else if (lastLocation != null) {
                                focusMapOnLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            }
                        }

                        isInitialLoaded = true;

                        // The pickup-confirmation flag is consumed here: it shows the confirm
                        // layout once and is then reset to false.
                        if (Data.pendingPickupConfirmation) {
                            locationConfirmLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.GONE);
                            myLocationButton.setVisibility(View.GONE);
                            hideDropMarker();
                            changeLocalityLayout.setVisibility(View.GONE);
                            Data.pendingPickupConfirmation = false;
                        } else {
                            locationConfirmLayout.setVisibility(View.GONE);
                            updateRecenterButton();
                            myLocationButton.setVisibility(View.VISIBLE);
                            updateFreeRoamVisibility(true);
                        }

                        // Both measured heights are read but not used further in this method.
                        int bannerHeight2 = topContainer.getMeasuredHeight();
                        int bannerHeight = bannerLayout.getMeasuredHeight();
                        updateInitialScreen(false, !isBannerShown);

                        bottomLayout.setVisibility(View.VISIBLE);
                        bottomSheetLayout.setEnabled(true);
                        backImage.setVisibility(View.GONE);

                        if (confirmRidePending) {
                            bottomInfoLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);
                            specialPickupAdapter.setList(Data.autoData.getNearbyPickupRegions().getHoverInfo());
                            showSpecialPickupMarkers(hoverInfoList);
                        }else{
                            bottomInfoLayout.setVisibility(View.GONE);
                            updateBottomPanel(false);
                        }

                        // hasActiveBooking shows the confirm-request layout, and isBidRide shows
                        // the bid layout. Otherwise only the pickup note and fare texts are
                        // cleared. hasActiveBooking takes precedence when both are set.
                        if (hasActiveBooking) {
                            addComplimentText.setText(R.string.confirm_request);
                            myLocationButton.setVisibility(View.GONE);

                            bidLayout.setVisibility(View.GONE);
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            pickupContainer2.setVisibility(View.VISIBLE);

                            addComplimentText.setBackground(ContextCompat.getDrawable(this, R.drawable.capsule_theme_login_selector));
                            if (isPoolRideSelected() || canShowRentalBid()) {
                                hideDropMarker();
                                backImage.setVisibility(View.VISIBLE);
                                refreshDropViews();
                                fetchFareEstimate();
                            } else {
                                dropFavouriteIcon.setVisibility(View.GONE);
                            }

                            bottomLayout.setVisibility(View.GONE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);

                            if (pendingCoupon != null && !pendingCoupon.isEmpty()) {
                                arrowImage.setVisibility(View.VISIBLE);
                            } else {
                                arrowImage.setVisibility(View.GONE);
                            }

                            centerPin.setVisibility(View.GONE);
                            dropIcon2.setVisibility(View.GONE);
                            updatePaymentMode();
                            updatePromoIcon();


                            // The confirm button is sized to 500×96 design units, scaled by ASSL,
                            // and placed below the option row.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (ASSL.xScale() * 500f),
                                    (int) (ASSL.yScale() * 96f));
                            layoutParams.setMargins(0, 0, 0, 0);
                            layoutParams.addRule(RelativeLayout.BELOW, confirmOption2Layout.getId());
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            addComplimentText.setLayoutParams(layoutParams);

                            bidListLayout.setVisibility(View.GONE);
                            bottomLayout3.setVisibility(View.VISIBLE);
                            if (Data.autoData.showVehicleTabs()) {
                                sideRecycler.setVisibility(View.VISIBLE);
                                bottomLayout3.setVisibility(View.GONE);
                                fareEstimateConfirmText.setVisibility(View.GONE);
                                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                                try {
                                    // The vehicle tab adapter is created once and then only
                                    // notified. Exceptions from missing tab data are printed and
                                    // swallowed.
                                    if (sideRecycler.getAdapter() == null) {
                                        vehiclesAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getVehicleTabs(), true);
                                        sideRecycler.setAdapter(vehiclesAdapter);
                                    } else {
                                        sideRecycler.getAdapter().notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                sideRecycler.setVisibility(View.GONE);
                                updateFareEstimateVisibility();
                            }


                            // The notes row is hidden only when the region disables customer notes
                            // and the app resource also disables them. Either one alone keeps the
                            // row visible.
                            if ((bottomPanel2.getOptionsFragment().getRegionSelected().getCustomerNotesEnabled() != 1) && !getResources().getBoolean(R.bool.show_add_notes)) {
                                notesContainer.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            } else {
                                notesContainer.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }
                        } else if (isBidRide) {
                            addComplimentText.setText(R.string.confirm_ride);
                            myLocationButton.setVisibility(View.GONE);

                            bidLayout.setVisibility(View.VISIBLE);
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            pickupContainer2.setVisibility(View.VISIBLE);
                            dropFavouriteIcon.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.GONE);
                            topBar.imageViewMenu.setVisibility(View.VISIBLE);

                            addComplimentText.setBackground(ContextCompat.getDrawable(this,
                                    R.drawable.background_theme_gradient_selector));
                            // The bid confirm button is full width, 80 design units tall, with raw
                            // pixel margins of 30 on the sides and 20 at the bottom.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) (ASSL.yScale() * 80f));
                            addComplimentText.setTextSize(19f);
                            layoutParams.setMargins(30, 0, 30, 20);
                            layoutParams.addRule(RelativeLayout.BELOW, confirmOption2Layout.getId());
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            addComplimentText.setLayoutParams(layoutParams);


                            // The customer marker is removed, though the field is not cleared, and
                            // a fare estimate is fetched only when a bid ride is selectable.
                            if (isBidRideSelectable()) {
                                if (customerMarker != null) {
                                    customerMarker.remove();
                                }
                                fetchFareEstimate();
                            }


                            if (pendingCoupon != null && !pendingCoupon.isEmpty()) {
                                arrowImage.setVisibility(View.VISIBLE);
                            } else {
                                arrowImage.setVisibility(View.GONE);
                            }

                            centerPin.setVisibility(View.GONE);
                            dropIcon2.setVisibility(View.GONE);
                            updatePaymentMode();
                            updatePromoIcon();

                            sideRecycler.setVisibility(View.VISIBLE);
                            bottomLayout3.setVisibility(View.GONE);
                            fareEstimateConfirmText.setVisibility(View.GONE);
                            findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                            try {
                                if (sideRecycler.getAdapter() == null) {
                                    vehiclesAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getVehicleTabs(), true);
                                    sideRecycler.setAdapter(vehiclesAdapter);
                                } else {
                                    sideRecycler.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if ((bottomPanel2.getOptionsFragment().getRegionSelected().getCustomerNotesEnabled() != 1) && !getResources().getBoolean(R.bool.show_add_notes)) {
                                notesContainer.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            } else {
                                notesContainer.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }

                            normalOptionsLayout.setVisibility(View.GONE);

                            hideDropMarker();
                            updateBidPickupViews();

                            if (Data.autoData != null) {
                                if (!TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                                    couponCodeText.setText(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                                }
                                if (!TextUtils.isEmpty(Data.autoData.getDropAddress())) {
                                    dropAddressText2.setText(Data.autoData.getDropAddress());
                                }
                            }
                            showPendingNoDriverHelp();

                        } else {

                            // The pickup note is cleared only outside confirm mode, with the map
                            // loaded and the isMapReady2 flag unset. isMapReady2 is then reset to
                            // false further down.
                            if (!confirmRidePending && googleMap != null && !isMapReady2){
                                pickupNote = "";
                            }

                            fareHintText.setText("");
                            fareText.setText("");
                        }

                        if (isDriverAssigned) {
                            rentalLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);
                        } else {
                            rentalLayout.setVisibility(View.GONE);
                        }
                        isMapReady2 = false;
                        animateBottomPadding(false, false);
                        flushTrackingLog();
                        getTrackingLogHelper().syncLogs();

                        // The cancel button is hidden when the selected region's ride type is bike
                        // rental.
                        if (bottomPanel2.getOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            cancelButton2.setVisibility(View.GONE);
                            Log.info("HomeActivityResult", " Rental");
                        }

                        // The tutorial card shows only when banner text exists and the user has
                        // not skipped the tutorial.
                        String tips = Prefs.with(this).getString("customer_tutorial_banner_text", "");
                        cardPanel.setVisibility(
                                !TextUtils.isEmpty(tips) && !Prefs.with(this).getBoolean("tutorial_skipped", false)
                                        ? View.VISIBLE : View.GONE);
                        tutorialBannerText.setText(tips);
                        loadRideBanner();

                        break;

                    case P_SEARCH:
                        Log.info("HomeActivityResult", " P_SEARCH");
                        rootLayout2.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.VISIBLE);
                        carRideLayout.setVisibility(View.GONE);
                        bikeRentalLayout.setVisibility(View.GONE);
                        dialogContainer.setVisibility(View.GONE);
                        cancelButton2.setVisibility(View.GONE);
                        hideDropMarker();
                        topBar.helpButton.setVisibility(View.GONE);
                        topBar.imageViewBack.setVisibility(View.VISIBLE);
                        topBar.imageViewMenu.setVisibility(View.GONE);
                        // This assumes fabView has already been built by an earlier mode. It is
                        // not recreated here.
                        fabView.setFabVisibility(View.GONE);
                        break;

                    case P_ASSIGNING:

                        Log.info("HomeActivityResult", " P_ASSIGNING");

                        Log.debug("Home Screen", "P_ASSIGNING");
                        dimOverlayView.setVisibility(View.GONE);
                        overlayView.setVisibility(View.VISIBLE);

                        fabView = new FABViewTest(this, overlayView);

                        loadingView.setVisibility(View.VISIBLE);
                        // The loading animation starts only when loadingView is an ImageView.
                        if (loadingView instanceof ImageView) {
                            loadingAnimation.start();
                        }

                        rootLayout2.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.VISIBLE);

                        bidsRecycler.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        carRideLayout.setVisibility(View.GONE);
                        bikeRentalLayout.setVisibility(View.GONE);
                        dialogContainer.setVisibility(View.GONE);
                        cancelButton2.setVisibility(View.GONE);

                        hideDropMarker();
                        bidInfoText.setVisibility(View.GONE);
                        assigningStatusText.setText(R.string.finding_a_driver);
                        findViewById(R.id.vBidTimer).setVisibility(View.GONE);

                        if (bottomPanel2.getOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            assigningStatusText.setText(R.string.booking_a_bike);
                        } else {
                            assigningStatusText.setText(R.string.finding_a_driver);
                        }
                        progressWheel.setVisibility(View.GONE);
                        bidTimerText.setVisibility(View.GONE);
                        cancelRideInitialText.setVisibility(View.GONE);
                        try {
                            bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updatePickupVisibility();
                        updateTipLabel();
                        // The panel is collapsed again after 600 ms, in case an earlier animation
                        // or state change reopened it.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 600);

                        if (googleMap != null) {

                            MarkerOptions options = new MarkerOptions();
                            options.title("pickup location");
                            options.snippet("");
                            options.position(Data.autoData.getPickupLatLng());
                            options.zIndex(2.0f);
                            // The pickup marker shows the ETA pickup icon when a drop is set, or
                            // for an active pool booking. Otherwise it uses the ETA pin icon.
                            if ((hasActiveBooking && bottomPanel2.getOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal())
                                    || Data.autoData.getDropLatLng() != null) {
                                options.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPickupMarkerWithEta(
                                        this, bottomPanel2.getOptionsFragment().getRegionSelected().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.text_size_22))));
                            } else {
                                options.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getPinMarkerWithEta(
                                        HomeActivity.this, bottomPanel2.getOptionsFragment().getRegionSelected().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                            }
                            pickupMarker = googleMap.addMarker(options);
                            // The camera recentres on the pickup after 1000 ms. Both the map and
                            // the pickup are rechecked because either may change during the delay.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (googleMap != null && Data.autoData.getPickupLatLng() != null) {
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), getAnimationDelay(), null);
                                    }
                                }
                            }, 1000l);
                        }

                        resetRideState(false);
                        refreshPickupDropUI();
                        togglePickupSearch(View.GONE);
                        topBar.helpButton.setVisibility(View.GONE);
                        fabView.setBottomMargin(160);
                        updateFabVisibility();
                        fabView.setFabVisibility(View.GONE);
                        break;

                    case P_REQUEST_FINAL:

                        Log.info("HomeActivityResult", " P_REQUEST_FINAL");
                        dimOverlayView.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                        fabView = new FABViewTest(HomeActivity.this, overlayView);

                        if (googleMap != null) {
                            Log.debug("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);

                            // The arriving-driver marker is created only once. On later passes it
                            // is animated to the new driver position instead of being rebuilt.
                            // resetMap clears the map before the first creation.
                            if (driverArrivingMarker == null) {

                                resetMap();

                                driverArrivingMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());

                                // A non-zero stored bearing takes priority. Otherwise the driver
                                // info bearing is used.
                                if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f),0f) != 0) {

                                    driverArrivingMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                                } else {
                                    driverArrivingMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                                }
                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverArrivingMarker, Data.autoData.getAssignedDriverInfo().latLng,
                                        new LatLngInterpolator.LinearFixed(), null, true, getDriverMarkerAnimDuration());

                            }

                            isDialogShowing = true;

                            DriverToPickupPath.INSTANCE.drawPath(this, passengerScreenMode2, googleMap,
                                    Data.autoData.getAssignedDriverInfo().latLng, Data.autoData.getPickupLatLng());

                            pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), false));
                        }
                        rootLayout2.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        cancelButton2.setVisibility(View.GONE);

                        updateLayoutsForMode(passengerScreenMode2);

                        hideDropMarker();
                        refreshRideViews(passengerScreenMode2);

                        if (isAutoCancel) {
                            fetchUserAddress(true);
                        } else {
                            resetRideState(true);
                        }

                        updateDropEngagedUI();

                        // The camera is fitted around the assigned driver's position. This needs
                        // assigned driver info to be non-null.
                        fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);

                        secondaryButton.setVisibility(View.GONE);
                        cancelIcon.setVisibility(Prefs.with(this)
                                .getInt("customer_cancel_ride_enabled", 1) == 1 ?
                                View.VISIBLE : View.GONE);
                        btnRequestRide.setVisibility(View.GONE);

                        bidsContainer.setVisibility(View.GONE);
                        bidsContainer.clearAnimation();

                        updatePaymentOption();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        // Bid and sharing views are updated inside a try, so missing driver fields
                        // do not abort the rest of the mode setup.
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getBidStatus() == 1) {
                                bidLayout2.setVisibility(View.VISIBLE);
                                bidArrowImage.setVisibility(View.GONE);
                            } else {
                                bidLayout2.setVisibility(View.GONE);
                            }

                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingStatus(), Data.autoData.getAssignedDriverInfo().getSharingCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The bid arrow is also hidden when reverse bidding is enabled in prefs,
                        // even if the driver's bid status is not 1.
                        if (Data.autoData.getAssignedDriverInfo().getBidStatus() == 1 || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            bidArrowImage.setVisibility(View.GONE);
                        }

                        adjustBottomPanelHeight();
                        updateMapPadding(passengerScreenMode2);
                        fabView.setFabVisibility(View.GONE);
                        updateChatBadge();

                        break;

                    case P_DRIVER_ARRIVED:

                        dimOverlayView.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);

                        fabView = new FABViewTest(HomeActivity.this, overlayView);

                        if (googleMap != null) {
                            Log.debug("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);

                            if (driverArrivingMarker == null) {

                                resetMap();

                                driverArrivingMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());

                                // The bearing is applied only when a non-zero one was stored.
                                // Otherwise the marker keeps its creation rotation.
                                if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f),0f) != 0) {
                                    driverArrivingMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                                }

                                // no path is drawn yet, so the marker position is logged as both start and end
                                MyApplication.getInstance().getDriverLocationLogger()
                                        .addLog(Integer.parseInt(Data.autoData.getEngagementId()), Data.autoData.getAssignedDriverInfo().latLng, driverArrivingMarker.getRotation(),
                                                TrackingLogModeValue.RESET.getOrdinal(), Data.autoData.getAssignedDriverInfo().latLng, 0);

                                if (Data.autoData.getDropLatLng() != null) {
                                    refreshDestinationMarker();
                                }

                            } else {
                                MarkerAnimation.clearAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverArrivingMarker, Data.autoData.getAssignedDriverInfo().latLng,
                                        new LatLngInterpolator.LinearFixed(), null, true, getDriverMarkerAnimDuration());

                            }

                            isDialogShowing = true;

                            DriverToPickupPath.INSTANCE.drawPath(this, passengerScreenMode2,
                                    googleMap, Data.autoData.getAssignedDriverInfo().latLng, Data.autoData.getPickupLatLng());

                            pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), true));
                        }

                        rootLayout2.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        cancelButton2.setVisibility(View.GONE);
                        updateLayoutsForMode(passengerScreenMode2);
                        hideDropMarker();

                        if (isAutoCancel) {
                            fetchUserAddress(true);
                        } else {
                            resetRideState(true);
                        }
                        updateDropEngagedUI();
                        refreshRideViews(passengerScreenMode2);

                        fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);

                        secondaryButton.setVisibility(View.GONE);
                        cancelIcon.setVisibility(Prefs.with(this)
                                .getInt("customer_cancel_ride_enabled", 1) == 1 ?
                                View.VISIBLE : View.GONE);
                        btnRequestRide.setVisibility(View.GONE);

                        bidsContainer.setVisibility(View.GONE);
                        bidsContainer.clearAnimation();

                        updatePaymentOption();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getBidStatus() == 1) {
                                bidLayout2.setVisibility(View.VISIBLE);
                                bidArrowImage.setVisibility(View.GONE);
                            } else {
                                bidLayout2.setVisibility(View.GONE);
                            }

                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingStatus(), Data.autoData.getAssignedDriverInfo().getSharingCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (Data.autoData.getAssignedDriverInfo().getBidStatus() == 1 || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            bidArrowImage.setVisibility(View.GONE);
                        }

                        adjustBottomPanelHeight();
                        updateMapPadding(passengerScreenMode2);
                        fabView.setFabVisibility(View.GONE);
                        updateChatBadge();
                        break;

                    case P_IN_RIDE:

                        updateLayoutsForMode(passengerScreenMode2);

                        dimOverlayView.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);

                        fabView = new FABViewTest(HomeActivity.this, overlayView);

                        if (googleMap != null) {
                            // In-ride, the map is reset and the destination and route are drawn
                            // only while no driver marker exists. The pickup marker is re-added on
                            // every pass.
                            if (driverMarker == null) {

                                resetMap();

                                if (Data.autoData.getDropLatLng() != null) {
                                    refreshDestinationMarker();
                                    refreshRoutePolyline();
                                }
                            }
                            if (Data.autoData.getPickupLatLng() != null) {
                                pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), true));
                            }
                        }
                        rootLayout2.setVisibility(View.GONE);
                        cancelIcon.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        cancelButton2.setVisibility(View.GONE);

                        hideDropMarker();

                        if (isAutoCancel) {
                            fetchUserAddress(true);
                        } else {
                            resetRideState(true);
                        }
                        updateDropEngagedUI();
                        refreshRideViews(passengerScreenMode2);

                        isDialogShowing = true;

                        fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);

                        secondaryButton.setVisibility(View.GONE);
                        btnRequestRide.setVisibility(View.GONE);

                        // The free-ride container is hidden when both title and subtitle are
                        // empty. Otherwise it is shown only if the FREE_RIDES menu tag is enabled;
                        // when that tag is off, its visibility is left unchanged.
                        if (TextUtils.isEmpty(Data.autoData.getFreeRideTitle()) && TextUtils.isEmpty(Data.autoData.getFreeRideSubtitle())) {
                            bidsContainer.setVisibility(View.GONE);
                        } else {
                            if (Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES)) {
                                bidsContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        syncSessionData();

                        updatePaymentOption();
                        topBar.helpButton.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getBidStatus() == 1) {
                                bidLayout2.setVisibility(View.VISIBLE);
                                bidArrowImage.setVisibility(View.GONE);
                            } else {
                                bidLayout2.setVisibility(View.GONE);
                            }

                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingStatus(), Data.autoData.getAssignedDriverInfo().getSharingCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (Data.autoData.getAssignedDriverInfo().getBidStatus() == 1 || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            bidArrowImage.setVisibility(View.GONE);
                        }
                        adjustBottomPanelHeight();

                        updateMapPadding(passengerScreenMode2);

                        fabView.setFabVisibility(View.GONE);

                        try {
                            getTrackingLogHelper().syncLogs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateChatBadge();

                        // the referral popup is shown once, then marked as shown
                        if(Data.autoData != null && Data.autoData.getReferralPopupContent() != null){
                            if(Data.autoData.getReferralPopupContent().getShown() == 0){
                                new OrderCompleteReferralDialog(this, new OrderCompleteReferralDialog.Callback() {
                                    @Override
                                    public void onConfirmed() {

                                    }



                                    @Override
                                    public void onDismissed() {

                                    }
                                }).show(false, "", "","", Data.autoData.getReferralPopupContent(), Integer.parseInt(Data.autoData.getEngagementId()), -1,
                                        ProductType.AUTO.getOrdinal());
                                Data.autoData.getReferralPopupContent().setShown(1);
                            }
                        }


                        break;

                    case P_RIDE_END:

                        Log.info("HomeActivityResult", " P_RIDE_END");
                        fabView = new FABViewTest(HomeActivity.this, overlayView);
                        rootLayout2.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        carRideLayout.setVisibility(View.GONE);
                        bikeRentalLayout.setVisibility(View.GONE);
                        dialogContainer.setVisibility(View.GONE);
                        cancelButton2.setVisibility(View.GONE);
                        reviewsTitleText.setText(getResources().getString(R.string.add_your_reviews));
                        hideDropMarker();

                        topBar.helpButton.setVisibility(View.VISIBLE);
                        setMapBottomPadding(0, false);
                        showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
                        fabView.setFabVisibility(View.GONE);

                        dismissPushDialog(true);
                        // The entered destination is cleared at ride end, so it is not restored
                        // for the next booking.
                        Prefs.with(this).putString("entered_destination", "");

                        getTrackingLogHelper().syncLogs();

                        break;

                    default:
                        break;
                }

                updateScreenMode(passengerScreenMode2);
                dismissRideDialogForMode(passengerScreenMode2);
                updateTitleForMode();
                updateRideModeViews(passengerScreenMode2);

                showPaytmRecharge();
                showT20Dialog(passengerScreenMode2);

                updateMyLocationEnabled();

                // plays a sound once when the ride state changes, if enabled for that state
                if (Prefs.with(this).getInt("current_state", PassengerScreenMode.P_INITIAL.getOrdinal())
                        != passengerScreenMode2.getOrdinal()) {
                    if ((passengerScreenMode2.getOrdinal() == PassengerScreenMode.P_REQUEST_FINAL.getOrdinal()
                            && Prefs.with(this).getInt("customer_play_sound_ride_accept", 0) == 1) ||
                            (passengerScreenMode2.getOrdinal() == PassengerScreenMode.P_DRIVER_ARRIVED.getOrdinal()
                                    && Prefs.with(this).getInt("customer_play_sound_ride_arrived", 0) == 1) ||
                            (passengerScreenMode2.getOrdinal() == PassengerScreenMode.P_IN_RIDE.getOrdinal()
                                    && Prefs.with(this).getInt("customer_play_sound_ride_start", 0) == 1) ||
                            (passengerScreenMode2.getOrdinal() == PassengerScreenMode.P_RIDE_END.getOrdinal()
                                    && Prefs.with(this).getInt("customer_play_sound_ride_end", 0) == 1)) {
                        SoundMediaPlayer.INSTANCE.startSound(HomeActivity.this, R.raw.ride_status_update, 1, false);
                    }
                }
                // This has to stay after the sound check above, otherwise every transition would
                // look like a repeat and no sound would play.
                Prefs.with(HomeActivity.this).putInt("current_state", passengerScreenMode2.getOrdinal());

                updateLocationService(passengerScreenMode2);

                updatePokestopIcons(passengerScreenMode2);

                updateMarkersForMode(passengerScreenMode2);
                // The badges adapter is dropped on every mode change, so it is rebuilt with
                // current data when next needed.
                this.badgesAdapter = null;
                refreshActiveRide();
                try {
                    // Setting the tracking mode needs userData. A failure is printed and does not
                    // affect the screen update.
                    getTrackingLogHelper().setMode(passengerScreenMode2, Data.userData.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
