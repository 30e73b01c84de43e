package product.clicklabs.jugnoo.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.mimevo.analytics.GAUtils;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.Constants;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.NotesDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import production.movex.customer.R;

public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
		SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	public static Location lastLocation;
	public static PassengerScreenMode passengerScreenMode;
	public static AppInterruptHandler appInterruptHandler;
	RelativeLayout initialSearchBar;
	TextView fareAmountText;
	private RelativeLayout specialPickupLayout;
	private TextWatcher tipTextWatcher;
	private ImageView safetyInfoImage;
	RelativeLayout destSearchBar;
	LinearLayout surgeContainer;
	TextView addComplimentText;
	private TextView specialPickupTitle;
	private ConstraintLayout rideTypeConfirmLayout;
	private ImageView safetyInfoClose;
	TextView pickupText;
	RelativeLayout requestFinalLayout;
	LinearLayout viewInvoiceLayout;
	private TextView specialPickupDesc;
	private ImageView rideTypeImage;
	private ImageView safetyInfoImageOld;
	TextView destinationText;
	RelativeLayout inRideInfoLayout;
	LinearLayout sendInvitesLayout;
	private Button specialPickupConfirmButton;
	private TextView rideTypeInfo;
	private ImageView safetyInfoCloseOld;
	private int pendingCount;
	TextView pickupRentalOutstationText;
	TextView inRidePromoName;
	LinearLayout paymentModeConfirmLayout;
	private Button specialPickupLocationBtn;
	private TextView rideTypeRateInfo;
	ImageView dropCrossIcon;
	TextView fareFactorText;
	DiscreteScrollView badgesScroll;
	private Button rideTypeConfirmButton;
	ProgressWheel loadingWheel;
	RelativeLayout finalDropLocationClickLayout;
	LinearLayout badgesContainer;
	private MySpinner specialPickupSpinner;
	private TextView hourlyPackageText;
	Button initialMyLocationBtn;
	TextView finalDropLocationText;
	RelativeLayout plusBadgeLayout;
	private boolean cameraSettling;
	private TextView multipleStopsText;
	Button changeLocalityBtn;
	ImageView finalDropEditIcon;
	RatingBarMenuFeedback feedbackRatingBar;
	private TextView safeText;
	Polyline animatedPolyline;
	Button changeLocalityMyLocation;
	ProgressWheel finalDropProgress;
	TextView whatImproveText;
	private TextView chatDriverButton;
	private TextView oneWayTripText;
	private Fragment activeFragment;
	Button confirmMyLocationBtn;
	Button customerInRideLocationBtn;
	TextView otherErrorText;
	private RelativeLayout chatLayout;
	private TextView roundTripsText;
	LinearLayout requestMainLayout;
	LinearLayout inRideDriverInfoLayout;
	NonScrollGridView feedbackReasonsGrid;
	private TextView chatCountText;
	private TextView advanceBookingsText;
	RelativeLayout campaignPanel;
	ImageView driverPhotoView;
	FeedbackReasonsAdapter feedbackReasonsAdapter;
	TextView campaignTitle;
	TextView driverNameDetailText;
	BadgesAdapter badgesAdapter;
	private TextView userNotVerifiedText;
	private ApiFetchUserAddress fetchUserAddressApi;
	TextView totalFareText;
	TextView driverCarText;
	EditText feedbackEditText;
	TextView totalFareValueText;
	TextView driverStatusText;
	Button submitFeedbackButton;
	TextView includesText;
	TextView driverRatingText;
	Button skipFeedbackButton;
	public RelativeLayout containerLayout;
	Button cancelCampaignButton;
	TextView termsText;
	TextView scrollText;
	public RelativeLayout scheduleRideContainer;
	private Button endRideButton;
	RecyclerView rideTypesRecycler;
	RelativeLayout driverRatingLayout;
	TextView changeLocalityText;
	private FrameLayout coordinatorLayout;
	private Button lockRideButton;
	RideTypesAdapter rideTypesAdapter;
	RelativeLayout offerConfirmLayout;
	private TextView sendInvitesText;
	PromoCoupon appliedPromo;
	private Button unlockRideButton;
	TextView stopsBesidesDropText;
	RelativeLayout addedTipLayout;
	private TextView sendInvitesSubText;
	Button damageButton;
	TextView stopsBesidesDropAssigningText;
	RelativeLayout notesLayout;
	private TextView thumbsDownText;
	private RelativeLayout rentalInRideLayout;
	TextView stopsBesidesDropInRideText;
	Button cancelRideButton;
	private TextView thumbsUpText;
	public ASSL screenScaler;
	private RecyclerView bidsRecycler;
	private LinearLayout rentalEndRideLayout;
	TextView stopsBesidesDropOldText;
	Button addMoneyButton;
	private TextView cancellationText;
	private BidsPlacedAdapter bidsAdapter;
	private TextView endRideText;
	Timer timer;
	RelativeLayout googleAttrLayout;
	Button callDriverButton;
	private TextView paymentModeValueText;
	private RelativeLayout thumbsTypeLayout;
	private View rentalAnimationView;
	ImageView googleAttrCross;
	Button tipDriverButton;
	private TextView offersConfirmText;
	private LinearLayout ratingFeedbackTypeLayout;
	private Button customerLocationButton;
	ImageView confirmDropLocationEdit;
	Button addTipEndRideButton;
	private TextView fareEstimateConfirmText;
	private TextView tipAmountText;
	TextView googleAttrText;
	ImageView moreOptionsIcon;
	private TextView poolInfoText;
	private TextView editTipText;
	RelativeLayout locationErrorLayout;
	RelativeLayout finalDropLocationParent;
	private TextView couponAppliedText;
	private TextView removeTipText;
	RelativeLayout searchContainerNew;
	RelativeLayout locationErrorSearchBar;
	RelativeLayout greatLayout;
	private TextView rideEndWithImageText;
	public boolean refreshPending;
	RelativeLayout destSearchBarNew;
	TimerTask timerTask;
	RelativeLayout assigningLayout;
	LinearLayout totalFareLayout;
	private RelativeLayout changeLocalityLayout;
	RelativeLayout initialSearchBarNew;
	RelativeLayout assigningNormalLayout;
	TextView paymentOptionValueText;
	private RelativeLayout poolInfoBarLayout;
	CallbackManager facebookCallbackManager;
	TextView destSearchTextNew;
	RelativeLayout assigningBiddingLayout;
	TextView rupeeText;
	private RelativeLayout rideEndWithImageLayout;
	TextView initialSearchTextNew;
	RelativeLayout bidTimerLayout;
	TextView freeRidesForLifeText;
	private View poolInfoBarAnimView;
	public boolean scheduleRideEnabled;
	ImageView dropCrossNewIcon;
	TextView findingDriverText;
	ImageView paymentOptionIcon;
	private View findDriverAnimationView;
	public SlidingBottomPanelV4 slidingBottomPanel;
	public boolean showScheduleRideTutorial;
	ImageView dropAddNewIcon;
	TextView bidTimerText;
	ImageView thumbsUpGif;
	private AnimationDrawable findDriverAnimation;
	ImageView dropAddNewConfirmIcon;
	private ProgressWheel bidTimerProgress;
	ImageView offerConfirmImage;
	private ImageView thumbsDownImage;
	private RecyclerView vehiclesConfirmRecycler;
	LinearLayout confirmOption2Layout;
	TextView cancelRideInitialText;
	ImageView notesImage;
	private ImageView thumbsUpImage;
	LinearLayout bidValueLayout;
	TextView raiseBidValueText;
	PopupMenu popupMenu;
	private ImageView endRideTypeImage;
	EditText bidValueEditText;
	public DrawerLayout drawerLayout;
	Button raiseOfferFareButton;
	TextView vehicleNameText;
	private ImageView paymentModeConfirmImage;
	private long lastThumbsUpTime;
	MenuBar menuBar;
	TextView raiseFareMinusText;
	ImageView vehicleImage;
	private ImageView rideEndWithImage;
	private ImageView likePickupIcon;
	private SearchLocationDB searchLocationDb;
	private View slidingExtraView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle bundle) {
		// The saved language is applied before the layout is inflated, so the views load strings
		// for that locale.
		super.onCreate(bundle);
		searchLocationDb = DBObject.INSTANCE.getSearchLocationDb();
		DBCoroutine.INSTANCE.setDatabase(searchLocationDb);
		String languageLocal = LocaleHelper.getLanguage(this);
		Locale myLocale = new Locale(languageLocal);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		GAUtils.trackScreenView("Rides Home ");
		Data.currentActivity = HomeActivity.class.getName();
		try {
			// If inflating the layout fails, a popup closes the activity. The return stops the
			// setup because none of the views below would exist.
			setContentView(R.layout.activity_home);
		} catch (Exception e) {
			e.printStackTrace();
			DialogPopup.alertPopupWithListener(HomeActivity.this, "", getResources().getString(R.string.insert_sd_card), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return;
		}
		// The working location starts from the location saved at login.
		Data.latitude = Data.loginLatitude;
		Data.longitude = Data.loginLongitude;
		AutoData autoData = Data.autoData;
		// Decides the bid-ride layout. Later, this selects which search container is shown.
		isBidRide = autoData != null && autoData.isBidRide();
		facebookCallbackManager = CallbackManager.Factory.create();
		appInterruptHandler = this;

		showAllDrivers = Prefs.with(HomeActivity.this).getInt("showAllDrivers", 0);
		showDriverInfo = Prefs.with(HomeActivity.this).getInt("showDriverInfo", 0);

		scheduleRideEnabled = Prefs.with(HomeActivity.this).getBoolean("schedule_ride_enabled", false);
		// Copies the stored schedule setting onto the selected service type as 1 or 0.
		if(Data.autoData!=null && Data.autoData.getServiceTypeSelected()!=null)
			Data.autoData.getServiceTypeSelected().setScheduleAvailable(scheduleRideEnabled?1:0);

		showScheduleRideTutorial = Prefs.with(HomeActivity.this).getBoolean("show_tut_schedule_ride", true);

		// All ride-state flags are reset on each creation so that nothing carries over from an
		// earlier instance.
		initialized = false;
		destinationSelected = false;
		isRouteDrawn = false;
		cameraCentered = false;
		driverMarkersShown = false;
		assigningFailed = false;
		isDriverAssigned = false;
		rideRequestClickLocked = false;
		coordinatorLayout = (FrameLayout) findViewById(R.id.coordinatorLayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// The screen scaler uses a 1134 by 720 reference size for the layout.
		screenScaler = new ASSL(HomeActivity.this, coordinatorLayout, 1134, 720, false);

		menuBar = new MenuBar(this, drawerLayout);
		slidingBottomPanel = new SlidingBottomPanelV4(this, drawerLayout);
		topBar = new TopBar(this, drawerLayout);

		mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);

		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(HomeActivity.this);
		mapFragment = ((TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		isMapReady = false;

		density = getResources().getDisplayMetrics().density;
		passengerMainLayout = (RelativeLayout) findViewById(R.id.passengerMainLayout);
		initialLayout = (RelativeLayout) findViewById(R.id.initialLayout);
		changeLocalityLayout = (RelativeLayout) findViewById(R.id.changeLocalityLayout);
		LinearLayout changeLocalityInner = (LinearLayout) findViewById(R.id.linearlayoutChangeLocalityInner);
		changeLocalityText = (TextView) findViewById(R.id.textViewChangeLocality);
		changeLocalityText.setTypeface(Fonts.light(HomeActivity.this));
		changeLocalityMyLocation = (Button) findViewById(R.id.buttonChangeLocalityMyLocation);
		stopsBesidesDropText = (TextView)findViewById(R.id.tvStopsBesidesDropNewUi);
		stopsBesidesDropOldText = (TextView)findViewById(R.id.tvStopsBesidesDropOldUi);
		initialMyLocationBtn = (Button) findViewById(R.id.initialMyLocationBtn);
		confirmMyLocationBtn = (Button) findViewById(R.id.confirmMyLocationBtn);
		changeLocalityBtn = (Button) findViewById(R.id.changeLocalityBtn);
		changeLocalityBtn.setTypeface(Fonts.medium(HomeActivity.this));
		initialMyLocationBtn.setVisibility(View.VISIBLE);
		changeLocalityLayout.setVisibility(View.GONE);
		rideNowImage = (ImageView) findViewById(R.id.imageViewRideNow);
		inAppCampaignImage = (ImageView) findViewById(R.id.imageViewInAppCampaign);
		inAppCampaignImage.setVisibility(View.GONE);
		requestMainLayout = (LinearLayout) findViewById(R.id.linearLayoutRequestMain);
		requestMainLayout.setVisibility(View.VISIBLE);
		campaignPanel = (RelativeLayout) findViewById(R.id.relativeLayoutInAppCampaignRequest);
		campaignPanel.setVisibility(View.GONE);
		campaignTitle = (TextView) findViewById(R.id.textViewInAppCampaignRequest);
		campaignTitle.setTypeface(Fonts.light(HomeActivity.this));
		cancelCampaignButton = (Button) findViewById(R.id.buttonCancelInAppCampaignRequest);
		cancelCampaignButton.setTypeface(Fonts.medium(HomeActivity.this));
		rideTypesRecycler = (RecyclerView) findViewById(R.id.rvRideTypes);
		rideTypesRecycler.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
		searchContainer = (RelativeLayout) findViewById(R.id.relativeLayoutSearchContainer);
		initialSearchBar = (RelativeLayout) findViewById(R.id.relativeLayoutInitialSearchBar);
		destSearchBar = (RelativeLayout) findViewById(R.id.relativeLayoutDestSearchBar);
		pickupText = (TextView) findViewById(R.id.textViewInitialSearch);
		pickupRentalOutstationText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
		pickupText.setTypeface(Fonts.medium(HomeActivity.this));

		destinationText = (TextView) findViewById(R.id.textViewDestSearch);
		pickupRentalOutstationText = (TextView) findViewById(R.id.tvPickupRentalOutstation);
		destinationText.setTypeface(Fonts.medium(HomeActivity.this));
		pickupRentalOutstationText.setTypeface(Fonts.medium(HomeActivity.this));
		likePickupIcon = (ImageView) findViewById(R.id.ivLikePickup);
		likeDropIcon = (ImageView) findViewById(R.id.ivLikeDrop);
		likePickupIcon.setVisibility(getLikeVisibility());
		likeDropIcon.setVisibility(View.GONE);
		loadingWheel = (ProgressWheel) findViewById(R.id.progressBarInitialSearch);
		loadingWheel.setVisibility(View.GONE);
		dropCrossIcon = (ImageView) findViewById(R.id.imageViewDropCross);
		dropCrossIcon.setVisibility(View.GONE);
		greatLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGreat);
		thumbsUpGif = (ImageView) findViewById(R.id.imageViewThumbsUpGif);
		confirmDropLocationEdit = (ImageView) findViewById(R.id.imageViewConfirmDropLocationEdit);
		rideEndWithImageLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRideEndWithImage);
		rideEndWithImageText = (TextView) findViewById(R.id.textViewRideEndWithImage);
		rideEndWithImageText.setTypeface(Fonts.regular(HomeActivity.this));
		endRideSkipButton = (Button) findViewById(R.id.buttonEndRideSkip);
		endRideSkipButton.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		endRideInviteButton = (Button) findViewById(R.id.buttonEndRideInviteFriends);
		endRideInviteButton.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		rideEndWithImage = (ImageView) findViewById(R.id.imageViewRideEndWithImage);
		googleAttrLayout = (RelativeLayout) findViewById(R.id.relativeLayoutGoogleAttr);
		googleAttrCross = (ImageView) findViewById(R.id.imageViewGoogleAttrCross);
		googleAttrText = (TextView) findViewById(R.id.textViewGoogleAttrText);
		googleAttrText.setTypeface(Fonts.regular(HomeActivity.this));
		googleAttrLayout.setVisibility(View.GONE);
		poolSharingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPoolSharing);
		fellowRiderText = (TextView) findViewById(R.id.textViewFellowRider);
		fellowRiderText.setTypeface(Fonts.regular(HomeActivity.this));
		confirmBottomLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmBottom);
		confirmRequestLayout = (RelativeLayout) findViewById(R.id.relativeLayoutConfirmRequest);
		confirmRequestLayout.setVisibility(View.GONE);
		totalFareLayout = (LinearLayout) findViewById(R.id.relativeLayoutTotalFare);
		rupeeText = (TextView) findViewById(R.id.textViewRupee);
		rupeeText.setTypeface(Fonts.regular(HomeActivity.this));
		freeRidesForLifeText = (TextView) findViewById(R.id.tvFreeRidesForLife);
		freeRidesForLifeText.setTypeface(Fonts.regular(HomeActivity.this));
		confirmRequestButton = (Button) findViewById(R.id.buttonConfirmRequest);
		confirmRequestButton.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		paymentModeConfirmLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentModeConfirm);
		paymentModeConfirmImage = (ImageView) findViewById(R.id.imageViewPaymentModeConfirm);
		paymentModeValueText = (TextView) findViewById(R.id.textViewPaymentModeValueConfirm);
		paymentModeValueText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		offersConfirmText = (TextView) findViewById(R.id.textViewOffersConfirm);
		offersConfirmText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		fareEstimateConfirmText = (TextView) findViewById(R.id.textVieGetFareEstimateConfirm);
		fareEstimateConfirmText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		offerConfirmImage = (ImageView) findViewById(R.id.imageViewOfferConfirm);
		notesImage = (ImageView) findViewById(R.id.imageViewNotes);
		offerConfirmImage.setVisibility(View.GONE);
		notesImage.setVisibility(View.GONE);
		offerConfirmLayout = (RelativeLayout) findViewById(R.id.linearLayoutOfferConfirm);
		notesLayout = (RelativeLayout) findViewById(R.id.rlNotes);
		poolInfoBarLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPoolInfoBar);
		poolInfoBarAnimView = findViewById(R.id.viewPoolInfoBarAnim);
		poolInfoBarAnimView.setVisibility(View.VISIBLE);
		poolInfoText = (TextView) findViewById(R.id.textViewPoolInfo1);
		couponAppliedText = (TextView) findViewById(R.id.tv_coupon_applied);
		poolInfoText.setTypeface(Fonts.regular(HomeActivity.this));
		couponAppliedText.setTypeface(Fonts.regular(HomeActivity.this), Typeface.BOLD);
		if (Data.isMenuTagEnabled(MenuInfoTags.OFFERS)) {
			offerConfirmLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ivOfferConfirmDiv).setVisibility(View.VISIBLE);
		} else {
			offerConfirmLayout.setVisibility(View.GONE);
			findViewById(R.id.ivOfferConfirmDiv).setVisibility(View.GONE);
		}
		locationErrorLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLocationError);
		locationErrorSearchBar = (RelativeLayout) findViewById(R.id.relativeLayoutLocationErrorSearchBar);
		((TextView) findViewById(R.id.textViewLocationErrorSearch)).setTypeface(Fonts.regular(HomeActivity.this));
		locationErrorLayout.setVisibility(View.GONE);

		((TextView) findViewById(R.id.textViewThanks)).setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		assigningLayout = (RelativeLayout) findViewById(R.id.assigningLayout);
		assigningNormalLayout = (RelativeLayout) findViewById(R.id.rlAssigningNormal);
		assigningBiddingLayout = (RelativeLayout) findViewById(R.id.rlAssigningBidding);
		stopsBesidesDropAssigningText = (TextView) findViewById(R.id.tvStopsBesidesDropNewUiAssigning);
		bidTimerLayout = (RelativeLayout) findViewById(R.id.rlBidTimer);
		findingDriverText = (TextView) findViewById(R.id.textViewFindingDriver);
		findingDriverText.setTypeface(Fonts.regular(HomeActivity.this), Typeface.BOLD);

		bidTimerProgress = (ProgressWheel)findViewById(R.id.pwBidTimer);
		bidTimerText = (TextView)findViewById(R.id.tvBidTimer);
		bidTimerText.setTypeface(Fonts.regular(HomeActivity.this));

		cancelRideInitialText = (TextView) findViewById(R.id.tvInitialCancelRide);
		cancelRideInitialText.setTypeface(Fonts.medium(HomeActivity.this));

		raiseOfferFareButton = (Button) findViewById(R.id.bRaiseOfferFare);
		raiseOfferFareButton.setTypeface(Fonts.regular(HomeActivity.this));
		raiseOfferFareButton.setVisibility(View.GONE);

		raiseBidButtonLayout = (LinearLayout)findViewById(R.id.llRaiseBidButton);
		raiseFareMinusText = (TextView) findViewById(R.id.tvRaiseFareMinus);
		raiseFareMinusText.setTypeface(Fonts.regular(HomeActivity.this));

		raiseFarePlusText = (TextView) findViewById(R.id.tvRaiseFarePlus);
		raiseFarePlusText.setTypeface(Fonts.regular(HomeActivity.this));

		raiseBidValueText = (TextView) findViewById(R.id.tvRaiseBidValue);
		raiseBidValueText.setTypeface(Fonts.regular(HomeActivity.this));

		findDriverAnimationView = findViewById(R.id.findDriverJugnooAnimation);
		if(findDriverAnimationView instanceof ImageView){
			findDriverAnimation = (AnimationDrawable) findDriverAnimationView.getBackground();
		}

		bidsRecycler = (RecyclerView) findViewById(R.id.rvBidsIncoming);
		bidsRecycler.setHasFixedSize(false);
		bidsRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.VERTICAL, false));
		bidsAdapter = new BidsPlacedAdapter(HomeActivity.this, bidsRecycler, this);
		bidsRecycler.setAdapter(bidsAdapter);
		bidsRecycler.setVisibility(View.GONE);

		findingDriverLayout = (LinearLayout)findViewById(R.id.llFindingADriver);

		assigningDropLocationParent = (RelativeLayout) findViewById(R.id.relativeLayoutAssigningDropLocationParent);
		pickupAssigningText = (TextView) findViewById(R.id.tvPickupAssigning);
		pickupAssigningText.setTypeface(Fonts.regular(HomeActivity.this));
		pickupAssigningText.setText("");
		dropAssigningText = (TextView) findViewById(R.id.tvDropAssigning);
		dropAssigningText.setTypeface(Fonts.regular(HomeActivity.this));
		dropAssigningText.setText("");

		requestFinalLayout = (RelativeLayout) findViewById(R.id.requestFinalLayout);

		stopsBesidesDropInRideText = (TextView) findViewById(R.id.tvStopsBesidesDropNewUiInRide);

		inRideInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInRideInfo);
		inRidePromoName = (TextView) findViewById(R.id.textViewInRidePromoName);
		inRidePromoName.setTypeface(Fonts.medium(HomeActivity.this));
		surgeContainer = (LinearLayout) findViewById(R.id.linearLayoutSurgeContainer);
		fareFactorText = (TextView) findViewById(R.id.textViewInRideFareFactor);
		fareFactorText.setTypeface(Fonts.regular(HomeActivity.this));
		finalDropLocationClickLayout = (RelativeLayout) findViewById(R.id.relativeLayoutFinalDropLocationClick);
		finalDropLocationText = (TextView) findViewById(R.id.textViewFinalDropLocationClick);
		finalDropLocationText.setTypeface(Fonts.regular(HomeActivity.this));
		finalDropLocationText.setText("");
		finalDropEditIcon = (ImageView) findViewById(R.id.imageViewFinalDropLocationEdit);
		finalDropEditIcon.setVisibility(View.GONE);
		finalDropProgress = (ProgressWheel) findViewById(R.id.progressBarFinalDropLocation);
		finalDropProgress.setVisibility(View.GONE);
		customerInRideLocationBtn = (Button) findViewById(R.id.customerInRideMyLocationBtn);
		inRideDriverInfoLayout = (LinearLayout) findViewById(R.id.linearLayoutInRideDriverInfo);
		driverPhotoView = (ImageView) findViewById(R.id.imageViewInRideDriver);
		driverNameDetailText = (TextView) findViewById(R.id.textViewInRideDriverName);
		driverNameDetailText.setTypeface(Fonts.medium(HomeActivity.this));
		driverCarText = (TextView) findViewById(R.id.textViewInRideDriverCarNumber);
		driverCarText.setTypeface(Fonts.medium(HomeActivity.this), Typeface.BOLD);
		driverStatusText = (TextView) findViewById(R.id.textViewInRideState);
		driverStatusText.setTypeface(Fonts.regular(HomeActivity.this));
		driverRatingText = (TextView) findViewById(R.id.textViewDriverRating);

		termsText = (TextView)findViewById(R.id.tvTermsAndConditions);
		driverRatingText.setTypeface(Fonts.regular(HomeActivity.this));
		termsText.setTypeface(Fonts.regular(HomeActivity.this), Typeface.BOLD);
		driverRatingLayout = (RelativeLayout)findViewById(R.id.relativeLayoutDriverRating);
		cancellationText = (TextView) findViewById(R.id.textViewCancellation);
		cancellationText.setTypeface(Fonts.medium(HomeActivity.this));
		totalFareText = (TextView) findViewById(R.id.textViewTotalFare);
		totalFareText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		totalFareValueText = (TextView) findViewById(R.id.textViewTotalFareValue);
		totalFareValueText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		includesText = (TextView) findViewById(R.id.textViewIncludes);
		includesText.setTypeface(Fonts.regular(HomeActivity.this));
		cancelRideButton = (Button)findViewById(R.id.buttonCancelRide);
		cancelRideButton.setTypeface(Fonts.medium(HomeActivity.this));
		moreOptionsIcon = (ImageView) findViewById(R.id.ivMoreOptions);
		addedTipLayout = (RelativeLayout) findViewById(R.id.layout_added_tip);
		tipAmountText = (TextView) findViewById(R.id.tvTipAmount);
		tipAmountText.setTypeface(Fonts.medium(HomeActivity.this));
		editTipText = (TextView) findViewById(R.id.tvEditTip);
		editTipText.setTypeface(Fonts.medium(HomeActivity.this));
		removeTipText = (TextView) findViewById(R.id.tvRemoveTip);
		removeTipText.setTypeface(Fonts.medium(HomeActivity.this));
		// Shared by the edit tip and remove tip links
		View.OnClickListener tipClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.tvEditTip) {
					showTipDialog();
				} else if (id == R.id.tvRemoveTip) {
					getDriverTipInteractor().removeTip();
				}
			}
		};
		editTipText.setOnClickListener(tipClickListener);
		removeTipText.setOnClickListener(tipClickListener);

		addMoneyButton = (Button) findViewById(R.id.buttonAddMoneyToWallet);
		addMoneyButton.setTypeface(Fonts.medium(HomeActivity.this));
		callDriverButton = (Button) findViewById(R.id.buttonCallDriver);
		callDriverButton.setTypeface(Fonts.medium(HomeActivity.this));
		tipDriverButton = (Button) findViewById(R.id.buttonTipDriver);
		addTipEndRideButton = (Button) findViewById(R.id.buttonAddTipEndRide);

		tipDriverButton.setTypeface(Fonts.medium(HomeActivity.this));
		addTipEndRideButton.setTypeface(Fonts.medium(HomeActivity.this));

		finalDropLocationParent = (RelativeLayout) findViewById(R.id.relativeLayoutFinalDropLocationParent);

		containerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutContainer);
		scheduleRideContainer = (RelativeLayout) findViewById(R.id.scheduleRideContainer);
		paymentOptionValueText = (TextView) findViewById(R.id.textViewIRPaymentOptionValue);
		paymentOptionValueText.setTypeface(Fonts.regular(HomeActivity.this));

		paymentOptionIcon = (ImageView) findViewById(R.id.imageViewIRPaymentOption);
		sendInvitesLayout = (LinearLayout) findViewById(R.id.linearLayoutSendInvites);
		sendInvitesText = (TextView) findViewById(R.id.textViewSendInvites);
		sendInvitesText.setTypeface(Fonts.medium(HomeActivity.this), Typeface.BOLD);
		sendInvitesSubText = (TextView) findViewById(R.id.textViewSendInvites2);
		sendInvitesSubText.setTypeface(Fonts.medium(HomeActivity.this));

		searchLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
		centreLocationRl = (RelativeLayout)findViewById(R.id.centreLocationRl);
		RelativeLayout pinEtaRotateLayout = (RelativeLayout)findViewById(R.id.relativeLayoutPinEtaRotate);
		ImageView centreLocationPin = (ImageView) findViewById(R.id.centreLocationPin);
		centerPinMarginImage = (ImageView) findViewById(R.id.imageViewCenterPinMargin);

		centrePinEtaText = (TextView)findViewById(R.id.textViewCentrePinETA);
		centrePinEtaText.setTypeface(Fonts.regular(HomeActivity.this));
		((TextView)findViewById(R.id.textViewCentrePinETAMin)).setTypeface(Fonts.regular(HomeActivity.this));

		endRideReviewLayout = (RelativeLayout) findViewById(R.id.endRideReviewRl);
		rideSummaryScroll = (ScrollView) findViewById(R.id.scrollViewRideSummary);
		rideSummaryContainer = (LinearLayout) findViewById(R.id.linearLayoutRideSummaryContainer);
		rideSummaryLayout = (LinearLayout) findViewById(R.id.linearLayoutRideSummary);
		rsTotalFareValueText = (TextView) findViewById(R.id.textViewRSTotalFareValue);
		rsTotalFareValueText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		((TextView)findViewById(R.id.textViewRSTotalFare)).setTypeface(Fonts.regular(HomeActivity.this));
		fareAmountText = (TextView) findViewById(R.id.textViewRSCashPaidValue);
		addComplimentText = (TextView)findViewById(R.id.tvAddCompliment);
		fareAmountText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		((TextView)findViewById(R.id.textViewRSCashPaid)).setTypeface(Fonts.regular(HomeActivity.this));

		viewInvoiceLayout = (LinearLayout) findViewById(R.id.linearLayoutRSViewInvoice);
		((TextView)findViewById(R.id.textViewRSInvoice)).setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		((TextView)findViewById(R.id.textViewRSRateYourRide)).setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		endRideTypeImage = (ImageView)findViewById(R.id.ivEndRideType);

		thumbsDownImage = (ImageView)findViewById(R.id.imageViewThumbsDown);
		thumbsUpImage = (ImageView)findViewById(R.id.imageViewThumbsUp);
		thumbsDownText = (TextView)findViewById(R.id.textViewThumbsDown);
		thumbsDownText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);
		thumbsUpText = (TextView)findViewById(R.id.textViewThumbsUp);
		thumbsUpText.setTypeface(Fonts.bold(HomeActivity.this), Typeface.BOLD);

		payOnlineLayout = (LinearLayout)findViewById(R.id.llPayOnline);

		payOnlineCard = (CardView)findViewById(R.id.cvPayOnline);
		payOnlineText = (TextView)findViewById(R.id.tvPayOnline);
		payOnlineText.setTypeface(payOnlineText.getTypeface(), Typeface.BOLD);
		payOnlineInText = (TextView)findViewById(R.id.tvPayOnlineIn);
		feedbackMainLayout = (LinearLayout)findViewById(R.id.llFeedbackMain);
		addTipLayout = (LinearLayout)findViewById(R.id.llAddTip);
		((TextView)findViewById(R.id.tvTipDriver)).setTypeface(((TextView)findViewById(R.id.tvTipDriver)).getTypeface(), Typeface.BOLD);
		tipFirstText = (TextView)findViewById(R.id.tvTipFirst);
		tipSecondText = (TextView)findViewById(R.id.tvTipSecond);
		tipThirdText = (TextView)findViewById(R.id.tvTipThird);
		driverNameText = (TextView)findViewById(R.id.driverName);
		skipTipText = (TextView)findViewById(R.id.tvSkipTip);
		tipOtherValueEdit = (PrefixedEditText)findViewById(R.id.etTipOtherValue);
		payTipButton = (Button)findViewById(R.id.bPayTip);
		tipOtherValueEdit.clearFocus();
		payViaUpiLayout = (LinearLayout)findViewById(R.id.llPayViaUpi);
		vehicleNameText = (TextView) findViewById(R.id.textViewVehicleName);
		vehicleNameText.setTypeface(Fonts.medium(HomeActivity.this));
		vehicleImage = (ImageView)findViewById(R.id.imageViewVehicle);

		tipFirstText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each preset tip view carries its amount as a Double tag. A tag of any other type
				// would throw here.
				tipAmount = (Double) view.getTag();
				updateTipViews(true);
			}
		});

		tipSecondText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipAmount = (Double) view.getTag();
				updateTipViews(true);
			}
		});

		tipThirdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipAmount = (Double) view.getTag();
				updateTipViews(true);
			}
		});

		skipTipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Data.autoData.getEndRideData().setSkipTip(1.0);
				switchPassengerScreen(passengerScreenMode);
			}
		});

		payTipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Data.autoData == null || Data.autoData.getEndRideData() == null)
					return;

				// A tip must be positive before any payment is attempted.
				if(tipAmount<=0.0){
					Utils.showToast(HomeActivity.this,getString(R.string.please_select_some_amount));
					return;
				}

				// For card-paid rides, the user first picks how to pay for the tip.
				if(Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.STRIPE_CARDS.getOrdinal()){
					getPaymentOptionDialog().show(Data.autoData.getEndRideData().getPaymentMode(), getString(R.string.pay_for_tip_using));
				}
				else {
					getDriverTipInteractor().addTip(tipAmount, -1);
				}
			}
		});
		tipTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Text that does not parse, including empty text, leaves the previous tip
					// amount unchanged.
					tipAmount = Double.parseDouble(editable.toString());
					updateTipViews(false);
				} catch (Exception e) {
				}
			}
		};
		tipOtherValueEdit.addTextChangedListener(tipTextWatcher);
		chatLayout = (RelativeLayout)findViewById(R.id.rlChatDriver);
		chatDriverButton = (TextView)findViewById(R.id.bChatDriver);
		chatDriverButton.setOnClickListener(this);
		chatCountText = (TextView) findViewById(R.id.tvChatCount);
		chatCountText.setTypeface(Fonts.regular(HomeActivity.this));

		feedbackRatingBar = (RatingBarMenuFeedback)findViewById(R.id.ratingBarRSFeedback);
		badgesScroll = (DiscreteScrollView) findViewById(R.id.badges);
		badgesContainer = (LinearLayout) findViewById(R.id.badgesNormal);
		plusBadgeLayout = (RelativeLayout) findViewById(R.id.plus_badge);
		feedbackRatingBar.setScore(0f, false);

		whatImproveText = (TextView)findViewById(R.id.textViewRSWhatImprove);
		whatImproveText.setTypeface(Fonts.light(HomeActivity.this));
		otherErrorText = (TextView)findViewById(R.id.textViewRSOtherError);
		otherErrorText.setTypeface(Fonts.light(HomeActivity.this));
		feedbackReasonsGrid = (NonScrollGridView) findViewById(R.id.gridViewRSFeedbackReasons);
		specialPickupLayout = (RelativeLayout)findViewById(R.id.rlSpecialPickup);
		specialPickupLocationBtn = (Button) findViewById(R.id.specialPickupLocationBtn);
		specialPickupSpinner = (MySpinner) findViewById(R.id.simpleSpinner);
		specialPickupTitle = (TextView) findViewById(R.id.tvSpecialPicupTitle);
		specialPickupTitle.setTypeface(Fonts.regular(HomeActivity.this));
		specialPickupDesc = (TextView) findViewById(R.id.tvSpecialPicupDesc);
		specialPickupDesc.setTypeface(Fonts.medium(HomeActivity.this));
		RelativeLayout selectedPickupLayout = (RelativeLayout)findViewById(R.id.rlSelectedPickup);
		TextView selectedPickupText = (TextView) findViewById(R.id.tvSelectedPickup);
		ImageView specialPickupArrow = (ImageView)findViewById(R.id.ivSpecialPickupArrow);
		specialPickupConfirmButton = (Button) findViewById(R.id.bSpecialPicupConfirmRequest);
		specialPickupConfirmButton.setTypeface(Fonts.bold(HomeActivity.this),Typeface.BOLD);

		specialPickupAdapter = new SpecialPickupItemsAdapter(HomeActivity.this, hoverInfoList);
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				specialPickupSpinner.setDropDownWidth((int) (ASSL.scale() * 550.0F));
				specialPickupSpinner.setDropDownVerticalOffset((int) (ASSL.scale() * 1.0F));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			specialPickupSpinner.setAdapter(specialPickupAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		specialPickupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		specialPickupSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes the server's hover info list. Coordinates arrive as
				// strings and are parsed.
				LatLng latLng = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getLatitude()),
						Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getLongitude()));
				Data.autoData.getPickupSearchResult().setLatitude(latLng.latitude);
				Data.autoData.getPickupSearchResult().setLongitude(latLng.longitude);
				Log.e("pickuplogging", "special pickup spin itemsel" + Data.autoData.getPickupLatLng());
				getPickupRegionHelper().setPickup(latLng);
				// This flag is set before the camera animates to the chosen special pickup point.
				cameraSettling = true;
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0F), getAnimationDelay(), null);
				updatePickupMarker();
				// The special pickup name is prefixed with a trailing ", " to the resolved pickup
				// address.
				specialPickupPrefix = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(position).getText() + ", ";
				String address = specialPickupPrefix + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
				pickupText.setText(address);
				initialSearchTextNew.setText(address);
				pickupRentalOutstationText.setText(address);

				GAUtils.event("Rides ", "Home ", "Special Pickup Choosed ");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		specialPickupConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rideNowImage.performClick();
			}
		});

		try {
			feedbackReasonsAdapter = new FeedbackReasonsAdapter(HomeActivity.this, Data.autoData.getFeedbackReasons(), new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
				@Override
				public void onReasonSelectionChanged(boolean checked, String reason) {
					if (!checked && otherErrorText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))) {
						otherErrorText.setText("");
					}
				}

				@Override
				public void onCommentsVisibilityChanged(int visibility) {
					if (visibility == View.GONE) {
						feedbackEditText.setText("");
						Utils.hideSoftKeyboard(HomeActivity.this);
					}
					findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
				}
			});
			feedbackReasonsGrid.setAdapter(feedbackReasonsAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		feedbackEditText = (EditText)findViewById(R.id.editTextRSFeedback);
		feedbackEditText.setTypeface(Fonts.light(HomeActivity.this));
		submitFeedbackButton = (Button) findViewById(R.id.buttonRSSubmitFeedback);
		submitFeedbackButton.setTypeface(Fonts.medium(HomeActivity.this));
		skipFeedbackButton = (Button) findViewById(R.id.buttonRSSkipFeedback);
		skipFeedbackButton.setTypeface(Fonts.medium(HomeActivity.this));

		scrollText = (TextView) findViewById(R.id.textViewRSScroll);

		whatImproveText.setVisibility(View.GONE);
		feedbackReasonsGrid.setVisibility(View.GONE);
		otherErrorText.setText("");

		showFareEstimateText = (TextView) findViewById(R.id.tvShowFareEstimate);
		showFareEstimateText.setTypeface(Fonts.medium(HomeActivity.this));
		showFareEstimateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
						getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
						// With a single region, expanding the panel also moves the pager to page
						// 1.
						if(Data.autoData != null && Data.autoData.getRegions().size() == 1)
							getSlidingPanel().getViewPager().setCurrentItem(1);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		try {
			if(Data.autoData!=null) {
				sendInvitesText.setText(Data.autoData.getSendInviteText());
				sendInvitesSubText.setText(Data.autoData.getSendInviteSubText());
				// Fare estimate and its divider show only when the flag is exactly "1".
				if(Data.autoData.getFareEstimateFlag().equalsIgnoreCase("1")) {
					fareEstimateConfirmText.setVisibility(View.VISIBLE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
				} else {
					fareEstimateConfirmText.setVisibility(View.GONE);
					findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		vehiclesConfirmRecycler = (RecyclerView) findViewById(R.id.recyclerViewVehiclesConfirmRide);
		vehiclesConfirmRecycler.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
		vehiclesConfirmRecycler.setItemAnimator(new DefaultItemAnimator());
		vehiclesConfirmRecycler.setHasFixedSize(false);

		pokemonInitialIcon = (ImageView) findViewById(R.id.imageViewPokemonOnOffInitial);
		pokemonInitialIcon.setVisibility(View.GONE);
		pokemonConfirmIcon = (ImageView) findViewById(R.id.imageViewPokemonOnOffConfirm);
		pokemonConfirmIcon.setVisibility(View.GONE);
		pokemonEngagedIcon = (ImageView) findViewById(R.id.imageViewPokemonOnOffEngaged);
		pokemonEngagedIcon.setVisibility(View.GONE);

		fabViewInitial = findViewById(R.id.fabViewIntial);
		fabViewFinal = findViewById(R.id.fabViewFinal);

		RelativeLayout slidingBottomParent = (RelativeLayout) findViewById(R.id.relativeLayoutSlidingBottomParent);
		slidingExtraView = findViewById(R.id.viewSlidingExtra);

		rideTypeConfirmLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutRideTypeConfirm);
		rideTypeImage = (ImageView) findViewById(R.id.ivRideTypeImage);
		rideTypeImage.setVisibility(View.GONE);

		rideTypeInfo = (TextView) findViewById(R.id.tvRideTypeInfo);
		rideTypeInfo.setTypeface(Fonts.medium(HomeActivity.this));
		rideTypeRateInfo = (TextView) findViewById(R.id.tvRideTypeRateInfo);
		rideTypeRateInfo.setTypeface(Fonts.regular(HomeActivity.this), Typeface.BOLD);
		hourlyPackageText = (TextView) findViewById(R.id.tvHourlyPackage);
		hourlyPackageText.setTypeface(Fonts.regular(HomeActivity.this));
		multipleStopsText = (TextView) findViewById(R.id.tvMultipleStops);
		multipleStopsText.setTypeface(Fonts.regular(HomeActivity.this));
		safeText = (TextView) findViewById(R.id.tvSafe);
		safeText.setTypeface(Fonts.regular(HomeActivity.this));
		advanceBookingsText = (TextView) findViewById(R.id.tvAdvanceBookings);
		advanceBookingsText.setTypeface(Fonts.regular(HomeActivity.this));
		roundTripsText = (TextView) findViewById(R.id.tvRoundTrips);
		roundTripsText.setTypeface(Fonts.regular(HomeActivity.this));
		oneWayTripText = (TextView) findViewById(R.id.tvOneWayTrip);
		oneWayTripText.setTypeface(Fonts.regular(HomeActivity.this));
		rideTypeConfirmButton = (Button) findViewById(R.id.buttonConfirmRideType);
		rideTypeConfirmButton.setTypeface(Fonts.regular(HomeActivity.this));
		rideTypeConfirmButton.setOnClickListener(view -> topBar.setServiceType(Data.autoData.getServiceTypeSelected(), false));

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void a(View drawerView) {
				Utils.hideKeyboard(HomeActivity.this, pickupText);
				Utils.hideKeyboard(HomeActivity.this, initialSearchTextNew);
				Utils.hideKeyboard(HomeActivity.this, pickupRentalOutstationText);
			}

			@Override
			public void b(View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
		});

		poolInfoBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex() == AppLinkIndex.OPEN_JEANIE.getOrdinal()
							&& fabView != null) {
						fabView.fabMenu.toggle(true);
					} else if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex() != -1
							&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex() != AppLinkIndex.OPEN_COUPONS_DIALOG.getOrdinal()
							&& getSlidingPanel().getRequestRideOptionsFragment().getSelectedCoupon().getId() <= 0) {
						if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.NORMAL.getOrdinal()) {
							Data.deepLinkIndex = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferDeepIndex();
							DeepLinkAction.openDeepLink(HomeActivity.this, getCurrentLatLng());
							GAUtils.event("Rides ", "Home ", "Offers Bar Clicked ");
						}
					} else {
						if (Data.autoData.getRegions().size() == 1)
							slidingBottomPanel.slideOnClick(findViewById(R.id.linearLayoutOffers));
						else if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.NORMAL.getOrdinal())
							slidingBottomPanel.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO, HomeActivity.this, false));
						GAUtils.event("Rides ", "Home ", "Offers Bar Clicked ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		fareEstimateConfirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openFareEstimate();
			}
		});

		offerConfirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// If no coupon is selected, the applied promo is restored before the coupon
					// dialog opens.
					if (slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon().getId() <= 0)
						slidingBottomPanel.getRequestRideOptionsFragment().setSelectedCoupon(appliedPromo);
					slidingBottomPanel.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO, HomeActivity.this, false));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		notesLayout.setOnClickListener(view -> {
			try {
				// An empty or null note hides the note indicator.
				new NotesDialog(this, rideNotes, (pickupNotes) -> {
					rideNotes = pickupNotes;
					if(pickupNotes!=null && !pickupNotes.isEmpty()) {
						notesImage.setVisibility(View.VISIBLE);
					} else {
						notesImage.setVisibility(View.GONE);
					}
				}).show(ProductType.AUTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		paymentModeConfirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slidingBottomPanel.getRequestRideOptionsFragment().getPaymentOptionDialog().show(-1,null);
			}
		});

		inRideDriverInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		endRideButton = (Button) findViewById(R.id.buttonEndRide);
		lockRideButton = (Button) findViewById(R.id.buttonLockRide);
		unlockRideButton = (Button) findViewById(R.id.buttonUnlockRide);
		endRideButton.setOnClickListener(this);
		unlockRideButton.setOnClickListener(this);
		lockRideButton.setOnClickListener(this);
		rentalInRideLayout = (RelativeLayout) findViewById(R.id.layout_rental_in_ride);
		rentalEndRideLayout = (LinearLayout) findViewById(R.id.layout_rental_end_ride);
		endRideText = (TextView) findViewById(R.id.textViewEndRide);
		customerLocationButton = (Button) findViewById(R.id.customerLocation);
		rentalAnimationView = findViewById(R.id.jugnoo_animation);
		damageButton = (Button) findViewById(R.id.damage_button);

		damageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HomeActivity.this, DamageReportActivity.class);
				startActivity(intent);
			}
		});

		rideRequestClickLocked = false;
		rideNowImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// When this server flag is 1, a request needs both a pickup point and a
					// non-empty address for it. Without this check, a ride could be requested from
					// an unresolved pin.
					if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
							&& (Data.autoData.getPickupLatLng() == null || TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())))) {
						Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
						return;
					}
					topBar.rightActionView.setVisibility(View.GONE);
					// The request path runs only once the map exists. Taps made before the map is
					// ready do nothing.
					if (googleMap != null && !rideRequestClickLocked) {
						// If the pickup region helper rejects the pickup point, the not-allowed
						// flow runs instead of a ride request.
						if (getPickupRegionHelper().isRequestAllowed(Data.autoData.getPickupLatLng()))
							requestRide(true, false, false, null);
						else
							onRequestNotAllowed();
						getFabView().closeMenu();
						// Ignore repeated taps for a short while
						rideRequestClickLocked = true;
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								rideRequestClickLocked = false;
							}
						}, 300L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		confirmRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Utils.hideSoftKeyboard(HomeActivity.this);

					if (Prefs.with(HomeActivity.this).getInt("customer_pickup_address_empty_check_enabled", 0) == 1
							&& (Data.autoData.getPickupLatLng() == null || TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())))) {
						Utils.showToast(HomeActivity.this, getString(R.string.please_confirm_you_have_selected_pickup_address));
						return;
					}

					Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
					// The request proceeds if the region does not require a destination, or if it
					// does and a drop point is set. Otherwise only the "destination required"
					// toast is shown.
					if ((region.getDestinationMandatory() == 1 && Data.autoData.getDropLatLng() != null) || region.getDestinationMandatory() == 0) {
						// When this server flag is 1, reverse-bid or fare-mandatory regions need a
						// positive region fare first. With a drop point set, fares are refreshed
						// and the user must tap again.
						if (Prefs.with(HomeActivity.this).getInt("customer_region_fare_check_enabled", 0) == 1 &&
								(region.getReverseBid() == 1 || region.getFareMandatory() == 1) && (region.getRegionFare() == null || region.getRegionFare().getFare() <= 0)) {
							if (Data.autoData.getDropLatLng() == null) {
								Utils.showToast(HomeActivity.this, getString(R.string.destination_required));
							} else {
								refreshRegionFares();
								Utils.showToast(HomeActivity.this, getString(R.string.fares_updated));
							}
							return;
						}
						// The first tap only reveals the pickup bar for confirmation and then
						// returns. A later tap, with the bar visible, goes on to request the ride.
						if (initialSearchBarNew.getVisibility() == View.GONE) {
							initialSearchBarNew.setVisibility(View.VISIBLE);
							dropConfirmShown = true;
							updateDropMarkLayout(1);
							updatePickupVisibility();
							return;
						}
						// The confirmation popup is used only when the server flag is on. It is
						// skipped for reverse-bid and bike-rental regions, which go straight to
						// validation.
						if (Prefs.with(HomeActivity.this).getInt("customer_request_ride_popup", 0) == 1 && region.getReverseBid() != 1
								&& region.getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
							showRideConfirmation();
						} else {
							validateAndProceed();
						}
					} else {
						Utils.showToast(HomeActivity.this, getString(R.string.destination_required));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rideEndWithImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		endRideSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rideEndWithImageLayout.setVisibility(View.GONE);
				// Leaving the image end screen, whether by skipping or by inviting, clears
				// destinations with mode 5.
				clearDestinations(5);
			}
		});

		endRideInviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openShareActivity(false);
				clearDestinations(5);
			}
		});

		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VehicleFareEstimateDialog vehicleFareEstimateDialog = new VehicleFareEstimateDialog();
				vehicleFareEstimateDialog.show(HomeActivity.this, slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
			}
		});

		inAppCampaignImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestCampaignAvailability();
				slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		});

		cancelCampaignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelInAppCampaignRequest();
			}
		});

		campaignPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		likePickupIcon.setTag("");
		likePickupIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty tag makes the tap do nothing. The tag starts empty at the line
				// above.
				if (!TextUtils.isEmpty(likePickupIcon.getTag().toString()))
					return;

				SearchResult result = Data.autoData.getPickupSearchResult();
				// The place cannot be saved until the pickup address has resolved, so the user is
				// asked to wait.
				if (TextUtils.isEmpty(result.getAddress())) {
					Utils.showToast(HomeActivity.this, getString(R.string.please_wait));
					return;
				}
				Intent intent = new Intent(HomeActivity.this, AddPlaceActivity.class);
				intent.putExtra("request_code", result.getPlaceRequestCode());
				intent.putExtra("address", new Gson().toJson(result, SearchResult.class));
				intent.putExtra("direct_confirm", true);
				startActivityForResult(intent, result.getPlaceRequestCode());
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				// Records that the pickup icon started the add-place screen. The drop icon uses 2.
				addPlaceSource = 1;
			}
		});

		likeDropIcon.setTag("");
		likeDropIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(likeDropIcon.getTag().toString()))
					return;

				String dropAddress = Data.autoData.getDropAddress();
				// The visible destination text is passed as the place name only when it differs
				// from the raw drop address. Otherwise the name is left empty.
				String destName = dropAddress.equalsIgnoreCase(destinationText.getText().toString()) ? ""
						: destinationText.getText().toString();
				// Reads the drop point directly, so this needs a drop location to be set.
				SearchResult result = new SearchResult(destName, dropAddress, "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude);

				if (TextUtils.isEmpty(result.getAddress())) {
					Utils.showToast(HomeActivity.this, getString(R.string.please_wait));
					return;
				}
				Intent intent = new Intent(HomeActivity.this, AddPlaceActivity.class);
				intent.putExtra("request_code", result.getPlaceRequestCode());
				intent.putExtra("address", new Gson().toJson(result, SearchResult.class));
				intent.putExtra("direct_confirm", true);
				startActivityForResult(intent, result.getPlaceRequestCode());
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				addPlaceSource = 2;
			}
		});

		// Tapping a search bar either brings it to the front or opens the place search
		initialSearchBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					ViewGroup layout = ((ViewGroup) initialSearchBar.getParent());

					// When the destination bar is child index 1 of their shared parent and no drop
					// point is set, the tap swaps the two bars instead of opening the search. The
					// destination hint then reflects whether a destination is required.
					if (layout.indexOfChild(destSearchBar) == 1 && Data.autoData.getDropLatLng() == null) {
						animateSearchBarUp(layout, initialSearchBar, true, true);
						animateSearchBarDown(layout, destSearchBar, false, true);

						// Pool rides and regions that require a destination show "destination
						// required". All others show the softer "enter destination" hint.
						if(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
								&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() != 1) {
							destinationText.setText(getResources().getString(R.string.enter_destination));
							destSearchTextNew.setText(getResources().getString(R.string.enter_destination));
						} else {
							destinationText.setText(getResources().getString(R.string.destination_required));
							destSearchTextNew.setText(getResources().getString(R.string.destination_required));
						}
						destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
						destSearchTextNew.setTextColor(getResources().getColor(R.color.text_color_light));
					} else {
						openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		destSearchBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ViewGroup layout = ((ViewGroup) destSearchBar.getParent());
					// Swapping on a destination tap is skipped for bid rides. Bike rentals open
					// the rental drop stations instead of the place search.
					if (layout.indexOfChild(initialSearchBar) == 1 && Data.autoData.getDropLatLng() == null
							&& !isBidRide) {
						animateSearchBarDown(layout, destSearchBar, true, true);
						animateSearchBarUp(layout, initialSearchBar, false, true);
					} else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
						showRentalDropStations();
						isBikeRentalSelected = false;
					} else {
						openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		pickupRentalOutstationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}
		});

		dropCrossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Clearing the drop resets the point, the address, the address id, the stored
					// entered destination and all extra stops, then refreshes offers.
					Data.autoData.setDropLatLng(null);
					Data.autoData.setDropAddress("");
					Data.autoData.setDropAddressId(0);
					destinationSelected = false;
					if(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()
							&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() != 1) {
						destinationText.setText(R.string.enter_destination);
						destSearchTextNew.setText(R.string.enter_destination);
					} else {
						destinationText.setText(R.string.destination_required);
						destSearchTextNew.setText(R.string.destination_required);
					}
					dropCrossIcon.setVisibility(View.GONE);
					likeDropIcon.setVisibility(View.GONE);
					((ViewGroup) initialSearchBar.getParent()).bringChildToFront(initialSearchBar);
					setSearchBarDown(destSearchBar, false);
					setSearchBarUp(initialSearchBar, true);
					Prefs.with(HomeActivity.this).saveString("entered_destination", "");
					Data.autoData.getDropStops().clear();
					slidingBottomPanel.getRequestRideOptionsFragment().refreshOffers();
					onDropCleared();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		googleAttrCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				googleAttrLayout.setVisibility(View.GONE);
			}
		});
		changeLocalityBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}
		});

		locationErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					hideLocationError();
					moveCameraToLocation(Data.autoData.getLastKnownLatLng());
					refreshNearbyDrivers(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		locationErrorSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
				hideLocationError();
			}
		});

		freeRidesForLifeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuAdapter.onClickAction(MenuInfoTags.FREE_RIDES_NEW.getTag(), 0, 0, HomeActivity.this, getCurrentLatLng());
			}
		});

		cancellationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		raiseOfferFareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Data.autoData.getRaiseBidEnabled()==1) {
					raiseBid();
				}
			}
		});

		raiseFareMinusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bid floor falls back to the stored minimum unless the region supplies a
				// fare.
				double minBidValue = Prefs.with(HomeActivity.this).getFloat("min_region_fare", 20.0F);
				if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid()==1
						&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionFare() != null) {
					// For reverse-bid regions with a fare, the floor becomes 80% of the base fare,
					// rounded up. For example, a base fare of 95 gives ceil(76.0) = 76. Otherwise
					// the stored "min_region_fare" is used, which defaults to 20.
					minBidValue = Math.ceil(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionFare().getBaseFare() * 0.8);
				}
				double bidIncrement = getBidIncrement();

				// A step down is applied only if the result stays at or above the floor. For
				// example, with a bid of 80, an increment of 5 and a floor of 76, the result would
				// be 75, so it is refused and a toast is shown.
				if (Data.autoData.getBidValue() - bidIncrement >= minBidValue) {
					Data.autoData.setBidValue(Data.autoData.getBidValue() - bidIncrement);
					raiseBidValueText.setText(Utils.formatCurrency(Data.autoData.getCurrency(),Data.autoData.getBidValue()));
					// The raise button is enabled only while the bid differs from the initial bid.
					// Stepping back to the starting value disables it again.
					raiseOfferFareButton.setEnabled(Data.autoData.getInitialBidValue() != Data.autoData.getBidValue());
				}
				else{
					Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_less_than_min_value));
				}
			}
		});

		raiseFarePlusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double maxBidValue = Prefs.with(HomeActivity.this).getFloat("max_region_fare", 5000.0F);
				if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid()==1
						&& slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionFare() != null) {
					// For reverse-bid regions with a fare, the ceiling becomes ten times the base
					// fare, rounded up. For example, a base fare of 95 gives 950. Otherwise the
					// stored "max_region_fare" is used, which defaults to 5000.
					maxBidValue = Math.ceil(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionFare().getBaseFare() * 10.0);
				}
				double bidIncrement = getBidIncrement();

				// A step up is applied only if the result stays at or below the ceiling. For
				// example, with a bid of 948, an increment of 5 and a ceiling of 950, the result
				// would be 953, so it is refused.
				if (Data.autoData.getBidValue() + bidIncrement <= maxBidValue) {
					Data.autoData.setBidValue(Data.autoData.getBidValue() + bidIncrement);
					raiseBidValueText.setText(Utils.formatCurrency(Data.autoData.getCurrency(),Data.autoData.getBidValue()));
					raiseOfferFareButton.setEnabled(Data.autoData.getInitialBidValue() != Data.autoData.getBidValue());
				}
				else{
					Utils.showToast(HomeActivity.this, getString(R.string.offer_cannot_be_more_than_max_value));
				}
			}
		});

		cancelRideInitialText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cancelling is only attempted while a session id is present.
					if (!"".equalsIgnoreCase(Data.autoData.getSessionId())) {
						cancelCustomerRequest(HomeActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dropAssigningText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editDropLocation(false);
			}
		});

		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		sendInvitesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Data.deepLinkIndex = Data.autoData.getReferralDeepIndex();
					DeepLinkAction.openDeepLink(HomeActivity.this, getCurrentLatLng());
					GAUtils.event("Rides ", "Ride In Progress ", "ReferralClicked ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancelRideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// An empty charges time means there is no charge window. Otherwise the server
					// time, in UTC, is converted to local time and compared with now.
					if (!Data.autoData.getAssignedDriverInfo().getCancellationChargesTime().equalsIgnoreCase("")
							&& System.currentTimeMillis() > DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData.getAssignedDriverInfo().getCancellationChargesTime()))) {
						// Past the free cancellation window, warn about charges first
						new CancellationChargesDialog(HomeActivity.this, new CancellationChargesDialog.Callback() {
							@Override
							public void onNegativeClick() {

							}

							@Override
							public void onDismiss() {

							}

							@Override
							public void onPositiveClick() {
								startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
							}
						}).show(Data.autoData.getCancellationTitle(), Data.autoData.getCancellationMessage());
					} else {
						startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
						overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while checking charges still opens the cancellation screen, so
					// the user is never stuck.
					startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class));
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});

		popupMenu = new PopupMenu(this, moreOptionsIcon);
		popupMenu.getMenuInflater().inflate(R.menu.menu_in_ride, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.cancel) {
					cancelRideButton.performClick();
				}
				return true;
			}
		});
		moreOptionsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
		addMoneyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					MyApplication.getInstance().getWalletCore().addMoney(HomeActivity.this, Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		callDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.callDriver(HomeActivity.this);
			}
		});

		tipDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTipDialog();
			}
		});

		addTipEndRideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTipDialog();
			}
		});

		finalDropLocationClickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// When multiple stops are enabled and the region allows them, the stops editor
					// opens instead of the single-drop edit.
					if (Data.autoData.isMultipleStopsEnabled() && slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getMultipleStopsAllowed() == 1) {
						openMultiStops();
						return;
					}
					// The drop can be edited only when the assigned driver has not locked it and
					// reverse bid is off.
					if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() != 1 && Prefs.with(HomeActivity.this).getInt("reverse_bid",0) != 1) {
						editDropLocation(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		endRideReviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0 && otherErrorText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))) {
					otherErrorText.setText("");
				}
			}
		});

		feedbackRatingBar.setOnScoreChanged(new RatingBarMenuFeedback.IRatingBarCallbacks() {
			@Override
			public void scoreChanged(float score) {
				try {
					// Converts the star score to a zero-based index into the feedback info list.
					// For example, a score of 4 gives index 3. A score of 0 gives -1, and the list
					// lookups below then throw, which the surrounding catch absorbs.
					int ratingIndex = (int) Math.abs(score)-1;
					submitFeedbackButton.setVisibility(View.VISIBLE);
					feedbackEditText.setText("");
					findViewById(R.id.cvAdditionalComments).setVisibility(View.GONE);
					updateFeedbackReasons(ratingIndex);
					feedbackReasonsAdapter.notifyDataSetChanged();
					plusBadgeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							badgesContainer.setVisibility(View.GONE);
							badgesScroll.setVisibility(View.VISIBLE);
							badgesAdapter = new BadgesAdapter(HomeActivity.this, Data.autoData.getFeedbackInfoList().get(ratingIndex).getImageBadges());
							badgesScroll.setAdapter(badgesAdapter);
							ScaleTransformer.Builder builder = new ScaleTransformer.Builder();
							builder.c(1.5f);
							builder.d(0.8f);
							builder.setPivotX(Pivot.X.CENTER);
							builder.setPivotY(Pivot.Y.CENTER);
							badgesScroll.setItemTransformer(builder.build());
							badgesScroll.setOffscreenItems(3);
							badgesScroll.setItemTransitionTimeMillis(300);
						}
					});

					badgesScroll.setVisibility(View.GONE);
					if (!Data.autoData.getFeedbackInfoList().isEmpty()) {
						addComplimentText.setVisibility(View.VISIBLE);
						addComplimentText.setText(Data.autoData.getFeedbackInfoList().get(ratingIndex).getComplimentText());
						try {
							// The two preview badges appear only when there are more than one. The
							// first two image urls are loaded, cropped to circles.
							if (Data.autoData.getFeedbackInfoList().get(ratingIndex).getImageBadges().size() > 1) {
								Picasso.with(HomeActivity.this).load(Data.autoData.getFeedbackInfoList().get(ratingIndex).getImageBadges().get(0).getImageUrl()).transform(new CircleTransform()).into((ImageView) findViewById(R.id.badge1));
								Picasso.with(HomeActivity.this).load(Data.autoData.getFeedbackInfoList().get(ratingIndex).getImageBadges().get(1).getImageUrl()).transform(new CircleTransform()).into((ImageView) findViewById(R.id.badge2));
								badgesContainer.setVisibility(View.VISIBLE);
							} else {
								badgesContainer.setVisibility(View.GONE);
							}
							// The reasons adapter is replaced with the reasons for this rating, so
							// the reasons and ids read on submit follow the current score.
							feedbackReasonsAdapter = new FeedbackReasonsAdapter(HomeActivity.this, Data.autoData.getFeedbackInfoList().get(ratingIndex).getReasons(), new FeedbackReasonsAdapter.FeedbackReasonsListEventHandler() {
								@Override
								public void onReasonSelectionChanged(boolean checked, String reason) {
									if (!checked && otherErrorText.getText().toString().equalsIgnoreCase(getString(R.string.star_required))) {
										otherErrorText.setText("");
									}
								}

								@Override
								public void onCommentsVisibilityChanged(int visibility) {
									if (visibility == View.GONE) {
										feedbackEditText.setText("");
										Utils.hideSoftKeyboard(HomeActivity.this);
									}
									findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
								}
							});
							feedbackReasonsGrid.setAdapter(feedbackReasonsAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						addComplimentText.setVisibility(View.GONE);
						badgesContainer.setVisibility(View.GONE);
						if (Data.autoData.getFeedbackReasons().size() > 0) {
							// Without per-rating info, the generic reasons are shown only for
							// scores above 0 and up to 3.
							if (score > 0.0F && score <= 3.0F) {
								whatImproveText.setVisibility(View.VISIBLE);
								feedbackReasonsGrid.setVisibility(View.VISIBLE);
							} else {
								hideFeedbackReasons();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		changeLocalityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// When the keyboard opens, the summary scrolls to the submit button so that it stays
		// reachable.
		final KeyboardLayoutListener keyboardLayoutListener = new KeyboardLayoutListener(rideSummaryLayout, scrollText, new KeyboardLayoutListener.KeyBoardStateHandler() {
			@Override
			public void keyboardOpened() {
				rideSummaryScroll.smoothScrollTo(0, submitFeedbackButton.getBottom());
			}

			@Override
			public void keyBoardClosed() {
				feedbackEditText.setHint(getString(R.string.leave_a_comment));
			}
		});
		rideSummaryLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		keyboardLayoutListener.setResizeTextView(false);

		submitFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String comment = feedbackEditText.getText().toString().trim();

					// The score is rounded and made non-negative before use. For example, 3.6
					// becomes 4.
					feedbackRating = Math.abs(Math.round(feedbackRatingBar.getScore()));
					Log.info("rating screen =","= feedbackStr = " + comment + " , rating = " + feedbackRating);
					String reasons = feedbackReasonsAdapter.getSelectedReasons();
					// When a feedback info list exists, reason ids are sent. Otherwise the
					// selected reason texts are sent.
					String selectedReasons = Data.autoData.getFeedbackInfoList() != null ? feedbackReasonsAdapter.getSelectedReasonIds() : reasons;
					feedbackReasonsAdapter.getSelectedBadges();

					// A zero rating blocks submission. Comments are capped at 150 characters after
					// trimming.
					if (feedbackRating == 0) {
						DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.we_take_your_feedback_seriously));
					} else if (comment.length() > 150) {
						feedbackEditText.requestFocus();
						feedbackEditText.setError(getString(R.string.review_must_be_in_150));
					} else {
						submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), feedbackRating, comment, selectedReasons);
						applyRideEndFeedbackImage();
						refreshActiveRide();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		skipFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					skipRating(HomeActivity.this, Data.autoData.getEngagementId());
					refreshActiveRide();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		viewInvoiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (Data.autoData.getEndRideData() != null) {
						showRideEndFragment(0, RideEndFragmentMode.INVOICE);
						GAUtils.event("Rides ", "Feedback ", "View Invoice Clicked ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thumbsUpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					feedbackRating = 5;
					// Thumbs up submits only while online. The time of the submit is recorded.
					if(MyApplication.getInstance().isOnline()) {
						lastThumbsUpTime = System.currentTimeMillis();
						feedbackRating = 5;
						submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), feedbackRating, "", "");
						applyRideEndFeedbackImage();
						GAUtils.event("Rides ", "Ride Finished ", "Thumbs Up Clicked ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thumbsDownImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					feedbackRating = 1;
					submitRating(HomeActivity.this, Data.autoData.getEngagementId(), Data.autoData.getDriverId(), feedbackRating, "", "");
					if (Data.isChatSupportEnabled() || Data.isTicketSupportEnabled(HomeActivity.this)) {
						openChatSupport(false);
					} else {
						if (Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
							startActivity(new Intent(HomeActivity.this, SupportMailActivity.class));
						} else {
							Intent intent = new Intent(HomeActivity.this, SupportActivity.class);
							intent.putExtra("FromBad", 1);
							// The engagement id must parse as an int. If it does not, the
							// exception is caught and the support screen is not opened.
							intent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
							intent.putExtra("product_type", ProductType.AUTO.getOrdinal());
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							GAUtils.event("Rides ", "Ride Finished ", "Thumbs Down Clicked ");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		payOnlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(Data.autoData.getEndRideData()!=null) {
						// M-Pesa is started directly when it is forced or is the ride's payment
						// mode, and only when there is an amount to pay and online payment is
						// enabled. Every other case opens the online payment fragment.
						if ((Prefs.with(HomeActivity.this).getInt("force_mpesa_payment", 0) == 1
								|| Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.MPESA.getOrdinal())
								&& Data.autoData.getEndRideData().toPay > 0.0 &&
								Data.autoData.getEndRideData().getOnlinePaymentEnabled() == 1) {

							initiateRideEndPayment(Data.autoData.getEndRideData().engagementId, PaymentOption.MPESA.getOrdinal());

						} else {
							showRideEndFragment(0, RideEndFragmentMode.ONLINE_PAYMENT);
						}
						GAUtils.event("Rides ", "Ride End ", "Online Payment ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		payViaUpiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Data.autoData!=null && Data.autoData.getEndRideData()!=null &&
						Data.autoData.getEndRideData().toPay>0.0 && passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
					try {
						// The real amount is charged only against the production server
						Uri uri = new Uri.Builder().scheme("upi").authority("pay")
								.appendQueryParameter("pa", Data.autoData.getEndRideData().getUpiHandle())
								.appendQueryParameter("pn", Data.autoData.getEndRideData().payeeName)
								.appendQueryParameter("tr", "" + Data.autoData.getEndRideData().engagementId)
								.appendQueryParameter("tn", "Payment for Ridewell Ride")
								.appendQueryParameter("am", "" + ((Config.getAutosServerUrl().equalsIgnoreCase("https://prod-autos-api.ridewell.example")) ?
										Data.autoData.getEndRideData().toPay : 1.0))
								.appendQueryParameter("cu", "INR")
								.build();
						Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
						upiPayIntent.setData(uri);
						// The result of the UPI app returns under request code 1026.
						startActivityForResult(upiPayIntent, 1026);
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(HomeActivity.this, getString(R.string.upi_supported_app_not_installed));
					}
				}
			}
		});

		View.OnClickListener onPokemonModeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(Prefs.with(HomeActivity.this).getInt("show_pokemon_data", 0) == 1) {
						if(Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
							Prefs.with(HomeActivity.this).saveInt("sp_pokestop_enabled_by_user", 0);
						} else {
							Prefs.with(HomeActivity.this).saveInt("sp_pokestop_enabled_by_user", 1);
						}
						updatePokestopIcons(passengerScreenMode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		pokemonInitialIcon.setOnClickListener(onPokemonModeClick);
		pokemonConfirmIcon.setOnClickListener(onPokemonModeClick);
		pokemonEngagedIcon.setOnClickListener(onPokemonModeClick);
		try {
			// A failure to register the cart receiver is ignored, and setup continues.
			LocalBroadcastManager.getInstance(this).
					registerReceiver(cartBroadcastReceiver, new IntentFilter("fatafat-cart-broadcast"));
		} catch (Exception ignored) {

		}

		thumbsTypeLayout = (RelativeLayout)findViewById(R.id.rlThumbsType);

		ratingFeedbackTypeLayout = (LinearLayout)findViewById(R.id.llRatingFeedbackType);
		tutorialBannerCard = (CardView)findViewById(R.id.cvTutorialBanner);

		tutorialBannerText = (TextView)findViewById(R.id.tvTutorialBanner);
		addedTipText = (TextView)findViewById(R.id.tvAddedTip);
		addedTipText.setVisibility(View.GONE);

		tutorialBannerCross = (ImageView)findViewById(R.id.ivCrossTutorialBanner);
		// Dismissing the banner is stored, so the choice persists.
		tutorialBannerCross.setOnClickListener(view -> {
			tutorialBannerCard.setVisibility(View.GONE);
			Prefs.with(HomeActivity.this).saveBoolean("tutorial_skipped", true);
		});

		tutorialBannerText.setOnClickListener(view -> {
			// The tutorial uses the last live location when there is one, and otherwise the saved
			// location.
			LatLng current = new LatLng(LocationFetcher.getSavedLatitude(HomeActivity.this),LocationFetcher.getSavedLongitude(HomeActivity.this));
			LatLng pickup = lastLocation != null ?
					new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())
					:
					current;
			TutorialInfoDialog.Companion.show(HomeActivity.this, pickup);
		});

		if(Prefs.with(HomeActivity.this).getInt("ride_feedback_rating_bar", 0) == 1) {
			thumbsTypeLayout.setVisibility(View.GONE);
			ratingFeedbackTypeLayout.setVisibility(View.VISIBLE);
		}  else {
			thumbsTypeLayout.setVisibility(View.VISIBLE);
			ratingFeedbackTypeLayout.setVisibility(View.GONE);
		}
		// The menu and the action buttons are refreshed 500 ms later. The new-user flow runs on
		// the next loop pass, and the tutorial overlay after 4 seconds.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					menuBar.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500L);

		slidingExtraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (Data.userData.getSignupTutorial() != null && Data.userData.getSignupTutorial().getShowNewUserFlow().intValue() == 1) {
						startActivity(new Intent(HomeActivity.this, NewUserFlow.class));
						overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0L);

		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (Data.userData.getSignupTutorial() != null
							&& (Data.userData.getSignupTutorial().getShowTutorialOverlay().intValue() == 1
							|| Data.userData.getSignupTutorial().getShowFirstRideOverlay().intValue() == 1)) {
						getTransactionUtils().showTutorialOverlay(HomeActivity.this, containerLayout, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 4000L);

		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					fabView.setFabButtons();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500L);

		try {
			if (Data.getHippoNotificationData() != null) {
				HippoNotificationConfig.f(HomeActivity.this, Data.getHippoNotificationData());
				// The notification data is cleared after use, so it is handled only once.
				Data.setHippoNotificationData(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		userNotVerifiedText = (TextView) findViewById(R.id.tvSnackUserNotVerified);
		userNotVerifiedText.setTypeface(Fonts.regular(HomeActivity.this));
		// The verification banner needs the server flag, user data, and a document status of
		// rejected or not uploaded.
		if (Prefs.with(HomeActivity.this).getInt("show_cust_verification", 0) == 1
				&& Data.userData != null
				&& (Data.autoData.getDocumentStatus() == Constants.DocStatuses.REJECTED.getStatus()
					|| Data.autoData.getDocumentStatus() == Constants.DocStatuses.NOT_UPLOADED.getStatus())) {
			userNotVerifiedText.setVisibility(View.VISIBLE);
			userNotVerifiedText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(HomeActivity.this, AccountActivity.class);
					intent.putExtra(ProfileVerificationFragment.class.getSimpleName(), true);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			});
		} else {
			userNotVerifiedText.setVisibility(View.GONE);
		}

		searchContainerNew = (RelativeLayout)findViewById(R.id.relativeLayoutSearchContainerNew);
		destSearchBarNew = (RelativeLayout)findViewById(R.id.relativeLayoutDestSearchBarNew);
		initialSearchBarNew = (RelativeLayout)findViewById(R.id.relativeLayoutInitialSearchBarNew);
		confirmOption2Layout = (LinearLayout) findViewById(R.id.linearLayoutConfirmOption2);
		bidValueLayout = (LinearLayout)findViewById(R.id.linearLayoutBidValue);
		bidValueEditText = (EditText) findViewById(R.id.editTextBidValue);
		bidValueEditText.setTypeface(Fonts.medium(HomeActivity.this));
		destSearchTextNew = (TextView)findViewById(R.id.textViewDestSearchNew);
		destSearchTextNew.setTypeface(Fonts.medium(HomeActivity.this));
		// The new-style bars forward their taps to the original bars, so both styles share one set
		// of logic.
		initialSearchBarNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initialSearchBar.performClick();
			}
		});
		destSearchBarNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				destSearchBar.performClick();
			}
		});
		dropCrossNewIcon = (ImageView) findViewById(R.id.imageViewDropCrossNew);
		dropAddNewIcon = (ImageView)findViewById(R.id.imageViewDropAddNew);
		dropAddNewConfirmIcon = (ImageView)findViewById(R.id.imageViewDropAddNewConfirm);
		dropCrossNewIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dropCrossIcon.performClick();
			}
		});
		dropAddNewIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMultiStops();
			}
		});
		dropAddNewConfirmIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMultiStops();
			}
		});
		initialSearchTextNew = (TextView)findViewById(R.id.textViewInitialSearchNew);
		initialSearchTextNew.setTypeface(Fonts.medium(HomeActivity.this));
		// Bid rides use the new search container and a white background. Other rides use the
		// original container.
		if(isBidRide){
			searchContainerNew.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.GONE);
			confirmOption2Layout.setBackground(getResources().getDrawable(R.color.white));
		}
		else {
			searchContainerNew.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
			confirmOption2Layout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
		}

		safetyInfoLayout = (ConstraintLayout) findViewById(R.id.constraintLayoutSafetyInfo);
		safetyInfoImage = (ImageView) findViewById(R.id.ivSafetyInfoPicture);
		safetyInfoClose = (ImageView) findViewById(R.id.ivSafetyInfoClose);
		safetyInfoCard = (CardView) findViewById(R.id.cardViewSafetyInfo);

		safetyInfoImageOld = (ImageView) findViewById(R.id.ivSafetyInfoPictureOld);
		safetyInfoCloseOld = (ImageView) findViewById(R.id.ivSafetyInfoCloseOld);

		safetyInfoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSafetyInfoDialog();
			}
		});
		safetyInfoClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				safetyInfoLayout.setVisibility(View.GONE);
				// Either close button records the dismissal so the safety info is not shown again.
				safetyInfoDismissed = true;
			}
		});
		safetyInfoImageOld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSafetyInfoDialog();
			}
		});
		safetyInfoCloseOld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				safetyInfoCard.setVisibility(View.GONE);
				safetyInfoDismissed = true;
			}
		});

		playTutorialVideo();

		// The tutorial screen opens at first login whenever banner text has been stored.
		if(!Prefs.with(this).getString("customer_tutorial_banner_text", "").isEmpty()) {
			Intent tutorialIntent = new Intent(this, TutorialActivites.class);
			tutorialIntent.putExtra(TutorialActivites.class.getSimpleName().concat("position"), "FIRST_LOGIN");
			startActivity(tutorialIntent);
		}
	}
}
