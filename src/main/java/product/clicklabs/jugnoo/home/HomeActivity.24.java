package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.RidePath;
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
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** @noinspection FieldCanBeLocal*/
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public DrawerLayout drawerLayout;
    public static Location lastLocation;

    public ASSL screenScaler;

    public MapStateListener mapStateListener;

    MenuBar menuBar;

    RelativeLayout rootLayout;

    private LatLng lastLatLng;

    RelativeLayout bottomLayout4;
    LinearLayout bidsContainer;


    private RelativeLayout changeLocalityLayout;

    public static PassengerScreenMode passengerScreenMode;

    boolean addressChanged;

    LinearLayout bottomLayout3;
    ImageView driverPhotoView;
    Button rideButton;
    TextView stopsBesidesDropText;
    ImageView animationView;
    private Button cancelButton4;
    TextView bottomLabel, driverNameText2, couponCodeText;
    TextView campaignTitle;

    private Animation animation;
    private double lastDistance;
    private float scaleFactor = 2.0F;
    boolean stateChanged;
    ArrayList<PolylineOptions> routePolylines2;
    String pendingCoupon;
    private boolean searchInProgress;
    private boolean cameraAnimationDuration;
    private int selectedPosition;
    private boolean routeDrawn;

    private SelectorBitmapLoader bitmapLoader;

    /**
     * Polls the ongoing ride path on a background timer, first after 100 ms and then every
     * "customer_fetch_inride_path_interval" ms (30000 by default). Network and JSON parsing run on
     * the timer thread; map and marker work is posted to the UI thread.
     */
    public void startRidePathTimer(){
        clearPendingCoupon();
        try {
            refreshTimer = new Timer();

            bidTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        // Sends the highest stored path id, so each poll asks only for segments
                        // newer than those already saved in the local database.
                        params.put("last_sent_max_id", "" + MyApplication.getInstance().getDatabase().getLastRidePathId());

                        params.put("engagement_id", Data.autoData.getEngagementId());
                        params.put("access_token", Data.userData.accessToken);
                        new HomeUtil().putDefaultParams(params);
                        Response response = RestClient.getApiService().getOngoingRidePath(params);
                        String updatePath = new String(((TypedByteArray) response.getBody()).getBytes());
                        try {
                            final JSONObject jObj = new JSONObject(updatePath);

                            final int flag = jObj.getInt("flag");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Any other flag value is ignored silently: no route
                                        // redraw, no database insert.
                                        if (ApiResponseFlags.RIDE_PATH_INFO_SUCCESS.getOrdinal() == flag) {
                                            LatLng driverLatLng = null;
                                            ArrayList<RidePath> ridePaths = new ArrayList<RidePath>();
                                            JSONArray ridesArr = jObj.getJSONArray("locations");
                                            // Builds one continuous line: the source of the first
                                            // segment, then every segment's destination. For
                                            // example, 3 segments give 4 points.
                                            List<LatLng> points = new ArrayList<LatLng>();
                                            for (int i = 0; i < ridesArr.length(); i++) {
                                                JSONObject rideObj = ridesArr.getJSONObject(i);
                                                RidePath ridePath = new RidePath(rideObj.getLong("id"),
                                                        rideObj.getDouble("source_latitude"), rideObj.getDouble("source_longitude"),
                                                        rideObj.getDouble("destination_latitude"), rideObj.getDouble("destination_longitude"));
                                                ridePaths.add(ridePath);
                                                // After the loop this holds the destination of the
                                                // last segment, which is taken as the driver's
                                                // current position.
                                                driverLatLng = new LatLng(ridePath.destinationLatitude, ridePath.destinationLongitude);

                                                if(points.size() == 0){
                                                    LatLng sourceLatLng = new LatLng(ridePath.sourceLatitude, ridePath.sourceLongitude);
                                                    points.add(sourceLatLng);
                                                }
                                                points.add(driverLatLng);

                                            }



                                            // With no new segments the driver position is left
                                            // unchanged, and the route is drawn from the stored
                                            // position only while no route has been drawn yet.
                                            if(driverLatLng!=null){
                                                Data.autoData.getAssignedDriverInfo().latLng = driverLatLng;
                                                HomeActivity.this.drawRoute(Data.autoData.getAssignedDriverInfo().latLng, cameraAnimationDuration, points);

                                           } else {
                                               if(!routeDrawn)
                                                   HomeActivity.this.drawRoute(Data.autoData.getAssignedDriverInfo().latLng, cameraAnimationDuration, points);

                                            }


                                            try {
                                                // The new segments are stored before the polylines
                                                // are rebuilt. Clearing routePolylines2 makes
                                                // drawRoutePolylines build them again from the
                                                // updated path, not reuse the old list. If the
                                                // insert throws, the rebuild is skipped for this
                                                // poll.
                                                MyApplication.getInstance().getDatabase().insertRidePaths(ridePaths);
                                                routePolylines2=null;
                                                drawRoutePolylines();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            clearRoutePolylines();
            // The driver marker is created only once per tracking session. An existing marker
            // keeps its position and rotation.
            if (driverMarker == null) {
                if(lastLatLng != null)
                    Data.autoData.getAssignedDriverInfo().latLng = lastLatLng;

                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
                // With the preference set to 0 the marker still exists, so it can move and rotate,
                // but it shows a transparent icon.
                if(Prefs.with(this).getInt("show_driver_marker_in_ride", 1) == 0){
                    driverMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getBitmapFromDrawable(this, R.drawable.ic_marker_transparent)));
                }
                // Sets a rotation only on a marker still at 0. A saved nonzero "driver_bearing"
                // takes priority over the bearing in the driver info.
                if(driverMarker.getRotation() == 0f) {
                    if(Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f), 0f) != 0) {
                        driverMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                    } else
                        driverMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                }
            }

            // Running marker animations are cancelled before polling starts, so the first path
            // update is not mixed with an animation already in progress.
            MarkerAnimation.cancelAnimations();
            refreshTimer.scheduleAtFixedRate(bidTimerTask, 100, Prefs.with(this).getInt("customer_fetch_inride_path_interval", 30000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 10 characters that follow "no=", for example "tel:no=9876543210" gives
     * "9876543210". If "no=" is at index 0, is absent, or has fewer than 10 characters after it,
     * the input comes back unchanged. A null input throws.
     */
    public String extractTenDigitNumber(String input) {
        if ((input.indexOf("no=") > 0) && (input.indexOf("no=") + 13) <= input.length())
            return input.substring(input.indexOf("no=") + 3, input.indexOf("no=") + 13);
        else
            return input;
    }

    @Override
    public void onSharingInfoReceived(JSONObject jSharingInfo) {
        try {

            // Uses the string resource when the payload has no "message". A missing "user_names"
            // array gives an empty name list.
            String sharingMessage = jSharingInfo.optString("message", getResources().getString(R.string.sharing_your_ride_with));
            ArrayList<String> sharingName = new ArrayList<>();
            JSONArray userNamesArr = jSharingInfo.optJSONArray("user_names");
            if(userNamesArr!=null){
                for(int i=0;i<userNamesArr.length();i++) {
                    sharingName.add(userNamesArr.getJSONObject(i).optString("user_name"));
                }
            }
            // The text is shown first, then stored on the assigned driver info so it can be shown
            // again later. If parsing fails partway, neither is stored.
            updateSharingText(sharingMessage, sharingName);
            Data.autoData.getAssignedDriverInfo().setSharingMessage(sharingMessage);
            Data.autoData.getAssignedDriverInfo().setSharingNames(sharingName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public MarkerOptions createPickupMarkerOptions(LatLng latLng, boolean isInitPickup) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("pickup location")
                .snippet("");


        markerOptions.position(latLng);
        // zIndex 2 keeps this marker above default-index markers such as route overlays.
        markerOptions.zIndex(2.0f);

        // On the initial pickup the plain pin is used when saving the place makes no sense: bike
        // rentals, the user chose to skip saving, the save dialog is off, or the point is already
        // a saved place. Otherwise the pin offers a save action.
        if(isInitPickup) {

            if((Data.autoData.getAssignedDriverInfo()!=null && Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal())
                    || Prefs.with(this).getBoolean("skip_save_pickup_location", false) ||
                    !shouldShowSaveLocationDialog() ||
                    HomeUtil.getSavedPlaceForLatLng(this, Data.autoData.getPickupLatLng(), false) != null) {

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPinBitmap(this)));

            } else {

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPinWithSaveBitmap(HomeActivity.this, true)));
            }
        }
        else {

            // After a driver is assigned the pickup marker shows the driver ETA. A larger text
            // size is used when alternate marker data is present.
            if(Data.autoData.getAlternateMarkerData()!=null){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createLargeEtaMarkerBitmap(this, Data.autoData.getAssignedDriverInfo().getEta(), getResources().getDimensionPixelSize(R.dimen.text_size_24))));
            }
            else{
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap(this, Data.autoData.getAssignedDriverInfo().getEta(), getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
            }

        }

       return markerOptions;
    }

    @Override
    public void onRideStateRefresh() {
        resetTip(true);
    }

    public void hideLabelsAndResetMode(){
        try {
            Utils.hideSoftKeyboard(this, pickupText);
            Utils.hideSoftKeyboard(this, couponCodeText);
            Utils.hideSoftKeyboard(this, dropAddressText);
            // The 300 ms delay lets the soft keyboard finish hiding before the screen mode changes
            // and the layout is rebuilt.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                    changePassengerScreenMode(passengerScreenMode);
                }
            }, 300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MarkerOptions createEndMarkerOptions(LatLng latLng, String marker) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("End Location")
                .snippet("");
        markerOptions.position(latLng);
        markerOptions.zIndex(2.0f);
        // The marker text is "D" followed by the given label, for example "D2" for marker "2".
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(this, screenScaler, "D" + marker)));
        return markerOptions;
    }

    Marker driverMarker;

    long lastFetchMillis, lastUpdateTime, lastDriverPollTime, lastDriverTime, lastRefreshTime;

    Timer refreshTimer, driverPollTimer;

    TimerTask bidTimerTask,  driverLocationTask, locationTimerTask;

    TextView pickupText, dropAddressText;




    private LinearLayout gateLayout;

    private TextView etaText, sharingText, labelText;


    /**
     * Starts the driver search. Earlier searches are stopped, and the per-ride choices to skip
     * saving pickup and drop places are reset.
     */
    public void startDriverTracking2() {
        stopDriverSearch();
        Prefs.with(this).save("skip_save_pickup_location", false);
        Prefs.with(this).save("skip_save_drop_location", false);
        try {
            refreshPickupFields();
            // The search timeout is the server value when custom timeouts are enabled, else 180000
            // ms (3 minutes).
            lastUpdateTime = Data.autoData.getCustomSearchTimeoutEnabled() == 1 ? Data.autoData.getSearchTimeoutMillis() : 180000L;
            lastRefreshTime = System.currentTimeMillis();
            lastFetchMillis = lastRefreshTime;
            // lastFetchMillis keeps the start time, and lastRefreshTime becomes the deadline. For
            // example, starting at t with the default timeout gives t + 180000.
            lastRefreshTime += lastUpdateTime;
            lastDriverPollTime = -10;
            // With custom timeouts the poll runs every 5000 ms, else every 20000 ms.
            if(Data.autoData.getCustomSearchTimeoutEnabled() ==1 ) {
                lastDriverTime = 5000;
            } else {
                lastDriverTime = 20 * 1000;
            }
            homeUtil2 = false;

            driverPollTimer = new Timer();
            locationTimerTask = new LocationPollTask(this);

            // The first poll runs at once, with no initial delay.
            driverPollTimer.scheduleAtFixedRate(locationTimerTask, 0, lastDriverTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    boolean homeUtil2;
    public boolean confirmRidePending;




    /**
     * Checks the pickup against the device location before requesting a ride. A warning dialog is
     * shown only when the location is missing, cached, or far from the pickup. Otherwise the
     * request goes out directly.
     */
    void showConfirmRideDialog(final Activity activity) {
        try {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_two_buttons);
            new ASSL(activity, (RelativeLayout) dialog.findViewById(R.id.rv), 1134, 720, Boolean.TRUE);
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside taps do not close the dialog. It closes only through its
            // buttons or the background view handled below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);

            TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Fonts.regular(activity));

            textHead.setVisibility(View.VISIBLE);
            textHead.setText(R.string.confirm_ride_request);

            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Fonts.regular(activity), Typeface.BOLD);

            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            btnCancel.setTypeface(Fonts.regular(activity));

            btnOk.setText(getString(R.string.ok));
            btnCancel.setText(getString(R.string.cancel));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open when retryRideRequest returns false, so the user can
                    // try again.
                    if (retryRideRequest()) {
                        dialog.dismiss();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancelling clears the pending-confirmation state. A background tap only
                    // dismisses and leaves it set.
                    confirmRidePending = false;
                }
            });

            // This empty listener consumes taps on the content area, so only taps on the
            // surrounding rv view reach the dismiss handler.
            dialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                }
            });
            dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Pickup still at a default placeholder position: no real location yet
            if((Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 30.75) == 0 && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 76.78) == 0)
                    || (Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 22.971723) == 0
                    && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 78.754263) == 0)){
                // Clearing lastLocation makes the next attempt go through the missing-location
                // path. No dialog is shown here and no request is sent.
                HomeActivity.lastLocation = null;
                Utils.showToast(activity, getResources().getString(R.string.waiting_for_location));
                return;
            }

            if (HomeActivity.lastLocation == null) {
                // With no device fix, the pickup itself becomes lastLocation with an accuracy of
                // 100, and the user is asked to confirm.
                HomeActivity.lastLocation = new Location("gps");
                HomeActivity.lastLocation.setLatitude(Data.autoData.getPickupLatLng().latitude);
                HomeActivity.lastLocation.setLongitude(Data.autoData.getPickupLatLng().longitude);
                HomeActivity.lastLocation.setAccuracy(100f);
                HomeActivity.lastLocation.setTime(System.currentTimeMillis());

                textMessage.setText(getString(R.string.we_could_not_detect_your_location));

                dialog.show();
            } else {

                boolean isLastCached = false;
                try {
                    if (HomeActivity.lastLocation != null) {
                        // getExtras can return null. The exception that follows is swallowed, and
                        // the location counts as not cached.
                        isLastCached = HomeActivity.lastLocation.getExtras().getBoolean("cached");
                    }
                } catch (Exception ignored) {

                }
                if(isLastCached){
                    textMessage.setText(getString(R.string.location_accuracy_is_low));
                    dialog.show();
                }
                else if (MapUtils.distance(Data.autoData.getPickupLatLng(), new LatLng(HomeActivity.lastLocation.getLatitude(), HomeActivity.lastLocation.getLongitude())) > 50d &&  Data.autoData.getPickupOffset() == 0) {
                    textMessage.setText(getString(R.string.the_pickup_location_you_have_set_is_different));
                    dialog.show();
                } else {
                    retryRideRequest();
                }



            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
