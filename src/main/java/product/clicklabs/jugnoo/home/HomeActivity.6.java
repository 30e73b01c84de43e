package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.analytics.GAUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.LatLngCoordinates;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.CouponType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
		OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
			BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {
    public static Location lastLocation;
	public static PassengerScreenMode passengerScreenMode;
	private ConstraintLayout bannerLayout;
	private Target picassoTarget;
	private ImageView bannerIconLeft;
	private TextView etaText2;
	TextView infoText;
	private TextView etaText3;
	Button confirmButton;
	TextView destinationText2;
	Button requestButton;
	Button cancelButton;
	LinearLayout bottomLayout;
	LinearLayout bottomLayout2;
	private TextView fareText;
	private TrackingLogHelper trackingLogHelper;
	boolean cameraMoveScheduled;
	Button callButton;
	private Button scheduleButton;
	private Button applyButton;
	private PaymentOptionDialog paymentOptionDialog;
	private Button retryButton;
	RelativeLayout addedTipLayout;
	private DriverTipInteractor driverTipInteractor;
	Button shareButton;
	private RelativeLayout rentalLayout;
	private LinearLayout offersLayout;
	Button inRideTipButton;
	Button rideEndTipButton;
	RelativeLayout mapLayout;
	RelativeLayout topOverlayLayout;
	RelativeLayout bidLayout;
	RelativeLayout pickupLayout;
	private TextView pickupText;
	public boolean hasActiveBooking;
	private RelativeLayout destinationLayout;
	private RelativeLayout favouriteLayout;
	public SlidingBottomPanelV4 bottomPanel2;
	private ProgressWheel progressWheel;
    LinearLayout confirmOption2Layout;
	private LatLngBounds.Builder boundsBuilder;
	TextView etaText;
	RelativeLayout rideOptionsLayout;
	private LinearLayout rideEndActionsLayout;
	RelativeLayout rootLayout;
	private LinearLayout tipOptionsLayout;
	private TextView bannerText;
	RelativeLayout headerLayout;
	private TextView tipOptionFirst;
	public GoogleMap googleMap;
	private RelativeLayout fareLayout;
	private TextView tipOptionSecond;
	TouchableMapFragment mapFragment;
	private TextView tipOptionThird;
	private TextView cashTipText;
	private PrefixedEditText phoneEditText;
	private Animation slideAnimation;
	private SelectorBitmapLoader bitmapLoader;
	private double pickupDistance;
	private float scaleFactor = 2.0F;
	ArrayList<Polyline> polylines;
	private String destinationName;
	String pickupAddress;
	String dropAddress;
	String promoCode;
	boolean isBidRide;
	Integer cancelCount;
	private Integer requestLevelIndex;
	private Runnable pollRunnable;
	private ApiFindADriver findDriverApi;
	private int retryCount;
	private Runnable timerRunnable;
	private boolean mapReady;
	long lastRequestTime;
	long lastResponseTime;
	private ArrayList<Marker> clusterMarkers;
	private Integer selectedIndex;
	private boolean isRequesting;
	private Runnable refreshRunnable;

	/**
	 * Reads the bid step from prefs as a string. A missing key yields "0.0"; a value that won't
	 * parse is swallowed, so the result is 0.0 rather than an exception.
	 */
	private double getBidIncrement() {
		double incrementAmount = 0.0;
		try {
			incrementAmount = Double.parseDouble(Prefs.with(HomeActivity.this).getString("customer_bid_increment", String.valueOf(0.0)));
		} catch (Exception e) {
		}
		return incrementAmount;
	}

	/**
	 * Only acts when the screen is in P_INITIAL and a deep-link pickup is pending (deepLinkPickup
	 * == 1). The flag is reset to -1 afterwards in every case, so a link is only honoured once.
	 */
	private void moveToInitialLocation() {
		try {
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode && Data.deepLinkPickup == 1) {

				// The 500 ms delay gives the map time to become ready. The null check inside is
				// still needed because the map may not exist yet when the runnable fires.
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (googleMap != null) {
							focusMapOnLocation(new LatLng(Data.deepLinkPickupLatitude, Data.deepLinkPickupLongitude));
						}
						// The flag is cleared even when googleMap was null and the camera never
						// moved.
						cameraMoveScheduled = false;
					}
				}, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resetting outside the try means even a failed attempt consumes the pending deep-link
		// pickup.
		Data.deepLinkPickup = -1;
	}

	/**
	 * A coupon counts only if it passes the drop-radius check (where one applies) and its id also
	 * appears in the current coupon list. Returns false with no autoData or a null coupon.
	 */
	public static boolean isCouponApplicable(PromoCoupon promoCoupon){
		if (Data.autoData == null) return false;
		// The radius check runs only for drop-based coupon types and only when a drop is set. With
		// no drop, a drop-based coupon skips the check and goes straight to the id match.
		if (Data.autoData.getDropLatLng() != null && promoCoupon != null) {
			if(promoCoupon.getCouponType() == CouponType.DROP_BASED.getType()
					|| promoCoupon.getCouponType() == CouponType.PICKUP_DROP_BASED.getType()) {
				double distance = promoCoupon.getDropRadius();
				// A radius of 0 or less disables the location check, so the coupon is accepted
				// anywhere.
				if (distance > 0) {
					// drop based coupon only counts if the drop lies within its radius of one of its locations
					List<LatLngCoordinates> localityCoords = promoCoupon.getDropLocations();
					Iterator<LatLngCoordinates> coordsIterator = localityCoords.iterator();
					boolean satisfied = false;
					while (coordsIterator.hasNext()) {
						LatLngCoordinates latLngCoordinates = coordsIterator.next();
						if (MapUtils.distance(latLngCoordinates.getLatLng(),
								Data.autoData.getDropLatLng()) <= distance) {
							satisfied = true;
							break;
						}
					}

					if (!satisfied) {
                        // Nulling the local is what makes the id match below fail, so the method
                        // returns false.
                        promoCoupon = null;
					}
				}

			}
		}
		boolean hasCoupon = false;
                if (promoCoupon != null) {
                    // Matching is by id, not by object identity, so an equal coupon from another
                    // fetch still matches.
                    for (PromoCoupon coupon : Data.autoData.getPromoCoupons()) {
                        if (coupon.getId() == promoCoupon.getId()) {
                            hasCoupon = true;
                            break;
                        }
                    }
                }

                return hasCoupon;
            }

	/**
	 * Compares the stored access token with the one in memory and restarts the app on any
	 * mismatch. A stored empty token with a logged-in user also restarts, as does a stored token
	 * with no user data. Only both empty, or both equal, ignoring case, leave the app running.
	 */
	public static void checkAccessTokenChange(Activity activity) {
		Pair<String, String> emailPhoneCombo = AccessTokenGenerator.getAccessTokenPair(activity);
		if (!"".equalsIgnoreCase(emailPhoneCombo.first)) {
			if (Data.userData != null) {
				if (!emailPhoneCombo.first.equalsIgnoreCase(Data.userData.accessToken)) {
					restartApp(activity);
				}
			} else {
				restartApp(activity);
			}
		} else {
			if (Data.userData != null) {
				restartApp(activity);
			}
		}
	}

	/**
	 * Loads the animation lazily once and reuses it on later calls.
	 */
	private Animation getBounceAnimation() {
		if (slideAnimation == null) {
			slideAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_scale);
		}
		return slideAnimation;
	}

	/**
	 * When the user has service-provider access and a client id came in through a deep link, the
	 * pending link index is redirected to the delivery customer page. This has to happen before
	 * the pending link is opened.
	 */
	private void handleDeepLink() {
		boolean isSpDeepLinkRequired = (Data.userData != null && Data.userData.hasServiceProviderAccess() && !Prefs.with(this).getString("sp_client_id_via_deep_link", "").equalsIgnoreCase(""));
		if (isSpDeepLinkRequired) {
			Data.deepLinkIndex = AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal();
		}
		DeepLinkAction.openPendingDeepLink(this, getPickupLatLng());
		// This runs after the pending link has opened, and it consumes the deep-link pickup flag.
		moveToInitialLocation();
	}

	final void updateTipLabel() {
        if (Data.autoData != null && Data.autoData.getTipAmount() > 0.0) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText(getString(R.string.label_tip_added, Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getTipAmount())));
        } else {
            bannerText.setVisibility(View.GONE);
        }

    }

	/**
	 * Despite the parameter name, each case configures the polling for the mode given. Exactly one
	 * of the three timers (nearby drivers, driver tracking, ride path) runs per mode, except in
	 * P_ASSIGNING and P_RIDE_END, where all three stop. Any mode not listed leaves the timers
	 * unchanged.
	 */
	private void updateScreenMode(PassengerScreenMode modeBeforeChange) {
		try {
			switch (modeBeforeChange) {
				case P_INITIAL: {
					startNearbyDriversTimer();
					stopDriverTracking();
					stopRidePathTimer();
				}
				break;
				case P_ASSIGNING: {
					stopNearbyDriversTimer();
					stopDriverTracking();
					stopRidePathTimer();
				}
				break;
				case P_REQUEST_FINAL: {
					stopNearbyDriversTimer();
					startDriverTracking();
					stopRidePathTimer();
				}
				break;
				case P_DRIVER_ARRIVED: {
					stopNearbyDriversTimer();
					startDriverTracking();
					stopRidePathTimer();
				}
				break;
				case P_IN_RIDE: {
					stopNearbyDriversTimer();
					stopDriverTracking();
					startRidePathTimer();
				}
				break;
				case P_RIDE_END: {
					stopNearbyDriversTimer();
					stopDriverTracking();
					stopRidePathTimer();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rental and outstation service types show a banner with a "starting at" price in place of the
	 * fare and ride options, and the sliding panel is locked. Other types show either the bid
	 * layout or the ride options.
	 */
	private void updatePackageLayout() {
        if (Data.autoData.getServiceTypeSelected().getSupportedTypes() != null && (Data.autoData.getServiceTypeSelected().getSupportedTypes().contains(ServiceTypeValue.RENTAL.getType()) ||
                Data.autoData.getServiceTypeSelected().getSupportedTypes().contains(ServiceTypeValue.OUTSTATION.getType()))) {
			bannerLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			rideOptionsLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(Data.autoData.getServiceTypeSelected().getImageUrl())) {
				Picasso.with(this).load(Data.autoData.getServiceTypeSelected().getImageUrl()).into(bannerIconLeft);
			}
			etaText2.setText(Utils.formatName(Utils.cleanText(Data.autoData.getServiceTypeSelected().getName()))); //package name
            bottomPanel2.getSlidingUpPanelLayout().setEnabled(false);
			// The price is cleared first, so a stale price is never left when no region or package
			// qualifies below.
			etaText3.setText(null); //package price
			ArrayList<Region> regions = Data.autoData.getRegions();

            if (Data.autoData.getServiceTypeSelected().getSupportedTypes().contains(ServiceTypeValue.RENTAL.getType())) {
				// Rental needs at least one package in the first region. The price falls back to
				// 0.0 when the first package has no fare.
				if (Data.autoData != null && regions.size() > 0 && regions.get(0).getPackages() != null && regions.get(0).getPackages().size() > 0) {
					Region region = regions.get(0);
					etaText3.setText(R.string.package_starting_at);
					etaText3.append(" ");
					etaText3.append(styleThemeText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(),(region.getPackages() != null && !region.getPackages().isEmpty() && region.getPackages().get(0).getFare()!=null) ? region.getPackages().get(0).getFare():0.0)));
				}
			} else if (Data.autoData.getServiceTypeSelected().getSupportedTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
				// Outstation only needs a fare structure in the first region, so it may show 0.0
				// when there are no packages.
				if (Data.autoData != null && regions.size() > 0 && regions.get(0).getFareStructure() != null) {
					Region region = regions.get(0);
					etaText3.setText(R.string.package_starting_at);
					etaText3.append(" ");
					etaText3.append(styleThemeText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(), (region.getPackages() != null && !region.getPackages().isEmpty() && region.getPackages().get(0).getFare() != null) ? region.getPackages().get(0).getFare() : 0.0)));
				}
			}
			fareLayout.setVisibility(View.GONE);
		} else {
			if (isBidRide) {
				bidLayout.setVisibility(View.VISIBLE);
				rideOptionsLayout.setVisibility(View.GONE);
                confirmOption2Layout.setBackground(getResources().getDrawable(R.color.white));
			} else {
				bidLayout.setVisibility(View.GONE);
				rideOptionsLayout.setVisibility(View.VISIBLE);
                confirmOption2Layout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
			}
			fareLayout.setVisibility(View.VISIBLE);
			bannerLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			bottomPanel2.getSlidingUpPanelLayout().setEnabled(true);
			// The 200 ms delay defers loading ride types until after this layout change.
			bannerLayout.postDelayed(() -> loadRideTypes(false), 200);
		}
		// Posted so the heights are measured after layout. When the fare layout is hidden, the
		// banner height is used as the map's bottom padding.
		fareLayout.post(new Runnable() {
			@Override
			public void run() {
				int height = fareLayout.getMeasuredHeight();
				if(fareLayout.getVisibility() == View.GONE){
					height = bannerLayout.getMeasuredHeight();
				}
				updateMapPadding(height, true);
			}
		});
	}
	private void adjustBottomPanelHeight() {
		try {
			if(bottomLayout2 != null && googleMap != null) {
				bottomLayout2.post(new Runnable() {
					@Override
					public void run() {
						// The map padding is the panel height minus a 125-unit offset scaled to
						// the screen. For example, with scaleY 1.0 and a 400 px panel, the padding
						// is 275 px.
						updateMapPadding(bottomLayout2.getMeasuredHeight() - (int)(ASSL.scaleY() * 125), true);
					}
				});
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	private void openShareActivity(boolean fromDeepLink) {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_activity_from_deep_link", fromDeepLink);
		startActivity(intent);
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		favouriteLayout.setVisibility(View.GONE);
	}

	private void drawPolylines() {
		if (googleMap != null) {
			// Old lines are removed first, so that redrawing does not stack duplicate polylines.
			clearPolylines();
			for (PolylineOptions options : getPolylineOptions()) {
				polylines.add(googleMap.addPolyline(options));
			}
		}
	}

	/**
	 * Destination markers show only while a ride is in progress, or in P_INITIAL when there is an
	 * active booking or a bid ride. A drop location must also be set.
	 */
	private void updateDestinationMarkers() {
		if (Data.autoData.getDropLatLng() != null &&
				(PassengerScreenMode.P_ASSIGNING == passengerScreenMode
						|| PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
						|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
						|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode
						|| (PassengerScreenMode.P_INITIAL == passengerScreenMode && (hasActiveBooking || isBidRide)))) {

			ArrayList<AutoData.MultiDestData> multiDestDataList = new ArrayList<>(Data.autoData.getDropLocations());

            if(Data.autoData.isMultiDestEnabled()) {
				if (!clusterMarkers.isEmpty()) {
					for (Marker marker : clusterMarkers) {
						marker.remove();
					}
				}
				// Markers are numbered from 1 in drop-list order.
				int i = 1;
				for (AutoData.MultiDestData multiDestData : multiDestDataList) {
					clusterMarkers.add(googleMap.addMarker(createEndMarkerOptions(multiDestData.getLatLng(), String.valueOf(i++))));
				}
			}
		}
	}

	/**
	 * The confirm button only applies in P_INITIAL with no top overlay. It shows when a drop is
	 * set and the destination is visible, or when the camera has moved more than 50 m from the
	 * current location.
	 */
	private void updateRecenterButton(){
		if (PassengerScreenMode.P_INITIAL != passengerScreenMode) {
			return;
		}

		if(topOverlayLayout.getVisibility() == View.GONE) {
			try {
				LatLng currentLatLng = getCurrentLatLng2();
				if (!"".equalsIgnoreCase(Data.autoData.getDropAddress()) && destinationLayout.getVisibility() != View.GONE){
					confirmButton.setVisibility(View.VISIBLE);
				} else if (MapUtils.distance(currentLatLng, googleMap.getCameraPosition().target) > 50) {
					confirmButton.setVisibility(View.VISIBLE);
				} else {
					confirmButton.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				if("".equalsIgnoreCase(Data.autoData.getDropAddress()) || destinationLayout.getVisibility() == View.GONE){
					confirmButton.setVisibility(View.VISIBLE);
				}
			}
		}
		else{
			confirmButton.setVisibility(View.GONE);
		}
	}

	private void animateToBounds() {
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != boundsBuilder) {
						// The smaller of the two scale factors sets the padding, keeping the
						// bounds inside the narrower dimension. For example, with scales 0.8 and
						// 1.2, the padding is 80 px.
						float screenWidth = Math.min(ASSL.scaleX(), ASSL.scaleY());
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(MapLatLngBoundsCreator.createBounds(boundsBuilder, 100.0),
                                (int) (100f * screenWidth)), getAnimationDelay(), null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);

	}

	private void updateRideModeViews(PassengerScreenMode currentMode){
        // The in-ride tip button appears only when tipping is enabled and no tip has been given or
        // set yet.
        if(currentMode == PassengerScreenMode.P_IN_RIDE
				&& Data.autoData !=null
                && Data.autoData.getAssignedDriverInfo()!=null
                && Data.autoData.isTipEnabled()
                && Data.autoData.getAssignedDriverInfo().getTipGiven()==0
                && Data.autoData.getAssignedDriverInfo().getTipAmount()<=0){ //show driver tip Layout
			inRideTipButton.setVisibility(View.VISIBLE);
			updateTipView();
            return;
        } else if (currentMode == PassengerScreenMode.P_RIDE_END) {
            // The end-of-ride tip picker needs the server flag showTipOption == 1 and no tip
            // given. For cash rides, the options are hidden and the cash tip path is triggered
            // directly.
            if (Data.autoData != null && Data.autoData.isTipEnabled()
                    && Data.autoData.getEndRideData() != null
                    && Data.autoData.getEndRideData().getTipGiven() == 0
                    && Data.autoData.getEndRideData().getTipAmount() <= 0
                    && Data.autoData.getEndRideData().getShowTipOption() == 1) {
                rideEndTipButton.setVisibility(View.GONE);
                rideEndActionsLayout.setVisibility(View.GONE);
				if(Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()) {
					tipOptionsLayout.setVisibility(View.GONE);
					cashTipText.performClick();
				} else {
					tipOptionsLayout.setVisibility(View.VISIBLE);
				}
                pickupDistance = 0d;
                tipOptionFirst.setBackgroundResource(R.drawable.circle_white_grey_selector);
                tipOptionSecond.setBackgroundResource(R.drawable.circle_white_grey_selector);
                tipOptionThird.setBackgroundResource(R.drawable.circle_white_grey_selector);
                tipOptionFirst.setTextColor(ContextCompat.getColor(this, R.color.text_color));
                tipOptionSecond.setTextColor(ContextCompat.getColor(this, R.color.text_color));
                tipOptionThird.setTextColor(ContextCompat.getColor(this, R.color.text_color));
                double tipPercFirst = 10;
                double tipPercSecond = 20;
                double tipPercThird = 30;
                try {
					// The config is a comma-separated list. A value with no comma is ignored, and
					// a parse error keeps the earlier positions and the defaults of 10, 20 and 30
					// for the rest. The values are shown as currency amounts.
					String vals = Prefs.with(this).getString("customer_tip_values", "10,20,30");
					if(vals.contains(",")) {
						String tipPercentages[] = vals.split(",");
						if(tipPercentages.length > 0) {
							tipPercFirst = Double.parseDouble(tipPercentages[0]);
						}
						if(tipPercentages.length > 1) {
							tipPercSecond = Double.parseDouble(tipPercentages[1]);
						}
						if(tipPercentages.length > 2) {
							tipPercThird = Double.parseDouble(tipPercentages[2]);
						}
					}
				} catch (Exception e) {
                	e.printStackTrace();
				}
                tipOptionFirst.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), tipPercFirst));
                tipOptionFirst.setTag(tipPercFirst);
                tipOptionSecond.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), tipPercSecond));
                tipOptionSecond.setTag(tipPercSecond);
                tipOptionThird.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), tipPercThird));
                tipOptionThird.setTag(tipPercThird);
                phoneEditText.setPrefixTextColor(ContextCompat.getColor(this, R.color.theme_color));
                phoneEditText.setPrefix(Data.autoData.getEndRideData().getCurrency());
                return;
            }
        }

        // The fallback for every mode or condition not handled above: it hides all tip UI and
        // shows the normal end actions.
        driverTipInteractor = null;
        rideEndTipButton.setVisibility(View.GONE);
        addedTipLayout.setVisibility(View.GONE);
        inRideTipButton.setVisibility(View.GONE);
        rideEndActionsLayout.setVisibility(View.VISIBLE);
        tipOptionsLayout.setVisibility(View.GONE);

    }



    /**
     * The saved payload is cleared after one attempt, even when it fails to parse, so it is shown
     * at most once.
     */
    private void showPendingNoDriverHelp() {
        String json = Prefs.with(this).getString("no_driver_found_help", "");
        if (json != null && !json.isEmpty()) {
            try {
                onJsonReceived(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Prefs.with(this).save("no_driver_found_help", "");
        }
    }


    private boolean isBidRideSelectable() {
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && isBidRide && bottomPanel2.getRequestRideOptionsFragment().getSelectedRideType().getRideType().intValue() != RideTypeValue.POOL.getOrdinal() && Data.autoData.getDropLatLng() != null;
    }

    private void resetTip(boolean resetCancelCount) {
        if (Data.autoData != null) {
            Data.autoData.setTipAmount(0);
        }
        if (resetCancelCount) {
            cancelCount = 0;
        }
        requestLevelIndex = 0;

    }

    private void updateDestination(SearchResult searchResult, int placeType) {
        saveLastDestination(searchResult);
        destinationText2.setText(searchResult.getName(this));
        destinationName = searchResult.getName(this);
        addDropLocation(this, searchResult.getLatLng(), findSearchListFragment(PassengerScreenMode.P_REQUEST_FINAL).getProgressWheel(), true, searchResult.getAddress(), placeType);
        if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            GAUtils.trackEvent("Rides ", "Ride In Progress ", "Destination Updated ");
        }
    }

    /**
     * Active only when the index is within the request levels list, that level is enabled, and a
     * drop is set. A value of -1 means there is no current level.
     */
    private boolean isRequestLevelOneActive() {
        return (requestLevelIndex != -1
                && requestLevelIndex < Data.autoData.getRequestLevels().size()
                && Data.autoData.getRequestLevels().get(requestLevelIndex).getEnabled() == 1
                && Data.autoData.getDropLatLng()!=null);
    }


	/**
	 * Prefers the last device fix and falls back to the coordinates stored in Data.
	 */
	private LatLng getCurrentLatLng2(){
		LatLng currentLatLng;
		if (lastLocation != null) {
			currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		} else {
			currentLatLng = new LatLng(Data.latitude, Data.longitude);
		}
		return currentLatLng;
	}

    /**
     * Like isBidRideSelectable, but it also accepts an active booking and requires bid info to be
     * present.
     */
    private boolean canShowRentalBid() {
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && (hasActiveBooking||isBidRide) &&
                bottomPanel2.getRequestRideOptionsFragment().getSelectedRideType().getRideType().intValue() != RideTypeValue.POOL.getOrdinal() && Data.autoData.getDropLatLng() != null && Data.autoData.getBidInfo() != null;
    }

}
