package product.clicklabs.jugnoo.home;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener
		, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener
		, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener
		, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener
		, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener
		, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener
		, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	public static PassengerScreenMode passengerScreenMode;
	RelativeLayout bottomSheetLayout;
	private ImageView bannerImage;
	RelativeLayout pickupContainer;
	Marker driverArrivingMarker;
	TextView destinationText;
	Marker driverMarker;
	ImageView centerPin;
	Button confirmButton;
	Button confirmButton3;
	Dialog rideDialog;
	PushDialog pushDialog;
	RelativeLayout addedTipLayout;
	TextView titleText;
	Dialog cancelDialog2;
	Dialog activeDialog;
	private TextView tipAmountText;
	RelativeLayout promoLayout;
	LinearLayout bottomLayout3;
	TextView dropAddressText2;
	private LatLng lastLatLng;
	private RateAppDialog rateAppDialog;
	ImageView dropIcon2;
	ImageView locationIcon;
	private View overlayView;
	public SlidingBottomPanelV4 bottomPanel2;
	ImageView favouriteIcon;
	Timer driverPollTimer;
	ImageView markerImage;
	LinearLayout topLayout3;
	long lastFetchMillis;
	LinearLayout dropAddNewLayout;
	EditText noteEditText;
	Button doneButton;
	private int pendingSeats;
	private SearchLocationDB searchLocationDb;
	private ImageView dropFavouriteIcon;
	private CardView driverCardLayout;
	private Dialog cancelDialog3;
	RelativeLayout rootLayout;
	RelativeLayout locationLayout;
	RelativeLayout headerRelative;
	private LinearLayout bidListLayout;
	ImageView callDriverIcon;
	private TextView etaText6;
	public GoogleMap googleMap;
	private TextView tipTitleText;
	RelativeLayout bottomButtonsLayout;
	private float zoomLevel = 2f;
	boolean goToLatest;
	ArrayList<PolylineOptions> routePolylines2;
	public boolean isAutoCancel;
	private ArrayList<SearchResult> searchResults;
	private ArrayList<Marker> driverMarkers;
	private ArrayList<MarkerOptions> driverMarkerOptions;
	boolean isBidRide;
	private boolean isBookARideRideRequested;
	long lastDriverPollTime;
	long lastDriverTime;
	long lastUpdateTime;

	private void fitBoundsToRoute(final LatLng fsLatLng, final List<LatLng> latLngListRoute, int duration) {
		try {
			// The camera is only fitted while a driver is assigned or the ride is in progress. In
			// other modes nothing happens.
			if (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
					|| passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
					|| passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {

				if (Data.autoData.getPickupLatLng() == null || fsLatLng == null) {
					return;
				}

				LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
				// The distance stays 0 in P_IN_RIDE with no drop set. The bounds then hold only
				// fsLatLng and the route, and the 100 km check always passes.
				double distanceInMeters = 0;
				if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
						|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
					builder2.include(Data.autoData.getPickupLatLng());
					distanceInMeters = MapUtils.distance(Data.autoData.getPickupLatLng(), fsLatLng);
				} else if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
					builder2.include(Data.autoData.getDropLatLng());
					distanceInMeters = MapUtils.distance(Data.autoData.getDropLatLng(), fsLatLng);
				}

				// Beyond 100 km (100000 m) from the pickup or drop, the camera is not moved at
				// all. This keeps the map from zooming out to fit a far-away point.
				if (distanceInMeters <= 100000) {
					builder2.include(fsLatLng);
					if (latLngListRoute != null) {
						for (LatLng latLng : latLngListRoute) {
							builder2.include(latLng);
						}
					}

					// The bounds are widened to at least a 100 diagonal, so a driver standing on
					// the pickup still gives a usable zoom.
					final LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder2, 100d);

					// A duration of 0 means use the default animation delay. Any other value is
					// used as the animation length.
					int delayTime = duration == 0 ? getAnimationDelay() : duration;

					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// The mode is checked again because it may have changed during the
								// 200 ms wait. This keeps the camera from moving after the ride
								// ends.
								if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
										|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
										|| PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
									if (bounds != null && googleMap != null) {
										// The padding is 100 units scaled by the horizontal screen
										// scale. With an X scale of 1.5 that is 150 px.
										googleMap.animateCamera(CameraUpdateFactory
														.newLatLngBounds(bounds,
																(int) (100.0f * ASSL.getXScale())),
												delayTime, null);
										confirmButton3.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNoDriverDialog(JSONObject jsonObject) {
		try {


			// Only one no-driver dialog is kept. A showing one is closed before its field is
			// replaced.
			if (cancelDialog2 != null && cancelDialog2.isShowing()) {
				cancelDialog2.dismiss();
			}

			String message = jsonObject.optString("message", "");
			String title = jsonObject.optString("title", "");
			String fuguChannelId = jsonObject.optString("fugu_channel_id", "");
			String fuguChannelName = jsonObject.optString("fugu_channel_name", "");
			// Unlike the opt* reads, getString throws when "fugu_tags" is missing. The catch below
			// then skips the whole dialog. The value must be a JSON array string.
			String fuguTags = jsonObject.getString("fugu_tags");
			String pickupAddress = jsonObject.optString("pickup_address", "");
			JSONArray jsonArray = new JSONArray(fuguTags);
			final ArrayList<String> listTags = new ArrayList<>();
			for (int k = 0; k < jsonArray.length(); k++) {
				listTags.add(jsonArray.get(k).toString());
			}
			String messageHelpNoDriver = getString(R.string.text_help_me_to_book_a_ride, pickupAddress);

			cancelDialog2 = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			cancelDialog2.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;

			cancelDialog2.setContentView(R.layout.dialog_rentals_lock);

			final RelativeLayout relative = cancelDialog2.findViewById(R.id.relative);

			WindowManager.LayoutParams lp = cancelDialog2.getWindow().getAttributes();
			lp.dimAmount = 0.6f;
			cancelDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			// Back and outside taps do nothing. Only the close icon, the root view or the chat
			// button dismiss it.
			cancelDialog2.setCancelable(false);
			cancelDialog2.setCanceledOnTouchOutside(false);

			Button bOk = cancelDialog2.findViewById(R.id.bOk);
			TextView tvTitle = cancelDialog2.findViewById(R.id.tvTitle);
			TextView tvMessage = cancelDialog2.findViewById(R.id.tvMessage);
			TextView tvTitleHelp = cancelDialog2.findViewById(R.id.tvTitleHelp);
			tvTitleHelp.setVisibility(View.VISIBLE);
			ImageView imageViewLock = cancelDialog2.findViewById(R.id.image_view_lock);
			tvMessage.setText(message);
			tvTitle.setText(title);
			imageViewLock.setBackgroundResource(R.drawable.ic_support);
			// The icon is fixed at 260x260 scaled units with a 40-unit top and left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (260f * ASSL.getScale()), (int) (260f * ASSL.getScale()));
			params.setMargins((int) (40f * ASSL.getScale()), (int) (40f * ASSL.getScale()), 0, 0);
			imageViewLock.setLayoutParams(params);
			bOk.setText(getString(R.string.chat_with_us));

			ImageView ivClose = cancelDialog2.findViewById(R.id.ivClose);
			ivClose.setOnClickListener(view -> cancelDialog2.dismiss());

			bOk.setOnClickListener(view -> {
				ChatByUniqueIdAttributes.Builder builder =
						new ChatByUniqueIdAttributes.Builder();
				builder.p(fuguChannelId);
				builder.q(String.valueOf(Data.getUserData().getUserId()));
				builder.k(fuguChannelName);
				builder.o(listTags);
				// The prefilled chat message includes the pickup address.
				builder.m(new String[]{messageHelpNoDriver});
				ChatByUniqueIdAttributes attributes = builder.j();
				HippoConfig.R().q0(attributes);
				cancelDialog2.dismiss();
			});

			relative.setOnClickListener(view -> cancelDialog2.dismiss());

			cancelDialog2.show();

			// The flag is cleared once the dialog is shown, so the same prompt is not shown twice.
			Prefs.with(this).saveString("no_driver_found_help", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// index of the next enabled request level after the current one, or -1
	private int findNextLevel(int currentLevel, ArrayList<FindADriverResponse.RequestLevels> list) {
		// Returns -1 when there is no next level: for ride type 1, when reverse bidding is off, or
		// when no drop is set.
		int index = -1;
		Region region = bottomPanel2.getRequestRideOptionsFragment().getRegionSelected();
		if (region.getRideType() == 1 || region.getReverseBid() == 0) {
			return index;
		} else if (Data.autoData.getDropLatLng() != null) {
			int currentLevelIndex = -1;
			// currentLevelIndex points one past the matching entry, so it names the next level's
			// position. It stays -1 if currentLevel is absent. Example: levels [1,2,3] with
			// current 2 gives 2; current 3 gives 3, which the next check turns into -1.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getLevel() == currentLevel) {
					currentLevelIndex = i + 1;
					break;
				}
			}

			// Moving past the last level, or a ride that is not a bid ride, means there is no next
			// level.
			if (currentLevelIndex > list.size() - 1 || !isBidRide) {
				currentLevelIndex = -1;
			}
			// A disabled next level is skipped for the first enabled one after it. Example:
			// enabled flags [1,1,0,1] with the match at 0 give index 3. If none after it is
			// enabled, the result is -1.
			if (currentLevelIndex != -1 && list.get(currentLevelIndex).getEnabled() == 0) {
				int nextEnabledIndex = -1;
				for (int i = currentLevelIndex + 1; i < list.size(); i++) {
					if (list.get(i).getEnabled() == 1) {
						nextEnabledIndex = i;
						break;
					}
				}
				currentLevelIndex = nextEnabledIndex;
			}
			index = currentLevelIndex;
		}
		return index;
	}

	private void resetPickupUi() {
		try {
			// The drop data is cleared before the views, so later reads see no drop.
			Data.autoData.setDropLatLng(null);
			Data.autoData.setDropAddress("");
			Data.autoData.setDropAddressId(0);
			isAutoCancel = false;

			destinationText.setText("");
			dropAddressText2.setText("");

			centerPin.setVisibility(View.GONE);
			dropIcon2.setVisibility(View.GONE);
			dropFavouriteIcon.setVisibility(View.GONE);
			pickupContainer.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
			pickupContainer.clearAnimation();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickupContainer.getLayoutParams();
			// The pickup container goes back to an 80-unit top margin, scaled by the vertical
			// screen scale.
			layoutParams.topMargin = (int) (80f * ASSL.getYScale());
			pickupContainer.setLayoutParams(layoutParams);
			bottomSheetLayout.setBackgroundResource(R.drawable.background_white_rounded_bordered);
			bottomSheetLayout.clearAnimation();
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomSheetLayout.getLayoutParams();
			layoutParams2.topMargin = (int) (20f * ASSL.getYScale());
			bottomSheetLayout.setLayoutParams(layoutParams2);
			ViewGroup rel = (ViewGroup) bottomSheetLayout.getParent();
			// The bottom sheet is raised above its siblings after its margin changes.
			rel.bringChildToFront(bottomSheetLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLockDialog(Activity activity) {
		try {
			activeDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			activeDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;

			activeDialog.setContentView(R.layout.dialog_rentals_lock);

			final RelativeLayout relative = activeDialog.findViewById(R.id.relative);

			WindowManager.LayoutParams lp = activeDialog.getWindow().getAttributes();
			lp.dimAmount = 0.6f;
			activeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			activeDialog.setCancelable(true);
			activeDialog.setCanceledOnTouchOutside(true);

			Button bOk = activeDialog.findViewById(R.id.bOk);

			ImageView ivClose = activeDialog.findViewById(R.id.ivClose);
			ivClose.setOnClickListener(view -> activeDialog.dismiss());

			bOk.setOnClickListener(view -> activeDialog.dismiss());

			relative.setOnClickListener(view -> activeDialog.dismiss());

			activeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showErrorDialog(String message, Double amount) {
		// The payment status is reset to 0 before the alert. toPay is replaced only when an amount
		// is given.
		if (Data.autoData != null && Data.autoData.getEndRideData() != null) {
			Data.autoData.getEndRideData().setPaymentStatus(0);
			if (amount != null) {
				Data.autoData.getEndRideData().toPay = amount;
			}
		}
		DialogPopup.alertPopupWithListener(this, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payment view and ride info are refreshed only after the user taps the alert.
				updatePaymentVisibility();
				refreshRideInfo();
			}
		});
	}

	private HashMap<String, String> getDriverPickupParams() {
		// If the user, the assigned driver or the pickup is missing, only the default params are
		// sent.
		HashMap<String, String> params = new HashMap<>();
		if (Data.userData != null) {
			if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
					&& Data.autoData.getPickupLatLng() != null) {
				params.put("access_token", Data.userData.accessToken);
				params.put("driver_id", Data.autoData.getAssignedDriverInfo().driverId);
				params.put("pickup_latitude", "" + Data.autoData.getPickupLatLng().latitude);
				params.put("pickup_longitude", "" + Data.autoData.getPickupLatLng().longitude);
			}
		}
		HomeUtil.putDefaultParams(params);
		return params;
	}

	private void saveDriverBearing() {
		try {
			// The bearing comes from the marker shown in the current mode: the arriving marker
			// before pickup, the ride marker during the trip. In other modes nothing is saved.
			if (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
					|| passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
				if (driverArrivingMarker != null) {
					Prefs.with(this).saveFloat("driver_bearing",
							(float) driverArrivingMarker.getRotation());
				}
			} else if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
				if (driverMarker != null) {
					Prefs.with(this).saveFloat("driver_bearing",
							(float) driverMarker.getRotation());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean shouldShowSaveLocationDialog() {
		return Prefs.with(this).getInt("customer_show_save_location_dialog", 0) == 1;
	}

	private void checkEmergencyMode(String reason) {
		if (Prefs.with(this).getInt("sp_emergency_mode_enabled", 0) == 1) {
			disableEmergency(reason);
		}
	}

	private void saveLastDestination(SearchResult searchResult) {
		try {
			// The shared list is reloaded from prefs each time, so earlier in-memory changes are
			// dropped.
			searchResults.clear();
			searchResults.addAll(loadSearchResults("last_destination"));

			// With no history, the entry is added unless its name matches a saved place. No
			// trimming is needed.
			if (searchResults.size() == 0) {     //when there is no last destination
				if (!isSavedPlaceName(searchResult.getName()))
					searchResults.add(0, new SearchResult(searchResult.getName(), searchResult.getAddress(), searchResult.getPlaceId(), searchResult.getLatLng().latitude, searchResult.getLatLng().longitude));
			} else {

				boolean alreadyExists = false;
				for (int i = 0; i < searchResults.size(); i++) {
					// Duplicates are matched on name and address together, ignoring case. The same
					// name at another address counts as new.
					if (searchResult.getName().equalsIgnoreCase(searchResults.get(i).getName()) &&
							searchResult.getAddress().equalsIgnoreCase(searchResults.get(i).getAddress())) {
						alreadyExists = true;
					}
				}

				if (!alreadyExists) {
					if (!isSavedPlaceName(searchResult.getName()))
						searchResults.add(0, new SearchResult(searchResult.getName(), searchResult.getAddress(), searchResult.getPlaceId(), searchResult.getLatLng().latitude, searchResult.getLatLng().longitude));
				}
				// Only one item is removed, so the cap of 3 holds if the stored list had at most
				// 3. Example: [A,B,C] plus D gives [D,A,B].
				if (searchResults.size() > 3) {
					searchResults.remove(3);
				}
				Log.d("size of last Destination", "---> " + searchResults.size());
			}

			String old_details = new Gson().toJson(searchResults);
			Prefs.with(this).saveString("last_destination", old_details);


			// The entered destination is always saved, even when it was a duplicate or a saved
			// place.
			String new_details = new Gson().toJson(searchResult, SearchResult.class);
			Prefs.with(this).saveString("entered_destination", new_details);

			restoreSavedDestination();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showScratchCard(final Promo promo) {
		if (promo != null) {
			// The dialog is posted 10 ms later instead of being shown directly. A null promo shows
			// nothing.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RewardsDialog rewardsDialog = RewardsDialog.newInstance(promo, true, true);
					rewardsDialog.show(getSupportFragmentManager(), "scratchDialog");
				}
			}, 10);
		}
	}

	private void dismissPushDialog(boolean shouldCancelPrevious) {
		if (pushDialog != null) {
			pushDialog.dismissDialog(shouldCancelPrevious);
			// The reference is cleared so a second call does nothing.
			pushDialog = null;
		}
	}

	private PlaceSearchListFragment findSearchListFragment(PassengerScreenMode passengerScreenMode) {
		// Each screen mode has its own fragment tag, so a fragment for another mode is never
		// returned.
		return (PlaceSearchListFragment) getSupportFragmentManager().findFragmentByTag(
				PlaceSearchListFragment.class.getSimpleName() + passengerScreenMode);
	}

	private void showSpecialPickupMarkers(ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos) {

		try {
			if (googleMap != null) {
				for (NearbyPickupRegions.HoverInfo hoverInfo : hoverInfos) {
					// Coordinates arrive as strings. A value that does not parse throws and stops
					// the remaining markers.
					LatLng latLng = new LatLng(Double.parseDouble(hoverInfo.getLatitude()), Double.parseDouble(hoverInfo.getLongitude()));
					MarkerOptions driverMarkerOptions = new MarkerOptions();
					driverMarkerOptions.title(hoverInfo.getTitle());
					// The "special_pickup" snippet tells these markers apart from driver markers
					// in the same lists.
					driverMarkerOptions.snippet("special_pickup");
					driverMarkerOptions.position(latLng);
					driverMarkerOptions.anchor(0.5f, 0.5f);
					driverMarkerOptions.zIndex(0.0f);
					driverMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(
							CustomMapMarkerCreator.createMarkerBitmap(HomeActivity.this, R.drawable.ic_special_location_pin, 37f, 37f)));
					Marker driverMarker = googleMap.addMarker(driverMarkerOptions);
					// They are added to the driver marker lists, so they are cleared together with
					// driver markers.
					driverMarkers.add(driverMarker);
					this.driverMarkerOptions.add(driverMarkerOptions);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissRideDialog() {
		if (rideDialog != null && rideDialog.isShowing()) {
			rideDialog.dismiss();
		}
	}

	private ArrayList<PolylineOptions> getCoveredPathPolylines() {

		// The result is cached in routePolylines2. It is built only while that list is empty.
		if (routePolylines2 == null)
			routePolylines2 = new ArrayList<>();

		if (routePolylines2.size() == 0) {
			try {
				// With the setting off, an empty list is returned and the database is not read.
				if (Prefs.with(HomeActivity.this).getInt("show_ride_covered_path", 0) == 1) {
					ArrayList<RidePath> ridePaths = MyApplication.getInstance().getDatabase().getRidePaths();

					int polyLineColor = 0;
					if (Prefs.with(HomeActivity.this).getInt("show_ride_covered_path", 0) == 1)
						polyLineColor = Color.RED;

					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.width(5 * ASSL.getScale());
					polylineOptions.color(polyLineColor);
					polylineOptions.geodesic(false);
					// The z-index comes from zoomLevel, which starts at 2.
					polylineOptions.zIndex(zoomLevel);

					// The first segment adds its source point. Later ones add only destinations,
					// so consecutive segments form one line. lastLatLng ends as the last
					// destination, or stays unchanged when there are no paths.
					for (RidePath ridePath : ridePaths) {
						if (polylineOptions.getPoints().size() == 0)
							polylineOptions.add(new LatLng(ridePath.sourceLatitude, ridePath.sourceLongitude));
						polylineOptions.add(new LatLng(ridePath.destinationLatitude, ridePath.destinationLongitude));
						lastLatLng = ridePath.getDestinationLatLng();
					}

					routePolylines2.add(polylineOptions);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return routePolylines2;
	}

	private void dismissRideDialogForMode(PassengerScreenMode passengerScreenMode) {
		try {
			// The ride dialog stays open in P_IN_RIDE and P_INITIAL. In every other mode it is
			// closed and dropped.
			if (PassengerScreenMode.P_IN_RIDE != passengerScreenMode
					&& PassengerScreenMode.P_INITIAL != passengerScreenMode) {
				dismissRideDialog();
				rideDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private RateAppDialog getRateAppDialog() {
		// Created on first use and reused afterwards.
		if (rateAppDialog == null) {
			rateAppDialog = new RateAppDialog(this);
		}
		return rateAppDialog;
	}

	private void updateTipView() {
		// The tip row is shown only when tips are enabled and the driver has a tip amount.
		if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
				&& Data.autoData.isTipEnabled() && Data.autoData.getAssignedDriverInfo().getTipAmount() != null) {
			addedTipLayout.setVisibility(View.VISIBLE);
			tipAmountText.setText(getString(R.string.label_tip_added,
					Utils.formatCurrencyValue(Data.autoData.getAssignedDriverInfo().getCurrency()
							, Data.autoData.getAssignedDriverInfo().getTipAmount().doubleValue())));
		} else {
			addedTipLayout.setVisibility(View.GONE);
		}
	}

	private void dismissHelpDialog() {
		if (cancelDialog3 != null && cancelDialog3.isShowing()) {
			cancelDialog3.dismiss();
		}
	}

}
