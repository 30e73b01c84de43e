package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mimevo.analytics.GAUtils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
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
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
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
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener,
		RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener,
		DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
		SafetyInfoDialog.Callback {

	public static Location lastLocation;
	public static UserMode userMode;
	TextView headerText;
	Marker customerMarker;
	TextView destinationText;
	private ImageView markerImage;
	ImageView menuImage;
	DiscreteScrollView rideTypesScrollView;
	ProgressWheel loadingWheel;
	ImageView centerPinImage;
	Button requestRideButton;
	private TextView etaText;
	RelativeLayout pickupLayout;
	TextView pickupText;
	EditText searchEditText;
	Dialog cancelDialog;
	Button cancelButton;
	TextView driverNameText;
	TextView driverRatingText;
	Button confirmButton;
	ImageView driverImage;
	RelativeLayout driverInfoLayout;
	LinearLayout fareLayout;
	RelativeLayout dropLayout;
	TextView dropAddressText2;
	public SlidingBottomPanelV4 bottomPanel2;
	LinearLayout promoLayout;
	long lastFetchTime;
	TextView promoText;
	LinearLayout paymentLayout;
	EditText noteEditText;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	private Dialog cancelDialog3;
	RelativeLayout rootLayout;
	private TextView paymentText;
	private boolean isMapLoaded;
	RelativeLayout mapLayout;
	public RelativeLayout topBarLayout;
	private TextView couponText;
	public GoogleMap googleMap;
	String lastAddress;
	private boolean locationUpdated;
	private TextView walletText;
	public MapStateListener mapStateListener;
	private TextView tipText;
	RelativeLayout searchLayout;
	private float scaleFactor = 2.0F;
	boolean mapTouched;
	boolean cameraCentered;
	boolean assigningFailed;
	private String dropAddress2;
	private boolean isDriverSearchActive;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private boolean isFeedbackPending;
	private int retryCount;

	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;

	boolean isBidRide;
	LinearLayout shareLl;
	ImageView shareCodeImage;
	TextView shareTV;
	public static PassengerScreenMode passengerScreenMode;
	public boolean confirmRidePending;
	public boolean hasActiveBooking;
	public boolean interruptHandled;
	ProgressWheel destinationProgress;
	Timer driverPollTimer, pollTimer;
	TimerTask driverLocationTask;
	private Fragment activeFragment;

	private RelativeLayout changeLocalityLayout;

	private StreamClient streamClient;

	/**
	 * The dialog is shown only when an emergency contacts list exists. Its mode comes from the
	 * emergency-mode preference, which defaults to 0.
	 */
	public void showEmergencyDialog(final Activity activity) {
		if (Data.userData.getEmergencyContactsList() != null) {
			cancelDialog3 = new EmergencyDialog(activity, Data.autoData.getEngagementId(),
					new EmergencyDialog.CallBack() {
						@Override
						public void onDialogClose(View view) {

						}

						@Override
						public void onSendRideStatusClick(View view) {
							Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
							intent.putExtra("emergency_activity_mode",
									EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal());
							intent.putExtra("engagement_id", Data.autoData.getEngagementId());
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							GAUtils.event("Rides ", "Help Popup ", "Send Ride Status Clicked ");
						}

						@Override
						public void onEnableEmergencyModeClick(View view) {
							Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
							intent.putExtra("emergency_activity_mode",
									EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal());
							intent.putExtra("engagement_id", Data.autoData.getEngagementId());
							intent.putExtra("driver_id", Data.autoData.getAssignedDriverInfo().userId);
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							GAUtils.event("Rides ", "Help Popup ", "Enable Emergency Mode Clicked ");
						}

						@Override
						public void onInAppSupportClick(View view) {
							if (Data.isChatSupportEnabled()) {
								openChatSupport(true);
							} else {
								if (Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
									activity.startActivity(new Intent(activity, SupportMailActivity.class));
								} else {
									Intent intent = new Intent(HomeActivity.this, SupportActivity.class);
									// SupportActivity receives the engagement id as an int, so it
									// must be numeric or parseInt throws.
									intent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
									startActivity(intent);
									overridePendingTransition(R.anim.right_in, R.anim.right_out);
								}
							}
							GAUtils.event("Rides ", "Help Popup ", "In App Support Clicked ");
						}

						@Override
						public void onDismiss() {

						}

						@Override
						public void onEmergencyDisable(String engagementId) {
							disableEmergency(engagementId);
						}
					}).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0));
		}
	}

	@Override
	public void scrollToPosition(int position, int offset) {
		rideTypesScrollView.r1(offset);
	}

	/**
	 * Draws the pickup marker with the selected region's ETA. It runs only on the initial screen
	 * with no active booking and free roam disabled, or for any bid ride.
	 */
	public void updatePickupMarker() {
		try {
			if ((passengerScreenMode == PassengerScreenMode.P_INITIAL
					&& !hasActiveBooking
					&& Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 0) || isBidRide
			) {
				LatLng centerLatLng = Data.autoData.getPickupLatLng();
				Bitmap etaBitmap = CustomMapMarkerCreator.createEtaMarkerBitmap(this,
						bottomPanel2.getRequestRideOptions().getSelectedRegion().getEta(),
						getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size));
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(etaBitmap);
				// A new marker is created only when the ride is not scheduled. An existing marker
				// is moved and its icon refreshed instead.
				if (customerMarker == null) {
					if (!isRideScheduled()) {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.title("customer_current_location");
						markerOptions.snippet("");
						markerOptions.position(centerLatLng);
						markerOptions.icon(bitmapDescriptor);
						markerOptions.zIndex(1f);
						customerMarker = googleMap.addMarker(markerOptions);
					}
				} else {
					customerMarker.setPosition(centerLatLng);
					customerMarker.setIcon(bitmapDescriptor);
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Only changes the hints while no drop location is set. Pool rides show that a destination is
	 * required.
	 */
	public void setDestinationHint(int promoApplied) {
		if (promoApplied == RideTypeValue.POOL.getOrdinal()) {
			if (Data.autoData.getDropLatLng() == null) {
				destinationText.setText(getResources().getString(R.string.destination_required));
				destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
				dropAddressText2.setText(getResources().getString(R.string.destination_required));
				dropAddressText2.setTextColor(getResources().getColor(R.color.text_color_light));
			}
		} else {
			if (Data.autoData.getDropLatLng() == null) {
				destinationText.setText(getResources().getString(R.string.enter_destination));
				destinationText.setTextColor(getResources().getColor(R.color.text_color_light));

				// Bid rides show the "where to go" text only when the remove-pickup-address
				// preference is 1.
				dropAddressText2.setText(
						(isBidRide &&
								Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) ?
								getResources().getString(R.string.text_where_to_go) : getResources().getString(R.string.enter_destination));
				dropAddressText2.setTextColor(getResources().getColor(R.color.text_color_light));
			}
		}
	}

	public boolean isActivityStarting;

	/**
	 * Both start overrides set this flag so the activity can tell that it is leaving for another
	 * screen of its own.
	 */
	@Override
	public void startActivity(Intent intent) {
		this.isActivityStarting = true;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		this.isActivityStarting = true;
		super.startActivityForResult(intent, requestCode, options);
	}

	public void showPromoDialog(final Activity activity, final String reservationId, String message, final Promo selectedCoupon) {
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchRideSummary(activity, reservationId, selectedCoupon);
			}
		});
	}


	public ScheduleRideFragment findScheduleRideFragment() {
		return (ScheduleRideFragment) getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
	}

	private StreamClient.LocationStreamCallback locationStreamCallback;

	/**
	 * Starts tracking the assigned driver, either through the stream client or through a polling
	 * timer, depending on the preference, which defaults to streaming.
	 */
	public void startDriverTracking() {
		// Stops existing updates first; otherwise calling this again, for example from the retry
		// popup, would run two streams or two timers at once.
		stopDriverLocationUpdates();
		if (Prefs.with(HomeActivity.this).
				getInt("driver_tracking_using_stream_enabled", 1) == 1) {
			// Streaming runs only while online and in the final or arrived mode. Otherwise the
			// stream is disconnected.
			if (MyApplication.getInstance().isOnline() && isFinalOrArrivedMode())
				streamClient.startLocationStream(getDriverParams(),
						locationStreamCallback);
			else {
				streamClient.disconnect();
				// The retry popup appears only when the mode needs tracking but the device is
				// offline. Tapping it calls this method again, which starts by stopping any
				// existing updates.
				if (isFinalOrArrivedMode() && !MyApplication.getInstance().isOnline()) {
					DialogPopup.alertPopupWithTextAndListener(this, "", getString(R.string.no_internet_connection),
							getString(R.string.tap_to_retry),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDriverTracking();
								}
							}, false);
				}
			}
		} else {
			// Polling fallback: the request runs synchronously on the timer's own thread, not on
			// the UI thread.
			pollTimer = new Timer();
			driverLocationTask = new TimerTask() {
				@Override
				public void run() {
					try {
						if (MyApplication.getInstance().isOnline()) {
							// The mode and data are checked again on every tick because the ride
							// can move on while the timer is still scheduled.
							if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
									PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
									&& Data.userData != null && Data.autoData.getAssignedDriverInfo() != null &&
									Data.autoData.getPickupLatLng() != null) {
								final long startTime = System.currentTimeMillis();
								Response response = RestClient.getApiService().getDriverCurrentLocation(getDriverParams());
								final String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
								handleDriverLocationUpdate(responseStr);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The first poll runs after 5000 ms, then repeats at the configured interval, which
			// defaults to 30000 ms (every 30 s).
			pollTimer.scheduleAtFixedRate(driverLocationTask, 5000,
					Prefs.with(HomeActivity.this).getInt("customer_fetch_driver_location_interval", 30000));
		}
	}

	/**
	 * Returns the screen to a fresh passenger state after feedback. Each group of steps is wrapped
	 * so that a failure in the emergency check does not stop the reset.
	 */
	public void resetAfterRideFeedback(int rating) {
		try {
			checkEmergencyMode(Data.autoData.getEngagementId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ReferralActions.showReferralDialog(this);

			userMode = UserMode.PASSENGER;
			switchUserScreen();

			// The rate-app prompt appears only for ratings of 4 or more and only when the server
			// flag is 1.
			if (rating >= 4 && Data.userData.getCustomerRateAppFlag() == 1) {
				showRateAppDialog(Data.userData.getRateAppDialogContent());
			}

			assigningFailed = false;
			dropAddress2 = "";

			isDriverSearchActive = false;

			bottomPanel2.getRequestRideOptions().setSelectedCoupon(null);

			Data.autoData.setDropLatLng(null);
			Data.autoData.setEndRideData(null);
			Log.e("pickuplogging", "afterRideFeedbackSubmitted" + Data.autoData.getPickupLatLng());

			Data.autoData.setDropSearchResult(null);
			Data.autoData.setDropAddress("");
			Data.autoData.setDropAddressId(0);
			Data.setFeedbackPending(false);
			Data.autoData.clearData();
			// Clears the cached find-a-driver results so the next screen does not show drivers
			// from the finished ride.
			if (getApiFindADriver().getResults() != null) getApiFindADriver().getResults().clear();
			if (!noteEditText.getText().toString().isEmpty()) noteEditText.setText("");

			hasActiveBooking = false;
			confirmRidePending = false;

			MyApplication.getInstance().getRideSession().setPendingRequest(null);
			refreshRideInfo();
			resetPickupUi();

			clearRoutePolyline();
			// Recentering is delayed by 500 ms, after the screen switch above. It runs only when a
			// last location, the map and the map state listener all exist, so otherwise the mode
			// stays as it was.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cleared so the camera logic treats the map as not yet centered on the user.
					cameraCentered = false;
					if (null != lastLocation) {
						if (mapStateListener != null && googleMap != null) {
							mapStateListener.reset();
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
											lastLocation.getLatitude(), lastLocation.getLongitude()),
									16f), getAnimationDelay(), null);

							// The pickup is reset to the user's location only when pickup free
							// roam is off or this is a bid ride, the same condition
							// updatePickupMarker uses.
							if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || isBidRide) {
								LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
								Log.e("pickuplogging", "afterRideFeedbackSubmitted delayed runnable" + latLng);
								Log.e("findADriverAndGeocode", "afterRideFeedback");
								updatePickupLocation(latLng, true, true, true);
							}
							passengerScreenMode = PassengerScreenMode.P_INITIAL;
							switchPassengerScreen(passengerScreenMode);
						}
					}
				}
			}, 500);


			Utils.hideSoftKeyboard(this, searchEditText);

			try {
				AppEventsLogger logger = AppEventsLogger.newLogger(this);
				logger.logPurchase(BigDecimal.valueOf(Data.autoData.getEndRideData().toPay),
						Currency.getInstance(Data.autoData.getEndRideData().getCurrency()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlaceSearchPre() {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode
				|| PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			// While an interrupt is being handled, the pickup loading wheel is not shown.
			if (interruptHandled) return;
			// The wheel is shown only for pickup searches, not for drop searches.
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
				loadingWheel.setVisibility(View.VISIBLE);
				loadingWheel.spin();
			}
		}
		Log.i("onPlaceSearchPre", "=");
	}

	public SlidingBottomPanelV4 getSlidingPanel() {
		return bottomPanel2;
	}

	/**
	 * Chooses how to tell the user that no driver was found. The dialog type comes from the
	 * request level after requestLevel; when there is none, the generic one-button dialog is
	 * shown.
	 */
	void showNoDriversDialog(Activity activity, boolean noDriversAtAll, String message, int requestLevel) {
		try {
			resetTip(false);
			// requestLevels may be null or empty. That case relies on findNextLevel returning -1,
			// which maps to the generic dialog.
			ArrayList<FindADriverResponse.RequestLevels> requestLevels = Data.autoData.getRequestLevels();
			int index =
					findNextLevel(requestLevel, requestLevels);
			// cancelCount and requestLevelIndex are stored on the activity so the follow-up
			// dialogs can read the level that was chosen. Type 1 opens the driver-not-found
			// dialog, type 2 the call-driver dialog, and anything else the generic dialog.
			cancelCount = index != -1 ? requestLevels.get(index).getDialogType() : 0;
			requestLevelIndex = index;

			if (cancelCount == 1) {
				showDriverNotFoundDialog();
				// Returns early so the pending coupon is left alone. Only the generic path clears
				// it.
				return;
			} else if (cancelCount == 2) {
				showDriverCallDialog();
			} else {

				// Dismisses any earlier instance first so two dialogs never stack and the field
				// always refers to the visible one.
				if (cancelDialog != null && cancelDialog.isShowing()) {
					cancelDialog.dismiss();
				}
				cancelDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				cancelDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
				cancelDialog.setContentView(R.layout.dialog_custom_one_button);
				RelativeLayout linearLayoutMain = (RelativeLayout) cancelDialog.findViewById(R.id.rv);
				new ASSL(activity, linearLayoutMain, 1134, 720, true);
				cancelDialog.getWindow().getAttributes().dimAmount = 0.6f;
				cancelDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				cancelDialog.setCancelable(true);
				cancelDialog.setCanceledOnTouchOutside(true);

				TextView textHead = (TextView) cancelDialog.findViewById(R.id.textHead);
				textHead.setTypeface(Fonts.regularFont(activity), Typeface.BOLD);
				textHead.setVisibility(View.GONE);


				TextView textView = (TextView) cancelDialog.findViewById(R.id.textMessage);
				textView.setTypeface(Fonts.regularFont(activity));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				// The maximum height is scaled by the screen's Y factor so long messages scroll
				// inside the dialog instead of growing past it.
				textView.setMaxHeight((int) (ASSL.getYScale() * 800));
				// Text priority: the "no drivers at all" flag wins, then an empty message falls
				// back to the "all drivers busy" string, and otherwise the server message is shown
				// as given.
				if (noDriversAtAll) {
					textView.setText(R.string.sorry_no_drivers_available_nearby);
				} else if ("".equalsIgnoreCase(message)) {
					textView.setText(R.string.sorry_all_drivers_busy);
				} else {
					textView.setText(message);
				}


				Button btnOK = (Button) cancelDialog.findViewById(R.id.btnOk);
				btnOK.setTypeface(Fonts.regularFont(activity), Typeface.BOLD);


				btnOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The field is nulled after dismissing so later checks see that no dialog
						// is open.
						if (cancelDialog != null) {
							cancelDialog.dismiss();
						}
						cancelDialog = null;
					}
				});
				linearLayoutMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cancelDialog != null) {
							cancelDialog.dismiss();
						}
						cancelDialog = null;
					}
				});

				// Consumes clicks on the dialog body so they don't reach the dismissing background
				cancelDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				// Only the generic path drops the pending coupon before the dialog is shown.
				bottomPanel2.getRequestRideOptions().setPendingCoupon(null);
				cancelDialog.show();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Integer requestLevelIndex;

	Integer cancelCount;

	private ApiFetchWalletBalance walletBalanceApi;

}
