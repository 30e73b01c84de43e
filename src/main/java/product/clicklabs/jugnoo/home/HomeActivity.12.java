package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.mimevo.analytics.GAUtils;
import com.mimevo.home.TransactionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.InstructionDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener,
		BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
		SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler,
		RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
		DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback,
		BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	public static UserMode userMode;
	public static PassengerScreenMode passengerScreenMode;

	boolean addressChanged;
	private RelativeLayout bottomInfoLayout;
	private TextWatcher searchTextWatcher;
	RelativeLayout pickupContainer;
	TextView pickupText;
	RelativeLayout inRideInfoLayout;
	RelativeLayout carRideLayout;
	private ImageView bannerImageAlt;
	TextView destinationText;
	private TextView cancelLabel;
	private int retryCount;
	TextView etaText2;
	private Button actionButton2;
	private ApiCampaignRequestCancel campaignCancelApi;
	private TextView chatCountText;
	BadgesAdapter badgesAdapter;
	private TransactionUtils transactionUtils;
	TextView driverRatingText;
	Button rideButton;
	private DriverTipInteractor driverTipInteractor;
	Dialog activeDialog;
	RelativeLayout bidLayout;
	public boolean hasActiveBooking;
	RelativeLayout bidContainer;
	TimerTask bidTimerTask;
	LinearLayout bottomLayout3;
	public boolean confirmRidePending;
	TextView distanceLabel;
	private View dividerView2;
	ImageView dropIcon;
	public SlidingBottomPanelV4 slidingBottomPanel;
	ImageView callDriverIcon;
	ImageView chatIcon;
	public DrawerLayout drawerLayout;
	TopBar topBar;
	private ImageView dropFavouriteIcon;
	FABViewTest fabView;
	LinearLayout bidsContainer;
	RelativeLayout rootLayout;
	private boolean isBannerShown;
	RelativeLayout promoLayout;
	public GoogleMap googleMap;
	private boolean couponApplied;
	TouchableMapFragment mapFragment;
	boolean bottomPanelVisible;
	private float zoomLevel = 2;
	boolean isMapReady;
	boolean cameraCentered;
	public Gson gson;
	String pendingCoupon;
	boolean isBidRide;
	Integer cancelCount;
	String driverEtaText2;
	public boolean isBikeRentalSelected;
	private float fareValue;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private int rideTypeId;
	private MarkerAnimation.CallbackAnim markerAnimCallback;
	private ApiFetchWalletBalance walletBalanceApi;
	private boolean campaignSuccess;
	private ArrayList<Integer> rideTypeIds;
	private int bannerDisplayCount;

	@Override
	public void handleRideRequest(ServiceType selectedServiceType, Region selectedRegion,
			product.clicklabs.jugnoo.retrofit.model.Package selectedPackage,
			SearchResult pickupResult, SearchResult dropResult, String rentalCode) {
		if (null == selectedServiceType) {
			return;
		}

		// When no drivers are available, the request screen is closed and a toast is shown, before
		// any service type, pickup or package is stored.
		int availableDrivers = countAvailableDrivers();
		if (availableDrivers == 0) {
			// no driver nearby
			handleBackPressed();
			showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));
			return;
		}

		Data.l.o1(selectedServiceType);
		// Only rental and outstation service types store the pickup and package and start the
		// request. Other types are stored in Data.l.o1 and nothing more happens here.
		if (selectedServiceType.g() != null && (selectedServiceType.g().contains(ServiceTypeValue.RENTAL.getType()) ||
				selectedServiceType.g().contains(ServiceTypeValue.OUTSTATION.getType()))) {
			Data.l.g1(pickupResult);
			Log.e("pickuplogging", "callRentalOutstationRequestRide" + Data.l.W());
			Data.l.n1(selectedPackage);
			slidingBottomPanel.h().q0(selectedRegion);
			startRideRequest(selectedRegion);
			handleBackPressed();

		}
	}

	public void refreshRideStatus(final boolean showLoading){

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Without Data.k nothing runs, so no loading dialog is shown and nothing is
					// dismissed.
					if(Data.k != null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (showLoading) {
										DialogPopup.u(HomeActivity.this,
												getString(R.string.loading));
									}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						});

						// The mode is captured before the blocking request. After it returns, the
						// UI thread can compare the two modes and react only to a change into
						// P_IN_RIDE.
						final PassengerScreenMode previousMode = passengerScreenMode;

						JSONParser jsonParser = new JSONParser();
						// This network call runs on the worker thread and blocks it. Both the
						// loading dialog and the screen refresh are posted back to the UI thread,
						// because views may only be touched there.
						String response = jsonParser.j(HomeActivity.this,
								Data.k.b, 2,
								getFindADriverApi(), getPickupLatLng());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									DialogPopup.q();
									// While the bottom panel is visible the refresh is skipped,
									// which leaves the current screen as it is.
									if(!bottomPanelVisible){
										if(PassengerScreenMode.P_IN_RIDE!=previousMode && PassengerScreenMode.P_IN_RIDE==passengerScreenMode){
											Data.l.w();
										}

										// A "reject_api" response leaves the screen untouched. Any
										// other response re-renders the current mode.
										if (response.equalsIgnoreCase("reject_api")) {
											return;
										}else{
											// isBannerShown is true only while resumeScreenForMode
											// runs. Code reached from that call can tell a status
											// refresh apart from a normal render.
											isBannerShown = true;
											resumeScreenForMode();
											isBannerShown = false;
										}
									}

								} catch (Exception e){
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e){
					e.printStackTrace();
				}

			}
		}).start();

	}

	public void startNewRideFlow() {
		// When no drop location is set and the region's f() value is 1, the user is prompted for a
		// destination and the flow goes no further.
		if (Data.l.w() == null && getSlidingPanel().h().m0().f() == 1) {
			showDestinationRequired();

		} else {
			confirmRidePending = false;
			clearDriverMarkers();
			bottomInfoLayout.setVisibility(View.GONE);
			updateTitleForMode();
			InstructionDialog.a(this);
		}
	}

	public void resumeScreenForMode() {
		if(UserMode.PASSENGER == userMode){
			// The assigning screen is resumed by sending the ride request again instead of
			// rendering. The ride-end screen first clears the stored session, then renders.
			if(PassengerScreenMode.P_ASSIGNING == passengerScreenMode){
				requestRide(false);
			} else if(PassengerScreenMode.P_RIDE_END == passengerScreenMode){
				clearStoredSession();
				renderPassengerScreen(passengerScreenMode);
			} else{
				renderPassengerScreen(passengerScreenMode);
			}
		}
	}

	@Override
	public void onStateChanged(boolean safetyState) {
		validateAndProceed();
	}

	public void openChat() {
		Prefs.o(this).j("chat_count", 0);
		chatCountText.setVisibility(View.GONE);

		startActivity(new Intent(this, ChatActivity.class));
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		GAUtils.b("Rides ", "Driver Enroute ", "Chat Button Clicked ");
	}

	public void updateMapPadding(float heightPx, boolean isAnim) {
		try{
			if (googleMap != null) {

				float topPadding = 230;
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					if (hasActiveBooking) {
						// An active booking needs room for both the 175 header band and a 125
						// booking strip, 300 in all before scaling. The same 125 is taken off the
						// bottom height further down.
						topPadding = 175 + 125;
					} else if (isBidRide) {
						topPadding = 96;
					} else {
						topPadding = 200;
					}

					// The promo layout's top margin follows the same top padding, so the banner
					// starts where the map's visible area starts. The start and end margins are
					// reset to 0.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) promoLayout.getLayoutParams();
					params.setMargins(0, (int) (topPadding * ASSL.c()), 0, 0);
					params.setMarginStart(0);
					params.setMarginEnd(0);

					promoLayout.setLayoutParams(params);

					if (!isRideScheduled() && !hasActiveBooking) {
						heightPx = 0;
					} else{
						// With an active booking or a scheduled ride, 125 unscaled units are taken
						// off the panel height. Without either, the padding drops to 0 so the map
						// fills the screen behind the initial panel.
						heightPx -= 125 * ASSL.c();
					}
				}
				else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
					// In the assigning screen, 125 units (100 + 25) of the bottom panel are taken
					// off, scaled by ASSL.c(). This happens before the animated or unscaled check
					// below.
					heightPx -= (100 + 25) * ASSL.c();
				}


				// an animated height is already in pixels, otherwise it is scaled
				googleMap.setPadding(0, (int) (topPadding * ASSL.c()), 0,
						(int) (heightPx * (isAnim ? 1.0F : ASSL.c())));
				// The final bottom height is kept in fareValue, after the mode-specific
				// subtractions but before scaling.
				fareValue = heightPx;


				resizeMapForInitial();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onOptionOneSelected() {
		// Option one stores 1 and option two stores 2 in cancelCount before validating.
		cancelCount = 1;
		validateAndProceed();
	}

	public void resetToInitialScreen() {
		hasActiveBooking = true;
		passengerScreenMode = PassengerScreenMode.P_INITIAL;
		renderPassengerScreen(passengerScreenMode);
	}


	public void submitRating(final Activity activity, final String engagementId, final String driverId, final int givenRating,
							 final String feedback, final String feedbackReason) {
		try {
			// Without a connection, a retry dialog is shown. Its positive button calls this method
			// again with the same arguments, as many times as the user presses it.
			if (MyApplication.n().w()) {
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.k.b);
				params.put("given_rating", String.valueOf(givenRating));
				params.put("engagement_id", engagementId);
				params.put("driver_id", driverId);

				params.put("feedback", feedback);
				// Badge ids are sent only when a badges adapter exists and Data.l.C() is set.
				// feedback_reasons is sent every time.
				if (badgesAdapter != null && Data.l.C() != null) {
					params.put("image_badge_ids", badgesAdapter.q());
					params.put("text_badge_ids", feedbackReason);
				}
				params.put("feedback_reasons", feedbackReason);

				Log.c("params", "=" + params);


				new HomeUtil().r(params);

				// The success and failure callbacks both only dismiss the dialog. The outcome of
				// the request is never shown to the user.
				RestClient.b().Q0(params, new Callback() {
					@Override
					public void success(Object result, Response response) {
						DialogPopup.q();
					}

					@Override
					public void failure(RetrofitError error) {
						DialogPopup.q();
					}
				});
			} else {
				DialogPopup.l(HomeActivity.this, activity.getString(R.string.connection_lost_title),
						activity.getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
							@Override
							public void positiveClick(View v) {
								submitRating(activity, engagementId, driverId, givenRating, feedback, feedbackReason);
							}

							@Override
							public void negativeClick(View v) {

							}
						});
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}


	@Override
	public void onPromoReceived(String data, final Promo promo) {
		try {
			// A promo is handled only in passenger mode and only when its data matches
			// Data.l.q0(). Events for any other ride are ignored.
			if (UserMode.PASSENGER == userMode && data.equalsIgnoreCase(Data.l.q0())) {
				closeRideCancellation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogPopup.p();
						if (activeDialog != null) {
							activeDialog.dismiss();
						}
						fetchRideSummary(HomeActivity.this, data, promo);
						if(driverTipInteractor !=null)
							driverTipInteractor.l();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onOptionTwoSelected() {
		cancelCount = 2;
		validateAndProceed();
	}


	public void requestFareEstimate() {
		if (hasActiveBooking || isRideScheduled()) {
			// When Data.l.y1() holds, the estimate is requested through find-driver. Distance and
			// time are added when known, and a coupon or promo id is added only when its id is
			// positive. Otherwise the separate fare-estimate call is used.
			if (Data.l.y1()) {
				HashMap<String, String> params = new HashMap<>();
				if (getFindADriverApi().g() != null) {
					params.put("ride_distance", getFindADriverApi().g().get("ride_distance"));
					params.put("ride_time", getFindADriverApi().g().get("ride_time"));
				}
				PromoCoupon promoCoupon = slidingBottomPanel.h().g();
				// A CouponInfo is sent as coupon_to_apply, and any other PromoCoupon as
				// promo_to_apply.
				if (promoCoupon != null && promoCoupon.m() > 0) {
					params.put(promoCoupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.m()));
				}
				couponApplied = true;
				DialogPopup.u(HomeActivity.this, getString(R.string.loading));
				requestFindDriver(false, false, false, params);
			} else{
				fetchFareEstimate();
			}
		}
	}

	public TransactionUtils getTransactionUtils() {
		// The TransactionUtils instance is created on first use and then reused. This is not
		// synchronised, so it should be called from one thread only.
		if (transactionUtils == null) {
			transactionUtils = new TransactionUtils();
		}
		return transactionUtils;
	}

	@Override
	public void onJsonReceived(final JSONObject jObject) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A no-driver result is shown only for bid rides still on the initial screen. It
				// is posted to the UI thread because the JSON may arrive on another thread.
				if (isBidRide && PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					showNoDriverDialog(jObject);
				}
			}
		});
	}



	public int getSelectedRideTypeId() {
		return slidingBottomPanel.h().m0().G();
	}

	public void updateFavoriteIcon(){
		dropFavouriteIcon.setVisibility(getLikeVisibility());
		// The heart icon is filled only when the drop location matches an entry found by
		// HomeUtil.i. The "liked" tag records that state on the view.
		if(dropFavouriteIcon.getVisibility() == View.VISIBLE && Data.l != null && Data.l.w() != null) {
			if (HomeUtil.i(this, Data.l.w(), false) != null) {
				dropFavouriteIcon.setImageResource(R.drawable.ic_heart_filled);
				dropFavouriteIcon.setTag("liked");

			} else {
				dropFavouriteIcon.setImageResource(R.drawable.ic_heart);
				dropFavouriteIcon.setTag("");
			}
		}
	}

	public void requestEstimateIfIdle(HashMap<String, String> params) {
		try {
			// Find-driver runs only in the initial or search screen, with a session, a ready map,
			// a pickup set, no active booking and the camera not centred. Otherwise the call is
			// skipped and nothing happens.
			if (Data.k != null &&
					(PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode)
					&& googleMap != null
					&& !hasActiveBooking
					&& !cameraCentered
					&& Data.l.W() != null) {
				requestFindDriver(false, false, false, params);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public View getHeaderView() {
		return dividerView2;
	}

	public void openFareEstimate() {
		if (Data.l != null && Data.l.W() != null) {

			Intent intent = new Intent(HomeActivity.this, FareEstimateActivity.class);
			intent.putExtra("region", gson.toJson(getSlidingPanel().h().m0(), Region.class));
			intent.putExtra("coupon_selected", gson.toJson(getSlidingPanel().h().g()));
			intent.putExtra("is_coupon", getSlidingPanel().h().g() instanceof CouponInfo);
			intent.putExtra("ride_type", slidingBottomPanel.h().m0().A());

			intent.putExtra("pickup_latitude", Data.l.W().latitude);
			intent.putExtra("pickup_longitude", Data.l.W().longitude);
			intent.putExtra("pickup_location_address", Data.l.V(Data.l.W()));

			// With a drop set, the fare estimate opens directly with request code 4. Without a
			// drop, bike rental collapses an expanded panel and shows drop stations instead.
			if(Data.l.w() != null){
				intent.putExtra("drop_latitude", Data.l.w().latitude);
				intent.putExtra("drop_longitude", Data.l.w().longitude);
				intent.putExtra("drop_location_address", Data.l.u());
				startActivityForResult(intent, 4);
			} else {

				if (slidingBottomPanel.h().m0().A() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
					if (getSlidingPanel().i().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
						getSlidingPanel().i().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
					isBikeRentalSelected = true;
					showRentalDropStations();
				} else {
					startActivityForResult(intent, 4);
				}
			}
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else {
			Utils.l0(this, getString(R.string.set_your_pickup_location));
		}
	}

	public void setSavedMessage(String msg) {
		pendingCoupon = msg;
	}

}
