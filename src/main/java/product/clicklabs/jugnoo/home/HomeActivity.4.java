package product.clicklabs.jugnoo.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlinx.coroutines.CoroutineScope;
import org.json.JSONObject;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements 
        AppInterruptHandler, SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback,
        View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener,
        CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    public static PassengerScreenMode passengerScreenMode;
    private ImageView bannerImage;
    private ApiCampaignAvailRequest campaignAvailRequest;
    private ConstraintLayout containerLayout;
    TextView pickupText;
    Marker customerMarker;
    private ImageView imageViewIcon;
    private ImageView bannerImageAlt;
    TextView dropAddressText;
    Polyline routePolyline;
    private ApiCampaignRequestCancel campaignCancelApi;
    PolylineOptions routePolylineOptions;
    Polyline animatedPolyline;
    LinearLayout bottomLayout;
    RelativeLayout campaignPanel;
    TextView campaignTitle;
    Button rideButton;
    PushDialog pushDialog;
    private LinearLayout bidListLayout;
    Dialog progressDialog;
    private Target bannerTarget;
    RelativeLayout promoLayout;
    LinearLayout bottomLayout3;
    TextView couponCodeText;
    StringBuilder messageBuilder;
    TextView fareText;
    ImageView locationIcon;
    private View overlayView;
    LinearLayout landingLocationsScrollLayoutParent;
    EditText inputEditText;
    public DrawerLayout drawerLayout;
    MenuBar menuBar;
    private ImageView favoriteIcon;
    TopBar topBar;
    FABViewTest fabViewTest;
    private Dialog popupDialog;
    RelativeLayout rlLocationInfo;
    RelativeLayout bottomLayout4;
    public GoogleMap googleMap;
    private TextView sharingText;
    private PrefixedEditText prefixedEditText;
    private CardView bannerCard;
    private ConstraintLayout bannerLayoutAlt;
    private float scaleFactor = 2.0F;
    private float translationOffset = 0.0F;
    private String destinationName;
    boolean pendingFlag;
    Integer cancelCount;
    private Integer requestLevelIndex;
    boolean refreshAutosOnCameraIdle;
    Runnable autoSelectRunnable;
    private StreamClient streamClient;
    private int rideTypeId;
    private DeepLinkAction deepLinkAction;
    private boolean campaignSuccess;
    private BroadcastReceiver campaignReceiver;
    private Runnable countdownRunnable;
    private int bannerDisplayCount;
    private boolean bannerShown;

    /**
     * Picks one ride-end image by matching the feedback view type against each ordinal. If no
     * ordinal matches, no image is shown, but the emergency mode, title and action view are still
     * updated below.
     */
    private void applyRideEndFeedbackImage() {
        if (Data.userData != null) {
            if (Data.currentCustomerInfo.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_1.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_1);
            } else if (Data.currentCustomerInfo.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_2.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_2);
            } else if (Data.currentCustomerInfo.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_3.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_3);
            } else if (Data.currentCustomerInfo.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_4.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_4);
            } else if (Data.currentCustomerInfo.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                showThumbsUpAnimation();
            }
            checkEmergencyMode(Data.currentCustomerInfo.getEmergencyMode());
            updateTitleForMode();
            topBar.actionView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the route polyline while the ride is in progress.
     */
    private void refreshRoutePolyline() {
        // Only redraws while in P_IN_RIDE. The old polyline is removed before the new one is
        // added, so a single route line remains on the map.
        if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
            if (this.routePolylineOptions != null) {
                if (this.routePolyline != null) {
                    this.routePolyline.remove();
                }
                this.routePolyline = googleMap.addPolyline(this.routePolylineOptions);
            }
            // Runs even when no route options have been stored.
            drawRoutePolylines();
        }
    }

    private void hideDropMarker() {
        bottomLayout4.setVisibility(View.GONE);
        if(customerMarker != null){
            customerMarker.remove();
            // Setting the marker to null makes repeated calls skip the marker removal.
            customerMarker = null;
        }
    }

    /**
     * Any existing push dialog is dismissed first, so at most one is shown. The drawer is closed
     * so the dialog is not covered by it.
     */
    private void showPushDialogIfNeeded() {
        try {
            dismissPushDialog(false);
            if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            // The default "{}" parses to an empty object. Its missing deepindex reads as -1, so it
            // takes the dialog branch.
            String pushDialogContent = Prefs.with(this).getString("push_dialog_content", "{}");
            JSONObject jsonObject = new JSONObject(pushDialogContent);
            if ((jsonObject.optInt("deepindex", -1)) == AppLinkIndex.REINVITE_USERS.getOrdinal()) {
                // Reinvite pushes are not shown as a dialog; the stored content is cleared.
                pushDialog = null;
                jsonObject.optString("image", jsonObject.optString("picture", ""));
                // The stored content is reset to "{}" so the same push is not handled again.
                Prefs.with(this).save("push_dialog_content", "{}");
            } else {
                PushDialog dialog = new PushDialog(this, new PushDialog.Callback() {
                    @Override
                    public void onButtonClick(int deepindex, String link, int Id) {
                        // An empty link means an in-app deep link, identified by deepindex and Id.
                        // Any other link is opened as a URL.
                        if("".equalsIgnoreCase(link)){
                            Data.pushDeepIndex = deepindex;
                            // Id is saved as its decimal string.
                            Prefs.with(HomeActivity.this).save("sp_restaurant_id_to_deep_link", "" + Id);
                            deepLinkAction.openPendingDeepLink(HomeActivity.this, getPickupLatLng());

                        }else {
                            Utils.openUrl(HomeActivity.this, link);
                        }
                    }
                });

                dialog.show(pushDialogContent);
                pushDialog = dialog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty prefix falls back to the default sharing string. For example, names [A, B, C] give
     * "<prefix>A and 2 others.", [A, B] give "<prefix>A and 1 other.", and null or empty names
     * give just the prefix.
     */
    private void updateSharingText(String sharingBased, ArrayList<String> contactNames) {
        sharingBased = sharingBased.equalsIgnoreCase("") ? getResources().getString(R.string.sharing_your_ride_with) : sharingBased;
        messageBuilder = new StringBuilder();
        messageBuilder.append(sharingBased);
        if (contactNames != null) {
            if (contactNames.size() > 0) {
                messageBuilder.append(contactNames.get(0));
            }
            if (contactNames.size() > 1) {
                if (contactNames.size() == 2) {
                    messageBuilder.append(" and " + (contactNames.size() - 1) + " other.");
                } else {
                    messageBuilder.append(" and " + (contactNames.size() - 1) + " others.");
                }
            }
        }

        // The Runnable reads the messageBuilder field when it runs, not when it is posted. A
        // second call made before it runs replaces the builder, so both posts show the newer text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharingText.setText(messageBuilder);
            }
        });
    }

    /**
     * Resolves the address for center in this order: saved place, then cached address, then a
     * geocode request. Each earlier source that yields text clears hitGoogleServer so that no
     * request is made.
     */
    private void updateAddressField(final LatLng center, final TextView addressTv, final ProgressWheel pw, final PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {

        try {

            boolean hitGoogleServer = true;
            // While pendingFlag is set and the remote-pickup pref is 1, the geocode request is
            // skipped.
            if (pendingFlag && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
                hitGoogleServer = false;
            }
            SearchResult address = HomeUtil.getSavedPlace(this, center, true);

            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                if (address != null) {
                    hitGoogleServer = false;
                    addressTv.setText(address.getDisplayName(this));
                    // In PICKUP mode the same text is mirrored into dropAddressText and
                    // couponCodeText so all three fields agree.
                    if(placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP){
                        dropAddressText.setText(address.getDisplayName(this));
                        couponCodeText.setText(address.getDisplayName(this));
                        Data.currentCustomerInfo.setPickupSearchResult(address);
                    }
                    // The favorite heart reflects saved-place state only for the pickup field.
                    if(addressTv == pickupText){
                        favoriteIcon.setImageResource(R.drawable.ic_heart_filled);
                        favoriteIcon.setTag("liked");
                    }

                } else {
                    String cachedAddress = Data.currentCustomerInfo.getCachedAddress(center);
                    if (!TextUtils.isEmpty(cachedAddress)) {
                        hitGoogleServer = false;
                        addressTv.setText(cachedAddress);
                        if(placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP){
                            dropAddressText.setText(cachedAddress);
                            couponCodeText.setText(cachedAddress);
                        }
                    } else {
                        if(addressTv == pickupText){
                            favoriteIcon.setImageResource(R.drawable.ic_heart);
                            favoriteIcon.setTag("");
                        }
                        // Under the same pendingFlag/pref condition the pickup is labelled
                        // "Current Location"; otherwise it is stored with an empty address until
                        // geocoding fills it.
                        Data.currentCustomerInfo.setPickupAddress(pendingFlag && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 ?
                                "Current Location" : "", center);
                        // The pref defaults to 1, so geocoding while roaming stays on unless it is
                        // explicitly set to 0.
                        if(Prefs.with(this).getInt("customer_hit_geocode_free_roam", 1) != 0) {
                            addressTv.setText(Data.currentCustomerInfo.getPickupSearchResult().getAddress());
                            addressTv.setHint(R.string.enter_pickup);
                        }
                        else{
                            hitGoogleServer = false;
                            addressTv.setHint(R.string.enter_pickup);
                            addressTv.setText(Data.currentCustomerInfo.getPickupSearchResult().getAddress());

                            if(placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP){
                            dropAddressText.setHint(R.string.enter_pickup);
                            dropAddressText.setText("");
                            couponCodeText.setHint(R.string.enter_pickup);
                            couponCodeText.setText("");
                            }
                        }
                    }
                }
            } else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode ||
                    PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
                    PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode ||
                    PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                // During assigning or an active ride, a saved place fills the drop only if no drop
                // is set yet. It replaces the pickup only if nothing is cached for it.
                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP
                        && address != null
                        && (Data.currentCustomerInfo.getDropLatLng() == null || TextUtils.isEmpty(Data.currentCustomerInfo.getDropAddress()))
                ) {
                    Data.currentCustomerInfo.setDropLatLng(address.getLatLng());
                    Data.currentCustomerInfo.setDropName(address.getName());
                    Data.currentCustomerInfo.setDropAddress(address.getAddress());
                } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP
                        && address != null
                        && TextUtils.isEmpty(Data.currentCustomerInfo.getCachedAddress(address.getLatLng()))) {
                    Data.currentCustomerInfo.setPickupSearchResult(address);
                }

                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP &&
                        Data.currentCustomerInfo.getDropLatLng() != null &&
                        !TextUtils.isEmpty(Data.currentCustomerInfo.getDropAddress())) {
                    hitGoogleServer = false;
                    // When address is null, destinationName keeps the value from an earlier call.
                    if(address != null)
                    destinationName = address.getDisplayName(this);
                    if(destinationName.length() == 0){
                        addressTv.setText(Data.currentCustomerInfo.getDropAddress());
                    } else {
                        addressTv.setText(destinationName);
                    }
                } else if (placeSearchMode ==
                        PlaceSearchListFragment.PlaceSearchMode.PICKUP &&
                        !TextUtils.isEmpty(Data.currentCustomerInfo.getCachedAddress(center))) {
                    hitGoogleServer = false;
                    if (address != null) {
                        addressTv.setText(address.getDisplayName(this));
                    } else {
                        addressTv.setText(Data.currentCustomerInfo.getCachedAddress(center));
                    }
                }
            }

            // With no ProgressWheel supplied, a full loading dialog is shown instead.
            if (hitGoogleServer) {
                if (pw != null) {
                    pw.setVisibility(View.VISIBLE);
                } else {
                    DialogPopup.showLoadingDialog(HomeActivity.this, getString(R.string.loading));
                }
                // The text is cleared so that the "getting address" hint is visible while the
                // request runs.
                addressTv.setText("");
                addressTv.setHint(R.string.getting_address);

                GoogleJungleCaching.instance.hitGeocode(center, (response, individualAddressResponse) -> {

                        try {
                            String responseAddress = "";
                            if (response != null) {
                                responseAddress = MapUtils.parseGeocodeResponse(response).getAddress();
                            } else if (individualAddressResponse != null) {
                                responseAddress = individualAddressResponse;
                            } else {
                                // When neither response form is present, null is written to the
                                // field and, for pickup, to the stored pickup address.
                                responseAddress = null;
                            }


                            addressTv.setText(responseAddress);

                            if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                                addressTv.setHint(getResources().getString(R.string.enter_pickup));
                                dropAddressText.setHint(getResources().getString(R.string.enter_pickup));
                                dropAddressText.setText(responseAddress);
                                couponCodeText.setHint(getResources().getString(R.string.enter_pickup));
                                couponCodeText.setText(responseAddress);
                                Data.currentCustomerInfo.setPickupAddress(responseAddress, center);
                            } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                                addressTv.setHint(getResources().getString(R.string.enter_destination));
                                Data.currentCustomerInfo.setDropAddress(responseAddress);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Both progress indicators are cleared whether or not parsing succeeded.
                        if (pw != null) {
                            pw.setVisibility(View.GONE);
                        }
                        DialogPopup.dismissLoadingDialog();
                });


            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows drop stations from the bike-rental region. If several regions match, the last one in
     * the list wins.
     */
    private void showRentalDropStations() {

        progressDialog = new Dialog(this);
        progressDialog.setTitle(R.string.drop_stations);
        progressDialog.setContentView(R.layout.layout_rental_destination);
        RecyclerView rvRents = progressDialog.findViewById(R.id.recycler_view_rental_station);
        rvRents.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        List<Region> regions = Data.currentCustomerInfo.getRegions();
        List<Region.Stations> stations = new ArrayList<>();
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                stations = regions.get(i).getStations();
            }
        }


        // With no stations a toast is shown and the dialog is never displayed.
        if (stations.size() <= 0) {
            Utils.showToast(this, getString(R.string.no_nearby_drop_off_stations));
        } else {
            RentalStationAdapter rsAdapter =
                    new RentalStationAdapter(this, stations);
            rvRents.setAdapter(rsAdapter);
            Objects.requireNonNull(progressDialog.getWindow()).setGravity(Gravity.CENTER);
            Objects.requireNonNull(progressDialog.getWindow()).setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();
        }

    }

    /**
     * Slides the view down 20 scaled pixels over 200 ms. Because fillAfter is false the view snaps
     * back, so its final place is set through topMargin (98 scaled) when the animation ends.
     */
    private void animateViewDown(final ViewGroup parentView, final View view,
                                 final boolean setFrontFirst, final boolean animateUp) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, (int) (20f * ASSL.yScale()));
        anim.setDuration(200);
        anim.setFillAfter(false);
        view.clearAnimation();
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (setFrontFirst) {
                    // Moves the parent's first child to the top of the drawing order before the
                    // view settles.
                    parentView.bringChildToFront(parentView.getChildAt(0));
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (98f * ASSL.yScale());
                view.setLayoutParams(params);

                if (animateUp) {
                    // Optionally chains the upward slide, which ends at a topMargin of 80 scaled.
                    animateViewUp(view, setFrontFirst);
                }
            }
        });
        view.startAnimation(anim);
    }

    private void animateViewUp(final View view, final boolean fromWaiting) {
        // Mirror of the downward slide. The background chosen at the end depends on fromWaiting.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.yScale()));
        anim.setDuration(200);
        anim.setFillAfter(false);
        view.clearAnimation();
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                if (fromWaiting) {
                    view.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                } else {
                    view.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
                }
                view.clearAnimation();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (80f * ASSL.yScale());

                view.setLayoutParams(params);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Created lazily once and reused, so the callbacks are registered a single time.
     */
    private ApiCampaignAvailRequest getCampaignAvailRequest() {
        if (campaignAvailRequest == null) {
            campaignAvailRequest = new ApiCampaignAvailRequest(this, new ApiCampaignAvailRequest.Callback() {
                @Override
                public void onFailure() {
                    showMainLayout();
                }

                @Override
                public void onNoRetry(View view) {
                    showMainLayout();
                }

                @Override
                public void onRetry(View view) {
                    // Retry issues the availability request again.
                    requestCampaignAvailability();
                }

                @Override
                public void onCampaignTextReceived() {
                    try {
                        bottomLayout.setVisibility(View.GONE);
                        campaignPanel.setVisibility(View.VISIBLE);
                        if(Data.currentCustomerInfo.getCampaigns().getCurrentCampaign() != null) {
                            campaignTitle.setText(Data.currentCustomerInfo.getCampaigns().getCurrentCampaign().getTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCampaignImageReceived(int type, String actionUrl, String imageUrl, int width, int height) {
                    try {
                    // Once a campaign cancel has succeeded, later images are ignored and the main
                    // layout is shown.
                    if(!campaignSuccess && !"".equalsIgnoreCase(imageUrl)) {
                        // Scales the image to 90% of the smaller screen scale. For example, width
                        // 400 with scales 1.0 and 1.2 gives 400 * 0.9 = 360 px.
                        float scale = Math.min(ASSL.xScale(), ASSL.yScale()) * 0.9f;
                        Picasso.with(HomeActivity.this).load(imageUrl)
                                .resize((int) (width * scale), (int) (scale * height))
                                .centerCrop()
                                .into(getCampaignTarget(type, actionUrl));
                    } else {
                        showMainLayout();
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMainLayout();
                    }
                }
            } );
        }
        return campaignAvailRequest;
    }

    /**
     * Lazily created once, like the availability request.
     */
    private ApiCampaignRequestCancel getCampaignRequestCancel() {
        if (campaignCancelApi == null) {
            campaignCancelApi = new ApiCampaignRequestCancel(this, new ApiCampaignRequestCancel.Callback() {
                @Override
                public void onFailure() {
                    showMainLayout();

                }

                @Override
                public void onNoRetry(View view) {
                    showMainLayout();
                }

                @Override
                public void onRetry(View view) {
                    loadCampaign();
                }

                @Override
                public void onSuccess() {
                    // This flag blocks any campaign image that arrives afterwards.
                    campaignSuccess = true;
                    showMainLayout();
                }
            });
        }
        return campaignCancelApi;
    }

    /**
     * P_ASSIGNING is not treated as active here, only the states after a driver is assigned.
     */
    private boolean isRideActive() {
        return passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL ||
                passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED ||
                passengerScreenMode == PassengerScreenMode.P_IN_RIDE;
    }

    private void showRideConfirmation() {
        resetTip(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Removes any previous confirmation dialog so that two are never stacked. Adding the
        // transaction to the back stack lets back dismiss it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(RideConfirmationDialog.class.getSimpleName());

        if(prev != null) ft.remove(prev);

        ft.addToBackStack(null);

        DialogFragment dialogFragment = RideConfirmationDialog.newInstance(buildRideConfirmRequest(isRequestLevelOneActive()));
        dialogFragment.show(ft, RideConfirmationDialog.class.getSimpleName());
    }

    private void loadRideBanner() {
        // Without customer info there is no banner to read, so nothing is changed.
        if(Data.currentCustomerInfo == null){
            return;
        }

        // Both banner containers are hidden first, so that at most one of them becomes visible
        // once the bitmap loads.
        bannerLayoutAlt.setVisibility(View.GONE);
        bannerCard.setVisibility(View.GONE);
        if (Data.currentCustomerInfo.getBanner() != null && !bannerShown) {

            // The Target is kept in a field because Picasso holds targets only weakly. A target
            // held only by a local variable could be collected before the bitmap arrives.
            bannerTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A scheduled ride shows the banner in bannerLayoutAlt using bannerImage.
                    // Otherwise it goes in bannerCard using bannerImageAlt.
                    if(isRideScheduled()){
                        bannerLayoutAlt.setVisibility(View.VISIBLE);
                        bannerImage.setImageBitmap(bitmap);
                    }
                    else{
                        bannerCard.setVisibility(View.VISIBLE);
                        bannerImageAlt.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // The banner is decoded at 337.5 x 76.5 dp and center-cropped to fill that box.
            Picasso.with(this)
                    .load(Data.currentCustomerInfo.getBanner().getImageUrl())
                    .resize(Utils.dpToPx(this,337.5f), Utils.dpToPx(this,76.5f))
                    .centerCrop()
                    .into(bannerTarget);

        }
    }

}
