package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.FrameAnimDrawable;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity;

/**
 * Main ride screen. It hosts the map, the booking panels and the place search fragments, and it
 * receives the callbacks from the adapters and dialogs it implements.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
        SafetyInfoDialog.Callback {

    /**
     * Static, so every instance and every static helper reads the same mode. Most branches in this
     * class switch on it.
     */
    public static PassengerScreenMode passengerScreenMode;
    private RelativeLayout bottomInfoLayout;
    Marker customerMarker;
    TextView dropAddressText;
    Marker driverMarker;
    TextView destinationText2;
    private boolean cameraSettling;
    TextView couponText;
    Button confirmButton3;
    TextView cashText;
    private RelativeLayout bookingLayout;
    NonScrollGridView feedbackReasonsGrid;
    private TextView chatCountText;
    private TextView initialHintText;
    RecyclerView rideTypesRecycler;
    private DriverTipInteractor driverTipInteractor;
    private RelativeLayout bikeRentalLayout;
    public ASSL screenScaler;
    private LinearLayout bottomButtonsLayout;
    private TextView rideStatusText;
    Timer pollTimer;
    Dialog activeDialog;
    Button cancelButton3;
    private View dividerView;
    Dialog cancelDialog;
    private Button applyButton;
    Dialog infoDialog;
    Runnable pendingRunnable;
    RelativeLayout bottomLayout2;
    public boolean hasActiveBooking;
    TimerTask bidTimerTask;
    RelativeLayout addressLayout;
    public boolean confirmRidePending;
    TextView couponCodeText;
    public SlidingBottomPanelV4 bottomPanel2;
    ImageView centerPinImage;
    TextView fareText;
    private Polyline routePolyline3;
    private ImageView favoriteIcon;
    TopBar topBar;
    private PokestopHelper pokestopHelper;
    private ImageView dropFavouriteIcon;
    FABViewTest fabView;
    LinearLayout bidsContainer;
    RelativeLayout payLayout;
    RelativeLayout rootLayout;
    private boolean screenInitialized;
    RelativeLayout mapLayout;
    public RelativeLayout assigningLayout;
    RelativeLayout promoLayout;
    private LinearLayout dialogContainer;
    private TextView addressText;
    public GoogleMap googleMap;
    public MapStateListener mapStateListener;
    private TextView dropLocationText;
    private TextView driverEtaText;
    RelativeLayout headerLayout;
    ImageView myLocationButton;
    ImageView animationView;
    private int pendingBidIndex;
    private float zoomLevel = 2.0F;
    private float maxZoom = 0.0F;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
    private String driverPhone;
    boolean isBidRide;
    private ArrayList<Marker> markers;
    private MarkerAnimation.CallbackAnim markerAnimCallback;
    long lastDriverPollTime;
    private ApiFareEstimate fareEstimateApi;
    private HomeUtil homeUtil;
    private Integer likeVisibility;
    private int bannerDisplayCount;

    /**
     * The plain menu icon is used while the ride types, the initial hint or the title is visible.
     * Otherwise the home variant is used.
     */
    private void updateMenuIcon() {
        topBar.imageViewMenu.setImageResource(rideTypesRecycler.getVisibility() == View.VISIBLE
                ||
                initialHintText.getVisibility() == View.VISIBLE
                ||
                topBar.titleLayout.getVisibility() == View.VISIBLE ? production.movex.customer.R.drawable.ic_menu_selector : production.movex.customer.R.drawable.ic_menu_home_new_selector);
    }

    /**
     * Plays the tutorial unless the user has skipped it. If several media entries are active, the
     * last active one in the list wins. An empty id launches nothing.
     */
    private void playTutorialVideo() {
        if (!Prefs.with(this).getBoolean("sp_youtube_tutorial_skipped", false)) {
            if (Data.userData != null && Data.userData.getMediaConfig().isTutorialEnabled()
                    && Data.userData.getMediaConfig().getMediaInfoList() != null) {
                String videoId = "";
                for (MediaInfo mediaInfo : Data.userData.getMediaConfig().getMediaInfoList()) {
                    if (mediaInfo.isActive()) {
                        videoId = mediaInfo.getVideoId();
                    }
                }
                if (!TextUtils.isEmpty(videoId)) {
                    startActivity(YoutubeVideoActivity.createIntent(this, videoId));
                }
            }
        }
    }

    /**
     * Created lazily on first use. The engagement id is read once, at creation, and reused by
     * later calls.
     */
    private DriverTipInteractor getDriverTipInteractor() {
        if (driverTipInteractor == null) {
            driverTipInteractor = new DriverTipInteractor(this, new DriverTipInteractor.Callback() {

                @Override
                public void onTipSuccess(Double amount, String message) {
                    // After a tip at ride end, the summary is fetched again so it includes the
                    // tip. In any other mode, only the views for the current mode are refreshed.
                    if(passengerScreenMode == PassengerScreenMode.P_RIDE_END){
                        HomeActivity.this.fetchRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
                    }
                    else{
                        updateRideModeViews(passengerScreenMode);
                    }
                }

                @Override
                public void onTipFailure() {

                }
            }, Data.autoData.getEngagementId());
        }
        return driverTipInteractor;
    }

    /**
     * True only on the initial screen with an active booking, when the selected region's ride type
     * is pool.
     */
    private boolean isPoolRideSelected() {
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && hasActiveBooking
                && (bottomPanel2.getOptionsFragment().getRegionSelected().getRideType()
                .intValue() == RideTypeValue.POOL.getOrdinal());
    }

    /**
     * Sends the user back to the splash screen when the global user data is missing and the cached
     * data for the last opened client is also null. It returns true after finishing the given
     * activity, so the caller must stop its own setup at that point.
     */
    public static boolean redirectIfDataMissing(Activity context) {

        Log.i("checkIfUserDataNull", "Data.userData = " + Data.userData);

        // With no saved client id, this falls back to the autos client id.
        String lastOpenedClientId = Prefs.with(context).getString("last_opened_client_id", Config.getAutosClientId());
        // The redirect needs both conditions. Data.userData must be null, and the data slot for
        // the saved client must be null. A saved id that matches none of the listed clients never
        // redirects.
        if (Data.userData == null &&
                ((lastOpenedClientId.equalsIgnoreCase(Config.getAutosClientId()) && Data.autoData == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getFreshClientId()) && Data.getFreshData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getMealsClientId()) && Data.getMealsData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getGroceryClientId()) && Data.getGroceryData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getMenusClientId()) && Data.getMenusData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId()) && Data.getDeliveryCustomerData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getPayClientId()) && Data.getPayData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getFeedClientId()) && Data.getFeedData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getProsClientId()) && Data.getProsData() == null))) {
            context.startActivity(new Intent(context, SplashNewActivity.class));
            context.finish();
            // Replaces the default transition with a fade for the hand-off to the splash screen.
            context.overridePendingTransition(production.movex.customer.R.anim.fade_in,
                    production.movex.customer.R.anim.fade_out);
            return true;
        }
        return false;
    }

    /**
     * Hover info applies only on the initial screen while a ride confirmation is pending.
     */
    private boolean isHoverEnabled() {
        return (PassengerScreenMode.P_INITIAL == passengerScreenMode && confirmRidePending);
    }

    /**
     * @param show 0 shows the drop search over the assigning screen, any other value hides it
     */
    private void togglePickupSearch(int show) {
        // show == 0 opens the drop search over the assigning layout. Any other value closes it and
        // restores the FAB.
        if (show == 0) {
            fabView.setFabVisibility(View.GONE);
            assigningLayout.setVisibility(View.VISIBLE);
            Fragment fragment = findSearchListFragment(PassengerScreenMode.P_ASSIGNING);

            // A fragment is added only if none is attached for this mode, or the existing one is
            // already being removed. This stops repeated calls from stacking duplicate search
            // lists.
            if (fragment == null || fragment.isRemoving()) {
                Bundle args = new Bundle();
                // The search field starts with the current ETA text, or an empty string when there
                // is none.
                if (driverEtaText.getText().length() > 0) {
                    args.putString("search_field_text", driverEtaText.getText().toString());
                } else {
                    args.putString("search_field_text", "");
                }
                args.putString("search_field_hint", getString(production.movex.customer.R.string.assigning_state_edit_text_hint));
                args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();

                fragmentTransaction.c(assigningLayout.getId(), PlaceSearchListFragment.newInstance(args),
                        PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_ASSIGNING);
                fragmentTransaction.i();
            }
        } else {
            assigningLayout.setVisibility(View.GONE);
            PlaceSearchListFragment fragment = findSearchListFragment(PassengerScreenMode.P_ASSIGNING);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                fragmentTransaction.p(fragment);
                fragmentTransaction.h();
                fragmentManager.m(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            updateFabVisibility();
        }
        // The address bar stays pushed below the header unless the search is hidden and a ride is
        // scheduled. For example, with a scale of 1.5 the margin is 96 × 1.5 = 144 px; otherwise
        // it is 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addressLayout.getLayoutParams();
        params.topMargin = show == 0 ||
                !isRideScheduled() ? (int) (ASSL.getScale() * 96.0F) : 0;
        addressLayout.setLayoutParams(params);
        updateTopBarLayout();

    }

    private void loadVehicleIcon() {
        try {
            myLocationButton.setImageDrawable(bottomPanel2.getOptionsFragment().getRegionSelected().getVehicleIcon(this));
            getSelectorBitmapLoader(bottomPanel2.getOptionsFragment().getRegionSelected().getRegionId()).loadSelector(myLocationButton,
                    bottomPanel2.getOptionsFragment().getRegionSelected().getImages().getTabNormal(),
                    bottomPanel2.getOptionsFragment().getRegionSelected().getImages().getTabHighlighted(),
                    new SelectorBitmapLoader.Callback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            // only apply the icon if the region has not changed while loading
                            if (pendingBidIndex == bottomPanel2.getOptionsFragment().getRegionSelected().getRegionId().intValue()) {
                                myLocationButton.setImageDrawable(drawable);
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * googleMap.clear() removes every marker and polyline, so saved addresses, points of interest
     * and pokestops are drawn again right after. The driver marker and route reference are dropped
     * so they get rebuilt. If an exception occurs partway, it is only printed, and the map may be
     * left only partly redrawn.
     */
    private void resetMap() {
        try {
            googleMap.clear();
            pokestopHelper.removeMarkers();
            pokestopHelper.showPokestops(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
            homeUtil.displaySavedAddresses(this, screenScaler, googleMap, true, passengerScreenMode);
            homeUtil.displayPointOfInterestMarkers(this, screenScaler, googleMap, passengerScreenMode);
            if (driverMarker != null) {
                driverMarker.remove();
            }
            driverMarker = null;
            routePolyline3 = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the assigning search, but inside bottomLayout2. When the destination text is
     * empty, hintText becomes the initial field text. The confirm button is hidden while the
     * search is open.
     */
    private void toggleDropSearch(int show, String hintText) {
        if (show == 0) {
            fabView.setFabVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);
            Fragment fragment = findSearchListFragment(PassengerScreenMode.P_REQUEST_FINAL);

            if (fragment == null || fragment.isRemoving()) {
                Bundle args = new Bundle();
                if (destinationText2.getText().length() > 0) {
                    args.putString("search_field_text", destinationText2.getText().toString());
                } else {
                    args.putString("search_field_text", hintText);
                }
                args.putString("search_field_hint", getString(production.movex.customer.R.string.assigning_state_edit_text_hint));
                args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();

                fragmentTransaction.c(bottomLayout2.getId(), PlaceSearchListFragment.newInstance(args),
                        PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_REQUEST_FINAL);
                fragmentTransaction.i();
            }
            confirmButton3.setVisibility(View.GONE);
        } else {
            bottomLayout2.setVisibility(View.GONE);
            PlaceSearchListFragment fragment = findSearchListFragment(PassengerScreenMode.P_REQUEST_FINAL);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                fragmentTransaction.p(fragment);
                fragmentTransaction.h();
                fragmentManager.m(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            updateFabVisibility();
            confirmButton3.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A failure to start tracking, for example when there is no assigned driver, is ignored.
     */
    private void syncSessionData() {
        try {
            MyApplication.getInstance().getTracker().track(Data.autoData.getAssignedDriverInfo().getTrackingId());
        } catch (Exception e) {
        }
    }

    private void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Bike rental always counts as one available vehicle. For other types, a driver counts only
     * when all three hold: the vehicle type matches the selected region, the driver's region ids
     * contain the selected region id, and the driver takes both payment methods, has payment
     * method 0, or the pickup is paid in cash.
     */
    private int countAvailableDrivers() {
        if (bottomPanel2.getOptionsFragment().getRegionSelected().getRideType().intValue()
                == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            return 1;
        } else {
            int driverCount = 0;
            for (DriverInfo info : Data.autoData.getDriverInfos()) {
                if (info.getVehicleType() == bottomPanel2.getOptionsFragment().getRegionSelected().getVehicleType()) {
                    if (info.getRegionIds() != null && info.getRegionIds().contains(bottomPanel2.getOptionsFragment().getRegionSelected().getRegionId())) {
                        if (info.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal() ||
                                info.getPaymentMethod() == 0 ||
                                Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                            driverCount++;
                        }
                    }
                }
            }
            return driverCount;
        }
    }

    /**
     * The search layout shown from the initial screen. The placeholder hint and the clicked mode
     * are chosen as drop or pickup from placeSearchMode. Unlike the other two toggles, closing it
     * here does not pop the back stack.
     */
    private void toggleSearchLayout(int show) {
        if (show == 0) {
            payLayout.setVisibility(View.VISIBLE);
            Fragment fragment = findSearchListFragment(PassengerScreenMode.P_SEARCH);
            if (fragment == null || fragment.isRemoving()) {
                Bundle args = new Bundle();
                args.putString("search_field_text", "");
                int searchModeClicked;
                // Every mode other than DROP is treated as pickup.
                if (placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {
                    args.putString("search_field_hint", getString(production.movex.customer.R.string.enter_destination));
                    searchModeClicked = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal();
                } else {
                    args.putString("search_field_hint", getString(production.movex.customer.R.string.enter_pickup));
                    searchModeClicked = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal();
                }
                args.putInt("search_mode", placeSearchMode.getOrdinal());
                args.putInt("search_mode_clicked", searchModeClicked);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                fragmentTransaction.c(payLayout.getId(), PlaceSearchListFragment.newInstance(args),
                        PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH);
                fragmentTransaction.i();
            }
        } else {
            payLayout.setVisibility(View.GONE);
            PlaceSearchListFragment fragment = findSearchListFragment(PassengerScreenMode.P_SEARCH);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.a();
                fragmentTransaction.p(fragment);
                fragmentTransaction.h();
            }
        }

    }

    private void hideHoverInfo() {
        couponText.setVisibility(View.GONE);
        feedbackReasonsGrid.setVisibility(View.GONE);
        cashText.setText("");
    }

    /**
     * Sends the new lock status for the current engagement. The bottom buttons are shown while the
     * request runs and hidden on both success and error. Only success updates the local lock
     * state.
     */
    private void updateRentalLockStatus(final GpsLockStatus status) {
        HashMap<String, String> params = new HashMap<>();

        params.put("lock_status", String.valueOf(status.getOrdinal()));
        params.put("engagement_id", Data.autoData.getEngagementId());
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        Log.v("Home Screen", String.valueOf(params));

        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(false);
        apiCommon.putDefaultParams(true);
        apiCommon.execute(params, ApiName.RENTALS_UPDATE_LOCK_STATUS, new APICommonCallback<FeedCommonResponse>() {

                    @Override
                    public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        Log.d("HomeActivityRental", " Flag Update Lock Status Error " + String.valueOf(flag));
                        bottomButtonsLayout.setVisibility(View.GONE);

                        // Returning false leaves the error handling inside ApiCommon as it is.
                        return false;

                    }

                    @Override
                    public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        bottomButtonsLayout.setVisibility(View.GONE);
                        Log.d("HomeActivityRental", " Flag Update Lock Status Success " + String.valueOf(flag));
                        onGpsLockStatusChanged(status);

                        //refresh after two seconds
                        bikeRentalLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Data.autoData.getAssignedDriverInfo() != null)
                                    checkGpsLockStatus(Data.autoData.getAssignedDriverInfo().getGpsLockStatus());
                            }
                        }, 2000);


                    }
                });
    }

    /**
     * Looks for the hover region whose label equals id. When found, it moves the pickup to that
     * region's coordinates and prefixes both address views with "label, ". It returns the matching
     * index, or 0 when nothing matches, so a return of 0 can also mean the first entry matched.
     * The loop runs to spinner.getCount() and reads hoverInfoList at the same index, so both must
     * hold at least that many items.
     */
    private int selectPickupRegion(Spinner spinner, String id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (hoverInfoList.get(i).getLabel().equals(id)) {
                LatLng loc = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLongitude()));
                Data.autoData.getPickupLocation().setLatitude(loc.latitude);
                Data.autoData.getPickupLocation().setLongitude(loc.longitude);
                Log.e("pickuplogging", "getIndex" + Data.autoData.getPickupLatLng());
                updatePickupMarker();
                // Set after the pickup moves here, so camera handling can tell this move apart
                // from a user drag.
                cameraSettling = true;
                // driverPhone holds the region label prefix here, for example "Gate 2, ".
                driverPhone = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLabel() + ", ";
                couponCodeText.setText(driverPhone + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                dropAddressText.setText(driverPhone + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

                return i;
            }
        }
        return 0;
    }

    /**
     * The frame animation starts 1000 ms after the view is shown. Without animation data, the view
     * is hidden. Errors are printed and do not stop the screen.
     */
    private void startVehicleAnimation() {
        try {
            if (Data.autoData.getBottomAnimation() != null && Data.autoData.getBottomAnimation().getAnimationData() != null) {
                animationView.clearAnimation();
                animationView.setVisibility(View.VISIBLE);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new FrameAnimDrawable(HomeActivity.this,
                                    (ArrayList) Data.autoData.getBottomAnimation().getAnimationData().getFrames(), animationView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                animationView.clearAnimation();
                animationView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the dialog fragment tagged "dialog", if one exists.
     */
    private void dismissDialogFragment() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().d("dialog");
        if (fragment != null)
            fragment.dismiss();
    }


    /**
     * Free roam defaults to allowed (1). When it is allowed and the ride is not a bid ride, the
     * pickup marker is removed and the promo layout is shown. Otherwise the marker is redrawn only
     * when draw is true.
     */
    private void updateFreeRoamVisibility(boolean draw) {
        if (Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 1 &&
                !isBidRide) {
            promoLayout.setVisibility(View.VISIBLE);

            if (customerMarker != null) {
                customerMarker.remove();
                customerMarker = null;
            }
        } else {
            if (draw) {
                updatePickupMarker();
            }
            promoLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The tag "liked" marks a pickup or drop that is near a saved address. Other code can read
     * that tag instead of searching again.
     */
    private void updateLikeIcon(LatLng appLatLng, boolean isPickup) {
        SearchResult favSearchResult = HomeUtil.getNearBySavedAddress(this, appLatLng, false);
        ImageView favouriteIcon = isPickup ? favoriteIcon : dropFavouriteIcon;
        if (favSearchResult != null) {
            favouriteIcon.setImageResource(production.movex.customer.R.drawable.ic_heart_filled);
            favouriteIcon.setTag("liked");
        } else {
            favouriteIcon.setImageResource(production.movex.customer.R.drawable.ic_heart);
            favouriteIcon.setTag("");
        }
    }

    /**
     * The preference is read once and cached for the life of the activity. A later change to it is
     * not picked up.
     */
    private Integer getLikeVisibility() {
        if (likeVisibility == null) {
            likeVisibility = Prefs.with(this).getInt("customer_pickup_drop_like_enabled",
                    0) == 1 ? View.VISIBLE : View.GONE;
        }
        return likeVisibility;
    }

    /**
     * When chat is enabled outside the in-ride mode, the chat layout replaces the cancel button.
     * Any errors are printed and otherwise ignored.
     */
    private void updateChatBadge() {
        try {
            if (passengerScreenMode != PassengerScreenMode.P_IN_RIDE && Data.autoData.getAssignedDriverInfo().getChatEnabled() == 1) {
                bookingLayout.setVisibility(View.VISIBLE);
                cancelButton3.setVisibility(View.GONE);

                if (Prefs.with(this).getInt("chat_count", 0) > 0) {
                    chatCountText.setVisibility(View.VISIBLE);
                    chatCountText.setText(String.valueOf(Prefs.with(this).getInt("chat_count", 0)));
                } else {
                    chatCountText.setVisibility(View.GONE);
                    // A count of zero or less is written back as 0.
                    Prefs.with(this).save("chat_count", 0);
                }
            } else {
                bookingLayout.setVisibility(View.GONE);
                cancelButton3.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the nearby pickup regions into hoverInfoList and returns whether there are any. When
     * there are none, it also clears the pending confirmation and the label prefix, hides the info
     * layout and refreshes the title.
     */
    private boolean loadHoverRegions() {
        hoverInfoList.clear();
        if (Data.autoData.getNearbyPickupRegions() != null && Data.autoData.getNearbyPickupRegions().getHoverInfo() != null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo().size() > 0) {
            hoverInfoList.addAll(Data.autoData.getNearbyPickupRegions().getHoverInfo());
            return true;
        } else {
            confirmRidePending = false;
            driverPhone = "";
            bottomInfoLayout.setVisibility(View.GONE);
            updateTitleForMode();
            return false;
        }
    }
}
