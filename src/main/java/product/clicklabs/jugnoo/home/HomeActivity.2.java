package product.clicklabs.jugnoo.home;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hippo.HippoNotificationConfig;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.InAppCampaignDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

/**
 * Main passenger screen: holds map, bottom panel, bid, campaign and payment state for the ride
 * flow, and reacts to push broadcasts and location stream updates through the interfaces it
 * implements.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
		ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
		EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Static, so the current screen mode is shared across instances; the runnables and receiver
	 * below branch on it.
	 */
	public static PassengerScreenMode passengerScreenMode;
	private ImageView bannerImage;
	private ApiCampaignAvailRequest campaignAvailRequest;
	private ConstraintLayout bannerLayout;
	private Target campaignTarget;
	TextView titleText;
	private ImageView bannerImageAlt;
	private String campaignImageUrl;
	RelativeLayout bottomInfoLayout;
	private int campaignFlag;
	TextView bottomLabel;
	ImageView ivMarkerIcon;
	private Button actionButton2;
	ProgressWheel loadingWheel;
	private TextView chatCountText;
	RelativeLayout extraInfoLayout;
	TextView destText;
	Button requestRideButton;
	private BidsPlacedAdapter bidsAdapter;
	RelativeLayout driverInfoLayout;
	private TextView distanceLabelText;
	LinearLayout llRideInfo;
	RelativeLayout relativeLayoutSearch;
	RelativeLayout relativeLayoutInitial;
	public SlidingBottomPanelV4 bottomPanel2;
	TextView bidTimerText;
	ImageView ivLocationPin;
	private ProgressWheel progressWheel;
	long lastUpdateTime;
	TextView pickupText;
	PopupMenu popupMenu;
	EditText noteEditText;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TopBar topBar;
	FABViewTest fabViewTest;
	RelativeLayout rideInfoLayout;
	private boolean isCampaignShown;
	RelativeLayout rootLayout;
	public RelativeLayout mapLayout;
	RelativeLayout assigningLayout;
	public GoogleMap googleMap;
	private boolean isMapReady;
	private TextView sharingText;
	private TextView tollText;
	private TextView cancelRideText;
	private PrefixedEditText phoneEditText;
	ImageView imageViewMenu;
	private float zoomLevel = 2.0F;
	boolean initialized;
	DecimalFormat decimalFormatPrice;
	DecimalFormat decimalFormatDistance;
	ArrayList<Polyline> polylines;
	ArrayList<PolylineOptions> polylineOptionsList;
	boolean dropLocationSet;
	boolean pickupLocationSet;
	boolean mapTouched;
	boolean zoomedToMyLocation;
	boolean rideRequested;
	public boolean confirmedScreenOpened;
	private int fareRetryCount;
	private int driverRetryCount;
	private int locationRetryCount;
	int requestCount;
	public boolean dropLocationSearched;
	public boolean fromDeepLink;
	public final int maxFareRetries;
	private String dropAddress2;
	private T20Ops t20Ops;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private ArrayList<SearchResult> searchResults;
	private int poolSeatCount;
	public float mapPadding;
	private boolean isEmailVerified;
	private String destinationName;
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
	private String driverPhone;
	private ArrayList<Marker> driverMarkers;
	private ArrayList<MarkerOptions> driverMarkerOptions;
	private float markerRotation;
	private HippoNotificationConfig hippoConfig;
	public Gson gson;
	public Region activeRegion;
	private Runnable pendingRunnable;
	String pendingCoupon;
	private boolean driverSearchActive;
	String dropAddress;
	String promoCode;
	boolean isBidRide;
	Integer cancelCount;
	private Integer retryRequestCount;
	String fareEstimateText;
	public boolean isPickupChanged;
	private float fareValue;
	View.OnClickListener clickListener;
	private boolean inForeground;
	Runnable refreshRunnable;
	boolean firstLaunch;
	Runnable autoSelectRunnable;
	private StreamClient streamClient;
	boolean isStreaming;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private int backPressCount;
	private Runnable backPressResetRunnable;
	private ApiFindADriver findDriverApi;
	private PartnerWithJugnooDialog partnerDialog;
	private PartnerWithJugnooDialog.Callback partnerDialogCallback;
	private int rideTypeId;
	private ArrayList<Marker> markers;
	private Runnable deferredRunnable;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	private MarkerAnimation.CallbackAnim markerAnimCallback;
	private boolean cameraAnimationDuration;
	long lastRefreshTime;
	long lastDriverPollTime;
	long lastFetchMillis;
	long lastDriverTime;
	boolean homeUtil2;
	private DeepLinkAction deepLinkAction;
	private ApiFareEstimate apiFareEstimate;
	private ApiFetchWalletBalance apiFetchWalletBalance;
	private boolean campaignSuccess;
	private ArrayList<Marker> clusterMarkers;
	private BroadcastReceiver campaignReceiver;
	private double countdownSeconds;
	private Runnable countdownRunnable;
	private HomeUtil homeUtil;
	private HomeUtil.SavedAddressState savedAddressState;
	private ArrayList<Integer> rideTypeIds;
	private CallbackPaymentOptionSelector paymentOptionSelector;
	private Integer likeVisibility;
	private int bannerDisplayCount;
	private boolean isGpsPollingActive;
	private Runnable delayedRunnable;
	private boolean bannerShown;

	public HomeActivity() {
		Integer zero = 0;
		initialized = false;
		decimalFormatPrice = new DecimalFormat("#.##");
		decimalFormatDistance = new DecimalFormat("#.#");
		polylines = new ArrayList<>();
		polylineOptionsList = new ArrayList<>();
		dropLocationSet = false;
		pickupLocationSet = false;
		mapTouched = false;
		zoomedToMyLocation = false;
		rideRequested = false;
		confirmedScreenOpened = false;
		fareRetryCount = 0;
		driverRetryCount = 0;
		locationRetryCount = 0;
		requestCount = 0;
		dropLocationSearched = false;
		fromDeepLink = false;
		maxFareRetries = 4;
		dropAddress2 = "";
		t20Ops = new T20Ops();
		placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.PICKUP;
		searchResults = new ArrayList<>();
		poolSeatCount = 0;
		mapPadding = 0.0F;
		isEmailVerified = false;
		destinationName = "";
		hoverInfoList = new ArrayList<>();
		driverPhone = "";
		driverMarkers = new ArrayList<>();
		driverMarkerOptions = new ArrayList<>();
		// -1 marks that no marker rotation has been recorded yet.
		markerRotation = -1.0F;
		hippoConfig = new HippoNotificationConfig();
		gson = new Gson();
		activeRegion = null;
		// Hides the top bar tooltip when run; the delay is set wherever it is posted.
		pendingRunnable = new Runnable() {
			@Override
			public void run() {
				topBar.tooltipView.setVisibility(View.GONE);
			}
		};
		pendingCoupon = "";
		driverSearchActive = false;
		dropAddress = "";
		promoCode = "";
		isBidRide = false;
		cancelCount = zero;
		retryRequestCount = zero;
		fareEstimateText = "";
		isPickupChanged = false;
		fareValue = 0.0F;
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onActionClicked();
			}
		};
		inForeground = false;
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				runScheduledUpdate();
			}
		};
		firstLaunch = true;
		// Requests an estimate only if the screen is still in the initial mode when the delayed
		// post fires. This stops a stale estimate after the user has moved on.
		autoSelectRunnable = new Runnable() {
			@Override
			public void run() {
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					requestEstimateIfIdle(getApiFindADriver().getParams());
				}
			}
		};
		streamClient = new StreamClient();
		isStreaming = false;
		logUpiCallback = new LogUpiResponse.LogUpiCallback() {
			@Override
			public void onResponse(String engagementId) {
				fetchRideSummary(HomeActivity.this, engagementId, null);
			}
		};
		backPressCount = 0;
		// Clears the back-press counter when the delay after a press runs out, so presses have to
		// come close together to count.
		backPressResetRunnable = new Runnable() {
			@Override
			public void run() {
				backPressCount = 0;
			}
		};
		findDriverApi = null;
		partnerDialog = null;
		partnerDialogCallback = null;
		rideTypeId = 0;
		markers = new ArrayList<>();
		// Once the delay passes, prefills the note field with the current fare, moves the cursor
		// to the end, then starts the ride request for the selected region.
		deferredRunnable = new Runnable() {
			@Override
			public void run() {
				DialogPopup.dismissLoadingDialog();
				noteEditText.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getFare()));
				noteEditText.setSelection(noteEditText.getText().length());
				startRideRequest(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected());
			}
		};
		locationStreamCallback = new StreamClient.LocationStreamCallback() {
			@Override
			public void onLocationUpdate(String locationResponse) {
				handleDriverLocationUpdate(locationResponse);
			}

			@Override
			public HashMap<String, String> getParams() {
				return getDriverParams();
			}
		};
		markerAnimCallback = null;
		cameraAnimationDuration = false;
		lastRefreshTime = 0L;
		lastDriverPollTime = 0L;
		// Starts negative so the first elapsed-time check against it reads as already due.
		lastFetchMillis = -10L;
		lastDriverTime = 20000L;
		homeUtil2 = false;
		deepLinkAction = new DeepLinkAction();
		apiFareEstimate = null;
		apiFetchWalletBalance = null;
		campaignSuccess = false;
		clusterMarkers = new ArrayList<>();
		// Push and in-app broadcasts are handled on the UI thread because every branch touches
		// views. Any parse failure, such as bad JSON or a missing number, is caught and logged so
		// the receiver never throws.
		campaignReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A flag of -1 means the intent carried no flag. These messages switch
							// to another client app, chosen by open_type: 0, 2, 3 or 4.
							int flag = intent.getIntExtra("flag", -1);
							if (flag == -1) {
								String message = intent.getStringExtra("message");
								int openType = intent.getIntExtra("open_type", 0);
								if (openType == 0) {
									Log.i("receiver", "Got message: " + message);
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									// The switch happens only when the last opened client is the
									// autos client; the stored value defaults to it when absent.
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getFreshClientId(), null, getPickupLatLng(), bundle);
									}
								} else if (openType == 2) {
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getMealsClientId(), null, getPickupLatLng(), bundle);
									}
								} else if (openType == 3) {
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getMenusClientId(), null, getPickupLatLng(), bundle);
									}
								} else if (openType == 4) {
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getDeliveryClientId(), null, getPickupLatLng(), bundle);
									}
								}
							} else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == flag) {
								String message = intent.getStringExtra("message");
								Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(message)));
								showPaytmRecharge();
							} else if (PushFlags.CHAT_MESSAGE.getOrdinal() == flag) {
								chatCountText.setVisibility(View.VISIBLE);
								chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this).getInt("chat_count", 1)));
							} else if (122112 == flag) {
								DeepLinkAction.openPendingDeepLink(HomeActivity.this, getPickupLatLng());
							} else if (PushFlags.BID_RECEIVED.getOrdinal() == flag) {
								// Bids are applied only while a driver is being assigned; in any
								// other mode they are dropped.
								if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
									String message = intent.getStringExtra("message");
									JSONObject jsonObject = new JSONObject(message);
									Data.autoData.setBidInfos(JSONParser.parseBids(HomeActivity.this, "bids", jsonObject));
									updateBidsList();
								}
							} else if (PushFlags.MPESA_PAYMENT_SUCCESS.getOrdinal() == flag) {
								// to_pay must be a parseable number. If it is missing or
								// malformed, parseDouble throws and the dialog is skipped.
								showErrorDialog(intent.getStringExtra("message"),
										Double.parseDouble(intent.getStringExtra("to_pay")));
							} else if (PushFlags.MPESA_PAYMENT_FAILURE.getOrdinal() == flag) {
								showErrorDialog(intent.getStringExtra("message"), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		// A negative value marks that no bid countdown is running; it is set to the bid timeout in
		// milliseconds before countdownRunnable is posted.
		countdownSeconds = -1.0;
		// Counts the bid timer down in 75 ms steps
		countdownRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Each tick removes 75 ms, matching the repost delay below, so the value stays
					// in milliseconds. For example, 30000 ms goes to 29925 and shows "29".
					countdownSeconds = countdownSeconds - 75.0;
					// The integer cast truncates, so the text reads 0 throughout the final second
					// before the timer stops.
					bidTimerText.setText(String.valueOf((int) (countdownSeconds / 1000.0)));
					// Fraction of the bid timeout left, from 1 down to 0. A zero bid timeout would
					// make this infinite or NaN.
					progressWheel.setInstantProgress((float) (countdownSeconds / (double) Data.autoData.getBidTimeout()));
					bidsAdapter.notifyDataSetChanged();
					// Reposts only while time is left. Once the value reaches zero or below, the
					// pending callback is removed so the loop ends.
					if (countdownSeconds > 0.0) {
						getHandler().postDelayed(this, 75L);
					} else {
						getHandler().removeCallbacks(this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		homeUtil = new HomeUtil();
		savedAddressState = HomeUtil.SavedAddressState.BLANK;
		rideTypeIds = new ArrayList<>();
		paymentOptionSelector = new CallbackPaymentOptionSelector() {
			@Override
			public int getSelectedPaymentOption() {
				return Data.autoData.getPickupPaymentOption();
			}

			@Override
			public void onPaymentModeUpdated(PaymentOption paymentOption) {
				getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOption();
				// The schedule fragment may not be present, so it is updated only when it is
				// found.
				if (findScheduleRideFragment() != null) {
					findScheduleRideFragment().updatePaymentOption();
				}
				// The payment dialog is refreshed only on the ride-end screen.
				if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
					getPaymentOptionDialog().updatePaymentOptions();
				}
			}

			@Override
			public void refreshPaymentOptions() {
				showNearbyDrivers(Data.autoData.getPickupLatLng(), getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected());
			}

			@Override
			public boolean isPaymentOptionEnabled() {
				AutoData autoData = Data.autoData;
				// Reports disabled when ride data has not been loaded, instead of failing on null.
				return autoData != null && autoData.isPaymentOptionEnabled();
			}

			@Override
			public void setSelectedPaymentOption(int serialPos) {
				Data.autoData.setPickupPaymentOption(serialPos);
			}

			@Override
			public void onPaymentOptionSelected(PaymentOption paymentOption) {
				Data.autoData.setPickupPaymentOption(paymentOption.getOrdinal());
				getSlidingPanel().getRequestRideOptionsFragment().updateOffers();
				getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOption();
				if (findScheduleRideFragment() != null) {
					findScheduleRideFragment().updateOffers();
					findScheduleRideFragment().updatePaymentOption();
				}
			}

			@Override
			public String getAmountToPrefill() {
				return "";
			}
		};
		likeVisibility = null;
		bannerDisplayCount = 0;
		isGpsPollingActive = false;
		// Polls GPS lock status only during an active ride that has GPS data with an interval.
		delayedRunnable = new Runnable() {
			@Override
			public void run() {
				if (isRideActive()) {
					AutoData autoData = Data.autoData;
					if (autoData != null && autoData.getGpsData() != null) {
						pollGpsLockStatus(Data.autoData.getGpsData().getGpsLockInterval());
					}
				}
			}
		};
		bannerShown = false;
	}

	/**
	 * Reads a JSON list of saved places from preferences. A missing key, an empty string,
	 * malformed JSON or a null result all give an empty list, never null.
	 */
	private ArrayList<SearchResult> getSavedPlaces(String key) {
		ArrayList<SearchResult> list;
		try {
			String json = Prefs.with(this).getString(key, "");
			Type type = new TypeToken<ArrayList<SearchResult>>() {}.getType();
			list = new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list == null ? new ArrayList<>() : list;
	}

	/**
	 * Reuses one Picasso Target and updates the URL and flag it reads. Callers therefore share the
	 * latest values, and an earlier load that finishes late shows the newest URL.
	 */
	private Target getCampaignTarget(int flag, String imageUrl) {
		campaignImageUrl = imageUrl;
		campaignFlag = flag;
		if (campaignTarget == null) {
			campaignTarget = new Target() {
				@Override
				public void onBitmapFailed(Drawable drawable) {
					hideCampaignLoader();
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					try {
						hideCampaignLoader();
						// Once a campaign has succeeded, the dialog is not shown again.
						if (!campaignSuccess) {
							// An action-complete flag first runs completion handling, then shows
							// the image dialog.
							if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == campaignFlag) {
								onCampaignActionComplete();
							}
							new InAppCampaignDialog(HomeActivity.this, new InAppCampaignDialog.Callback() {
								@Override
								public void onDialogDismiss() {}
							}).show(campaignImageUrl, bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPrepareLoad(Drawable drawable) {}
			};
		}
		return campaignTarget;
	}

	/**
	 * The bottom margin for the floating button depends on which bottom views are visible. For
	 * example, with the request button, ride info and bottom info all visible, it is 150 + 50 + 50
	 * = 250.
	 */
	private void updateFabMargin(PassengerScreenMode mode) {
		float margin;
		if (requestRideButton.getVisibility() == View.VISIBLE) {
			margin = 150.0F;
		} else {
			margin = 110.0F;
		}
		if (rideInfoLayout.getVisibility() == View.VISIBLE) {
			margin += 50.0F;
		}
		if (bottomInfoLayout.getVisibility() == View.VISIBLE) {
			margin += 50.0F;
		}
		// The extra info layout does not change the margin.
		if (extraInfoLayout.getVisibility() != View.VISIBLE) {
			extraInfoLayout.getVisibility();
		}
		fabViewTest.setFabBottomMargin(margin);
	}

	private void cancelMapCampaign() {
		try {
			// Cancels only when a map campaign exists. Otherwise the user is told there is none
			// and the loader is hidden.
			if (Data.autoData.getCampaigns() != null && Data.autoData.getCampaigns().getMapCampaign() != null) {
				getCampaignRequestCancel().hit(Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
			} else {
				Utils.showToast(this, getString(production.movex.customer.R.string.no_campaign_currently));
				hideCampaignLoader();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
