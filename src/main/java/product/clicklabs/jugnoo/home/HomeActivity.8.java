package product.clicklabs.jugnoo.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;
import com.mimevo.analytics.GAUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.SavedAddressPickupDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

/**
 * Map, search, ride-request and in-ride screen for the customer; its layouts, title and markers
 * are driven by the static passengerScreenMode.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback,
        View.OnClickListener,
        BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
        RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler,
        RewardsDialog.ScratchCardRevealedListener,
        CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener,
        DriverCallDialog.CallDriverListener,
        EditDropDialog.Callback,
        BadgesAdapter.BadgesClickListener,
        SafetyInfoDialog.Callback{




    /**
     * Static, so every instance and static caller sees one current screen mode; updateTitleForMode
     * and updateLayoutsForMode branch on it.
     */
    public static PassengerScreenMode passengerScreenMode;


    private View dividerView;

    /**
     * -1 before the first title update, 1 while the emergency title is shown, 0 once the title has
     * left the in-ride modes.
     */
    public static int emergencyModeState=-1;

    RelativeLayout bottomSheetLayout;
    RelativeLayout pickupContainer;
    RelativeLayout carRideLayout;
    TextView destinationText;
    Button primaryButton;
    Button secondaryButton;
    PromoCoupon appliedPromo;
    Timer timer;
    RelativeLayout bottomPanelLayout3;
    public boolean interruptHandled;
    TextView dropAddressText2;
    private LatLng lastLatLng;
    RelativeLayout headerLayout;
    ImageView pinImage;
    public SlidingBottomPanelV4 bottomPanel2;
    ImageView logoImage;
    private ImageView clearImage;
    public DrawerLayout drawerLayout;
    MenuBar menuBar;
    TopBar topBar;
    ImageView myLocationButton;
    ImageView centerPinImage;
    private boolean isDialogShowing;
    private ArrayList<Integer> selectedPositions;

    public boolean confirmRidePending;

    private RelativeLayout bikeRentalLayout;
    private TextView endRideText;

    private PokestopHelper pokestopHelper;
    private RelativeLayout favouriteLayout,changeLocalityLayout;
    TextView menuText, titleText, cityText;
    private RateAppDialog rateAppDialog;
    RelativeLayout rootLayout;
    LinearLayout bottomLayout;
    private LinearLayout dialogContainer;
    private ProgressWheel progressWheel;
    ImageView paymentIcon, bannerIcon, markerImage;
    private SearchLocationDB searchLocationDb;
    public GoogleMap googleMap;
    private PaytmRechargeDialog paytmRechargeDialog;


    public boolean hasActiveBooking;




    /**
     * Never read or reassigned in this class.
     */
    private float mapHeight = 2.0F;
    boolean isAlreadyRequestingRideWithMyFleet;

    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;

    private int poolSeatCount;




    boolean isBidRide;



    private double pickupDistance;

    /**
     * Driver-related modes (request final, driver arrived, in ride) get 1000 ms; every other mode
     * gets 400 ms.
     */
    private int getAnimationDelay() {
        return passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                || passengerScreenMode == PassengerScreenMode.P_IN_RIDE ? 1000 : 400;
    }


    /**
     * Chooses between the bike-rental panel, the car-ride panel and the "locking / unlocking /
     * ending" dialog for the driver-related modes; other modes leave all three untouched.
     */
    private void updateLayoutsForMode(PassengerScreenMode passengerScreenMode) {

       // Reads the assigned driver from Data.autoData, so it must be set before entering these
       // modes.
       if(passengerScreenMode==PassengerScreenMode.P_REQUEST_FINAL || passengerScreenMode==PassengerScreenMode.P_DRIVER_ARRIVED) {
            if(Data.autoData.getAssignedDriverInfo().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()){
                bikeRentalLayout.setVisibility(View.VISIBLE);
                carRideLayout.setVisibility(View.GONE);
            }else{
                bikeRentalLayout.setVisibility(View.GONE);
                carRideLayout.setVisibility(View.VISIBLE);
            }
            dialogContainer.setVisibility(View.GONE);
        }
        else if(passengerScreenMode==PassengerScreenMode.P_IN_RIDE){
            if(Data.autoData.getAssignedDriverInfo().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()){
                int gpsLockStatus = Data.autoData.getAssignedDriverInfo().getGpsLockStatus();
                carRideLayout.setVisibility(View.GONE);
                // While a lock, unlock or end-ride request is pending, the rental buttons are
                // hidden and only the progress text shows.
                if(gpsLockStatus==GpsLockStatus.REQ_LOCK.getOrdinal()||
                        gpsLockStatus==GpsLockStatus.REQ_UNLOCK.getOrdinal()||
                        gpsLockStatus==GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()){
                    dialogContainer.setVisibility(View.VISIBLE);
                    bikeRentalLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                    if(gpsLockStatus==GpsLockStatus.REQ_LOCK.getOrdinal())
                        endRideText.setText(R.string.locking_ride);
                    else if(gpsLockStatus==GpsLockStatus.REQ_UNLOCK.getOrdinal())
                        endRideText.setText(R.string.unlocking_ride);
                    else if(gpsLockStatus==GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal())
                        endRideText.setText(R.string.ending_ride);
                }else {
                    dialogContainer.setVisibility(View.GONE);
                    bikeRentalLayout.setVisibility(View.VISIBLE);
                    updateGpsLockButtons(gpsLockStatus);
                }
            }else{
                dialogContainer.setVisibility(View.GONE);
                bikeRentalLayout.setVisibility(View.GONE);
                carRideLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the top bar title, colour and menu icon for the current mode; any exception is caught
     * and printed, so a failure leaves the title as it was.
     */
    private void updateTitleForMode() {
        try {
            int emergencyModeStateTemp;
            updateTopBarLayout();

            // Ride-end counts as a ride screen only while both the favourite and third bottom
            // panels are hidden.
            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                    || PassengerScreenMode.P_IN_RIDE == passengerScreenMode
                    || PassengerScreenMode.P_ASSIGNING == passengerScreenMode
                    || (PassengerScreenMode.P_RIDE_END == passengerScreenMode
                    && favouriteLayout.getVisibility() == View.GONE
                    && bottomPanelLayout3.getVisibility() == View.GONE)) {

                emergencyModeStateTemp = Prefs.with(this).getInt("sp_emergency_mode_enabled",0);
                // The emergency title returns early, so the menu icon update and the colour reset
                // at the end are skipped and the red colour stays.
                if(emergencyModeStateTemp==1){
                    topBar.title.setText(getResources().getString(R.string.emergency_mode_enabled));
                    topBar.title.setTextColor(getResources().getColor(R.color.red));
                    topBar.menuIcon.setImageResource(R.drawable.menu_icon_selector_emergency);
                    emergencyModeState = emergencyModeStateTemp;
                    return;
                }

                // A 1 here means emergency mode was showing on the last update and the pref has
                // since been cleared, so the disable dialog is shown once; the state is then
                // stored as 0.
                if(emergencyModeState==1)
                    new EmergencyDisableDialog(this).show();

                if(findStarCheckoutFragment()!=null)
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                else
                topBar.title.setText(PassengerScreenMode.P_RIDE_END == passengerScreenMode ?
                        R.string.rating_summary : R.string.rides);


                emergencyModeState = emergencyModeStateTemp;
            } else if (PassengerScreenMode.P_SEARCH == passengerScreenMode && isBidRide &&
                    Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                    topBar.title.setText(getResources().getString(R.string.drop_location));
                } else {
                    topBar.title.setText(getResources().getString(R.string.pickup_location));
                }

            }
            else {
                // Outside the ride screens the emergency pref is always cleared, so emergency mode
                // cannot carry over into a new booking.
                Prefs.with(this).save("sp_emergency_mode_enabled", 0);
                if (hasActiveBooking) {
                    topBar.title.setText(getResources().getString(R.string.confirmation));
                } else if (confirmRidePending) {
                    topBar.title.setText(getResources().getString(R.string.choose_pickup));
                } else if (findStarCheckoutFragment()!=null) {
                    topBar.title.setText(getResources().getString(R.string.pay_online));
                } else if(interruptHandled) {

                     // Rental is checked before outstation, so a service type that supports both
                     // is titled as rentals.
                     if(Data.autoData.getSelectedServiceType()!=null && Data.autoData.getSelectedServiceType().getSupportedRideTypes()!=null && Data.autoData.getSelectedServiceType().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())){
                         topBar.title.setText(R.string.rentals);
                     }
                     else if(Data.autoData.getSelectedServiceType()!=null && Data.autoData.getSelectedServiceType().getSupportedRideTypes()!=null && Data.autoData.getSelectedServiceType().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())){
                         topBar.title.setText(R.string.out_station);
                     }
                     else{
                    topBar.title.setText(R.string.schedule_a_ride);
                     }

                }
                else
                    topBar.title.setText(R.string.rides);


                emergencyModeState = 0;
            }

            updateMenuIcon();

            topBar.title.setTextColor(getResources().getColor(R.color.text_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addressType 0 saves the pickup, any other value the drop; nothing is stored when a saved
     * place is already near that point.
     */
    private void saveRecentLocation(int addressType) {
        SearchResult searchResult = null;
        if (addressType == 0) {
            searchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), true);
        } else {
            searchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getDropLatLng(), true);
        }

        if (searchResult == null) {
            SearchLocation searchLocation = null;
            if (addressType == 0) {
                // An empty pickup address or a null drop point is skipped, so no blank row reaches
                // the recent-search table.
                if(TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                    return;
                }
                searchLocation = new SearchLocation(Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude, "",
                        Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "0", System.currentTimeMillis(), addressType);
            } else {
                if (Data.autoData.getDropLatLng() == null) {
                    return;
                }
                searchLocation = new SearchLocation(Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude, "",
                        Data.autoData.getDropAddress(), "" + Data.autoData.getDropAddressId(), System.currentTimeMillis(), addressType);
            }
            // The insert runs through the coroutine helper rather than directly on this thread.
            DBCoroutine.Companion.insertSearchLocation(searchLocationDb, searchLocation);
        }
    }

    /**
     * The in-ride duration is used only in P_IN_RIDE; every other mode uses the accept duration.
     * Both default to 9000 ms.
     */
    private long getDriverMarkerAnimDuration() {

        return Prefs.with(this).getLong((passengerScreenMode == PassengerScreenMode.P_IN_RIDE) ?
                "driver_marker_anim_duration_inride" :
                "driver_marker_anim_duration_accept", 9000L);
    }

    private boolean cameraAnimationDuration;

    /**
     * Only runs when the map is ready, the device is online and the ride options allow a request;
     * offline shows a retry popup whose OK taps the my-location button.
     */
    private void confirmBookingRequest() {
        try {
            if (googleMap != null) {
                if (MyApplication.getInstance().isOnline()) {
                    if(bottomPanel2.getRequestRideOptionsFragment().isRequestAllowed()){

                        boolean valid = MyApplication.getInstance().getWalletCore().checkPaymentOption(this, Data.autoData.getPickupPaymentOption());
                        MyApplication.getInstance().getWalletCore().logPaymentOption(Data.autoData.getPickupPaymentOption(), "Home Screen");

                        // The t20 dialog flags are reset only when the payment option is valid;
                        // the contact no-thanks flag is reset whatever the payment check gives.
                        if (valid) {
                            appliedPromo=bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
                            // Saved-place pickup is offered only on the first attempt with the
                            // feature on; a pending confirmation goes straight to the dialog.
                            if (confirmRidePending || Data.autoData.getUseSavedPlacePickup()!=1) {
                                showConfirmRideDialog(this);
                            } else {
                                // Offer a saved place near the pickup as the pickup point
                                SearchResult nearbySearchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), true);
                                if (nearbySearchResult != null) {
                                    // A saved place within the max distance replaces the pickup
                                    // silently; a farther one asks the user, and cancelling
                                    // retries the request with the current pickup.
                                    if (MapUtils.distance(Data.autoData.getPickupLatLng(), nearbySearchResult.getLatLng())
                                            <= Data.autoData.getSavedPlaceMaxDistance()) {
                                        setPickupFromSearch(nearbySearchResult);
                                    } else {
                                        new SavedAddressPickupDialog(HomeActivity.this, nearbySearchResult,
                                                new SavedAddressPickupDialog.Callback() {
                                                    @Override
                                                    public void onDialogDismiss() {
                                                        retryRideRequest();
                                                        GAUtils.event("Rides ", "Pickup location different from current location Popup ",
                                                                "Cancel Clicked ");
                                                    }

                                                    @Override
                                                    public void onSavedAddressSelected(SearchResult savedResult) {
                                                        setPickupFromSearch(savedResult);
                                                        GAUtils.event("Rides ", "Pickup location different from current location Popup ",
                                                                "OK Clicked ");
                                                    }
                                                }).show();
                                    }

                                } else {
                                    showConfirmRideDialog(this);
                                }
                            }

                            Prefs.with(this).save("sp_t20_dialog_before_start_crossed", 0);
                            Prefs.with(this).save("sp_t20_dialog_in_ride_crossed", 0);
                        }

                        Prefs.with(this).save("upload_contact_no_thanks", 0);
                    }
                } else {
                    DialogPopup.alertPopupWithListener(HomeActivity.this, getString(R.string.connection_lost_title),
                            getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                                @Override
                                public void positiveClick(View v) {
                                    myLocationButton.performClick();
                                }

                                @Override
                                public void negativeClick(View v) {

                                }
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }









    /**
     * Sends the trip source to the tip interactor only in P_IN_RIDE (assigned driver) or
     * P_RIDE_END (end-ride data); other modes return at once.
     */
    private void updateDriverTracking() {
        Double latSource;
        String sourceAddress;
        try {
            if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                latSource = Data.autoData.getAssignedDriverInfo().getSourceLatitude();
                sourceAddress = Data.autoData.getAssignedDriverInfo().getSourceAddress();
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                latSource = Data.autoData.getEndRideData().getSourceLatitude();
                sourceAddress = Data.autoData.getEndRideData().getSourceAddress();
            } else {
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        if (Data.autoData!=null && Data.autoData.getDriverTipInfo()!=null && Data.autoData.isTipEnabled()) {
            getDriverTipInteractor().setTipDetails(latSource, sourceAddress);
        }
    }

    private MarkerAnimation.CallbackAnim markerAnimCallback;

    /**
     * Created once and reused so every marker animation shares one callback.
     */
    private MarkerAnimation.CallbackAnim getMarkerAnimCallback() {
        if (markerAnimCallback == null) {
            markerAnimCallback = new MarkerAnimation.CallbackAnim() {
                @Override
                public void onAnimStart() {
                }

                @Override
                public void onAnimEnd() {

                }

                @Override
                public void onRouteReceived(List<LatLng> latLngList) {

                }

                @Override
                public void onTranslate(LatLng latLng, double bearing) {
                    // Refits the map only while a dialog is showing; the bearing is scaled to 90%,
                    // e.g. 100 degrees gives 90 as the int passed on.
                    if(latLng!=null && isDialogShowing){
                        fitBoundsToRoute(latLng, null, (int) (0.9 * bearing));
                    }
                }
            };
        }

        return markerAnimCallback;
    }

    /**
     * With no free drivers it resets to P_INITIAL and still returns true; it returns false only
     * when offline, after showing a popup whose OK calls this method again.
     */
    private boolean retryRideRequest() {
        if(MyApplication.getInstance().isOnline()){
            int availableDrivers = countAvailableDrivers();

            if(availableDrivers==0){
                showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));

                confirmRidePending=false;
                updateScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                return true;
            }

            requestRide(true);
            return true;
        }else {
            DialogPopup.alertPopupWithListener(HomeActivity.this, getString(R.string.connection_lost_title),
                    getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                        @Override
                        public void positiveClick(View v) {
                            retryRideRequest();
                        }

                        @Override
                        public void negativeClick(View v) {

                        }
                    });
            return false;
        }
    }

    Polyline routePolyline2;
    Polyline animatedPolyline;
    private Polyline routePolyline3;

    // Draws a grey route and loops a theme-coloured trace along it
    private void drawAnimatedRoute(final List<LatLng> points, final PolylineOptions animatedPoints) {
        // Polyline changes go through the UI thread because the map may only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Old lines are removed only when both exist; if just one is set it stays on the
                // map.
                if (routePolyline2 != null && animatedPolyline != null) {
                    routePolyline2.remove();
                    animatedPolyline.remove();
                }

                // The bounds are built but never used below.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : points)
                    builder.include(point);


                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.GRAY);
                polylineOptions.width(8);
                polylineOptions.startCap(new SquareCap());
                polylineOptions.endCap(new SquareCap());
                polylineOptions.jointType(JointType.ROUND);
                polylineOptions.addAll(points);

                routePolyline2 = googleMap.addPolyline(polylineOptions);

                animatedPoints.color(getResources().getColor(R.color.theme_color));

                // routePolyline3 must be non-null here or this throws inside the runnable.
                routePolyline3.remove();
                animatedPolyline = googleMap.addPolyline(animatedPoints);

                // Maps 0..100 percent over 1800 ms onto a prefix of the route, e.g. 40 points at
                // 50% draws the first 20.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setDuration(1800);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final List<LatLng> points = routePolyline2.getPoints();
                        int percentValue = (Integer) animation.getAnimatedValue();
                        int size = points.size();
                        int newPoints = (int) (size * (percentValue / 100.0f));
                        // subList is a view of points; the rounding down keeps newPoints within
                        // 0..size.
                        List<LatLng> p = points.subList(0, newPoints);
                        animatedPolyline.setPoints(p);
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the list returned by getPoints before the next loop starts.
                        List<LatLng> points = routePolyline2.getPoints();
                        if (points != null) {
                            points.clear();
                        }
                        // Restarting on end repeats the trace without limit; it stops only when
                        // the animator is cancelled.
                        valueAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        valueAnimator.cancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                valueAnimator.start();
            }
        });
    }

    /**
     * Marks both drop fields red and shakes them while no drop is set; the sheet is collapsed
     * first so the fields are on screen.
     */
    private void showDestinationRequired() {
            Log.i("action","assiging driver");
            if (bottomPanel2.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                bottomPanel2.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            destinationText.setText(getResources().getString(R.string.destination_required));
            destinationText.setTextColor(getResources().getColor(R.color.red));
            dropAddressText2.setText(getResources().getString(R.string.destination_required));
            dropAddressText2.setTextColor(getResources().getColor(R.color.red));
            ViewGroup parent = (ViewGroup) pickupContainer.getParent();
            // Swaps pickup and bottom sheet only when the sheet is child 1 and no drop is set, so
            // repeat calls do not swap them back.
            if (parent.indexOfChild(bottomSheetLayout) == 1 && Data.autoData.getDropLatLng() == null) {
                animateViewDown(parent, pickupContainer, true, true);
                animateViewUp(parent, bottomSheetLayout, false, true);
            }
            if (Data.autoData.getDropLatLng() == null) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                destinationText.startAnimation(shake);
                dropAddressText2.startAnimation(shake);
                // Incremented once per shake while the drop is missing.
                poolSeatCount++;
            }
    }

    /**
     * Works only when that game app is installed, the locality layout is hidden and the server
     * flag is on; otherwise all three icons are hidden.
     */
    private void updatePokestopIcons(PassengerScreenMode passengerScreenMode) {
        try {
            if (Utils.isAppInstalled(HomeActivity.this, "com.nianticlabs.pokemongo")
                    && changeLocalityLayout.getVisibility() == View.GONE
                    && Prefs.with(this).getInt("show_pokemon_data", 0) == 1) {
                ImageView pokeballImage = null;
                // The dimmed icon depends on the mode; other modes pick none and skip the data
                // fetch.
                if (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                        || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                        || passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                    pokeballImage = markerImage;
                } else if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    if(hasActiveBooking){
                        pokeballImage = bannerIcon;
                    } else {
                        pokeballImage = paymentIcon;
                    }
                }

                if (pokeballImage != null) {
                    // Full opacity when the user enabled pokestops, 0.3 when they did not.
                    if(Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0)==1){
                        pokeballImage.setAlpha(1.0f);
                    } else{
                        pokeballImage.setAlpha(0.3f);
                    }
                    // Uses the map camera centre, so googleMap must be ready; any failure is
                    // caught and printed.
                    pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getAccessToken());
                }
            } else{
                paymentIcon.setVisibility(View.GONE);
                bannerIcon.setVisibility(View.GONE);
                markerImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
