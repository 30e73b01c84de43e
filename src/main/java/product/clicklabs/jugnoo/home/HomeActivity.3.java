package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MultiStopsActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.t20.T20Dialog;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener,
		RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	Timer refreshTimer;
	public static Location lastLocation;
	public static PassengerScreenMode passengerScreenMode;
	private VehiclesTabAdapter vehiclesAdapter;
	private LinearLayout dialogContainer;
	public DrawerLayout drawerLayout;
	public GoogleMap googleMap;
	public ASSL screenScaler;
	public boolean isBikeRentalSelected;
	public boolean hasActiveBooking;
	public boolean placeSearchOpen;
	RelativeLayout rootLayout, bottomLayout2;
	RelativeLayout bottomPanel, confirmOfferLayout, addressLayout, normalOptionsLayout;
	ImageView myLocationButton;
	FABViewTest fabView;
	MenuBar menuBar;
	public SlidingBottomPanelV4 bottomPanel2;
	String driverEtaText2, driverPhone2;

	LinearLayout confirmOption2Layout;

	RelativeLayout bottomPanelLayout3;
	PopupMenu popupMenu;
	View.OnClickListener clickListener;
	TextView bookingTypeText;
	private HomeUtil homeUtil;
	private ImageView bannerIconLeft;
	private TextView driverRatingTextView;
	private TextView etaText3;
	private View cardSeparator;
	private TextView fareTitle1;
	private Button actionButton2;
	LinearLayout bottomBarLayout, bottomLayout3;
	TextView corporateText;

	ImageView paymentModeIcon;
	TextView paymentModeText;

	private TrackingLogHelper trackingLogHelper;

	RelativeLayout campaignPanel;
	private ImageView bannerImageAlt;

	Polyline routePolyline2;
	RelativeLayout bidContainer, cardLayout2;
	LinearLayout bidListLayout;
	TextView distanceText, dropAddressText2;

	Integer cancelCount;
	boolean isBidRide, cameraCentered, cameraMoved, autoAddressFetch;
	private boolean isLocationUpdating;

	private int mapPaddingLeft;
	private int driverMarkerState;

	private float zoomLevel = 2.0F;
	private String dropAddress2;

	private T20Ops t20Ops;
	private boolean cameraSettling;

	private PaytmRechargeDialog paytmRechargeDialog;

	Runnable autoSelectRunnable;
	private boolean driverSearchActive;

	private BidsPlacedAdapter bidsAdapter;
	private ApiFetchWalletBalance walletBalanceApi;
	private boolean campaignSuccess;
	private String campaignImageUrl;
	private ImageView dropIcon;
	private ImageView backIcon;
	private int pendingSeats;
	private Target campaignTarget;
	private int bannerDisplayCount;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private int backPressCount;
	private Runnable backPressResetRunnable;
	private Runnable deferredRunnable;
	private float fareValue;
	private Dialog activeDialog;

	private SpannableStringBuilder styleThemeText(String text) {
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);

		// The theme colour spans the whole text, including a zero-length string.
		ssBuilder.setSpan(
				new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_color)),
				0,
				ssBuilder.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		return ssBuilder;
	}


	private void resetRideState(boolean drop) {
		try {
			// Closes pickup search when drop is false, and drop search otherwise, keeping the
			// current drop address.
			placeSearchOpen = false;
			if (!drop) {
				togglePickupSearch(View.GONE);
			} else {
				toggleDropSearch(View.GONE, dropAddress2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestCampaignAvailability() {
		try {
			// Without a current campaign the user gets a toast. Otherwise the success flag is
			// reset before a request is sent for the map's centre.
			if (Data.autoData.getCampaignData() == null || Data.autoData.getCampaignData().getCurrentCampaign() == null) {
				Utils.showToast(this, getString(R.string.no_campaign_currently));
			} else {
				campaignSuccess = false;
				getCampaignAvailRequest().callCampaignAvailRequest(googleMap.getCameraPosition().target, Data.autoData.getCampaignData().getCurrentCampaign().getCampaignId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRideRequest(Region region) {
		try {
			// Request state from any earlier request is cleared before the new one starts: the
			// session id, request data, engagement id and drop address.
			Data.autoData.setRequestSessionId("");
			Data.autoData.setRequestData(null);
			// The start time and reverse-bid flag are persisted to prefs so they can be read back
			// after the process restarts.
			Prefs.with(this).saveLong("request_ride_start_time", System.currentTimeMillis());
			Data.autoData.setReverseBid(region.getReverseBid());
			Prefs.with(this).saveInt("reverse_bid", Data.autoData.getReverseBid());
			bidsAdapter.setBidsData(Data.autoData.getBidList(), Data.autoData.getBidOptions(), bottomPanel2.getRequestPanel().getSelectedRegion().getBidSettings());
			Data.autoData.setRequestEngagementId("");
			dropAddress2 = "";

			// With no device fix yet, a placeholder location is built from the stored coordinates
			// with 50 m accuracy so later code never sees a null lastLocation.
			if (lastLocation == null) {
				lastLocation = new Location("gps");
				lastLocation.setAccuracy(50);
				lastLocation.setLatitude(Data.latitude);
				lastLocation.setLongitude(Data.longitude);
			}
			resetHomeScreen();
			startDriverTracking2();
			// The one-shot request flag is consumed here so the same request is not started again.
			if (Data.rideRequestFlag == 1) {
				Data.rideRequestFlag = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TrackingLogHelper getTrackingLogHelper() {
		// Created lazily on first use and reused after that.
		if (trackingLogHelper == null) {
			trackingLogHelper = new TrackingLogHelper(this);
		}
		return trackingLogHelper;
	}

	private void updateDropMarkLayout(int visibility) {
		View dashedLine = findViewById(R.id.iv2NewUIDropDashedLine);
		ImageView dropMark = findViewById(R.id.iv3NewUIDropMark);
		LinearLayout rlMark = findViewById(R.id.rlMark);
		int calBottomMargin = Utils.dpToPx(this, 55);
		int dashedMargin = (int) (ASSL.scaleFactor() * 16);
		int sideMargin = Utils.dpToPx(this,15);
		
		int dropMarkMargin = Utils.dpToPx(this, 22);
		int dashedMarginTop = Utils.dpToPx(this, 30);
		
		int selectedPadding = 0;
		ViewGroup.LayoutParams layoutParams = cardLayout2.getLayoutParams();
		layoutParams.height = calBottomMargin;
		ViewGroup.LayoutParams bidContainerParams = bidContainer.getLayoutParams();
		ViewGroup.LayoutParams dropMarkLayoutParams = dropMark.getLayoutParams();
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Layout params are applied only when the dashed line view exists. Visibility 0 uses the
		// 22dp top margin for the drop mark and any other value uses 30dp.
		if (dashedLine != null) {
			if (visibility == 0) {
				dashedLine.setVisibility(View.GONE);
				bidContainerParams.height = calBottomMargin;
				dropMarkLayoutParams.height = dashedMargin;
				dropMarkLayoutParams.width = dashedMargin;
				llParams.setMargins(sideMargin, dropMarkMargin, sideMargin, selectedPadding);
			} else {
				dashedLine.setVisibility(View.VISIBLE);
				bidContainerParams.height = calBottomMargin;
				dropMarkLayoutParams.height = dashedMargin;
				dropMarkLayoutParams.width = dashedMargin;
				llParams.setMargins(sideMargin, dashedMarginTop, sideMargin, selectedPadding);
			}
			
			rlMark.setLayoutParams(llParams);
			bidContainer.setLayoutParams(bidContainerParams);
			dropMark.setLayoutParams(dropMarkLayoutParams);
			cardLayout2.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Stores the pickup location when it moved more than 50 meters and, on the initial screen,
	 * geocodes it and refreshes the driver search.
	 *
	 * @return whether the stored pickup location was updated
	 */
	private boolean updatePickupLocation(LatLng latLng, boolean showProgressBar, boolean mapTouched, boolean canGetState) {
		boolean isLatLng = false;
		// Pickup is stored on the first call (no previous pickup) or when the new point is more
		// than 50 m from the stored one, as measured by MapUtils.distance; smaller camera drifts
		// keep the old pickup and return false.
		if (Data.autoData.getLastPickupLatLng() == null || (MapUtils.distance(Data.autoData.getLastPickupLatLng(), latLng) > 50)) {
			Data.autoData.setLastPickupLatLng(latLng);
			isLatLng = true;
		}

		// Geocoding and estimate refresh run only on the initial screen, with no active booking
		// and while the camera is not settling, so moves during a ride or an animated camera
		// change trigger no network work.
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !hasActiveBooking && !cameraSettling) {
			// Reverse geocoding needs all three: a real pickup change, a user touch on the map and
			// permission from the caller to fetch state.
			if (isLatLng && mapTouched && canGetState) {
				Log.e("getAddressAsync", "findADriverAndGeocode");
				getAddressAsync(latLng, getPickupTextView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}

			// Java binds && tighter than ||, so this reads (isLatLng && showProgressBar) ||
			// isLocationUpdating: a pending location update forces a refresh even when the pickup
			// did not move. The flag is cleared first so it fires only once.
			if (isLatLng && showProgressBar || isLocationUpdating) {
				isLocationUpdating = false;
				// A full fare estimate is fetched only when a drop exists and there is an active
				// booking or a scheduled ride; otherwise the lighter idle estimate path runs.
				if (Data.autoData.getDropLatLng() != null && passengerScreenMode == PassengerScreenMode.P_INITIAL && (hasActiveBooking || isRideScheduled())){
					fetchFareEstimate();
				}else {
					requestEstimateIfIdle(null);
				}
			}
		}
		return isLatLng;
	}

	private void showDriverCallDialog() {
		FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
		// Any dialog with the same tag is removed first so only one instance is ever shown.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(product.clicklabs.jugnoo.home.dialogs.DriverCallDialog.class.getSimpleName());
		if (prev != null) {
			fts.p(prev);
		}
		fts.f(null);
		// The dialog is built from the request for the current request level.
		product.clicklabs.jugnoo.home.dialogs.DriverCallDialog frag = product.clicklabs.jugnoo.home.dialogs.DriverCallDialog.newInstance(buildRideConfirmRequest(isRequestLevelOneActive()));
		frag.show(fts, product.clicklabs.jugnoo.home.dialogs.DriverCallDialog.class.getSimpleName());
	}

	private void updateFabVisibility() {
		try {
			if (Data.userData.getFabEnabled() == 1) {
				// The FAB is hidden when every listed service is disabled, even though the FAB
				// feature is on.
				if (Data.userData.getFoodEnabled() == 0 && Data.userData.getMealsEnabled() == 0 && Data.userData.getDeliveryEnabled() == 0 && Data.userData.getGroceryEnabled() == 0
						&& Data.userData.getMenusEnabled() == 0 && Data.userData.getPayEnabled() == 0 && Data.userData.getFeedEnabled() == 0 &&
						Data.userData.getProsEnabled() == 0 && Data.userData.getShopsEnabled() == 0) {
					fabView.setFabVisibility(View.GONE);
				} else {
					if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && !hasActiveBooking) || bottomLayout2.getVisibility() == View.GONE) {
						fabView.setFabVisibility(View.VISIBLE);
						fabView.setExpanded(false);
					}
			 // These checks run after the visibility rule above, so in request-final,
			 // driver-arrived and in-ride modes the FAB ends up hidden.
			 if(passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL) {
				 fabView.setFabVisibility(View.GONE);
			 }
            else if (passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
                fabView.setFabVisibility(View.GONE);
            } else if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE)
                fabView.setFabVisibility(View.GONE);
				}
			} else {
				fabView.setFabVisibility(View.GONE);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The panel is hidden even if clearing the destinations throws, and the feedback reset always
	 * runs.
	 */
	final void clearDestinations(int requestType) {
		bottomPanelLayout3.setVisibility(View.GONE);
		try {
			Data.autoData.getDestinations().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetAfterRideFeedback(requestType);
	}

	private void refreshPickupFields() {
		// The pickup is saved as a recent location only when it is an address other than "Current
		// Location", compared ignoring case. Slot 1 is saved every time.
		if (!Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()).equalsIgnoreCase("Current Location")) {
			saveRecentLocation(0);
		}
		saveRecentLocation(1);
	}

	private void updateInitialScreen(boolean startDetailsService, boolean showBanner) {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
			// Bid mode is switched only on a change, which avoids calling updatePassengerMode over
			// and over on every refresh.
			ArrayList<Region> list = Data.autoData.getRegions();
			if (list != null && list.size() > 0) {
				if (Data.autoData.isBidRideEnabled()) {
					if (!isBidRide) {
						isBidRide = true;
						passengerScreenMode = PassengerScreenMode.P_INITIAL;
						updatePassengerMode(passengerScreenMode);
					}

				} else {
					if (isBidRide) {
						isBidRide = false;
						passengerScreenMode = PassengerScreenMode.P_INITIAL;
						updatePassengerMode(passengerScreenMode);
					}
				}
				if (isBidRide) {
					distanceText.setText(Utils.formatDistance(Data.autoData.getDistance()));
					if (Data.userData != null && Data.userData.getCorporateData().isActive()) {
						corporateText.setVisibility(View.VISIBLE);
					}
					bottomLayout3.setVisibility(View.GONE);
					bottomBarLayout.setVisibility(View.VISIBLE);
					normalOptionsLayout.setVisibility(View.GONE);
					bookingTypeText.setVisibility(View.GONE);
					myLocationButton.setVisibility(View.GONE);
					confirmOption2Layout.setBackground(ContextCompat.getDrawable(this, R.color.white));
					// For a reverse-bid region the bottom bar stays visible only if at least one
					// payment mode is enabled, is not cash, is not 0 and is not restricted for the
					// selected region. Otherwise only cash is usable and the bar is hidden.
					if (bottomPanel2.getRequestPanel().getSelectedRegion().getReverseBid() == 1) {
						pendingSeats = 0;
						updateRegionFare(bottomPanel2.getRequestPanel().getSelectedRegion());
						confirmOfferLayout.setVisibility(View.GONE);
						boolean isHideBottomBar = true;
						if (MyApplication.getInstance().getPaymentHelper().getPaymentModeConfigs().size() > 0) {
							for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getPaymentHelper().getPaymentModeConfigs()) {
								if (paymentModeConfigData.getPaymentOption() != PaymentOption.CASH.getOrdinal() && paymentModeConfigData.getEnabled() == 1) {
									if (!bottomPanel2.getRequestPanel().getSelectedRegion().getRestrictedPaymentModes().contains(paymentModeConfigData.getPaymentOption()) && paymentModeConfigData.getPaymentOption() != 0)
										isHideBottomBar = false;
								}
							}
						}
						if (isHideBottomBar)
							bottomBarLayout.setVisibility(View.GONE);
					} else {
						bidListLayout.setVisibility(View.GONE);
						confirmOfferLayout.setVisibility(View.VISIBLE);
						bottomBarLayout.setVisibility(View.VISIBLE);
						if (bottomPanel2.getRequestPanel().getSelectedRegion().getFareStructure() != null) {
							bottomPanel2.getRequestPanel().getSelectedRegion().updateFareStructure();
						}
					}
			} else {
					corporateText.setVisibility(View.GONE);
					if (!hasActiveBooking) {
						myLocationButton.setVisibility(View.VISIBLE);
					}
					normalOptionsLayout.setVisibility(View.VISIBLE);
					confirmOption2Layout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
				bidListLayout.setVisibility(View.GONE);
					bottomBarLayout.setVisibility(View.VISIBLE);
					if (!Data.autoData.isRequestOptionsHidden()) {
						bottomLayout3.setVisibility(View.VISIBLE);
					}
					confirmOfferLayout.setVisibility(View.VISIBLE);
				}
			}
			try {
				if (vehiclesAdapter != null)
					vehiclesAdapter.setList(list);
				bottomPanel2.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The camera is recentred once after a user move and the flag is cleared so it
				// does not keep snapping back.
				if (cameraMoved) {
					cameraMoved = false;
					focusMapOnLocation(getCurrentLatLng2());
				}
				// The full initial-screen setup runs only while the bottom panel is hidden. A new
				// FABViewTest is built on each pass before its visibility is updated.
				if (bottomPanel.getVisibility() == View.GONE) {
					loadRideTypes(true);
				updatePackageLayout();
					showNearbyDrivers(Data.autoData.getPickupLatLng(), bottomPanel2.getRequestPanel().getSelectedRegion());
					homeUtil.updateMapState(this, screenScaler, googleMap, passengerScreenMode);
					cameraCentered = false;
					loadVehicleIcon();
					updateTopBar();
					Log.info("Home Screen", "findADriverFinishing");
					fabView = new FABViewTest(this, cardSeparator);
					updateFabVisibility();
					updateBottomPanel(false);
					loadHoverRegions();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showDriverNotFoundDialog() {
		FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(DriverNotFoundDialog.class.getSimpleName());
		if (prev != null) {
			fts.p(prev);
		}
		fts.f(null);
		DriverNotFoundDialog frag = DriverNotFoundDialog.newInstance(buildRideConfirmRequest(isRequestLevelOneActive()));
		frag.show(fts, DriverNotFoundDialog.class.getSimpleName());
	}

	public static void resumeHomeSwitch(Activity activity, LatLng latLng) {
		// The pending switch target is read once and always cleared afterward, so the app switch
		// fires at most once per stored id. An empty id does not switch.
		String clientIdTemp = Prefs.with(activity).getString("home_switcher_client_id", "");

		if (!TextUtils.isEmpty(clientIdTemp)) {
			MyApplication.getInstance().getAppSwitcher().switchApp(activity, clientIdTemp, null, latLng, null);
		}
		Prefs.with(activity).saveString("home_switcher_client_id", "");
	}

	private void requestFindDriver(boolean safetyCenterEnabled, boolean bikeRentalEnabled, boolean freeRideEnabled, HashMap<String, String> extraParams){
		// This flag is true only when both a driver phone and a cancel count are known.
		boolean couldBeFareNegative = driverPhone2 != null && cancelCount != null;
		getFindDriverRequest().findADriverCall(Data.userData.accessToken, Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(), mapPaddingLeft, driverMarkerState, bottomPanel2.getRequestPanel().getSelectedRegion(), safetyCenterEnabled, bikeRentalEnabled, freeRideEnabled, extraParams, couldBeFareNegative);
	}

	private void showT20Dialog(PassengerScreenMode mMode) {
		t20Ops.show(this, Data.autoData.getT20Info(), mMode, new T20Dialog.T20DialogCallback() {
			@Override
			public void onConfirm() {
			}
			@Override
			public void onDismiss() {
			}
		});
	}

	private void handleBackPress() {
		// A counter with a 2 second reset window: each press restarts the timer, so two presses
		// within 2 seconds of each other exit, and a single press only shows the hint.
		backPressCount++;
		getHandler().removeCallbacks(backPressResetRunnable);
		getHandler().postDelayed(backPressResetRunnable, 2000L);

		if (backPressCount == 2) {
			ActivityCompat.m(this);
			Utils.onAppExit();
		} else {
			Utils.showToast(this, getString(R.string.press_back_again_to_quit));
		}
	}
	private void openMultiStops(){
		Intent intent = new Intent(HomeActivity.this, MultiStopsActivity.class);
		// The current screen mode is passed along, and the result comes back under request code 6.
		intent.putExtra("passenger_screen_mode", passengerScreenMode);
		startActivityForResult(intent, 6);
	}

	private void updatePaymentOption() {
		try {
			paymentModeIcon.setImageResource(MyApplication.getInstance().getPaymentHelper().getPaymentIconRes(Data.autoData.getPaymentInfo().getPaymentOption()));
			paymentModeText.setTextColor(MyApplication.getInstance().getPaymentHelper().getPaymentTextColor(Data.autoData.getPaymentInfo().getPaymentOption()));
			// Corporate payment overrides both the label and the icon set just above.
			if (Data.autoData.getPaymentInfo().getIsCorporate() == 1) {
				paymentModeText.setText(getString(R.string.corporate));
				paymentModeIcon.setImageResource(R.drawable.ic_corporate);
			} else if (PaymentOption.CASH.getOrdinal() == Data.autoData.getPaymentInfo().getPaymentOption()) {
				paymentModeText.setText(getString(R.string.cash));
			} else {
				paymentModeText.setText(MyApplication.getInstance().getPaymentHelper().getPaymentName(Data.autoData.getPaymentInfo().getPaymentOption(), this));
			}

			// Hide in-ride payment option based on config
			if (PaymentOption.CASH.getOrdinal() == Data.autoData.getPaymentInfo().getPaymentOption() && Prefs.with(this).getInt("show_in_ride_payment_option", 1) != 1) {
				paymentModeIcon.setVisibility(View.GONE);
				paymentModeText.setVisibility(View.GONE);
				findViewById(R.id.ivDivBeforePaymentOps).setVisibility(View.GONE);
			} else {
				paymentModeIcon.setVisibility(View.VISIBLE);
				paymentModeText.setVisibility(View.VISIBLE);
				findViewById(R.id.ivDivBeforePaymentOps).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only stops with status 0 are returned, in list order. An empty stop list gives an empty
	 * result.
	 */
	private ArrayList<LatLng> getDestinationPoints(){
		ArrayList<LatLng> destinationPoints = new ArrayList<>();
		for(AutoData.MultiDestData data : Data.autoData.getMultiDestList()){
			if(data.getStatus() == 0){
				destinationPoints.add(data.getLatLng());
			}
		}
		return destinationPoints;
	}
	private void showPaytmRecharge() {
		try {
			if (Data.userData.getPaytmRechargeInfo() != null) {
				// An open recharge dialog is updated in place instead of being replaced, so a
				// second one is never stacked on top.
				if (paytmRechargeDialog != null &&
						paytmRechargeDialog.getDialog() != null && paytmRechargeDialog.getDialog().isShowing()) {
					paytmRechargeDialog.updateDetails(Data.userData.getPaytmRechargeInfo().getTransferId(),
							Data.userData.getPaytmRechargeInfo().getSenderName(), Data.userData.getPaytmRechargeInfo().getSenderPhone(), Data.userData.getPaytmRechargeInfo().getAmount());
				} else {
					paytmRechargeDialog = new PaytmRechargeDialog(this, Data.userData.getPaytmRechargeInfo().getTransferId(),
							Data.userData.getPaytmRechargeInfo().getSenderName(), Data.userData.getPaytmRechargeInfo().getSenderPhone(), Data.userData.getPaytmRechargeInfo().getAmount(),
							new PaytmRechargeDialog.Callback() {
								@Override
								public void onConfirm() {
									if(Data.userData != null) {
										Data.userData.setPaytmRechargeInfo(null);
										// The last-check time is moved back 10 minutes so any
										// later throttled fetch sees a stale balance right after a
										// recharge is confirmed.
										Prefs.with(HomeActivity.this).saveLong("checkBalanceLastTime", System.currentTimeMillis() - 600000L);
										fetchWalletBalance(HomeActivity.this, true);
									}
								}

								@Override
								public void onCancel() {
									if(Data.userData != null) {
										Data.userData.setPaytmRechargeInfo(null);
									}
								}
							});
					paytmRechargeDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchWalletBalance(Activity activity, boolean showLoader){
		try {

			// The API wrapper is built lazily once and reused; its callback clears the cached
			// payment mode configs so they reload with the new balance.
			if (walletBalanceApi == null) {
				walletBalanceApi = new ApiFetchWalletBalance(this, new ApiFetchWalletBalance.Callback() {
					@Override
					public void onSuccess() {
						MyApplication.getInstance().getPaymentHelper().setPaymentModeConfigs(null);
						refreshRideInfo();
					}

					@Override
					public void onRetry() {
						try {
							refreshRideInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onShown(View transparentView) {
					}

					@Override
					public void onHidden(View transparentView) {
					}
				});
			}

			// A missing timestamp defaults to 10 minutes ago, which is past the 5 minute
			// threshold, so the first check always fetches. For example, a stored time 4 minutes
			// old gives a diff of 240000 and skips the fetch unless showLoader is set.
			long longT = Prefs.with(activity).getLong("checkBalanceLastTime", (System.currentTimeMillis() - 600000L));
			long diff = (System.currentTimeMillis() - longT);
			if(showLoader || diff >= 300000L) {
				walletBalanceApi.getBalance(false);
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void updatePickupVisibility() {
		try {
			// The pickup card is hidden only when all of these hold: the selected region is not
			// bike rental, no rental service type exists, there is no complete drop (both LatLng
			// and address), the remove-pickup pref is 1 and no driver search is active.
			if (getSlidingPanel().getRequestPanel().getSelectedRegion().getRideType().intValue() != RideTypeValue.BIKE_RENTAL.getOrdinal()
					&& !Data.autoData.getServiceTypeData().getServiceTypes().contains(ServiceTypeValue.RENTAL.getType())
					&& (!(Data.autoData.getDropLatLng() != null && Data.autoData.getDropAddress() != null)
					&& (Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !driverSearchActive)
			)) {
				cardLayout2.setVisibility(View.GONE);
				findViewById(R.id.iv1).setVisibility(View.GONE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.GONE);
			} else {
				cardLayout2.setVisibility(View.VISIBLE);
				findViewById(R.id.iv1).setVisibility(View.VISIBLE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.VISIBLE);
			}

			// This condition is the one used above without the ride-type and rental checks. Mode 1
			// keeps the dashed line between pickup and drop, and mode 0 drops it.
			if ((Data.autoData.getDropLatLng() != null && Data.autoData.getDropAddress() != null)
					|| Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) != 1 || driverSearchActive) {
				updateDropMarkLayout(1);
			} else {
				updateDropMarkLayout(0);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
