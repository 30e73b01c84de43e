package product.clicklabs.jugnoo.home;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
		RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener,
		DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener,
		SafetyInfoDialog.Callback{

	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;
	private TextWatcher searchTextWatcher;
	Marker driverMarker;
	Polyline routePolyline;
	PolylineOptions routePolylineOptions;
	Polyline routePolyline2;
	private TextView etaText;
	private TextView initialHintText;
	TextView bottomLabel;
	Button btnRequestRide;
	private Button dropOffButton;
	RecyclerView rideTypesRecycler;
	private Button gpsLockButton;
	RideTypesAdapter rideTypesAdapter;
	private Button gpsUnlockButton;
	TextView distanceFromText;
	Button addMoneyButton;
	Button confirmButton;
	TimerTask driverLocationTask;
	ImageView locationIcon;
	RelativeLayout bottomLayout4;
	private TextView cashbackText;
	public boolean interruptHandled;
	public boolean hasActiveBooking;
	RelativeLayout bidContainer;
	LinearLayout bottomLayout3;
	private RelativeLayout changeLocalityLayout;
	public boolean confirmRidePending;
	private LatLng lastLatLng;
	private RateAppDialog rateAppDialog;
	ImageView backIcon2;
	public SlidingBottomPanelV4 bottomPanel2;
	ImageView cardIcon;
	public DrawerLayout drawerLayout;
	MenuBar menuBar;
	TopBar topBar;
	private CardView cardPanel;
	FABViewTest fabView;
	RelativeLayout promoLayout;
	public RelativeLayout assigningLayout;
	RelativeLayout requestLayout;
	public GoogleMap googleMap;
	public MapStateListener mapStateListener;
	private TextView carTypeText;
	RelativeLayout rootLayout2;
	TextView fareText;
	private float zoomLevel = 2.0F;
	private float maxZoom = 0.0F;
	boolean isMapReady2;
	boolean assigningFailed;
	private String dropAddress2;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private String driverPhone;
	boolean isBidRide;
	private ArrayList<Marker> markers;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	private boolean cameraAnimationDuration;
	long lastDriverTime;
	private Runnable countdownRunnable;
	private HomeUtil.SavedAddressState savedAddressState;
	private ArrayList<Integer> rideTypeIds;

	public MarkerOptions getDropMarkerOptions(LatLng latLng, boolean customMarker) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title("End Location");
		markerOptions.snippet("");
		markerOptions.position(latLng);
		// A z-index of 2 draws the drop marker above map items with a lower z-index.
		markerOptions.zIndex(2.0F);
		// customMarker chooses the custom drop bitmap. Otherwise the default drop bitmap is used.
		markerOptions.icon(customMarker ? BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDropMarkerBitmap(this, false))
				: BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDefaultDropMarkerBitmap(this)));
		return markerOptions;
	}

	public void putDropLocationAddress(HashMap<String, String> params) {
		// Unlike the pickup key, the drop key is always written. It is set to "" when there is no
		// ride data or the address is "Unnamed".
		if (Data.autoData != null && !Data.autoData.getDropAddress().equalsIgnoreCase("Unnamed")) {
			params.put("drop_location_address", Data.autoData.getDropAddress());
		} else {
			params.put("drop_location_address", "");
		}
	}

	@Override
	public void onDriverArrived(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// With no driver info the arrived screen cannot be shown, so the status is
					// refreshed from the server instead.
					if(Data.autoData.getAssignedDriverInfo() != null) {
						passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
						switchPassengerScreen(passengerScreenMode);
					} else {
						refreshRideStatus(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRideStarted(int startAction, String message,
							  PlaceOrderResponse.ReferralPopupContent referralPopupContent) {
		try {
			// Start events are handled only for a passenger whose request is final or whose driver
			// has arrived. Events in any other state are ignored.
			if (userMode == UserMode.PASSENGER && (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
					|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)) {

				Log.d("in ", "herestartRideForCustomer");
				closeRideCancellation();

				// A startAction of 0 moves the screen into the ride. Any other value sends the
				// passenger back to the initial screen and shows the message.
				if (startAction == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								Log.i("in in herestartRideForCustomer  run class", "=");
								// Without an assigned driver the in-ride screen cannot be built,
								// so the ride status is fetched again instead.
								if(Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
									Data.autoData.setReferralPopupContent(referralPopupContent);
									prepareInRideState();
									passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
									switchPassengerScreen(passengerScreenMode);
								} else{
									refreshRideStatus(true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								Log.i("in in herestartRideForCustomer  run class", "=");
								// The mode is checked again here because the runnable runs later
								// on the UI thread, when the state may already have moved on.
								if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
										|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
									assigningFailed = false;
									passengerScreenMode = PassengerScreenMode.P_INITIAL;
									switchPassengerScreen(passengerScreenMode);
									// Showing a dialog on a finishing activity can fail, so the
									// popup is skipped in that case.
									if (!isFinishing()) {
										DialogPopup.alertPopup(HomeActivity.this, "", message);
									}
									dismissHelpDialog();

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void putPickupLocationAddress(HashMap<String, String> params) {
		if (Data.autoData != null) {
			// A pickup equal to "Current Location" contributes nothing. If the result is empty or
			// "Unnamed", the key is left out of params entirely.
			String pickupLocationString = driverPhone + (Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())
					.equalsIgnoreCase("Current Location") ? "" : Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
			if (!TextUtils.isEmpty(pickupLocationString) && !pickupLocationString.equalsIgnoreCase("Unnamed")) {
				params.put("pickup_location_address", pickupLocationString);
			}
		}
	}

	public void updateFareEstimateVisibility2() {
		// Pool rides never show the fare estimate. Other ride types show it only when the stored
		// preference equals 1, and the default of 0 hides it.
		if (bottomPanel2.getRideOptionsView().getSelectedRegion().getRideType() != RideTypeValue.POOL.getOrdinal()) {
			carTypeText.setVisibility(Prefs.with(this).getInt("show_fare_estimate_hover_button", 0) == 1 ?
					View.VISIBLE : View.GONE);
		} else {
			carTypeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBidPlaced(BidInfo bidInfo, boolean widgetClicked) {
		// The id is recorded before the bid is submitted, so isBidPlaced reports it at once. The
		// list is an ArrayList, so placing the same id twice stores it twice.
		rideTypeIds.add(bidInfo.getId());
		submitBid(bidInfo, widgetClicked);
	}

	@Override
	public void onCashAdded(final double bal, final String textMsg) {
		// Balance and views are updated on the UI thread because this callback may arrive from
		// another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The balance is stored only when user data exists, but the confirmation popup
					// is shown either way.
					if (Data.userData != null) {
						Data.userData.setJugnooBalance(bal);
						HomeActivity.this.refreshRideInfo();
					}
					DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, getString(R.string.jugnoo_cash_added,
							getString(com.razorpay.R.string.app_name)), textMsg, getString(R.string.check_balance), getString(R.string.call_support), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HomeActivity.this.startActivity(new Intent(HomeActivity.this, PaymentActivity.class));
							HomeActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.openCallIntent(HomeActivity.this, Config.getSupportNumber(HomeActivity.this));

						}
					}, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showRateAppDialog(RateAppDialogContent rateAppDialogContent) {
		// Null content is ignored and no dialog is shown.
		if (rateAppDialogContent != null) {
			try {
				getRateAppDialog().show(rateAppDialogContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void updateTopBarLayout() {
		if (Data.autoData == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout2.getLayoutParams();
		// The top bar floats transparently over the map only on an otherwise empty initial or assigning screen
		if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && rideTypesRecycler.getVisibility() == View.GONE
				&& initialHintText.getVisibility() == View.GONE
				|| passengerScreenMode == PassengerScreenMode.P_ASSIGNING && assigningLayout.getVisibility() == View.GONE)
				&& (Data.autoData.getDriverInfos() == null || Data.autoData.getDriverInfos().size() == 0)
				&& isBidRide && !interruptHandled && !hasActiveBooking && !confirmRidePending) {
			topBar.rootLayout.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
			topBar.shadowImage.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
			topBar.titleLayout.setVisibility(View.GONE);
			// With a margin of 0 the content reaches the top edge under the transparent bar.
			layoutParams.topMargin = 0;
		} else {
			topBar.rootLayout.setBackground(ContextCompat.getDrawable(this, R.color.white));
			topBar.shadowImage.setBackground(ContextCompat.getDrawable(this, R.drawable.shadow_down));
			topBar.titleLayout.setVisibility(View.VISIBLE);
			// The content sits below the opaque top bar. The margin is 96 units scaled by the
			// screen's Y factor, so a scale of 1.5 gives 144 px.
			layoutParams.topMargin = (int) (ASSL.getYScale() * 96.0F);
		}
		rootLayout2.setLayoutParams(layoutParams);
	}

	public void updateGpsLockButtons(int gpsLockStatus) {
		dropOffButton.setVisibility(View.VISIBLE);
		// The unlock button shows only for rental rides whose lock is on, whose unlock is
		// requested, or whose unlock failed. Every other case shows the lock button. The drop-off
		// button is always shown.
		if (isRentalRide() && (gpsLockStatus == GpsLockStatus.LOCK.getOrdinal()
				|| gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()
				|| gpsLockStatus == GpsLockStatus.UNLOCK_FAILED.getOrdinal())) {
			gpsUnlockButton.setVisibility(View.VISIBLE);
			gpsLockButton.setVisibility(View.GONE);
		} else {
			gpsLockButton.setVisibility(View.VISIBLE);
			gpsUnlockButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isBidPlaced(int bidId) {
		return rideTypeIds.contains(bidId);
	}

	public void drawRoute(final LatLng pickupLatLng, final boolean focusOnRoute, final List<LatLng> nonCoveredPoints) {
		try{
			// The directions request runs on a new thread so the network call stays off the UI
			// thread. Every map or view change below is posted back with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<LatLng> points = null;
					try {
						if (MyApplication.getInstance().isOnline()
								&& Data.autoData.getDropLatLng() != null
								&& pickupLatLng != null
								&& shouldDrawRoute()) {
							JungleApisImpl.DirectionsResult result;
							if (!Data.autoData.getStopPoints().isEmpty()) {
								result = JungleApisImpl.INSTANCE.getDirectionsWithWaypoints(pickupLatLng, Data.autoData.getDropLatLng(),
										getDestinationPoints(), "c_dr2d", false, false);
							} else {
								result = JungleApisImpl.INSTANCE.getDirections(pickupLatLng, Data.autoData.getDropLatLng(),
										"metric", "c_dr2d", false, false);
							}
							if (result != null) {
								points = result.getLatLngs();
								cameraAnimationDuration = true;
								if (points.size() > 0) {
									final List<LatLng> routePoints = points;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												// Checked again on the UI thread because the screen
												// state can change while the directions request is
												// in flight. A route fetched for an old state is
												// then dropped.
												if (shouldDrawRoute()) {
													routePolylineOptions = new PolylineOptions();
													routePolylineOptions.width(ASSL.getMinScale() * 5.0F).color(ContextCompat.getColor(HomeActivity.this, R.color.google_path_polyline_color))
															.geodesic(true).zIndex(maxZoom);

													// The new route starts from the last point of the
													// driver's remaining path, so the two lines join. A
													// path with one point is not treated as a path,
													// which matches the animation check below.
													if (nonCoveredPoints != null && nonCoveredPoints.size() > 1) {
														routePolylineOptions.add(nonCoveredPoints.get(nonCoveredPoints.size() - 1));
													}
													for (int z = 0; z < routePoints.size(); z++) {
														routePolylineOptions.add(routePoints.get(z));
													}

													// The previous route is removed first, so repeated
													// calls replace the polyline instead of stacking
													// copies on the map.
													if (routePolyline != null) {
														routePolyline.remove();
													}

													if(getResources().getBoolean(R.bool.show_path_anim)){
														drawAnimatedRoute(routePoints, routePolylineOptions);
													} else {
														routePolyline = googleMap.addPolyline(routePolylineOptions);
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

						// This step is posted even when no route was fetched. In that case
						// routePoints is null and only nonCoveredPoints feed the animation or the
						// camera bounds.
						final List<LatLng> routePoints = points;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Animating the driver needs a marker and at least two points
									// to move between. Otherwise any animated path is cleared.
									if (driverMarker != null && nonCoveredPoints != null && nonCoveredPoints.size() > 1) {
										// A colour of 0 is fully transparent, so the outer path
										// stays invisible when there is no drop location.
										int outerPathColor = Data.autoData.getDropLatLng() != null
												? getResources().getColor(R.color.google_path_polyline_color)
												: 0;

										// Running animations are cancelled before a new one
										// starts, so two animations never move the same marker at
										// once.
										MarkerAnimation.cancelRunningAnimations();

										boolean smoothenPath = Prefs.with(HomeActivity.this).getInt("show_ride_covered_path", 0) == 1;
										MarkerAnimation.animateMarkerOnList(driverMarker, nonCoveredPoints,
												new LatLngInterpolator.LinearFixed(), smoothenPath, googleMap, Color.RED,
												outerPathColor, 5.0F * ASSL.getMinScale(), getMarkerAnimCallback(), false,
												getDriverMarkerAnimDuration());
									} else {
										MarkerAnimation.clearAnimatedPath();
										if (focusOnRoute) {
											List<LatLng> allPoints = new ArrayList<>();
											if (nonCoveredPoints != null) {
												allPoints.addAll(nonCoveredPoints);
											}
											if (routePoints != null) {
												allPoints.addAll(routePoints);
											}
											// The bounds cover the assigned driver's position plus
											// every known point. This assumes an assigned driver
											// is present whenever focusOnRoute is set.
											fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, allPoints, 0);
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
				}
			}).start();

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void refreshRideInfo() {
		// All steps share one try block, so a failure in an early step skips the later refreshes.
		try{
			menuBar.refreshData();
			syncSessionData();
			updatePaymentOption();
			cashbackText.setText(Data.autoData.getCashbackMessage());
			bottomPanel2.refreshPanel();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void setDropAddress(String address) {
		// && binds tighter than ||, so the DROP search-mode condition applies only to P_INITIAL.
		// The four ride-progress modes accept the address whatever the search mode. An empty
		// address is never stored.
		if ((PassengerScreenMode.P_ASSIGNING == passengerScreenMode
				|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
				|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
				|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode
				|| PassengerScreenMode.P_INITIAL == passengerScreenMode
				&& placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP)
				&& !"".equalsIgnoreCase(address)) {
			dropAddress2 = address;
		}
	}

	public FABViewTest getFabView(){
		return fabView;
	}

}
