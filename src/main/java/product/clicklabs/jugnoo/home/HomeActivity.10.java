package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import io.branch.referral.Branch;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public static Location lastLocation;
    public static PassengerScreenMode passengerScreenMode;
    RelativeLayout destinationHintLayout;
    boolean bottomPanelVisible;
    RelativeLayout destinationLayout;
    TextView destinationText;
    ImageView centerPin;
    TextView destinationText2;
    ImageView driverImage;
    ProgressWheel destinationProgress;
    private Fragment activeFragment;
    LinearLayout bottomLayout;
    RelativeLayout campaignPanel;
    Button rideButton;
    Button cancelButton2;
    private RelativeLayout bikeRentalLayout;
    private LinearLayout dialogContainer;
    Dialog cancelDialog2;
    RelativeLayout overlayLayout;
    RelativeLayout thumbsUpLayout;
    public boolean hasActiveBooking;
    LinearLayout ratingBarCont;
    TextView dropAddressText2;
    private RelativeLayout favouriteLayout;
    ImageView dropIcon2;
    public SlidingBottomPanelV4 slidingBottomPanel;
    ImageView ivMarkerIcon;
    ImageView freeRideIcon;
    MenuBar menuBar;
    private ImageView qrIcon;
    TopBar topBar;
    LinearLayout bottomLayout3;
    private Dialog cancelScheduledRideDialog;
    RelativeLayout rootLayout;
    private TextView bannerText;
    private TextView confirmCancelHeading;
    private ImageView cancelIcon;
    public GoogleMap googleMap;
    ImageView arrowIcon;
    private TextView confirmCancelMessage;
    public MapStateListener mapStateListener;
    private TextView durationText;
    private TextView cancelReasonLabel;
    private TextView driverEtaText;
    private TextView cashOptionText;
    private PaytmRechargeDialog paytmRechargeDialog;
    LinearLayout fragmentContainer;
    private PrefixedEditText phoneEditText;
    ImageView myLocationButton;
    private SelectorBitmapLoader bitmapLoader;
    boolean cameraMoved;
    private int pendingBidIndex;
    private float zoomLevel = 2.0F;
    private float maxZoom = 0.0F;
    private String destinationName;
    Integer cancelCount;
    private Integer requestLevelIndex;
    private float fareValue;
    private boolean isDialogShowing;
    Runnable cancelTimeoutRunnable;
    boolean autoAddressFetch;
    private LogUpiResponse.LogUpiCallback logUpiCallback;
    private Runnable deferredRunnable;
    private boolean stateFlag;
    private DeepLinkAction deepLinkAction;
    private ApiFareEstimate fareEstimateApi;
    private ApiFetchWalletBalance walletBalanceApi;
    private int bannerDisplayCount;
    private Runnable delayedRunnable;


    private RequestRideConfirm buildRideConfirmRequest(boolean isEnquired) {
        Region region = slidingBottomPanel.getRequestRideOptionsFragment().getSelectedRegion();
        // Pool rides and regions that require a destination are sent with the fixed fare. All
        // other rides send 0 for it.
        boolean isNCR = region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal() || region.getDestinationMandatory() == 1;


        RequestRideConfirm request = new RequestRideConfirm(
                Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()),

                region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() ? "" : Data.autoData.getDestinationAddress(),
                region.getVehicleData().getVehicleType(),
                region.getRegionId(),

                region.getOperatorId(),
                region.getFareStructure()!=null?region.getFareStructure().getDisplayFare(0).toString():"",
                isNCR && region.getFareStructure()!=null ? region.getFareStructure().getFixedFare() : 0,
                region.getFareStructure()!=null?region.getFareStructure().getMinFare():0,
                region.getFareStructure()!=null?region.getFareStructure().getMaxFare():0,
                Data.autoData.getPaymentOption(),
                region.getFareMandatory() == 0 && region.getDestinationMandatory() == 1 && isEnquired
        );
        return request;
    }

    private void clearDropIfNoRegion() {
        try {
            // A region status of 0 clears the stored region data. Any null along the chain is
            // caught and logged, and nothing changes.
            if (Data.autoData.getRegionsResponse().getRegionData().getStatus() == 0) {
                Data.autoData.setRegionData(null);
                startVehicleAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPickupFromSearch(SearchResult searchResult) {
        try {
            Data.autoData.setPickupAddress(searchResult.getAddress(), searchResult.getLatLng());
            Log.e("pickuplogging", "snap pickup to nrearby" + Data.autoData.getPickupLatLng());
            // The camera moves before the marker is updated, so the pickup marker is drawn at the
            // new centre.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
            updatePickupMarker();
            // A new pickup triggers a fresh driver search only when the find-driver API says the
            // position needs a refresh. Otherwise the ride request is retried with the current
            // data.
            if (getFindDriverApi().isRefreshNeeded(Data.autoData.getPickupLatLng())) {
                requestFindDriver(true, false, true, getFindDriverApi().getParams());
            } else {
                retryRideRequest();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four conditions must hold. The screen must be in request-final or driver-arrived mode,
     * and the user, the assigned driver and the pickup must all be non-null.
     */
    private boolean isFinalOrArrivedMode() {
        return (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
                && Data.userData != null
                && Data.autoData.getAssignedDriverInfo() != null
                && Data.autoData.getPickupLatLng() != null;
    }

    private void showRideEndFragment(int visibility,
                                     RideEndFragmentMode eventMode) {
        String fragmentTag = "";
        Fragment existingFragment = null;
        if (visibility == View.VISIBLE){
            fragmentContainer.setVisibility(View.VISIBLE);

            String title = "";
            // Any other eventMode leaves activeFragment as it was, so that value is what the guard
            // below sees.
            if (RideEndFragmentMode.INVOICE == eventMode){
                existingFragment = findRideSummaryFragment();
                activeFragment = RideSummaryFragment.newInstance(-1, null, false, EngagementStatus.ENDED.getOrdinal());
                fragmentTag = RideSummaryFragment.class.getName();
                title = getResources().getString(R.string.receipt);
            } else if (RideEndFragmentMode.ONLINE_PAYMENT == eventMode) {
                existingFragment = findStarCheckoutFragment();
                activeFragment = StarSubscriptionCheckoutFragment
                        .newInstance(Integer.parseInt(Data.autoData.getEndRideData().engagementId), Data.autoData.getEndRideData().toPay, Data.autoData.getEndRideData().fare, Data.autoData.getEndRideData().getPaymentData());
                fragmentTag = StarSubscriptionCheckoutFragment.class.getName();
                title = getResources().getString(R.string.pay_online);
            }

            // A fragment is added only when none with the same tag is attached, or the old one is
            // being removed. This stops a second receipt or checkout being stacked when this is
            // called again.
            if ((existingFragment == null || existingFragment.isRemoving()) && activeFragment != null){

                FragmentTransaction transaction = getSupportFragmentManager().a();
                transaction.c(fragmentContainer.getId(),
                        activeFragment,
                        fragmentTag);
                // Adding to the back stack under the same tag lets the hide branch pop it
                // inclusively.
                transaction.f(fragmentTag);
                transaction.i();

                topBar.updateTitle(false, title);
            }

        } else {
            fragmentContainer.setVisibility(View.GONE);
            if (activeFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().a();
                ft.p(activeFragment);
                ft.h();
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back
                // stack. This removes every fragment this method has pushed, not only
                // activeFragment.
                getSupportFragmentManager().m(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            topBar.updateTitle(true, "");
        }
    }

    private void resizeMapForInitial() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowIcon.getLayoutParams();
                // The arrow height is fareValue scaled by the screen factor. For example, a scale
                // of 1.5 and a fareValue of 40 give 60 px. This is applied only in initial mode.
                layoutParams.height = (int) (ASSL.getScale() * fareValue);
                arrowIcon.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMyLocationEnabled() {
        // setMyLocationEnabled is called only after fine-location permission has been granted. The
        // map layer is switched off during a ride and on in every other mode.
        if (googleMap != null
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(PassengerScreenMode.P_IN_RIDE != passengerScreenMode);
        }
    }


    private RideSummaryFragment findRideSummaryFragment() {
        return (RideSummaryFragment) getSupportFragmentManager().d(RideSummaryFragment.class.getName());
    }

    private void resetBottomPanel() {
        overlayLayout.setVisibility(View.GONE);
        updateRecenterButton();
        // The my-location button is shown again only when there is no active booking and no
        // scheduled ride. In those cases its visibility is left untouched.
        if (!hasActiveBooking && !isRideScheduled()) {
            myLocationButton.setVisibility(View.VISIBLE);
        }
        updateFreeRoamVisibility(true);
    }

    public static void restartApp(Activity activity) {
        try {
            FacebookLoginHelper.logout();
            activity.startActivity(new Intent(activity, SplashNewActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            Branch.X(activity).q0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSavedPlaceName(String locationName) {
        // Matching ignores case. The Home and Work labels are checked first, then every saved
        // place's name and address. This needs Data.userData to be set, and a null locationName
        // throws.
        if (locationName.equalsIgnoreCase(getResources().getString(R.string.home))
                || locationName.equalsIgnoreCase(getResources().getString(R.string.work))) {
            return true;
        }

        for (SearchResult place : Data.userData.getSearchResults()) {
            if (locationName.equalsIgnoreCase(place.getName())
                    || locationName.equalsIgnoreCase(place.getAddress())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Clears every stored preference and the cached session data before showing the dialog, so the
     * session is gone even if the dialog never shows.
     */
    public static void logoutWithSessionExpired(final Activity activity) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            // commit() writes synchronously, so the cleared prefs are on disk before the restart
            // starts from the dialog.
            editor.commit();
            Data.clearDataOnLogout(activity);
            PicassoTools.clearCache(Picasso.with(activity));
            // The dialog is built on the UI thread, so this method can be called from a network
            // callback thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    FacebookLoginHelper.logout();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage(activity.getResources().getString(R.string.your_login_session_expired)).setTitle(activity.getResources().getString(R.string.alert));
                    // The dialog cannot be cancelled, so the only way out is OK, which restarts at
                    // the splash screen.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, SplashNewActivity.class);
                                intent.putExtra("no_anim", "yes");
                                activity.startActivity(intent);
                                activity.finish();
                                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            } catch (Exception e) {
                                Log.logException("excption logout", e.toString());
                            }
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            });Branch.X(activity).q0();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void setDropFromSearch(SearchResult searchResult) {
        Data.autoData.setDropLatLng(searchResult.getLatLng());
        Data.autoData.setDropAddress(searchResult.getAddress());
        Data.autoData.setDropPlaceId(searchResult.getPlaceId());

        // Setting up drop texts
        if (Data.autoData.getDropLatLng()!=null) {
            // The drop views animate in only while the field still shows placeholder text. Later
            // drop changes just update the text in place.
            if (destinationText.getText().toString().isEmpty() ||
                    destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
                    destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.destination_required))) {
                animateViewDown(((ViewGroup) destinationLayout.getParent()), destinationLayout, true, false);
                animateViewUp(((ViewGroup) destinationLayout.getParent()), destinationHintLayout, false, false);
            }
            destinationText.setText(searchResult.getNameForText(this));
            destinationText.setTextColor(getResources().getColor(R.color.text_color));
            dropAddressText2.setText(searchResult.getNameForText(this));
            dropAddressText2.setTextColor(getResources().getColor(R.color.text_color));
            destinationLayout.setBackgroundResource(R.drawable.background_white_rounded_bordered);
            centerPin.setVisibility(View.VISIBLE);
            dropIcon2.setVisibility(View.VISIBLE);
            updateFavoriteIcon();
        }
    }

    private void showThumbsUpAnimation() {
        thumbsUpLayout.setVisibility(View.VISIBLE);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.great_place_holder);

        Glide.with(this)
                .load(R.drawable.android_thumbs_up)
                .apply(requestOptions)
                .into(ivMarkerIcon);

        // Clears the marker image after 3 s. thumbsUpLayout stays visible and is left for other
        // code to hide.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ivMarkerIcon.setImageDrawable(null);
            }
        }, 3000);
    }

    private SelectorBitmapLoader getSelectorBitmapLoader(int index) {
        if (bitmapLoader == null) {
            bitmapLoader = new SelectorBitmapLoader(this);

        }
        // Always records the index, even when the cached loader is reused. The loader is created
        // once and shared.
        pendingBidIndex = index;
        return bitmapLoader;
    }

    private void centerOnUserLocation() {
        // With no pickup place id, pool and rental-bid screens frame the whole bounds rather than
        // the user's position.
        if (TextUtils.isEmpty(Data.autoData.getPickupPlaceId()) && (isPoolRideSelected() || canShowRentalBid())) {
            animateToBounds();
            return;
        }
        if (
                passengerScreenMode != PassengerScreenMode.P_INITIAL
                        && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                        && Data.autoData.getAssignedDriverInfo().latLng != null) {
            // Once a driver has been assigned outside initial mode, the camera frames the driver's
            // route instead of the user.
            isDialogShowing = true;
            fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
            return;
        }
        if (lastLocation != null) {
            try {
                bottomPanelVisible = true;
                resizeMapForInitial();
                mapStateListener.reset();
                cameraMoved = true;
                LatLng userLatLng = getCurrentLatLng2();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 16f),
                        getAnimationDelay(),
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast(this, getString(R.string.waiting_for_location));
            // With no location fix yet, cancelTimeoutRunnable is run 1 s later.
            getHandler().postDelayed(cancelTimeoutRunnable, 1000);
        }
    }

    private void updateDropButtonState() {
        try {
            // Any null in the selected-region chain is caught and logged, and the enabled state
            // stays as it was.
            if (slidingBottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getRideType() == RideTypeValue.POOL.getOrdinal()
                    || slidingBottomPanel.getRequestRideOptionsFragment().getSelectedRegion().getFareMandatory() == 1
                    || (Data.autoData != null && Data.autoData.getFixedDropFlag() == 1)
            ) {
                driverEtaText.setEnabled(false);
            } else {
                driverEtaText.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startLocationUpdates() {
        Intent intent = new Intent(this, LocationUpdateService.class);
        // one_shot=false asks the service for continuous updates rather than a single fix.
        intent.putExtra("one_shot", false);
        startService(intent);
    }

    private void checkGpsLockStatus(int lockStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
        apiCommon.putDefaultParams(false);
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // Only an ACTION_FAILED reply, while the caller did not expect LOCK, is treated as
                // an unlocked vehicle. Every other error returns false and is left to the default
                // handling.
                if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal() && lockStatus != GpsLockStatus.LOCK.getOrdinal()) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(GpsLockStatus.UNLOCK.getOrdinal());
                    updateLayoutsForMode(passengerScreenMode);
                    // The lock dialog opens 200 ms later, after updateLayoutsForMode has rebuilt
                    // the layouts for the new status.
                    bikeRentalLayout.postDelayed(() -> showLockDialog(HomeActivity.this), 200);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                dialogContainer.setVisibility(View.GONE);
                // A status of -1 means the server sent none, so the caller's expected status is
                // kept instead.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lockStatus);
                }
                updateLayoutsForMode(passengerScreenMode);

            }
        });
    }

    private void showStatusImage(int drawableId) {
        favouriteLayout.setVisibility(View.VISIBLE);
        qrIcon.setImageResource(drawableId);
    }

    private void refreshPickupDropUI() {
        try {
            updateAddressField(Data.autoData.getPickupLatLng(),
                    durationText, null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);

            // Rentals hide the drop row. This applies either when a bike rental is selected or
            // when the service offers rentals at all.
            if (getSlidingPanel().getRequestRideOptionsFragment().getSelectedRegion().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() || Data.autoData.getServiceData().getServiceTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                driverEtaText.setVisibility(View.GONE);
                findViewById(R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.GONE);
                findViewById(R.id.iv3NewUIDropMarkAssigning).setVisibility(View.GONE);
            } else {
                driverEtaText.setVisibility(View.VISIBLE);
                findViewById(R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.VISIBLE);
                findViewById(R.id.iv3NewUIDropMarkAssigning).setVisibility(View.VISIBLE);
            }

            refreshDestinationMarker();
            updateDropButtonState();

            // The drop address is looked up only in assigning mode. With no drop, the text and the
            // cached destination name are cleared.
            if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                updateAddressField(Data.autoData.getDropLatLng(), driverEtaText,
                        null, PlaceSearchListFragment.PlaceSearchMode.DROP);
            } else if (Data.autoData.getDropLatLng() == null) {
                driverEtaText.setText("");
                this.destinationName ="";
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGpsPollingActive;
    private void pollGpsLockStatus(int lockStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.showLoader(true);
        apiCommon.putDefaultParams(false);
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Schedules the next poll while polling is active
                if (isGpsPollingActive) {
                    // Polling keeps itself alive from onFinish, which runs after both success and
                    // error, so one failed request does not end the loop. It stops only when
                    // isGpsPollingActive is false. The interval comes from prefs and falls back to
                    // 30000 ms when that key is absent.
                    getHandler().postDelayed(delayedRunnable, Prefs.with(HomeActivity.this).getLong("customer_gps_lock_status_polling_interval", 30000L));
                }
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // A lock status of -1 means the server sent no status. The else branch then falls
                // back to the status the caller passed in. Its END_RIDE_LOCK test compares against
                // -1, so the caller's status is used unless END_RIDE_LOCK's ordinal is -1.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else if (!(getLockStatusResponse.getLockStatus() == GpsLockStatus.END_RIDE_LOCK.getOrdinal())) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lockStatus);
                }
                updateLayoutsForMode(passengerScreenMode);
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // Returning true marks the error as handled here, so a failed poll shows nothing
                // and the loop just goes on at the next interval.
                return true;
            }
        });
    }

    private StarSubscriptionCheckoutFragment findStarCheckoutFragment() {
        return (StarSubscriptionCheckoutFragment) getSupportFragmentManager().d(StarSubscriptionCheckoutFragment.class.getName());
    }

    private void showCenteredToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // toast.getView() can be null for toasts on newer Android versions. That case throws here
        // and is not handled.
        TextView messageView = toast.getView().findViewById(android.R.id.message);
        if (messageView != null){
            messageView.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    private void updateDropEngagedUI() {
        // With no drop, the text, the cached name, the icon and the progress are cleared. With a
        // drop, the marker is refreshed and the address is looked up into destinationText2.
        if (Data.autoData.getDropLatLng() == null) {
            destinationText2.setText("");
            this.destinationName ="";
            driverImage.setVisibility(View.GONE);
            destinationProgress.setVisibility(View.GONE);
        } else {
            refreshDestinationMarker();
            driverImage.setVisibility(View.VISIBLE);
            Log.e("getAddressAsync", "setDropEngagedUI");
            updateAddressField(Data.autoData.getDropLatLng(), destinationText2, destinationProgress, PlaceSearchListFragment.PlaceSearchMode.DROP);
        }
    }

    /**
     * Removing pending callbacks before posting keeps at most one poll chain scheduled. Without
     * it, calling this twice would run two overlapping chains, each rescheduling itself from
     * onFinish.
     */
    private void startGpsPolling() {
        getHandler().removeCallbacks(delayedRunnable);
        isGpsPollingActive = true;
        // The first poll fires almost at once (200 ms). Later polls use the interval from prefs.
        getHandler().postDelayed(delayedRunnable, 200);
    }

    private void showMainLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
        campaignPanel.setVisibility(View.GONE);
    }
}
