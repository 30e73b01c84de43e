package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.HashMap;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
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
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

@SuppressWarnings({"FieldCanBeLocal", "StaticVariableMayNotBeInitialized", "ConstantConditions"})
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler
		, SearchListAdapter.SearchListActionsHandler
		, OnMapReadyCallback
		, View.OnClickListener
		, BidsPlacedAdapter.Callback
		, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener
		, RentalStationAdapter.RentalStationAdapterOnClickHandler
		, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener
		, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public static PassengerScreenMode passengerScreenMode;
    boolean dropLocationSearched;
    Marker pickupLocationMarker;
    TextView pickupText;
    TextView destinationText;
    TextView etSearch;
    ImageView driverImage;
    Button confirmButton2;
    Button rideActionButton;
    PushDialog pushDialog;
    TextView stopsBesidesDropText;
    private DriverTipInteractor driverTipInteractor;
    TextView stopsBesidesDropText3;
    TextView stopsBesidesDropText4;
    TextView stopsBesidesDropText2;
    private TextView lockStatusText;
    TimerTask driverLocationTask;
    public boolean activityResumed;
    LinearLayout bottomLayout;
    public CallbackManager facebookCallbackManager;
    TextView destinationText2;
    TextView pickupText2;
    ImageView locationIcon;
    private View overlayFullScreen;
    public SlidingBottomPanelV4 slidingBottomPanel;
    // Settings drawer
    public DrawerLayout drawerLayout;
    TextView surgeText;
    private ImageView favoriteIcon;
    private ImageView dropFavouriteIcon;
    FABViewTest fabView;
    LinearLayout callDriverLayout;
    RelativeLayout promoLayout;
    private LinearLayout menuBarLayout;
    RelativeLayout rootLayout;
    RelativeLayout cancelSearch;
    public GoogleMap googleMap;
    private LinearLayout cancelRideLayout;
    private Animation blinkAnimation;
    ImageView imageViewRideNow;
    boolean refreshOnResume;
    ImageView myLocationButton;
    private int bottomPanelHeight;
    private float zoomFactor = 2.0F;
    boolean bottomPanelVisible;
    public boolean searchScreenOpen;
    String qrCode;
    String qrCodeDetails;
    boolean qrScanned;
    private LogUpiResponse.LogUpiCallback logUpiCallback;
    // 0 for the pickup marker, 1 and 2 for the saved places picked from search
    private int placeRequestType;

    // Sends a new or changed drop point for the current session. The stored drop location changes
    // only after the server accepts it. The caller supplies the progress wheel, and it is shown
    // for the length of the call.
    public void addDropLocation(final Activity activity,
                                final LatLng latLng,
                                final ProgressWheel progressWheel, final boolean markDropLocation, final String address, int poolFareID) {
        if (MyApplication.getInstance().isOnline()) {
            progressWheel.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", Data.userData.accessToken);
            params.put("session_id", Data.autoData.getSessionId());
            params.put("op_drop_latitude", "" + latLng.latitude);
            params.put("op_drop_longitude", "" + latLng.longitude);
            params.put("multiple_destinations", buildMultiDestJson());
            // The literal "Unnamed" is sent as an empty address. The UI model below still stores
            // the unmodified address string.
            if (!address.equalsIgnoreCase("Unnamed")) {
                params.put("drop_location_address", address);
            } else {
                params.put("drop_location_address", "");
            }
            // The engagement id is sent only once the ride is in progress. In earlier modes the
            // server gets the session alone.
            if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                params.put("engagement_id", Data.autoData.getEngagementId());
            }

            // Zero or negative means no pool fare, so the key is left out rather than sent as "0".
            if (poolFareID > 0) {
                params.put("pool_fare_id", String.valueOf(poolFareID));
            }

            // The log copy drops the access token and session id, so neither is written to the
            // log; the request itself still sends both.
            HashMap<String, String> logParams = new HashMap<String, String>(params);
            logParams.remove("access_token");
            logParams.remove("session_id");
            Log.i("params", "=" + logParams);

            HomeUtil homeUtil = new HomeUtil();
            // Default params are added after the log copy, so they go to the server but never show
            // up in the logged params.
            homeUtil.addDefaultParams(params);

            RestClient.getApiService().addDropLocation(params, new Callback<SettleUserDebt>() {
                @Override
                public void success(SettleUserDebt settleUserDebt, Response response) {
                    String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                    Log.i("Home Screen", "addDropLocation response = " + responseStr);
                    try {
                        JSONObject jObj = new JSONObject(responseStr);
                        String errorMessage = JSONParser.getServerMessage(jObj);
                        // Trivial errors are handled inside isTrivialApiError, so no dialog is
                        // shown here for them. The wheel is still hidden below.
                        if (!SplashNewActivity.isTrivialApiError(activity, jObj)) {
                            int flag = jObj.getInt("flag");
                            if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
                                DialogPopup.alertPopup(activity, "", errorMessage);
                            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                // Local state is updated only after the server confirms with
                                // ACTION_COMPLETE. On ACTION_FAILED, on an unknown flag or on a
                                // parse error, the stored drop point and the UI stay as they were.
                                saveRecentLocation(1);

                                Data.autoData.setDropLatLng(latLng);
                                Data.autoData.setDropAddress(address);
                                // While assigning, there is no driver yet, so only the pickup and
                                // drop views are refreshed. In the later modes the route is
                                // redrawn from the driver's last known position, and this is
                                // skipped while driver info is null.
                                if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                                    resetRideState(false);
                                    refreshPickupDropUI();
                                } else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) {
                                    resetRideState(true);
                                    updateDropEngagedUI();
                                    if (Data.autoData.getAssignedDriverInfo() != null) {
                                        drawRoute(Data.autoData.getAssignedDriverInfo().latLng, markDropLocation, null);
                                    }
                                } else if (PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                                        || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                                    resetRideState(true);
                                    updateDropEngagedUI();
                                    if (Data.autoData.getAssignedDriverInfo() != null) {
                                        drawRoute(Data.autoData.getAssignedDriverInfo().latLng, markDropLocation, null);
                                    }
                                }

                            } else {
                                DialogPopup.alertPopup(activity, "", errorMessage);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
                    }
                    // The wheel is hidden on every success path, including an exception, so it
                    // cannot stay spinning after a reply.
                    progressWheel.setVisibility(View.GONE);

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Home Screen", "addDropLocation error=" + error.toString());
                    progressWheel.setVisibility(View.GONE);
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
                }
            });
        } else {
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_desc));
            progressWheel.setVisibility(View.GONE);
        }
    }

    public void updateStopsText() {
        // All four stop labels always share one visibility and one count, e.g. 2 stops shows "2 "
        // followed by the stops_to text on each.
        if (!Data.autoData.getStops().isEmpty()) {
            stopsBesidesDropText.setVisibility(View.VISIBLE);
            stopsBesidesDropText2.setVisibility(View.VISIBLE);
            stopsBesidesDropText3.setVisibility(View.VISIBLE);
            stopsBesidesDropText4.setVisibility(View.VISIBLE);
            stopsBesidesDropText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropText3.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropText4.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropText2.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
        } else {
            stopsBesidesDropText.setVisibility(View.GONE);
            stopsBesidesDropText2.setVisibility(View.GONE);
            stopsBesidesDropText3.setVisibility(View.GONE);
            stopsBesidesDropText4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshRequired() {
        // With && binding tighter than ||, a refresh is deferred when the screen is in neither
        // initial nor search mode, or when the activity is not resumed. E.g. P_INITIAL while
        // paused still sets refreshOnResume.
        if (PassengerScreenMode.P_INITIAL != passengerScreenMode && PassengerScreenMode.P_SEARCH != passengerScreenMode || !activityResumed) {
            refreshOnResume = true;
            return;
        }
    }

    public boolean showSurgeIcon() {
        // A missing pref counts as 1, so the surge icon shows by default.
        return Prefs.with(this).getInt("customer_show_surge_icon", 1) == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 188) {
                    Log.e("Home Screen", "bluetooth permission result");
                } else if (requestCode == 359) {
                    if (driverTipInteractor != null && driverTipInteractor.tipButton != null) {
                        driverTipInteractor.tipButton.performClick();
                    }
                } else if (requestCode == 200 || requestCode == 300 || requestCode == 400) {
                    // Type 0 means the pickup changed. The marker is rebuilt from the stored
                    // pickup point, and the arrived or in-ride flag selects the marker style.
                    if (placeRequestType == 0) {
                        if (pickupLocationMarker != null) {
                            pickupLocationMarker.remove();
                        }
                        pickupLocationMarker = googleMap.addMarker(getPickupMarkerOptions(Data.autoData.getPickupLatLng(),
                                passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                        || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
                        onPickupMarkerUpdated();
                    } else {
                        // A null result from the PLACE extra is ignored. The favourite heart is
                        // filled only in initial mode, for the field chosen by placeRequestType.
                        String place = data.getStringExtra("PLACE");
                        SearchResult searchResult = new Gson().fromJson(place, SearchResult.class);
                        if (searchResult != null) {
                            refreshOnResume = true;
                            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                                if (placeRequestType == 1) {
                                    pickupText.setText(searchResult.getDisplayName(this));
                                    pickupText2.setText(searchResult.getDisplayName(this));
                                    etSearch.setText(searchResult.getDisplayName(this));
                                    favoriteIcon.setImageResource(R.drawable.ic_heart_filled);
                                    favoriteIcon.setTag("liked");
                                } else if (placeRequestType == 2) {
                                    destinationText.setText(searchResult.getDisplayName(this));
                                    destinationText2.setText(searchResult.getDisplayName(this));
                                    etSearch.setText(searchResult.getDisplayName(this));
                                    dropFavouriteIcon.setImageResource(R.drawable.ic_heart_filled);
                                    dropFavouriteIcon.setTag("liked");
                                }
                            }
                        }
                    }
                } else if (requestCode == 4) {
                    try {
                        // Choosing schedule ride leaves through the back action and skips the
                        // panel and ride-now clicks below.
                        if (data.getBooleanExtra("schedule_ride", false)) {
                            performBackAction();
                            return;
                        }
                        if (data.hasExtra("search_result")) {
                            SearchResult searchResult = new Gson()
                                    .fromJson(data.getStringExtra("search_result"), SearchResult.class);
                            searchResult.setTime(System.currentTimeMillis());
                            // A zero latitude or longitude is treated as a failed lookup rather
                            // than a real point, so such a result is rejected with a toast.
                            if (Utils.compareDouble(searchResult.getLatitude().doubleValue(), 0.0) != 0
                                    && Utils.compareDouble(searchResult.getLongitude().doubleValue(), 0.0) != 0) {
                                onSearchResultSelected(searchResult);
                            } else {
                                Utils.showToast(this, getString(R.string.wrong_address_selected));
                            }
                        }
                        slidingBottomPanel.getSlideArrow().performClick();
                        // Unless the caller passes avoid_ride_action, returning from search
                        // triggers the ride-now action as if it were tapped.
                        if (data.getExtras() == null || !data.getExtras().containsKey("avoid_ride_action")) {
                            imageViewRideNow.performClick();
                        }
                        searchScreenOpen = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // qrScanned is set even when parsing gives no usable code.
                    qrScanned = true;
                    if (scanResult != null) {
                        if (scanResult.a() != null) {
                            qrCodeDetails = scanResult.a();
                            String parsedQrCode = parseQrCode(scanResult.a());
                            // parseQrCode signals a bad code with the string "error", not with
                            // null.
                            if (!parsedQrCode.equals("error")) {
                                qrCode = parsedQrCode;
                                Log.e("Home Screen", "bluetooth enabled" + Data.autoData.getBluetoothEnabled());
                                // Bluetooth flag 1 means the lock is opened over Bluetooth; for
                                // any other value the scanned code is sent for a server-side
                                // unlock right away.
                                if (Data.autoData.getBluetoothEnabled() != 1) {
                                    unlockWithoutBluetooth();
                                }
                                slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                Toast.makeText(this, getString(R.string.incorrect_qr_code), Toast.LENGTH_SHORT).show();
                            }
                        } else if (data != null) {
                            qrCode = data.getStringExtra("qrCode");
                            qrCodeDetails = data.getStringExtra("qr_code_details");
                            if (Data.autoData.getBluetoothEnabled() != 1) {
                                unlockWithoutBluetooth();
                            }
                            slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                } else if (requestCode == 1026) {
                    // getExtras() is dereferenced directly. A result with no extras throws, and
                    // the outer catch swallows it, so nothing is logged for the UPI payment.
                    for (String key : data.getExtras().keySet()) {
                        Log.d("onActivityResult REQUEST_CODE_PAY_VIA_UPI",
                                "key=" + key + ", value=" + data.getExtras().get(key));
                    }
                    LogUpiResponse.Companion.logUpiResponse(this, Data.autoData.getEngagementId(),
                            Data.autoData.getEndRideData().getAmountToPay(), data.getExtras(), logUpiCallback);
                } else if (requestCode == 6) {
                    // After returning with code 6 during arrival or an active ride, the stored
                    // drop is re-sent to the server. It uses a throwaway progress wheel, and the
                    // value 0 means no pool fare.
                    if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
                        addDropLocation(this, Data.autoData.getDropLatLng(), new ProgressWheel(this), true, Data.autoData.getDropAddress(), 0);
                    }
                    switchPassengerScreen(passengerScreenMode);
                } else {
                    Log.d("onActivityResult else part", "onActivityResult else part");
                    // Any unmatched OK result is passed on to the Facebook callback manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == 5 && requestCode == 9112 && pushDialog != null) {
                pushDialog.onSettingsResult();
            } else if (requestCode == 188) {
                Log.e("Home Screen", "bluetooth permission result failed");
                Data.autoData.setBluetoothEnabled(0);
                unlockWithoutBluetooth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every result, including failures and caught exceptions, so a later place result
        // is never read with a stale type from an earlier request.
        placeRequestType = 0;
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer, then an open FAB menu, each take the back press first. An exception
            // in these checks falls through to the normal back action.
            if (drawerLayout.C(GravityCompat.START)) {
                drawerLayout.d(GravityCompat.START);
                return;
            }
            if (fabView.fabMenu.isOpened()) {
                fabView.fabMenu.close(true, false);
                return;
            }
        } catch (Exception ignored) {
        }
        performBackAction();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bChatDriver:
                openDriverChat();
                break;
            case R.id.buttonEndRide:
                // The status label is set before the lock request is sent, so the user sees the
                // pending action while the request runs.
                lockStatusText.setText(R.string.ending_ride);
                sendGpsLockRequest(GpsLockStatus.REQ_END_RIDE_LOCK);
                break;
            case R.id.buttonLockRide:
                lockStatusText.setText(R.string.locking_ride);
                sendGpsLockRequest(GpsLockStatus.REQ_LOCK);
                break;
            case R.id.buttonUnlockRide:
                lockStatusText.setText(R.string.unlocking_ride);
                sendGpsLockRequest(GpsLockStatus.REQ_UNLOCK);
                break;
            default:
                break;
        }
    }
}
