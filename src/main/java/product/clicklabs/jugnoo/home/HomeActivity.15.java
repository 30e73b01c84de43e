package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PriorityTipDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener
		, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback
		, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
		CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener,
		DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
	public static Location lastLocation;
	public static PassengerScreenMode passengerScreenMode;
	Marker pickupMarker;
	private ConstraintLayout bannerLayout;
	TextView pickupText;
	private ImageView secondaryImage;
	TextView destinationText;
	TextView dropAddressText;
	ImageView dropIcon;
	ProgressWheel progressWheel;
	private TextView fareRowText1;
	Button confirmButton;
	TextView destinationText2;
	private TextView fareRowText2;
	private TextView fareRowText3;
	private TextView altFareRowText1;
	private TextView altFareRowText2;
	private TextView altFareRowText3;
	RelativeLayout campaignPanel;
	TextView driverStatusText;
	TextView infoText;
	Button actionButton;
	public RelativeLayout bottomBarLayout2;
	RecyclerView rideTypesRecycler;
	RelativeLayout statusLayout;
	TextView changeLocalityText;
	RideTypesAdapter rideTypesAdapter;
	PromoCoupon selectedCoupon;
	Button bottomButton;
	TextView labelText;
	private BidsPlacedAdapter bidsAdapter;
	Dialog activeDialog;
	private TextView paymentModeText;
	private TextView fareEstimateConfirmText;
	RelativeLayout overlayLayout;
	public boolean hasActiveBooking;
	public boolean interruptHandled;
	LinearLayout bottomLayout3;
	private RelativeLayout changeLocalityLayout;
	public boolean confirmRidePending;
	TextView dropAddressText2;
	private RelativeLayout favouriteLayout;
	TextView couponCodeText;
	ImageView dropIcon2;
	ImageView statusIcon;
	private View overlayView;
	public SlidingBottomPanelV4 bottomPanel2;
	private AnimationDrawable loadingAnimation;
	private ProgressWheel loadingWheel;
	ImageView couponIndicator;
	TextView cancelRideInitialText;
	ImageView secondaryIcon;
	TextView messageText;
	public DrawerLayout drawerLayout;
	private ImageView driverIcon;
	TopBar topBar;
	private Button refundButton;
	RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	public GoogleMap googleMap;
	private RelativeLayout assigningDropLayout;
	TextView driverCountText;
	private TextView carTypeText;
	private TextView driverEtaText;
	ScrollView scrollView;
	private boolean isBidding;
	LinearLayout fragmentContainer;
	ImageView myLocationButton;
	private Button extraButton;
	private int currentIndex;
	private float scaleFactor = 2.0f;
	public boolean isAutoCancel;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private String destinationName;
	boolean isBidRide;
	String driverEtaText2;
	View.OnClickListener clickListener;
	private PartnerWithJugnooDialog partnerDialog;
	private PartnerWithJugnooDialog.Callback partnerDialogCallback;
	private int rideTypeId;
	private ArrayList<Integer> selectedIds;
	private CallbackPaymentOptionSelector paymentOptionSelector;
	private int lastSelectedIndex;

	public void handleBackPressed() {
		try {
			// Back handling runs from the most specific state to the least specific, and only the
			// first matching branch acts. Moving a branch up changes which screen a single back
			// press closes.
			if (PassengerScreenMode.P_SEARCH == passengerScreenMode) {
				hideLabelsAndResetMode();
			} else if (isAutoCancel && PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
				resetRideState(false);

			} else if (isAutoCancel && (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
					PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
				resetRideState(true);
			} else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && fragmentContainer.getVisibility() == View.VISIBLE) {
				showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
			}
			else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && favouriteLayout.getVisibility() == View.VISIBLE) {
				refundButton.performClick();
			}

			else if (bottomPanel2.getSlidingUpPanel().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				bottomPanel2.getSlidingUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			} else if (hasActiveBooking) {
				hasActiveBooking = false;
				if (Data.autoData.getDropLatLng() != null) {
					dropIcon.setVisibility(View.VISIBLE);
					dropIcon2.setVisibility(View.VISIBLE);
					updateFavoriteIcon();
				}
				// The mode field is assigned inside the call, so updatePassengerScreen and the
				// field always agree.
				updatePassengerScreen(passengerScreenMode = PassengerScreenMode.P_INITIAL);
				if (Data.autoData != null) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
				}
			} else if (confirmRidePending) {
				confirmRidePending = false;
				updatePassengerScreen(passengerScreenMode = PassengerScreenMode.P_INITIAL);
				confirmButton.performClick();
			} else if (interruptHandled) {
				bottomBarLayout2.setVisibility(View.GONE);
				topBar.imageViewBack.setVisibility(View.GONE);
				topBar.imageViewMenu.setVisibility(View.VISIBLE);
				resetPanelState();
				topBar.textViewTitle.setText(getResources().getString(production.movex.customer.R.string.rides));
				getSupportFragmentManager().n();
			}else {
				MyApplication.getInstance().getWalletCore().setSelectedPaymentOption(null);
				handleBackPress();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityCompat.m(this);
		}
	}

	public void updateEstimateStatus(String activeBookingId) {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode && overlayLayout.getVisibility() == View.GONE) {
			// A non-empty ID switches the panel to the booking summary. It collapses the sliding
			// panel and hides the locate, car-type, banner and help controls.
			if (!"".equalsIgnoreCase(activeBookingId)) {
				bottomPanel2.getSlidingUpPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				changeLocalityLayout.setVisibility(View.VISIBLE);
				assigningDropLayout.setVisibility(View.GONE);
				changeLocalityText.setText(activeBookingId);
				campaignPanel.setVisibility(View.GONE);
				driverCountText.setText("-");
				myLocationButton.setVisibility(View.GONE);
				carTypeText.setVisibility(View.GONE);
				confirmButton.setVisibility(View.VISIBLE);
				bannerLayout.setVisibility(View.GONE);
				topBar.imageViewHelp.setVisibility(View.GONE);

				// The partner dialog is limited by a counter: rideTypeId goes up by one each time
				// the dialog's callback fires, and the dialog stops appearing once it reaches the
				// "customer_partner_dialog_view_count" preference, which defaults to 5. With the
				// default, it can show at most five times in this activity's lifetime.
				if(rideTypeId < (Prefs.with(this).getInt("customer_partner_dialog_view_count", 5))){
					if(Prefs.with(this).getInt("customer_open_partner_dialog", 0) == 1){
						// The dialog and its callback are created once and reused, so every
						// showing adds to the same counter.
						if(partnerDialog == null){
							partnerDialog = new PartnerWithJugnooDialog();
							partnerDialogCallback = () -> rideTypeId++;
						}
						partnerDialog.show(this,
								Prefs.with(this).getString("customer_partner_dialog_title", getString(production.movex.customer.R.string.customer_partner_dialog_title)),
								Prefs.with(this).getString("customer_partner_dialog_message", getString(production.movex.customer.R.string.customer_partner_dialog_message)),
								partnerDialogCallback
						);
					}
				}
			} else {
				// When there is no active booking ID, the locate button returns only if nothing is
				// booked or scheduled. The assigning-drop strip below appears in the opposite
				// case.
				if (!hasActiveBooking && !isRideScheduled()) {
					myLocationButton.setVisibility(View.VISIBLE);
				}
				updateRecenterButton();
				changeLocalityLayout.setVisibility(View.GONE);
				if (passengerScreenMode == PassengerScreenMode.P_INITIAL && (hasActiveBooking || this.isRideScheduled())) {
					assigningDropLayout.setVisibility(View.VISIBLE);
				}
				if (partnerDialog != null) {
					partnerDialog.dismiss();
				}
			}
			updateFabVisibility();
			updatePokestopIcons(passengerScreenMode);
		}
	}


	public void refreshBidsList() {
		// Bid refreshes can arrive off the main thread, so all view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty bid session ID means bids are still awaited: the loading overlay is
					// shown and the bid count is hidden. The animation is started only when the
					// overlay is an ImageView, because only then is it animated.
					if ("".equalsIgnoreCase(Data.autoData.getBidSessionId())) {
						togglePickupSearch(View.GONE);
						cancelRideInitialText.setVisibility(View.GONE);
						topBar.textViewBidsCount.setVisibility(View.GONE);
						overlayView.setVisibility(View.VISIBLE);
						if (overlayView instanceof ImageView)
							loadingAnimation.start();
					} else {
						refreshPickupDropUI();
						// With zero bids, the cancel hint shows in place of the count. The count
						// and the hint are never visible together.
						if (bidsAdapter.getItemCount() == 0) {
							topBar.textViewBidsCount.setVisibility(View.GONE);
							cancelRideInitialText.setVisibility(View.VISIBLE);
						} else {
							topBar.textViewBidsCount.setVisibility(View.VISIBLE);
							cancelRideInitialText.setVisibility(View.GONE);
						}
						if(overlayView instanceof ImageView)
							loadingAnimation.stop();
						overlayView.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onInterrupt() {

		interruptHandled = false;

		resetPanelState();

		updateTopBarLayout();

		drawerLayout.T(DrawerLayout.LOCK_MODE_UNLOCKED,
				GravityCompat.START);
	}


	public void requestRide(boolean confirmed) {
		if (confirmed) {
			// The multi-destination payload is built before any dialog appears, so it reflects the
			// stops at the moment of confirmation.
			driverEtaText2 = buildMultiDestJson();
			Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();

			// Every ride type except pool asks for a priority tip before requesting. Cancelling
			// that dialog returns the screen to the initial mode and drops the pending
			// confirmation.
			if (!isPoolRideSelected()) {
				double value = region.getPriorityTipValue();

				int pickId = region.getPriorityTipCategory();

				new PriorityTipDialog(this, value, pickId, new PriorityTipDialog.Callback() {
					@Override
					public void onCancelled() {
						Log.d("Request of Ride", "Aborted");
						confirmRidePending = false;
						updatePassengerScreen(passengerScreenMode = PassengerScreenMode.P_INITIAL);
					}

					@Override
					public void onConfirmed(boolean skip) {
						startRideRequest(region);
					}
				}).show();
			} else {
				startRideRequest(region);
			}
		} else {
			Data.autoData.setRideRequestId("");
			resetRequestState();
			clearPendingSession();
		}
	}

	public void loadRideTypes(boolean reInit) {
		if (Data.autoData != null) {
			boolean defaultSet = true;
			ArrayList<ServiceType> listSel = new ArrayList<>();
			for (ServiceType st : Data.autoData.getServiceTypes()) {
				// A service type is offered when it has no region list, when its list contains the
				// selected region, or when its list contains -1, which matches every region.
				if (st.getRegionIds() == null || st.getRegionIds().contains(bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) || st.getRegionIds().contains(-1)) {
					if (Data.autoData.getSelectedServiceType().getSupportedRideTypes() != null && st.getSupportedRideTypes() != null) {
						// A type is preselected only if its supported ride types match the current
						// selection's as a set: same size, and every current ID present. For
						// example, {1,2} matches {2,1} but not {1,2,3}.
						if (Data.autoData.getSelectedServiceType().getSupportedRideTypes().size() == st.getSupportedRideTypes().size()) {
							boolean sameList = true;
							for (int stId : Data.autoData.getSelectedServiceType().getSupportedRideTypes()) {
								if (!st.getSupportedRideTypes().contains(stId)) {
									sameList = false;
									break;
								}
							}
							if (sameList && !isBidding) {
								st.setSelected(true);
								defaultSet = false;
							}
							// The bidding flag blocks preselection for just one matching type and
							// is then cleared.
							if (this.isBidding) {
								this.isBidding = false;
							}
						}
					}
					listSel.add(st);
				}
			}
			// If nothing matched, the first offered type becomes the default, so one is always
			// selected when the list is non-empty.
			if (defaultSet && listSel.size() > 0) {
				listSel.get(0).setSelected(true);
			}
			if (reInit) {
				if (rideTypesAdapter == null) {
					rideTypesAdapter = new RideTypesAdapter(listSel, rideTypesRecycler, Fonts.regularTypeface(HomeActivity.this), this);
					rideTypesRecycler.setAdapter(rideTypesAdapter);
				} else {
					rideTypesAdapter.setList(listSel);
				}


			}
			// The type picker is hidden when there is at most one choice.
			rideTypesRecycler.setVisibility(listSel.size() <= 1 ? View.GONE : View.VISIBLE);
			updateMenuIcon();

			// The top bar update is delayed 50 ms so that it runs after the adapter and menu
			// changes above.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateTopBarLayout();

				}
			}, 50);
		}
	}

	public void updateCouponIndicator() {
		try {
			selectedCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
			// An ID above zero marks a real coupon. Zero or negative IDs hide the indicator.
			if (selectedCoupon.getId() > 0) {
				couponIndicator.setVisibility(View.VISIBLE);
			} else {
				couponIndicator.setVisibility(View.GONE);
			}
			updateFareDetails(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payment mode is sent as its integer code in string form. The server's message is shown on
	 * success, and other outcomes return false, leaving them to ApiCommon.
	 */
	public void initiateRideEndPayment(String engagementId, int paymentMode) {
		HashMap<String, String> params = new HashMap<>();
		params.put("engagement_id", engagementId);
		params.put("preferred_payment_mode", String.valueOf(paymentMode));
		ApiCommon<PaymentResponse> apiCommon = new ApiCommon<>(this);
		apiCommon.setShowLoader(true);
		apiCommon.execute(params, ApiName.INITIATE_RIDE_END_PAYMENT, new APICommonCallback<PaymentResponse>() {
			@Override
			public void onSuccess(PaymentResponse response, String message, int flag) {
				try {
					DialogPopup.alertPopup(HomeActivity.this, "", message);
				} catch (Exception e) {
					e.printStackTrace();
					DialogPopup.alertPopup(HomeActivity.this, "",
							getString(production.movex.customer.R.string.connection_lost_please_try_again));
				}
			}

			@Override
			public boolean onException(Exception e) {
				return false;
			}

			@Override
			public boolean onFailure(Exception e) {
				return false;
			}

			@Override
			public void onFinish() {

			}

			@Override
			public boolean onNotConnected() {
				return false;
			}

			@Override
			public boolean onError(PaymentResponse response, String message, int flag) {
				return false;
			}
		});
	}

	public void setFareRowsVisible(boolean visible) {
		if (visible) {
			fareRowText1.setVisibility(View.VISIBLE);
			fareRowText2.setVisibility(View.VISIBLE);
			fareRowText3.setVisibility(View.VISIBLE);
			altFareRowText1.setVisibility(View.GONE);
			altFareRowText2.setVisibility(View.GONE);
			altFareRowText3.setVisibility(View.GONE);
		} else {
			fareRowText1.setVisibility(View.GONE);
			fareRowText2.setVisibility(View.GONE);
			fareRowText3.setVisibility(View.GONE);
			altFareRowText1.setVisibility(View.VISIBLE);
			altFareRowText2.setVisibility(View.VISIBLE);
			altFareRowText3.setVisibility(View.VISIBLE);
		}
	}

	public void updateFareEstimateVisibility() {
		try {
			// Pool, fixed-fare and reverse-bid regions show the alternative fare layout. For other
			// regions, the confirm-screen estimate text shows only when the fare estimate flag is
			// exactly "1", ignoring case.
			if (bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() ==
					RideTypeValue.POOL.getOrdinal() || bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getFareFixed() == 1
					|| bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1) {
				bottomLayout3.setVisibility(View.VISIBLE);
				fareEstimateConfirmText.setVisibility(View.GONE);
				findViewById(production.movex.customer.R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
			} else {
				bottomLayout3.setVisibility(View.GONE);
				if (Data.autoData.getFareEstimateFlag().equalsIgnoreCase("1")) {
					fareEstimateConfirmText.setVisibility(View.VISIBLE);
					findViewById(production.movex.customer.R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
				} else {
					fareEstimateConfirmText.setVisibility(View.GONE);
					findViewById(production.movex.customer.R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInterruptHandled() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPushDialogIfNeeded();
			}
		});
	}


	public CallbackPaymentOptionSelector getPaymentOptionSelector() {
		return paymentOptionSelector;
	}

	/**
	 * Any earlier pickup marker is removed before the new one is added. A missing marker is
	 * ignored, so this is also safe to call the first time.
	 */
	public void addStartMarker() {
		try {
			pickupMarker.remove();
		} catch (Exception e) {

		}
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("Start");
		markerOptions.position(Data.autoData.getPickupLatLng());
		// A z-index of 2 keeps the ETA label marker drawn above markers with lower z-index.
		markerOptions.zIndex(2.0f);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(this, bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getEta(),
				getResources().getDimensionPixelSize(production.movex.customer.R.dimen.text_size_24))));
		if (googleMap != null) {
			pickupMarker = googleMap
					.addMarker(markerOptions);
		}
	}


	public void updatePaymentMode() {
		try {
			driverIcon.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
			paymentModeText.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LatLng getCurrentLatLng() {
		LatLng currentLatLng;
		// The last fix is preferred over the stored coordinates.
		if (lastLocation != null) {
			currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		} else {
			currentLatLng = new LatLng(Data.latitude, Data.longitude);
		}

		double distanceNow = MapUtils.distance(currentLatLng, new LatLng(0, 0));

		// a position near 0,0 is not a real fix, so the saved location is used instead
		if (distanceNow > 10) {
			return currentLatLng;
		} else {
			return new LatLng(LocationFetcher.getSavedLatitude(this),
					LocationFetcher.getSavedLongitude(this));
		}
	}

	public void updateDriverStatus(PassengerScreenMode passengerScreenMode) {
		// An empty ETA leaves both the marker and the status text unchanged.
		if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) {
			if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getEta())) {
				try {

					// Once a drop point exists, the marker shows a text label. Without one, it
					// shows the ETA badge, which uses its own text size.
					if (Data.autoData.getDropLatLng() != null) {
						pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(this, Data.autoData.getAssignedDriverInfo().getEta(),
								getResources().getDimensionPixelSize(production.movex.customer.R.dimen.text_size_24))));
					} else {
						pickupMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap(this, Data.autoData.getAssignedDriverInfo().getEta(),
								getResources().getDimensionPixelSize(production.movex.customer.R.dimen.marker_eta_text_size))));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				driverStatusText.setText(production.movex.customer.R.string.driver_enroute);
			}
		} else if (PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
			driverStatusText.setText(production.movex.customer.R.string.arrived_at_pickup);
		}
	}

	public LatLng getPickupLatLng() {
		// Pickup falls back in this order: the explicitly selected point, then the map centre,
		// then the stored coordinates.
		if (Data.getSelectedLatLng() != null) {
			return Data.getSelectedLatLng();
		} else if (googleMap != null) {
			return googleMap.getCameraPosition().target;
		} else {
			return new LatLng(Data.latitude, Data.longitude);
		}
	}


	/**
	 * The scheduled state is read directly from isBidRide.
	 */
	public boolean isRideScheduled() {
		return isBidRide;
	}


	public void updateAddressLabels() {

		if (isRideScheduled()) {

			// Saved places near the pickup or drop point take priority. Their display name
			// replaces the raw address.
			if (Data.autoData.getPickupLatLng() != null && !TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
				SearchResult sourceSearchResult= HomeUtil.getNearbySavedAddress(this, Data.autoData.getPickupLatLng(), true);

				if (sourceSearchResult == null) {
					couponCodeText.setText(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
				} else {
					couponCodeText.setText(sourceSearchResult.getDisplayName(this));

				}
			}

			if (Data.autoData.getDropLatLng() != null && !TextUtils.isEmpty(Data.autoData.getDropAddress())){

				SearchResult destinationSearchResult = HomeUtil.getNearbySavedAddress(this, Data.autoData.getDropLatLng(), true);

				if (destinationSearchResult == null) {
					dropAddressText2.setText(Data.autoData.getDropAddress());
				} else {
					dropAddressText2.setText(destinationSearchResult.getDisplayName(this));

				}
			}
		}
	}

	@Override
	public void onPlaceSearchError() {
		// On a search error, only the address fields for the current mode are cleared, and nothing
		// is cleared if an interrupt is still handled. Drop searches clear the destination fields,
		// and all other searches clear the pickup fields.
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			if (interruptHandled) {
				return;
			}
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
				destinationText.setText("");
				dropAddressText2.setText("");
				destinationName = "";
			} else {
				pickupText.setText("");
				couponCodeText.setText("");
				dropAddressText.setText("");
			}
		} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
			driverEtaText.setText("");
			destinationName = "";
		} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
			destinationText2.setText("");
			destinationName = "";
		}
		Log.i("onPlaceSearchError", "=");
	}


}
