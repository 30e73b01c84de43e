package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener , BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener ,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
        EditDropDialog.Callback, BadgesAdapter.BadgesClickListener ,SafetyInfoDialog.Callback {

    public static UserMode userMode;

    public static PassengerScreenMode passengerScreenMode;
    RelativeLayout containerLayout;
    private RelativeLayout bottomInfoLayout;
    TextView pickupText;
    private ImageView markerImage;
    TextView dropAddressText;
    ProgressWheel loadingWheel;
    private TextView labelText;
    RelativeLayout overlayLayout;
    private TrackingLogHelper trackingLogHelper;
    private TextView infoText;
    private ApiFetchUserAddress fetchUserAddressApi;
    Button actionButton;
    RecyclerView rideTypesRecycler;
    public ASSL screenScaler;
    Button secondaryButton;
    private BidsPlacedAdapter bidsAdapter;
    Dialog dialog;
    RelativeLayout googleAttrLayout;
    ImageView iconImage;
    TextView chargeText;
    Timer timer;
    public boolean interruptHandled;
    RelativeLayout addressLayout;
    public boolean confirmRidePending;
    RelativeLayout assigningNormalLayout;
    TextView fareText;
    RelativeLayout assigningBiddingLayout;
    TextView couponCodeText;
    RelativeLayout bidTimerLayout;
    public boolean isPriceLoaded;
    TextView bidTimerText;
    public SlidingBottomPanelV4 bottomPanel2;
    public boolean isRideOngoing;
    TextView timerText;
    private ProgressWheel progressWheel;
    TextView distanceLabel;
    TextView cityText;
    public DrawerLayout drawerLayout;
    Button confirmButton4;
    MenuBar menuBar;
    TextView cancelText;
    TopBar topBar;
    TextView incrementText;
    private PokestopHelper pokestopHelper;
    LinearLayout bidsContainer;
    private LinearLayout bidsLayout;
    RelativeLayout rootLayout;
    private TextView statusText;
    public GoogleMap googleMap;
    String driverPhone2;
    private boolean screenLoaded;
    TextView driverCountText;
    ImageView myLocationButton;
    ImageView centerImage;
    TextView subtitleText;
    private float paddingFactor = 2.0F;
    boolean isMapReady2;
    ArrayList<Polyline> routePolylines;
    boolean cameraCentered;
    public boolean isAutoCancel;
    private String dropAddress2;
    private String driverPhone;
    private Runnable pendingRunnable;
    String pendingMessage;
    String pendingTitle;
    boolean isBidRide;
    Integer cancelCount;
    String extraInfo;
    public boolean searchActive;
    private float fareValue;
    boolean requestPending;
    boolean rideRequested;
    private LogUpiResponse.LogUpiCallback logUpiCallback;
    private Runnable refreshRunnable;
    private ApiFindADriver findDriverApi;
    private ApiFetchWalletBalance fetchWalletBalanceApi;
    private double countdownSeconds;
    private Runnable countdownRunnable;
    private HomeUtil homeUtil;
    private int pendingCount;
    private boolean isGpsPollingActive;
    private Runnable delayedRunnable;

    private void clearRoutePolylines() {
        if (googleMap != null) {
            if (routePolylines == null) {
                routePolylines = new ArrayList<>();
            }
            // Each polyline has to be removed from the map one by one; clearing only the list
            // would leave the lines drawn. Nothing happens before the map is ready.
            if (routePolylines.size() > 0) {
                for (Polyline polyline : routePolylines) {
                    polyline.remove();
                }
                routePolylines.clear();
            }
        }
    }

    private void showSafetyInfoDialog() {
        SafetyInfoDialog.Companion.newInstance().show(getSupportFragmentManager().beginTransaction(), SafetyInfoDialog.class.getName());
    }

    private void updateScheduleRideButton() {
        // The schedule button is shown only on the initial screen, once the selected service
        // allows scheduling and no interrupt has been handled.
        if (passengerScreenMode == PassengerScreenMode.P_INITIAL &&
                isPriceLoaded && !interruptHandled) {
            topBar.scheduleRideButton.setVisibility(View.VISIBLE);
        } else {
            topBar.scheduleRideButton.setVisibility(View.GONE);
        }
    }

    private void animateViewUp(final ViewGroup parent, final View view, final boolean bringToFront, final boolean restoreMargin) {
        // Moves the view up by 20 scaled units over 200 ms. fillAfter is false, so the end
        // position is set through the top margin in onAnimationEnd. With restoreMargin set, it
        // then slides back down.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.scaleFactor()));
        animation.setDuration(200);
        animation.setFillAfter(false);
        view.clearAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (bringToFront) {
                    // This brings the parent's first child forward, which is not necessarily the
                    // animated view.
                    parent.bringChildToFront(parent.getChildAt(0));
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (0f * ASSL.scaleFactor());
                view.setLayoutParams(params);
                if (restoreMargin) {
                    animateViewDown(view, bringToFront);
                }
            }
        });
        view.startAnimation(animation);
    }

    private void stopGpsPolling() {
        // Clearing the flag and removing the queued runnable together stop the poll; a run already
        // executing sees the flag as false.
        isGpsPollingActive = false;
        getHandler().removeCallbacks(delayedRunnable);
    }

    private ApiFetchUserAddress getApiFetchUserAddress() {
        // Created once and reused. On success it redraws saved places, and on the initial screen
        // it also refreshes the pickup address for the current location.
        if (fetchUserAddressApi == null) {
            fetchUserAddressApi = new ApiFetchUserAddress(this, new ApiFetchUserAddress.Callback() {
                @Override
                public void onSuccess() {
                    try {
                        homeUtil.showSavedPlacesOnMap(HomeActivity.this, screenScaler, googleMap, true, passengerScreenMode);

                        if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                            updateAddressField(new LatLng(Data.latitude, Data.longitude), getPickupTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onRetry(View dialogView) {

                }

                @Override
                public void onNoRetry(View dialogView) {

                }
            });
        }
        return fetchUserAddressApi;
    }

    private void openPlaceSearch(boolean isForDrop) {
        try {
            // Set before switching layouts, so it still holds if the layout change throws.
            isAutoCancel = true;
            if (!isForDrop) {
                updateLayoutForPickupSearch(0);
            } else {
                updateLayoutForDropSearch(0, dropAddress2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSaveLocationDialog(boolean isPickup) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Any dialog already shown under the "dialog" tag is passed to ft.p before the new one is
        // shown with the same tag.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.p(prev);
        }
        ft.f(null);
        LatLng searchResultLatLng = isPickup ? Data.autoData.getPickupLatLng() : Data.autoData.getDropLatLng();
        String address = isPickup ? Data.autoData.getPickupAddress(searchResultLatLng) : Data.autoData.getDropAddress();
        // The value passed is fareValue minus 10.
        SaveLocationDialog.newInstance(searchResultLatLng.latitude, searchResultLatLng.longitude, address, isPickup, fareValue - 10)
                .show(ft, "dialog");
    }

    private void updateScheduleRideTutorial(PassengerScreenMode passengerScreenModeNew) {
        if (passengerScreenModeNew == PassengerScreenMode.P_INITIAL &&
                isPriceLoaded && !interruptHandled) {
            topBar.scheduleRideButton.setVisibility(View.VISIBLE);
            // The tooltip is shown once: the flag is cleared, the tutorial pref is saved as seen,
            // and pendingRunnable runs after 5 seconds.
            if (isRideOngoing) {
                isRideOngoing = false;
                Prefs.with(this).save("show_tut_schedule_ride", false);
                topBar.scheduleRideTooltip.setVisibility(View.VISIBLE);
                getHandler().postDelayed(pendingRunnable, 5000);
            } else {
                topBar.scheduleRideTooltip.setVisibility(View.GONE);
            }
        } else {
            topBar.scheduleRideTooltip.setVisibility(View.GONE);
            topBar.scheduleRideButton.setVisibility(View.GONE);
        }
    }

    private void animateViewDown(final View view, final boolean selected) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (int) (20f * ASSL.scaleFactor()));
        animation.setDuration(200);
        animation.setFillAfter(false);
        view.clearAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (selected) {
                    view.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                } else {
                    view.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The 20-unit top margin matches the slide distance, so the view stays where the
                // animation left it.
                params.topMargin = (int) (20f * ASSL.scaleFactor());
                view.setLayoutParams(params);
            }
        });
        view.startAnimation(animation);
    }

    private ApiFindADriver getApiFindADriver() {
        // Built lazily and cached. The region passed here is the one selected on first use, and
        // later calls reuse this instance.
        if(findDriverApi==null) {
            findDriverApi = new ApiFindADriver(this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected(), new ApiFindADriver.Callback() {
                @Override
                public void onFailure() {
                    try {
                        // The not-found message appears only when no drivers are known. A failed
                        // refresh keeps whatever drivers are already shown.
                        if (Data.autoData.getDriverInfos().size() == 0) {
                            driverCountText.setText("-");
                            showCenteredToast(getResources().getString(R.string.couldnt_find_drivers_nearby));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFareUpdated(boolean isFareUpdated) {
                    Utils.showToast(HomeActivity.this, getResources().getString(R.string.fares_updated));
                    if (!isFareUpdated) {
                        Animation shake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate_shake);
                        myLocationButton.startAnimation(shake);
                    }
                    // Pool and rental-bid fares depend on the updated fares, so the estimate is
                    // fetched again only when the fares really changed.
                    if (isFareUpdated && (isPoolRideSelected() || canShowRentalBid())) {
                        fetchFareEstimate();
                    }
                }

                @Override
                public void onSuccess() {
                    updateInitialScreen(true, false);
                    updatePickupMarker();
                    // A call that was waiting on this driver fetch is placed once. Clearing the
                    // number stops it from being placed again on the next success.
                    if (driverPhone2 != null && cancelCount != null) {
                        callDriver(HomeActivity.this, false, driverPhone2, cancelCount);
                        driverPhone2 = null;
                    }
                    try {
                        if (findScheduleRideFragment() != null) {
                            ServiceType serviceType = Data.autoData.getServiceTypeSelected();
                            // The service may have become unavailable since the schedule screen
                            // was opened. Leave that screen rather than show data for a service
                            // that cannot be booked.
                            if (Data.autoData != null && !Data.autoData.isServiceAvailable()) {
                                DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.this_service_not_available,
                                        Data.autoData.getServiceName()));
                                isPriceLoaded = false;
                                handleBackPressed();
                            } else {
                                findScheduleRideFragment().refreshData();
                                // isPriceLoaded is only changed when a service type is selected.
                                // Otherwise it keeps its previous value.
                                if (Data.autoData != null && serviceType != null) {
                                    isPriceLoaded = serviceType.getScheduleAvailable() == 1;
                                }
                                // A schedule message from the server is shown in place of the
                                // schedule screen, and the screen is closed.
                                if (isPriceLoaded && !TextUtils.isEmpty(Data.autoData.getScheduleRideMessage())) {
                                    DialogPopup.alertPopup(HomeActivity.this, "", Data.autoData.getScheduleRideMessage());
                                    handleBackPressed();
                                }
                            }
                        }
                        if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                            pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreExecute() {
                    // Resets request state and locks the location button while the fetch runs.
                    // onFinish turns the button back on and stops the loading wheel.
                    confirmRidePending = false;
                    driverPhone = "";
                    bottomInfoLayout.setVisibility(View.GONE);
                    updateTitleForMode();
                    loadingWheel.setVisibility(View.VISIBLE);
                    loadingWheel.spin();
                    myLocationButton.setEnabled(false);
                    clearDriverMarkers();
                    try {
                        if (HomeActivity.userMode == UserMode.PASSENGER) {
                            cameraCentered = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProceedToRequest(boolean fareAvailable, boolean pickupAddressChanged) {
                    if (pickupAddressChanged) {
                        showPickupChangedDialog();
                    } else if (fareAvailable) {
                        // Bike rentals skip the booking confirmation and start the ride flow
                        // directly.
                        if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() ==
                                RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            startNewRideFlow();
                        } else {
                            confirmBookingRequest();
                        }
                    } else {
                        showNoFareDialog();
                    }
                }

                @Override
                public void onUserDataChanged() {
                    if (Data.userData != null) {
                        bottomPanel2.updateBottomPanel();
                    }
                }

                @Override
                public void onMenuUpdated(ArrayList<MenuInfo> menuInfoList) {
                    if (Data.userData != null && menuInfoList != null && menuInfoList.size() > 0) {
                        MenuInfo jugnooStarMenuInfo = null;
                        // Remember the star entry and where it sat before the list is replaced, so
                        // it can be put back if the server's list leaves it out.
                        int jugnooStarItemIndex = Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag()));
                        if (jugnooStarItemIndex > -1) {
                            jugnooStarMenuInfo = Data.userData.getMenuInfoList().get(jugnooStarItemIndex);
                        }

                        Data.userData.setMenuInfoList(menuInfoList);

                        // put the star item back at its old position if the new list dropped it
                        if (Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag())) < 0) {
                            if (jugnooStarMenuInfo != null) {
                                // add(index) accepts an index equal to the size, which appends;
                                // any larger index is skipped here.
                                if (Data.userData.getMenuInfoList().size() >= jugnooStarItemIndex) {
                                    Data.userData.getMenuInfoList().add(jugnooStarItemIndex, jugnooStarMenuInfo);
                                }
                            }
                        }

                        menuBar.refreshMenu();
                    }
                }

                @Override
                public void onFinish() {
                    loadingWheel.stopSpinning();
                    loadingWheel.setVisibility(View.GONE);
                    myLocationButton.setEnabled(true);
                    bottomPanel2.updateBottomPanel();
                }
            });
        }
        return findDriverApi;
    }

    private void resetScreen() {
        try {
            // All three resets share one try, so an exception in an earlier one skips the ones
            // after it.
            resetScreenState();
            resetLayoutState();
            resetMapState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchResultToPickupCase(final SearchResult searchResult) {
        try {
            if (searchResult != null) {
                if (!TextUtils.isEmpty(searchResult.getAddress())) {
                    pickupText.setText(searchResult.getNameForText(HomeActivity.this));
                    couponCodeText.setText(searchResult.getNameForText(HomeActivity.this));
                    dropAddressText.setText(searchResult.getNameForText(HomeActivity.this));
                    // Zooms to the chosen place over 400 ms; isMapReady2 is then set so later
                    // camera handling knows a search result moved the map.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchResult.getLatLng(), 16f), 400,null);
                    isMapReady2 = true;
                    updateLikeIcon(searchResult.getLatLng(),true);
                    Data.autoData.setPickupSearchResult(searchResult);
                    Log.e("pickuplogging", "setSearchResultToPickupCase" + Data.autoData.getPickupLatLng());
                    try {
                        Log.debug("searchResult.getThirdPartyAttributions()", "=" + searchResult.getThirdPartyAttributions());
                        // Third-party attributions have to be shown with the result, so the
                        // attribution bar is visible only while there is text to show.
                        if (TextUtils.isEmpty(searchResult.getThirdPartyAttributions())) {
                            googleAttrLayout.setVisibility(View.GONE);
                        } else {
                            googleAttrLayout.setVisibility(View.VISIBLE);
                            chargeText.setText(Html.fromHtml(searchResult.getThirdPartyAttributions().toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updatePickupMarker();
                    // The pickup is re-geocoded and drivers searched again right away when free
                    // roaming of the pickup is turned off (the pref is 0; the default 1 allows it)
                    // or when the ride is a bid ride.
                    if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || isBidRide) {
                        Log.e("findADriverAndGeocode", "setSearchResultToPickupCase");
                        updatePickupLocation(Data.autoData.getPickupLatLng(), true, true, true);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void updateBidsLayout(){
        bidsAdapter.setList(Data.autoData.getBidInfos(),Data.autoData.getBidConfig(),bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getVehicleType());
        if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            bidTimerText.setText(bidsAdapter.getItemCount() == 0 ? R.string.booking_a_bike : R.string.tap_a_bid);
        } else {
            bidTimerText.setText(bidsAdapter.getItemCount() == 0 ? R.string.finding_a_driver : R.string.tap_a_bid);
        }
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) addressLayout.getLayoutParams();
        // With bids present, the bid list takes over from the normal assigning view. The address
        // layout then moves down by the scaled 96 units to make room for the top bar's bids
        // section.
        if (bidsAdapter.getItemCount() > 0) {
            assigningBiddingLayout.setVisibility(View.VISIBLE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.GONE);
            topBar.bidsIndicator.setVisibility(View.VISIBLE);
            params.topMargin = (int) (96 * ASSL.scaleFactor());
        } else {
            assigningBiddingLayout.setVisibility(View.GONE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.VISIBLE);
            topBar.bidsIndicator.setVisibility(View.GONE);
            // With no bids yet, the address layout stays at the top only when a bid ride can be
            // selected.
            params.topMargin = isBidRideSelectable() ? 0 : (int) (96 * ASSL.scaleFactor());
        }
        addressLayout.setLayoutParams(params);


        refreshBidsList();
        final double bidIncrement = getBidIncrement();

        // The increment controls show only when the distance label is visible, increments are
        // enabled, and both the step and the current bid are positive.
        int visibility = (   distanceLabel.getVisibility() == View.VISIBLE &&
                Data.autoData.getBidIncrementEnabled() == 1 &&
                bidIncrement > 0 && Data.autoData.getBidValue() > 0
        ) ? View.VISIBLE : View.GONE;
        confirmButton4.setVisibility(visibility);
        // Confirm is enabled only after the user has moved the bid away from its starting value.
        confirmButton4.setEnabled(Data.autoData.getBidValue() != Data.autoData.getInitialBidValue());
        bidsContainer.setVisibility(visibility);



        cityText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getInitialBidValue()));


        if (visibility == View.VISIBLE) {
            distanceLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));
            distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            distanceLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_red_dark_aplha_selector));
            distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }


        // Only the first character, the sign, is made larger, bold and black, so the minus and
        // plus stand out from the amount.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "-" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(), bidIncrement)
        );
        builder.setSpan(
                new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        cancelText.setText(builder);

        builder = new SpannableStringBuilder(
                "+" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(), bidIncrement)
        );
        builder.setSpan(
                new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        builder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        incrementText.setText(builder);
        updateTopBarLayout();
        long initialDelay = Prefs.with(this).getLong("request_ride_start_time", System.currentTimeMillis());
        // Time left on the bid window: the configured timeout minus the time elapsed since the
        // ride request started. If no start time was saved, it falls back to now, so elapsed is
        // about zero and the full timeout remains. Example: timeout 60000, started 45000 ms ago,
        // leaves 15000.
        countdownSeconds = Data.autoData.getBidTimeout() - (System.currentTimeMillis() - initialDelay);
        // Once the window has run out, stop any countdown still queued and hide the whole timer
        // group, so a stale tick cannot show it again.
        if (countdownSeconds <= 0) {
            getHandler().removeCallbacks(countdownRunnable);
            findViewById(R.id.vBidTimer).setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);

        } else {
            findViewById(R.id.vBidTimer).setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);
            // Remove before posting so repeated calls to this method never leave two countdown
            // loops running at once.
            getHandler().removeCallbacks(countdownRunnable);
            getHandler().post(countdownRunnable);
        }
        // Posted so the padding uses the bids layout height after this pass has measured it. Read
        // right away, the height would still reflect the old visibility.
        bidsLayout.post(() -> updateMapPadding(bidsLayout.getMeasuredHeight(), true));
    }
}
