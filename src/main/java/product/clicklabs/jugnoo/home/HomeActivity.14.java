package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.mimevo.analytics.GAUtils;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.MySpinner;

/**
 * Main passenger home screen; the static passengerScreenMode is shared across instances, so every
 * mode change is written through setScreenMode(passengerScreenMode = ...) to keep the field and
 * the UI in step.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    static public PassengerScreenMode passengerScreenMode;
    RelativeLayout bottomSheetLayout;
    private RelativeLayout bottomInfoLayout;
    private TextWatcher searchTextWatcher;
    RelativeLayout pickupContainer;
    TextView pickupText;
    Marker customerMarker;
    TextView destinationText;
    TextView dropAddressText;
    ImageView centerPin;
    private MySpinner paymentSpinner;
    TextView titleText;
    private TextView bottomLabel;
    private TextView durationText;
    private TextView etaText;
    private Fragment currentFragment;
    Button requestButton;
    private TextView etaText2;
    private TextView etaText3;
    RelativeLayout bidLayout;
    TextView bidTimerText;
    TextView addressText;
    TextView bidText;
    Button confirmButton;
    PromoCoupon appliedPromo;
    TextView bannerText;
    private BidsPlacedAdapter bidsAdapter;
    Timer pollTimer;
    Dialog errorDialog;
    TimerTask driverLocationTask;
    Dialog confirmDialog;
    Dialog progressDialog;
    Runnable delayedRunnable2;
    Timer refreshTimer;
    public boolean hasActiveBooking;
    public boolean interruptHandled;
    TimerTask bidTimerTask;
    public boolean specialPickupScreenShown;
    TextView dropAddressText2;
    TextView driverStatusText;
    TextView couponCodeText;
    private View dividerView2;
    public boolean isPriceLoaded;
    ImageView dropIcon2;
    public SlidingBottomPanelV4 slidingBottomPanel;
    Timer driverPollTimer;
    TextView priceChangeText;
    TimerTask locationTimerTask;
    TextView cancelRideInitialText;
    TextView timeText;
    MenuBar menuBar;
    ImageView paymentIcon;
    RelativeLayout rootLayout;
    private TextView advanceBookingsText;
    RelativeLayout topUtilLayout;
    public GoogleMap googleMap;
    private TextView etaText4;
    private TextView driverEtaText;
    private boolean isBidding;
    private View secondaryPanelHeader;
    ImageView pickupPinImage;
    boolean cameraMoved;
    private float zoomLevel = (float) 2.0;
    boolean isLocationInPreferredNearbySet;
    boolean placeSelected;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private int poolSeatCount;
    private String destinationName;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
    String pendingCoupon;
    private boolean isDialogShowing;
    String currentAddress;
    boolean isBidRide;
    String lastSearchText;
    public boolean isBikeRentalSelected;
    private boolean driverSearchActive;
    Runnable cancelTimeoutRunnable;
    private StreamClient streamClient;
    private int backPressCount;
    private ApiFindADriver findDriverApi;
    private Runnable deferredRunnable;
    boolean isPollingDrivers;
    private ApiFetchWalletBalance walletBalanceApi;
    private ArrayList<Marker> driverMarkers;
    private double countdownSeconds;
    private Runnable countdownRunnable;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private ArrayList<Integer> rideTypeIds;
    private boolean isGpsPollingActive;

    public View getSecondaryPanelHeader() {
        return secondaryPanelHeader;
    }

    public void onGpsStatusChanged(GpsLockStatus status) {
        // Only applies during an active rental ride; the GPS lock ordinal is stored, then the
        // layout is redrawn for the current mode.
        if(isRideActive() && Data.autoData!=null && Data.autoData.getRentalRideInfo()!=null){
            Data.autoData.getRentalRideInfo().setGpsLockStatus(status.getOrdinal());
            updateLayoutsForMode(passengerScreenMode);
        }
    }

    @Override
    public void onInterrupt(boolean async) {
            // async selects the pickup location to save; otherwise the drop location is used,
            // which must be non-null or this throws.
            if (async) {
                openAddPlaceWithResult(new SearchResult("", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "", Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude));
            } else {
                openAddPlaceWithResult(new SearchResult("", Data.autoData.getDropAddress(), "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude));
            }
    }

    public void cancelRideRequest(){
        ApiCancelRequest.Companion.cancelRequest(this, new ApiCancelRequest.Callback() {
            @Override
            public boolean isFromOtherScreen() {
                return false;
            }

            @Override
            public void onFailure() {
                // On failure the ride status is refreshed from the server, because the request may
                // or may not have been cancelled.
                refreshRideStatus(true);
            }
            @Override
            public void onSuccess() {
                stopPolling();
                // After a successful cancel, polling stops first so no driver poll can overwrite
                // the reset state, then deferredRunnable runs 5000 ms later.
                getHandler().postDelayed(deferredRunnable, 5000);
            }
        });
    }

    public void sendPurchaseAnalytics(){
        List<Product> promoItems = new ArrayList<>();
        // Three products record the split of the final fare by payment method; the transaction id
        // is the engagement id so the purchase can be matched to the ride.
        Product product1 = new Product().setCategory("Auto").setId("0").setName("Paytm").setPrice(Data.autoData.getEndRideData().paidUsingPaytm);
        Product product2 = new Product().setCategory("Auto").setId("1").setName("JC").setPrice(Data.autoData.getEndRideData().paidUsingJugnooCash);
        Product product3 = new Product().setCategory("Auto").setId("2").setName("Cash").setPrice(Data.autoData.getEndRideData().paidInCash);

        promoItems.add(product1);
        promoItems.add(product2);
        promoItems.add(product3);

        ProductAction promoAction = new ProductAction("purchase")
                .setTransactionId(Data.autoData.getEndRideData().engagementId)
                .setTransactionAffiliation("Auto")
                .setTransactionRevenue(Data.autoData.getEndRideData().finalFare);

        GAUtils.trackPurchase(promoItems,promoAction);
    }


    public void startAssigningMode() {
        // Pending delayed work is cleared before entering assigning mode so a stale runnable
        // cannot switch the screen back.
        removeDeferredRunnable();
        setScreenMode(passengerScreenMode = PassengerScreenMode.P_ASSIGNING);
    }

    public void cancelBid(final BidInfo info, boolean progress) {
                HashMap<String, String> params = new HashMap<>();
                params.put("engagement_id", String.valueOf(info.getEngagementId()));

                ApiCommon<FeedCommonResponse> mApiService = new ApiCommon<>(this);
                mApiService.setShowLoader(progress);
                mApiService.execute(params, ApiName.CANCEL_BID, new APICommonCallback<FeedCommonResponse>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        try {
                            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                // The engagement id is boxed with Integer.valueOf so remove()
                                // drops that value; passing the int directly would call remove(int
                                // index) and delete by position or throw
                                // IndexOutOfBoundsException.
                                rideTypeIds.remove(Integer.valueOf(info.getEngagementId()));
                                // Removed from the shared bid list before notifying the adapter,
                                // so the adapter must be backed by Data.autoData.getBidInfos() for
                                // the row to disappear.
                                Data.autoData.getBidInfos().remove(info);
                                bidsAdapter.notifyDataSetChanged();
                                updateBidsState();
                            } else {
                                DialogPopup.alertPopup(HomeActivity.this, "", message);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            DialogPopup.alertPopup(HomeActivity.this, "", getString(production.movex.customer.R.string.connection_lost_please_try_again));
                        }

                    }

                    @Override
                    public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        // Returning false leaves error handling to ApiCommon's default behaviour
                        // instead of handling it here.
                        return false;
                    }
                });
    }
    public void showServiceUnavailable(){
        try {
            Data.autoData.setFareEstimateMessage(getResources().getString(production.movex.customer.R.string.service_not_available));
            updateEstimateStatus(Data.autoData.getFareEstimateMessage());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
        placeSearchMode = mode;
        updateEstimateStatus("");
        setScreenMode(passengerScreenMode = PassengerScreenMode.P_SEARCH);
    }


    public void showRootLayout() {
        rootLayout.setVisibility(View.VISIBLE);
        MyApplication.getInstance().getAppEvents().onHomeShown();
    }

    public void triggerCancelClick() {
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            cancelRideInitialText.performClick();
        }
    }

    public void openSupportChat(boolean isEvent) {
        try {
            if (!isEvent && Data.useSupportTickets(this)) {
                // Both ids are parsed as integers; a non-numeric or null value throws and ends in
                // the generic error toast below.
                HomeUtil.openSupportIssue(this, Integer.parseInt(Data.autoData.getSupportCategoryId()), Integer.parseInt(Data.autoData.getSupportIssueId()));
            } else {
                // With a chat unique id, the "SOS" tag is always removed first and re-added only
                // for events, so the tag list never holds it twice and a plain chat never keeps
                // it.
                if (!TextUtils.isEmpty(Data.autoData.getChatUniqueId())) {
                    Data.autoData.getChatTags().remove("SOS");
                    if(isEvent) {
                        Data.autoData.getChatTags().add("SOS");
                    }

                    ChatByUniqueIdAttributes.Builder builder = new ChatByUniqueIdAttributes.Builder();
                    builder.p(Data.autoData.getChatUniqueId());
                    builder.q(String.valueOf(Data.getUserData().getUserId()));
                    builder.k(Data.autoData.getChatTitle());
                    builder.o(Data.autoData.getChatTags());
                    ChatByUniqueIdAttributes chatByUniqueIdAttributes = builder.j();
                    HippoConfig.R().q0(chatByUniqueIdAttributes);

                }else{
                    HippoConfig.R().o0(this, Data.getChatUserData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, getString(production.movex.customer.R.string.something_went_wrong));
        }
    }

    public boolean isInRide() {
        return PassengerScreenMode.P_IN_RIDE == passengerScreenMode;
    }

    @Override
    public AutoData getAutoData() {
        return Data.autoData;
    }

    public void cancelRequestFromActivity(Activity activity) {

        ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {

            @Override
            public boolean isFromOtherScreen() {
                // Unlike cancelRideRequest, this callback reports it comes from another screen and
                // resets home state at once instead of deferring.
                return true;
            }

            @Override
            public void onFailure() {
                refreshRideStatus(true);
            }

            @Override
            public void onSuccess() {
                resetHomeState();
            }
        });
        // Analytics is sent as soon as the cancel call is started, not after it succeeds, and only
        // when a region is selected.
        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null)
            GAUtils.trackEvent("Rides ", "Home ", slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionName() + " Request Cancelled ");
    }

    public void updateDisplayForRideType(){
        bottomInfoLayout.setVisibility(View.GONE);
        // Pool rides need a drop point; seat count is reset and, when hover regions exist but
        // hover is off, the user must first pick a special pickup point.
        if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()){
            if(Data.autoData.getDropLatLng() != null){
                poolSeatCount = 0;
                if(loadHoverRegions() && !isHoverEnabled()){
                    specialPickupScreenShown = true;
                    setScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                    showSpecialPickupMarkers(hoverInfoList);
                    // Pool moves the camera instantly to zoom 16; the non-pool branch animates to
                    // the same zoom.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16f));
                    paymentSpinner.setSelection(selectPickupRegion(paymentSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
                }else{
                    specialPickupScreenShown = false;
                    clearDriverMarkers();
                    bottomInfoLayout.setVisibility(View.GONE);
                    updateTitleForMode();
                    if(!isBidRide)
                        resetToInitialScreen();
                    else{
                        confirmBookingRequest();
                    }
                }
            }else{
                showDestinationRequired();
            }
        }else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
            startNewRideFlow();
        }else{
            // A destination is required only when the region flags it mandatory with value 1.
            if(Data.autoData.getDropLatLng() == null && getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1){
                showDestinationRequired();
            }else{
                // Bid rides skip this flow entirely when a destination is present.
                if(!isBidRide) {
                    if (loadHoverRegions() && !isHoverEnabled()) {
                        specialPickupScreenShown = true;
                        setScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                        showSpecialPickupMarkers(hoverInfoList);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16f));
                        paymentSpinner.setSelection(selectPickupRegion(paymentSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
                    }else if(Data.autoData.getDropLatLng() != null && (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1 || slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getShowFareEstimate() == 1)){
                        specialPickupScreenShown = false;
                        clearDriverMarkers();
                        bottomInfoLayout.setVisibility(View.GONE);
                        updateTitleForMode();
                        resetToInitialScreen();
                    }else{
                        clearDriverMarkers();
                        confirmBookingRequest();
                        slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        }
    }

    public void updateDestinationLayout(boolean isService) {
        try{
            loadVehicleIcon();
            pickupPinImage.startAnimation(getBounceAnimation());
            showNearbyDrivers(Data.autoData.getPickupLatLng(),slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
            if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {
                ViewGroup parent = (ViewGroup) (pickupContainer.getParent());
                int index = parent.indexOfChild(bottomSheetLayout);
                // The containers are swapped only once: when the bottom sheet is at index 1, no
                // drop is set and the call is not service-driven.
                if(!isService && index == 1 && Data.autoData.getDropLatLng() == null) {
                    animateViewDown(parent, pickupContainer, true, true);
                    animateViewUp(parent, bottomSheetLayout, false, true);
                }

                if(Data.autoData.getDropLatLng() == null){
                    destinationText.setText(getResources().getString(production.movex.customer.R.string.destination_required));
                    destinationText.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                    dropAddressText2.setText(getResources().getString(production.movex.customer.R.string.destination_required));
                    dropAddressText2.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                }
                updateBottomPanel(false);
                try {
                    // The icon is dimmed to 0.3 alpha unless the preference is 1; the same check
                    // runs again 500 ms later, likely to override changes made by the panel
                    // update.
                    if (Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
                        paymentIcon.setAlpha(1f);
                    } else {
                        paymentIcon.setAlpha(0.3f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewGroup parent = (ViewGroup) (bottomSheetLayout.getParent());
                int index = parent.indexOfChild(pickupContainer);
                if(!isService && index == 1 && Data.autoData.getDropLatLng() == null) {
                    animateViewUp(parent, bottomSheetLayout, true, true);
                    animateViewDown(parent, pickupContainer, false, true);
                }

                if(Data.autoData.getDropLatLng() == null){
                    destinationText.setText(getResources().getString(production.movex.customer.R.string.enter_destination));
                    destinationText.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                    dropAddressText2.setText(isBidRide &&
                            Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 ?
                            getResources().getString(production.movex.customer.R.string.text_where_to_go) : getResources().getString(production.movex.customer.R.string.enter_destination));
                    dropAddressText2.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                }
                dividerView2.setVisibility(View.VISIBLE);
                updateBottomPanel(false);
                animateBottomPadding(false, false);
            }
            slidingBottomPanel.getRequestRideOptionsFragment().setSelectedRideType(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType());
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
                            paymentIcon.setAlpha(1f);
                        } else {
                            paymentIcon.setAlpha(0.3f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopDriverTracking() {
        try {
            // The stream stays connected in final or arrived modes; only the location timer is
            // cancelled there.
            if(!isFinalOrArrivedMode())
                streamClient.disconnect();
            if(driverLocationTask != null) {
                driverLocationTask.cancel();
                driverLocationTask = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                // purge() removes cancelled tasks from the queue before the timer reference is
                // dropped, and nulling it lets the next start create a fresh Timer.
                pollTimer.purge();
                pollTimer = null;
            }
            Log.i("timerDriverLocationUpdater", "canceled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPlaceClicked(SearchResult searchResult) {
        Log.d("RentalStationClick", " onPlaceClick");
        if(PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH== passengerScreenMode){
            // Ignored while an interrupt is being handled, so a place click cannot change
            // addresses mid-flow.
            if (interruptHandled) return;

            cameraMoved = false;

            // For pool rides the text fields are not updated here, and placeSelected is not set.
            if (!isPoolRideSelected()) {
                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                    pickupText.setText(searchResult.getDisplayName(this));
                    couponCodeText.setText(searchResult.getDisplayName(this));
                    dropAddressText.setText(searchResult.getDisplayName(this));
                } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                    destinationText.setText(searchResult.getDisplayName(this));
                    dropAddressText2.setText(searchResult.getDisplayName(this));

                    destinationName = searchResult.getDisplayName(this);
                    updatePickupVisibility();
                }
                placeSelected = true;

            }
            // fetch the fare estimate for the newly chosen place
            if(isBidRideSelectable()) {
                // The old customer marker is removed before fetching a new estimate so two markers
                // do not show at once.
                if(customerMarker !=null)
                    customerMarker.remove();
                fetchFareEstimate();
            }
        }
        else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
            // In assigning mode only the destination label and name change; no fare is fetched.
            driverEtaText.setText(searchResult.getDisplayName(this));
            destinationName = searchResult.getDisplayName(this);
        }
    }

    public void cancelBidTimers(){
        try{
            if (bidTimerTask != null) {
                bidTimerTask.cancel();
                bidTimerTask = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStationClick(SearchResult searchResult) {
        Log.d("RentalStationClick", " OnStationClick");
        // The dialog is dismissed first; the mode is forced to DROP so the station is treated as
        // the drop point by both calls that follow.
        progressDialog.dismiss();
        placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.DROP;
        onPlaceClicked(searchResult);
        onPlaceSearchPre();
        onPlaceSelected(searchResult,placeSearchMode);
        if(isBikeRentalSelected){
            openFareEstimate();
        }

    }

    @Override
    public void onRideCancelled(boolean isInitial) {
        resetTip(true);
    }

    public void stopPolling() {
        try {
            // The flag is cleared before the timers so a running task can see polling has stopped.
            isPollingDrivers = false;
            if (locationTimerTask != null) {
                locationTimerTask.cancel();
                locationTimerTask = null;
            }
            if (driverPollTimer != null) {
                driverPollTimer.cancel();
                driverPollTimer.purge();
                driverPollTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLocationUpdates() {
        // Requests location updates every 10000 ms, that is 10 seconds.
        getLocationFetcher().requestUpdates(this, 10000);
    }

    @Override
    public void onServiceTypeSelected(ServiceType selected) {
        // Any chosen package is cleared, since it belongs to the previous service type.
        Data.autoData.setSelectedPackage(null);
        isPriceLoaded = selected.getPriceLoaded()==1;
        updateServiceLayout();
        Log.e("onServiceTypeSelected", "" + getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType());
        if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
            pickupContainer.setVisibility(View.GONE);
        }
        // An active booking is turned into bidding; the camera returns to pickup over 400 ms.
        if (hasActiveBooking) {
            hasActiveBooking = false;
            isBidding = true;
            if (Data.autoData.getDropLatLng() != null) {
                centerPin.setVisibility(View.VISIBLE);
                dropIcon2.setVisibility(View.VISIBLE);
                updateFavoriteIcon();
            }

            setScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);

            if(Data.autoData != null){
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
            }
        }
            // The selection is stored before the null check below, so a null Data.autoData would
            // already throw here.
            Data.autoData.setServiceTypeSelected(selected);
            if(Data.autoData != null && Data.autoData.getServiceTypeSelected() != null) {
                // Promos are cleared for rental or outstation service types.
                if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
                        || Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                    appliedPromo = null;
                    updateBottomPanel(false);
                }
            }

        updatePackageLayout();

        // The pending coupon is reset on every service change before payment options refresh.
        pendingCoupon = "";
        slidingBottomPanel.getRequestRideOptionsFragment().refreshPaymentOptions();
        setFareRowsVisible(selected.getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()));
        showNearbyDrivers(Data.autoData.getPickupLatLng(), slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
    }

    public void removeDeferredRunnable(){
        if(delayedRunnable2 != null){
            getHandler().removeCallbacks(delayedRunnable2);
            delayedRunnable2 = null;
        }
    }


    public Marker createDriverMarker(DriverInfo dI) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("driver position").snippet("");
        markerOptions.position(dI.latLng);
        // Anchor 0.5,0.5 centres the icon on the driver position; zIndex 2 draws it above lower
        // markers.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.zIndex(2);
        return dI.addMarker(dI.getMarkerIconUrl(), this, googleMap, markerOptions);
    }


    public void onClearPending() {
        clearPendingSession();
    }
}
