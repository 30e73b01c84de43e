package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.mimevo.analytics.GAUtils;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.FeedBackInfo;
import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropConfirmation;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
		BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback{



	public static UserMode userMode;

	public SlidingBottomPanelV4 bottomPanel2;
	ImageView dropIcon2, myLocationButton;
	LinearLayout bottomLayout3, confirmOption2Layout;
	RelativeLayout bottomLayout4, bidTimerLayout, bidContainer;
	public DrawerLayout drawerLayout;
	TextView destinationText, bidTimerText, etaText5, dropAddressText2, distanceFromText;
	private TextView bidPriceText;
	TextView cancelRideInitialText, walletTxtCash, walletTxtNoCash;
	private View dividerView2;
	private ProgressWheel progressWheel;
	public static PassengerScreenMode passengerScreenMode;
	ImageView imageViewIcon, centerPin;
	public boolean confirmRidePending;

	public boolean hasActiveBooking;

	String dropAddress;


	EditText noteEditText;

	private ConstraintLayout bannerLayoutAlt;
	LinearLayout fareInputLayout;
	Marker pickupMarker;


	boolean isMapReady2;

	Timer pollTimer;
	TimerTask pollTimerTask;
	StringBuilder messageBuilder;


	private float fareValue;
	private PartnerWithJugnooDialog partnerDialog;

	public GoogleMap googleMap;

	public boolean interruptHandled;

	private boolean couponApplied;

	MenuBar menuBar;

	ProgressWheel loadingWheel;

	RelativeLayout rootLayout2, searchLayout, topBarLayout;
	RelativeLayout bottomSheetLayout, pickupContainer;

	long lastRefreshTime;

	Button actionButton;
	Dialog activeDialog;
	Dialog secondaryDialog;


	private ApiFetchWalletBalance walletBalanceApi;

	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;

	private RelativeLayout poolInfoBarLayout;
	private TextView discountText;
	private boolean driverSearchActive;

	private Animation slideAnimation;


	public MapStateListener mapStateListener;

	long lastDriverPollTime;


	private float zoomLevel = 2.0f;
	private int poolSeatCount;
	private int pendingSeats;
	private int bannerDisplayCount;
	private double pickupDistance;


	private PaymentOptionDialog paymentOptionDialog;
	private TextWatcher searchTextWatcher;
	private boolean isRequestCancelled;

	/**
	 * Moves the camera to show the location, and a nearby matching driver and the drop when they
	 * apply. Any exception is logged and the camera stays where it is.
	 */
	public void focusMapOnLocation(final LatLng location) {
		try {
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Region region = bottomPanel2.getRideOptions().getSelectedRegion();
			DriverInfo directionDriver = null;
			// The first driver whose operator matches the selected region and who serves that
			// region id is picked; if none matches, no driver point is added.
			for (DriverInfo driverInfo : Data.rideData.getDriverInfos()) {
				if (driverInfo.getOperatorId() == region.getOperatorId()
						&& driverInfo.getRegionIds().contains(region.getRegionId())) {
					directionDriver = driverInfo;
					break;
				}
			}

			LatLng driverLatLng = null;

			// A driver is framed only while the passenger is on the initial or assigning screen;
			// in later modes only the location and drop are used.
			if ((PassengerScreenMode.P_INITIAL == passengerScreenMode ||
					PassengerScreenMode.P_ASSIGNING == passengerScreenMode)
					&& directionDriver != null) {
				driverLatLng = directionDriver.latLng;
			}

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						if ("".equalsIgnoreCase(Data.rideData.getPendingRideId())) {
								if (!isHoverEnabled() && !isPoolRideSelected()) {
									googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
											new LatLng(location.latitude, location.longitude), 16), getAnimationDelay(), null);
								}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			};

			boolean afterLayoutZoom = false;
			if (driverLatLng != null && !isHoverEnabled()) {
				double distance = MapUtils.distance(location, driverLatLng);

				// Only a driver within 15000 m of the location (by MapUtils.distance) is framed
				// with it; a farther one sets afterLayoutZoom and the camera centres on the
				// location at zoom 16.
				if (distance <= 15000) {
					// mirror the driver around the location so the location stays in the middle of the bounds
					builder.include(new LatLng(location.latitude, driverLatLng.longitude));
					builder.include(new LatLng(driverLatLng.latitude, location.longitude));
					// The deltas reflect the driver through the location, so the bounds stay
					// centred there. Example: location (30.70, 76.70), driver (30.71, 76.72) also
					// adds (30.70, 76.68) and (30.69, 76.70).
					double diffLat = driverLatLng.latitude - location.latitude;
					double diffLng = driverLatLng.longitude - location.longitude;
					builder.include(new LatLng(location.latitude, location.longitude - diffLng));
					builder.include(new LatLng(location.latitude - diffLat, location.longitude));

				} else afterLayoutZoom = true;
			}

			builder.include(location);

			// The drop point is framed only for a scheduled ride or an active booking, and only
			// when rideData has a drop position.
			if ((isRideScheduled()
					|| hasActiveBooking)
					&& Data.rideData != null && Data.rideData.getDropLatLng() != null) {
				builder.include(Data.rideData.getDropLatLng());
			}
			try {
				final LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder,
						region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() ? 10 : 100);
				float minSize = Math.min(ASSL.scaleX(), ASSL.scaleY());
				final boolean finalAfterLayoutZoom = afterLayoutZoom;
				// This replaces the first runnable only when the bounds are built; if
				// createBoundsWithMinDiagonal throws, the first runnable still runs and zooms to
				// 16 only with no pending ride, hover off and pool not selected.
				runnable = new Runnable() {
					@Override
					public void run() {
						try {
							if (finalAfterLayoutZoom) {
								googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
										new LatLng(location.latitude, location.longitude), 16), getAnimationDelay(), null);
							} else {
								// The padding scales with the smaller screen scale factor, so 100
								// units of layout space are kept on every edge whatever the
								// density.
								googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (minSize * 100)), getAnimationDelay(), null);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The camera move waits 500 ms so the layout and bottom panel can settle before the
			// map is animated.
			getHandler().postDelayed(runnable, 500);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSkipSaveLocation(boolean isPickup) {
		if (isPickup) {
			Prefs.with(this).save("skip_save_pickup_location", true);
			// The pickup marker is drawn again after the save is skipped; its style depends on
			// whether the driver has arrived or the ride is in progress.
			pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.rideData.getPickupLatLng(), passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
		} else {
			Prefs.with(this).save("skip_save_drop_location", true);
			refreshDestinationMarker();
		}
	}


	public MenuBar getMenuBar() {
		return menuBar;
	}



	/**
	 * Clears every general feedback reason and the reasons stored for the given rating; rating is
	 * used as a key into getFeedbackInfos, so it must be present there.
	 */
	public void clearFeedbackSelection(int rating) {
		for (FeedbackReason feedbackReason : Data.rideData.getFeedbackReasons()) {
			feedbackReason.selected = false;
		}

		for (FeedbackReason feedbackReason : ((FeedBackInfo) Data.rideData.getFeedbackInfos().get(rating)).getReasons()) {
			feedbackReason.selected = false;
		}
	}

	@Override
	public void refreshPanel() {
		// Callers may run off the main thread, so the ride info refresh is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshRideInfo();
			}
		});
	}

	public void updateBottomPanel(boolean animate) {
		try {
			String discountValue = "";
			// The pool text has priority over the general offer text; an empty pool text falls
			// back to the offer text.
			if (bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts() != null
					&& !bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts().getPoolText().equalsIgnoreCase("")) {
				discountValue = bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts().getPoolText();
			} else if (bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts() != null
					&& !TextUtils.isEmpty(bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts().getOfferText())) {
				discountValue = bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts().getOfferText();
			}

			boolean showCoupon = false;
			PromoCoupon promoCoupon = getSlidingPanel().getRideOptions().getSelectedCoupon();
			// A coupon with an id above zero replaces any offer text and shows the coupon price
			// view.
			if (promoCoupon != null && promoCoupon.getId() > 0) {
				discountValue = promoCoupon.getTitle();
				bidPriceText.setVisibility(View.VISIBLE);
				showCoupon = true;
			} else {
				bidPriceText.setVisibility(View.GONE);
			}


			discountValue = discountValue.trim();

			float paddingPx = 0;

			// The pool banner shows only for a pool ride with the panel collapsed, a non-empty
			// pool text and no coupon applied.
			if (bottomPanel2.getRideOptions().getSelectedRegion()
					.getRideType() == RideTypeValue.POOL.getOrdinal()
					&& getSlidingPanel()
					.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED &&
					bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts() != null &&
					!bottomPanel2.getRideOptions().getSelectedRegion().getOfferTexts().getPoolText().equalsIgnoreCase("") && !showCoupon) {
				dividerView2.setVisibility(View.GONE);
				animateBottomPadding(false, animate);
				paddingPx = 72;
				discountText.setText(discountValue);
				poolInfoBarLayout.setBackgroundResource(R.drawable.background_pool_info);
				discountText.setTextColor(getResources().getColor(R.color.text_color));
			} else if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
					&& !TextUtils.isEmpty(discountValue)) {
				dividerView2.setVisibility(View.GONE);

				// The padding animation flag is set only when there is exactly one region.
				animateBottomPadding(Data.rideData.getRegions().size() == 1, animate);



				paddingPx = 72;
				discountText.setText(discountValue);
				poolInfoBarLayout.setBackgroundColor(getResources().getColor(R.color.text_color));
				discountText.setTextColor(getResources().getColor(R.color.white));
				// The bold "view all offers" suffix is added only to offer text, never to a coupon
				// title.
				if (!showCoupon) {
					StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
					SpannableStringBuilder ssbuilder;
					ssbuilder = new SpannableStringBuilder(" " + getString(R.string.view_all_offers));
					ssbuilder.setSpan(boldStyle, 0, ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					discountText.append(ssbuilder);
				}
			} else {
				dividerView2.setVisibility(View.VISIBLE);
				animateBottomPadding(false, animate);
			}
			// Map padding changes only on the plain initial screen, with no pending confirmation,
			// booking or schedule, so other screens keep their padding.
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode
					&& !confirmRidePending && !hasActiveBooking && !isRideScheduled()) {
				updateMapPadding(paddingPx, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void resetPanel() {
		try {
			closeRideCancellation();
			refreshRideStatus(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onPlaceSelected(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode mode) {
		try {
			// A null mode falls back to the mode saved when the search opened.
			if (mode == null) {
				mode = placeSearchMode;
			}
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode ||
					PassengerScreenMode.P_SEARCH == passengerScreenMode) {
				driverSearchActive = true;
				// When the schedule screen handled the interrupt, its fragment gets the result as
				// well.
				if (interruptHandled && findScheduleRideFragment() != null) {
					findScheduleRideFragment().setSearchResult(searchResult, mode);
				}
				clearRoutePolyline();
				if (mode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					loadingWheel.stopSpinning();
					loadingWheel.setVisibility(View.GONE);

					passengerScreenMode = PassengerScreenMode.P_INITIAL;

					if (googleMap != null && searchResult != null) {
						updatePickupLocation(searchResult);
						GAUtils.event("Rides ", "Home ", "Pickup Location Entered ");
					}
					switchPassengerScreen(passengerScreenMode);
				} else if (mode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					// The pickup and bottom sheet animate only when the first drop is chosen, not
					// when the drop is changed.
					if (Data.rideData.getDropLatLng() == null) {
						animateViewDown((ViewGroup) pickupContainer.getParent(), pickupContainer, true, false);
						animateViewUp((ViewGroup) pickupContainer.getParent(), bottomSheetLayout, false, false);
					}
					Data.rideData.setDropLatLng(searchResult.getLatLng());
					Data.rideData.setDropAddress(searchResult.getAddress());
					Data.rideData.setDropPlaceName(searchResult.getName());
					bottomSheetLayout.setBackgroundResource(R.drawable.background_white_rounded_bordered);
					centerPin.setVisibility(View.VISIBLE);
					dropIcon2.setVisibility(View.VISIBLE);
					updateFavoriteIcon();
					saveLastDestination(searchResult);
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					destinationText.setTextColor(getResources().getColor(R.color.text_color));
					dropAddressText2.setTextColor(getResources().getColor(R.color.text_color));
					switchPassengerScreen(passengerScreenMode);

					// When no interrupt was handled, the app either refreshes the fare or estimate
					// view, or requests a driver at once. The first applies to pool with seats and
					// no hover regions, or to a region that needs a fare estimate or destination;
					// the second applies when no booking is pending or scheduled.
					if (!interruptHandled) {
						if ((bottomPanel2.getRideOptions().getSelectedRegion()
								.getRideType() == RideTypeValue.POOL.getOrdinal()
								&& poolSeatCount > 0 && !loadHoverRegions())
								|| (!confirmRidePending && !hasActiveBooking && !isRideScheduled()
								&& (bottomPanel2.getRideOptions().getSelectedRegion()
								.getShowFareEstimate() == 1
								|| bottomPanel2.getRideOptions().getSelectedRegion()
								.getDestinationMandatory() == 1))) {
							etaText5.setText("");
							myLocationButton.performClick();

						} else if (!confirmRidePending && !hasActiveBooking && !isRideScheduled()) {
							requestFindDriver(false, false, false, null);
						}
					}

					GAUtils.event("Rides ", "Home ", "Destination Location Entered ");
				}
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
				saveLastDestination(searchResult);
				// While assigning, the drop is added to the live request through the search
				// screen's progress wheel.
				addDropLocation(this, searchResult.getLatLng(), findSearchListFragment(passengerScreenMode).getProgressWheel(), false, searchResult.getAddress(), 0);
			} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
					|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
				// Once a driver is assigned, a drop change asks for confirmation when the config
				// requires it; the engagement id must parse as an integer.
				if (Data.rideData != null && Data.rideData.getEditDropConfig() != null && Data.rideData.getEditDropConfig().getConfirmationRequired() == 1) {
					EditDropConfirmation.Companion.show(this, Integer.parseInt(Data.rideData.getEngagementId()),
							Data.rideData.getPickupLatLng(), Data.rideData.getPickupAddress(Data.rideData.getPickupLatLng()),
							searchResult.getLatLng(), searchResult.getAddress(),
							searchResult.getPlaceId(), Data.rideData.getEditDropConfig().getConfirmationMessage());
				} else {
					updateDestination(searchResult, 0);
				}
			}

			Log.i("onPlaceSearchPost", "=" + searchResult);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRegionRideType() {
		// This returns the operator id of the selected region, not its ride type.
		return bottomPanel2.getRideOptions().getSelectedRegion().getOperatorId();
	}

	public void updateRegionFare(Region region) {
		fareInputLayout.setVisibility(View.VISIBLE);

		if (region.getFareStructure() != null) {
			// The fare field is filled only once per region; pendingSeats keeps the last filled
			// region id, so user edits are kept until the region changes.
			if (pendingSeats != region.getRegionId()) {
				// The default offer is 80% of the fixed fare; for example, a fixed fare of 100
				// gives 80.
				noteEditText.setText(Utils.getDecimalFormat()
						.format(region.getFareStructure().getFixedFare() * 0.8));
				noteEditText.setSelection(noteEditText.getText().length());
				pendingSeats = region.getRegionId();
			}
		}

	}

	@Override
	public void onRetryRequested() {
		resetHomeState();
	}

	@Override
	public void onDestinationEdited(LatLng latLng, String address, String placeName, Integer index) {
		updateDestination(new SearchResult(placeName, address, "", latLng.latitude, latLng.longitude), index);
	}

	public void disableEmergency(String emergencyId) {
		new ApiEmergencyDisable(this, new ApiEmergencyDisable.Callback() {
			@Override
			public void onRetry(View v) {
				// A retry calls this method again with the same emergency id.
				disableEmergency(emergencyId);
			}

			@Override
			public void onSuccess() {
				updateTitleForMode();
			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onNoRetry(View v) {

			}
		}).emergencyDisable(emergencyId);
	}

	@Override
	public void showErrorMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogPopup.alertPopup(HomeActivity.this, "", message);
			}
		});
	}

	public PaymentOptionDialog getPaymentOptionDialog() {
		// The dialog is created on first use and then reused.
		if (paymentOptionDialog == null) {
			paymentOptionDialog = new PaymentOptionDialog(this, getPaymentOptionSelector(), new PaymentOptionDialog.Callback() {
				@Override
				public void onPaymentModeUpdated() {
					Activity activity = HomeActivity.this;
					DialogPopup.alertPopupWithListener(activity,
							activity.getString(R.string.confirm_payment_via_card_ending_format,
									MyApplication.getInstance().getWalletCore().getCardEnding(HomeActivity.this, Data.rideData.getPickupPaymentOption())),
							view -> getDriverTipInteractor().addTip(pickupDistance, Data.rideData.getAssignedDriverInfo().getDriverId()));
				}

				@Override
				public void onDismiss() {

				}
			});
		}
		return paymentOptionDialog;
	}

	@Override
	public void onRideAccepted(JSONObject object) {
		try {
			// Only an acceptance for the current session in passenger mode is handled; the timers
			// and dialogs are cleared first so they cannot act on the accepted ride.
			if (userMode == UserMode.PASSENGER && object.getString("session_id").equalsIgnoreCase(Data.rideData.getSessionId())) {
				cancelTimers();
				dismissDialogs();
				handleRideAcceptedResponse(object, ApiResponseFlags.RIDE_ACCEPTED.getOrdinal());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectBid(String engagementId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("engagement_id", engagementId);
		ApiCommon apiCommon = new ApiCommon<>(this);
		apiCommon.showLoader(true);
		apiCommon.execute(params, ApiName.SELECT_BID, new APICommonCallback<FeedCommonResponse>() {
			@Override
			public void onSuccess(FeedCommonResponse response, String message, int flag) {
				try {
					// Any flag other than ACTION_COMPLETE shows the server message; a parse
					// failure shows a connection-lost alert.
					if (flag != ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						DialogPopup.alertPopup(HomeActivity.this, "", message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Activity activity = HomeActivity.this;
					DialogPopup.alertPopup(activity, "",
							activity.getString(R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public boolean onError(FeedCommonResponse response, String message, int flag) {
				return false;
			}
		});
	}
}
