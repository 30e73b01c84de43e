package product.clicklabs.jugnoo.home;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.EnterBidDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
		BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	public static PassengerScreenMode passengerScreenMode;
	RelativeLayout bottomSheetLayout;
	private TextWatcher searchTextWatcher;
	RelativeLayout pickupContainer;
	TextView destinationText;
	Marker destinationMarker;
	private TextView infoText;
	private Button actionButton;
	PolylineOptions routePolylineOptions;
	TextView etaText5;
	TextView etaValueText;
	Button requestRideButton;
	TextView titleText;
	Dialog activeDialog;
	RelativeLayout searchParent;
	RelativeLayout topLayout;
	private TextView distanceText;
	public boolean interruptHandled;
	RelativeLayout bidContainer;
	TextView dropAddressText2;
	ImageView centerPinImage;
	public SlidingBottomPanelV4 bottomPanel2;
	private LatLngBounds.Builder boundsBuilder;
	private VehiclesTabAdapter vehiclesAdapter;
	TextView fareText;
	private Polyline routePolyline3;
	EditText noteEditText;
	private PolylineOptions routeOptions;
	MenuBar menuBar;
	private Button bidConfirmButton;
	FABViewTest fabView;
	RelativeLayout rootLayout;
	RelativeLayout mapLayout;
	RelativeLayout bottomLayout;
	private LinearLayout optionsLayout;
	ImageView locateMeImage;
	private TextView carNumberText;
	public GoogleMap googleMap;
	private TextView etaText6;
	private TextView driverRatingTextView;
	private PrefixedEditText phoneEditText;
	LinearLayout requestRideLayout;
	private CardView bannerCard;
	ImageView markerImage;
	private double pickupDistance;
	private float zoomLevel = 2.0F;
	private float maxZoom = 0.0F;
	boolean isMapReady2;
	int pendingBidCount;
	boolean isBidRide;
	String promoText;
	private float scale;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private ArrayList<Marker> markers;
	private ApiFareEstimate fareEstimateApi;
	private ApiFetchWalletBalance walletBalanceApi;

	/**
	 * Starts a fare estimate for the selected region, or flags the destination as required when no
	 * drop point is set. The wait count from a pool estimate is reset first so a previous value
	 * does not carry over.
	 */
	private void fetchFareEstimate() {
		pendingBidCount = 0;

		LatLng l1 = Data.autoData.getDropLatLng();
		if (l1 != null) {

			Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();

			// Pool rides always request a fare breakdown; other regions only when the region asks
			// for a price breakdown or a mandatory fare. The global breakdown-disabled flag
			// overrides both when the request is sent.
			boolean isPoolEnabled = region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal() ? true : false;
			boolean isBreakDownable = (region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal()
					|| region.getPriceBreakdown() == 1 || region.getFareMandatory() == 1) ? true : false;

			PromoCoupon selectedPromoCoupon = null;

			// A missing or failing coupon lookup is treated as no coupon rather than aborting the
			// estimate.
			try {
				selectedPromoCoupon = bottomPanel2.getRequestRideOptionsFragment().getSelectedCoupon();
			} catch (Exception e) {}

			// The API object and its callback are built once and reused by later estimates, so the
			// callback reads fields rather than values captured at creation. The selected coupon
			// arriving in onDirectionsSuccess comes from the call that produced the result.
			if (fareEstimateApi == null) {

				ApiFareEstimate.Callback callback = new ApiFareEstimate.Callback() {
					@Override
					public void onPoolSuccess(String currencyString, double fareValue, double distance, String totalDistance, double convenienceCharge,
								  String currencyString2, int wait, double fareValue2, String promoMsg, double tollCharge) {
						Log.d("Pool Fare value is ", "--> " + fareValue);
						// The wait value from the pool fare is kept for use after the estimate
						// finishes.
						pendingBidCount = wait;
						etaText5.setText(Utils.formatCurrencyAmount(currencyString, fareValue));
						if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
							etaText5.append(" ");
							etaText5.append(getString(R.string.bracket_in_format, currencyString));
						}
						etaValueText.setVisibility(View.VISIBLE);
						etaValueText.setText(promoMsg);
						showTollCharge(currencyString, tollCharge);
						hideLoader();
						refreshPickupFields();

					}

					@Override
					public void onPoolFailure() {
						pendingBidCount = 0;
						etaText5.setText("-");
						etaValueText.setVisibility(View.GONE);
						etaValueText.setText("");
						hideLoader();
					}

					@Override
					public void onFailure() {
						hideLoader();
					}

					@Override
					public void onNoNetwork() {
						hideLoader();
					}

					@Override
					public void onFareRangeSuccess(String currencyString, String fareMinValue, String fareMaxValue, double convenienceCharge, double tollCharge) {
						hideLoader();
						String maxFareFormatted = Utils.formatCurrencyText(currencyString, fareMaxValue);
						String minFareFormatted = Utils.formatCurrencyText(currencyString, fareMinValue);
						etaText5.setText(minFareFormatted + " - " + maxFareFormatted);
						if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
							etaText5.append(" ");
							etaText5.append(getString(R.string.bracket_in_format, currencyString));
						}
						if (convenienceCharge > 0) {
							etaValueText.setVisibility(View.VISIBLE);
							etaValueText.setText(getString(R.string.convenience_charge_format, Utils.formatCurrencyAmount(currencyString, convenienceCharge)));
						} else {
							etaValueText.setVisibility(View.GONE);
						}
						showTollCharge(currencyString, tollCharge);
						refreshPickupFields();
					}

					@Override
					public void onDirectionsSuccess(List<LatLng> list, String totalDistance, String totalTime, double distance, double duration, PromoCoupon selectedPromoCoupon) {
						// The old route polyline and drop marker are removed before new ones are
						// added, so repeated estimates do not stack routes on the map.
						isMapReady2 = false;
						boundsBuilder = new LatLngBounds.Builder();
						refreshPickupFields();
						routeOptions = new PolylineOptions();
						// The line width is scaled by the layout scale factor so it looks the same
						// across screen densities.
						routeOptions.width(7 * ASSL.getScale()).color(HomeActivity.this.getResources().getColor(R.color.google_path_polyline_color)).geodesic(true);
						for (int i = 0; i < list.size(); i++) {
							routeOptions.add(list.get(i));
							boundsBuilder.include(list.get(i));
						}
						if (routePolyline3 != null) {
							routePolyline3.remove();
						}
						if (getResources().getBoolean(R.bool.show_path_anim)) {
							HomeActivity.this.drawAnimatedRoute(list, routePolylineOptions);
						} else {
							routePolyline3 = HomeActivity.this.googleMap.addPolyline(routeOptions);
						}
						HomeActivity.this.addStartMarker();
						if (destinationMarker != null) {
							destinationMarker.remove();
						}
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.title("End");
						markerOptions.position(Data.autoData.getDropLatLng());
						markerOptions.zIndex(2);
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getDropMarkerBitmap(HomeActivity.this)));
						destinationMarker = HomeActivity.this.googleMap.addMarker(markerOptions);


						animateToBounds();

						hideLoader();

						// When no breakdown screen will be shown, the driver search is started
						// straight away with distance in kilometres and time in minutes; 12500 m
						// and 1500 s become 12.5 and 25.0.
						if (Data.autoData.isFareBreakdownDisabled() || !isBreakDownable) {
							HashMap<String, String> map = new HashMap<>();
							map.put("ride_distance", "" + (distance / 1000));

							double timeTakenInMin = (duration / 60);
							map.put("ride_time", "" + timeTakenInMin);
							// A coupon id of -1 means no coupon; a CouponInfo is sent under a
							// different key from other promo coupons.
							if (selectedPromoCoupon != null && selectedPromoCoupon.getId() != -1) {
								map.put(selectedPromoCoupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(selectedPromoCoupon.getId()));
							}
							putPickupLocationAddress(map);
							putDropLocationAddress(map);
							requestFindDriver(false, false, false, map);
						}
					}

					@Override
					public void onFareEstimateFailure() {
						pendingBidCount = 0;
						etaText5.setText("-");
						etaValueText.setVisibility(View.GONE);
						etaValueText.setText("");
						hideLoader();
						// On estimate failure, cached estimates, the vehicle list and the
						// find-driver parameters are all cleared, so a later request cannot use
						// fares from an earlier estimate.
						AutoData autoData = Data.autoData;
						if (null != autoData) {
							autoData.clearFareEstimates();
							if (null != vehiclesAdapter) {
								vehiclesAdapter.setList(Data.autoData.getRegions());
							}
							if (null != HomeActivity.this.findDriverApi().getParams()) {
								HomeActivity.this.findDriverApi().getParams().clear();
							}
						}
					}

					private void hideLoader() {
						if (fabView != null) {
							fabView.hideProgress();
						}
					}

					private void showTollCharge(String currencyCode, double tollF) {
						if (tollF > 0) {
							etaValueText.setVisibility(View.VISIBLE);
							// The toll line is appended below any text already shown, such as a
							// promo or convenience-charge message, instead of replacing it.
							if (etaValueText.getText().length() > 0) {
								etaValueText.append("\n");
							}
							etaValueText.append(getString(R.string.expected_toll_charge) + " " + Utils.formatCurrencyAmount(currencyCode, tollF));
						}
					}
				};
				fareEstimateApi = new ApiFareEstimate(this, callback);
			}
			// With intermediate stops the route goes through every stop in list order; otherwise
			// pickup and drop are joined directly.
			if (!Data.autoData.getMultiDestList().isEmpty()) {
				ArrayList<LatLng> multiDestionations = new ArrayList<>();
				for (AutoData.MultiDestData multiDest : Data.autoData.getMultiDestList()) {
					multiDestionations.add(multiDest.getLatLng());
				}
				fareEstimateApi.getMultiDestDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), multiDestionations, Data.autoData.getDropLatLng(), isPoolEnabled ? 1 : 0,
						Data.autoData.isFareBreakdownDisabled() ? false : isBreakDownable, region, selectedPromoCoupon, null, "c_fe_home");
			} else {
				fareEstimateApi.getDirectionsAndComputeFare(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(), isPoolEnabled ? 1 : 0,
						Data.autoData.isFareBreakdownDisabled() ? false : isBreakDownable, region, selectedPromoCoupon, null, "c_fe_home");
			}

		} else {
			destinationText.setText(getResources().getString(R.string.destination_required));
			destinationText.setTextColor(getResources().getColor(R.color.red));
			dropAddressText2.setText(getResources().getString(R.string.destination_required));
			dropAddressText2.setTextColor(getResources().getColor(R.color.red));
			ViewGroup parent = (ViewGroup) pickupContainer.getParent();
			// When the bottom sheet sits at index 1 in the parent, the pickup card and the sheet
			// are animated to bring the missing destination into view.
			if (parent.indexOfChild(bottomSheetLayout) == 1 && Data.autoData.getDropLatLng() == null) {
				animateViewDown(parent, pickupContainer, true, true);
				animateViewUp(parent, bottomSheetLayout, false, true);
			}

			if (Data.autoData.getDropLatLng() == null) {
				Animation shakeBasic = AnimationUtils.loadAnimation(this, R.anim.shake);
				destinationText.startAnimation(shakeBasic);
				dropAddressText2.startAnimation(shakeBasic);
			}


			try {
				fabView.hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void validateAndProceed() {

		Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();

		// The bid checks apply only when this is a bid ride, the region allows bids and a value
		// was entered; an empty value in a bid region stops with a toast, and every other case
		// goes straight to the booking step.
		if (isBidRide && region.getBidEnabled() == 1 && !noteEditText.getText().toString().isEmpty()) {
			double minBidValue = Prefs.with(this).getFloat("min_region_fare", 20.0F);
			double maxBidValue = Prefs.with(this).getFloat("max_region_fare", 5000.0F);
			if (region.getFareStructure() != null) {
				// When the region has a fare structure, the bid window is 80% to 1000% of the
				// fixed fare, rounded up; a fixed fare of 125 gives a minimum of 100 and a maximum
				// of 1250. Without it the stored region limits apply, defaulting to 20 and 5000.
				minBidValue = java.lang.Math.ceil(region.getFareStructure().getFixedFare() * 0.8);
				maxBidValue = java.lang.Math.ceil(region.getFareStructure().getFixedFare() * 10);
			}

			String minBidValueStr = Utils.formatCurrencyAmount(Data.autoData.getCurrency(), minBidValue);
			String minBidError = getString(R.string.bid_lower_value_err, minBidValueStr);
			String maxBidError = getString(R.string.bid_greater_amount_err);

			// parseDouble throws NumberFormatException on text that is not a number; only the
			// empty case is screened beforehand.
			if (Double.parseDouble(noteEditText.getText().toString()) < minBidValue) {
				EnterBidDialog.Companion.showLowBidDialog(this, minBidError, getString(R.string.raise_to_format, minBidValueStr), minBidValue, false,
						val -> {
							// The accepted value from the dialog is written back and the confirm
							// button is clicked again, so validation runs once more on the
							// corrected bid.
							noteEditText.setText(val);
							bidConfirmButton.performClick();
						});
			} else if (Double.parseDouble(noteEditText.getText().toString()) > maxBidValue) {
				// The high-bid dialog suggests the minimum bid, not the maximum.
				EnterBidDialog.Companion.showHighBidDialog(this, null, maxBidError,
						getString(R.string.suggested_fare) + ": " + minBidValueStr, Utils.getCurrencySymbol(Data.autoData.getCurrency()),
						getString(R.string.confirm), true,
						val -> {
							noteEditText.setText(val);
							bidConfirmButton.performClick();
						});
			} else {
				// A stale find-driver result for the current pickup is refreshed first instead of
				// booking; bike rentals start the rental flow and all other ride types go to
				// booking confirmation.
				if (findDriverApi().isRefreshRequired(Data.autoData.getPickupLatLng())) {
					requestFindDriver(true, true, false, findDriverApi().getParams());

				} else {
					if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
						startNewRideFlow();
					} else {
						confirmBookingRequest();
					}
				}
			}
		} else if (isBidRide && region.getBidEnabled() == 1 && noteEditText.getText().toString().isEmpty()) {
			Utils.showToast(this, getString(R.string.error_bid_value));
		} else {
			if (findDriverApi().isRefreshRequired(Data.autoData.getPickupLatLng())) {
				requestFindDriver(true, true, false, findDriverApi().getParams());

			} else {
				if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
					startNewRideFlow();
				} else {
					confirmBookingRequest();
				}
			}
		}

	}


	private void refreshDestinationMarker() {

		// The drop marker is redrawn only in the assigning, request-final, driver-arrived and
		// in-ride modes, and only when a drop point exists.
		if (Data.autoData.getDropLatLng() != null && (PassengerScreenMode.P_ASSIGNING == passengerScreenMode
				|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
				|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode)) {
			if (destinationMarker != null) {
				destinationMarker.remove();
			}
			// The save-location prompt is offered only after the request is final, when the drop
			// is not already a saved place and the user has not chosen to skip it.
			boolean showSaveDropLoc = (PassengerScreenMode.P_IN_RIDE == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode)
					&& shouldShowSaveLocationDialog() && HomeUtil.getSavedPlaceForLocation(this, Data.autoData.getDropLatLng(), false) == null;
			// Bike rentals never get a drop marker: the assigned driver's ride type is checked
			// first, then, while assigning, the selected region's ride type.
			if (Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				destinationMarker = googleMap.addMarker(HomeActivity.this.createEndMarkerOptions(Data.autoData.getDropLatLng(), showSaveDropLoc && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode && bottomPanel2.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				destinationMarker = googleMap.addMarker(HomeActivity.this.createEndMarkerOptions(Data.autoData.getDropLatLng(), showSaveDropLoc && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));
			}
		}
	}


	private void updateLocationService(PassengerScreenMode mode) {

		Prefs.with(this).save("current_engagement_id", Data.autoData.getEngagementId());

		// Location updates run only in request-final, driver-arrived or in-ride mode and only when
		// the update interval is above zero; in any other case the service is stopped.
		if (!((PassengerScreenMode.P_REQUEST_FINAL == mode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == mode
				|| PassengerScreenMode.P_IN_RIDE == mode)
				&& Prefs.with(this).getLong("customer_location_update_interval", 60000L) > 0)) {
			stopService(new Intent(this, LocationUpdateService.class));
		} else if (!Utils.isServiceRunning(this, LocationUpdateService.class.getName())) {
			if (PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
				permissionGranted(1024);
			}
		} else {
			Intent intent = new Intent(HomeActivity.this, LocationUpdateService.class);
			intent.putExtra("ACTION_UPDATE_STATE", 1);
			startService(intent);
		}
	}



	final void logRequestRideEvent(HashMap<String, String> requestRideMap) {
		try {
			Bundle params = new Bundle();
			// Every request parameter becomes a string analytics parameter; a logging failure
			// never interrupts the ride request.
			for (String s : requestRideMap.keySet()) {
				params.putString(s, requestRideMap.get(s));
			}
			MyApplication.getInstance().getAnalyticsHelper().logEvent("request_ride", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void selectFareTab(boolean coupon) {
		carNumberText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		etaText6.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		driverRatingTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color));

		carNumberText.setBackgroundResource(R.drawable.circle_white_grey_selector);
		etaText6.setBackgroundResource(R.drawable.circle_white_grey_selector);
		driverRatingTextView.setBackgroundResource(R.drawable.circle_white_grey_selector);

		// Each fare tab stores its distance as a Double tag; the tab whose tag equals
		// pickupDistance is highlighted. A null tag makes the cast throw.
		if (pickupDistance == (double) (double) carNumberText.getTag()) {
			carNumberText.setBackgroundResource(R.drawable.circle_theme);
			carNumberText.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if (pickupDistance == (double) (double) etaText6.getTag()) {
			etaText6.setBackgroundResource(R.drawable.circle_theme);
			etaText6.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if (pickupDistance == (double) (double) driverRatingTextView.getTag()) {
			driverRatingTextView.setBackgroundResource(R.drawable.circle_theme);
			driverRatingTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		if (coupon) {
			phoneEditText.clearFocus();
			// The watcher is detached while the field is cleared so clearing it does not trigger a
			// search.
			phoneEditText.removeTextChangedListener(searchTextWatcher);
			phoneEditText.setText("");
			phoneEditText.addTextChangedListener(searchTextWatcher);
			Utils.hideSoftKeyboard(this, phoneEditText);
		}
	}

	private void restoreSavedDestination() {
		// An empty string in preferences means no destination is stored, so JSON parsing is
		// skipped.
		if (!Prefs.with(this).getString("entered_destination", "").equalsIgnoreCase("")) {
			Gson gson = new Gson();
			SearchResult result = gson.fromJson(Prefs.with(this).getString("entered_destination", ""), SearchResult.class);
			long ts = result.getTime();
			long now = System.currentTimeMillis();
			// minutes elapsed since the destination was saved
			int minuteDiff = (int) ((now - ts) / (1000L * 60L));
			Log.d("diff is ", "--> " + minuteDiff);
			// A saved destination is reused only when it is under 30 minutes old and neither
			// coordinate compares equal to zero; anything else clears the preference so the check
			// does not repeat on the next launch.
			if (minuteDiff < 30 &&
					Utils.compareDouble(result.getLatitude(), 0) != 0 && Utils.compareDouble(result.getLongitude(), 0) != 0) {
				setDropFromSearch(result);
			} else {
				Prefs.with(this).save("entered_destination", "");
			}
		}
	}



	private void openAddPlaceWithResult(SearchResult result) {
		Intent addPlaceIntent = new Intent(HomeActivity.this, AddPlaceActivity.class);
		// The selected place is passed as JSON, and the result comes back under the place's own
		// request code.
		addPlaceIntent.putExtra("address", new Gson().toJson(result, SearchResult.class));
		addPlaceIntent.putExtra("direct_confirm", true);
		addPlaceIntent.putExtra("request_code", 400);
		HomeActivity.this.startActivityForResult(addPlaceIntent, result.getPlaceRequestCode());
		HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);

	}

	@Override
	public void onFareRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A refresh is skipped while hover is enabled or an interrupt has already been
					// handled.
					if(!isHoverEnabled() && !interruptHandled) {
						requestEstimateIfIdle(findDriverApi().getParams());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
