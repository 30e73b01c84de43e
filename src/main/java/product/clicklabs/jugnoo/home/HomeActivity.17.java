package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback,
        View.OnClickListener,
        BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener,
        CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
        BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public static UserMode userMode;
    public static PassengerScreenMode passengerScreenMode;

    RelativeLayout rootLayout;

    private LinearLayout bottomLayout3;
    private LinearLayout bottomButtonsLayout;
    private LinearLayout gateLayout;
    LinearLayout bottomBarLayout;
    TextView fareAmountText, pickupText, destinationText, couponCodeText, bidDestinationText, rideInfoText;
    Button cancelButton2;
    private Button actionButton2;
    RelativeLayout confirmOfferLayout, notesContainer, estimateLayout;
    private LinearLayout cancellationLayout;
    LinearLayout rideOptionsLayout, paymentOptionsLayout;

    TextView driverCountText;

    public SlidingBottomPanelV4 slidingBottomPanel;
    TopBar topBar;
    public DrawerLayout drawerLayout;

    private VehiclesTabAdapter vehiclesAdapter;

    Dialog progressDialog;
    private RateAppDialog rateAppDialog;
    private ApiFetchWalletBalance apiFetchWalletBalance;
    private CardView estimateCard;

    boolean driverMarkersShown, cameraCentered;
    private ArrayList<Marker> driverMarkers;
    private ArrayList<MarkerOptions> driverMarkerOptions;

    ImageView myLocationButton, backImage, rideTypeImage, arrowImage;
    RelativeLayout promoLayout, pickupContainer, assigningNormalLayout, scheduleRideContainer;

    private Polyline routePolyline3;
    private PolylineOptions routeOptions;
    private ArrayList<Marker> markers;
    TextView etaText;
    private TextView dropAddressText2, carNumberText, etaInfoText;
    TextView dropAddressText;
    String pendingCoupon;
    String pendingPromoCode;
    Timer timer;
    TimerTask locationTimerTask;
    private Runnable delayedRunnable;
    private boolean fareRefreshPending;
    private int retryCount;

    public MapStateListener mapStateListener;
    public GoogleMap googleMap;
    Marker pickupMarker;
    Marker driverArrivingMarker;
    private float zoomLevel = 2.0F;
    private boolean driverSearchActive;
    private LatLng lastLatLng;
    EditText searchEditText;
    private boolean couponApplied;
    RelativeLayout normalOptionsLayout;

    LinearLayout bidListLayout;

    RelativeLayout bidContainer;

    public boolean hasActiveBooking, interruptHandled;
    boolean isBidRide;

    private LogUpiResponse.LogUpiCallback logUpiCallback;

    boolean assigningFailed;

    public boolean applyRegionSelection(final int preferredRegionId, boolean skipConfirmationCheck, final boolean isReBid) {
        // The old region, ride type, operator and service type are read before selectRegion
        // changes the selection, so the change check further down can compare old against new.
        int preferredRegionIdOld = slidingBottomPanel.getRideOptions().getRegionSelected().getRegionId();

        int rideTypeId = slidingBottomPanel.getRideOptions().getRegionSelected().getVehicleType();
        int paymentModeConfigId = slidingBottomPanel.getRideOptions().getRegionSelected().getOperatorId();
        int serviceTypeId = slidingBottomPanel.getRideOptions().getRegionSelected().getRideType();
        boolean animate;

        slidingBottomPanel.getRideOptions().selectRegion(preferredRegionId);

        Region preferredRegion = slidingBottomPanel.getRideOptions().getRegionSelected();
        int regionId = preferredRegion.getRegionId();
        slidingBottomPanel.getRideOptions().updateRegionViews();

        if (isBidRide) {
            rideOptionsLayout.setVisibility(View.GONE);
            paymentOptionsLayout.setVisibility(View.VISIBLE);
            rideInfoText.setVisibility(View.GONE);
            if (preferredRegion.getCustomerFareEnabled() == 1) {
                updateRegionFare(preferredRegion);
                estimateLayout.setVisibility(View.GONE);
                // payment options are hidden when the region accepts every enabled payment mode
                boolean allPayments;
                // With no payment modes configured at all, the payment options row counts as
                // covered and is hidden.
                if (MyApplication.getInstance().getPaymentConfig().getPaymentModes().size() <= 0)
                    allPayments = true;
                else {
                    allPayments = true;
                    for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getPaymentConfig().getPaymentModes()) {
                        // Cash is skipped, and so is a payment option of 0. Only other enabled
                        // modes that the region does not allow keep the payment options visible.
                        if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal())
                            continue;
                        if (paymentModeConfigData.getEnabled() == 1) {
                            if (paymentModeConfigData.getPaymentOption() != 0) {
                                if (!preferredRegion.getAllowedPaymentModes().contains(paymentModeConfigData.getPaymentOption())) {
                                    allPayments = false;
                                }
                            }
                        }
                    }
                }
                if (allPayments) {
                    paymentOptionsLayout.setVisibility(View.GONE);
                }
            } else {
                bidListLayout.setVisibility(View.GONE);
                estimateLayout.setVisibility(View.VISIBLE);
                paymentOptionsLayout.setVisibility(View.VISIBLE);
                // The fare is calculated only when the region has a fare structure. Without one
                // the estimate layout is shown without a recalculated value.
                if (preferredRegion.getFareStructure() != null) {
                    preferredRegion.calculateFare();
                }
            }

            updatePickupVisibility();
        } else {
            bidListLayout.setVisibility(View.GONE);
            paymentOptionsLayout.setVisibility(View.VISIBLE);
            if (!Data.rideData.isRideOptionsHidden()) {
                rideOptionsLayout.setVisibility(View.VISIBLE);
            }
            estimateLayout.setVisibility(View.VISIBLE);
        }

        if (preferredRegion.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            pickupContainer.setVisibility(View.GONE);
            bidContainer.setVisibility(View.GONE);
            if (findViewById(R.id.iv2NewUIDropDashedLine) != null) {
                findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.GONE);
            }
            if (findViewById(R.id.iv3NewUIDropMark) != null) {
                findViewById(R.id.iv3NewUIDropMark).setVisibility(View.GONE);
            }
        } else {
            if (Data.rideData.getSelectedServiceType().getSupportedTypes().contains(ServiceTypeValue.RENTAL.getType())
                    || Data.rideData.getSelectedServiceType().getSupportedTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                normalOptionsLayout.setVisibility(View.GONE);
            }

            if (isBidRide) {
                bidContainer.setVisibility(View.VISIBLE);
            } else {
                pickupContainer.setVisibility(View.VISIBLE);
            }

            if (findViewById(R.id.iv2NewUIDropDashedLine) != null) {
                // The short drop mark layout (0) is used only when there is no complete drop (both
                // LatLng and address), the "customer_remove_pickup_address_hit" pref is 1, and no
                // driver search is active.
                if (!(Data.rideData.getDropLatLng() != null && Data.rideData.getDropAddress() != null)
                        && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !driverSearchActive) {
                    updateDropMarkLayout(0);
                } else {
                    updateDropMarkLayout(1);
                }
            }
            if (findViewById(R.id.iv3NewUIDropMark) != null) {
                findViewById(R.id.iv3NewUIDropMark).setVisibility(View.VISIBLE);
            }
        }

        // The start marker is added only on the initial screen, with a booking or bid ride, and
        // only once a pickup point exists.
        if (passengerScreenMode == PassengerScreenMode.P_INITIAL && (hasActiveBooking || isBidRide) && Data.rideData.getPickupLatLng() != null) {
            addStartMarker();
        }

        final int finalRegionId = preferredRegion.getOperatorId();
        String sCoupon = "";
        // A pending coupon is tied to the previous operator id, so it is dropped when the operator
        // changes.
        if (paymentModeConfigId != finalRegionId) {
            pendingCoupon = "";
        }

        ArrayList<Region> finalRegions = Data.rideData.getRegions();
        if (hasActiveBooking || isBidRide) {
            if (vehiclesAdapter != null) {
                vehiclesAdapter.setList(finalRegions);
            }
        }

        // With a single region there is nothing to switch between. Only the icon is set and the
        // map does not animate.
        if (finalRegions.size() == 1) {
            rideTypeImage.setImageDrawable(preferredRegion.getVehicleIconSet().getRequestSelector(this));
            animate = false;
        } else if (preferredRegion.getVehicleType() != rideTypeId || !preferredRegion.getRegionId().equals(preferredRegionIdOld)
                || !preferredRegion.getOperatorId().equals(paymentModeConfigId)) {
            // serviceTypeId holds the previous region's ride type. Leaving pool clears the "enter
            // destination" placeholder from both destination fields and resets their text colour.
            if (serviceTypeId == RideTypeValue.POOL.getOrdinal()
                    && (destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination))
                    || bidDestinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)))) {
                destinationText.setText("");
                destinationText.setTextColor(getResources().getColor(R.color.text_color));
                bidDestinationText.setText("");
                bidDestinationText.setTextColor(getResources().getColor(R.color.text_color));
            }
            onRegionChanged(isReBid);
            animate = true;

        } else {
            // Picking the region that is already selected toggles the bottom panel between
            // collapsed and expanded. This happens only when there is no booking, no re-bid and no
            // bid ride.
            if (!hasActiveBooking && !isReBid && !isBidRide) {
                if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                }
            }
            animate = false;
        }

        onStateChanged(true);
        updatePickupMarker();
        updateFareEstimateVisibility2();
        // The camera follows only a real region change. It falls back to the current location when
        // no pickup is set.
        if (animate) {
            focusMapOnLocation(Data.rideData.getPickupLatLng() != null ? Data.rideData.getPickupLatLng() : getCurrentLatLng2());
        }

        // pick the default coupon again unless the current one still applies to the selected ride type
        PromoCoupon promoCoupon = slidingBottomPanel.getRideOptions().getSelectedCoupon();
        // The default coupon is chosen again unless a coupon was just applied, or the confirmation
        // check is skipped for the same region. It is also kept when the current coupon has a
        // positive id, matches the ride type and is still applicable.
        if (!couponApplied && (!skipConfirmationCheck || preferredRegionIdOld != regionId)
                && (promoCoupon == null || promoCoupon.getId() <= 0
                || !promoCoupon.matchesRideType(getSelectedRideTypeId(), getRegionRideType())
                || !isCouponApplicable(promoCoupon))) {
            promoCoupon = Data.userData.getDefaultCoupon(getSelectedRideTypeId(), getRegionRideType(), this);
            if (promoCoupon != null) {
                slidingBottomPanel.getRideOptions().setSelectedCoupon(promoCoupon);
                if (getApiFindADriver().getParams() != null) {
                    // The coupon already sent to find-a-driver is read from its params, with
                    // "coupon_to_apply" taking precedence over "promo_to_apply". A new fare
                    // estimate is requested only when the default coupon's id differs from it.
                    if (!((String) getApiFindADriver().getParams().getOrDefault("coupon_to_apply", "")).equalsIgnoreCase(""))
                        sCoupon = (String) getApiFindADriver().getParams().get("coupon_to_apply");
                    else if (!((String) getApiFindADriver().getParams().getOrDefault("promo_to_apply", "")).equalsIgnoreCase(""))
                        sCoupon = (String) getApiFindADriver().getParams().get("promo_to_apply");
                }
                if (!String.valueOf(promoCoupon.getId()).equalsIgnoreCase(sCoupon)) {
                    requestFareEstimate();
                }
            } else {
                // An id of -1 clears the coupon selection when no default coupon exists.
                slidingBottomPanel.getRideOptions().selectCouponById(-1, false);
            }
            updatePromoIcon();
        }
        // couponApplied suppresses the coupon reselection for one call only and is always reset
        // here.
        couponApplied = false;
        updateBottomPanel(false);
        slidingBottomPanel.getRideOptions().refreshViews();

        if (preferredRegion.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            cancelButton2.setVisibility(View.GONE);
        } else {
            cancelButton2.setVisibility(View.GONE);
        }

        if (slidingBottomPanel.getRideOptions().getRegionSelected().getShowNotes() == 1 || getResources().getBoolean(R.bool.show_add_notes)) {
            notesContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
        } else {
            notesContainer.setVisibility(View.GONE);
            findViewById(R.id.ivNotes).setVisibility(View.GONE);
        }

        // The return value is true only when the region actually changed and the map was moved.
        return animate;
    }

    @Override
    public void onInterruptHandled() {
        // Once an interrupt is handled, the menu button is hidden and the start drawer is locked
        // closed, so it cannot be opened by swipe either.
        interruptHandled = true;
        updateTopBarLayout();
        topBar.menuButton.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    @Override
    public void onBidSelected(BidInfo bidInfo) {
        selectBid(String.valueOf(bidInfo.getBidId()));
    }

    public void clearPendingSession() {
        MyApplication.getInstance().getPendingStore().clear();
    }

    /**
     * This can be called repeatedly. The options and the polyline reference are both nulled
     * whether or not a polyline exists.
     */
    public void clearRoutePolyline() {
        routeOptions = null;
        if (routePolyline3 != null) {
            routePolyline3.remove();
        }
        routePolyline3 = null;
    }

    public int updatePaymentVisibility() {
        try {
            fareAmountText.setText(Utils.formatCurrencyAmount(Data.rideData.getEndRideData().getCurrency(), Data.rideData.getEndRideData().toPay));
            // Payment buttons, the estimate card and the ETA info show only when an amount is due,
            // the mode is cash, Razorpay or M-Pesa, and the end ride data asks for payment
            // options.
            int isVisible = (Data.rideData.getEndRideData().toPay > 0
                    && (Data.rideData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()
                    || Data.rideData.getEndRideData().getPaymentMode() == PaymentOption.RAZOR_PAY.getOrdinal()
                    || Data.rideData.getEndRideData().getPaymentMode() == PaymentOption.MPESA.getOrdinal())
                    && Data.rideData.getEndRideData().getShowPaymentOptions() == 1) ?
                    View.VISIBLE : View.GONE;
            bottomButtonsLayout.setVisibility(isVisible);
            estimateCard.setVisibility(isVisible);
            etaInfoText.setVisibility(isVisible);
            // The UPI path can show the estimate card and ETA info even when the check above hid
            // them. The 12 dp start margin is applied only when the payment buttons sit beside the
            // gate layout.
            if (Prefs.with(this).getInt("pay_via_upi_enabled", 0) == 1
                    && Data.rideData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()
                    && Data.rideData.getEndRideData().toPay > 0
                    && !TextUtils.isEmpty(Data.rideData.getEndRideData().getUpiHandle())) {
                estimateCard.setVisibility(View.VISIBLE);
                etaInfoText.setVisibility(View.VISIBLE);
                gateLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gateLayout.getLayoutParams();
                layoutParams.setMarginStart(bottomButtonsLayout.getVisibility() == View.VISIBLE ? Utils.dpToPx(this, 12) : 0);
                gateLayout.setLayoutParams(layoutParams);
            } else {
                gateLayout.setVisibility(View.GONE);
            }

            return isVisible;
        } catch (Exception e) {
            e.printStackTrace();
            return View.GONE;
        }
    }


    public void clearStoredSession() {
        MyApplication.getInstance().getPendingStore().clear();
    }

    public TextView getFareView() {
        if (Data.rideData.getSelectedServiceType().getSupportedTypes().contains(ServiceTypeValue.RENTAL.getType())
                || Data.rideData.getSelectedServiceType().getSupportedTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
            return dropAddressText;
        }
        if (isRideScheduled()) {
            return couponCodeText;
        }
        return pickupText;
    }

    public void closeRideCancellation() {
        try {
            // The cancellation screen is closed on the UI thread because this method may be called
            // from elsewhere. A null static instance means the screen is not open.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (RideCancellationActivity.instance != null) {
                            RideCancellationActivity.instance.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearDriverMarkers() {
        try {
            // The options and the live markers are cleared together, so both lists stay the same
            // length. Any exception is logged and the clearing stops there.
            driverMarkerOptions.clear();
            for (Marker marker : driverMarkers) {
                marker.remove();
            }
            driverMarkers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDriverLocationUpdate(String result) {
        try {
            Log.d("Home Screen", "consumeDriverLocationUpdates result=" + result);
            // This plain text status message is not JSON. It is returned early so it never reaches
            // the parser.
            if (result.equalsIgnoreCase("streaming real time data")) {
                return;
            }
            JSONObject response = new JSONObject(result);
            // A response without a "flag" is treated as a driver location. A missing "eta"
            // defaults to "5".
            int flag = response.optInt("flag", ApiResponseFlags.DRIVER_LOCATION.getOrdinal());
            if (ApiResponseFlags.DRIVER_LOCATION.getOrdinal() == flag) {
                Log.d("Home Screen", "consumeDriverLocationUpdates DRIVER_LOCATION");
                final LatLng driverCurrentLatLng = new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));
                String eta = response.optString("eta", "5");

                if (Data.rideData != null && Data.rideData.getAssignedDriverInfo() != null) {
                    // only react when the driver has moved more than 5 metres
                    if (MapUtils.distance(Data.rideData.getAssignedDriverInfo().latLng, driverCurrentLatLng)
                            > 5.0) {
                        Log.d("Home Screen", "consumeDriverLocationUpdates driverCurrentLatLng");
                        DriverToPickupPath.Companion.drawPath(HomeActivity.this,
                                passengerScreenMode, googleMap, driverCurrentLatLng, Data.rideData.getPickupLatLng());
                        Data.rideData.getAssignedDriverInfo().latLng = driverCurrentLatLng;
                        Data.rideData.getAssignedDriverInfo().setEta(eta);

                        // The engagement id is parsed as an int. A non-numeric id throws, the
                        // outer catch handles it, and the marker animation below is skipped.
                        MyApplication.getInstance().getDriverLocationStore().saveDriverLocation(Integer.parseInt(Data.rideData.getEngagementId()), driverCurrentLatLng);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (Data.rideData != null) {
                                        // The marker moves only while the driver is on the way or
                                        // has arrived. Any running animation is cancelled first,
                                        // so consecutive updates do not overlap.
                                        if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                                                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
                                                && driverArrivingMarker != null) {
                                            Log.d("Home Screen", "consumeDriverLocationUpdates runOnUiThread");
                                            MarkerAnimation.cancelAnimations();
                                            MarkerAnimation.animateMarker(Data.rideData.getEngagementId(), driverArrivingMarker,
                                                    driverCurrentLatLng, new LatLngInterpolator.LinearFixed(),
                                                    getMarkerAnimCallback(), false, getDriverMarkerAnimDuration());
                                            updateDriverStatus(passengerScreenMode);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNearbyDrivers(LatLng latLngRegion2, Region region) {
        try {
            // An empty ride request id means no request is pending. Only then, in passenger mode
            // on the initial, search or assigning screen, are nearby drivers drawn.
            if ("".equalsIgnoreCase(Data.rideData.getRideRequestId())
                    && userMode == UserMode.PASSENGER
                    && (PassengerScreenMode.P_INITIAL == passengerScreenMode
                    || PassengerScreenMode.P_SEARCH == passengerScreenMode
                    || PassengerScreenMode.P_ASSIGNING == passengerScreenMode)
                    && googleMap != null) {
                refreshDestinationMarker();
                clearMarkers();
                int total = 0;
                for (int i = 0; i < Data.rideData.getDriverInfos().size(); i++) {
                    DriverInfo driverInfo = Data.rideData.getDriverInfos().get(i);
                    // A driver is shown only when the vehicle type and operator match the region.
                    // Their payment method must also be "both" or 0, or the pickup payment must be
                    // cash.
                    if (driverInfo.getVehicleType() == region.getVehicleType()
                            && driverInfo.getOperatorIds().contains(region.getOperatorId())
                            && (driverInfo.getPaymentMethod()
                            == DriverInfo.PaymentMethod.BOTH.getOrdinal() ||
                            driverInfo.getPaymentMethod() == 0 || Data.rideData.getPickupPaymentOption()
                            == PaymentOption.CASH.getOrdinal())) {
                        driverInfo.setVehicleName(region.getVehicleIconSet().getName());
                        markers.add(addDriverMarker(Data.rideData.getDriverInfos().get(i), region.getImages().getMarkerIcon()));
                        total++;
                    }
                }
                // The map is focused on the region only the first time markers are shown, so later
                // refreshes do not move the camera.
                if (!driverMarkersShown) {
                    focusMapOnLocation(latLngRegion2);
                    driverMarkersShown = true;
                }
                // "-" is shown when no driver matched. Otherwise the region's ETA is shown.
                if (total == 0) {
                    driverCountText.setText("-");
                } else {
                    driverCountText.setText(region.getEta());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNotesVisibilityChanged(int visibility) {
        // Hiding notes also clears the typed text, so it is not sent with a later request.
        if (visibility == View.GONE) {
            searchEditText.setText("");
            Utils.hideKeyboard(this);
        }
        findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
    }

    @Override
    public void onDismissed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void refreshActiveRide() {
        // Stop views, destination markers and ride buttons are refreshed only when the ride has
        // stops.
        if (Data.rideData.hasStops()) {
            updateStopsVisibility();
            updateDestinationMarkers();
            updateRideButtons();
        }
    }

    @Override
    public void onRetry() {
        resetTip(true);
    }

    public void resetHomeState() {
        // The failure flag and assigning state are cleared before the screen is switched, so the
        // initial screen does not show leftover assigning UI.
        assigningFailed = false;
        clearAssigningState();
        slidingBottomPanel.getRideOptions().setPendingSelection(null);
        // Reset pickup marker any way whether it is bid ride or normal one
        if (googleMap != null && pickupMarker != null) {
            pickupMarker.remove();
        }
        // The mode is set before switchPassengerScreen, which receives the new mode.
        // cameraCentered is reset to false here.
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        switchPassengerScreen(passengerScreenMode);
        cameraCentered = false;
        // A fresh estimate is requested only when there is no active booking and no scheduled
        // ride.
        if (!hasActiveBooking && !isRideScheduled()) {
            requestEstimateIfIdle(null);
        }
        updateAddressLabels();
        resetTip(true);
    }

}
