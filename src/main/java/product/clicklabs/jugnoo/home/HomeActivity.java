package product.clicklabs.jugnoo.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.hippo.HippoNotificationConfig;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.FuguCustomActionModel;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.feed.models.FeedCommonResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.TransactionUtils;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.squareup.picasso.Target;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import io.branch.referral.Branch;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.AccountActivity;
import product.clicklabs.jugnoo.AddPlaceActivity;
import product.clicklabs.jugnoo.ChatActivity;
import product.clicklabs.jugnoo.Constants;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.DeleteCacheIntentService;
import product.clicklabs.jugnoo.FareEstimateActivity;
import product.clicklabs.jugnoo.GCMIntentService;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.MultiStopsActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.RideCancellationActivity;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.adapters.AdapterHelper;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiCancelRequest;
import product.clicklabs.jugnoo.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.apis.GoogleJungleCaching;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.BidInfo;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.datastructure.FeedBackInfo;
import product.clicklabs.jugnoo.datastructure.FeedbackReason;
import product.clicklabs.jugnoo.datastructure.LatLngCoordinates;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PendingCall;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.datastructure.RidePath;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment;
import product.clicklabs.jugnoo.fragments.RideSummaryFragment;
import product.clicklabs.jugnoo.fragments.StarSubscriptionCheckoutFragment;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropConfirmation;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.EnterBidDialog;
import product.clicklabs.jugnoo.home.dialogs.InAppCampaignDialog;
import product.clicklabs.jugnoo.home.dialogs.NotesDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PriorityTipDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.dialogs.SavedAddressPickupDialog;
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.MenuInfo;
import product.clicklabs.jugnoo.home.models.RateAppDialogContent;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideEndFragmentMode;
import product.clicklabs.jugnoo.home.models.RideEndGoodFeedbackViewType;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.home.models.VehicleIconSet;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogModeValue;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.promotion.ShareActivity;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.rentals.InstructionDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.rentals.damagereport.DamageReportActivity;
import product.clicklabs.jugnoo.rentals.models.GetLockStatusResponse;
import product.clicklabs.jugnoo.rentals.models.GpsLockStatus;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.CouponType;
import product.clicklabs.jugnoo.retrofit.model.FindADriverResponse;
import product.clicklabs.jugnoo.retrofit.model.MediaInfo;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.room.DBObject;
import product.clicklabs.jugnoo.room.apis.DBCoroutine;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.room.model.SearchLocation;
import product.clicklabs.jugnoo.support.SupportActivity;
import product.clicklabs.jugnoo.support.SupportMailActivity;
import product.clicklabs.jugnoo.support.models.ShowPanelResponse;
import product.clicklabs.jugnoo.t20.T20Dialog;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.tutorials.NewUserFlow;
import product.clicklabs.jugnoo.tutorials.newtutorials.activities.TutorialActivites;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.CustomInfoWindow;
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.FacebookLoginHelper;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.FrameAnimDrawable;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.LatLngInterpolator;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapLatLngBoundsCreator;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.SoundMediaPlayer;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity;
import production.movex.customer.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Main ride screen. It hosts the map, the booking panels and the place search fragments, and it
 * receives the callbacks from the adapters and dialogs it implements.
 *
 * @noinspection FieldCanBeLocal
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler,
        SearchListAdapter.SearchListActionsHandler, OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback,
        ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback, SaveLocationDialog.SaveLocationListener,
        RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope,
        RideConfirmationDialog.RideRequestConfirmListener, DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener,
        EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

	/**
	 * Static and shared by every instance; a new activity starts with whatever value the last one
	 * left unless it assigns it again.
	 */
	public static UserMode userMode;
	/**
	 * Static screen mode shared across instances, so code outside this activity may read a value
	 * set by an earlier instance.
	 */
	public static PassengerScreenMode passengerScreenMode;
	/**
	 * Static handler reference; it may still point at an old instance after recreation until
	 * reassigned, so callers should not assume it matches the current activity.
	 */
	public static AppInterruptHandler appInterruptHandler;
	/**
	 * Static, so there is a single foreground state for the whole process, not one per instance.
	 */
	public static boolean forceModeUpdateOnResume;
	/**
	 * Starts at -1 rather than the int default of 0, so code can tell the "never set" state apart
	 * from any mode the rest of the code assigns, including 0.
	 *
	 * -1 before the first title update, 1 while the emergency title is shown, 0 once the title has
	 * left the in-ride modes.
	 */
	public static int emergencyModeState=-1;
	RelativeLayout initialSearchBar;
	boolean recenterOnUserPending;
	TextView fareAmountText;
	Marker pickupLocationMarker;
	Marker pickupMarker;
	private RelativeLayout specialPickupLayout;
	private TextWatcher tipTextWatcher;
	private ImageView safetyInfoImage;
	private ApiCampaignAvailRequest campaignAvailRequest;
	RelativeLayout destSearchBar;
	LinearLayout surgeContainer;
	TextView addComplimentText;
	Marker driverArrivingMarker;
	private TextView specialPickupTitle;
	private ConstraintLayout rideTypeConfirmLayout;
	private ImageView safetyInfoClose;
	private Target campaignTarget;
	TextView pickupText;
	RelativeLayout requestFinalLayout;
	LinearLayout viewInvoiceLayout;
	Marker customerMarker;
	private TextView specialPickupDesc;
	private ImageView rideTypeImage;
	private ImageView safetyInfoImageOld;
	private String campaignImageUrl;
	TextView destinationText;
	RelativeLayout inRideInfoLayout;
	private LinearLayout payViaUpiLayout;
	LinearLayout sendInvitesLayout;
	Marker destinationMarker;
	Marker driverMarker;
	private Button specialPickupConfirmButton;
	private TextView rideTypeInfo;
	private ImageView safetyInfoCloseOld;
	private int campaignFlag;
	TextView pickupRentalOutstationText;
	TextView inRidePromoName;
	LinearLayout paymentModeConfirmLayout;
	private Button specialPickupLocationBtn;
	private TextView rideTypeRateInfo;
	ImageView dropCrossIcon;
	TextView fareFactorText;
	DiscreteScrollView badgesScroll;
	Polyline routePolyline;
	private Button rideTypeConfirmButton;
	private ApiCampaignRequestCancel campaignCancelApi;
	ProgressWheel loadingWheel;
	RelativeLayout finalDropLocationClickLayout;
	LinearLayout badgesContainer;
	PolylineOptions polylineOptions;
	PolylineOptions routePolylineOptions;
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
	/** The animator looping the trace along the route drawn last; cancelled when another is drawn and at destroy. */
	private ValueAnimator routeAnimator;
	Button changeLocalityMyLocation;
	ProgressWheel finalDropProgress;
	TextView whatImproveText;
	private TextView chatDriverButton;
	private TextView oneWayTripText;
	private Fragment activeFragment;
	Button confirmMyLocationBtn;
	Button customerInRideLocationBtn;
	TextView otherErrorText;
	public RelativeLayout chatLayout;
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
	boolean cameraMoveScheduled;
	TextView totalFareValueText;
	TextView driverStatusText;
	Button submitFeedbackButton;
	private TransactionUtils transactionUtils;
	TextView includesText;
	TextView driverRatingText;
	Button skipFeedbackButton;
	Dialog cancelDialog;
	Dialog rideDialog;
	public RelativeLayout containerLayout;
	Button cancelCampaignButton;
	TextView termsText;
	TextView scrollText;
	public RelativeLayout scheduleRideContainer;
	private Button endRideButton;
	RecyclerView rideTypesRecycler;
	RelativeLayout driverRatingLayout;
	TextView changeLocalityText;
	PushDialog pushDialog;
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
	private DriverTipInteractor driverTipInteractor;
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
	private LinearLayout payOnlineLayout;
	private LinearLayout rentalEndRideLayout;
	TextView stopsBesidesDropOldText;
	Button addMoneyButton;
	private TextView cancellationText;
	private BidsPlacedAdapter bidsAdapter;
	private TextView endRideText;
	/**
	 * A java.util.Timer runs its tasks on its own background thread, so any view work its task
	 * does must be handed back to the main thread.
	 */
	Timer pollTimer;
	Dialog noDriverDialog;
	RelativeLayout googleAttrLayout;
	Button callDriverButton;
	private TextView paymentModeValueText;
	private RelativeLayout thumbsTypeLayout;
	private View rentalAnimationView;
	/**
	 * Task for one of the timers; a TimerTask cannot be scheduled twice, so a fresh instance is
	 * needed each time it is scheduled again.
	 */
	TimerTask driverLocationTask;
	private Dialog lockDialog;
	ImageView googleAttrCross;
	Button tipDriverButton;
	private TextView offersConfirmText;
	private LinearLayout ratingFeedbackTypeLayout;
	private Button customerLocationButton;
	ImageView confirmDropLocationEdit;
	Button addTipEndRideButton;
	private TextView fareEstimateConfirmText;
	private TextView tipAmountText;
	Dialog rentalStationsDialog;
	private Target bannerTarget;
	TextView googleAttrText;
	ImageView moreOptionsIcon;
	private TextView poolInfoText;
	private TextView editTipText;
	Runnable fareRefreshRunnable;
	RelativeLayout locationErrorLayout;
	RelativeLayout finalDropLocationParent;
	private TextView couponAppliedText;
	private TextView removeTipText;
	RelativeLayout searchContainerNew;
	/**
	 * A second Timer, with its own background thread, separate from the first.
	 */
	Timer ridePathTimer;
	RelativeLayout locationErrorSearchBar;
	RelativeLayout greatLayout;
	private TextView rideEndWithImageText;
	public boolean isConfirmScreenOpen;
	public boolean interruptHandled;
	public boolean isDriverAssigned;
	RelativeLayout destSearchBarNew;
	TimerTask ridePathTask;
	public RelativeLayout assigningLayout;
	LinearLayout totalFareLayout;
	private RelativeLayout changeLocalityLayout;
	public boolean confirmRidePending;
	public boolean placeSearchOpen;
	public boolean specialPickupScreenShown;
	RelativeLayout initialSearchBarNew;
	RelativeLayout assigningNormalLayout;
	TextView destSearchTextNew;
	TextView paymentOptionValueText;
	private RelativeLayout poolInfoBarLayout;
	public CallbackManager facebookCallbackManager;
	private LatLng lastLatLng;
	public RelativeLayout assigningBiddingLayout;
	TextView initialSearchTextNew;
	TextView rupeeText;
	private RelativeLayout rideEndWithImageLayout;
	private RateAppDialog rateAppDialog;
	RelativeLayout bidTimerLayout;
	TextView freeRidesForLifeText;
	private View poolInfoBarAnimView;
	boolean driverMarkersShown;
	public boolean isPriceLoaded;
	public boolean scheduleRideEnabled;
	ImageView dropCrossNewIcon;
	/**
	 * A StringBuilder is mutable, so whatever fills it has to reset it before reuse or the text
	 * carries over.
	 */
	StringBuilder messageBuilder;
	TextView findingDriverText;
	ImageView paymentOptionIcon;
	private View findDriverAnimationView;
	public SlidingBottomPanelV4 slidingBottomPanel;
	public boolean showScheduleRideTutorial;
	ImageView dropAddNewIcon;
	/**
	 * A third Timer; each live Timer keeps its thread until cancelled.
	 */
	Timer rideRequestTimer;
	TextView bidTimerText;
	ImageView thumbsUpGif;
	private AnimationDrawable findDriverAnimation;
	ImageView dropAddNewConfirmIcon;
	TimerTask rideRequestTask;
	private ProgressWheel bidTimerProgress;
	ImageView offerConfirmImage;
	private ImageView thumbsDownImage;
	private RecyclerView vehiclesConfirmRecycler;
	LinearLayout confirmOption2Layout;
	TextView cancelRideInitialText;
	ImageView notesImage;
	private ImageView thumbsUpImage;
	/**
	 * A LatLngBounds.Builder grows with each include call and has no reset, so a fresh builder is
	 * needed for each new set of points; build() throws if no point was included.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private VehiclesTabAdapter vehiclesAdapter;
	LinearLayout bidValueLayout;
	TextView raiseBidValueText;
	PopupMenu popupMenu;
	private ImageView endRideTypeImage;
	private Polyline estimateRoutePolyline;
	EditText bidValueEditText;
	// Settings drawer
	public DrawerLayout drawerLayout;
	Button raiseOfferFareButton;
	TextView vehicleNameText;
	private ImageView paymentModeConfirmImage;
	private long lastThumbsUpTime;
	private PolylineOptions routeOptions;
	MenuBar menuBar;
	TextView raiseFareMinusText;
	ImageView pokemonInitialIcon;
	ImageView vehicleImage;
	private ImageView rideEndWithImage;
	private ImageView likePickupIcon;
	private SearchLocationDB searchLocationDb;
	// Top Bar
	TopBar topBar;
	TextView raiseFarePlusText;
	RelativeLayout confirmBottomLayout;
	RelativeLayout confirmRequestLayout;
	private Button confirmRequestButton;
	private Button endRideSkipButton;
	private PokestopHelper pokestopHelper;
	private ImageView likeDropIcon;
	private CardView payOnlineCard;
	FABViewTest fabView;
	LinearLayout raiseBidButtonLayout;
	RelativeLayout searchContainer;
	private LinearLayout feedbackMainLayout;
	private LinearLayout findingDriverLayout;
	private TextView tutorialBannerText;
	private Dialog emergencyDialog;
	private LinearLayout addTipLayout;
	RelativeLayout assigningDropLocationParent;
	private TextView addedTipText;
	private boolean isBannerShown;
	RelativeLayout passengerMainLayout;
	private TextView tipFirstText;
	/**
	 * Null until the map callback delivers it, so map work done earlier has to check it or wait.
	 */
	public GoogleMap googleMap;
	RelativeLayout endRideReviewLayout;
	ImageView centerPinMarginImage;
	private TextView fellowRiderText;
	private TextView tipSecondText;
	private TextView payOnlineInText;
	String noDriverMessage;
	private boolean couponApplied;
	private boolean isBidding;
	TouchableMapFragment mapFragment;
	RelativeLayout centreLocationRl;
	TextView centrePinEtaText;
	private TextView payOnlineText;
	private TextView showFareEstimateText;
	private TextView tipThirdText;
	private TextView skipTipText;
	public MapStateListener mapStateListener;
	private TextView pickupAssigningText;
	RelativeLayout poolSharingLayout;
	private TextView dropAssigningText;
	ScrollView rideSummaryScroll;
	private View slidingExtraView;
	TextView driverNameText;
	RelativeLayout initialLayout;
	LinearLayout rideSummaryContainer;
	private View fabViewInitial;
	private PrefixedEditText tipOtherValueEdit;
	private Animation slideAnimation;
	ImageView rideNowImage;
	boolean addressChanged;
	boolean refreshOnResume;
	private View fabViewFinal;
	private CardView safetyInfoCard;
	private SelectorBitmapLoader bitmapLoader;
	ImageView inAppCampaignImage;
	private ImageView pokemonEngagedIcon;
	boolean cameraMoved;
	TextView rsTotalFareValueText;
	private SpecialPickupItemsAdapter specialPickupAdapter;
	private double selectedTipAmount;
	private ConstraintLayout safetyInfoLayout;
	private int iconRegionId;
	/**
	 * Starts at 2.0 rather than the float default, so it has a usable value before any code
	 * assigns it.
	 */
	private float zoomLevel = 2.0F;
	/**
	 * Explicitly starts at zero, the same as the float default.
	 */
	private float maxZoom = 0.0F;
	public boolean initialized;
	boolean pickupRefreshPending;
	DecimalFormat decimalFormatPrice;
	DecimalFormat decimalFormatDistance;
	/**
	 * Holds the drawn lines; Polyline objects stay on the map until removed, so clearing this list
	 * alone does not erase them.
	 */
	ArrayList<Polyline> routePolylines;
	/**
	 * Options list kept beside the drawn lines; the two lists only match if they are always
	 * updated together.
	 */
	ArrayList<PolylineOptions> coveredPathPolylines;
	boolean cameraCentered;
	boolean dropLocationSet;
	boolean isInitialLoaded;
	boolean isRouteDrawn;
	boolean placeSelected;
	boolean assigningFailed;
	boolean pickupLocationSet;
	private boolean isDriverSearchActive;
	boolean mapTouched;
	private boolean isLocationUpdating;
	boolean zoomedToMyLocation;
	boolean rideRequested;
	public boolean confirmedScreenOpened;
	public boolean isAutoCancel;
	public boolean searchScreenOpen;
	private int locationRetryCount;
	int poolWait;
	int requestCount;
	public boolean dropLocationSearched;
	public boolean isActivityStarting;
	public boolean fromDeepLink;
	/**
	 * Final with no initializer, so every constructor must assign it exactly once, or the class
	 * does not compile.
	 */
	public final int maxFareRetries;
	private String dropAddress2;
	String rideNotes;
	private T20Ops t20Ops;
	private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
	private ArrayList<SearchResult> searchResults;
	private int dropMissingPromptCount;
	public float mapPadding;
	private boolean isEmailVerified;
	private String destinationName;
	public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfoList;
	private String pickupRegionPrefix;
	/**
	 * Markers stay on the map until removed, so dropping them from this list alone leaves them
	 * visible.
	 */
	private ArrayList<Marker> driverMarkers;
	/**
	 * Marker options kept beside the markers; the two are only in step if they are updated
	 * together.
	 */
	private ArrayList<MarkerOptions> driverMarkerOptions;
	private float lastCameraZoom;
	private HippoNotificationConfig hippoConfig;
	/**
	 * One Gson instance can be reused for many conversions, so keeping it here saves building a
	 * new one on every call.
	 */
	public Gson gson;
	public Region activeRegion;
	/** The region and its service chosen in the schedule-ride vehicle list. */
	public int selectedRegionId, selectedServiceType;
	private Runnable hideScheduleTooltipRunnable;
	String pendingCoupon;
	String qrCode;
	private boolean driverSearchActive;
	String dropAddress;
	String qrCodeDetails;
	String promoCode;
	boolean isBidRide;
	boolean qrScanned;
	/**
	 * Boxed Integer, so it can be null; unboxing it while it is null throws NullPointerException.
	 */
	Integer requestLevelReached;
	/**
	 * Boxed, so it may be null; compare with equals rather than ==, since == checks identity
	 * outside the small cached range.
	 */
	private Integer requestLevelIndex;
	private Integer retryRequestCount;
	String multipleDestinationsJson;
	String fareEstimateText;
	public boolean isBikeRentalSelected;
	public boolean isPickupChanged;
	private float mapBottomPadding;
	View.OnClickListener myLocationClickListener;
	private boolean inForeground;
	private boolean cameraFollowsDriver;
	Runnable centerOnUserRunnable;
	boolean autoAddressFetch;
	boolean firstLaunch;
	Runnable autoSelectRunnable;
	private StreamClient streamClient;
	boolean isStreaming;
	private LogUpiResponse.LogUpiCallback logUpiCallback;
	private int backPressCount;
	private int bidFareRegionId;
	// 0 for the pickup marker, 1 and 2 for the pickup and the drop saved from their hearts
	private int placeRequestType;
	private Runnable backPressResetRunnable;
	private ApiFindADriver findDriverApi;
	private PartnerWithJugnooDialog partnerDialog;
	private PartnerWithJugnooDialog.Callback partnerDialogCallback;
	private int partnerDialogShownCount;
	private ArrayList<Marker> markers;
	private Runnable rebidRunnable;
	private StreamClient.LocationStreamCallback locationStreamCallback;
	private MarkerAnimation.CallbackAnim markerAnimCallback;
	private boolean routeFetched;
	long searchDeadline;
	long lastDriverPollTime;
	long searchTimeout;
	long searchStartTime;
	long searchPollInterval;
	boolean requestRideAnswered;
	boolean isPollingDrivers;
	private DeepLinkAction deepLinkAction;
	private ApiFareEstimate fareEstimateApi;
	/** Whether the estimate last asked for wants a fare breakdown; its callback (built once) reads it. */
	private boolean isBreakDownable;
	private ApiFetchWalletBalance apiFetchWalletBalance;
	private boolean campaignSuccess;
	private ArrayList<Marker> stopMarkers;
	/**
	 * A registered receiver has to be unregistered with this same reference, so replacing it while
	 * registered leaves the old one active.
	 */
	private BroadcastReceiver campaignReceiver;
	private double bidTimeLeftMillis;
	private Runnable countdownRunnable;
	private HomeUtil homeUtil;
	private HomeUtil.SavedAddressState savedAddressState;
	private ArrayList<Integer> placedBidIds;
	private CallbackPaymentOptionSelector paymentOptionSelector;
	/**
	 * Boxed Integer, so it is null until set, and unboxing it in that state throws.
	 */
	private Integer likeVisibility;
	private int bannerDisplayCount;
	private boolean isGpsPollingActive;
	private Runnable gpsLockPollRunnable;
	private boolean bannerShown;
	float density;
	boolean destinationSelected;
	boolean dropConfirmShown;
	Button endRideInviteButton;
	int feedbackRating;
	private boolean isMapReady;
	public RelativeLayout mapLayout;
	Button payTipButton;
	private PaymentOptionDialog paymentOptionDialog;
	private PaytmRechargeDialog paytmRechargeDialog;
	ImageView pokemonConfirmIcon;
	boolean rideRequestClickLocked;
	LinearLayout rideSummaryLayout;
	Polyline animatedRouteBase;
	boolean safetyInfoDismissed;
	RelativeLayout searchLayout;
	int showAllDrivers;
	int showDriverInfo;
	String specialPickupPrefix;
	private TrackingLogHelper trackingLogHelper;
	private PickupRegionHelper pickupRegionHelper;
	CardView tutorialBannerCard;
	ImageView tutorialBannerCross;
	private ApiFetchWalletBalance walletBalanceApi;

	public HomeActivity() {
		initialized = false;
		decimalFormatPrice = new DecimalFormat("#.##");
		decimalFormatDistance = new DecimalFormat("#.#");
		routePolylines = new ArrayList<>();
		coveredPathPolylines = new ArrayList<>();
		dropLocationSet = false;
		pickupLocationSet = false;
		mapTouched = false;
		zoomedToMyLocation = false;
		rideRequested = false;
		confirmedScreenOpened = false;
		showAllDrivers = 0;
		showDriverInfo = 0;
		locationRetryCount = 0;
		requestCount = 0;
		dropLocationSearched = false;
		fromDeepLink = false;
		maxFareRetries = 4;
		dropAddress2 = "";
		t20Ops = new T20Ops();
		placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.PICKUP;
		searchResults = new ArrayList<>();
		dropMissingPromptCount = 0;
		mapPadding = 0.0F;
		isEmailVerified = false;
		destinationName = "";
		hoverInfoList = new ArrayList<>();
		pickupRegionPrefix = "";
		driverMarkers = new ArrayList<>();
		driverMarkerOptions = new ArrayList<>();
		// -1 marks that no camera zoom has been recorded yet.
		lastCameraZoom = -1.0F;
		hippoConfig = new HippoNotificationConfig();
		gson = new Gson();
		activeRegion = null;
		// Hides the top bar tooltip when run; the delay is set wherever it is posted.
		hideScheduleTooltipRunnable = new Runnable() {
			@Override
			public void run() {
				topBar.scheduleRideTooltip.setVisibility(View.GONE);
			}
		};
		pendingCoupon = "";
		driverSearchActive = false;
		dropAddress = "";
		promoCode = "";
		isBidRide = false;
		requestLevelReached = 0;
		retryRequestCount = 0;
		fareEstimateText = "";
		isPickupChanged = false;
		mapBottomPadding = 0.0F;
		myLocationClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				centerOnUserLocation();
			}
		};
		inForeground = false;
		centerOnUserRunnable = new Runnable() {
			@Override
			public void run() {
				centerOnUserLocation();
			}
		};
		firstLaunch = true;
		// Requests an estimate only if the screen is still in the initial mode when the delayed
		// post fires. This stops a stale estimate after the user has moved on.
		autoSelectRunnable = new Runnable() {
			@Override
			public void run() {
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					requestEstimateIfIdle(getApiFindADriver().getParams());
				}
			}
		};
		streamClient = new StreamClient();
		isStreaming = false;
		logUpiCallback = new LogUpiResponse.LogUpiCallback() {
			@Override
			public void onResponse(String engagementId) {
				fetchRideSummary(HomeActivity.this, engagementId, null);
			}
		};
		backPressCount = 0;
		// Clears the back-press counter when the delay after a press runs out, so presses have to
		// come close together to count.
		backPressResetRunnable = new Runnable() {
			@Override
			public void run() {
				backPressCount = 0;
			}
		};
		findDriverApi = null;
		partnerDialog = null;
		partnerDialogCallback = null;
		partnerDialogShownCount = 0;
		markers = new ArrayList<>();
		// Once the delay passes, prefills the note field with the current fare, moves the cursor
		// to the end, then starts the ride request for the selected region.
		rebidRunnable = new Runnable() {
			@Override
			public void run() {
				DialogPopup.dismissLoadingDialog();
				bidValueEditText.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getFare()));
				bidValueEditText.setSelection(bidValueEditText.getText().length());
				startRideRequest(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
			}
		};
		locationStreamCallback = new StreamClient.LocationStreamCallback() {
			@Override
			public void onLocation(String locationResponse) {
				handleDriverLocationUpdate(locationResponse);
			}

			@Override
			public HashMap<String, String> getParams() {
				return getDriverPickupParams();
			}
		};
		markerAnimCallback = null;
		routeFetched = false;
		searchDeadline = 0L;
		lastDriverPollTime = 0L;
		// Starts negative so the first elapsed-time check against it reads as already due.
		searchStartTime = -10L;
		searchPollInterval = 20000L;
		requestRideAnswered = false;
		deepLinkAction = new DeepLinkAction();
		fareEstimateApi = null;
		apiFetchWalletBalance = null;
		campaignSuccess = false;
		stopMarkers = new ArrayList<>();
		// Push and in-app broadcasts are handled on the UI thread because every branch touches
		// views. Any parse failure, such as bad JSON or a missing number, is caught and logged so
		// the receiver never throws.
		campaignReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A flag of -1 means the intent carried no flag. These messages switch
							// to another client app, chosen by open_type: 0, 2, 3 or 4.
							int flag = intent.getIntExtra("flag", -1);
							if (flag == -1) {
								String message = intent.getStringExtra("message");
								int openType = intent.getIntExtra("open_type", 0);
								if (openType == 0) {
									Log.i("receiver", "Got message: " + message);
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									// The switch happens only when the last opened client is the
									// autos client; the stored value defaults to it when absent.
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getFreshClientId(), null, getPickupLatLng(), bundle);
									}
								} else if (openType == 2) {
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getMealsClientId(), null, getPickupLatLng(), bundle);
									}
								} else if (openType == 3) {
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getMenusClientId(), null, getPickupLatLng(), bundle);
									}
								} else if (openType == 4) {
									if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
										drawerLayout.closeDrawer(GravityCompat.START);
									}
									if (Prefs.with(HomeActivity.this).getString("last_opened_client_id", Config.getAutosClientId())
											.equals(Config.getAutosClientId())) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("app_cart_switch_bundle", true);
										MyApplication.getInstance().getAppSwitcher().switchApp(
												HomeActivity.this, Config.getDeliveryClientId(), null, getPickupLatLng(), bundle);
									}
								}
							} else if (PushFlags.INITIATE_PAYTM_RECHARGE.getOrdinal() == flag) {
								String message = intent.getStringExtra("message");
								Data.userData.setPaytmRechargeInfo(JSONParser.parsePaytmRechargeInfo(new JSONObject(message)));
								showPaytmRecharge();
							} else if (PushFlags.CHAT_MESSAGE.getOrdinal() == flag) {
								chatCountText.setVisibility(View.VISIBLE);
								chatCountText.setText(String.valueOf(Prefs.with(HomeActivity.this).getInt("chat_count", 1)));
							} else if (FABViewTest.FLAG_OPEN_PENDING_DEEP_LINK == flag) {
								DeepLinkAction.openPendingDeepLink(HomeActivity.this, getPickupLatLng());
							} else if (PushFlags.BID_RECEIVED.getOrdinal() == flag) {
								// Bids are applied only while a driver is being assigned; in any
								// other mode they are dropped.
								if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
									String message = intent.getStringExtra("message");
									JSONObject jsonObject = new JSONObject(message);
									Data.autoData.setBidInfos(JSONParser.parseBids(HomeActivity.this, "bids", jsonObject));
									updateBidsLayout();
								}
							} else if (PushFlags.MPESA_PAYMENT_SUCCESS.getOrdinal() == flag) {
								// to_pay must be a parseable number. If it is missing or
								// malformed, parseDouble throws and the dialog is skipped.
								showErrorDialog(intent.getStringExtra("message"),
										Double.parseDouble(intent.getStringExtra("to_pay")));
							} else if (PushFlags.MPESA_PAYMENT_FAILURE.getOrdinal() == flag) {
								showErrorDialog(intent.getStringExtra("message"), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		// A negative value marks that no bid countdown is running; it is set to the bid timeout in
		// milliseconds before countdownRunnable is posted.
		bidTimeLeftMillis = -1.0;
		// Counts the bid timer down in 75 ms steps
		countdownRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Each tick removes 75 ms, matching the repost delay below, so the value stays
					// in milliseconds. For example, 30000 ms goes to 29925 and shows "29".
					bidTimeLeftMillis = bidTimeLeftMillis - 75.0;
					// The integer cast truncates, so the text reads 0 throughout the final second
					// before the timer stops.
					bidTimerText.setText(String.valueOf((int) (bidTimeLeftMillis / 1000.0)));
					// Fraction of the bid timeout left, from 1 down to 0. A zero bid timeout would
					// make this infinite or NaN.
					bidTimerProgress.setInstantProgress((float) (bidTimeLeftMillis / Data.autoData.getBidTimeout()));
					bidsAdapter.notifyDataSetChanged();
					// Reposts only while time is left. Once the value reaches zero or below, the
					// pending callback is removed so the loop ends.
					if (bidTimeLeftMillis > 0.0) {
						getHandler().postDelayed(this, 75L);
					} else {
						getHandler().removeCallbacks(this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		homeUtil = new HomeUtil();
		savedAddressState = HomeUtil.SavedAddressState.BLANK;
		placedBidIds = new ArrayList<>();
		paymentOptionSelector = new CallbackPaymentOptionSelector() {
			@Override
			public int getSelectedPaymentOption() {
				return Data.autoData.getPickupPaymentOption();
			}

			@Override
			public void onPaymentModeUpdated(PaymentOption paymentOption) {
				getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOption();
				// The schedule fragment may not be present, so it is updated only when it is
				// found.
				if (findScheduleRideFragment() != null) {
					findScheduleRideFragment().updatePaymentOption();
				}
				// The payment dialog is refreshed only on the ride-end screen.
				if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
					getPaymentOptionDialog().updatePaymentOptions();
				}
			}

			@Override
			public void refreshPaymentOptions() {
				showNearbyDrivers(Data.autoData.getPickupLatLng(), getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected());
			}

			@Override
			public boolean isPaymentOptionChangeAllowed() {
				AutoData autoData = Data.autoData;
				// Reports disabled when ride data has not been loaded, instead of failing on null.
				return autoData != null && autoData.isPaymentOptionEnabled();
			}

			@Override
			public void setSelectedPaymentOptionFromInt(int serialPos) {
				Data.autoData.setPickupPaymentOption(serialPos);
			}

			@Override
			public void onPaymentOptionSelected(PaymentOption paymentOption) {
				Data.autoData.setPickupPaymentOption(paymentOption.getOrdinal());
				getSlidingPanel().getRequestRideOptionsFragment().updateOffers();
				getSlidingPanel().getRequestRideOptionsFragment().updatePaymentOption();
				if (findScheduleRideFragment() != null) {
					findScheduleRideFragment().updateOffers();
					findScheduleRideFragment().updatePaymentOption();
				}
			}

			@Override
			public String getAmountToPrefill() {
				return "";
			}
		};
		likeVisibility = null;
		bannerDisplayCount = 0;
		isGpsPollingActive = false;
		// Polls GPS lock status only during an active ride that has GPS data with an interval.
		gpsLockPollRunnable = new Runnable() {
			@Override
			public void run() {
				if (isRideActive()) {
					AutoData autoData = Data.autoData;
					if (autoData != null && autoData.getGpsData() != null) {
						pollGpsLockStatus(Data.autoData.getGpsData().getGpsLockInterval());
					}
				}
			}
		};
		bannerShown = false;
	}

	/**
	 * Reads a JSON list of saved places from preferences. A missing key, an empty string,
	 * malformed JSON or a null result all give an empty list, never null.
	 */
	private ArrayList<SearchResult> getSavedPlaces(String key) {
		ArrayList<SearchResult> list;
		try {
			String json = Prefs.with(this).getString(key, "");
			Type type = new TypeToken<ArrayList<SearchResult>>() {}.getType();
			list = new Gson().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list == null ? new ArrayList<>() : list;
	}

	/**
	 * Reuses one Picasso Target and updates the URL and flag it reads. Callers therefore share the
	 * latest values, and an earlier load that finishes late shows the newest URL.
	 */
	private Target getCampaignTarget(int flag, String imageUrl) {
		campaignImageUrl = imageUrl;
		campaignFlag = flag;
		if (campaignTarget == null) {
			campaignTarget = new Target() {
				@Override
				public void onBitmapFailed(Drawable drawable) {
					showMainLayout();
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					try {
						showMainLayout();
						// Once a campaign has succeeded, the dialog is not shown again.
						if (!campaignSuccess) {
							// An action-complete flag first runs completion handling, then shows
							// the image dialog.
							if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == campaignFlag) {
								onCampaignActionComplete();
							}
							new InAppCampaignDialog(HomeActivity.this, new InAppCampaignDialog.Callback() {
								@Override
								public void onDialogDismiss() {}
							}).show(campaignImageUrl, bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPrepareLoad(Drawable drawable) {}
			};
		}
		return campaignTarget;
	}

	/**
	 * The bottom margin for the floating button depends on which bottom views are visible. For
	 * example, with the request button, ride info and bottom info all visible, it is 150 + 50 + 50
	 * = 250.
	 */
	private void updateFabMargin(PassengerScreenMode mode) {
		float margin;
		if (cancelCampaignButton.getVisibility() == View.VISIBLE) {
			margin = 150.0F;
		} else {
			margin = 110.0F;
		}
		if (searchContainer.getVisibility() == View.VISIBLE) {
			margin += 50.0F;
		}
		if (specialPickupLayout.getVisibility() == View.VISIBLE) {
			margin += 50.0F;
		}
		// The extra info layout does not change the margin.
		if (campaignPanel.getVisibility() != View.VISIBLE) {
			campaignPanel.getVisibility();
		}
		fabView.setFabBottomMargin(margin);
	}

	private void cancelMapCampaign() {
		try {
			// Cancels only when a map campaign exists. Otherwise the user is told there is none
			// and the loader is hidden.
			if (Data.autoData.getCampaigns() != null && Data.autoData.getCampaigns().getMapCampaign() != null) {
				getCampaignRequestCancel().hit(Data.autoData.getCampaigns().getMapCampaign().getCampaignId());
			} else {
				Utils.showToast(this, getString(production.movex.customer.R.string.no_campaign_currently));
				showMainLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
			if (Data.autoData.getCampaigns() == null || Data.autoData.getCampaigns().getCurrentCampaign() == null) {
				Utils.showToast(this, getString(R.string.no_campaign_currently));
			} else {
				campaignSuccess = false;
				getCampaignAvailRequest().callCampaignAvailRequest(googleMap.getCameraPosition().target, Data.autoData.getCampaigns().getCurrentCampaign().getCampaignId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRideRequest(Region region) {
		try {
			// Request state from any earlier request is cleared before the new one starts: the
			// session id, request data, engagement id and drop address.
			Data.autoData.setSessionId("");
			Data.autoData.setBidInfos(null);
			// The start time and reverse-bid flag are persisted to prefs so they can be read back
			// after the process restarts.
			Prefs.with(this).saveLong("request_ride_start_time", System.currentTimeMillis());
			Data.autoData.setReverseBid(region.getReverseBid());
			Prefs.with(this).save("reverse_bid", Data.autoData.getReverseBid());
			bidsAdapter.setList(Data.autoData.getBidInfos(), Data.autoData.getBidConfig(), slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType());
			Data.autoData.setEngagementId("");
			dropAddress2 = "";

			// With no device fix yet, a placeholder location is built from the stored coordinates
			// with 50 m accuracy so later code never sees a null lastLocation.
			if (lastLocation == null) {
				lastLocation = new Location("gps");
				lastLocation.setAccuracy(50);
				lastLocation.setLatitude(Data.latitude);
				lastLocation.setLongitude(Data.longitude);
			}
			startAssigningMode();
			startDriverSearch();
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

	private PickupRegionHelper getPickupRegionHelper() {
		if (pickupRegionHelper == null) {
			pickupRegionHelper = new PickupRegionHelper();
		}
		return pickupRegionHelper;
	}

	/**
	 * The pickup has special pickup points and none is chosen: the initial screen shows them for the
	 * rider to pick one, the default one first.
	 */
	private void onRequestNotAllowed() {
		if (loadHoverRegions()) {
			confirmRidePending = true;
			applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
			specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
		}
	}

	private void updateDropMarkLayout(int visibility) {
		View dashedLine = findViewById(R.id.iv2NewUIDropDashedLine);
		ImageView dropMark = findViewById(R.id.iv3NewUIDropMark);
		LinearLayout rlMark = findViewById(R.id.rlMark);
		int calBottomMargin = Utils.dpToPx(this, 55);
		int dashedMargin = (int) (ASSL.minRatio() * 16);
		int sideMargin = Utils.dpToPx(this,15);
		
		int dropMarkMargin = Utils.dpToPx(this, 22);
		int dashedMarginTop = Utils.dpToPx(this, 30);
		
		int selectedPadding = 0;
		ViewGroup.LayoutParams layoutParams = initialSearchBarNew.getLayoutParams();
		layoutParams.height = calBottomMargin;
		ViewGroup.LayoutParams bidContainerParams = destSearchBarNew.getLayoutParams();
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
			destSearchBarNew.setLayoutParams(bidContainerParams);
			dropMark.setLayoutParams(dropMarkLayoutParams);
			initialSearchBarNew.setLayoutParams(layoutParams);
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
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode && !isConfirmScreenOpen && !cameraSettling) {
			// Reverse geocoding needs all three: a real pickup change, a user touch on the map and
			// permission from the caller to fetch state.
			if (isLatLng && mapTouched && canGetState) {
				Log.e("getAddressAsync", "findADriverAndGeocode");
				updateAddressField(latLng, getFareView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
			}

			// Java binds && tighter than ||, so this reads (isLatLng && showProgressBar) ||
			// isLocationUpdating: a pending location update forces a refresh even when the pickup
			// did not move. The flag is cleared first so it fires only once.
			if (isLatLng && showProgressBar || isLocationUpdating) {
				isLocationUpdating = false;
				// A full fare estimate is fetched only when a drop exists and there is an active
				// booking or a scheduled ride; otherwise the lighter idle estimate path runs.
				if (Data.autoData.getDropLatLng() != null && passengerScreenMode == PassengerScreenMode.P_INITIAL && (isConfirmScreenOpen || isRideScheduled())){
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
			fts.remove(prev);
		}
		fts.addToBackStack(null);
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
					if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && !isConfirmScreenOpen) || inRideDriverInfoLayout.getVisibility() == View.GONE) {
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
		googleAttrLayout.setVisibility(View.GONE);
		try {
			Data.autoData.getStops().clear();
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
						applyPassengerScreenMode(passengerScreenMode);
					}

				} else {
					if (isBidRide) {
						isBidRide = false;
						passengerScreenMode = PassengerScreenMode.P_INITIAL;
						applyPassengerScreenMode(passengerScreenMode);
					}
				}
				if (isBidRide) {
					raiseBidValueText.setText(Utils.formatDistance(Data.autoData.getDistance()));
					totalFareLayout.setVisibility(View.GONE);
					raiseBidButtonLayout.setVisibility(View.VISIBLE);
					confirmRequestLayout.setVisibility(View.GONE);
					vehicleNameText.setVisibility(View.GONE);
					rideNowImage.setVisibility(View.GONE);
					confirmOption2Layout.setBackground(ContextCompat.getDrawable(this, R.color.white));
					// For a reverse-bid region the bottom bar stays visible only if at least one
					// payment mode is enabled, is not cash, is not 0 and is not restricted for the
					// selected region. Otherwise only cash is usable and the bar is hidden.
					if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1) {
						bidFareRegionId = 0;
						updateRegionFare(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
						assigningBiddingLayout.setVisibility(View.GONE);
						boolean isHideBottomBar = true;
						if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() > 0) {
							for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
								if (paymentModeConfigData.getPaymentOption() != PaymentOption.CASH.getOrdinal() && paymentModeConfigData.getEnabled() == 1) {
									if (!slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRestrictedPaymentModes().contains(paymentModeConfigData.getPaymentOption()) && paymentModeConfigData.getPaymentOption() != 0)
										isHideBottomBar = false;
								}
							}
						}
						if (isHideBottomBar)
							raiseBidButtonLayout.setVisibility(View.GONE);
					} else {
						bidValueLayout.setVisibility(View.GONE);
						assigningBiddingLayout.setVisibility(View.VISIBLE);
						raiseBidButtonLayout.setVisibility(View.VISIBLE);
						if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareStructure() != null) {
							slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().calculateFare();
						}
					}
			} else {
					if (!isConfirmScreenOpen) {
						rideNowImage.setVisibility(View.VISIBLE);
					}
					confirmRequestLayout.setVisibility(View.VISIBLE);
					confirmOption2Layout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
				bidValueLayout.setVisibility(View.GONE);
					raiseBidButtonLayout.setVisibility(View.VISIBLE);
					if (!Data.autoData.isRequestOptionsHidden()) {
						totalFareLayout.setVisibility(View.VISIBLE);
					}
					assigningBiddingLayout.setVisibility(View.VISIBLE);
				}
			}
			try {
				if (vehiclesAdapter != null)
					vehiclesAdapter.setList(list);
				slidingBottomPanel.refreshPanel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The camera is recentred once after a user move and the flag is cleared so it
				// does not keep snapping back.
				if (cameraMoved) {
					cameraMoved = false;
					focusMapOnLocation(getLastKnownLatLng());
				}
				// The full initial-screen setup runs only while the bottom panel is hidden. A new
				// FABViewTest is built on each pass before its visibility is updated.
				if (poolInfoBarLayout.getVisibility() == View.GONE) {
					loadRideTypes(true);
				updatePackageLayout();
					showNearbyDrivers(Data.autoData.getPickupLatLng(), slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
					homeUtil.addRecentSearchMarkers(this, screenScaler, googleMap, passengerScreenMode);
					cameraCentered = false;
					loadVehicleIcon();
					updateTopBarLayout();
					Log.i("Home Screen", "findADriverFinishing");
					fabView = new FABViewTest(this, fabViewInitial);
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
			fts.remove(prev);
		}
		fts.addToBackStack(null);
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
		Prefs.with(activity).save("home_switcher_client_id", "");
	}

	private void requestFindDriver(boolean showLoading, boolean proceedToRequest, boolean pickupChanged, HashMap<String, String> extraParams){
		// This flag is true only when a bid ride's no-driver message and its request level are kept.
		boolean noDriverFound = noDriverMessage != null && requestLevelReached != null;
		getApiFindADriver().findADriverCall(Data.userData.accessToken, Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(), showAllDrivers, showDriverInfo, slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected(), showLoading, proceedToRequest, pickupChanged, extraParams, noDriverFound);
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
			ActivityCompat.finishAffinity(this);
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
			paymentOptionIcon.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
			paymentOptionValueText.setTextColor(MyApplication.getInstance().getWalletCore().getPaymentTextColor(Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
			// Corporate payment overrides both the label and the icon set just above.
			if (Data.autoData.getAssignedDriverInfo().getIsCorporate() == 1) {
				paymentOptionValueText.setText(getString(R.string.corporate));
				paymentOptionIcon.setImageResource(R.drawable.ic_corporate);
			} else if (PaymentOption.CASH.getOrdinal() == Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()) {
				paymentOptionValueText.setText(getString(R.string.cash));
			} else {
				paymentOptionValueText.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(this, Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode()));
			}

			// Hide in-ride payment option based on config
			if (PaymentOption.CASH.getOrdinal() == Data.autoData.getAssignedDriverInfo().getPreferredPaymentMode() && Prefs.with(this).getInt("show_in_ride_payment_option", 1) != 1) {
				paymentOptionIcon.setVisibility(View.GONE);
				paymentOptionValueText.setVisibility(View.GONE);
				findViewById(R.id.ivDivBeforePaymentOps).setVisibility(View.GONE);
			} else {
				paymentOptionIcon.setVisibility(View.VISIBLE);
				paymentOptionValueText.setVisibility(View.VISIBLE);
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
		for(AutoData.MultiDestData data : Data.autoData.getStops()){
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
						MyApplication.getInstance().getWalletCore().setPaymentModeConfigDatas(null);
						refreshRideInfo();
					}

					@Override
					public void onRetry(View view) {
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
			if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.BIKE_RENTAL.getOrdinal()
					&& !Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
					&& (!(Data.autoData.getDropLatLng() != null && Data.autoData.getDropAddress() != null)
					&& (Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !driverSearchActive)
			)) {
				initialSearchBarNew.setVisibility(View.GONE);
				findViewById(R.id.iv1).setVisibility(View.GONE);
				findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.GONE);
			} else {
				initialSearchBarNew.setVisibility(View.VISIBLE);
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

    /**
     * Picks one ride-end image by matching the feedback view type against each ordinal. If no
     * ordinal matches, no image is shown, but the emergency mode, title and action view are still
     * updated below.
     */
    private void applyRideEndFeedbackImage() {
        if (Data.userData != null) {
            if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_1.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_1);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_2.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_2);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_3.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_3);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_IMAGE_4.getOrdinal()) {
                showStatusImage(R.drawable.ride_end_image_4);
            } else if (Data.autoData.getRideEndGoodFeedbackViewType() == RideEndGoodFeedbackViewType.RIDE_END_GIF.getOrdinal()) {
                showThumbsUpAnimation();
            }
            checkEmergencyMode(Data.autoData.getEngagementId());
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
            drawPolylines();
        }
    }

    private void hideDropMarker() {
        assigningDropLocationParent.setVisibility(View.GONE);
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
                            Data.deepLinkIndex = deepindex;
                            // Id is saved as its decimal string.
                            Prefs.with(HomeActivity.this).save("sp_restaurant_id_to_deep_link", "" + Id);
                            deepLinkAction.openPendingDeepLink(HomeActivity.this, getPickupLatLng());

                        }else {
                            Utils.openUrl(HomeActivity.this, link);
                        }
                    }
                });

                dialog.showFromJson(pushDialogContent);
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
                fellowRiderText.setText(messageBuilder);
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
            if (isBidRide && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
                hitGoogleServer = false;
            }
            SearchResult address = HomeUtil.getNearbySavedPlace(this, center, true);

            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                if (address != null) {
                    hitGoogleServer = false;
                    addressTv.setText(address.getDisplayName(this));
                    // In PICKUP mode the same text is mirrored into dropAddressText and
                    // couponCodeText so all three fields agree.
                    if(placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP){
                        pickupRentalOutstationText.setText(address.getDisplayName(this));
                        initialSearchTextNew.setText(address.getDisplayName(this));
                        Data.autoData.setPickupSearchResult(address);
                    }
                    // The favorite heart reflects saved-place state only for the pickup field.
                    if(addressTv == pickupText){
                        likePickupIcon.setImageResource(R.drawable.ic_heart_filled);
                        likePickupIcon.setTag("liked");
                    }

                } else {
                    String cachedAddress = Data.autoData.getPickupAddress(center);
                    if (!TextUtils.isEmpty(cachedAddress)) {
                        hitGoogleServer = false;
                        addressTv.setText(cachedAddress);
                        if(placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP){
                            pickupRentalOutstationText.setText(cachedAddress);
                            initialSearchTextNew.setText(cachedAddress);
                        }
                    } else {
                        if(addressTv == pickupText){
                            likePickupIcon.setImageResource(R.drawable.ic_heart);
                            likePickupIcon.setTag("");
                        }
                        // Under the same pendingFlag/pref condition the pickup is labelled
                        // "Current Location"; otherwise it is stored with an empty address until
                        // geocoding fills it.
                        Data.autoData.setPickupAddress(isBidRide && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 ?
                                "Current Location" : "", center);
                        // The pref defaults to 1, so geocoding while roaming stays on unless it is
                        // explicitly set to 0.
                        if(Prefs.with(this).getInt("customer_hit_geocode_free_roam", 1) != 0) {
                            addressTv.setText(Data.autoData.getPickupSearchResult().getAddress());
                            addressTv.setHint(R.string.enter_pickup);
                        }
                        else{
                            hitGoogleServer = false;
                            addressTv.setHint(R.string.enter_pickup);
                            addressTv.setText(Data.autoData.getPickupSearchResult().getAddress());

                            if(placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP){
                            pickupRentalOutstationText.setHint(R.string.enter_pickup);
                            pickupRentalOutstationText.setText("");
                            initialSearchTextNew.setHint(R.string.enter_pickup);
                            initialSearchTextNew.setText("");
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
                        && (Data.autoData.getDropLatLng() == null || TextUtils.isEmpty(Data.autoData.getDropAddress()))
                ) {
                    Data.autoData.setDropLatLng(address.getLatLng());
                    Data.autoData.setDropName(address.getName());
                    Data.autoData.setDropAddress(address.getAddress());
                } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP
                        && address != null
                        && TextUtils.isEmpty(Data.autoData.getPickupAddress(center))) {
                    Data.autoData.setPickupSearchResult(address);
                }

                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP &&
                        Data.autoData.getDropLatLng() != null &&
                        !TextUtils.isEmpty(Data.autoData.getDropAddress())) {
                    hitGoogleServer = false;
                    // When address is null, destinationName keeps the value from an earlier call.
                    if(address != null)
                    destinationName = address.getDisplayName(this);
                    if(destinationName.length() == 0){
                        addressTv.setText(Data.autoData.getDropAddress());
                    } else {
                        addressTv.setText(destinationName);
                    }
                } else if (placeSearchMode ==
                        PlaceSearchListFragment.PlaceSearchMode.PICKUP &&
                        !TextUtils.isEmpty(Data.autoData.getPickupAddress(center))) {
                    hitGoogleServer = false;
                    if (address != null) {
                        addressTv.setText(address.getDisplayName(this));
                    } else {
                        addressTv.setText(Data.autoData.getPickupAddress(center));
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

                GoogleJungleCaching.INSTANCE.hitGeocode(center, (response, individualAddressResponse) -> {

                        try {
                            String responseAddress = "";
                            if (response != null) {
                                responseAddress = MapUtils.getGapiAddress(response).getSearchableAddress();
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
                                pickupRentalOutstationText.setHint(getResources().getString(R.string.enter_pickup));
                                pickupRentalOutstationText.setText(responseAddress);
                                initialSearchTextNew.setHint(getResources().getString(R.string.enter_pickup));
                                initialSearchTextNew.setText(responseAddress);
                                Data.autoData.setPickupAddress(responseAddress, center);
                            } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                                addressTv.setHint(getResources().getString(R.string.enter_destination));
                                Data.autoData.setDropAddress(responseAddress);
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

        rentalStationsDialog = new Dialog(this);
        rentalStationsDialog.setTitle(R.string.drop_stations);
        rentalStationsDialog.setContentView(R.layout.layout_rental_destination);
        RecyclerView rvRents = rentalStationsDialog.findViewById(R.id.recycler_view_rental_station);
        rvRents.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        List<Region> regions = Data.autoData.getRegions();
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
            Objects.requireNonNull(rentalStationsDialog.getWindow()).setGravity(Gravity.CENTER);
            Objects.requireNonNull(rentalStationsDialog.getWindow()).setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            rentalStationsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            rentalStationsDialog.show();
        }

    }

    /**
     * Slides the view down 20 scaled pixels over 200 ms. Because fillAfter is false the view snaps
     * back, so its final place is set through topMargin (98 scaled) when the animation ends.
     */
    private void animateViewDown(final ViewGroup parentView, final View view,
                                 final boolean setFrontFirst, final boolean animateUp) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, (int) (20f * ASSL.getYScale()));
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
                params.topMargin = (int) (98f * ASSL.getYScale());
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
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.getYScale()));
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
                params.topMargin = (int) (80f * ASSL.getYScale());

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
                    onCampaignActionComplete();
                }

                @Override
                public void onCampaignImageReceived(int type, String actionUrl, String imageUrl, int width, int height) {
                    try {
                    // Once a campaign cancel has succeeded, later images are ignored and the main
                    // layout is shown.
                    if(!campaignSuccess && !"".equalsIgnoreCase(imageUrl)) {
                        // Scales the image to 90% of the smaller screen scale. For example, width
                        // 400 with scales 1.0 and 1.2 gives 400 * 0.9 = 360 px.
                        float scale = Math.min(ASSL.getXScale(), ASSL.getYScale()) * 0.9f;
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

    /** The campaign is availed: the campaign panel with its title takes the request panel's place. */
    private void onCampaignActionComplete() {
        try {
            requestMainLayout.setVisibility(View.GONE);
            campaignPanel.setVisibility(View.VISIBLE);
            if(Data.autoData.getCampaigns().getCurrentCampaign() != null) {
                campaignTitle.setText(Data.autoData.getCampaigns().getCurrentCampaign().getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                    cancelMapCampaign();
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
        // a bid ride's dialog asks for the offer typed
        if (isBidRide && isBidValueTyped()) {
            Data.autoData.setFareEstimate(Double.parseDouble(bidValueEditText.getText().toString()), Data.autoData.getDistance());
        }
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
        if(Data.autoData == null){
            return;
        }

        // Both banner containers are hidden first, so that at most one of them becomes visible
        // once the bitmap loads.
        safetyInfoLayout.setVisibility(View.GONE);
        safetyInfoCard.setVisibility(View.GONE);
        if (Data.autoData.getBanner() != null && !bannerShown) {

            // The Target is kept in a field because Picasso holds targets only weakly. A target
            // held only by a local variable could be collected before the bitmap arrives.
            bannerTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A scheduled ride shows the banner in bannerLayoutAlt using bannerImage.
                    // Otherwise it goes in bannerCard using bannerImageAlt.
                    if(isRideScheduled()){
                        safetyInfoLayout.setVisibility(View.VISIBLE);
                        safetyInfoImage.setImageBitmap(bitmap);
                    }
                    else{
                        safetyInfoCard.setVisibility(View.VISIBLE);
                        safetyInfoImageOld.setImageBitmap(bitmap);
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
                    .load(Data.autoData.getBanner().getImageUrl())
                    .resize(Utils.dpToPx(this,337.5f), Utils.dpToPx(this,76.5f))
                    .centerCrop()
                    .into(bannerTarget);

        }
    }

    public void clearRoutePolylines() {
        if (googleMap != null) {
            if (routePolylines == null) {
                routePolylines = new ArrayList<>();
            }
            // Each polyline has to be removed from the map one by one; clearing only the list
            // would leave the lines drawn. Nothing happens before the map is ready.
            if (routePolylines.size() > 0) {
                for (Polyline polyline : routePolylines) {
                    polyline.remove();
                }
                routePolylines.clear();
            }
        }
        // Nulling the cached options makes the next draw rebuild the route from the stored path.
        coveredPathPolylines = null;
    }

    private void showSafetyInfoDialog() {
        SafetyInfoDialog.Companion.newInstance().show(getSupportFragmentManager().beginTransaction(), SafetyInfoDialog.class.getName());
    }

    private void updateScheduleRideButton() {
        // The schedule button is shown only on the initial screen, once the selected service
        // allows scheduling and no interrupt has been handled.
        if (passengerScreenMode == PassengerScreenMode.P_INITIAL &&
                isPriceLoaded && !interruptHandled) {
            topBar.scheduleRideButton.setVisibility(View.VISIBLE);
        } else {
            topBar.scheduleRideButton.setVisibility(View.GONE);
        }
    }

    private void animateViewUp(final ViewGroup parent, final View view, final boolean bringToFront, final boolean restoreMargin) {
        // Moves the view up by 20 scaled units over 200 ms. fillAfter is false, so the end
        // position is set through the top margin in onAnimationEnd. With restoreMargin set, it
        // then slides back down.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (int) (-20f * ASSL.minRatio()));
        animation.setDuration(200);
        animation.setFillAfter(false);
        view.clearAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (bringToFront) {
                    // This brings the parent's first child forward, which is not necessarily the
                    // animated view.
                    parent.bringChildToFront(parent.getChildAt(0));
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = (int) (0f * ASSL.minRatio());
                view.setLayoutParams(params);
                if (restoreMargin) {
                    animateViewDown(view, bringToFront);
                }
            }
        });
        view.startAnimation(animation);
    }

    private void stopGpsPolling() {
        // Clearing the flag and removing the queued runnable together stop the poll; a run already
        // executing sees the flag as false.
        isGpsPollingActive = false;
        getHandler().removeCallbacks(gpsLockPollRunnable);
    }

    private ApiFetchUserAddress getApiFetchUserAddress() {
        // Created once and reused. On success it redraws saved places, and on the initial screen
        // it also refreshes the pickup address for the current location.
        if (fetchUserAddressApi == null) {
            fetchUserAddressApi = new ApiFetchUserAddress(this, new ApiFetchUserAddress.Callback() {
                @Override
                public void onSuccess() {
                    try {
                        homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, true, passengerScreenMode);

                        if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                            updateAddressField(new LatLng(Data.latitude, Data.longitude), getFareView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onRetry(View dialogView) {

                }

                @Override
                public void onNoRetry(View dialogView) {

                }
            });
        }
        return fetchUserAddressApi;
    }

    private void openPlaceSearch(boolean isForDrop) {
        try {
            // Set before switching layouts, so it still holds if the layout change throws.
            isAutoCancel = true;
            if (!isForDrop) {
                togglePickupSearch(0);
            } else {
                toggleDropSearch(0, dropAddress2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSaveLocationDialog(boolean isPickup) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Any dialog already shown under the "dialog" tag is passed to ft.p before the new one is
        // shown with the same tag.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        LatLng searchResultLatLng = isPickup ? Data.autoData.getPickupLatLng() : Data.autoData.getDropLatLng();
        String address = isPickup ? Data.autoData.getPickupAddress(searchResultLatLng) : Data.autoData.getDropAddress();
        // The value passed is mapBottomPadding minus 10.
        SaveLocationDialog.newInstance(searchResultLatLng.latitude, searchResultLatLng.longitude, address, isPickup, mapBottomPadding - 10)
                .show(ft, "dialog");
    }

    private void updateScheduleRideTutorial(PassengerScreenMode passengerScreenModeNew) {
        if (passengerScreenModeNew == PassengerScreenMode.P_INITIAL &&
                isPriceLoaded && !interruptHandled) {
            topBar.scheduleRideButton.setVisibility(View.VISIBLE);
            // The tooltip is shown once: the flag is cleared, the tutorial pref is saved as seen,
            // and hideScheduleTooltipRunnable runs after 5 seconds.
            if (showScheduleRideTutorial) {
                showScheduleRideTutorial = false;
                Prefs.with(this).save("show_tut_schedule_ride", false);
                topBar.scheduleRideTooltip.setVisibility(View.VISIBLE);
                getHandler().postDelayed(hideScheduleTooltipRunnable, 5000);
            } else {
                topBar.scheduleRideTooltip.setVisibility(View.GONE);
            }
        } else {
            topBar.scheduleRideTooltip.setVisibility(View.GONE);
            topBar.scheduleRideButton.setVisibility(View.GONE);
        }
    }

    private void animateViewDown(final View view, final boolean selected) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (int) (20f * ASSL.minRatio()));
        animation.setDuration(200);
        animation.setFillAfter(false);
        view.clearAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (selected) {
                    view.setBackgroundResource(R.drawable.background_white_rounded_bordered);
                } else {
                    view.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
                }
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The 20-unit top margin matches the slide distance, so the view stays where the
                // animation left it.
                params.topMargin = (int) (20f * ASSL.minRatio());
                view.setLayoutParams(params);
            }
        });
        view.startAnimation(animation);
    }

    private ApiFindADriver getApiFindADriver() {
        // Built lazily and cached. The region passed here is the one selected on first use, and
        // later calls reuse this instance.
        if(findDriverApi==null) {
            findDriverApi = new ApiFindADriver(this, slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected(), new ApiFindADriver.Callback() {
                @Override
                public void onFailure() {
                    try {
                        // The not-found message appears only when no drivers are known. A failed
                        // refresh keeps whatever drivers are already shown.
                        if (Data.autoData.getDriverInfos().size() == 0) {
                            centrePinEtaText.setText("-");
                            showCenteredToast(getResources().getString(R.string.couldnt_find_drivers_nearby));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFareUpdated(boolean isFareUpdated) {
                    Utils.showToast(HomeActivity.this, getResources().getString(R.string.fares_updated));
                    if (!isFareUpdated) {
                        Animation shake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.rotate_shake);
                        rideNowImage.startAnimation(shake);
                    }
                    // Pool and rental-bid fares depend on the updated fares, so the estimate is
                    // fetched again only when the fares really changed.
                    if (isFareUpdated && (isPoolRideSelected() || canShowRentalBid())) {
                        fetchFareEstimate();
                    }
                }

                @Override
                public void onSuccess() {
                    updateInitialScreen(true, false);
                    updatePickupMarker();
                    clearDropIfNoRegion();
                    // A no-driver message that was waiting on this driver fetch is shown once. Clearing
                    // it stops it from being shown again on the next success.
                    if (noDriverMessage != null && requestLevelReached != null) {
                        showNoDriversDialog(HomeActivity.this, false, noDriverMessage, requestLevelReached);
                        noDriverMessage = null;
                    }
                    try {
                        if (findScheduleRideFragment() != null) {
                            ServiceType serviceType = Data.autoData.getServiceTypeSelected();
                            // The service may have become unavailable since the schedule screen
                            // was opened. Leave that screen rather than show data for a service
                            // that cannot be booked.
                            if (Data.autoData != null && !Data.autoData.isServiceAvailable()) {
                                DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.this_service_not_available,
                                        Data.autoData.getServiceName()));
                                isPriceLoaded = false;
                                handleBackPressed();
                            } else {
                                findScheduleRideFragment().refreshData();
                                // isPriceLoaded is only changed when a service type is selected.
                                // Otherwise it keeps its previous value.
                                if (Data.autoData != null && serviceType != null) {
                                    isPriceLoaded = serviceType.getScheduleAvailable() == 1;
                                }
                                // A schedule message from the server is shown in place of the
                                // schedule screen, and the screen is closed.
                                if (isPriceLoaded && !TextUtils.isEmpty(Data.autoData.getScheduleRideMessage())) {
                                    DialogPopup.alertPopup(HomeActivity.this, "", Data.autoData.getScheduleRideMessage());
                                    handleBackPressed();
                                }
                            }
                        }
                        if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                            pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPreExecute() {
                    // Resets request state and locks the location button while the fetch runs.
                    // onFinish turns the button back on and stops the loading wheel.
                    confirmRidePending = false;
                    pickupRegionPrefix = "";
                    specialPickupLayout.setVisibility(View.GONE);
                    updateTitleForMode();
                    loadingWheel.setVisibility(View.VISIBLE);
                    loadingWheel.spin();
                    rideNowImage.setEnabled(false);
                    clearDriverMarkers();
                    try {
                        if (HomeActivity.userMode == UserMode.PASSENGER) {
                            cameraCentered = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProceedToRequest(boolean fareAvailable, boolean pickupAddressChanged) {
                    if (pickupAddressChanged) {
                        showPickupChangedDialog();
                    } else if (fareAvailable) {
                        // Bike rentals skip the booking confirmation and start the ride flow
                        // directly.
                        if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() ==
                                RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            startNewRideFlow();
                        } else {
                            confirmBookingRequest();
                        }
                    } else {
                        showServiceUnavailable();
                    }
                }

                @Override
                public void onUserDataChanged() {
                    if (Data.userData != null) {
                        slidingBottomPanel.refreshPanel();
                    }
                }

                @Override
                public void onMenuUpdated(ArrayList<MenuInfo> menuInfoList) {
                    if (Data.userData != null && menuInfoList != null && menuInfoList.size() > 0) {
                        MenuInfo jugnooStarMenuInfo = null;
                        // Remember the star entry and where it sat before the list is replaced, so
                        // it can be put back if the server's list leaves it out.
                        int jugnooStarItemIndex = Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag()));
                        if (jugnooStarItemIndex > -1) {
                            jugnooStarMenuInfo = Data.userData.getMenuInfoList().get(jugnooStarItemIndex);
                        }

                        Data.userData.setMenuInfoList(menuInfoList);

                        // put the star item back at its old position if the new list dropped it
                        if (Data.userData.getMenuInfoList().indexOf(new MenuInfo(MenuInfoTags.JUGNOO_STAR.getTag())) < 0) {
                            if (jugnooStarMenuInfo != null) {
                                // add(index) accepts an index equal to the size, which appends;
                                // any larger index is skipped here.
                                if (Data.userData.getMenuInfoList().size() >= jugnooStarItemIndex) {
                                    Data.userData.getMenuInfoList().add(jugnooStarItemIndex, jugnooStarMenuInfo);
                                }
                            }
                        }

                        menuBar.refreshData();
                    }
                }

                @Override
                public void onFinish() {
                    loadingWheel.stopSpinning();
                    loadingWheel.setVisibility(View.GONE);
                    rideNowImage.setEnabled(true);
                    slidingBottomPanel.refreshPanel();
                }
            });
        }
        return findDriverApi;
    }

    private void resetScreen() {
        try {
            // All three resets share one try, so an exception in an earlier one skips the ones
            // after it.
            resetHomeState();
            resetPickupUi();
            resetMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSearchResultToPickupCase(final SearchResult searchResult) {
        try {
            if (searchResult != null) {
                if (!TextUtils.isEmpty(searchResult.getAddress())) {
                    pickupText.setText(searchResult.getDisplayName(HomeActivity.this));
                    initialSearchTextNew.setText(searchResult.getDisplayName(HomeActivity.this));
                    pickupRentalOutstationText.setText(searchResult.getDisplayName(HomeActivity.this));
                    // Zooms to the chosen place over 400 ms; pickupRefreshPending is then set so the
                    // next camera settle knows a search result moved the map.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(searchResult.getLatLng(), 16f), 400,null);
                    pickupRefreshPending = true;
                    updateLikeIcon(searchResult.getLatLng(),true);
                    Data.autoData.setPickupSearchResult(searchResult);
                    Log.e("pickuplogging", "setSearchResultToPickupCase" + Data.autoData.getPickupLatLng());
                    try {
                        Log.d("searchResult.getThirdPartyAttributions()", "=" + searchResult.getThirdPartyAttributions());
                        // Third-party attributions have to be shown with the result, so the
                        // attribution bar is visible only while there is text to show.
                        if (TextUtils.isEmpty(searchResult.getThirdPartyAttributions())) {
                            googleAttrLayout.setVisibility(View.GONE);
                        } else {
                            googleAttrLayout.setVisibility(View.VISIBLE);
                            googleAttrText.setText(Html.fromHtml(searchResult.getThirdPartyAttributions().toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updatePickupMarker();
                    // The pickup is re-geocoded and drivers searched again right away when free
                    // roaming of the pickup is turned off (the pref is 0; the default 1 allows it)
                    // or when the ride is a bid ride.
                    if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || isBidRide) {
                        Log.e("findADriverAndGeocode", "setSearchResultToPickupCase");
                        updatePickupLocation(Data.autoData.getPickupLatLng(), true, true, true);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void updateBidsLayout(){
        bidsAdapter.setList(Data.autoData.getBidInfos(),Data.autoData.getBidConfig(),slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType());
        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            bidTimerText.setText(bidsAdapter.getItemCount() == 0 ? R.string.booking_a_bike : R.string.tap_a_bid);
        } else {
            bidTimerText.setText(bidsAdapter.getItemCount() == 0 ? R.string.finding_a_driver : R.string.tap_a_bid);
        }
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) destSearchBarNew.getLayoutParams();
        // With bids present, the bid list takes over from the normal assigning view. The address
        // layout then moves down by the scaled 96 units to make room for the top bar's bids
        // section.
        if (bidsAdapter.getItemCount() > 0) {
            assigningBiddingLayout.setVisibility(View.VISIBLE);
            bidsRecycler.setVisibility(View.VISIBLE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.GONE);
            topBar.textViewBidsCount.setVisibility(View.VISIBLE);
            params.topMargin = (int) (96 * ASSL.minRatio());
        } else {
            assigningBiddingLayout.setVisibility(View.GONE);
            bidTimerLayout.setVisibility(View.GONE);
            assigningNormalLayout.setVisibility(View.VISIBLE);
            topBar.textViewBidsCount.setVisibility(View.GONE);
            // With no bids yet, the address layout stays at the top only when a bid ride can be
            // selected.
            params.topMargin = isBidRideSelectable() ? 0 : (int) (96 * ASSL.minRatio());
        }
        destSearchBarNew.setLayoutParams(params);


        refreshBidsList();
        final double bidIncrement = getBidIncrement();

        // The increment controls show only when the distance label is visible, increments are
        // enabled, and both the step and the current bid are positive.
        int visibility = (   cancelRideInitialText.getVisibility() == View.VISIBLE &&
                Data.autoData.getBidIncrementEnabled() == 1 &&
                bidIncrement > 0 && Data.autoData.getBidValue() > 0
        ) ? View.VISIBLE : View.GONE;
        raiseOfferFareButton.setVisibility(visibility);
        raiseBidButtonLayout.setVisibility(visibility);
        // Confirm is enabled only after the user has moved the bid away from its starting value.
        raiseOfferFareButton.setEnabled(Data.autoData.getBidValue() != Data.autoData.getFare());
        sendInvitesLayout.setVisibility(visibility);



        raiseBidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getFare()));


        if (visibility == View.VISIBLE) {
            cancelRideInitialText.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_selector));
            cancelRideInitialText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            cancelRideInitialText.setTextColor(ContextCompat.getColorStateList(this, R.color.text_color_red_dark_aplha_selector));
            cancelRideInitialText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }


        // Only the first character, the sign, is made larger, bold and black, so the minus and
        // plus stand out from the amount.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                "-" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(), bidIncrement)
        );
        builder.setSpan(
                new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        raiseFareMinusText.setText(builder);

        builder = new SpannableStringBuilder(
                "+" + Utils.formatCurrencyAmount(Data.autoData.getCurrency(), bidIncrement)
        );
        builder.setSpan(
                new RelativeSizeSpan(1.2f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        builder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.black)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        raiseFarePlusText.setText(builder);
        updateTopBarLayout();
        long initialDelay = Prefs.with(this).getLong("request_ride_start_time", System.currentTimeMillis());
        // Time left on the bid window: the configured timeout minus the time elapsed since the
        // ride request started. If no start time was saved, it falls back to now, so elapsed is
        // about zero and the full timeout remains. Example: timeout 60000, started 45000 ms ago,
        // leaves 15000.
        bidTimeLeftMillis = Data.autoData.getBidTimeout() - (System.currentTimeMillis() - initialDelay);
        // Once the window has run out, stop any countdown still queued and hide the whole timer
        // group, so a stale tick cannot show it again.
        if (bidTimeLeftMillis <= 0) {
            getHandler().removeCallbacks(countdownRunnable);
            findViewById(R.id.vBidTimer).setVisibility(View.GONE);
            bidTimerProgress.setVisibility(View.GONE);
            findingDriverText.setVisibility(View.GONE);

        } else {
            findViewById(R.id.vBidTimer).setVisibility(View.VISIBLE);
            bidTimerProgress.setVisibility(View.VISIBLE);
            findingDriverText.setVisibility(View.VISIBLE);
            // Remove before posting so repeated calls to this method never leave two countdown
            // loops running at once.
            getHandler().removeCallbacks(countdownRunnable);
            getHandler().post(countdownRunnable);
        }
        // Posted so the padding uses the bids layout height after this pass has measured it. Read
        // right away, the height would still reflect the old visibility.
        findingDriverLayout.post(() -> updateMapPadding(findingDriverLayout.getMeasuredHeight(), true));
    }

	/**
	 * The rider raised the offer while drivers are asked: the raised offer becomes the fare the
	 * request asks for (LocationPollTask sends it with the next ask) and the bid views show it.
	 */
	private void raiseBid() {
		Data.autoData.setFareEstimate(Data.autoData.getBidValue(), Data.autoData.getDistance());
		updateBidsLayout();
	}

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
            addedTipText.setVisibility(View.VISIBLE);
            addedTipText.setText(getString(R.string.label_tip_added, Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getTipAmount())));
        } else {
            addedTipText.setVisibility(View.GONE);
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
					startDriverUpdateTimer();
					stopDriverTracking();
					cancelRidePathTimer();
				}
				break;
				case P_ASSIGNING: {
					removeDeferredRunnable();
					stopDriverTracking();
					cancelRidePathTimer();
				}
				break;
				case P_REQUEST_FINAL: {
					removeDeferredRunnable();
					startDriverTracking();
					cancelRidePathTimer();
				}
				break;
				case P_DRIVER_ARRIVED: {
					removeDeferredRunnable();
					startDriverTracking();
					cancelRidePathTimer();
				}
				break;
				case P_IN_RIDE: {
					removeDeferredRunnable();
					stopDriverTracking();
					startRidePathTimer();
				}
				break;
				case P_RIDE_END: {
					removeDeferredRunnable();
					stopDriverTracking();
					cancelRidePathTimer();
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
        if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes() != null && (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()) ||
                Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType()))) {
			rideTypeConfirmLayout.setVisibility(View.VISIBLE);
			requestMainLayout.setVisibility(View.GONE);
			searchContainer.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(Data.autoData.getServiceTypeSelected().getImageUrl())) {
				Picasso.with(this).load(Data.autoData.getServiceTypeSelected().getImageUrl()).into(rideTypeImage);
			}
			rideTypeInfo.setText(Utils.formatName(Utils.cleanText(Data.autoData.getServiceTypeSelected().getName()))); //package name
            slidingBottomPanel.getSlidingUpPanelLayout().setEnabled(false);
			// The price is cleared first, so a stale price is never left when no region or package
			// qualifies below.
			rideTypeRateInfo.setText(null); //package price
			ArrayList<Region> regions = Data.autoData.getRegions();

            if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
				// Rental needs at least one package in the first region. The price falls back to
				// 0.0 when the first package has no fare.
				if (Data.autoData != null && regions.size() > 0 && regions.get(0).getPackages() != null && regions.get(0).getPackages().size() > 0) {
					Region region = regions.get(0);
					rideTypeRateInfo.setText(R.string.package_starting_at);
					rideTypeRateInfo.append(" ");
					rideTypeRateInfo.append(styleThemeText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(),(region.getPackages() != null && !region.getPackages().isEmpty() && region.getPackages().get(0).getFare()!=null) ? region.getPackages().get(0).getFare():0.0)));
				}
			} else if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
				// Outstation only needs a fare structure in the first region, so it may show 0.0
				// when there are no packages.
				if (Data.autoData != null && regions.size() > 0 && regions.get(0).getFareStructure() != null) {
					Region region = regions.get(0);
					rideTypeRateInfo.setText(R.string.package_starting_at);
					rideTypeRateInfo.append(" ");
					rideTypeRateInfo.append(styleThemeText(Utils.formatCurrencyAmount(region.getFareStructure().getCurrency(), (region.getPackages() != null && !region.getPackages().isEmpty() && region.getPackages().get(0).getFare() != null) ? region.getPackages().get(0).getFare() : 0.0)));
				}
			}
			destSearchBarNew.setVisibility(View.GONE);
		} else {
			if (isBidRide) {
				searchContainerNew.setVisibility(View.VISIBLE);
				searchContainer.setVisibility(View.GONE);
                confirmOption2Layout.setBackground(getResources().getDrawable(R.color.white));
			} else {
				searchContainerNew.setVisibility(View.GONE);
				searchContainer.setVisibility(View.VISIBLE);
                confirmOption2Layout.setBackground(getResources().getDrawable(R.color.menu_item_selector_color_F7));
			}
			destSearchBarNew.setVisibility(View.VISIBLE);
			rideTypeConfirmLayout.setVisibility(View.GONE);
			requestMainLayout.setVisibility(View.VISIBLE);
			slidingBottomPanel.getSlidingUpPanelLayout().setEnabled(true);
			// The 200 ms delay defers loading ride types until after this layout change.
			rideTypeConfirmLayout.postDelayed(() -> loadRideTypes(false), 200);
		}
		// Posted so the heights are measured after layout. When the fare layout is hidden, the
		// banner height is used as the map's bottom padding.
		destSearchBarNew.post(new Runnable() {
			@Override
			public void run() {
				int height = destSearchBarNew.getMeasuredHeight();
				if(destSearchBarNew.getVisibility() == View.GONE){
					height = rideTypeConfirmLayout.getMeasuredHeight();
				}
				updateMapPadding(height, true);
			}
		});
	}

	private void adjustBottomPanelHeight() {
		try {
			if(inRideDriverInfoLayout != null && googleMap != null) {
				inRideDriverInfoLayout.post(new Runnable() {
					@Override
					public void run() {
						// The map padding is the panel height minus a 125-unit offset scaled to
						// the screen. For example, with scaleY 1.0 and a 400 px panel, the padding
						// is 275 px.
						updateMapPadding(inRideDriverInfoLayout.getMeasuredHeight() - (int)(ASSL.getYScale() * 125), true);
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
		poolInfoBarLayout.setVisibility(View.GONE);
	}

	private void drawPolylines() {
		if (googleMap != null) {
			// Old lines are removed first, so that redrawing does not stack duplicate polylines.
			clearRoutePolylines();
			for (PolylineOptions options : getCoveredPathPolylines()) {
				routePolylines.add(googleMap.addPolyline(options));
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
						|| (PassengerScreenMode.P_INITIAL == passengerScreenMode && (isConfirmScreenOpen || isBidRide)))) {

			ArrayList<AutoData.MultiDestData> multiDestDataList = new ArrayList<>(Data.autoData.getStops());

            if(Data.autoData.isMultipleStopsEnabled()) {
				if (!stopMarkers.isEmpty()) {
					for (Marker marker : stopMarkers) {
						marker.remove();
					}
				}
				// Markers are numbered from 1 in drop-list order.
				int i = 1;
				for (AutoData.MultiDestData multiDestData : multiDestDataList) {
					stopMarkers.add(googleMap.addMarker(createEndMarkerOptions(multiDestData.getLatLng(), String.valueOf(i++))));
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

		if(finalDropLocationParent.getVisibility() == View.GONE) {
			try {
				LatLng currentLatLng = getLastKnownLatLng();
				if (!"".equalsIgnoreCase(Data.autoData.getDropAddress()) && changeLocalityLayout.getVisibility() != View.GONE){
					initialMyLocationBtn.setVisibility(View.VISIBLE);
				} else if (MapUtils.distance(currentLatLng, googleMap.getCameraPosition().target) > 50) {
					initialMyLocationBtn.setVisibility(View.VISIBLE);
				} else {
					initialMyLocationBtn.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				if("".equalsIgnoreCase(Data.autoData.getDropAddress()) || changeLocalityLayout.getVisibility() == View.GONE){
					initialMyLocationBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		else{
			initialMyLocationBtn.setVisibility(View.GONE);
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
						float screenWidth = Math.min(ASSL.getXScale(), ASSL.getYScale());
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(MapLatLngBoundsCreator.createBoundsWithMinDiagonal(boundsBuilder, 100.0),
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
                && Data.autoData.isTipEnabled()){ //show driver tip Layout
			tipDriverButton.setVisibility(Data.autoData.getAssignedDriverInfo().getTipGiven()==0
                && Data.autoData.getAssignedDriverInfo().getTipAmount()<=0 ? View.VISIBLE : View.GONE);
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
                addTipEndRideButton.setVisibility(View.GONE);
                feedbackMainLayout.setVisibility(View.GONE);
				if(Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()) {
					addTipLayout.setVisibility(View.GONE);
					skipTipText.performClick();
				} else {
					addTipLayout.setVisibility(View.VISIBLE);
				}
                selectedTipAmount = 0d;
                tipFirstText.setBackgroundResource(R.drawable.circle_white_grey_selector);
                tipSecondText.setBackgroundResource(R.drawable.circle_white_grey_selector);
                tipThirdText.setBackgroundResource(R.drawable.circle_white_grey_selector);
                tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
                tipSecondText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
                tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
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
                tipFirstText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), tipPercFirst));
                tipFirstText.setTag(tipPercFirst);
                tipSecondText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), tipPercSecond));
                tipSecondText.setTag(tipPercSecond);
                tipThirdText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), tipPercThird));
                tipThirdText.setTag(tipPercThird);
                tipOtherValueEdit.setPrefixTextColor(ContextCompat.getColor(this, R.color.theme_color));
                tipOtherValueEdit.setPrefix(Data.autoData.getEndRideData().getCurrency());
                return;
            }
        }

        // The fallback for every mode or condition not handled above: it hides all tip UI and
        // shows the normal end actions.
        driverTipInteractor = null;
        addTipEndRideButton.setVisibility(View.GONE);
        addedTipLayout.setVisibility(View.GONE);
        tipDriverButton.setVisibility(View.GONE);
        feedbackMainLayout.setVisibility(View.VISIBLE);
        addTipLayout.setVisibility(View.GONE);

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
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && isBidRide && slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.POOL.getOrdinal() && Data.autoData.getDropLatLng() != null;
    }

    private void resetTip(boolean resetRequestLevel) {
        if (Data.autoData != null) {
            Data.autoData.setTipAmount(0);
        }
        if (resetRequestLevel) {
            requestLevelReached = 0;
        }
        requestLevelIndex = 0;

    }

    private void updateDestination(SearchResult searchResult, int placeType) {
        saveLastDestination(searchResult);
        finalDropLocationText.setText(searchResult.getDisplayName(this));
        destinationName = searchResult.getDisplayName(this);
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
	private LatLng getLastKnownLatLng(){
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
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && (isConfirmScreenOpen||isBidRide) &&
                slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.POOL.getOrdinal() && Data.autoData.getDropLatLng() != null && Data.autoData.getBidConfig() != null;
    }

    /**
     * The plain menu icon is used while the ride types, the initial hint or the title is visible.
     * Otherwise the home variant is used.
     */
    private void updateMenuIcon() {
        topBar.imageViewMenu.setImageResource(rideTypesRecycler.getVisibility() == View.VISIBLE
                ||
                advanceBookingsText.getVisibility() == View.VISIBLE
                ||
                topBar.titleLayout.getVisibility() == View.VISIBLE ? production.movex.customer.R.drawable.ic_menu_selector : production.movex.customer.R.drawable.ic_menu_home_new_selector);
    }

    /**
     * Plays the tutorial unless the user has skipped it. If several media entries are active, the
     * last active one in the list wins. An empty id launches nothing.
     */
    private void playTutorialVideo() {
        if (!Prefs.with(this).getBoolean("sp_youtube_tutorial_skipped", false)) {
            if (Data.userData != null && Data.userData.getMediaConfig().isTutorialEnabled()
                    && Data.userData.getMediaConfig().getMediaInfoList() != null) {
                String videoId = "";
                for (MediaInfo mediaInfo : Data.userData.getMediaConfig().getMediaInfoList()) {
                    if (mediaInfo.isActive()) {
                        videoId = mediaInfo.getVideoId();
                    }
                }
                if (!TextUtils.isEmpty(videoId)) {
                    startActivity(YoutubeVideoActivity.createIntent(this, videoId));
                }
            }
        }
    }

    /**
     * Created lazily on first use. The engagement id is read once, at creation, and reused by
     * later calls.
     */
    private DriverTipInteractor getDriverTipInteractor() {
        if (driverTipInteractor == null) {
            driverTipInteractor = new DriverTipInteractor(this, new DriverTipInteractor.Callback() {

                @Override
                public void onTipSuccess(Double amount, String message) {
                    // After a tip at ride end, the summary is fetched again so it includes the
                    // tip. In any other mode, only the views for the current mode are refreshed.
                    if(passengerScreenMode == PassengerScreenMode.P_RIDE_END){
                        HomeActivity.this.fetchRideSummary(HomeActivity.this, Data.autoData.getEngagementId(), null);
                    }
                    else{
                        updateRideModeViews(passengerScreenMode);
                    }
                }

                @Override
                public void onTipFailure() {

                }
            }, Data.autoData.getEngagementId());
        }
        return driverTipInteractor;
    }

    /**
     * True only on the initial screen with an active booking, when the selected region's ride type
     * is pool.
     */
    private boolean isPoolRideSelected() {
        return PassengerScreenMode.P_INITIAL == passengerScreenMode && isConfirmScreenOpen
                && (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType()
                .intValue() == RideTypeValue.POOL.getOrdinal());
    }

    /**
     * Sends the user back to the splash screen when the global user data is missing and the cached
     * data for the last opened client is also null. It returns true after finishing the given
     * activity, so the caller must stop its own setup at that point.
     */
    public static boolean redirectIfDataMissing(Activity context) {

        Log.i("checkIfUserDataNull", "Data.userData = " + Data.userData);

        // With no saved client id, this falls back to the autos client id.
        String lastOpenedClientId = Prefs.with(context).getString("last_opened_client_id", Config.getAutosClientId());
        // The redirect needs both conditions. Data.userData must be null, and the data slot for
        // the saved client must be null. A saved id that matches none of the listed clients never
        // redirects.
        if (Data.userData == null &&
                ((lastOpenedClientId.equalsIgnoreCase(Config.getAutosClientId()) && Data.autoData == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getFreshClientId()) && Data.getFreshData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getMealsClientId()) && Data.getMealsData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getGroceryClientId()) && Data.getGroceryData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getMenusClientId()) && Data.getMenusData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getDeliveryCustomerClientId()) && Data.getDeliveryCustomerData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getPayClientId()) && Data.getPayData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getFeedClientId()) && Data.getFeedData() == null) ||
                        (lastOpenedClientId.equalsIgnoreCase(Config.getProsClientId()) && Data.getProsData() == null))) {
            context.startActivity(new Intent(context, SplashNewActivity.class));
            context.finish();
            // Replaces the default transition with a fade for the hand-off to the splash screen.
            context.overridePendingTransition(production.movex.customer.R.anim.fade_in,
                    production.movex.customer.R.anim.fade_out);
            return true;
        }
        return false;
    }

    /**
     * Hover info applies only on the initial screen while a ride confirmation is pending.
     */
    private boolean isHoverEnabled() {
        return (PassengerScreenMode.P_INITIAL == passengerScreenMode && confirmRidePending);
    }

    /**
     * @param show 0 shows the drop search over the assigning screen, any other value hides it
     */
    private void togglePickupSearch(int show) {
        // show == 0 opens the drop search over the assigning layout. Any other value closes it and
        // restores the FAB.
        if (show == 0) {
            fabView.setFabVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            Fragment fragment = findSearchListFragment(PassengerScreenMode.P_ASSIGNING);

            // A fragment is added only if none is attached for this mode, or the existing one is
            // already being removed. This stops repeated calls from stacking duplicate search
            // lists.
            if (fragment == null || fragment.isRemoving()) {
                Bundle args = new Bundle();
                // The search field starts with the current ETA text, or an empty string when there
                // is none.
                if (dropAssigningText.getText().length() > 0) {
                    args.putString("search_field_text", dropAssigningText.getText().toString());
                } else {
                    args.putString("search_field_text", "");
                }
                args.putString("search_field_hint", getString(production.movex.customer.R.string.assigning_state_edit_text_hint));
                args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.add(searchLayout.getId(), PlaceSearchListFragment.newInstance(args),
                        PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_ASSIGNING);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            PlaceSearchListFragment fragment = findSearchListFragment(PassengerScreenMode.P_ASSIGNING);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            updateFabVisibility();
        }
        // The address bar stays pushed below the header unless the search is hidden and a ride is
        // scheduled. For example, with a scale of 1.5 the margin is 96 × 1.5 = 144 px; otherwise
        // it is 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) destSearchBarNew.getLayoutParams();
        params.topMargin = show == 0 ||
                !isRideScheduled() ? (int) (ASSL.minRatio() * 96.0F) : 0;
        destSearchBarNew.setLayoutParams(params);
        updateTopBarLayout();

    }

    private void loadVehicleIcon() {
        try {
            rideNowImage.setImageDrawable(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleIconSet().getRequestSelector(this));
            getSelectorBitmapLoader(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()).loadSelector(rideNowImage,
                    slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getTabNormal(),
                    slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getImages().getTabHighlighted(),
                    new SelectorBitmapLoader.Callback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            // only apply the icon if the region has not changed while loading
                            if (iconRegionId == slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId().intValue()) {
                                rideNowImage.setImageDrawable(drawable);
                            }
                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * googleMap.clear() removes every marker and polyline, so saved addresses, points of interest
     * and pokestops are drawn again right after. The driver marker and route reference are dropped
     * so they get rebuilt. If an exception occurs partway, it is only printed, and the map may be
     * left only partly redrawn.
     */
    private void resetMap() {
        try {
            googleMap.clear();
            pokestopHelper.removeMarkers();
            pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
            homeUtil.addSavedAddressMarkers(this, screenScaler, googleMap, true, passengerScreenMode);
            homeUtil.addRecentSearchMarkers(this, screenScaler, googleMap, passengerScreenMode);
            if (driverMarker != null) {
                driverMarker.remove();
            }
            driverMarker = null;
            estimateRoutePolyline = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the assigning search, for the drop of the ride under way. When the
     * destination text is empty, hintText becomes the initial field text. The confirm button is
     * hidden while the search is open.
     */
    private void toggleDropSearch(int show, String hintText) {
        if (show == 0) {
            fabView.setFabVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            Fragment fragment = findSearchListFragment(PassengerScreenMode.P_REQUEST_FINAL);

            if (fragment == null || fragment.isRemoving()) {
                Bundle args = new Bundle();
                if (finalDropLocationText.getText().length() > 0) {
                    args.putString("search_field_text", finalDropLocationText.getText().toString());
                } else {
                    args.putString("search_field_text", hintText);
                }
                args.putString("search_field_hint", getString(production.movex.customer.R.string.assigning_state_edit_text_hint));
                args.putInt("search_mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.add(searchLayout.getId(), PlaceSearchListFragment.newInstance(args),
                        PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_REQUEST_FINAL);
                fragmentTransaction.commitAllowingStateLoss();
            }
            confirmMyLocationBtn.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.GONE);
            PlaceSearchListFragment fragment = findSearchListFragment(PassengerScreenMode.P_REQUEST_FINAL);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            updateFabVisibility();
            confirmMyLocationBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A failure to start tracking, for example when there is no assigned driver, is ignored.
     */
    private void syncSessionData() {
        try {
            MyApplication.getInstance().getAnalyticsHelper().track(Data.autoData.getAssignedDriverInfo().getTrackingId());
        } catch (Exception e) {
        }
    }

    private void clearMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Bike rental always counts as one available vehicle. For other types, a driver counts only
     * when all three hold: the vehicle type matches the selected region, the driver's region ids
     * contain the selected region id, and the driver takes both payment methods, has payment
     * method 0, or the pickup is paid in cash.
     */
    private int countAvailableDrivers() {
        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue()
                == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            return 1;
        } else {
            int driverCount = 0;
            for (DriverInfo info : Data.autoData.getDriverInfos()) {
                if (info.getVehicleType() == slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType()) {
                    if (info.getRegionIds() != null && info.getRegionIds().contains(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId())) {
                        if (info.getPaymentMethod() == DriverInfo.PaymentMethod.BOTH.getOrdinal() ||
                                info.getPaymentMethod() == 0 ||
                                Data.autoData.getPickupPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                            driverCount++;
                        }
                    }
                }
            }
            return driverCount;
        }
    }

    /**
     * The search layout shown from the initial screen. The placeholder hint and the clicked mode
     * are chosen as drop or pickup from placeSearchMode. Unlike the other two toggles, closing it
     * here does not pop the back stack.
     */
    private void toggleSearchLayout(int show) {
        if (show == 0) {
            searchLayout.setVisibility(View.VISIBLE);
            Fragment fragment = findSearchListFragment(PassengerScreenMode.P_SEARCH);
            if (fragment == null || fragment.isRemoving()) {
                Bundle args = new Bundle();
                args.putString("search_field_text", "");
                int searchModeClicked;
                // Every mode other than DROP is treated as pickup.
                if (placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {
                    args.putString("search_field_hint", getString(production.movex.customer.R.string.enter_destination));
                    searchModeClicked = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal();
                } else {
                    args.putString("search_field_hint", getString(production.movex.customer.R.string.enter_pickup));
                    searchModeClicked = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal();
                }
                args.putInt("search_mode", placeSearchMode.getOrdinal());
                args.putInt("search_mode_clicked", searchModeClicked);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(searchLayout.getId(), PlaceSearchListFragment.newInstance(args),
                        PlaceSearchListFragment.class.getSimpleName() + PassengerScreenMode.P_SEARCH);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            PlaceSearchListFragment fragment = findSearchListFragment(PassengerScreenMode.P_SEARCH);
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }

    }

    private void hideHoverInfo() {
        whatImproveText.setVisibility(View.GONE);
        feedbackReasonsGrid.setVisibility(View.GONE);
        otherErrorText.setText("");
    }

    /** The scanned bike's lock has no Bluetooth link: the server unlocks it, as the unlock button asks. */
    private void unlockWithoutBluetooth() {
        cancellationText.setText(R.string.unlocking_ride);
        updateRentalLockStatus(GpsLockStatus.REQ_UNLOCK);
    }

    /**
     * Sends the new lock status for the current engagement. The bottom buttons are shown while the
     * request runs and hidden on both success and error. Only success updates the local lock
     * state.
     */
    private void updateRentalLockStatus(final GpsLockStatus status) {
        HashMap<String, String> params = new HashMap<>();

        params.put("lock_status", String.valueOf(status.getOrdinal()));
        params.put("engagement_id", Data.autoData.getEngagementId());
        payOnlineLayout.setVisibility(View.VISIBLE);
        Log.v("Home Screen", String.valueOf(params));

        ApiCommon<FeedCommonResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.setShowLoader(false);
        apiCommon.putDefaultParams(true);
        apiCommon.execute(params, ApiName.RENTALS_UPDATE_LOCK_STATUS, new APICommonCallback<FeedCommonResponse>() {

                    @Override
                    public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        Log.d("HomeActivityRental", " Flag Update Lock Status Error " + String.valueOf(flag));
                        payOnlineLayout.setVisibility(View.GONE);

                        // Returning false leaves the error handling inside ApiCommon as it is.
                        return false;

                    }

                    @Override
                    public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        payOnlineLayout.setVisibility(View.GONE);
                        Log.d("HomeActivityRental", " Flag Update Lock Status Success " + String.valueOf(flag));
                        onGpsStatusChanged(status);

                        //refresh after two seconds
                        rentalInRideLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Data.autoData.getAssignedDriverInfo() != null)
                                    checkGpsLockStatus(Data.autoData.getAssignedDriverInfo().getGpsLockStatus());
                            }
                        }, 2000);


                    }
                });
    }

    /**
     * Looks for the hover region whose label equals id. When found, it moves the pickup to that
     * region's coordinates and prefixes both address views with "label, ". It returns the matching
     * index, or 0 when nothing matches, so a return of 0 can also mean the first entry matched.
     * The loop runs to spinner.getCount() and reads hoverInfoList at the same index, so both must
     * hold at least that many items.
     */
    private int selectPickupRegion(Spinner spinner, String id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (hoverInfoList.get(i).getText().equals(id)) {
                LatLng loc = new LatLng(Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLatitude()),
                        Double.parseDouble(Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getLongitude()));
                Data.autoData.getPickupSearchResult().setLatitude(loc.latitude);
                Data.autoData.getPickupSearchResult().setLongitude(loc.longitude);
                Log.e("pickuplogging", "getIndex" + Data.autoData.getPickupLatLng());
                updatePickupMarker();
                // Set after the pickup moves here, so camera handling can tell this move apart
                // from a user drag.
                cameraSettling = true;
                // pickupRegionPrefix holds the region label prefix here, for example "Gate 2, ".
                pickupRegionPrefix = Data.autoData.getNearbyPickupRegions().getHoverInfo().get(i).getText() + ", ";
                initialSearchTextNew.setText(pickupRegionPrefix + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                pickupRentalOutstationText.setText(pickupRegionPrefix + Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

                return i;
            }
        }
        return 0;
    }

    /**
     * The frame animation starts 1000 ms after the view is shown. Without animation data, the view
     * is hidden. Errors are printed and do not stop the screen.
     */
    private void startVehicleAnimation() {
        try {
            if (Data.autoData.getBottomAnimation() != null && Data.autoData.getBottomAnimation().getAnimationData() != null) {
                inAppCampaignImage.clearAnimation();
                inAppCampaignImage.setVisibility(View.VISIBLE);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new FrameAnimDrawable(HomeActivity.this,
                                    (ArrayList) Data.autoData.getBottomAnimation().getAnimationData().getFrames(), inAppCampaignImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                inAppCampaignImage.clearAnimation();
                inAppCampaignImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the dialog fragment tagged "dialog", if one exists.
     */
    private void dismissDialogFragment() {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null)
            fragment.dismiss();
    }

    /**
     * Free roam defaults to allowed (1). When it is allowed and the ride is not a bid ride, the
     * pickup marker is removed and the promo layout is shown. Otherwise the marker is redrawn only
     * when draw is true.
     */
    private void updateFreeRoamVisibility(boolean draw) {
        if (Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 1 &&
                !isBidRide) {
            passengerMainLayout.setVisibility(View.VISIBLE);

            if (customerMarker != null) {
                customerMarker.remove();
                customerMarker = null;
            }
        } else {
            if (draw) {
                updatePickupMarker();
            }
            passengerMainLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The tag "liked" marks a pickup or drop that is near a saved address. Other code can read
     * that tag instead of searching again.
     */
    private void updateLikeIcon(LatLng appLatLng, boolean isPickup) {
        SearchResult favSearchResult = HomeUtil.getNearbySavedPlace(this, appLatLng, false);
        ImageView favouriteIcon = isPickup ? likePickupIcon : likeDropIcon;
        if (favSearchResult != null) {
            favouriteIcon.setImageResource(production.movex.customer.R.drawable.ic_heart_filled);
            favouriteIcon.setTag("liked");
        } else {
            favouriteIcon.setImageResource(production.movex.customer.R.drawable.ic_heart);
            favouriteIcon.setTag("");
        }
    }

    /**
     * The preference is read once and cached for the life of the activity. A later change to it is
     * not picked up.
     */
    private Integer getLikeVisibility() {
        if (likeVisibility == null) {
            likeVisibility = Prefs.with(this).getInt("customer_pickup_drop_like_enabled",
                    0) == 1 ? View.VISIBLE : View.GONE;
        }
        return likeVisibility;
    }

    /**
     * When chat is enabled outside the in-ride mode, the chat layout replaces the cancel button.
     * Any errors are printed and otherwise ignored.
     */
    private void updateChatBadge() {
        try {
            if (passengerScreenMode != PassengerScreenMode.P_IN_RIDE && Data.autoData.getAssignedDriverInfo().getChatEnabled() == 1) {
                chatLayout.setVisibility(View.VISIBLE);
                callDriverButton.setVisibility(View.GONE);

                if (Prefs.with(this).getInt("chat_count", 0) > 0) {
                    chatCountText.setVisibility(View.VISIBLE);
                    chatCountText.setText(String.valueOf(Prefs.with(this).getInt("chat_count", 0)));
                } else {
                    chatCountText.setVisibility(View.GONE);
                    // A count of zero or less is written back as 0.
                    Prefs.with(this).save("chat_count", 0);
                }
            } else {
                chatLayout.setVisibility(View.GONE);
                callDriverButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the nearby pickup regions into hoverInfoList and returns whether there are any. When
     * there are none, it also clears the pending confirmation and the label prefix, hides the info
     * layout and refreshes the title.
     */
    private boolean loadHoverRegions() {
        hoverInfoList.clear();
        if (Data.autoData.getNearbyPickupRegions() != null && Data.autoData.getNearbyPickupRegions().getHoverInfo() != null
                && Data.autoData.getNearbyPickupRegions().getHoverInfo().size() > 0) {
            hoverInfoList.addAll(Data.autoData.getNearbyPickupRegions().getHoverInfo());
            return true;
        } else {
            confirmRidePending = false;
            pickupRegionPrefix = "";
            specialPickupLayout.setVisibility(View.GONE);
            updateTitleForMode();
            return false;
        }
    }

    /**
     * Driver-related modes (request final, driver arrived, in ride) get 1000 ms; every other mode
     * gets 400 ms.
     */
    private int getAnimationDelay() {
        return passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                || passengerScreenMode == PassengerScreenMode.P_IN_RIDE ? 1000 : 400;
    }

    /**
     * Chooses between the bike-rental panel, the car-ride panel and the "locking / unlocking /
     * ending" dialog for the driver-related modes; other modes leave all three untouched.
     */
    private void updateLayoutsForMode(PassengerScreenMode passengerScreenMode) {

       // Reads the assigned driver from Data.autoData, so it must be set before entering these
       // modes.
       if(passengerScreenMode==PassengerScreenMode.P_REQUEST_FINAL || passengerScreenMode==PassengerScreenMode.P_DRIVER_ARRIVED) {
            if(Data.autoData.getAssignedDriverInfo().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()){
                rentalInRideLayout.setVisibility(View.VISIBLE);
                requestFinalLayout.setVisibility(View.GONE);
            }else{
                rentalInRideLayout.setVisibility(View.GONE);
                requestFinalLayout.setVisibility(View.VISIBLE);
            }
            rentalEndRideLayout.setVisibility(View.GONE);
        }
        else if(passengerScreenMode==PassengerScreenMode.P_IN_RIDE){
            if(Data.autoData.getAssignedDriverInfo().getRideType()==RideTypeValue.BIKE_RENTAL.getOrdinal()){
                int gpsLockStatus = Data.autoData.getAssignedDriverInfo().getGpsLockStatus();
                requestFinalLayout.setVisibility(View.GONE);
                // While a lock, unlock or end-ride request is pending, the rental buttons are
                // hidden and only the progress text shows.
                if(gpsLockStatus==GpsLockStatus.REQ_LOCK.getOrdinal()||
                        gpsLockStatus==GpsLockStatus.REQ_UNLOCK.getOrdinal()||
                        gpsLockStatus==GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal()){
                    rentalEndRideLayout.setVisibility(View.VISIBLE);
                    rentalInRideLayout.setVisibility(View.GONE);
                    rentalAnimationView.setVisibility(View.VISIBLE);
                    if(gpsLockStatus==GpsLockStatus.REQ_LOCK.getOrdinal())
                        endRideText.setText(R.string.locking_ride);
                    else if(gpsLockStatus==GpsLockStatus.REQ_UNLOCK.getOrdinal())
                        endRideText.setText(R.string.unlocking_ride);
                    else if(gpsLockStatus==GpsLockStatus.REQ_END_RIDE_LOCK.getOrdinal())
                        endRideText.setText(R.string.ending_ride);
                }else {
                    rentalEndRideLayout.setVisibility(View.GONE);
                    rentalInRideLayout.setVisibility(View.VISIBLE);
                    updateGpsLockButtons(gpsLockStatus);
                }
            }else{
                rentalEndRideLayout.setVisibility(View.GONE);
                rentalInRideLayout.setVisibility(View.GONE);
                requestFinalLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the top bar title, colour and menu icon for the current mode; any exception is caught
     * and printed, so a failure leaves the title as it was.
     */
    private void updateTitleForMode() {
        try {
            int emergencyModeStateTemp;
            updateTopBarLayout();

            // Ride-end counts as a ride screen only while both the favourite and third bottom
            // panels are hidden.
            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                    || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                    || PassengerScreenMode.P_IN_RIDE == passengerScreenMode
                    || PassengerScreenMode.P_ASSIGNING == passengerScreenMode
                    || (PassengerScreenMode.P_RIDE_END == passengerScreenMode
                    && poolInfoBarLayout.getVisibility() == View.GONE
                    && googleAttrLayout.getVisibility() == View.GONE)) {

                emergencyModeStateTemp = Prefs.with(this).getInt("sp_emergency_mode_enabled",0);
                // The emergency title returns early, so the menu icon update and the colour reset
                // at the end are skipped and the red colour stays.
                if(emergencyModeStateTemp==1){
                    topBar.textViewTitle.setText(getResources().getString(R.string.emergency_mode_enabled));
                    topBar.textViewTitle.setTextColor(getResources().getColor(R.color.red));
                    topBar.imageViewMenu.setImageResource(R.drawable.menu_icon_selector_emergency);
                    emergencyModeState = emergencyModeStateTemp;
                    return;
                }

                // A 1 here means emergency mode was showing on the last update and the pref has
                // since been cleared, so the disable dialog is shown once; the state is then
                // stored as 0.
                if(emergencyModeState==1)
                    new EmergencyDisableDialog(this).show();

                if(findStarCheckoutFragment()!=null)
                    topBar.textViewTitle.setText(getResources().getString(R.string.pay_online));
                else
                topBar.textViewTitle.setText(PassengerScreenMode.P_RIDE_END == passengerScreenMode ?
                        R.string.rating_summary : R.string.rides);


                emergencyModeState = emergencyModeStateTemp;
            } else if (PassengerScreenMode.P_SEARCH == passengerScreenMode && isBidRide &&
                    Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) {
                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                    topBar.textViewTitle.setText(getResources().getString(R.string.drop_location));
                } else {
                    topBar.textViewTitle.setText(getResources().getString(R.string.pickup_location));
                }

            }
            else {
                // Outside the ride screens the emergency pref is always cleared, so emergency mode
                // cannot carry over into a new booking.
                Prefs.with(this).save("sp_emergency_mode_enabled", 0);
                if (isConfirmScreenOpen) {
                    topBar.textViewTitle.setText(getResources().getString(R.string.confirmation));
                } else if (confirmRidePending) {
                    topBar.textViewTitle.setText(getResources().getString(R.string.choose_pickup));
                } else if (findStarCheckoutFragment()!=null) {
                    topBar.textViewTitle.setText(getResources().getString(R.string.pay_online));
                } else if(interruptHandled) {

                     // Rental is checked before outstation, so a service type that supports both
                     // is titled as rentals.
                     if(Data.autoData.getServiceTypeSelected()!=null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes()!=null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())){
                         topBar.textViewTitle.setText(R.string.rentals);
                     }
                     else if(Data.autoData.getServiceTypeSelected()!=null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes()!=null && Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())){
                         topBar.textViewTitle.setText(R.string.out_station);
                     }
                     else{
                    topBar.textViewTitle.setText(R.string.schedule_a_ride);
                     }

                }
                else
                    topBar.textViewTitle.setText(R.string.rides);


                emergencyModeState = 0;
            }

            updateMenuIcon();

            topBar.textViewTitle.setTextColor(getResources().getColor(R.color.text_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addressType 0 saves the pickup, any other value the drop; nothing is stored when a saved
     * place is already near that point.
     */
    private void saveRecentLocation(int addressType) {
        SearchResult searchResult = null;
        if (addressType == 0) {
            searchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), true);
        } else {
            searchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getDropLatLng(), true);
        }

        if (searchResult == null) {
            SearchLocation searchLocation = null;
            if (addressType == 0) {
                // An empty pickup address or a null drop point is skipped, so no blank row reaches
                // the recent-search table.
                if(TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                    return;
                }
                searchLocation = new SearchLocation(Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude, "",
                        Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "0", System.currentTimeMillis(), addressType);
            } else {
                if (Data.autoData.getDropLatLng() == null) {
                    return;
                }
                searchLocation = new SearchLocation(Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude, "",
                        Data.autoData.getDropAddress(), "" + Data.autoData.getDropAddressId(), System.currentTimeMillis(), addressType);
            }
            // The insert runs through the coroutine helper rather than directly on this thread.
            DBCoroutine.INSTANCE.insertSearchLocation(searchLocationDb, searchLocation);
        }
    }

    /**
     * The in-ride duration is used only in P_IN_RIDE; every other mode uses the accept duration.
     * Both default to 9000 ms.
     */
    private long getDriverMarkerAnimDuration() {

        return Prefs.with(this).getLong((passengerScreenMode == PassengerScreenMode.P_IN_RIDE) ?
                "driver_marker_anim_duration_inride" :
                "driver_marker_anim_duration_accept", 9000L);
    }

    /**
     * Only runs when the map is ready, the device is online and the ride options allow a request;
     * offline shows a retry popup whose OK taps the my-location button.
     */
    private void confirmBookingRequest() {
        try {
            if (googleMap != null) {
                if (MyApplication.getInstance().isOnline()) {
                    if(slidingBottomPanel.getRequestRideOptionsFragment().isRequestAllowed()){

                        boolean valid = MyApplication.getInstance().getWalletCore().checkPaymentOption(this, Data.autoData.getPickupPaymentOption());
                        MyApplication.getInstance().getWalletCore().logPaymentOption(Data.autoData.getPickupPaymentOption(), "Home Screen");

                        // The t20 dialog flags are reset only when the payment option is valid;
                        // the contact no-thanks flag is reset whatever the payment check gives.
                        if (valid) {
                            appliedPromo=slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
                            // Saved-place pickup is offered only on the first attempt with the
                            // feature on; a pending confirmation goes straight to the dialog.
                            if (confirmRidePending || Data.autoData.getUseSavedPlacePickup()!=1) {
                                showConfirmRideDialog(this);
                            } else {
                                // Offer a saved place near the pickup as the pickup point
                                SearchResult nearbySearchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), true);
                                if (nearbySearchResult != null) {
                                    // A saved place within the max distance replaces the pickup
                                    // silently; a farther one asks the user, and cancelling
                                    // retries the request with the current pickup.
                                    if (MapUtils.distance(Data.autoData.getPickupLatLng(), nearbySearchResult.getLatLng())
                                            <= Data.autoData.getSavedPlaceMaxDistance()) {
                                        setPickupFromSearch(nearbySearchResult);
                                    } else {
                                        new SavedAddressPickupDialog(HomeActivity.this, nearbySearchResult,
                                                new SavedAddressPickupDialog.Callback() {
                                                    @Override
                                                    public void onNoClick() {
                                                        retryRideRequest();
                                                        GAUtils.trackEvent("Rides ", "Pickup location different from current location Popup ",
                                                                "Cancel Clicked ");
                                                    }

                                                    @Override
                                                    public void onSavedAddressSelected(SearchResult savedResult) {
                                                        setPickupFromSearch(savedResult);
                                                        GAUtils.trackEvent("Rides ", "Pickup location different from current location Popup ",
                                                                "OK Clicked ");
                                                    }
                                                }).showDialog();
                                    }

                                } else {
                                    showConfirmRideDialog(this);
                                }
                            }

                            Prefs.with(this).save("sp_t20_dialog_before_start_crossed", 0);
                            Prefs.with(this).save("sp_t20_dialog_in_ride_crossed", 0);
                        }

                        Prefs.with(this).save("upload_contact_no_thanks", 0);
                    }
                } else {
                    DialogPopup.alertPopupWithListener(HomeActivity.this, getString(R.string.connection_lost_title),
                            getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                                @Override
                                public void positiveClick(View v) {
                                    rideNowImage.performClick();
                                }

                                @Override
                                public void negativeClick(View v) {

                                }
                            });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trip source to the tip interactor only in P_IN_RIDE (assigned driver) or
     * P_RIDE_END (end-ride data); other modes return at once.
     */
    private void updateDriverTracking() {
        Double latSource;
        String sourceAddress;
        try {
            if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                latSource = Data.autoData.getPickupLatLng().latitude;
                sourceAddress = Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
            } else if (passengerScreenMode == PassengerScreenMode.P_RIDE_END) {
                latSource = Data.autoData.getEndRideData().getSourceLatitude();
                sourceAddress = Data.autoData.getEndRideData().getSourceAddress();
            } else {
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        if (Data.autoData!=null && Data.autoData.getAssignedDriverInfo()!=null && Data.autoData.isTipEnabled()) {
            getDriverTipInteractor().setTipDetails(latSource, sourceAddress);
        }
    }

    /**
     * Created once and reused so every marker animation shares one callback.
     */
    private MarkerAnimation.CallbackAnim getMarkerAnimCallback() {
        if (markerAnimCallback == null) {
            markerAnimCallback = new MarkerAnimation.CallbackAnim() {
                @Override
                public void onAnimStart() {
                }

                @Override
                public void onAnimEnd() {

                }

                @Override
                public void onRouteReceived(List<LatLng> latLngList) {

                }

                @Override
                public void onTranslate(LatLng latLng, double bearing) {
                    // Refits the map only while a dialog is showing; the bearing is scaled to 90%,
                    // e.g. 100 degrees gives 90 as the int passed on.
                    if(latLng!=null && cameraFollowsDriver){
                        fitBoundsToRoute(latLng, null, (int) (0.9 * bearing));
                    }
                }
            };
        }

        return markerAnimCallback;
    }

    /**
     * With no free drivers it resets to P_INITIAL and still returns true; it returns false only
     * when offline, after showing a popup whose OK calls this method again.
     */
    private boolean retryRideRequest() {
        if(MyApplication.getInstance().isOnline()){
            int availableDrivers = countAvailableDrivers();

            if(availableDrivers==0){
                showCenteredToast(getResources().getString(R.string.no_driver_nearby_try_again));

                confirmRidePending=false;
                updateScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                return true;
            }

            requestRide(true);
            return true;
        }else {
            DialogPopup.alertPopupWithListener(HomeActivity.this, getString(R.string.connection_lost_title),
                    getString(R.string.connection_lost_desc), new Utils.AlertCallBackWithButtonsInterface() {
                        @Override
                        public void positiveClick(View v) {
                            retryRideRequest();
                        }

                        @Override
                        public void negativeClick(View v) {

                        }
                    });
            return false;
        }
    }

    // Draws a grey route and loops a theme-coloured trace along it
    private void drawAnimatedRoute(final List<LatLng> points, final PolylineOptions animatedPoints) {
        // Polyline changes go through the UI thread because the map may only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Old lines are removed only when both exist; if just one is set it stays on the
                // map.
                if (animatedRouteBase != null && animatedPolyline != null) {
                    animatedRouteBase.remove();
                    animatedPolyline.remove();
                }
                if (routeAnimator != null) {
                    routeAnimator.cancel();
                }

                // The bounds are built but never used below.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : points)
                    builder.include(point);


                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(Color.GRAY);
                polylineOptions.width(8);
                polylineOptions.startCap(new SquareCap());
                polylineOptions.endCap(new SquareCap());
                polylineOptions.jointType(JointType.ROUND);
                polylineOptions.addAll(points);

                animatedRouteBase = googleMap.addPolyline(polylineOptions);

                animatedPoints.color(getResources().getColor(R.color.theme_color));

                // The plain route, if one is drawn, gives way to the animated one.
                if (estimateRoutePolyline != null) {
                    estimateRoutePolyline.remove();
                }
                animatedPolyline = googleMap.addPolyline(animatedPoints);

                // Maps 0..100 percent over 1800 ms onto a prefix of the route, e.g. 40 points at
                // 50% draws the first 20.
                final ValueAnimator valueAnimator = routeAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setDuration(1800);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final List<LatLng> points = animatedRouteBase.getPoints();
                        int percentValue = (Integer) animation.getAnimatedValue();
                        int size = points.size();
                        int newPoints = (int) (size * (percentValue / 100.0f));
                        // subList is a view of points; the rounding down keeps newPoints within
                        // 0..size.
                        List<LatLng> p = points.subList(0, newPoints);
                        animatedPolyline.setPoints(p);
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the list returned by getPoints before the next loop starts.
                        List<LatLng> points = animatedRouteBase.getPoints();
                        if (points != null) {
                            points.clear();
                        }
                        // Restarting on end repeats the trace without limit; it stops only when
                        // the animator is cancelled.
                        valueAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // onAnimationEnd, called next, then finds no listener to restart it
                        valueAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                valueAnimator.start();
            }
        });
    }

    /**
     * Marks both drop fields red and shakes them while no drop is set; the sheet is collapsed
     * first so the fields are on screen.
     */
    private void showDestinationRequired() {
            Log.i("action","assiging driver");
            if (slidingBottomPanel.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            destinationText.setText(getResources().getString(R.string.destination_required));
            destinationText.setTextColor(getResources().getColor(R.color.red));
            destSearchTextNew.setText(getResources().getString(R.string.destination_required));
            destSearchTextNew.setTextColor(getResources().getColor(R.color.red));
            ViewGroup parent = (ViewGroup) destSearchBar.getParent();
            // Swaps pickup and bottom sheet only when the sheet is child 1 and no drop is set, so
            // repeat calls do not swap them back.
            if (parent.indexOfChild(initialSearchBar) == 1 && Data.autoData.getDropLatLng() == null) {
                animateViewDown(parent, destSearchBar, true, true);
                animateViewUp(parent, initialSearchBar, false, true);
            }
            if (Data.autoData.getDropLatLng() == null) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                destinationText.startAnimation(shake);
                destSearchTextNew.startAnimation(shake);
                // Incremented once per shake while the drop is missing.
                dropMissingPromptCount++;
            }
    }

    /**
     * Works only when that game app is installed, the locality layout is hidden and the server
     * flag is on; otherwise all three icons are hidden.
     */
    private void updatePokestopIcons(PassengerScreenMode passengerScreenMode) {
        try {
            if (Utils.isAppInstalled(HomeActivity.this, "com.nianticlabs.pokemongo")
                    && changeLocalityLayout.getVisibility() == View.GONE
                    && Prefs.with(this).getInt("show_pokemon_data", 0) == 1) {
                ImageView pokeballImage = null;
                // The dimmed icon depends on the mode; other modes pick none and skip the data
                // fetch.
                if (passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                        || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                        || passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                    pokeballImage = pokemonEngagedIcon;
                } else if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    if(isConfirmScreenOpen){
                        pokeballImage = pokemonConfirmIcon;
                    } else {
                        pokeballImage = pokemonInitialIcon;
                    }
                }

                if (pokeballImage != null) {
                    // Full opacity when the user enabled pokestops, 0.3 when they did not.
                    if(Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0)==1){
                        pokeballImage.setAlpha(1.0f);
                    } else{
                        pokeballImage.setAlpha(0.3f);
                    }
                    // Uses the map camera centre, so googleMap must be ready; any failure is
                    // caught and printed.
                    pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
                }
            } else{
                pokemonInitialIcon.setVisibility(View.GONE);
                pokemonConfirmIcon.setVisibility(View.GONE);
                pokemonEngagedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// The distance stays 0 in P_IN_RIDE with no drop set. The bounds then hold only
				// fsLatLng and the route, and the 100 km check always passes.
				double distanceInMeters = 0;
				if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
						|| PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
					builder.include(Data.autoData.getPickupLatLng());
					distanceInMeters = MapUtils.distance(Data.autoData.getPickupLatLng(), fsLatLng);
				} else if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
					builder.include(Data.autoData.getDropLatLng());
					distanceInMeters = MapUtils.distance(Data.autoData.getDropLatLng(), fsLatLng);
				}

				// Beyond 100 km (100000 m) from the pickup or drop, the camera is not moved at
				// all. This keeps the map from zooming out to fit a far-away point.
				if (distanceInMeters <= 100000) {
					builder.include(fsLatLng);
					if (latLngListRoute != null) {
						for (LatLng latLng : latLngListRoute) {
							builder.include(latLng);
						}
					}

					// The bounds are widened to at least a 100 diagonal, so a driver standing on
					// the pickup still gives a usable zoom.
					final LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder, 100d);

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
										confirmMyLocationBtn.setVisibility(View.GONE);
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
			if (noDriverDialog != null && noDriverDialog.isShowing()) {
				noDriverDialog.dismiss();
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

			noDriverDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			noDriverDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;

			noDriverDialog.setContentView(R.layout.dialog_rentals_lock);

			final RelativeLayout relative = noDriverDialog.findViewById(R.id.relative);

			WindowManager.LayoutParams lp = noDriverDialog.getWindow().getAttributes();
			lp.dimAmount = 0.6f;
			noDriverDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			// Back and outside taps do nothing. Only the close icon, the root view or the chat
			// button dismiss it.
			noDriverDialog.setCancelable(false);
			noDriverDialog.setCanceledOnTouchOutside(false);

			Button bOk = noDriverDialog.findViewById(R.id.bOk);
			TextView tvTitle = noDriverDialog.findViewById(R.id.tvTitle);
			TextView tvMessage = noDriverDialog.findViewById(R.id.tvMessage);
			TextView tvTitleHelp = noDriverDialog.findViewById(R.id.tvTitleHelp);
			tvTitleHelp.setVisibility(View.VISIBLE);
			ImageView imageViewLock = noDriverDialog.findViewById(R.id.image_view_lock);
			tvMessage.setText(message);
			tvTitle.setText(title);
			imageViewLock.setBackgroundResource(R.drawable.ic_support);
			// The icon is fixed at 260x260 scaled units with a 40-unit top and left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (260f * ASSL.minRatio()), (int) (260f * ASSL.minRatio()));
			params.setMargins((int) (40f * ASSL.minRatio()), (int) (40f * ASSL.minRatio()), 0, 0);
			imageViewLock.setLayoutParams(params);
			bOk.setText(getString(R.string.chat_with_us));

			ImageView ivClose = noDriverDialog.findViewById(R.id.ivClose);
			ivClose.setOnClickListener(view -> noDriverDialog.dismiss());

			bOk.setOnClickListener(view -> {
				ChatByUniqueIdAttributes.Builder builder =
						new ChatByUniqueIdAttributes.Builder();
				builder.setChannelId(fuguChannelId);
				builder.setUserId(String.valueOf(Data.userData.getUserId()));
				builder.setChannelName(fuguChannelName);
				builder.setTags(listTags);
				// The prefilled chat message includes the pickup address.
				builder.setMessages(new String[]{messageHelpNoDriver});
				ChatByUniqueIdAttributes attributes = builder.build();
				HippoConfig.getInstance().openChat(attributes);
				noDriverDialog.dismiss();
			});

			relative.setOnClickListener(view -> noDriverDialog.dismiss());

			noDriverDialog.show();

			// The flag is cleared once the dialog is shown, so the same prompt is not shown twice.
			Prefs.with(this).save("no_driver_found_help", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// index of the next enabled request level after the current one, or -1
	private int findNextLevel(int currentLevel, ArrayList<FindADriverResponse.RequestLevels> list) {
		// Returns -1 when there is no next level: for ride type 1, when reverse bidding is off, or
		// when no drop is set.
		int index = -1;
		Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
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
			destSearchTextNew.setText("");

			dropCrossIcon.setVisibility(View.GONE);
			dropCrossNewIcon.setVisibility(View.GONE);
			likeDropIcon.setVisibility(View.GONE);
			destSearchBar.setBackgroundResource(R.drawable.bg_menu_item_selector_color_rb);
			destSearchBar.clearAnimation();
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) destSearchBar.getLayoutParams();
			// The pickup container goes back to an 80-unit top margin, scaled by the vertical
			// screen scale.
			layoutParams.topMargin = (int) (80f * ASSL.getYScale());
			destSearchBar.setLayoutParams(layoutParams);
			initialSearchBar.setBackgroundResource(R.drawable.background_white_rounded_bordered);
			initialSearchBar.clearAnimation();
			RelativeLayout.LayoutParams initialSearchBarParams = (RelativeLayout.LayoutParams) initialSearchBar.getLayoutParams();
			initialSearchBarParams.topMargin = (int) (20f * ASSL.getYScale());
			initialSearchBar.setLayoutParams(initialSearchBarParams);
			ViewGroup rel = (ViewGroup) initialSearchBar.getParent();
			// The bottom sheet is raised above its siblings after its margin changes.
			rel.bringChildToFront(initialSearchBar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLockDialog(Activity activity) {
		try {
			lockDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			lockDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;

			lockDialog.setContentView(R.layout.dialog_rentals_lock);

			final RelativeLayout relative = lockDialog.findViewById(R.id.relative);

			WindowManager.LayoutParams lp = lockDialog.getWindow().getAttributes();
			lp.dimAmount = 0.6f;
			lockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			lockDialog.setCancelable(true);
			lockDialog.setCanceledOnTouchOutside(true);

			Button bOk = lockDialog.findViewById(R.id.bOk);

			ImageView ivClose = lockDialog.findViewById(R.id.ivClose);
			ivClose.setOnClickListener(view -> lockDialog.dismiss());

			bOk.setOnClickListener(view -> lockDialog.dismiss());

			relative.setOnClickListener(view -> lockDialog.dismiss());

			lockDialog.show();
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
				params.put("driver_id", Data.autoData.getAssignedDriverInfo().userId);
				params.put("pickup_latitude", "" + Data.autoData.getPickupLatLng().latitude);
				params.put("pickup_longitude", "" + Data.autoData.getPickupLatLng().longitude);
			}
		}
		HomeUtil.addDefaultParams(params);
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
							driverArrivingMarker.getRotation());
				}
			} else if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
				if (driverMarker != null) {
					Prefs.with(this).saveFloat("driver_bearing",
							driverMarker.getRotation());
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
			searchResults.addAll(getSavedPlaces("last_destination"));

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
			Prefs.with(this).save("last_destination", old_details);


			// The entered destination is always saved, even when it was a duplicate or a saved
			// place.
			String new_details = new Gson().toJson(searchResult, SearchResult.class);
			Prefs.with(this).save("entered_destination", new_details);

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
					driverMarkerOptions.title(hoverInfo.getText());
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

		// The result is cached in coveredPathPolylines. It is built only while that list is empty.
		if (coveredPathPolylines == null)
			coveredPathPolylines = new ArrayList<>();

		if (coveredPathPolylines.size() == 0) {
			try {
				// With the setting off, an empty list is returned and the database is not read.
				if (Prefs.with(HomeActivity.this).getInt("show_ride_covered_path", 0) == 1) {
					ArrayList<RidePath> ridePaths = MyApplication.getInstance().getDatabase().getRidePaths();

					int polyLineColor = 0;
					if (Prefs.with(HomeActivity.this).getInt("show_ride_covered_path", 0) == 1)
						polyLineColor = Color.RED;

					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.width(5 * ASSL.minRatio());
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

					coveredPathPolylines.add(polylineOptions);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return coveredPathPolylines;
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
				&& Data.autoData.isTipEnabled() && Data.autoData.getAssignedDriverInfo().getTipAmount() != null
				&& Data.autoData.getAssignedDriverInfo().getTipAmount() > 0) {
			addedTipLayout.setVisibility(View.VISIBLE);
			tipAmountText.setText(getString(R.string.label_tip_added,
					Utils.formatCurrencyAmount(Data.autoData.getAssignedDriverInfo().getCurrency()
							, Data.autoData.getAssignedDriverInfo().getTipAmount().doubleValue())));
		} else {
			addedTipLayout.setVisibility(View.GONE);
		}
	}

	private void dismissHelpDialog() {
		if (emergencyDialog != null && emergencyDialog.isShowing()) {
			emergencyDialog.dismiss();
		}
	}

    private RequestRideConfirm buildRideConfirmRequest(boolean isEnquired) {
        Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
        // Bid rides are sent with the rider's offer, pool rides and regions that require a
        // destination with the fixed fare. All other rides send 0 for it.
        boolean isNCR = region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal() || region.getDestinationMandatory() == 1;


        RequestRideConfirm request = new RequestRideConfirm(
                Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()),

                region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() ? "" : Data.autoData.getDropAddress(),
                region.getRegionName(),
                region.getRegionId(),

                region.getOperatorId(),
                isBidRide ? Utils.formatCurrencyAmount(Data.autoData.getCurrency(), Data.autoData.getFare()) : region.getFareStructure()!=null?region.getFareStructure().getDisplayFare(0).toString():"",
                isBidRide ? Data.autoData.getFare() : isNCR && region.getFareStructure()!=null ? region.getFareStructure().getFixedFare() : 0,
                region.getFareStructure()!=null?region.getFareStructure().getMinFare():0,
                region.getFareStructure()!=null?region.getFareStructure().getMaxFare():0,
                Data.autoData.getPickupPaymentOption(),
                region.getFareMandatory() == 0 && region.getDestinationMandatory() == 1 && isEnquired
        );
        return request;
    }

    private void clearDropIfNoRegion() {
        try {
            // A region status of 0 clears the stored region data. Any null along the chain is
            // caught and logged, and nothing changes.
            if (Data.autoData.getRegionData().getStatus() == 0) {
                Data.autoData.setRegionData(null);
                startVehicleAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPickupFromSearch(SearchResult searchResult) {
        try {
            Data.autoData.setPickupAddress(searchResult.getAddress(), searchResult.getLatLng());
            Log.e("pickuplogging", "snap pickup to nrearby" + Data.autoData.getPickupLatLng());
            // The camera moves before the marker is updated, so the pickup marker is drawn at the
            // new centre.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
            updatePickupMarker();
            // A new pickup triggers a fresh driver search only when the find-driver API says the
            // position needs a refresh. Otherwise the ride request is retried with the current
            // data.
            if (getApiFindADriver().isRefreshRequired(Data.autoData.getPickupLatLng())) {
                requestFindDriver(true, false, true, getApiFindADriver().getParams());
            } else {
                retryRideRequest();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four conditions must hold. The screen must be in request-final or driver-arrived mode,
     * and the user, the assigned driver and the pickup must all be non-null.
     */
    private boolean isFinalOrArrivedMode() {
        return (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
                && Data.userData != null
                && Data.autoData.getAssignedDriverInfo() != null
                && Data.autoData.getPickupLatLng() != null;
    }

    private void showRideEndFragment(int visibility,
                                     RideEndFragmentMode eventMode) {
        String fragmentTag = "";
        Fragment existingFragment = null;
        if (visibility == View.VISIBLE){
            rideSummaryContainer.setVisibility(View.VISIBLE);

            String title = "";
            // Any other eventMode leaves activeFragment as it was, so that value is what the guard
            // below sees.
            if (RideEndFragmentMode.INVOICE == eventMode){
                existingFragment = findRideSummaryFragment();
                activeFragment = RideSummaryFragment.newInstance(-1, null, false, EngagementStatus.ENDED.getOrdinal());
                fragmentTag = RideSummaryFragment.class.getName();
                title = getResources().getString(R.string.receipt);
            } else if (RideEndFragmentMode.ONLINE_PAYMENT == eventMode) {
                existingFragment = findStarCheckoutFragment();
                activeFragment = StarSubscriptionCheckoutFragment
                        .newInstance(Integer.parseInt(Data.autoData.getEndRideData().engagementId), Data.autoData.getEndRideData().toPay, Data.autoData.getEndRideData().fare, Data.autoData.getEndRideData().getPaymentData());
                fragmentTag = StarSubscriptionCheckoutFragment.class.getName();
                title = getResources().getString(R.string.pay_online);
            }

            // A fragment is added only when none with the same tag is attached, or the old one is
            // being removed. This stops a second receipt or checkout being stacked when this is
            // called again.
            if ((existingFragment == null || existingFragment.isRemoving()) && activeFragment != null){

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(rideSummaryContainer.getId(),
                        activeFragment,
                        fragmentTag);
                // Adding to the back stack under the same tag lets the hide branch pop it
                // inclusively.
                transaction.addToBackStack(fragmentTag);
                transaction.commitAllowingStateLoss();

                topBar.updateTitle(false, title);
            }

        } else {
            rideSummaryContainer.setVisibility(View.GONE);
            if (activeFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(activeFragment);
                ft.commit();
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back
                // stack. This removes every fragment this method has pushed, not only
                // activeFragment.
                getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            topBar.updateTitle(true, "");
        }
    }

    private void resizeMapForInitial() {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerPinMarginImage.getLayoutParams();
                // The arrow height is mapBottomPadding scaled by the screen factor. For example, a scale
                // of 1.5 and a mapBottomPadding of 40 give 60 px. This is applied only in initial mode.
                layoutParams.height = (int) (ASSL.minRatio() * mapBottomPadding);
                centerPinMarginImage.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMyLocationEnabled() {
        // setMyLocationEnabled is called only after fine-location permission has been granted. The
        // map layer is switched off during a ride and on in every other mode.
        if (googleMap != null
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(PassengerScreenMode.P_IN_RIDE != passengerScreenMode);
        }
    }

    private RideSummaryFragment findRideSummaryFragment() {
        return (RideSummaryFragment) getSupportFragmentManager().findFragmentByTag(RideSummaryFragment.class.getName());
    }

    private void resetBottomPanel() {
        googleAttrLayout.setVisibility(View.GONE);
        updateRecenterButton();
        // The my-location button is shown again only when there is no active booking and no
        // scheduled ride. In those cases its visibility is left untouched.
        if (!isConfirmScreenOpen && !isRideScheduled()) {
            rideNowImage.setVisibility(View.VISIBLE);
        }
        updateFreeRoamVisibility(true);
    }

    public static void restartApp(Activity activity) {
        try {
            FacebookLoginHelper.logout();
            activity.startActivity(new Intent(activity, SplashNewActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            Branch.getInstance(activity).logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSavedPlaceName(String locationName) {
        // Matching ignores case. The Home and Work labels are checked first, then every saved
        // place's name and address. This needs Data.userData to be set, and a null locationName
        // throws.
        if (locationName.equalsIgnoreCase(getResources().getString(R.string.home))
                || locationName.equalsIgnoreCase(getResources().getString(R.string.work))) {
            return true;
        }

        for (SearchResult place : Data.userData.getSearchResults()) {
            if (locationName.equalsIgnoreCase(place.getName())
                    || locationName.equalsIgnoreCase(place.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every stored preference and the cached session data before showing the dialog, so the
     * session is gone even if the dialog never shows.
     */
    public static void logoutWithSessionExpired(final Activity activity) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("myPref", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            // commit() writes synchronously, so the cleared prefs are on disk before the restart
            // starts from the dialog.
            editor.commit();
            Data.clearDataOnLogout(activity);
            PicassoTools.clearCache(Picasso.with(activity));
            // The dialog is built on the UI thread, so this method can be called from a network
            // callback thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    FacebookLoginHelper.logout();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage(activity.getResources().getString(R.string.your_login_session_expired)).setTitle(activity.getResources().getString(R.string.alert));
                    // The dialog cannot be cancelled, so the only way out is OK, which restarts at
                    // the splash screen.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, SplashNewActivity.class);
                                intent.putExtra("no_anim", "yes");
                                activity.startActivity(intent);
                                activity.finish();
                                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            } catch (Exception e) {
                                Log.e("excption logout", e.toString());
                            }
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            });Branch.getInstance(activity).logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDropFromSearch(SearchResult searchResult) {
        Data.autoData.setDropLatLng(searchResult.getLatLng());
        Data.autoData.setDropAddress(searchResult.getAddress());
        Data.autoData.setDropPlaceId(searchResult.getPlaceId());

        // Setting up drop texts
        if (Data.autoData.getDropLatLng()!=null) {
            // The drop views animate in only while the field still shows placeholder text. Later
            // drop changes just update the text in place.
            if (destinationText.getText().toString().isEmpty() ||
                    destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)) ||
                    destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.destination_required))) {
                animateViewDown(((ViewGroup) destSearchBar.getParent()), destSearchBar, true, false);
                animateViewUp(((ViewGroup) destSearchBar.getParent()), initialSearchBar, false, false);
            }
            destinationText.setText(searchResult.getDisplayName(this));
            destinationText.setTextColor(getResources().getColor(R.color.text_color));
            destSearchTextNew.setText(searchResult.getDisplayName(this));
            destSearchTextNew.setTextColor(getResources().getColor(R.color.text_color));
            destSearchBar.setBackgroundResource(R.drawable.background_white_rounded_bordered);
            dropCrossIcon.setVisibility(View.VISIBLE);
            dropCrossNewIcon.setVisibility(View.VISIBLE);
            updateFavoriteIcon();
        }
    }

    private void showThumbsUpAnimation() {
        greatLayout.setVisibility(View.VISIBLE);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.great_place_holder);

        Glide.with(this)
                .load(R.drawable.android_thumbs_up)
                .apply(requestOptions)
                .into(thumbsUpGif);

        // Clears the image and closes the layout after 3 s, when the ride's end clears
        // (RideEndDelayTask).
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbsUpGif.setImageDrawable(null);
                greatLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    private SelectorBitmapLoader getSelectorBitmapLoader(int index) {
        if (bitmapLoader == null) {
            bitmapLoader = new SelectorBitmapLoader(this);

        }
        // Always records the index, even when the cached loader is reused. The loader is created
        // once and shared.
        iconRegionId = index;
        return bitmapLoader;
    }

    private void centerOnUserLocation() {
        // With no pickup place id, pool and rental-bid screens frame the whole bounds rather than
        // the user's position.
        if (TextUtils.isEmpty(Data.autoData.getPickupPlaceId()) && (isPoolRideSelected() || canShowRentalBid())) {
            animateToBounds();
            return;
        }
        if (
                passengerScreenMode != PassengerScreenMode.P_INITIAL
                        && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                        && Data.autoData.getAssignedDriverInfo().latLng != null) {
            // Once a driver has been assigned outside initial mode, the camera frames the driver's
            // route instead of the user.
            cameraFollowsDriver = true;
            fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);
            return;
        }
        if (lastLocation != null) {
            try {
                recenterOnUserPending = true;
                resizeMapForInitial();
                mapStateListener.reset();
                cameraMoved = true;
                LatLng userLatLng = getLastKnownLatLng();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 16f),
                        getAnimationDelay(),
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast(this, getString(R.string.waiting_for_location));
            // With no location fix yet, centerOnUserRunnable is run 1 s later.
            getHandler().postDelayed(centerOnUserRunnable, 1000);
        }
    }

    /** Centres on the rider a second from now (centerOnUserRunnable), a pending one replaced. */
    private void resetCancelTimeout() {
        getHandler().removeCallbacks(centerOnUserRunnable);
        getHandler().postDelayed(centerOnUserRunnable, 1000);
    }

    private void updateDropButtonState() {
        try {
            // Any null in the selected-region chain is caught and logged, and the enabled state
            // stays as it was.
            if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.POOL.getOrdinal()
                    || slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1
                    || (Data.autoData != null && Data.autoData.getFixedDropFlag() == 1)
            ) {
                dropAssigningText.setEnabled(false);
            } else {
                dropAssigningText.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        Intent intent = new Intent(this, LocationUpdateService.class);
        // one_shot=false asks the service for continuous updates rather than a single fix.
        intent.putExtra("one_shot", false);
        startService(intent);
    }

    private void checkGpsLockStatus(int lockStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.setShowLoader(true);
        apiCommon.putDefaultParams(false);
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // Only an ACTION_FAILED reply, while the caller did not expect LOCK, is treated as
                // an unlocked vehicle. Every other error returns false and is left to the default
                // handling.
                if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal() && lockStatus != GpsLockStatus.LOCK.getOrdinal()) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(GpsLockStatus.UNLOCK.getOrdinal());
                    updateLayoutsForMode(passengerScreenMode);
                    // The lock dialog opens 200 ms later, after updateLayoutsForMode has rebuilt
                    // the layouts for the new status.
                    rentalInRideLayout.postDelayed(() -> showLockDialog(HomeActivity.this), 200);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                rentalEndRideLayout.setVisibility(View.GONE);
                // A status of -1 means the server sent none, so the caller's expected status is
                // kept instead.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lockStatus);
                }
                updateLayoutsForMode(passengerScreenMode);

            }
        });
    }

    private void showStatusImage(int drawableId) {
        poolInfoBarLayout.setVisibility(View.VISIBLE);
        rideEndWithImage.setImageResource(drawableId);
    }

    private void refreshPickupDropUI() {
        try {
            updateAddressField(Data.autoData.getPickupLatLng(),
                    pickupAssigningText, null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);

            // Rentals hide the drop row. This applies either when a bike rental is selected or
            // when the service offers rentals at all.
            if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() || Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())) {
                dropAssigningText.setVisibility(View.GONE);
                findViewById(R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.GONE);
                findViewById(R.id.iv3NewUIDropMarkAssigning).setVisibility(View.GONE);
            } else {
                dropAssigningText.setVisibility(View.VISIBLE);
                findViewById(R.id.iv2NewUIDropDashedLineAssigning).setVisibility(View.VISIBLE);
                findViewById(R.id.iv3NewUIDropMarkAssigning).setVisibility(View.VISIBLE);
            }

            refreshDestinationMarker();
            updateDropButtonState();

            // The drop address is looked up only in assigning mode. With no drop, the text and the
            // cached destination name are cleared.
            if (Data.autoData.getDropLatLng() != null && PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                updateAddressField(Data.autoData.getDropLatLng(), dropAssigningText,
                        null, PlaceSearchListFragment.PlaceSearchMode.DROP);
            } else if (Data.autoData.getDropLatLng() == null) {
                dropAssigningText.setText("");
                this.destinationName ="";
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pollGpsLockStatus(int lockStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("engagement_id", Data.autoData.getEngagementId());
        ApiCommon<GetLockStatusResponse> apiCommon = new ApiCommon<>(this);
        apiCommon.setShowLoader(true);
        apiCommon.putDefaultParams(false);
        apiCommon.execute(params, ApiName.RENTALS_GET_LOCK_STATUS, new APICommonCallback<GetLockStatusResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Schedules the next poll while polling is active
                if (isGpsPollingActive) {
                    // Polling keeps itself alive from onFinish, which runs after both success and
                    // error, so one failed request does not end the loop. It stops only when
                    // isGpsPollingActive is false. The interval comes from prefs and falls back to
                    // 30000 ms when that key is absent.
                    getHandler().postDelayed(gpsLockPollRunnable, Prefs.with(HomeActivity.this).getLong("customer_gps_lock_status_polling_interval", 30000L));
                }
            }

            @Override
            public void onSuccess(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // A lock status of -1 means the server sent no status. The else branch then falls
                // back to the status the caller passed in. Its END_RIDE_LOCK test compares against
                // -1, so the caller's status is used unless END_RIDE_LOCK's ordinal is -1.
                if (getLockStatusResponse.getLockStatus() != -1) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(getLockStatusResponse.getLockStatus());
                } else if (!(getLockStatusResponse.getLockStatus() == GpsLockStatus.END_RIDE_LOCK.getOrdinal())) {
                    Data.autoData.getAssignedDriverInfo().setGpsLockStatus(lockStatus);
                }
                updateLayoutsForMode(passengerScreenMode);
            }

            @Override
            public boolean onError(GetLockStatusResponse getLockStatusResponse, String message, int flag) {
                // Returning true marks the error as handled here, so a failed poll shows nothing
                // and the loop just goes on at the next interval.
                return true;
            }
        });
    }

    private StarSubscriptionCheckoutFragment findStarCheckoutFragment() {
        return (StarSubscriptionCheckoutFragment) getSupportFragmentManager().findFragmentByTag(StarSubscriptionCheckoutFragment.class.getName());
    }

    private void showCenteredToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // a text toast has no view on Android 11 and later: it is shown as it is
        TextView messageView = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        if (messageView != null){
            messageView.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    private void updateDropEngagedUI() {
        // With no drop, the text, the cached name, the icon and the progress are cleared. With a
        // drop, the marker is refreshed and the address is looked up into destinationText2.
        if (Data.autoData.getDropLatLng() == null) {
            finalDropLocationText.setText("");
            this.destinationName ="";
            finalDropEditIcon.setVisibility(View.GONE);
            finalDropProgress.setVisibility(View.GONE);
        } else {
            refreshDestinationMarker();
            finalDropEditIcon.setVisibility(View.VISIBLE);
            Log.e("getAddressAsync", "setDropEngagedUI");
            updateAddressField(Data.autoData.getDropLatLng(), finalDropLocationText, finalDropProgress, PlaceSearchListFragment.PlaceSearchMode.DROP);
        }
    }

    /**
     * Removing pending callbacks before posting keeps at most one poll chain scheduled. Without
     * it, calling this twice would run two overlapping chains, each rescheduling itself from
     * onFinish.
     */
    private void startGpsPolling() {
        getHandler().removeCallbacks(gpsLockPollRunnable);
        isGpsPollingActive = true;
        // The first poll fires almost at once (200 ms). Later polls use the interval from prefs.
        getHandler().postDelayed(gpsLockPollRunnable, 200);
    }

    private void showMainLayout() {
        requestMainLayout.setVisibility(View.VISIBLE);
        campaignPanel.setVisibility(View.GONE);
    }

	/**
	 * Starts a fare estimate for the selected region, or flags the destination as required when no
	 * drop point is set. The wait count from a pool estimate is reset first so a previous value
	 * does not carry over.
	 */
	private void fetchFareEstimate() {
		poolWait = 0;

		LatLng l1 = Data.autoData.getDropLatLng();
		if (l1 != null) {

			Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();

			// Pool rides always request a fare breakdown; other regions only when the region asks
			// for a price breakdown or a mandatory fare. The global breakdown-disabled flag
			// overrides both when the request is sent.
			boolean isPoolEnabled = region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal() ? true : false;
			isBreakDownable = (region.getRideType().intValue() == RideTypeValue.POOL.getOrdinal()
					|| region.getPriceBreakdown() == 1 || region.getFareMandatory() == 1) ? true : false;

			PromoCoupon selectedPromoCoupon = null;

			// A missing or failing coupon lookup is treated as no coupon rather than aborting the
			// estimate.
			try {
				selectedPromoCoupon = slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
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
						poolWait = wait;
						rupeeText.setText(Utils.formatCurrencyAmount(currencyString, fareValue));
						if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
							rupeeText.append(" ");
							rupeeText.append(getString(R.string.bracket_in_format, currencyString));
						}
						whatImproveText.setVisibility(View.VISIBLE);
						whatImproveText.setText(promoMsg);
						showTollCharge(currencyString, tollCharge);
						hideLoader();
						refreshPickupFields();

					}

					@Override
					public void onPoolFailure() {
						poolWait = 0;
						rupeeText.setText("-");
						whatImproveText.setVisibility(View.GONE);
						whatImproveText.setText("");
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
						String maxFareFormatted = Utils.formatCurrencyAmount(currencyString, fareMaxValue);
						String minFareFormatted = Utils.formatCurrencyAmount(currencyString, fareMinValue);
						rupeeText.setText(minFareFormatted + " - " + maxFareFormatted);
						if (Prefs.with(HomeActivity.this).getInt("customer_currency_code_with_fare_estimate", 0) == 1) {
							rupeeText.append(" ");
							rupeeText.append(getString(R.string.bracket_in_format, currencyString));
						}
						if (convenienceCharge > 0) {
							whatImproveText.setVisibility(View.VISIBLE);
							whatImproveText.setText(getString(R.string.convenience_charge_format, Utils.formatCurrencyAmount(currencyString, convenienceCharge)));
						} else {
							whatImproveText.setVisibility(View.GONE);
						}
						showTollCharge(currencyString, tollCharge);
						refreshPickupFields();
					}

					@Override
					public void onDirectionsSuccess(List<LatLng> list, String totalDistance, String totalTime, double distance, double duration, PromoCoupon selectedPromoCoupon) {
						// The old route polyline and drop marker are removed before new ones are
						// added, so repeated estimates do not stack routes on the map.
						pickupRefreshPending = false;
						boundsBuilder = new LatLngBounds.Builder();
						refreshPickupFields();
						routeOptions = new PolylineOptions();
						// The line width is scaled by the layout scale factor so it looks the same
						// across screen densities.
						routeOptions.width(7 * ASSL.minRatio()).color(HomeActivity.this.getResources().getColor(R.color.google_path_polyline_color)).geodesic(true);
						for (int i = 0; i < list.size(); i++) {
							routeOptions.add(list.get(i));
							boundsBuilder.include(list.get(i));
						}
						if (estimateRoutePolyline != null) {
							estimateRoutePolyline.remove();
						}
						if (getResources().getBoolean(R.bool.show_path_anim)) {
							HomeActivity.this.drawAnimatedRoute(list, routeOptions);
						} else {
							estimateRoutePolyline = HomeActivity.this.googleMap.addPolyline(routeOptions);
						}
						HomeActivity.this.addStartMarker();
						if (destinationMarker != null) {
							destinationMarker.remove();
						}
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.title("End");
						markerOptions.position(Data.autoData.getDropLatLng());
						markerOptions.zIndex(2);
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createDefaultDropMarkerBitmap(HomeActivity.this)));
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
						poolWait = 0;
						rupeeText.setText("-");
						whatImproveText.setVisibility(View.GONE);
						whatImproveText.setText("");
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
							if (null != HomeActivity.this.getApiFindADriver().getParams()) {
								HomeActivity.this.getApiFindADriver().getParams().clear();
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
							whatImproveText.setVisibility(View.VISIBLE);
							// The toll line is appended below any text already shown, such as a
							// promo or convenience-charge message, instead of replacing it.
							if (whatImproveText.getText().length() > 0) {
								whatImproveText.append("\n");
							}
							whatImproveText.append(getString(R.string.expected_toll_charge) + " " + Utils.formatCurrencyAmount(currencyCode, tollF));
						}
					}
				};
				fareEstimateApi = new ApiFareEstimate(this, callback);
			}
			// With intermediate stops the route goes through every stop in list order; otherwise
			// pickup and drop are joined directly.
			if (!Data.autoData.getStops().isEmpty()) {
				ArrayList<LatLng> multiDestionations = new ArrayList<>();
				for (AutoData.MultiDestData multiDest : Data.autoData.getStops()) {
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
			destSearchTextNew.setText(getResources().getString(R.string.destination_required));
			destSearchTextNew.setTextColor(getResources().getColor(R.color.red));
			ViewGroup parent = (ViewGroup) destSearchBar.getParent();
			// When the bottom sheet sits at index 1 in the parent, the pickup card and the sheet
			// are animated to bring the missing destination into view.
			if (parent.indexOfChild(initialSearchBar) == 1 && Data.autoData.getDropLatLng() == null) {
				animateViewDown(parent, destSearchBar, true, true);
				animateViewUp(parent, initialSearchBar, false, true);
			}

			if (Data.autoData.getDropLatLng() == null) {
				Animation shakeBasic = AnimationUtils.loadAnimation(this, R.anim.shake);
				destinationText.startAnimation(shakeBasic);
				destSearchTextNew.startAnimation(shakeBasic);
			}


			try {
				fabView.hideProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Whether the offer field holds a number (empty text or "." alone does not). */
	private boolean isBidValueTyped() {
		try {
			Double.parseDouble(bidValueEditText.getText().toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void validateAndProceed() {

		Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();

		// The bid checks apply only when this is a bid ride, the region allows bids and a value
		// was entered; an empty value (or no number, as "." alone) in a bid region stops with a
		// toast, and every other case goes straight to the booking step.
		if (isBidRide && region.getBidEnabled() == 1 && isBidValueTyped()) {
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

			// isBidValueTyped has checked that the text is a number.
			if (Double.parseDouble(bidValueEditText.getText().toString()) < minBidValue) {
				EnterBidDialog.Companion.showLowBidDialog(this, minBidError, getString(R.string.raise_to_format, minBidValueStr), minBidValue, false,
						val -> {
							// The accepted value from the dialog is written back and the confirm
							// button is clicked again, so validation runs once more on the
							// corrected bid.
							bidValueEditText.setText(val);
							confirmRequestButton.performClick();
						});
			} else if (Double.parseDouble(bidValueEditText.getText().toString()) > maxBidValue) {
				// The high-bid dialog suggests the minimum bid, not the maximum.
				EnterBidDialog.Companion.showHighBidDialog(this, null, maxBidError,
						getString(R.string.suggested_fare) + ": " + minBidValueStr, Utils.getCurrencyPrefix(Data.autoData.getCurrency()),
						getString(R.string.confirm), true,
						val -> {
							bidValueEditText.setText(val);
							confirmRequestButton.performClick();
						});
			} else {
				// the offer typed is the fare the request asks for (LocationPollTask sends it)
				Data.autoData.setFareEstimate(Double.parseDouble(bidValueEditText.getText().toString()), Data.autoData.getDistance());
				// A stale find-driver result for the current pickup is refreshed first instead of
				// booking; bike rentals start the rental flow and all other ride types go to
				// booking confirmation.
				if (getApiFindADriver().isRefreshRequired(Data.autoData.getPickupLatLng())) {
					requestFindDriver(true, true, false, getApiFindADriver().getParams());

				} else {
					if (getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
						startNewRideFlow();
					} else {
						confirmBookingRequest();
					}
				}
			}
		} else if (isBidRide && region.getBidEnabled() == 1 && !isBidValueTyped()) {
			Utils.showToast(this, getString(R.string.error_bid_value));
		} else {
			if (getApiFindADriver().isRefreshRequired(Data.autoData.getPickupLatLng())) {
				requestFindDriver(true, true, false, getApiFindADriver().getParams());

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
					&& shouldShowSaveLocationDialog() && HomeUtil.getNearbySavedPlace(this, Data.autoData.getDropLatLng(), false) == null;
			// Bike rentals never get a drop marker: the assigned driver's ride type is checked
			// first, then, while assigning, the selected region's ride type.
			if (Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				destinationMarker = googleMap.addMarker(HomeActivity.this.getDropMarkerOptions(Data.autoData.getDropLatLng(), showSaveDropLoc && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));
			} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode && slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() != RideTypeValue.BIKE_RENTAL.getOrdinal()) {
				destinationMarker = googleMap.addMarker(HomeActivity.this.getDropMarkerOptions(Data.autoData.getDropLatLng(), showSaveDropLoc && !Prefs.with(this).getBoolean("skip_save_drop_location", false)));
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
		tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		tipSecondText.setTextColor(ContextCompat.getColor(this, R.color.text_color));
		tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.text_color));

		tipFirstText.setBackgroundResource(R.drawable.circle_white_grey_selector);
		tipSecondText.setBackgroundResource(R.drawable.circle_white_grey_selector);
		tipThirdText.setBackgroundResource(R.drawable.circle_white_grey_selector);

		// Each fare tab stores its distance as a Double tag; the tab whose tag equals
		// selectedTipAmount is highlighted. A null tag makes the cast throw.
		if (selectedTipAmount == (double) tipFirstText.getTag()) {
			tipFirstText.setBackgroundResource(R.drawable.circle_theme);
			tipFirstText.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if (selectedTipAmount == (double) tipSecondText.getTag()) {
			tipSecondText.setBackgroundResource(R.drawable.circle_theme);
			tipSecondText.setTextColor(ContextCompat.getColor(this, R.color.white));
		} else if (selectedTipAmount == (double) tipThirdText.getTag()) {
			tipThirdText.setBackgroundResource(R.drawable.circle_theme);
			tipThirdText.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		if (coupon) {
			tipOtherValueEdit.clearFocus();
			// The watcher is detached while the field is cleared so clearing it does not trigger a
			// search.
			tipOtherValueEdit.removeTextChangedListener(tipTextWatcher);
			tipOtherValueEdit.setText("");
			tipOtherValueEdit.addTextChangedListener(tipTextWatcher);
			Utils.hideSoftKeyboard(this, tipOtherValueEdit);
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
						requestEstimateIfIdle(getApiFindADriver().getParams());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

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

		Data.autoData.setServiceTypeSelected(selectedServiceType);
		// Only rental and outstation service types store the pickup and package and start the
		// request. Other types are stored in Data.autoData.setServiceTypeSelected and nothing more happens here.
		if (selectedServiceType.getSupportedRideTypes() != null && (selectedServiceType.getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()) ||
				selectedServiceType.getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType()))) {
			Data.autoData.setPickupSearchResult(pickupResult);
			Log.e("pickuplogging", "callRentalOutstationRequestRide" + Data.autoData.getPickupLatLng());
			Data.autoData.setSelectedPackage(selectedPackage);
			slidingBottomPanel.getRequestRideOptionsFragment().setRegionSelected(selectedRegion);
			startRideRequest(selectedRegion);
			handleBackPressed();

		}
	}

	public void refreshRideStatus(final boolean showLoading){

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Without Data.userData nothing runs, so no loading dialog is shown and nothing is
					// dismissed.
					if(Data.userData != null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (showLoading) {
										DialogPopup.showLoadingDialog(HomeActivity.this,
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
						String response = jsonParser.getUserStatus(HomeActivity.this,
								Data.userData.accessToken, 2,
								getApiFindADriver(), getPickupLatLng());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									DialogPopup.dismissLoadingDialog();
									// While the bottom panel is visible the refresh is skipped,
									// which leaves the current screen as it is.
									if(!recenterOnUserPending){
										if(PassengerScreenMode.P_IN_RIDE!=previousMode && PassengerScreenMode.P_IN_RIDE==passengerScreenMode){
											Data.autoData.getDropLatLng();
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
		// When no drop location is set and the region's getDestinationMandatory() value is 1, the user is prompted for a
		// destination and the flow goes no further.
		if (Data.autoData.getDropLatLng() == null && getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory() == 1) {
			showDestinationRequired();

		} else {
			confirmRidePending = false;
			clearDriverMarkers();
			specialPickupLayout.setVisibility(View.GONE);
			updateTitleForMode();
			InstructionDialog.show(this);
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
				applyPassengerScreenMode(passengerScreenMode);
			} else{
				applyPassengerScreenMode(passengerScreenMode);
			}
		}
	}

	@Override
	public void onStateChanged(boolean safetyState) {
		validateAndProceed();
	}

	public void openChat() {
		Prefs.with(this).save("chat_count", 0);
		chatCountText.setVisibility(View.GONE);

		startActivity(new Intent(this, ChatActivity.class));
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		GAUtils.trackEvent("Rides ", "Driver Enroute ", "Chat Button Clicked ");
	}

	public void updateMapPadding(float heightPx, boolean isAnim) {
		try{
			if (googleMap != null) {

				float topPadding = 230;
				if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
					if (isConfirmScreenOpen) {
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
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) passengerMainLayout.getLayoutParams();
					params.setMargins(0, (int) (topPadding * ASSL.minRatio()), 0, 0);
					params.setMarginStart(0);
					params.setMarginEnd(0);

					passengerMainLayout.setLayoutParams(params);

					if (!isRideScheduled() && !isConfirmScreenOpen) {
						heightPx = 0;
					} else{
						// With an active booking or a scheduled ride, 125 unscaled units are taken
						// off the panel height. Without either, the padding drops to 0 so the map
						// fills the screen behind the initial panel.
						heightPx -= 125 * ASSL.minRatio();
					}
				}
				else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
					// In the assigning screen, 125 units (100 + 25) of the bottom panel are taken
					// off, scaled by ASSL.minRatio(). This happens before the animated or unscaled check
					// below.
					heightPx -= (100 + 25) * ASSL.minRatio();
				}


				// an animated height is already in pixels, otherwise it is scaled
				googleMap.setPadding(0, (int) (topPadding * ASSL.minRatio()), 0,
						(int) (heightPx * (isAnim ? 1.0F : ASSL.minRatio())));
				// The final bottom height is kept in mapBottomPadding, after the mode-specific
				// subtractions but before scaling.
				mapBottomPadding = heightPx;


				resizeMapForInitial();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onFareConfirmed() {
		// Option one stores 1 and option two stores 2 in requestLevelReached before validating.
		requestLevelReached = 1;
		// asked again at the rider's offer, which home's refresh put back to the least
		bidValueEditText.setText(Utils.getMoneyDecimalFormat().format(Data.autoData.getFare()));
		validateAndProceed();
	}

	public void openConfirmScreen() {
		isConfirmScreenOpen = true;
		passengerScreenMode = PassengerScreenMode.P_INITIAL;
		applyPassengerScreenMode(passengerScreenMode);
	}

	public void submitRating(final Activity activity, final String engagementId, final String driverId, final int givenRating,
							 final String feedback, final String feedbackReason) {
		try {
			// Without a connection, a retry dialog is shown. Its positive button calls this method
			// again with the same arguments, as many times as the user presses it.
			if (MyApplication.getInstance().isOnline()) {
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("given_rating", String.valueOf(givenRating));
				params.put("engagement_id", engagementId);
				params.put("driver_id", driverId);

				params.put("feedback", feedback);
				// Badge ids are sent only when a badges adapter exists and Data.autoData.getFeedbackInfoList() is set.
				// feedback_reasons is sent every time.
				if (badgesAdapter != null && Data.autoData.getFeedbackInfoList() != null) {
					params.put("image_badge_ids", badgesAdapter.getSelectedBadgeIds());
					params.put("text_badge_ids", feedbackReason);
				}
				params.put("feedback_reasons", feedbackReason);

				Log.i("params", "=" + params);


				new HomeUtil().addDefaultParams(params);

				RestClient.getApiService().rateDriver(params, new RateDriverCallback(HomeActivity.this, activity, givenRating));
			} else {
				DialogPopup.alertPopupWithListener(HomeActivity.this, activity.getString(R.string.connection_lost_title),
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
			// Data.autoData.getEngagementId(). Events for any other ride are ignored.
			if (UserMode.PASSENGER == userMode && data.equalsIgnoreCase(Data.autoData.getEngagementId())) {
				closeRideCancellation();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogPopup.dismissAlertPopup();
						if (lockDialog != null) {
							lockDialog.dismiss();
						}
						fetchRideSummary(HomeActivity.this, data, promo);
						if(driverTipInteractor !=null)
							driverTipInteractor.dismissTipDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCallDriver() {
		requestLevelReached = 2;
		validateAndProceed();
	}

	/** The rider turned down the ride confirmation or the no-driver offer: no request is pending. */
	@Override
	public void onCancel() {
		confirmRidePending = false;
	}

	public void requestFareEstimate() {
		if (isConfirmScreenOpen || isRideScheduled()) {
			// When Data.autoData.isEstimateThroughFindDriver() holds, the estimate is requested through find-driver. Distance and
			// time are added when known, and a coupon or promo id is added only when its id is
			// positive. Otherwise the separate fare-estimate call is used.
			if (Data.autoData.isEstimateThroughFindDriver()) {
				HashMap<String, String> params = new HashMap<>();
				if (getApiFindADriver().getParams() != null) {
					params.put("ride_distance", getApiFindADriver().getParams().get("ride_distance"));
					params.put("ride_time", getApiFindADriver().getParams().get("ride_time"));
				}
				PromoCoupon promoCoupon = slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
				// A CouponInfo is sent as coupon_to_apply, and any other PromoCoupon as
				// promo_to_apply.
				if (promoCoupon != null && promoCoupon.getId() > 0) {
					params.put(promoCoupon instanceof CouponInfo ? "coupon_to_apply" : "promo_to_apply", String.valueOf(promoCoupon.getId()));
				}
				couponApplied = true;
				DialogPopup.showLoadingDialog(HomeActivity.this, getString(R.string.loading));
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
		return slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType();
	}

	public void updateFavoriteIcon(){
		likeDropIcon.setVisibility(getLikeVisibility());
		// The heart icon is filled only when the drop location matches an entry found by
		// HomeUtil.getNearbySavedPlace. The "liked" tag records that state on the view.
		if(likeDropIcon.getVisibility() == View.VISIBLE && Data.autoData != null && Data.autoData.getDropLatLng() != null) {
			if (HomeUtil.getNearbySavedPlace(this, Data.autoData.getDropLatLng(), false) != null) {
				likeDropIcon.setImageResource(R.drawable.ic_heart_filled);
				likeDropIcon.setTag("liked");

			} else {
				likeDropIcon.setImageResource(R.drawable.ic_heart);
				likeDropIcon.setTag("");
			}
		}
	}

	public void requestEstimateIfIdle(HashMap<String, String> params) {
		try {
			// Find-driver runs only in the initial or search screen, with a session, a ready map,
			// a pickup set, no active booking and the camera not centred. Otherwise the call is
			// skipped and nothing happens.
			if (Data.userData != null &&
					(PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode)
					&& googleMap != null
					&& !isConfirmScreenOpen
					&& !cameraCentered
					&& Data.autoData.getPickupLatLng() != null) {
				requestFindDriver(false, false, false, params);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public View getHeaderView() {
		return poolInfoBarAnimView;
	}

	public void openFareEstimate() {
		if (Data.autoData != null && Data.autoData.getPickupLatLng() != null) {

			Intent intent = new Intent(HomeActivity.this, FareEstimateActivity.class);
			intent.putExtra("region", gson.toJson(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected(), Region.class));
			intent.putExtra("coupon_selected", gson.toJson(getSlidingPanel().getRequestRideOptionsFragment().getSelectedCoupon()));
			intent.putExtra("is_coupon", getSlidingPanel().getRequestRideOptionsFragment().getSelectedCoupon() instanceof CouponInfo);
			intent.putExtra("ride_type", slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType());

			intent.putExtra("pickup_latitude", Data.autoData.getPickupLatLng().latitude);
			intent.putExtra("pickup_longitude", Data.autoData.getPickupLatLng().longitude);
			intent.putExtra("pickup_location_address", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));

			// With a drop set, the fare estimate opens directly with request code 4. Without a
			// drop, bike rental collapses an expanded panel and shows drop stations instead.
			if(Data.autoData.getDropLatLng() != null){
				intent.putExtra("drop_latitude", Data.autoData.getDropLatLng().latitude);
				intent.putExtra("drop_longitude", Data.autoData.getDropLatLng().longitude);
				intent.putExtra("drop_location_address", Data.autoData.getDropAddress());
				startActivityForResult(intent, 4);
			} else {

				if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
					if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
						getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
					isBikeRentalSelected = true;
					showRentalDropStations();
				} else {
					startActivityForResult(intent, 4);
				}
			}
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else {
			Utils.showToast(this, getString(R.string.set_your_pickup_location));
		}
	}

	public void setSavedMessage(String msg) {
		pendingCoupon = msg;
	}

    /**
     * Rebuilds the passenger home screen for the given mode. It only acts when the static userMode
     * is PASSENGER. The whole body sits in one catch-all, so an exception at any step leaves the
     * remaining views as they were and is only printed.
     */
    public void applyPassengerScreenMode(PassengerScreenMode screenMode) {
        try {
            if (HomeActivity.userMode == UserMode.PASSENGER) {
                if (customerMarker != null) {
                    customerMarker.remove();
                    customerMarker = null;
                }
                // The pickup marker is removed for every mode except P_INITIAL, but the field is
                // not cleared. The assigning and ride cases below assign a fresh marker to it.
                if (screenMode != PassengerScreenMode.P_INITIAL) {
                    if (this.pickupMarker != null) {
                        this.pickupMarker.remove();
                    }
                }
                // The arriving-driver marker survives only in P_DRIVER_ARRIVED and
                // P_REQUEST_FINAL, so it can be animated in place between those two modes. The
                // catch absorbs the null case when no marker exists yet.
                if (!(screenMode == PassengerScreenMode.P_DRIVER_ARRIVED || screenMode == PassengerScreenMode.P_REQUEST_FINAL)) {
                    try {
                        this.driverArrivingMarker.remove();
                        this.driverArrivingMarker = null;
                    } catch (Exception ignored) {
                    }
                }
                // The in-ride driver marker survives only in P_IN_RIDE. lastLatLng is reset
                // together with it, so the next in-ride position starts fresh.
                if (screenMode != PassengerScreenMode.P_IN_RIDE){
                    try {
                        this.driverMarker.remove();
                        this.driverMarker = null;
                    } catch (Exception ignored) {
                    }
                    lastLatLng = null;
                }
                updateFavoriteIcon();
                if (screenMode == PassengerScreenMode.P_RIDE_END) {

                    if (Data.autoData.getEndRideData() != null) {
                        this.badgesAdapter = null;

                        this.badgesContainer.setVisibility(View.GONE);
                        this.badgesScroll.setVisibility(View.GONE);
                        findViewById(R.id.cvAdditionalComments).setVisibility(View.GONE);
                        this.submitFeedbackButton.setVisibility(View.GONE);

                        this.passengerMainLayout.setVisibility(View.VISIBLE);
                        endRideReviewLayout.setVisibility(View.VISIBLE);

                        // Pooled rides with no icon URL fall back to the bundled pool icon.
                        // Otherwise the vehicle icon is loaded, which needs the assigned driver
                        // info to be non-null here.
                        if(Data.autoData.getEndRideData().getIsPooled() == 1 && TextUtils.isEmpty(Data.autoData.getEndRideData().getIconUrl())){
                            endRideTypeImage.setImageResource(R.drawable.ic_history_pool);
                        }else {
                            HomeUtil.loadVehicleIcon(this, endRideTypeImage, Data.autoData.getEndRideData().getIconUrl(), Data.autoData.getAssignedDriverInfo().getVehicleIconSet().getIconInvoice(), true, null);
                        }

                        this.rideSummaryScroll.scrollTo(0, 0);
                        this.feedbackRatingBar.setScore(0, false);

                        hideHoverInfo();

                        this.poolInfoBarLayout.setVisibility(View.GONE);
                        locationErrorSearchBar.setVisibility(View.GONE);
                        this.feedbackEditText.setText("");

                        // Every feedback reason is unchecked before the adapter refresh, so
                        // reasons ticked on a previous ride do not carry over.
                        for (int i = 0; i < Data.autoData.getFeedbackReasons().size(); i++) {
                            Data.autoData.getFeedbackReasons().get(i).selected = false;
                        }
                        feedbackReasonsAdapter.notifyDataSetChanged();

                        rsTotalFareValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), Data.autoData.getEndRideData().finalFare));

                        Data.autoData.getEndRideData().setDriverDetails(Data.autoData.getAssignedDriverInfo().name, Data.autoData.getAssignedDriverInfo().userId);

                        // A zero bearing means "none stored". The arrived and request-final
                        // branches read this value and fall back to the driver's own bearing when
                        // it is zero.
                        Prefs.with(this).saveFloat("driver_bearing", 0f);

                        if (findViewById(R.id.ivDriverImageEndRide) != null && Data.autoData != null) {
                            if (Data.autoData.getAssignedDriverInfo() != null) {
                                if (!"".equals(Data.autoData.getAssignedDriverInfo().image))
                                Picasso.with(this).load(Data.autoData.getAssignedDriverInfo().image).
                                        transform(new CircleTransform()).
                                        into(((ImageView) findViewById(R.id.ivDriverImageEndRide)));
                                this.driverNameText.setText(Data.autoData.getAssignedDriverInfo().name);
                            }
                        }

                        MyApplication.getInstance().getDriverLocationLogger().clearLogs();

                        this.polylineOptions = null;
                        this.routeFetched = false;

                        findViewById(R.id.llRideEndTotalFareTakeCash).setVisibility(
                                Prefs.with(this).getInt("show_fare_details_at_ride_end", 1) == 1
                                        ? View.VISIBLE : View.GONE);
                        if (Prefs.with(this).getInt("show_take_cash_at_ride_end", 1) == 1) {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.VISIBLE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llRideEndTakeCash).setVisibility(View.GONE);
                            findViewById(R.id.ivDivRideEndTakeCash).setVisibility(View.GONE);
                        }
                        // For Razorpay or M-Pesa rides with the payment row visible, the payment
                        // button is clicked automatically. This is posted so the click runs after
                        // the current layout pass rather than mid-update.
                        if (updatePaymentVisibility() == View.VISIBLE &&
                                ((Data.autoData.getEndRideData().getPaymentMode()) == PaymentOption.RAZOR_PAY.getOrdinal() ||
                                        Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.MPESA.getOrdinal())
                        ) {
                            payOnlineLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    payOnlineLayout.performClick();
                                }
                            });
                        }

                        if(Prefs.with(this).getInt("force_mpesa_payment", 0) == 1) {
                            payOnlineText.setText(getString(R.string.pay_via_format, MyApplication.getInstance().getWalletCore().getPaymentOptionName(this, PaymentOption.MPESA.getOrdinal())));
                        }

                    } else
                        applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                } else {
                    this.passengerMainLayout.setVisibility(View.VISIBLE);
                    endRideReviewLayout.setVisibility(View.GONE);

                    // A non-zero selectedTipAmount marks a pending fare-tab switch. It is zeroed
                    // before selectFareTab, so the tab is reselected only once.
                    if (selectedTipAmount != 0) {
                        selectedTipAmount = 0;
                        selectFareTab(true);
                    }
                }

                topBar.imageViewMenu.setVisibility(View.VISIBLE);
                topBar.imageViewBack.setVisibility(View.GONE);

                confirmBottomLayout.setVisibility(View.GONE);
                specialPickupLayout.setVisibility(View.GONE);
                chatLayout.setVisibility(View.GONE);
                containerLayout.setVisibility(View.GONE);
                rideTypeConfirmLayout.setVisibility(View.GONE);

                // Active bike-rental rides start GPS polling instead of the normal bottom-bar
                // refresh. The null checks guard the chained getRideType call.
                if (isRideActive() && Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null
                        && Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    startGpsPolling();
                } else {
                    stopGpsPolling();
                }

                // The countdown runnable and timer view are cleared for every mode except
                // P_ASSIGNING, the only mode that keeps the timer.
                if (screenMode != PassengerScreenMode.P_ASSIGNING) {
                    getHandler().removeCallbacks(countdownRunnable);
                    topBar.timerView.setVisibility(View.GONE);
                }
                tutorialBannerCard.setVisibility(View.GONE);

                DriverToPickupPath.INSTANCE.clearPath(screenMode);

                switch (screenMode) {
                    case P_INITIAL:
                        Log.i("HomeActivityResult", " P_INITIAL");

                        // A new FAB view is built on every P_INITIAL pass and animated in after
                        // 1000 ms. The null check covers a later mode replacing or clearing
                        // fabView before the delay ends.
                        fabView = new FABViewTest(this, fabViewInitial);

                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fabView != null) {
                                    fabView.animateIn();
                                }
                            }
                        }, 1000);

                        GCMIntentService.clearNotifications(this);

                        // Chat count and chat info are reset at the initial screen, so no unread
                        // badge carries into the next ride.
                        Prefs.with(this).save("chat_count", 0);
                        Data.autoData.setAssignedDriverInfo(null);

                        MyApplication.getInstance().getDriverLocationLogger().clearLogs();

                        this.polylineOptions = null;
                        this.routeFetched = false;

                        resetMap();
                        // Posted so the layout params are read after rootLayout2 has been laid
                        // out. The 96-unit top margin is scaled by ASSL.getXScale() and is used only
                        // when no ride is scheduled; scheduled rides get a zero margin.
                        initialLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) initialLayout.getLayoutParams();

                                if (!isRideScheduled()) {

                                    // An empty drop search text restores the saved destination.
                                    // Otherwise the stored drop address is shown, provided a drop
                                    // LatLng exists.
                                    if (Data.autoData.getDropAddress().isEmpty()) {
                                        restoreSavedDestination();
                                    } else {
                                        if (Data.autoData.getDropLatLng() != null) {

                                            // The pickup container animates down and the bottom
                                            // sheet animates up only when the destination field
                                            // still shows empty or placeholder text. This avoids
                                            // replaying the animation once a destination is set.
                                            if (destinationText.getText().toString().isEmpty()
                                                    || destinationText.getText().toString().
                                                    equalsIgnoreCase(getResources().
                                                            getString(R.string.enter_destination))
                                                    || destinationText.getText().toString().
                                                    equalsIgnoreCase(getResources().
                                                            getString(R.string.destination_required))
                                            ) {
                                                animateViewDown((ViewGroup) destSearchBar.getParent(),
                                                        destSearchBar,
                                                        true,
                                                        false);
                                                animateViewUp((ViewGroup) destSearchBar.getParent(),
                                                        initialSearchBar,
                                                        false,
                                                        false);
                                            }

                                            destinationText.setText(Data.autoData.getDropAddress());
                                            destinationText.setTextColor(getResources().
                                                    getColor(R.color.text_color));
                                            destSearchTextNew.setText(Data.autoData.getDropAddress());
                                            destSearchTextNew.setTextColor(getResources().
                                                    getColor(R.color.text_color));

                                            destSearchBar.setBackgroundResource(R.drawable.background_white_rounded_bordered);

                                            dropCrossIcon.setVisibility(View.VISIBLE);
                                            dropCrossNewIcon.setVisibility(View.VISIBLE);
                                            updateFavoriteIcon();
                                        }
                                    }
                                    layoutParams.topMargin = (int) (96 * ASSL.getXScale());
                                } else {
                                    layoutParams.topMargin = 0;
                                }
                                initialLayout.setLayoutParams(layoutParams);
                            }
                        });
                        initialLayout.setVisibility(View.VISIBLE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);

                        requestFinalLayout.setVisibility(View.GONE);

                        confirmRequestLayout.setVisibility(View.VISIBLE);
                        initialSearchBar.setVisibility(View.VISIBLE);
                        rideNowImage.setVisibility(View.VISIBLE);
                        changeLocalityLayout.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);

                        rentalEndRideLayout.setVisibility(View.GONE);

                        showMainLayout();


                        Log.d("Data.latitude", "=" + Data.latitude);
                        Log.d("myLocation", "=" + lastLocation);
                        // With no pickup yet, the address is resolved from Data.latitude/longitude
                        // when both are non-zero, and from lastLocation otherwise. If neither is
                        // available, latLng stays null and is passed on as is.
                        if (Data.autoData.getPickupLatLng() == null) {
                            LatLng latLng = null;
                            if (Data.latitude != 0 && Data.longitude != 0) {
                                latLng = new LatLng(Data.latitude, Data.longitude);
                                Log.e("pickuplogging", "case P_INITIAL Data.latitude" + Data.autoData.getPickupLatLng());
                            } else if (lastLocation != null) {
                                latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                Log.e("pickuplogging", "case P_INITIAL mylocation" + Data.autoData.getPickupLatLng());
                            }
                            updateAddressField(latLng, getFareView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                        }

                        // The start marker is added only for a scheduled ride that already has a
                        // pickup, and only when the static field is P_INITIAL. The parameter is
                        // not checked here.
                        if (passengerScreenMode == PassengerScreenMode.P_INITIAL && isRideScheduled()
                                && Data.autoData.getPickupLatLng() != null) {
                            addStartMarker();
                        }

                        topBar.imageViewHelp.setVisibility(View.GONE);

                        // The camera is moved to the pickup or last location only on the first
                        // initial load. isInitialLoaded is set right after, so later passes keep
                        // the user's camera.
                        if (!confirmRidePending && !isInitialLoaded && !isConfirmScreenOpen) {
                            if (Data.autoData.getPickupLatLng() != null) {
                                focusMapOnLocation(Data.autoData.getPickupLatLng());
                            } else if (lastLocation != null) {
                                focusMapOnLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            }
                        }

                        isInitialLoaded = true;

                        // The pickup-confirmation flag is consumed here: it shows the confirm
                        // layout once and is then reset to false.
                        if (Data.pendingPickupConfirmation) {
                            locationErrorLayout.setVisibility(View.VISIBLE);
                            initialMyLocationBtn.setVisibility(View.GONE);
                            rideNowImage.setVisibility(View.GONE);
                            hideDropMarker();
                            changeLocalityLayout.setVisibility(View.GONE);
                            Data.pendingPickupConfirmation = false;
                        } else {
                            locationErrorLayout.setVisibility(View.GONE);
                            updateRecenterButton();
                            rideNowImage.setVisibility(View.VISIBLE);
                            updateFreeRoamVisibility(true);
                        }

                        // Both measured heights are read but not used further in this method.
                        int bannerHeight2 = endRideReviewLayout.getMeasuredHeight();
                        int bannerHeight = rideTypeConfirmLayout.getMeasuredHeight();
                        updateInitialScreen(false, !isBannerShown);

                        requestMainLayout.setVisibility(View.VISIBLE);
                        initialSearchBar.setEnabled(true);
                        confirmDropLocationEdit.setVisibility(View.GONE);

                        if (confirmRidePending) {
                            specialPickupLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);
                            specialPickupAdapter.setList(Data.autoData.getNearbyPickupRegions().getHoverInfo());
                            showSpecialPickupMarkers(hoverInfoList);
                        }else{
                            specialPickupLayout.setVisibility(View.GONE);
                            updateBottomPanel(false);
                        }

                        // isConfirmScreenOpen shows the confirm-request layout, and isBidRide shows
                        // the bid layout. Otherwise only the pickup note and fare texts are
                        // cleared. isConfirmScreenOpen takes precedence when both are set.
                        if (isConfirmScreenOpen) {
                            confirmRequestButton.setText(R.string.confirm_request);
                            rideNowImage.setVisibility(View.GONE);

                            searchContainerNew.setVisibility(View.GONE);
                            slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            confirmBottomLayout.setVisibility(View.VISIBLE);

                            confirmRequestButton.setBackground(ContextCompat.getDrawable(this, R.drawable.capsule_theme_login_selector));
                            if (isPoolRideSelected() || canShowRentalBid()) {
                                hideDropMarker();
                                confirmDropLocationEdit.setVisibility(View.VISIBLE);
                                updateFavoriteIcon();
                                fetchFareEstimate();
                            } else {
                                likeDropIcon.setVisibility(View.GONE);
                            }

                            requestMainLayout.setVisibility(View.GONE);
                            confirmBottomLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);

                            if (pendingCoupon != null && !pendingCoupon.isEmpty()) {
                                notesImage.setVisibility(View.VISIBLE);
                            } else {
                                notesImage.setVisibility(View.GONE);
                            }

                            dropCrossIcon.setVisibility(View.GONE);
                            dropCrossNewIcon.setVisibility(View.GONE);
                            updatePaymentMode();
                            updateCouponIndicator();


                            // The confirm button is sized to 500×96 design units, scaled by ASSL,
                            // and placed below the option row.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (ASSL.getXScale() * 500f),
                                    (int) (ASSL.getYScale() * 96f));
                            layoutParams.setMargins(0, 0, 0, 0);
                            layoutParams.addRule(RelativeLayout.BELOW, confirmOption2Layout.getId());
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            confirmRequestButton.setLayoutParams(layoutParams);

                            bidValueLayout.setVisibility(View.GONE);
                            totalFareLayout.setVisibility(View.VISIBLE);
                            if (Data.autoData.showVehicleTabs()) {
                                vehiclesConfirmRecycler.setVisibility(View.VISIBLE);
                                totalFareLayout.setVisibility(View.GONE);
                                fareEstimateConfirmText.setVisibility(View.GONE);
                                findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                                try {
                                    // The vehicle tab adapter is created once and then only
                                    // notified. Exceptions from missing tab data are printed and
                                    // swallowed.
                                    if (vehiclesConfirmRecycler.getAdapter() == null) {
                                        vehiclesAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getRegions(), true);
                                        vehiclesConfirmRecycler.setAdapter(vehiclesAdapter);
                                    } else {
                                        vehiclesConfirmRecycler.getAdapter().notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                vehiclesConfirmRecycler.setVisibility(View.GONE);
                                updateFareEstimateVisibility();
                            }


                            // The notes row is hidden only when the region disables customer notes
                            // and the app resource also disables them. Either one alone keeps the
                            // row visible.
                            if ((slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getCustomerNotesEnabled() != 1) && !getResources().getBoolean(R.bool.show_add_notes)) {
                                notesLayout.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            } else {
                                notesLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }
                        } else if (isBidRide) {
                            confirmRequestButton.setText(R.string.confirm_ride);
                            rideNowImage.setVisibility(View.GONE);

                            searchContainerNew.setVisibility(View.VISIBLE);
                            slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            confirmBottomLayout.setVisibility(View.VISIBLE);
                            likeDropIcon.setVisibility(View.GONE);
                            requestMainLayout.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.GONE);
                            topBar.imageViewMenu.setVisibility(View.VISIBLE);

                            confirmRequestButton.setBackground(ContextCompat.getDrawable(this,
                                    R.drawable.background_theme_gradient_selector));
                            // The bid confirm button is full width, 80 design units tall, with raw
                            // pixel margins of 30 on the sides and 20 at the bottom.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) (ASSL.getYScale() * 80f));
                            confirmRequestButton.setTextSize(19f);
                            layoutParams.setMargins(30, 0, 30, 20);
                            layoutParams.addRule(RelativeLayout.BELOW, confirmOption2Layout.getId());
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            confirmRequestButton.setLayoutParams(layoutParams);


                            // The customer marker is removed, though the field is not cleared, and
                            // a fare estimate is fetched only when a bid ride is selectable.
                            if (isBidRideSelectable()) {
                                if (customerMarker != null) {
                                    customerMarker.remove();
                                }
                                fetchFareEstimate();
                            }


                            if (pendingCoupon != null && !pendingCoupon.isEmpty()) {
                                notesImage.setVisibility(View.VISIBLE);
                            } else {
                                notesImage.setVisibility(View.GONE);
                            }

                            dropCrossIcon.setVisibility(View.GONE);
                            dropCrossNewIcon.setVisibility(View.GONE);
                            updatePaymentMode();
                            updateCouponIndicator();

                            vehiclesConfirmRecycler.setVisibility(View.VISIBLE);
                            totalFareLayout.setVisibility(View.GONE);
                            fareEstimateConfirmText.setVisibility(View.GONE);
                            findViewById(R.id.vDivFareEstimateConfirm).setVisibility(View.GONE);
                            try {
                                if (vehiclesConfirmRecycler.getAdapter() == null) {
                                    vehiclesAdapter = new VehiclesTabAdapter(HomeActivity.this, Data.autoData.getRegions(), true);
                                    vehiclesConfirmRecycler.setAdapter(vehiclesAdapter);
                                } else {
                                    vehiclesConfirmRecycler.getAdapter().notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if ((slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getCustomerNotesEnabled() != 1) && !getResources().getBoolean(R.bool.show_add_notes)) {
                                notesLayout.setVisibility(View.GONE);
                                findViewById(R.id.ivNotes).setVisibility(View.GONE);
                            } else {
                                notesLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
                            }

                            confirmRequestLayout.setVisibility(View.GONE);

                            hideDropMarker();
                            updatePickupVisibility();

                            if (Data.autoData != null) {
                                if (!TextUtils.isEmpty(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()))) {
                                    initialSearchTextNew.setText(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
                                }
                                if (!TextUtils.isEmpty(Data.autoData.getDropAddress())) {
                                    destSearchTextNew.setText(Data.autoData.getDropAddress());
                                }
                            }
                            showPendingNoDriverHelp();

                        } else {

                            // The pickup note is cleared only outside confirm mode, with the map
                            // loaded and pickupRefreshPending unset. pickupRefreshPending is then reset
                            // to false further down.
                            if (!confirmRidePending && googleMap != null && !pickupRefreshPending){
                                rideNotes = "";
                            }

                            fareFactorText.setText("");
                            rupeeText.setText("");
                        }

                        if (isDriverAssigned) {
                            containerLayout.setVisibility(View.VISIBLE);
                            topBar.imageViewMenu.setVisibility(View.GONE);
                            topBar.imageViewBack.setVisibility(View.VISIBLE);
                        } else {
                            containerLayout.setVisibility(View.GONE);
                        }
                        pickupRefreshPending = false;
                        animateBottomPadding(false, false);
                        getTrackingLogHelper().setMode(screenMode, Data.userData.userId);
                        getTrackingLogHelper().syncLogs();

                        // The cancel button is hidden when the selected region's ride type is bike
                        // rental.
                        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            damageButton.setVisibility(View.GONE);
                            Log.i("HomeActivityResult", " Rental");
                        }

                        // The tutorial card shows only when banner text exists and the user has
                        // not skipped the tutorial.
                        String tips = Prefs.with(this).getString("customer_tutorial_banner_text", "");
                        tutorialBannerCard.setVisibility(
                                !TextUtils.isEmpty(tips) && !Prefs.with(this).getBoolean("tutorial_skipped", false)
                                        ? View.VISIBLE : View.GONE);
                        tutorialBannerText.setText(tips);
                        loadRideBanner();

                        break;

                    case P_SEARCH:
                        Log.i("HomeActivityResult", " P_SEARCH");
                        initialLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.VISIBLE);
                        requestFinalLayout.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        damageButton.setVisibility(View.GONE);
                        hideDropMarker();
                        topBar.imageViewHelp.setVisibility(View.GONE);
                        topBar.imageViewBack.setVisibility(View.VISIBLE);
                        topBar.imageViewMenu.setVisibility(View.GONE);
                        // This assumes fabView has already been built by an earlier mode. It is
                        // not recreated here.
                        fabView.setFabVisibility(View.GONE);
                        break;

                    case P_ASSIGNING:

                        Log.i("HomeActivityResult", " P_ASSIGNING");

                        Log.d("Home Screen", "P_ASSIGNING");
                        fabViewInitial.setVisibility(View.GONE);
                        fabViewFinal.setVisibility(View.VISIBLE);

                        fabView = new FABViewTest(this, fabViewFinal);

                        findDriverAnimationView.setVisibility(View.VISIBLE);
                        // The loading animation starts only when loadingView is an ImageView.
                        if (findDriverAnimationView instanceof ImageView) {
                            findDriverAnimation.start();
                        }

                        initialLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.VISIBLE);

                        bidsRecycler.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        requestFinalLayout.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        damageButton.setVisibility(View.GONE);

                        hideDropMarker();
                        cancellationText.setVisibility(View.GONE);
                        findingDriverText.setText(R.string.finding_a_driver);
                        findViewById(R.id.vBidTimer).setVisibility(View.GONE);

                        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                            findingDriverText.setText(R.string.booking_a_bike);
                        } else {
                            findingDriverText.setText(R.string.finding_a_driver);
                        }
                        bidTimerProgress.setVisibility(View.GONE);
                        bidTimerText.setVisibility(View.GONE);
                        cancelRideInitialText.setVisibility(View.GONE);
                        try {
                            slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updatePickupVisibility();
                        updateTipLabel();
                        // The panel is collapsed again after 600 ms, in case an earlier animation
                        // or state change reopened it.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 600);

                        if (googleMap != null) {

                            MarkerOptions options = new MarkerOptions();
                            options.title("pickup location");
                            options.snippet("");
                            options.position(Data.autoData.getPickupLatLng());
                            options.zIndex(2.0f);
                            // The pickup marker shows the ETA pickup icon when a drop is set, or
                            // for an active pool booking. Otherwise it uses the ETA pin icon.
                            if ((isConfirmScreenOpen && slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal())
                                    || Data.autoData.getDropLatLng() != null) {
                                options.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(
                                        this, slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.text_size_22))));
                            } else {
                                options.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap(
                                        HomeActivity.this, slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
                                        getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
                            }
                            pickupMarker = googleMap.addMarker(options);
                            // The camera recentres on the pickup after 1000 ms. Both the map and
                            // the pickup are rechecked because either may change during the delay.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (googleMap != null && Data.autoData.getPickupLatLng() != null) {
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), getAnimationDelay(), null);
                                    }
                                }
                            }, 1000l);
                        }

                        resetRideState(false);
                        refreshPickupDropUI();
                        togglePickupSearch(View.GONE);
                        topBar.imageViewHelp.setVisibility(View.GONE);
                        fabView.setFabBottomMargin(160);
                        updateFabVisibility();
                        fabView.setFabVisibility(View.GONE);
                        break;

                    case P_REQUEST_FINAL:

                        Log.i("HomeActivityResult", " P_REQUEST_FINAL");
                        fabViewInitial.setVisibility(View.GONE);
                        fabViewFinal.setVisibility(View.GONE);
                        fabView = new FABViewTest(HomeActivity.this, fabViewFinal);

                        if (googleMap != null) {
                            Log.d("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);

                            // The arriving-driver marker is created only once. On later passes it
                            // is animated to the new driver position instead of being rebuilt.
                            // resetMap clears the map before the first creation.
                            if (driverArrivingMarker == null) {

                                resetMap();

                                driverArrivingMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());

                                // A non-zero stored bearing takes priority. Otherwise the driver
                                // info bearing is used.
                                if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f),0f) != 0) {

                                    driverArrivingMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                                } else {
                                    driverArrivingMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                                }
                            } else {
                                MarkerAnimation.cancelRunningAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverArrivingMarker, Data.autoData.getAssignedDriverInfo().latLng,
                                        new LatLngInterpolator.LinearFixed(), null, true, getDriverMarkerAnimDuration());

                            }

                            cameraFollowsDriver = true;

                            DriverToPickupPath.INSTANCE.drawPath(this, screenMode, googleMap,
                                    Data.autoData.getAssignedDriverInfo().latLng, Data.autoData.getPickupLatLng());

                            pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), false));
                        }
                        initialLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        damageButton.setVisibility(View.GONE);

                        updateLayoutsForMode(screenMode);

                        hideDropMarker();
                        refreshRideViews(screenMode);

                        if (isAutoCancel) {
                            openPlaceSearch(true);
                        } else {
                            resetRideState(true);
                        }

                        updateDropEngagedUI();

                        // The camera is fitted around the assigned driver's position. This needs
                        // assigned driver info to be non-null.
                        fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);

                        cancelRideButton.setVisibility(View.GONE);
                        moreOptionsIcon.setVisibility(Prefs.with(this)
                                .getInt("customer_cancel_ride_enabled", 1) == 1 ?
                                View.VISIBLE : View.GONE);
                        addMoneyButton.setVisibility(View.GONE);

                        sendInvitesLayout.setVisibility(View.GONE);
                        sendInvitesLayout.clearAnimation();

                        updatePaymentOption();
                        topBar.imageViewHelp.setVisibility(View.VISIBLE);

                        // Bid and sharing views are updated inside a try, so missing driver fields
                        // do not abort the rest of the mode setup.
                        try {
                            if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() == 1) {
                                assigningDropLocationParent.setVisibility(View.VISIBLE);
                                finalDropEditIcon.setVisibility(View.GONE);
                            } else {
                                assigningDropLocationParent.setVisibility(View.GONE);
                            }

                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingMessage(), Data.autoData.getAssignedDriverInfo().getSharingNames());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The bid arrow is also hidden when reverse bidding is enabled in prefs,
                        // even if the driver's bid status is not 1.
                        if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() == 1 || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropEditIcon.setVisibility(View.GONE);
                        }

                        adjustBottomPanelHeight();
                        updateMapPadding(mapBottomPadding, false);
                        fabView.setFabVisibility(View.GONE);
                        updateChatBadge();

                        break;

                    case P_DRIVER_ARRIVED:

                        fabViewInitial.setVisibility(View.GONE);
                        fabViewFinal.setVisibility(View.GONE);

                        fabView = new FABViewTest(HomeActivity.this, fabViewFinal);

                        if (googleMap != null) {
                            Log.d("Data.autoData.getAssignedDriverInfo().latLng", "=" + Data.autoData.getAssignedDriverInfo().latLng);

                            if (driverArrivingMarker == null) {

                                resetMap();

                                driverArrivingMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());

                                // The bearing is applied only when a non-zero one was stored.
                                // Otherwise the marker keeps its creation rotation.
                                if (Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f),0f) != 0) {
                                    driverArrivingMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                                }

                                // no path is drawn yet, so the marker position is logged as both start and end
                                MyApplication.getInstance().getDriverLocationLogger()
                                        .addLog(Integer.parseInt(Data.autoData.getEngagementId()), Data.autoData.getAssignedDriverInfo().latLng, driverArrivingMarker.getRotation(),
                                                TrackingLogModeValue.RESET.getOrdinal(), Data.autoData.getAssignedDriverInfo().latLng, 0);

                                if (Data.autoData.getDropLatLng() != null) {
                                    refreshDestinationMarker();
                                }

                            } else {
                                MarkerAnimation.cancelRunningAnimations();
                                MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverArrivingMarker, Data.autoData.getAssignedDriverInfo().latLng,
                                        new LatLngInterpolator.LinearFixed(), null, true, getDriverMarkerAnimDuration());

                            }

                            cameraFollowsDriver = true;

                            DriverToPickupPath.INSTANCE.drawPath(this, screenMode,
                                    googleMap, Data.autoData.getAssignedDriverInfo().latLng, Data.autoData.getPickupLatLng());

                            pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), true));
                        }

                        initialLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        damageButton.setVisibility(View.GONE);
                        updateLayoutsForMode(screenMode);
                        hideDropMarker();

                        if (isAutoCancel) {
                            openPlaceSearch(true);
                        } else {
                            resetRideState(true);
                        }
                        updateDropEngagedUI();
                        refreshRideViews(screenMode);

                        fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);

                        cancelRideButton.setVisibility(View.GONE);
                        moreOptionsIcon.setVisibility(Prefs.with(this)
                                .getInt("customer_cancel_ride_enabled", 1) == 1 ?
                                View.VISIBLE : View.GONE);
                        addMoneyButton.setVisibility(View.GONE);

                        sendInvitesLayout.setVisibility(View.GONE);
                        sendInvitesLayout.clearAnimation();

                        updatePaymentOption();
                        topBar.imageViewHelp.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() == 1) {
                                assigningDropLocationParent.setVisibility(View.VISIBLE);
                                finalDropEditIcon.setVisibility(View.GONE);
                            } else {
                                assigningDropLocationParent.setVisibility(View.GONE);
                            }

                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingMessage(), Data.autoData.getAssignedDriverInfo().getSharingNames());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() == 1 || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropEditIcon.setVisibility(View.GONE);
                        }

                        adjustBottomPanelHeight();
                        updateMapPadding(mapBottomPadding, false);
                        fabView.setFabVisibility(View.GONE);
                        updateChatBadge();
                        break;

                    case P_IN_RIDE:

                        updateLayoutsForMode(screenMode);

                        fabViewInitial.setVisibility(View.GONE);
                        fabViewFinal.setVisibility(View.GONE);

                        fabView = new FABViewTest(HomeActivity.this, fabViewFinal);

                        if (googleMap != null) {
                            // In-ride, the map is reset and the destination and route are drawn
                            // only while no driver marker exists. The pickup marker is re-added on
                            // every pass.
                            if (driverMarker == null) {

                                resetMap();

                                if (Data.autoData.getDropLatLng() != null) {
                                    refreshDestinationMarker();
                                    refreshRoutePolyline();
                                }
                            }
                            if (Data.autoData.getPickupLatLng() != null) {
                                pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), true));
                            }
                        }
                        initialLayout.setVisibility(View.GONE);
                        moreOptionsIcon.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        damageButton.setVisibility(View.GONE);

                        hideDropMarker();

                        if (isAutoCancel) {
                            openPlaceSearch(true);
                        } else {
                            resetRideState(true);
                        }
                        updateDropEngagedUI();
                        refreshRideViews(screenMode);

                        cameraFollowsDriver = true;

                        fitBoundsToRoute(Data.autoData.getAssignedDriverInfo().latLng, null, 0);

                        cancelRideButton.setVisibility(View.GONE);
                        addMoneyButton.setVisibility(View.GONE);

                        // The free-ride container is hidden when both title and subtitle are
                        // empty. Otherwise it is shown only if the FREE_RIDES menu tag is enabled;
                        // when that tag is off, its visibility is left unchanged.
                        if (TextUtils.isEmpty(Data.autoData.getSendInviteText()) && TextUtils.isEmpty(Data.autoData.getSendInviteSubText())) {
                            sendInvitesLayout.setVisibility(View.GONE);
                        } else {
                            if (Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES)) {
                                sendInvitesLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        syncSessionData();

                        updatePaymentOption();
                        topBar.imageViewHelp.setVisibility(View.VISIBLE);

                        try {
                            if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() == 1) {
                                assigningDropLocationParent.setVisibility(View.VISIBLE);
                                finalDropEditIcon.setVisibility(View.GONE);
                            } else {
                                assigningDropLocationParent.setVisibility(View.GONE);
                            }

                            updateSharingText(Data.autoData.getAssignedDriverInfo().getSharingMessage(), Data.autoData.getAssignedDriverInfo().getSharingNames());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (Data.autoData.getAssignedDriverInfo().getDropEditLocked() == 1 || Prefs.with(this).getInt("reverse_bid", 0) == 1) {
                            finalDropEditIcon.setVisibility(View.GONE);
                        }
                        adjustBottomPanelHeight();

                        updateMapPadding(mapBottomPadding, false);

                        fabView.setFabVisibility(View.GONE);

                        try {
                            getTrackingLogHelper().syncLogs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateChatBadge();

                        // the referral popup is shown once, then marked as shown
                        if(Data.autoData != null && Data.autoData.getReferralPopupContent() != null){
                            if(Data.autoData.getReferralPopupContent().getShown() == 0){
                                new OrderCompleteReferralDialog(this, new OrderCompleteReferralDialog.Callback() {
                                    @Override
                                    public void onConfirmed() {

                                    }



                                    @Override
                                    public void onDismissed() {

                                    }
                                }).show(false, "", "","", Data.autoData.getReferralPopupContent(), Integer.parseInt(Data.autoData.getEngagementId()), -1,
                                        ProductType.AUTO.getOrdinal());
                                Data.autoData.getReferralPopupContent().setShown(1);
                            }
                        }


                        break;

                    case P_RIDE_END:

                        Log.i("HomeActivityResult", " P_RIDE_END");
                        fabView = new FABViewTest(HomeActivity.this, fabViewFinal);
                        initialLayout.setVisibility(View.GONE);
                        assigningLayout.setVisibility(View.GONE);
                        toggleSearchLayout(View.GONE);
                        requestFinalLayout.setVisibility(View.GONE);
                        rentalInRideLayout.setVisibility(View.GONE);
                        rentalEndRideLayout.setVisibility(View.GONE);
                        damageButton.setVisibility(View.GONE);
                        addComplimentText.setText(getResources().getString(R.string.add_your_reviews));
                        hideDropMarker();

                        topBar.imageViewHelp.setVisibility(View.VISIBLE);
                        updateMapPadding(0, false);
                        showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
                        fabView.setFabVisibility(View.GONE);

                        dismissPushDialog(true);
                        // The entered destination is cleared at ride end, so it is not restored
                        // for the next booking.
                        Prefs.with(this).save("entered_destination", "");

                        getTrackingLogHelper().syncLogs();

                        break;

                    default:
                        break;
                }

                updateScreenMode(screenMode);
                dismissRideDialogForMode(screenMode);
                updateTitleForMode();
                updateRideModeViews(screenMode);

                showPaytmRecharge();
                showT20Dialog(screenMode);

                updateMyLocationEnabled();

                // plays a sound once when the ride state changes, if enabled for that state
                if (Prefs.with(this).getInt("current_state", PassengerScreenMode.P_INITIAL.getOrdinal())
                        != screenMode.getOrdinal()) {
                    if ((screenMode.getOrdinal() == PassengerScreenMode.P_REQUEST_FINAL.getOrdinal()
                            && Prefs.with(this).getInt("customer_play_sound_ride_accept", 0) == 1) ||
                            (screenMode.getOrdinal() == PassengerScreenMode.P_DRIVER_ARRIVED.getOrdinal()
                                    && Prefs.with(this).getInt("customer_play_sound_ride_arrived", 0) == 1) ||
                            (screenMode.getOrdinal() == PassengerScreenMode.P_IN_RIDE.getOrdinal()
                                    && Prefs.with(this).getInt("customer_play_sound_ride_start", 0) == 1) ||
                            (screenMode.getOrdinal() == PassengerScreenMode.P_RIDE_END.getOrdinal()
                                    && Prefs.with(this).getInt("customer_play_sound_ride_end", 0) == 1)) {
                        SoundMediaPlayer.INSTANCE.startSound(HomeActivity.this, R.raw.ride_status_update, 1, false);
                    }
                }
                // This has to stay after the sound check above, otherwise every transition would
                // look like a repeat and no sound would play.
                Prefs.with(HomeActivity.this).save("current_state", screenMode.getOrdinal());

                updateLocationService(screenMode);

                updatePokestopIcons(screenMode);

                updateScheduleRideTutorial(screenMode);
                // The badges adapter is dropped on every mode change, so it is rebuilt with
                // current data when next needed.
                this.badgesAdapter = null;
                refreshActiveRide();
                try {
                    // Setting the tracking mode needs userData. A failure is printed and does not
                    // affect the screen update.
                    getTrackingLogHelper().setMode(screenMode, Data.userData.userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public View getSecondaryPanelHeader() {
        return slidingExtraView;
    }

    public void onGpsStatusChanged(GpsLockStatus status) {
        // Only applies during an active rental ride; the GPS lock ordinal is stored, then the
        // layout is redrawn for the current mode.
        if(isRideActive() && Data.autoData!=null && Data.autoData.getAssignedDriverInfo()!=null){
            Data.autoData.getAssignedDriverInfo().setGpsLockStatus(status.getOrdinal());
            updateLayoutsForMode(passengerScreenMode);
        }
    }

    @Override
    public void openSavePlace(boolean async) {
            // async selects the pickup location to save; otherwise the drop location is used,
            // which must be non-null or this throws.
            if (async) {
                openAddPlaceWithResult(new SearchResult("", Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()), "", Data.autoData.getPickupLatLng().latitude, Data.autoData.getPickupLatLng().longitude));
            } else {
                openAddPlaceWithResult(new SearchResult("", Data.autoData.getDropAddress(), "", Data.autoData.getDropLatLng().latitude, Data.autoData.getDropLatLng().longitude));
            }
    }

    public void cancelRideRequest(){
        ApiCancelRequest.Companion.cancelRequest(this, new ApiCancelRequest.Callback() {
            @Override
            public boolean isFromOtherScreen() {
                return false;
            }

            @Override
            public void onFailure() {
                // On failure the ride status is refreshed from the server, because the request may
                // or may not have been cancelled.
                refreshRideStatus(true);
            }
            @Override
            public void onSuccess() {
                stopPolling();
                // After a successful cancel, polling stops first so no driver poll can overwrite
                // the reset state, then rebidRunnable runs 5000 ms later.
                getHandler().postDelayed(rebidRunnable, 5000);
            }
        });
    }

    public void sendPurchaseAnalytics(){
        List<Product> promoItems = new ArrayList<>();
        // Three products record the split of the final fare by payment method; the transaction id
        // is the engagement id so the purchase can be matched to the ride.
        Product paytmProduct = new Product().setCategory("Auto").setId("0").setName("Paytm").setPrice(Data.autoData.getEndRideData().paidUsingPaytm);
        Product jugnooCashProduct = new Product().setCategory("Auto").setId("1").setName("JC").setPrice(Data.autoData.getEndRideData().paidUsingJugnooCash);
        Product cashProduct = new Product().setCategory("Auto").setId("2").setName("Cash").setPrice(Data.autoData.getEndRideData().paidInCash);

        promoItems.add(paytmProduct);
        promoItems.add(jugnooCashProduct);
        promoItems.add(cashProduct);

        ProductAction promoAction = new ProductAction("purchase")
                .setTransactionId(Data.autoData.getEndRideData().engagementId)
                .setTransactionAffiliation("Auto")
                .setTransactionRevenue(Data.autoData.getEndRideData().finalFare);

        GAUtils.trackPurchase(promoItems,promoAction);
    }

    public void startAssigningMode() {
        // Pending delayed work is cleared before entering assigning mode so a stale runnable
        // cannot switch the screen back.
        removeDeferredRunnable();
        getHandler().removeCallbacks(rebidRunnable);
        applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_ASSIGNING);
    }

    public void cancelBid(final BidInfo info, boolean progress) {
                HashMap<String, String> params = new HashMap<>();
                params.put("engagement_id", String.valueOf(info.getEngagementId()));

                ApiCommon<FeedCommonResponse> mApiService = new ApiCommon<>(this);
                mApiService.setShowLoader(progress);
                mApiService.execute(params, ApiName.CANCEL_BID, new APICommonCallback<FeedCommonResponse>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        try {
                            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                // The engagement id is boxed with Integer.valueOf so remove()
                                // drops that value; passing the int directly would call remove(int
                                // index) and delete by position or throw
                                // IndexOutOfBoundsException.
                                placedBidIds.remove(Integer.valueOf(info.getEngagementId()));
                                // Removed from the shared bid list before notifying the adapter,
                                // so the adapter must be backed by Data.autoData.getBidInfos() for
                                // the row to disappear.
                                Data.autoData.getBidInfos().remove(info);
                                bidsAdapter.notifyDataSetChanged();
                                updateBidsLayout();
                            } else {
                                DialogPopup.alertPopup(HomeActivity.this, "", message);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            DialogPopup.alertPopup(HomeActivity.this, "", getString(production.movex.customer.R.string.connection_lost_please_try_again));
                        }

                    }

                    @Override
                    public boolean onError(FeedCommonResponse feedCommonResponse, String message, int flag) {
                        // Returning false leaves error handling to ApiCommon's default behaviour
                        // instead of handling it here.
                        return false;
                    }
                });
    }

    /** The pickup moved since the fares shown were found: the rider looks at the new ones and asks again. */
    private void showPickupChangedDialog() {
        DialogPopup.alertPopup(this, "", getString(R.string.pickup_changed_fares_updated));
    }

    public void showServiceUnavailable(){
        try {
            Data.autoData.setFareEstimateMessage(getResources().getString(production.movex.customer.R.string.service_not_available));
            updateEstimateStatus(Data.autoData.getFareEstimateMessage());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
        placeSearchMode = mode;
        updateEstimateStatus("");
        applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_SEARCH);
    }

    public void showRootLayout() {
        initialLayout.setVisibility(View.VISIBLE);
        MyApplication.getInstance().getAnalyticsHelper().onHomeShown();
    }

    public void triggerCancelClick() {
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            cancelRideInitialText.performClick();
        }
    }

    public void openSupportChat(boolean isEvent) {
        try {
            if (!isEvent && Data.isTicketSupportEnabled(this)) {
                // Both ids are parsed as integers; a non-numeric or null value throws and ends in
                // the generic error toast below.
                HomeUtil.openSupportIssue(this, Integer.parseInt(Data.autoData.getSupportCategoryId()), Integer.parseInt(Data.autoData.getSupportIssueId()));
            } else {
                // With a chat unique id, the "SOS" tag is always removed first and re-added only
                // for events, so the tag list never holds it twice and a plain chat never keeps
                // it.
                if (!TextUtils.isEmpty(Data.autoData.getChatUniqueId())) {
                    Data.autoData.getChatTags().remove("SOS");
                    if(isEvent) {
                        Data.autoData.getChatTags().add("SOS");
                    }

                    ChatByUniqueIdAttributes.Builder builder = new ChatByUniqueIdAttributes.Builder();
                    builder.setChannelId(Data.autoData.getChatUniqueId());
                    builder.setUserId(String.valueOf(Data.userData.getUserId()));
                    builder.setChannelName(Data.autoData.getChatTitle());
                    builder.setTags(Data.autoData.getChatTags());
                    ChatByUniqueIdAttributes chatByUniqueIdAttributes = builder.build();
                    HippoConfig.getInstance().openChat(chatByUniqueIdAttributes);

                }else{
                    HippoConfig.getInstance().openChatWithUserData(this, Data.getChatUserData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, getString(production.movex.customer.R.string.something_went_wrong));
        }
    }

    public boolean isInRide() {
        return PassengerScreenMode.P_IN_RIDE == passengerScreenMode;
    }

    public AutoData getAutoData() {
        return Data.autoData;
    }

    public void cancelRequestFromActivity(Activity activity) {

        ApiCancelRequest.Companion.cancelRequest(activity, new ApiCancelRequest.Callback() {

            @Override
            public boolean isFromOtherScreen() {
                // Unlike cancelRideRequest, this callback reports it comes from another screen and
                // resets home state at once instead of deferring.
                return true;
            }

            @Override
            public void onFailure() {
                refreshRideStatus(true);
            }

            @Override
            public void onSuccess() {
                resetHomeState();
            }
        });
        // Analytics is sent as soon as the cancel call is started, not after it succeeds, and only
        // when a region is selected.
        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected() != null)
            GAUtils.trackEvent("Rides ", "Home ", slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionName() + " Request Cancelled ");
    }

    public void updateDisplayForRideType(){
        specialPickupLayout.setVisibility(View.GONE);
        // Pool rides need a drop point; seat count is reset and, when hover regions exist but
        // hover is off, the user must first pick a special pickup point.
        if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()){
            if(Data.autoData.getDropLatLng() != null){
                dropMissingPromptCount = 0;
                if(loadHoverRegions() && !isHoverEnabled()){
                    specialPickupScreenShown = true;
                    applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                    showSpecialPickupMarkers(hoverInfoList);
                    // Pool moves the camera instantly to zoom 16; the non-pool branch animates to
                    // the same zoom.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16f));
                    specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
                }else{
                    specialPickupScreenShown = false;
                    clearDriverMarkers();
                    specialPickupLayout.setVisibility(View.GONE);
                    updateTitleForMode();
                    if(!isBidRide)
                        openConfirmScreen();
                    else{
                        confirmBookingRequest();
                    }
                }
            }else{
                showDestinationRequired();
            }
        }else if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
            startNewRideFlow();
        }else{
            // A destination is required only when the region flags it mandatory with value 1.
            if(Data.autoData.getDropLatLng() == null && getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getDestinationMandatory().intValue() == 1){
                showDestinationRequired();
            }else{
                // Bid rides skip this flow entirely when a destination is present.
                if(!isBidRide) {
                    if (loadHoverRegions() && !isHoverEnabled()) {
                        specialPickupScreenShown = true;
                        applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
                        showSpecialPickupMarkers(hoverInfoList);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 16f));
                        specialPickupSpinner.setSelection(selectPickupRegion(specialPickupSpinner, Data.autoData.getNearbyPickupRegions().getDefaultLocation().getText()));
                    }else if(Data.autoData.getDropLatLng() != null && (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareMandatory() == 1 || slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getShowFareEstimate() == 1)){
                        specialPickupScreenShown = false;
                        clearDriverMarkers();
                        specialPickupLayout.setVisibility(View.GONE);
                        updateTitleForMode();
                        openConfirmScreen();
                    }else{
                        clearDriverMarkers();
                        confirmBookingRequest();
                        slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        }
    }

    public void updateDestinationLayout(boolean isService) {
        try{
            loadVehicleIcon();
            rideNowImage.startAnimation(getBounceAnimation());
            showNearbyDrivers(Data.autoData.getPickupLatLng(),slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
            if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.POOL.getOrdinal()) {
                ViewGroup parent = (ViewGroup) (destSearchBar.getParent());
                int index = parent.indexOfChild(initialSearchBar);
                // The containers are swapped only once: when the bottom sheet is at index 1, no
                // drop is set and the call is not service-driven.
                if(!isService && index == 1 && Data.autoData.getDropLatLng() == null) {
                    animateViewDown(parent, destSearchBar, true, true);
                    animateViewUp(parent, initialSearchBar, false, true);
                }

                if(Data.autoData.getDropLatLng() == null){
                    destinationText.setText(getResources().getString(production.movex.customer.R.string.destination_required));
                    destinationText.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                    destSearchTextNew.setText(getResources().getString(production.movex.customer.R.string.destination_required));
                    destSearchTextNew.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                }
                updateBottomPanel(false);
                try {
                    // The icon is dimmed to 0.3 alpha unless the preference is 1; the same check
                    // runs again 500 ms later, likely to override changes made by the panel
                    // update.
                    if (Prefs.with(this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
                        pokemonInitialIcon.setAlpha(1f);
                    } else {
                        pokemonInitialIcon.setAlpha(0.3f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewGroup parent = (ViewGroup) (initialSearchBar.getParent());
                int index = parent.indexOfChild(destSearchBar);
                if(!isService && index == 1 && Data.autoData.getDropLatLng() == null) {
                    animateViewUp(parent, initialSearchBar, true, true);
                    animateViewDown(parent, destSearchBar, false, true);
                }

                if(Data.autoData.getDropLatLng() == null){
                    destinationText.setText(getResources().getString(production.movex.customer.R.string.enter_destination));
                    destinationText.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                    destSearchTextNew.setText(isBidRide &&
                            Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 ?
                            getResources().getString(production.movex.customer.R.string.text_where_to_go) : getResources().getString(production.movex.customer.R.string.enter_destination));
                    destSearchTextNew.setTextColor(getResources().getColor(production.movex.customer.R.color.text_color_light));
                }
                poolInfoBarAnimView.setVisibility(View.VISIBLE);
                updateBottomPanel(false);
                animateBottomPadding(false, false);
            }
            slidingBottomPanel.getRequestRideOptionsFragment().setSelectedRideType(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType());
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Prefs.with(HomeActivity.this).getInt("sp_pokestop_enabled_by_user", 0) == 1) {
                            pokemonInitialIcon.setAlpha(1f);
                        } else {
                            pokemonInitialIcon.setAlpha(0.3f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopDriverTracking() {
        try {
            // The stream stays connected in final or arrived modes; only the location timer is
            // cancelled there.
            if(!isFinalOrArrivedMode())
                streamClient.disconnect();
            if(driverLocationTask != null) {
                driverLocationTask.cancel();
                driverLocationTask = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                // purge() removes cancelled tasks from the queue before the timer reference is
                // dropped, and nulling it lets the next start create a fresh Timer.
                pollTimer.purge();
                pollTimer = null;
            }
            Log.i("timerDriverLocationUpdater", "canceled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaceClicked(SearchResult searchResult) {
        Log.d("RentalStationClick", " onPlaceClick");
        if(PassengerScreenMode.P_INITIAL == passengerScreenMode || PassengerScreenMode.P_SEARCH== passengerScreenMode){
            // Ignored while an interrupt is being handled, so a place click cannot change
            // addresses mid-flow.
            if (interruptHandled) return;

            cameraMoved = false;

            // For pool rides the text fields are not updated here, and placeSelected is not set.
            if (!isPoolRideSelected()) {
                if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
                    pickupText.setText(searchResult.getDisplayName(this));
                    initialSearchTextNew.setText(searchResult.getDisplayName(this));
                    pickupRentalOutstationText.setText(searchResult.getDisplayName(this));
                } else if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
                    destinationText.setText(searchResult.getDisplayName(this));
                    destSearchTextNew.setText(searchResult.getDisplayName(this));

                    destinationName = searchResult.getDisplayName(this);
                    updatePickupVisibility();
                }
                placeSelected = true;

            }
            // fetch the fare estimate for the newly chosen place
            if(isBidRideSelectable()) {
                // The old customer marker is removed before fetching a new estimate so two markers
                // do not show at once.
                if(customerMarker !=null)
                    customerMarker.remove();
                fetchFareEstimate();
            }
        }
        else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
            // In assigning mode only the destination label and name change; no fare is fetched.
            dropAssigningText.setText(searchResult.getDisplayName(this));
            destinationName = searchResult.getDisplayName(this);
        }
    }

    public void cancelRidePathTimer(){
        try{
            if (ridePathTask != null) {
                ridePathTask.cancel();
                ridePathTask = null;
            }
            if (ridePathTimer != null) {
                ridePathTimer.cancel();
                ridePathTimer.purge();
                ridePathTimer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStationClick(SearchResult searchResult) {
        Log.d("RentalStationClick", " OnStationClick");
        // The dialog is dismissed first; the mode is forced to DROP so the station is treated as
        // the drop point by both calls that follow.
        rentalStationsDialog.dismiss();
        placeSearchMode = PlaceSearchListFragment.PlaceSearchMode.DROP;
        onPlaceClicked(searchResult);
        onPlaceSearchPre();
        onPlaceSelected(searchResult,placeSearchMode);
        if(isBikeRentalSelected){
            openFareEstimate();
        }

    }

    @Override
    public void onRideCancelled(boolean isInitial) {
        resetTip(true);
    }

    /** Stops the timers the screen mode runs (nearby drivers, driver tracking, ride path) until resumed. */
    private void pauseMapUpdates() {
        removeDeferredRunnable();
        stopDriverTracking();
        cancelRidePathTimer();
    }

    /** The screen goes away: its timers, the request's polling and the location updates stop. */
    private void cleanUpSession() {
        pauseMapUpdates();
        stopPolling();
        getLocationFetcher().stopUpdates();
    }

    public void stopPolling() {
        try {
            // The flag is cleared before the timers so a running task can see polling has stopped.
            isPollingDrivers = false;
            if (rideRequestTask != null) {
                rideRequestTask.cancel();
                rideRequestTask = null;
            }
            if (rideRequestTimer != null) {
                rideRequestTimer.cancel();
                rideRequestTimer.purge();
                rideRequestTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLocationUpdates() {
        // Requests location updates every 10000 ms, that is 10 seconds.
        getLocationFetcher().requestUpdates(this, 10000);
    }

    @Override
    public void onServiceTypeSelected(ServiceType selected) {
        // Any chosen package is cleared, since it belongs to the previous service type.
        Data.autoData.setSelectedPackage(null);
        isPriceLoaded = selected.getPriceShown()==1;
        updateScheduleRideButton();
        Log.e("onServiceTypeSelected", "" + getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType());
        if(getSlidingPanel().getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() == RideTypeValue.BIKE_RENTAL.getOrdinal()){
            destSearchBar.setVisibility(View.GONE);
        }
        // An active booking is turned into bidding; the camera returns to pickup over 400 ms.
        if (isConfirmScreenOpen) {
            isConfirmScreenOpen = false;
            isBidding = true;
            if (Data.autoData.getDropLatLng() != null) {
                dropCrossIcon.setVisibility(View.VISIBLE);
                dropCrossNewIcon.setVisibility(View.VISIBLE);
                updateFavoriteIcon();
            }

            applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);

            if(Data.autoData != null){
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
            }
        }
            // The selection is stored before the null check below, so a null Data.autoData would
            // already throw here.
            Data.autoData.setServiceTypeSelected(selected);
            if(Data.autoData != null && Data.autoData.getServiceTypeSelected() != null) {
                // Promos are cleared for rental or outstation service types.
                if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
                        || Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                    appliedPromo = null;
                    updateBottomPanel(false);
                }
            }

        updatePackageLayout();

        // The pending coupon is reset on every service change before payment options refresh.
        pendingCoupon = "";
        slidingBottomPanel.getRequestRideOptionsFragment().updatePaymentOption();
        setFareRowsVisible(selected.getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType()));
        showNearbyDrivers(Data.autoData.getPickupLatLng(), slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected());
    }

    public void removeDeferredRunnable(){
        if(fareRefreshRunnable != null){
            getHandler().removeCallbacks(fareRefreshRunnable);
            fareRefreshRunnable = null;
        }
    }

    public Marker createDriverMarker(DriverInfo dI) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("driver position").snippet("");
        markerOptions.position(dI.latLng);
        // Anchor 0.5,0.5 centres the icon on the driver position; zIndex 2 draws it above lower
        // markers.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.zIndex(2);
        return dI.addMarker(dI.getMarkerIconUrl(), this, googleMap, markerOptions);
    }

    public void onClearPending() {
        clearPendingSession();
    }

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
			} else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && rideSummaryContainer.getVisibility() == View.VISIBLE) {
				showRideEndFragment(View.GONE, RideEndFragmentMode.INVOICE);
			}
			else if (PassengerScreenMode.P_RIDE_END == passengerScreenMode && poolInfoBarLayout.getVisibility() == View.VISIBLE) {
				endRideSkipButton.performClick();
			}

			else if (slidingBottomPanel.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
				slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			} else if (isConfirmScreenOpen) {
				isConfirmScreenOpen = false;
				if (Data.autoData.getDropLatLng() != null) {
					dropCrossIcon.setVisibility(View.VISIBLE);
					dropCrossNewIcon.setVisibility(View.VISIBLE);
					updateFavoriteIcon();
				}
				// The mode field is assigned inside the call, so updatePassengerScreen and the
				// field always agree.
				applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
				if (Data.autoData != null) {
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()), 400, null);
				}
			} else if (confirmRidePending) {
				confirmRidePending = false;
				applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
				initialMyLocationBtn.performClick();
			} else if (interruptHandled) {
				chatLayout.setVisibility(View.GONE);
				topBar.imageViewBack.setVisibility(View.GONE);
				topBar.imageViewMenu.setVisibility(View.VISIBLE);
				showMainLayout();
				topBar.textViewTitle.setText(getResources().getString(production.movex.customer.R.string.rides));
				getSupportFragmentManager().popBackStack();
				scheduleRideContainer.setVisibility(View.GONE);
				onInterrupt();
			}else {
				MyApplication.getInstance().getWalletCore().setSelectedPaymentOption(null);
				handleBackPress();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ActivityCompat.finishAffinity(this);
		}
	}

	public void updateEstimateStatus(String activeBookingId) {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode && googleAttrLayout.getVisibility() == View.GONE) {
			// A non-empty ID switches the panel to the booking summary. It collapses the sliding
			// panel and hides the locate, car-type, banner and help controls.
			if (!"".equalsIgnoreCase(activeBookingId)) {
				slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				changeLocalityLayout.setVisibility(View.VISIBLE);
				driverRatingLayout.setVisibility(View.GONE);
				changeLocalityText.setText(activeBookingId);
				campaignPanel.setVisibility(View.GONE);
				centrePinEtaText.setText("-");
				rideNowImage.setVisibility(View.GONE);
				showFareEstimateText.setVisibility(View.GONE);
				initialMyLocationBtn.setVisibility(View.VISIBLE);
				rideTypeConfirmLayout.setVisibility(View.GONE);
				topBar.imageViewHelp.setVisibility(View.GONE);

				// The partner dialog is limited by a counter: partnerDialogShownCount goes up by one each time
				// the dialog's callback fires, and the dialog stops appearing once it reaches the
				// "customer_partner_dialog_view_count" preference, which defaults to 5. With the
				// default, it can show at most five times in this activity's lifetime.
				if(partnerDialogShownCount < (Prefs.with(this).getInt("customer_partner_dialog_view_count", 5))){
					if(Prefs.with(this).getInt("customer_open_partner_dialog", 0) == 1){
						// The dialog and its callback are created once and reused, so every
						// showing adds to the same counter.
						if(partnerDialog == null){
							partnerDialog = new PartnerWithJugnooDialog();
							partnerDialogCallback = () -> partnerDialogShownCount++;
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
				if (!isConfirmScreenOpen && !isRideScheduled()) {
					rideNowImage.setVisibility(View.VISIBLE);
				}
				updateRecenterButton();
				changeLocalityLayout.setVisibility(View.GONE);
				if (passengerScreenMode == PassengerScreenMode.P_INITIAL && (isConfirmScreenOpen || this.isRideScheduled())) {
					driverRatingLayout.setVisibility(View.VISIBLE);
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
					if ("".equalsIgnoreCase(Data.autoData.getSessionId())) {
						togglePickupSearch(View.GONE);
						cancelRideInitialText.setVisibility(View.GONE);
						topBar.textViewBidsCount.setVisibility(View.GONE);
						findDriverAnimationView.setVisibility(View.VISIBLE);
						if (findDriverAnimationView instanceof ImageView)
							findDriverAnimation.start();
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
						if(findDriverAnimationView instanceof ImageView)
							findDriverAnimation.stop();
						findDriverAnimationView.setVisibility(View.GONE);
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

		showMainLayout();

		updateTopBarLayout();

		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				GravityCompat.START);
	}

	public void requestRide(boolean confirmed) {
		if (confirmed) {
			// The multi-destination payload is built before any dialog appears, so it reflects the
			// stops at the moment of confirmation.
			multipleDestinationsJson = buildMultiDestJson();
			Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();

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
						applyPassengerScreenMode(passengerScreenMode = PassengerScreenMode.P_INITIAL);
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
			Data.autoData.setSessionId("");
			startDriverSearch();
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
				if (st.getRegionIds() == null || st.getRegionIds().contains(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId()) || st.getRegionIds().contains(-1)) {
					st.setSelected(false); // a mark left from an earlier list goes
					if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes() != null && st.getSupportedRideTypes() != null) {
						// A type is preselected only if its supported ride types match the current
						// selection's as a set: same size, and every current ID present. For
						// example, {1,2} matches {2,1} but not {1,2,3}.
						if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().size() == st.getSupportedRideTypes().size()) {
							boolean sameList = true;
							for (int stId : Data.autoData.getServiceTypeSelected().getSupportedRideTypes()) {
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
				// home takes it when the service chosen is not offered here, as a tap on it would
				if (listSel.get(0) != Data.autoData.getServiceTypeSelected() && !listSel.contains(Data.autoData.getServiceTypeSelected())) {
					onServiceTypeSelected(listSel.get(0));
				}
			}
			if (reInit) {
				if (rideTypesAdapter == null) {
					rideTypesAdapter = new RideTypesAdapter(listSel, rideTypesRecycler, Fonts.regular(HomeActivity.this), this);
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
			appliedPromo = slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
			// An ID above zero marks a real coupon. Zero or negative IDs hide the indicator.
			if (appliedPromo.getId() > 0) {
				offerConfirmImage.setVisibility(View.VISIBLE);
			} else {
				offerConfirmImage.setVisibility(View.GONE);
			}
			updateBottomPanel(false);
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
			hourlyPackageText.setVisibility(View.VISIBLE);
			multipleStopsText.setVisibility(View.VISIBLE);
			safeText.setVisibility(View.VISIBLE);
			oneWayTripText.setVisibility(View.GONE);
			roundTripsText.setVisibility(View.GONE);
			advanceBookingsText.setVisibility(View.GONE);
		} else {
			hourlyPackageText.setVisibility(View.GONE);
			multipleStopsText.setVisibility(View.GONE);
			safeText.setVisibility(View.GONE);
			oneWayTripText.setVisibility(View.VISIBLE);
			roundTripsText.setVisibility(View.VISIBLE);
			advanceBookingsText.setVisibility(View.VISIBLE);
		}
	}

	public void updateFareEstimateVisibility() {
		try {
			// Pool, fixed-fare and reverse-bid regions show the alternative fare layout. For other
			// regions, the confirm-screen estimate text shows only when the fare estimate flag is
			// exactly "1", ignoring case.
			if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType().intValue() ==
					RideTypeValue.POOL.getOrdinal() || slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getFareFixed() == 1
					|| slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getReverseBid() == 1) {
				totalFareLayout.setVisibility(View.VISIBLE);
				fareEstimateConfirmText.setVisibility(View.GONE);
				findViewById(production.movex.customer.R.id.vDivFareEstimateConfirm).setVisibility(View.VISIBLE);
			} else {
				totalFareLayout.setVisibility(View.GONE);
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
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(this, slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
				getResources().getDimensionPixelSize(production.movex.customer.R.dimen.text_size_24))));
		if (googleMap != null) {
			pickupMarker = googleMap
					.addMarker(markerOptions);
		}
	}

	public void updatePaymentMode() {
		try {
			paymentModeConfirmImage.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIcon(Data.autoData.getPickupPaymentOption()));
			paymentOptionValueText.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionName(this, Data.autoData.getPickupPaymentOption()));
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
				SearchResult sourceSearchResult= HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), true);

				if (sourceSearchResult == null) {
					initialSearchTextNew.setText(Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
				} else {
					initialSearchTextNew.setText(sourceSearchResult.getDisplayName(this));

				}
			}

			if (Data.autoData.getDropLatLng() != null && !TextUtils.isEmpty(Data.autoData.getDropAddress())){

				SearchResult destinationSearchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getDropLatLng(), true);

				if (destinationSearchResult == null) {
					destSearchTextNew.setText(Data.autoData.getDropAddress());
				} else {
					destSearchTextNew.setText(destinationSearchResult.getDisplayName(this));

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
				destSearchTextNew.setText("");
				destinationName = "";
			} else {
				pickupText.setText("");
				initialSearchTextNew.setText("");
				pickupRentalOutstationText.setText("");
			}
		} else if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
			dropAssigningText.setText("");
			destinationName = "";
		} else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
			finalDropLocationText.setText("");
			destinationName = "";
		}
		Log.i("onPlaceSearchError", "=");
	}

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
						applyPassengerScreenMode(passengerScreenMode);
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
									saveDriverBearing();
									passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
									applyPassengerScreenMode(passengerScreenMode);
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
									applyPassengerScreenMode(passengerScreenMode);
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
			String pickupLocationString = pickupRegionPrefix + (Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng())
					.equalsIgnoreCase("Current Location") ? "" : Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()));
			if (!TextUtils.isEmpty(pickupLocationString) && !pickupLocationString.equalsIgnoreCase("Unnamed")) {
				params.put("pickup_location_address", pickupLocationString);
			}
		}
	}

	public void updateFareEstimateButtonVisibility() {
		// Pool rides never show the fare estimate. Other ride types show it only when the stored
		// preference equals 1, and the default of 0 hides it.
		if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() != RideTypeValue.POOL.getOrdinal()) {
			showFareEstimateText.setVisibility(Prefs.with(this).getInt("show_fare_estimate_hover_button", 0) == 1 ?
					View.VISIBLE : View.GONE);
		} else {
			showFareEstimateText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBidPlaced(BidInfo bidInfo, boolean widgetClicked) {
		// The id is recorded before the bid is submitted, so isBidPlaced reports it at once. The
		// list is an ArrayList, so placing the same id twice stores it twice.
		placedBidIds.add(bidInfo.getEngagementId());
		cancelBid(bidInfo, widgetClicked);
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
							getString(production.movex.customer.R.string.app_name)), textMsg, getString(R.string.check_balance), getString(R.string.call_support), new View.OnClickListener() {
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
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) initialLayout.getLayoutParams();
		// The top bar floats transparently over the map only on an otherwise empty initial or assigning screen
		if ((passengerScreenMode == PassengerScreenMode.P_INITIAL && rideTypesRecycler.getVisibility() == View.GONE
				&& advanceBookingsText.getVisibility() == View.GONE
				|| passengerScreenMode == PassengerScreenMode.P_ASSIGNING && assigningLayout.getVisibility() == View.GONE)
				&& (Data.autoData.getDriverInfos() == null || Data.autoData.getDriverInfos().size() == 0)
				&& isBidRide && !interruptHandled && !isConfirmScreenOpen && !confirmRidePending) {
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
		initialLayout.setLayoutParams(layoutParams);
	}

	/** Whether the ride on is a bike rental. */
	private boolean isRentalRide() {
		return Data.autoData.getAssignedDriverInfo() != null
				&& Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal();
	}

	public void updateGpsLockButtons(int gpsLockStatus) {
		endRideButton.setVisibility(View.VISIBLE);
		// The unlock button shows only for rental rides whose lock is on, whose unlock is
		// requested, or whose unlock failed. Every other case shows the lock button. The drop-off
		// button is always shown.
		if (isRentalRide() && (gpsLockStatus == GpsLockStatus.LOCK.getOrdinal()
				|| gpsLockStatus == GpsLockStatus.REQ_UNLOCK.getOrdinal()
				|| gpsLockStatus == GpsLockStatus.UNLOCK_FAILED.getOrdinal())) {
			unlockRideButton.setVisibility(View.VISIBLE);
			lockRideButton.setVisibility(View.GONE);
		} else {
			lockRideButton.setVisibility(View.VISIBLE);
			unlockRideButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isBidPlaced(int bidId) {
		return placedBidIds.contains(bidId);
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
								&& isInRide()) {
							JungleApisImpl.DirectionsResult result;
							if (!Data.autoData.getStops().isEmpty()) {
								result = JungleApisImpl.INSTANCE.getDirectionsWithWaypoints(pickupLatLng, Data.autoData.getDropLatLng(),
										getDestinationPoints(), "c_dr2d", false, false);
							} else {
								result = JungleApisImpl.INSTANCE.getDirections(pickupLatLng, Data.autoData.getDropLatLng(),
										"metric", "c_dr2d", false, false);
							}
							if (result != null) {
								points = result.getLatLngs();
								routeFetched = true;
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
												if (isInRide()) {
													routePolylineOptions = new PolylineOptions();
													routePolylineOptions.width(ASSL.minRatio() * 5.0F).color(ContextCompat.getColor(HomeActivity.this, R.color.google_path_polyline_color))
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
												outerPathColor, 5.0F * ASSL.minRatio(), getMarkerAnimCallback(), false,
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
			couponAppliedText.setText(Data.autoData.getCashbackMessage());
			slidingBottomPanel.refreshPanel();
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

    public boolean applyRegionSelection(final int preferredRegionId, boolean skipConfirmationCheck, final boolean isReBid) {
        // The old region, ride type, operator and service type are read before selectRegion
        // changes the selection, so the change check further down can compare old against new.
        int preferredRegionIdOld = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRegionId();

        int rideTypeId = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getVehicleType();
        int paymentModeConfigId = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOperatorId();
        int serviceTypeId = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType();
        boolean animate;

        slidingBottomPanel.getRequestRideOptionsFragment().selectRegion(preferredRegionId);

        Region preferredRegion = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
        int regionId = preferredRegion.getRegionId();
        slidingBottomPanel.getRequestRideOptionsFragment().updateRegionViews();

        if (isBidRide) {
            confirmOption2Layout.setVisibility(View.GONE);
            paymentModeConfirmLayout.setVisibility(View.VISIBLE);
            driverNameDetailText.setVisibility(View.GONE);
            if (preferredRegion.getCustomerFareEnabled() == 1) {
                bidValueLayout.setVisibility(View.VISIBLE);
                updateRegionFare(preferredRegion);
                totalFareLayout.setVisibility(View.GONE);
                // payment options are hidden when the region accepts every enabled payment mode
                boolean allPayments;
                // With no payment modes configured at all, the payment options row counts as
                // covered and is hidden.
                if (MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().size() <= 0)
                    allPayments = true;
                else {
                    allPayments = true;
                    for (PaymentModeConfigData paymentModeConfigData : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
                        // Cash is skipped, and so is a payment option of 0. Only other enabled
                        // modes that the region does not allow keep the payment options visible.
                        if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal())
                            continue;
                        if (paymentModeConfigData.getEnabled() == 1) {
                            if (paymentModeConfigData.getPaymentOption() != 0) {
                                if (!preferredRegion.getAllowedPaymentModes().contains(paymentModeConfigData.getPaymentOption())) {
                                    allPayments = false;
                                }
                            }
                        }
                    }
                }
                if (allPayments) {
                    paymentModeConfirmLayout.setVisibility(View.GONE);
                }
            } else {
                bidValueLayout.setVisibility(View.GONE);
                totalFareLayout.setVisibility(View.VISIBLE);
                paymentModeConfirmLayout.setVisibility(View.VISIBLE);
                // The fare is calculated only when the region has a fare structure. Without one
                // the estimate layout is shown without a recalculated value.
                if (preferredRegion.getFareStructure() != null) {
                    preferredRegion.calculateFare();
                }
            }

            updatePickupVisibility();
        } else {
            bidValueLayout.setVisibility(View.GONE);
            paymentModeConfirmLayout.setVisibility(View.VISIBLE);
            if (!Data.autoData.isRideOptionsHidden()) {
                confirmOption2Layout.setVisibility(View.VISIBLE);
            }
            totalFareLayout.setVisibility(View.VISIBLE);
        }

        if (preferredRegion.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            destSearchBar.setVisibility(View.GONE);
            destSearchBarNew.setVisibility(View.GONE);
            if (findViewById(R.id.iv2NewUIDropDashedLine) != null) {
                findViewById(R.id.iv2NewUIDropDashedLine).setVisibility(View.GONE);
            }
            if (findViewById(R.id.iv3NewUIDropMark) != null) {
                findViewById(R.id.iv3NewUIDropMark).setVisibility(View.GONE);
            }
        } else {
            if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
                    || Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
                confirmRequestLayout.setVisibility(View.GONE);
            }

            if (isBidRide) {
                destSearchBarNew.setVisibility(View.VISIBLE);
            } else {
                destSearchBar.setVisibility(View.VISIBLE);
            }

            if (findViewById(R.id.iv2NewUIDropDashedLine) != null) {
                // The short drop mark layout (0) is used only when there is no complete drop (both
                // LatLng and address), the "customer_remove_pickup_address_hit" pref is 1, and no
                // driver search is active.
                if (!(Data.autoData.getDropLatLng() != null && Data.autoData.getDropAddress() != null)
                        && Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1 && !driverSearchActive) {
                    updateDropMarkLayout(0);
                } else {
                    updateDropMarkLayout(1);
                }
            }
            if (findViewById(R.id.iv3NewUIDropMark) != null) {
                findViewById(R.id.iv3NewUIDropMark).setVisibility(View.VISIBLE);
            }
        }

        // The start marker is added only on the initial screen, with a booking or bid ride, and
        // only once a pickup point exists.
        if (passengerScreenMode == PassengerScreenMode.P_INITIAL && (isConfirmScreenOpen || isBidRide) && Data.autoData.getPickupLatLng() != null) {
            addStartMarker();
        }

        final int finalRegionId = preferredRegion.getOperatorId();
        String sCoupon = "";
        // A pending coupon is tied to the previous operator id, so it is dropped when the operator
        // changes.
        if (paymentModeConfigId != finalRegionId) {
            pendingCoupon = "";
        }

        ArrayList<Region> finalRegions = Data.autoData.getRegions();
        if (isConfirmScreenOpen || isBidRide) {
            if (vehiclesAdapter != null) {
                vehiclesAdapter.setList(finalRegions);
            }
        }

        // With a single region there is nothing to switch between. Only the icon is set and the
        // map does not animate.
        if (finalRegions.size() == 1) {
            rideTypeImage.setImageDrawable(preferredRegion.getVehicleIconSet().getRequestSelector(this));
            animate = false;
        } else if (preferredRegion.getVehicleType() != rideTypeId || !preferredRegion.getRegionId().equals(preferredRegionIdOld)
                || !preferredRegion.getOperatorId().equals(paymentModeConfigId)) {
            // serviceTypeId holds the previous region's ride type. Leaving pool clears the "enter
            // destination" placeholder from both destination fields and resets their text colour.
            if (serviceTypeId == RideTypeValue.POOL.getOrdinal()
                    && (destinationText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination))
                    || safeText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.enter_destination)))) {
                destinationText.setText("");
                destinationText.setTextColor(getResources().getColor(R.color.text_color));
                safeText.setText("");
                safeText.setTextColor(getResources().getColor(R.color.text_color));
            }
            updateDestinationLayout(isReBid);
            animate = true;

        } else {
            // Picking the region that is already selected toggles the bottom panel between
            // collapsed and expanded. This happens only when there is no booking, no re-bid and no
            // bid ride.
            if (!isConfirmScreenOpen && !isReBid && !isBidRide) {
                if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    getSlidingPanel().getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                }
            }
            animate = false;
        }

        updateFreeRoamVisibility(true);
        updatePickupMarker();
        updateFareEstimateButtonVisibility();
        // The camera follows only a real region change. It falls back to the current location when
        // no pickup is set.
        if (animate) {
            focusMapOnLocation(Data.autoData.getPickupLatLng() != null ? Data.autoData.getPickupLatLng() : getLastKnownLatLng());
        }

        // pick the default coupon again unless the current one still applies to the selected ride type
        PromoCoupon promoCoupon = slidingBottomPanel.getRequestRideOptionsFragment().getSelectedCoupon();
        // The default coupon is chosen again unless a coupon was just applied, or the confirmation
        // check is skipped for the same region. It is also kept when the current coupon has a
        // positive id, matches the ride type and is still applicable.
        if (!couponApplied && (!skipConfirmationCheck || preferredRegionIdOld != regionId)
                && (promoCoupon == null || promoCoupon.getId() <= 0
                || !promoCoupon.matchesRideType(getSelectedRideTypeId(), getRegionRideType())
                || !isCouponApplicable(promoCoupon))) {
            promoCoupon = Data.userData.getDefaultCoupon(getSelectedRideTypeId(), getRegionRideType(), this);
            if (promoCoupon != null) {
                slidingBottomPanel.getRequestRideOptionsFragment().setSelectedCoupon(promoCoupon);
                if (getApiFindADriver().getParams() != null) {
                    // The coupon already sent to find-a-driver is read from its params, with
                    // "coupon_to_apply" taking precedence over "promo_to_apply". A new fare
                    // estimate is requested only when the default coupon's id differs from it.
                    if (!getApiFindADriver().getParams().getOrDefault("coupon_to_apply", "").equalsIgnoreCase(""))
                        sCoupon = getApiFindADriver().getParams().get("coupon_to_apply");
                    else if (!getApiFindADriver().getParams().getOrDefault("promo_to_apply", "").equalsIgnoreCase(""))
                        sCoupon = getApiFindADriver().getParams().get("promo_to_apply");
                }
                if (!String.valueOf(promoCoupon.getId()).equalsIgnoreCase(sCoupon)) {
                    requestFareEstimate();
                }
            } else {
                // An id of -1 clears the coupon selection when no default coupon exists.
                slidingBottomPanel.getRequestRideOptionsFragment().selectCouponById(-1, false);
            }
            updateCouponIndicator();
        }
        // couponApplied suppresses the coupon reselection for one call only and is always reset
        // here.
        couponApplied = false;
        updateBottomPanel(false);
        slidingBottomPanel.getRequestRideOptionsFragment().refreshViews();
        // the services offered follow the vehicle type chosen (outstation: a car's)
        if (preferredRegionIdOld != regionId) {
            loadRideTypes(true);
        }

        if (preferredRegion.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
            damageButton.setVisibility(View.GONE);
        } else {
            damageButton.setVisibility(View.GONE);
        }

        if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getCustomerNotesEnabled() == 1 || getResources().getBoolean(R.bool.show_add_notes)) {
            notesLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ivNotes).setVisibility(View.VISIBLE);
        } else {
            notesLayout.setVisibility(View.GONE);
            findViewById(R.id.ivNotes).setVisibility(View.GONE);
        }

        // The return value is true only when the region actually changed and the map was moved.
        return animate;
    }

    @Override
    public void onInterruptHandled() {
        // Once an interrupt is handled, the menu button is hidden and the start drawer is locked
        // closed, so it cannot be opened by swipe either.
        interruptHandled = true;
        updateTopBarLayout();
        topBar.imageViewMenu.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPushDialogIfNeeded();
            }
        });
    }

    @Override
    public void onBidSelected(BidInfo bidInfo) {
        selectBid(String.valueOf(bidInfo.getEngagementId()));
    }

    public void clearPendingSession() {
        MyApplication.getInstance().getPendingStore().clear();
    }

    /**
     * This can be called repeatedly. The options and the polyline reference are both nulled
     * whether or not a polyline exists.
     */
    public void clearRoutePolyline() {
        routeOptions = null;
        if (estimateRoutePolyline != null) {
            estimateRoutePolyline.remove();
        }
        estimateRoutePolyline = null;
    }

    public int updatePaymentVisibility() {
        try {
            fareAmountText.setText(Utils.formatCurrencyAmount(Data.autoData.getEndRideData().getCurrency(), Data.autoData.getEndRideData().toPay));
            // Payment buttons, the estimate card and the ETA info show only when an amount is due,
            // the mode is cash, Razorpay or M-Pesa, and the end ride data asks for payment
            // options.
            int isVisible = (Data.autoData.getEndRideData().toPay > 0
                    && (Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()
                    || Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.RAZOR_PAY.getOrdinal()
                    || Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.MPESA.getOrdinal())
                    && Data.autoData.getEndRideData().getShowPaymentOptions() == 1) ?
                    View.VISIBLE : View.GONE;
            payOnlineLayout.setVisibility(isVisible);
            payOnlineCard.setVisibility(isVisible);
            payOnlineInText.setVisibility(isVisible);
            // The UPI path can show the estimate card and ETA info even when the check above hid
            // them. The 12 dp start margin is applied only when the payment buttons sit beside the
            // gate layout.
            if (Prefs.with(this).getInt("pay_via_upi_enabled", 0) == 1
                    && Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.CASH.getOrdinal()
                    && Data.autoData.getEndRideData().toPay > 0
                    && !TextUtils.isEmpty(Data.autoData.getEndRideData().getUpiHandle())) {
                payOnlineCard.setVisibility(View.VISIBLE);
                payOnlineInText.setVisibility(View.VISIBLE);
                payViaUpiLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) payViaUpiLayout.getLayoutParams();
                layoutParams.setMarginStart(payOnlineLayout.getVisibility() == View.VISIBLE ? Utils.dpToPx(this, 12) : 0);
                payViaUpiLayout.setLayoutParams(layoutParams);
            } else {
                payViaUpiLayout.setVisibility(View.GONE);
            }

            return isVisible;
        } catch (Exception e) {
            e.printStackTrace();
            return View.GONE;
        }
    }

    public void clearStoredSession() {
        MyApplication.getInstance().getPendingStore().clear();
    }

    public TextView getFareView() {
        if (Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.RENTAL.getType())
                || Data.autoData.getServiceTypeSelected().getSupportedRideTypes().contains(ServiceTypeValue.OUTSTATION.getType())) {
            return pickupRentalOutstationText;
        }
        if (isRideScheduled()) {
            return initialSearchTextNew;
        }
        return pickupText;
    }

    public void closeRideCancellation() {
        try {
            // The cancellation screen is closed on the UI thread because this method may be called
            // from elsewhere. A null static instance means the screen is not open.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (RideCancellationActivity.instance != null) {
                            RideCancellationActivity.instance.close();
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

    public void clearDriverMarkers() {
        try {
            // The options and the live markers are cleared together, so both lists stay the same
            // length. Any exception is logged and the clearing stops there.
            driverMarkerOptions.clear();
            for (Marker marker : driverMarkers) {
                marker.remove();
            }
            driverMarkers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDriverLocationUpdate(String result) {
        try {
            Log.d("Home Screen", "consumeDriverLocationUpdates result=" + result);
            // This plain text status message is not JSON. It is returned early so it never reaches
            // the parser.
            if (result.equalsIgnoreCase("streaming real time data")) {
                return;
            }
            JSONObject response = new JSONObject(result);
            // A response without a "flag" is treated as a driver location. A missing "eta"
            // defaults to "5".
            int flag = response.optInt("flag", ApiResponseFlags.DRIVER_LOCATION.getOrdinal());
            if (ApiResponseFlags.DRIVER_LOCATION.getOrdinal() == flag) {
                Log.d("Home Screen", "consumeDriverLocationUpdates DRIVER_LOCATION");
                final LatLng driverCurrentLatLng = new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));
                String eta = response.optString("eta", "5");

                if (Data.autoData != null && Data.autoData.getAssignedDriverInfo() != null) {
                    // only react when the driver has moved more than 5 metres
                    if (MapUtils.distance(Data.autoData.getAssignedDriverInfo().latLng, driverCurrentLatLng)
                            > 5.0) {
                        Log.d("Home Screen", "consumeDriverLocationUpdates driverCurrentLatLng");
                        DriverToPickupPath.INSTANCE.drawPath(HomeActivity.this,
                                passengerScreenMode, googleMap, driverCurrentLatLng, Data.autoData.getPickupLatLng());
                        Data.autoData.getAssignedDriverInfo().latLng = driverCurrentLatLng;
                        Data.autoData.getAssignedDriverInfo().setEta(eta);

                        // The engagement id is parsed as an int. A non-numeric id throws, the
                        // outer catch handles it, and the marker animation below is skipped.
                        MyApplication.getInstance().getDriverLocationLogger().saveDriverLocation(Integer.parseInt(Data.autoData.getEngagementId()), driverCurrentLatLng);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (Data.autoData != null) {
                                        // The marker moves only while the driver is on the way or
                                        // has arrived. Any running animation is cancelled first,
                                        // so consecutive updates do not overlap.
                                        if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode
                                                || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
                                                && driverArrivingMarker != null) {
                                            Log.d("Home Screen", "consumeDriverLocationUpdates runOnUiThread");
                                            MarkerAnimation.cancelRunningAnimations();
                                            MarkerAnimation.animateMarker(Data.autoData.getEngagementId(), driverArrivingMarker,
                                                    driverCurrentLatLng, new LatLngInterpolator.LinearFixed(),
                                                    getMarkerAnimCallback(), false, getDriverMarkerAnimDuration());
                                            updateDriverStatus(passengerScreenMode);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNearbyDrivers(LatLng latLng, Region region) {
        try {
            // An empty ride request id means no request is pending. Only then, in passenger mode
            // on the initial, search or assigning screen, are nearby drivers drawn.
            if ("".equalsIgnoreCase(Data.autoData.getSessionId())
                    && userMode == UserMode.PASSENGER
                    && (PassengerScreenMode.P_INITIAL == passengerScreenMode
                    || PassengerScreenMode.P_SEARCH == passengerScreenMode
                    || PassengerScreenMode.P_ASSIGNING == passengerScreenMode)
                    && googleMap != null) {
                refreshDestinationMarker();
                clearMarkers();
                int total = 0;
                for (int i = 0; i < Data.autoData.getDriverInfos().size(); i++) {
                    DriverInfo driverInfo = Data.autoData.getDriverInfos().get(i);
                    // A driver is shown only when the vehicle type and operator match the region.
                    // Their payment method must also be "both" or 0, or the pickup payment must be
                    // cash.
                    if (driverInfo.getVehicleType() == region.getVehicleType()
                            && driverInfo.getOperatorId() == region.getOperatorId()
                            && (driverInfo.getPaymentMethod()
                            == DriverInfo.PaymentMethod.BOTH.getOrdinal() ||
                            driverInfo.getPaymentMethod() == 0 || Data.autoData.getPickupPaymentOption()
                            == PaymentOption.CASH.getOrdinal())) {
                        driverInfo.setVehicleName(region.getVehicleIconSet().getName());
                        markers.add(addDriverMarker(Data.autoData.getDriverInfos().get(i), region.getImages().getMarkerIcon()));
                        total++;
                    }
                }
                // The map is focused on the region only the first time markers are shown, so later
                // refreshes do not move the camera.
                if (!driverMarkersShown) {
                    focusMapOnLocation(latLng);
                    driverMarkersShown = true;
                }
                // "-" is shown when no driver matched. Otherwise the region's ETA is shown.
                if (total == 0) {
                    centrePinEtaText.setText("-");
                } else {
                    centrePinEtaText.setText(region.getEta());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNotesVisibilityChanged(int visibility) {
        // Hiding notes also clears the typed text, so it is not sent with a later request.
        if (visibility == View.GONE) {
            feedbackEditText.setText("");
            Utils.hideSoftKeyboard(this);
        }
        findViewById(R.id.cvAdditionalComments).setVisibility(visibility);
    }

    @Override
    public void onDismissed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void refreshActiveRide() {
        // Stop views, destination markers and ride buttons are refreshed only when the ride has
        // stops.
        if (Data.autoData.hasStops()) {
            updateStopsText();
            updateDestinationMarkers();
            updateRideButtons();
        }
    }

    @Override
    public void onRetry() {
        resetTip(true);
    }

    public void resetHomeState() {
        // The failure flag and assigning state are cleared before the screen is switched, so the
        // initial screen does not show leftover assigning UI.
        assigningFailed = false;
        stopPolling();
        slidingBottomPanel.getRequestRideOptionsFragment().setSelectedCoupon(null);
        // Reset pickup marker any way whether it is bid ride or normal one
        if (googleMap != null && pickupMarker != null) {
            pickupMarker.remove();
        }
        // The mode is set before switchPassengerScreen, which receives the new mode.
        // cameraCentered is reset to false here.
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        applyPassengerScreenMode(passengerScreenMode);
        cameraCentered = false;
        // A fresh estimate is requested only when there is no active booking and no scheduled
        // ride.
        if (!isConfirmScreenOpen && !isRideScheduled()) {
            requestEstimateIfIdle(null);
        }
        updateAddressLabels();
        resetTip(true);
    }

	/**
	 * Moves the camera to show the location, and a nearby matching driver and the drop when they
	 * apply. Any exception is logged and the camera stays where it is.
	 */
	public void focusMapOnLocation(final LatLng location) {
		try {
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			Region region = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected();
			DriverInfo directionDriver = null;
			// The first driver whose operator matches the selected region and who serves that
			// region id is picked; if none matches, no driver point is added.
			for (DriverInfo driverInfo : Data.autoData.getDriverInfos()) {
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
						if ("".equalsIgnoreCase(Data.autoData.getSessionId())) {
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
			// when Data.autoData has a drop position.
			if ((isRideScheduled()
					|| isConfirmScreenOpen)
					&& Data.autoData != null && Data.autoData.getDropLatLng() != null) {
				builder.include(Data.autoData.getDropLatLng());
			}
			try {
				final LatLngBounds bounds = MapLatLngBoundsCreator.createBoundsWithMinDiagonal(builder,
						region.getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal() ? 10 : 100);
				float minSize = Math.min(ASSL.getXScale(), ASSL.getYScale());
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
			pickupMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(), passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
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
	 * used as an index into getFeedbackInfoList, so it must be present there.
	 */
	public void clearFeedbackSelection(int rating) {
		for (FeedbackReason feedbackReason : Data.autoData.getFeedbackReasons()) {
			feedbackReason.selected = false;
		}

		// with no reasons per rating there are only the ones above
		for (FeedbackReason feedbackReason : Data.autoData.getFeedbackInfoList().isEmpty() ? new ArrayList<FeedbackReason>()
				: Data.autoData.getFeedbackInfoList().get(rating).getReasons()) {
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
			if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPoolText().equalsIgnoreCase("")) {
				discountValue = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPoolText();
			} else if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null
					&& !TextUtils.isEmpty(slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getOfferText())) {
				discountValue = slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getOfferText();
			}

			boolean showCoupon = false;
			PromoCoupon promoCoupon = getSlidingPanel().getRequestRideOptionsFragment().getSelectedCoupon();
			// A coupon with an id above zero replaces any offer text and shows the coupon price
			// view.
			if (promoCoupon != null && promoCoupon.getId() > 0) {
				discountValue = promoCoupon.getTitle();
				stopsBesidesDropAssigningText.setVisibility(View.VISIBLE);
				showCoupon = true;
			} else {
				stopsBesidesDropAssigningText.setVisibility(View.GONE);
			}


			discountValue = discountValue.trim();

			float paddingPx = 0;

			// The pool banner shows only for a pool ride with the panel collapsed, a non-empty
			// pool text and no coupon applied.
			if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected()
					.getRideType() == RideTypeValue.POOL.getOrdinal()
					&& getSlidingPanel()
					.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED &&
					slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts() != null &&
					!slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOfferTexts().getPoolText().equalsIgnoreCase("") && !showCoupon) {
				poolInfoBarAnimView.setVisibility(View.GONE);
				animateBottomPadding(false, animate);
				paddingPx = 72;
				tipFirstText.setText(discountValue);
				poolInfoBarLayout.setBackgroundResource(R.drawable.background_pool_info);
				tipFirstText.setTextColor(getResources().getColor(R.color.text_color));
			} else if (getSlidingPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
					&& !TextUtils.isEmpty(discountValue)) {
				poolInfoBarAnimView.setVisibility(View.GONE);

				// The padding animation flag is set only when there is exactly one region.
				animateBottomPadding(Data.autoData.getRegions().size() == 1, animate);



				paddingPx = 72;
				tipFirstText.setText(discountValue);
				poolInfoBarLayout.setBackgroundColor(getResources().getColor(R.color.text_color));
				tipFirstText.setTextColor(getResources().getColor(R.color.white));
				// The bold "view all offers" suffix is added only to offer text, never to a coupon
				// title.
				if (!showCoupon) {
					StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
					SpannableStringBuilder ssbuilder;
					ssbuilder = new SpannableStringBuilder(" " + getString(R.string.view_all_offers));
					ssbuilder.setSpan(boldStyle, 0, ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tipFirstText.append(ssbuilder);
				}
			} else {
				poolInfoBarAnimView.setVisibility(View.VISIBLE);
				animateBottomPadding(false, animate);
			}
			// Map padding changes only on the plain initial screen, with no pending confirmation,
			// booking or schedule, so other screens keep their padding.
			if (PassengerScreenMode.P_INITIAL == passengerScreenMode
					&& !confirmRidePending && !isConfirmScreenOpen && !isRideScheduled()) {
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
						setSearchResultToPickupCase(searchResult);
						GAUtils.trackEvent("Rides ", "Home ", "Pickup Location Entered ");
					}
					applyPassengerScreenMode(passengerScreenMode);
				} else if (mode == PlaceSearchListFragment.PlaceSearchMode.DROP) {
					// The pickup and bottom sheet animate only when the first drop is chosen, not
					// when the drop is changed.
					if (Data.autoData.getDropLatLng() == null) {
						animateViewDown((ViewGroup) destSearchBar.getParent(), destSearchBar, true, false);
						animateViewUp((ViewGroup) destSearchBar.getParent(), initialSearchBar, false, false);
					}
					Data.autoData.setDropLatLng(searchResult.getLatLng());
					Data.autoData.setDropAddress(searchResult.getAddress());
					Data.autoData.setDropName(searchResult.getName());
					initialSearchBar.setBackgroundResource(R.drawable.background_white_rounded_bordered);
					dropCrossIcon.setVisibility(View.VISIBLE);
					dropCrossNewIcon.setVisibility(View.VISIBLE);
					updateFavoriteIcon();
					saveLastDestination(searchResult);
					passengerScreenMode = PassengerScreenMode.P_INITIAL;
					destinationText.setTextColor(getResources().getColor(R.color.text_color));
					destSearchTextNew.setTextColor(getResources().getColor(R.color.text_color));
					applyPassengerScreenMode(passengerScreenMode);

					// When no interrupt was handled, the app either refreshes the fare or estimate
					// view, or requests a driver at once. The first applies to pool with seats and
					// no hover regions, or to a region that needs a fare estimate or destination;
					// the second applies when no booking is pending or scheduled.
					if (!interruptHandled) {
						if ((slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected()
								.getRideType() == RideTypeValue.POOL.getOrdinal()
								&& dropMissingPromptCount > 0 && !loadHoverRegions())
								|| (!confirmRidePending && !isConfirmScreenOpen && !isRideScheduled()
								&& (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected()
								.getShowFareEstimate() == 1
								|| slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected()
								.getDestinationMandatory() == 1))) {
							rupeeText.setText("");
							rideNowImage.performClick();

						} else if (!confirmRidePending && !isConfirmScreenOpen && !isRideScheduled()) {
							requestFindDriver(false, false, false, null);
						}
					}

					GAUtils.trackEvent("Rides ", "Home ", "Destination Location Entered ");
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
				if (Data.autoData != null && Data.autoData.getEditDropConfig() != null && Data.autoData.getEditDropConfig().getConfirmationRequired() == 1) {
					EditDropConfirmation.Companion.show(this, Integer.parseInt(Data.autoData.getEngagementId()),
							Data.autoData.getPickupLatLng(), Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng()),
							searchResult.getLatLng(), searchResult.getAddress(),
							searchResult.getPlaceId(), Data.autoData.getEditDropConfig().getConfirmationMessage());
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
		return slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getOperatorId();
	}

	public void updateRegionFare(Region region) {
		totalFareLayout.setVisibility(View.VISIBLE);

		if (region.getFareStructure() != null) {
			// The fare field is filled only once per region; bidFareRegionId keeps the last filled
			// region id, so user edits are kept until the region changes.
			if (bidFareRegionId != region.getRegionId()) {
				// The default offer is 80% of the fixed fare; for example, a fixed fare of 100
				// gives 80.
				bidValueEditText.setText(Utils.getMoneyDecimalFormat()
						.format(region.getFareStructure().getFixedFare() * 0.8));
				bidValueEditText.setSelection(bidValueEditText.getText().length());
				bidFareRegionId = region.getRegionId();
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
									MyApplication.getInstance().getWalletCore().getCardEnding(HomeActivity.this, Data.autoData.getPickupPaymentOption())),
							view -> getDriverTipInteractor().addTip(selectedTipAmount, Data.autoData.getAssignedDriverInfo().getDriverId()));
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
			if (userMode == UserMode.PASSENGER && object.getString("session_id").equalsIgnoreCase(Data.autoData.getSessionId())) {
				stopPolling();
				dismissRideDialog();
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
		apiCommon.setShowLoader(true);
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

    // Sends a new or changed drop point for the current session. The stored drop location changes
    // only after the server accepts it. The caller supplies the progress wheel, and it is shown
    // for the length of the call.
    public void addDropLocation(final Activity activity,
                                final LatLng latLng,
                                final ProgressWheel progressWheel, final boolean markDropLocation, final String address, int poolFareID) {
        if (MyApplication.getInstance().isOnline()) {
            progressWheel.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", Data.userData.accessToken);
            params.put("session_id", Data.autoData.getSessionId());
            params.put("op_drop_latitude", "" + latLng.latitude);
            params.put("op_drop_longitude", "" + latLng.longitude);
            params.put("multiple_destinations", buildMultiDestJson());
            // The literal "Unnamed" is sent as an empty address. The UI model below still stores
            // the unmodified address string.
            if (!address.equalsIgnoreCase("Unnamed")) {
                params.put("drop_location_address", address);
            } else {
                params.put("drop_location_address", "");
            }
            // The engagement id is sent only once the ride is in progress. In earlier modes the
            // server gets the session alone.
            if (PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                params.put("engagement_id", Data.autoData.getEngagementId());
            }

            // Zero or negative means no pool fare, so the key is left out rather than sent as "0".
            if (poolFareID > 0) {
                params.put("pool_fare_id", String.valueOf(poolFareID));
            }

            // The log copy drops the access token and session id, so neither is written to the
            // log; the request itself still sends both.
            HashMap<String, String> logParams = new HashMap<String, String>(params);
            logParams.remove("access_token");
            logParams.remove("session_id");
            Log.i("params", "=" + logParams);

            HomeUtil homeUtil = new HomeUtil();
            // Default params are added after the log copy, so they go to the server but never show
            // up in the logged params.
            homeUtil.addDefaultParams(params);

            RestClient.getApiService().addDropLocation(params, new Callback<SettleUserDebt>() {
                @Override
                public void success(SettleUserDebt settleUserDebt, Response response) {
                    String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                    Log.i("Home Screen", "addDropLocation response = " + responseStr);
                    try {
                        JSONObject jObj = new JSONObject(responseStr);
                        String errorMessage = JSONParser.getServerMessage(jObj);
                        // Trivial errors are handled inside handleCommonApiErrors, so no dialog is
                        // shown here for them. The wheel is still hidden below.
                        if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
                            int flag = jObj.getInt("flag");
                            if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
                                DialogPopup.alertPopup(activity, "", errorMessage);
                            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                // Local state is updated only after the server confirms with
                                // ACTION_COMPLETE. On ACTION_FAILED, on an unknown flag or on a
                                // parse error, the stored drop point and the UI stay as they were.
                                saveRecentLocation(1);

                                Data.autoData.setDropLatLng(latLng);
                                Data.autoData.setDropAddress(address);
                                // While assigning, there is no driver yet, so only the pickup and
                                // drop views are refreshed. In the later modes the route is
                                // redrawn from the driver's last known position, and this is
                                // skipped while driver info is null.
                                if (PassengerScreenMode.P_ASSIGNING == passengerScreenMode) {
                                    resetRideState(false);
                                    refreshPickupDropUI();
                                } else if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode) {
                                    resetRideState(true);
                                    updateDropEngagedUI();
                                    if (Data.autoData.getAssignedDriverInfo() != null) {
                                        drawRoute(Data.autoData.getAssignedDriverInfo().latLng, markDropLocation, null);
                                    }
                                } else if (PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode
                                        || PassengerScreenMode.P_IN_RIDE == passengerScreenMode) {
                                    resetRideState(true);
                                    updateDropEngagedUI();
                                    if (Data.autoData.getAssignedDriverInfo() != null) {
                                        drawRoute(Data.autoData.getAssignedDriverInfo().latLng, markDropLocation, null);
                                    }
                                }

                            } else {
                                DialogPopup.alertPopup(activity, "", errorMessage);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
                    }
                    // The wheel is hidden on every success path, including an exception, so it
                    // cannot stay spinning after a reply.
                    progressWheel.setVisibility(View.GONE);

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Home Screen", "addDropLocation error=" + error.toString());
                    progressWheel.setVisibility(View.GONE);
                    DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
                }
            });
        } else {
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_desc));
            progressWheel.setVisibility(View.GONE);
        }
    }

    public void updateStopsText() {
        // All four stop labels always share one visibility and one count, e.g. 2 stops shows "2 "
        // followed by the stops_to text on each.
        if (!Data.autoData.getStops().isEmpty()) {
            stopsBesidesDropText.setVisibility(View.VISIBLE);
            stopsBesidesDropOldText.setVisibility(View.VISIBLE);
            stopsBesidesDropAssigningText.setVisibility(View.VISIBLE);
            stopsBesidesDropInRideText.setVisibility(View.VISIBLE);
            stopsBesidesDropText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropAssigningText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropInRideText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
            stopsBesidesDropOldText.setText(Data.autoData.getStops().size() + " " + getString(R.string.stops_to));
        } else {
            stopsBesidesDropText.setVisibility(View.GONE);
            stopsBesidesDropOldText.setVisibility(View.GONE);
            stopsBesidesDropAssigningText.setVisibility(View.GONE);
            stopsBesidesDropInRideText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshRequired() {
        // With && binding tighter than ||, a refresh is deferred when the screen is in neither
        // initial nor search mode, or when the activity is not resumed. E.g. P_INITIAL while
        // paused still sets refreshOnResume.
        if (PassengerScreenMode.P_INITIAL != passengerScreenMode && PassengerScreenMode.P_SEARCH != passengerScreenMode || !isConfirmScreenOpen) {
            refreshOnResume = true;
            return;
        }
    }

    public boolean showSurgeIcon() {
        // A missing pref counts as 1, so the surge icon shows by default.
        return Prefs.with(this).getInt("customer_show_surge_icon", 1) == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 188) {
                    Log.e("Home Screen", "bluetooth permission result");
                } else if (requestCode == 359) {
                    if (driverTipInteractor != null && driverTipInteractor.tipButton != null) {
                        driverTipInteractor.tipButton.performClick();
                    }
                } else if (requestCode == 200 || requestCode == 300 || requestCode == 400) {
                    // Type 0 means the pickup changed. The marker is rebuilt from the stored
                    // pickup point, and the arrived or in-ride flag selects the marker style.
                    if (placeRequestType == 0) {
                        if (pickupLocationMarker != null) {
                            pickupLocationMarker.remove();
                        }
                        pickupLocationMarker = googleMap.addMarker(createPickupMarkerOptions(Data.autoData.getPickupLatLng(),
                                passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                        || passengerScreenMode == PassengerScreenMode.P_IN_RIDE));
                        updateLikeIcon(Data.autoData.getPickupLatLng(), true);
                    } else {
                        // A null result from the PLACE extra is ignored. The favourite heart is
                        // filled only in initial mode, for the field chosen by placeRequestType.
                        String place = data.getStringExtra("PLACE");
                        SearchResult searchResult = new Gson().fromJson(place, SearchResult.class);
                        if (searchResult != null) {
                            refreshOnResume = true;
                            if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                                if (placeRequestType == 1) {
                                    pickupText.setText(searchResult.getDisplayName(this));
                                    initialSearchTextNew.setText(searchResult.getDisplayName(this));
                                    pickupRentalOutstationText.setText(searchResult.getDisplayName(this));
                                    likePickupIcon.setImageResource(R.drawable.ic_heart_filled);
                                    likePickupIcon.setTag("liked");
                                } else if (placeRequestType == 2) {
                                    destinationText.setText(searchResult.getDisplayName(this));
                                    finalDropLocationText.setText(searchResult.getDisplayName(this));
                                    pickupRentalOutstationText.setText(searchResult.getDisplayName(this));
                                    likeDropIcon.setImageResource(R.drawable.ic_heart_filled);
                                    likeDropIcon.setTag("liked");
                                }
                            }
                        }
                    }
                } else if (requestCode == 4) {
                    try {
                        // Choosing schedule ride leaves through the back action and skips the
                        // panel and ride-now clicks below.
                        if (data.getBooleanExtra("schedule_ride", false)) {
                            handleBackPressed();
                            return;
                        }
                        if (data.hasExtra("search_result")) {
                            SearchResult searchResult = new Gson()
                                    .fromJson(data.getStringExtra("search_result"), SearchResult.class);
                            searchResult.setTime(System.currentTimeMillis());
                            // A zero latitude or longitude is treated as a failed lookup rather
                            // than a real point, so such a result is rejected with a toast.
                            if (Utils.compareDouble(searchResult.getLatitude().doubleValue(), 0.0) != 0
                                    && Utils.compareDouble(searchResult.getLongitude().doubleValue(), 0.0) != 0) {
                                setDropFromSearch(searchResult);
                            } else {
                                Utils.showToast(this, getString(R.string.wrong_address_selected));
                            }
                        }
                        slidingBottomPanel.getSlideArrow().performClick();
                        // Unless the caller passes avoid_ride_action, returning from search
                        // triggers the ride-now action as if it were tapped.
                        if (data.getExtras() == null || !data.getExtras().containsKey("avoid_ride_action")) {
                            rideNowImage.performClick();
                        }
                        searchScreenOpen = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    // qrScanned is set even when parsing gives no usable code.
                    qrScanned = true;
                    if (scanResult != null) {
                        if (scanResult.getContents() != null) {
                            qrCodeDetails = scanResult.getContents();
                            String parsedQrCode = extractTenDigitNumber(scanResult.getContents());
                            // parseQrCode signals a bad code with the string "error", not with
                            // null.
                            if (!parsedQrCode.equals("error")) {
                                qrCode = parsedQrCode;
                                Log.e("Home Screen", "bluetooth enabled" + Data.autoData.getBluetoothEnabled());
                                // Bluetooth flag 1 means the lock is opened over Bluetooth; for
                                // any other value the scanned code is sent for a server-side
                                // unlock right away.
                                if (Data.autoData.getBluetoothEnabled() != 1) {
                                    unlockWithoutBluetooth();
                                }
                                slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                Toast.makeText(this, getString(R.string.incorrect_qr_code), Toast.LENGTH_SHORT).show();
                            }
                        } else if (data != null) {
                            qrCode = data.getStringExtra("qrCode");
                            qrCodeDetails = data.getStringExtra("qr_code_details");
                            if (Data.autoData.getBluetoothEnabled() != 1) {
                                unlockWithoutBluetooth();
                            }
                            slidingBottomPanel.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                } else if (requestCode == 1026) {
                    // getExtras() is dereferenced directly. A result with no extras throws, and
                    // the outer catch swallows it, so nothing is logged for the UPI payment.
                    for (String key : data.getExtras().keySet()) {
                        Log.d("onActivityResult REQUEST_CODE_PAY_VIA_UPI",
                                "key=" + key + ", value=" + data.getExtras().get(key));
                    }
                    LogUpiResponse.Companion.logUpiResponse(this, Data.autoData.getEngagementId(),
                            Data.autoData.getEndRideData().toPay, data.getExtras(), logUpiCallback);
                } else if (requestCode == 6) {
                    // After returning with code 6 during arrival or an active ride, the stored
                    // drop is re-sent to the server. It uses a throwaway progress wheel, and the
                    // value 0 means no pool fare.
                    if (passengerScreenMode == PassengerScreenMode.P_IN_RIDE || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED) {
                        addDropLocation(this, Data.autoData.getDropLatLng(), new ProgressWheel(this), true, Data.autoData.getDropAddress(), 0);
                    }
                    applyPassengerScreenMode(passengerScreenMode);
                } else {
                    Log.d("onActivityResult else part", "onActivityResult else part");
                    // Any unmatched OK result is passed on to the Facebook callback manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == 5 && requestCode == 9112 && pushDialog != null) {
                pushDialog.pauseVideo();
            } else if (requestCode == 188) {
                Log.e("Home Screen", "bluetooth permission result failed");
                Data.autoData.setBluetoothEnabled(0);
                unlockWithoutBluetooth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every result, including failures and caught exceptions, so a later place result
        // is never read with a stale type from an earlier request.
        placeRequestType = 0;
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer, then an open FAB menu, each take the back press first. An exception
            // in these checks falls through to the normal back action.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            if (fabView.fabMenu.isOpened()) {
                fabView.fabMenu.close(true, false);
                return;
            }
        } catch (Exception ignored) {
        }
        handleBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bChatDriver:
                openChat();
                break;
            case R.id.buttonEndRide:
                // The status label is set before the lock request is sent, so the user sees the
                // pending action while the request runs.
                cancellationText.setText(R.string.ending_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_END_RIDE_LOCK);
                break;
            case R.id.buttonLockRide:
                cancellationText.setText(R.string.locking_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_LOCK);
                break;
            case R.id.buttonUnlockRide:
                cancellationText.setText(R.string.unlocking_ride);
                updateRentalLockStatus(GpsLockStatus.REQ_UNLOCK);
                break;
            default:
                break;
        }
    }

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
		isBidRide = autoData != null && autoData.isBidRideEnabled();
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
		endRideSkipButton.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		endRideInviteButton = (Button) findViewById(R.id.buttonEndRideInviteFriends);
		endRideInviteButton.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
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
		confirmRequestButton.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		paymentModeConfirmLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentModeConfirm);
		paymentModeConfirmImage = (ImageView) findViewById(R.id.imageViewPaymentModeConfirm);
		paymentModeValueText = (TextView) findViewById(R.id.textViewPaymentModeValueConfirm);
		paymentModeValueText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		offersConfirmText = (TextView) findViewById(R.id.textViewOffersConfirm);
		offersConfirmText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		fareEstimateConfirmText = (TextView) findViewById(R.id.textVieGetFareEstimateConfirm);
		fareEstimateConfirmText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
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

		((TextView) findViewById(R.id.textViewThanks)).setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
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
		totalFareText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		totalFareValueText = (TextView) findViewById(R.id.textViewTotalFareValue);
		totalFareValueText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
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
					getDriverTipInteractor().showTipDialog();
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
		rsTotalFareValueText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		((TextView)findViewById(R.id.textViewRSTotalFare)).setTypeface(Fonts.regular(HomeActivity.this));
		fareAmountText = (TextView) findViewById(R.id.textViewRSCashPaidValue);
		addComplimentText = (TextView)findViewById(R.id.tvAddCompliment);
		fareAmountText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		((TextView)findViewById(R.id.textViewRSCashPaid)).setTypeface(Fonts.regular(HomeActivity.this));

		viewInvoiceLayout = (LinearLayout) findViewById(R.id.linearLayoutRSViewInvoice);
		((TextView)findViewById(R.id.textViewRSInvoice)).setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		((TextView)findViewById(R.id.textViewRSRateYourRide)).setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		endRideTypeImage = (ImageView)findViewById(R.id.ivEndRideType);

		thumbsDownImage = (ImageView)findViewById(R.id.imageViewThumbsDown);
		thumbsUpImage = (ImageView)findViewById(R.id.imageViewThumbsUp);
		thumbsDownText = (TextView)findViewById(R.id.textViewThumbsDown);
		thumbsDownText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);
		thumbsUpText = (TextView)findViewById(R.id.textViewThumbsUp);
		thumbsUpText.setTypeface(Fonts.emphasisTypeface(HomeActivity.this), Typeface.BOLD);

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
				selectedTipAmount = (Double) view.getTag();
				selectFareTab(true);
			}
		});

		tipSecondText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedTipAmount = (Double) view.getTag();
				selectFareTab(true);
			}
		});

		tipThirdText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedTipAmount = (Double) view.getTag();
				selectFareTab(true);
			}
		});

		skipTipText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Data.autoData.getEndRideData().setSkipTip(1.0);
				applyPassengerScreenMode(passengerScreenMode);
			}
		});

		payTipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Data.autoData == null || Data.autoData.getEndRideData() == null)
					return;

				// A tip must be positive before any payment is attempted.
				if(selectedTipAmount<=0.0){
					Utils.showToast(HomeActivity.this,getString(R.string.please_select_some_amount));
					return;
				}

				// For card-paid rides, the user first picks how to pay for the tip.
				if(Data.autoData.getEndRideData().getPaymentMode() == PaymentOption.STRIPE_CARDS.getOrdinal()){
					getPaymentOptionDialog().show(Data.autoData.getEndRideData().getPaymentMode(), getString(R.string.pay_for_tip_using));
				}
				else {
					getDriverTipInteractor().addTip(selectedTipAmount, -1);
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
					// Text that does not parse, including empty text, takes the tip back.
					selectedTipAmount = Double.parseDouble(editable.toString());
					selectFareTab(false);
				} catch (Exception e) {
					selectedTipAmount = 0;
					selectFareTab(false);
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
		specialPickupConfirmButton.setTypeface(Fonts.emphasisTypeface(HomeActivity.this),Typeface.BOLD);

		specialPickupAdapter = new SpecialPickupItemsAdapter(HomeActivity.this, hoverInfoList);
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				specialPickupSpinner.setDropDownWidth((int) (ASSL.minRatio() * 550.0F));
				specialPickupSpinner.setDropDownVerticalOffset((int) (ASSL.minRatio() * 1.0F));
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

				GAUtils.trackEvent("Rides ", "Home ", "Special Pickup Choosed ");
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
			public void onDrawerOpened(View drawerView) {
				Utils.hideSoftKeyboard(HomeActivity.this, pickupText);
				Utils.hideSoftKeyboard(HomeActivity.this, initialSearchTextNew);
				Utils.hideSoftKeyboard(HomeActivity.this, pickupRentalOutstationText);
			}

			@Override
			public void onDrawerClosed(View drawerView) {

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
							DeepLinkAction.openPendingDeepLink(HomeActivity.this, getCurrentLatLng());
							GAUtils.trackEvent("Rides ", "Home ", "Offers Bar Clicked ");
						}
					} else {
						if (Data.autoData.getRegions().size() == 1)
							slidingBottomPanel.slideOnClick(findViewById(R.id.linearLayoutOffers));
						else if (slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getRideType() == RideTypeValue.NORMAL.getOrdinal())
							slidingBottomPanel.getRequestRideOptionsFragment().getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO, HomeActivity.this, false));
						GAUtils.trackEvent("Rides ", "Home ", "Offers Bar Clicked ");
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
							requestFindDriver(true, false, false, null);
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
								requestFareEstimate();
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

		topBar.imageViewHelp.setOnClickListener(view -> showEmergencyDialog(HomeActivity.this));
		topBar.scheduleRideButton.setOnClickListener(view -> openScheduleRide());

		cancelCampaignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelMapCampaign();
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
				placeRequestType = 1;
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
				placeRequestType = 2;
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
						animateViewUp(layout, initialSearchBar, true, true);
						animateViewDown(layout, destSearchBar, false, true);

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
						animateViewDown(layout, destSearchBar, true, true);
						animateViewUp(layout, initialSearchBar, false, true);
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
					animateViewDown(destSearchBar, false);
					animateViewUp(initialSearchBar, true);
					Prefs.with(HomeActivity.this).save("entered_destination", "");
					Data.autoData.getStops().clear();
					slidingBottomPanel.getRequestRideOptionsFragment().updateOffers();
					requestEstimateIfIdle(null);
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
					resetBottomPanel();
					focusMapOnLocation(Data.autoData.getLastRefreshLatLng());
					requestEstimateIfIdle(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		locationErrorSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP);
				resetBottomPanel();
			}
		});

		freeRidesForLifeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuAdapter.onMenuItemClick(MenuInfoTags.FREE_RIDES_NEW.getTag(), 0, 0, HomeActivity.this, getCurrentLatLng());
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
				if(Data.autoData.getBidIncrementEnabled()==1) {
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
					raiseBidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(),Data.autoData.getBidValue()));
					// The raise button is enabled only while the bid differs from the initial bid.
					// Stepping back to the starting value disables it again.
					raiseOfferFareButton.setEnabled(Data.autoData.getFare() != Data.autoData.getBidValue());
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
					raiseBidValueText.setText(Utils.formatCurrencyAmount(Data.autoData.getCurrency(),Data.autoData.getBidValue()));
					raiseOfferFareButton.setEnabled(Data.autoData.getFare() != Data.autoData.getBidValue());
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
						cancelRequestFromActivity(HomeActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dropAssigningText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlaceSearch(false);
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
					DeepLinkAction.openPendingDeepLink(HomeActivity.this, getCurrentLatLng());
					GAUtils.trackEvent("Rides ", "Ride In Progress ", "ReferralClicked ");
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
				Utils.openCallIntent(HomeActivity.this, Data.autoData.getAssignedDriverInfo().phoneNumber);
			}
		});

		tipDriverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDriverTipInteractor().showTipDialog();
			}
		});

		addTipEndRideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDriverTipInteractor().showTipDialog();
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
						openPlaceSearch(true);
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
					clearFeedbackSelection(ratingIndex);
					feedbackReasonsAdapter.notifyDataSetChanged();
					plusBadgeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							badgesContainer.setVisibility(View.GONE);
							badgesScroll.setVisibility(View.VISIBLE);
							badgesAdapter = new BadgesAdapter(HomeActivity.this, Data.autoData.getFeedbackInfoList().get(ratingIndex).getImageBadges());
							badgesScroll.setAdapter(badgesAdapter);
							ScaleTransformer.Builder builder = new ScaleTransformer.Builder();
							builder.setMaxScale(1.5f);
							builder.setMinScale(0.8f);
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
								hideHoverInfo();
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
					Log.i("rating screen =","= feedbackStr = " + comment + " , rating = " + feedbackRating);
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
						GAUtils.trackEvent("Rides ", "Feedback ", "View Invoice Clicked ");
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
						GAUtils.trackEvent("Rides ", "Ride Finished ", "Thumbs Up Clicked ");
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
						openSupportChat(false);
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
							GAUtils.trackEvent("Rides ", "Ride Finished ", "Thumbs Down Clicked ");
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
						GAUtils.trackEvent("Rides ", "Ride End ", "Online Payment ");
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
							Prefs.with(HomeActivity.this).save("sp_pokestop_enabled_by_user", 0);
						} else {
							Prefs.with(HomeActivity.this).save("sp_pokestop_enabled_by_user", 1);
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
					registerReceiver(campaignReceiver, new IntentFilter("fatafat-cart-broadcast"));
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
			Prefs.with(HomeActivity.this).save("tutorial_skipped", true);
		});

		tutorialBannerText.setOnClickListener(view -> {
			// The tutorial uses the last live location when there is one, and otherwise the saved
			// location.
			LatLng current = new LatLng(LocationFetcher.getSavedLatitude(HomeActivity.this),LocationFetcher.getSavedLongitude(HomeActivity.this));
			LatLng pickup = lastLocation != null ?
					new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())
					:
					current;
			TutorialInfoDialog.INSTANCE.showTutorials(HomeActivity.this, pickup);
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
					menuBar.refreshData();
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
				HippoNotificationConfig.handleNotificationData(HomeActivity.this, Data.getHippoNotificationData());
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

    @Override
    public void onDestroy() {
        // All teardown steps share one try, so an exception stops the remaining steps, such as
        // unregistering the receiver or closing the database. super.onDestroy runs in its own try,
        // so it is always reached.
        try {
            getHandler().removeCallbacks(hideScheduleTooltipRunnable);
            if (routeAnimator != null) {
                routeAnimator.cancel();
            }
            dismissPushDialog(false); // a video push's timer ends with its dialog
            startService(new Intent(this, DeleteCacheIntentService.class));
            GCMIntentService.clearNotifications(this);
            ASSL.unbindViews(drawerLayout);
            cleanUpSession();
            // The static handler is cleared so code outside the activity stops calling into a
            // destroyed activity.
            appInterruptHandler = null;
            FacebookLoginHelper.release();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(campaignReceiver);
            System.gc();
            searchLocationDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if(null != map){
            googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json));

            // Zoom and tilt gestures are disabled, so the camera only changes zoom through code or
            // pans.
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            updateMyLocationEnabled();
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Traffic is enabled only when the preference equals 1. It is never turned off here,
            // so a layer enabled earlier stays on.
            int isTrafficEnabled = Prefs.with(this).getInt("customer_google_traffic_enabled", 0);
            if(isTrafficEnabled == 1){
                googleMap.setTrafficEnabled(true);
            }
            try {
                if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
                    double latitude = getIntent().getDoubleExtra("latitude", Data.latitude);
                    double longitude = getIntent().getDoubleExtra("longitude", Data.longitude);
                    LatLng pLatLng = new LatLng(latitude, longitude);
                    // The location passed in the intent replaces the stored one only if it is more
                    // than 200 (in MapUtils.distance units) from Data's location. Closer values
                    // are ignored, so small differences do not trigger a pickup refresh.
                    if (MapUtils.distance(new LatLng(Data.latitude, Data.longitude), pLatLng) > 200) {
                        Data.latitude = latitude;
                        Data.longitude = longitude;
                        Log.e("pickuplogging", "onMapReady" + Data.autoData.getPickupLatLng());
                        pickupRefreshPending = true;
                        isLocationUpdating = true;
                    }
                }
                LatLng lng;
                // The default city view at zoom 5 is used in the initial mode when a default
                // location is requested, or whenever both coordinates are exactly zero, which
                // means no fix yet. Otherwise the camera goes to the known location at street zoom
                // 16.
                if (((passengerScreenMode == PassengerScreenMode.P_INITIAL) && Data.useDefaultLocation) || ((Utils.compareDouble(Data.latitude, 0) == 0) && (Utils.compareDouble(Data.longitude, 0) == 0))) {
                    lng = Data.getDefaultLatLng();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 5));
                    resetCancelTimeout();
                    Data.autoData.setLastRefreshLatLng(lng);
                } else {
                    lng = new LatLng(Data.latitude, Data.longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 16));
                    // The last refresh point is only seeded here when none exists. The default
                    // branch above always overwrites it.
                    if (Data.autoData.getLastRefreshLatLng() == null) Data.autoData.setLastRefreshLatLng(lng);
                }
                Log.e("getAddressAsync", "onMapReady");
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    updateAddressField(lng, getFareView(), null, PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // getTitle() is dereferenced directly, so every marker added to this map needs
                    // a title.
                    if (marker.getTitle().equalsIgnoreCase("pickup location")) {
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Your Pickup Location", "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                        if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED)
                                && Data.autoData.getAssignedDriverInfo() != null
                                && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
                                && shouldShowSaveLocationDialog()) {
                            // The save prompt appears only if the user has not chosen to skip it
                            // and the pickup does not already match a saved address. The marker is
                            // then removed and the camera recentred on the pickup.
                            if (!Prefs.with(HomeActivity.this).getBoolean("skip_save_pickup_location", false)
                                    && null == HomeUtil.getNearbySavedPlace(HomeActivity.this, Data.autoData.getPickupLatLng(), false)) {
                                showSaveLocationDialog(true);
                                pickupMarker.remove();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getPickupLatLng()));
                            }
                        }
                    } else if (marker.getTitle().equalsIgnoreCase("customer_current_location")) {
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, marker.getSnippet(), "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                    } else if (marker.getTitle().equalsIgnoreCase("start ride location")) {
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Start Location", "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                    } else if (marker.getTitle().equalsIgnoreCase("driver position")) {
                        // Driver marker
                        CustomInfoWindow customInfoWindow = new CustomInfoWindow(HomeActivity.this, "Driver Location", "");
                        googleMap.setInfoWindowAdapter(customInfoWindow);
                    } else if (marker.getTitle().equalsIgnoreCase("driver shown to customer")) {
                        // Driver details open only when showDriverInfo is 1. In other states a
                        // tap on this marker does nothing.
                        if (showDriverInfo == 1) {
                            DriverInfo driver;
                            try {
                                // Drivers are matched by a DriverInfo built from the marker
                                // snippet, so indexOf relies on DriverInfo equality. A missing
                                // driver gives index -1, and the exception is caught, so no dialog
                                // appears.
                                driver = Data.autoData.getDriverInfos().get(Data.autoData.getDriverInfos().indexOf(new DriverInfo(marker.getSnippet())));
                                DialogPopup.alertPopupTwoButtonsWithListeners(HomeActivity.this, "Driver Info",
                                        "" + driver.toString(), "Call", "Cancel", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("tel:" + driver.phoneNumber));
                                                startActivity(intent);
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }, true, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (marker.getTitle().equalsIgnoreCase("End Location")) {
                        if ((passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                || passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL)
                                && Data.autoData.getAssignedDriverInfo() != null
                                && Data.autoData.getAssignedDriverInfo().getRideType() != RideTypeValue.BIKE_RENTAL.getOrdinal()
                                && shouldShowSaveLocationDialog()) {
                            // This works the same way as the pickup prompt, using the drop
                            // location and its own skip preference. It also applies in the final
                            // request mode.
                            if(!Prefs.with(HomeActivity.this).getBoolean("skip_save_drop_location", false)
                                    && null == HomeUtil.getNearbySavedPlace(HomeActivity.this, Data.autoData.getDropLatLng(), false)) {
                                showSaveLocationDialog(false);
                                destinationMarker.remove();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(Data.autoData.getDropLatLng()));
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(marker.getTitle()) && "recent".equalsIgnoreCase(marker.getTitle())) {
                        }
                    }

                    // Returning true consumes the click, so the map does not apply its default
                    // behaviour of centring the camera and opening the info window.
                    return true;
                }
            });

            mapStateListener = new MapStateListener(googleMap, mapFragment, this) {
                boolean cameraMoving, cameraGestured;

                @Override
                public void onMapReleased() {
                }

                @Override
                public void onCameraPositionChanged(CameraPosition cameraPosition) {
                    Log.d("camera position is", "--> " + cameraPosition.zoom);
                    // lastCameraZoom holds the zoom from the previous callback (set below), so
                    // marker sets are rebuilt only when the zoom changes, not on pure pans.
                    if (lastCameraZoom != cameraPosition.zoom) {
                        // Zoom bands: above 17 shows saved addresses with text, between 12 and 17
                        // without text, below 10 removes them. Exactly 17, and the range from 10
                        // to 12, change nothing and keep the current state. The state check stops
                        // repeated rebuilds within a band.
                        if (savedAddressState != HomeUtil.SavedAddressState.MARKER_WITH_TEXT && cameraPosition.zoom > 17f) {
                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, true, passengerScreenMode);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER_WITH_TEXT;
                            homeUtil.addRecentSearchMarkers(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
                        } else if (savedAddressState != HomeUtil.SavedAddressState.MARKER && cameraPosition.zoom < 17f && cameraPosition.zoom > 12f) {
                            homeUtil.addSavedAddressMarkers(HomeActivity.this, screenScaler, googleMap, false, passengerScreenMode);
                            savedAddressState = HomeUtil.SavedAddressState.MARKER;
                            homeUtil.addRecentSearchMarkers(HomeActivity.this, screenScaler, googleMap, passengerScreenMode);
                        } else if (cameraPosition.zoom < 10f) {
                            homeUtil.removeSavedAddressMarkers(googleMap);
                            savedAddressState = HomeUtil.SavedAddressState.BLANK;
                            homeUtil.removeRecentSearchMarkers(googleMap);
                        }
                    }
                    lastCameraZoom = cameraPosition.zoom;
                }

                @Override
                public void onMapTouched() {
                    cameraGestured = true;
                    confirmMyLocationBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMapSettled() {
                    boolean pickupLocationFound = false;
                    FreshActivity.setShouldRefreshAddress(HomeActivity.this, false);
                    try {
                        updateRecenterButton();
                        // The && binds tighter than ||, so this reads as (free roam allowed and
                        // not a bid ride) or recenterOnUserPending; a recentre on the rider forces a
                        // pickup update even when free roam is off or the ride is a bid.
                        if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1
                                && !isBidRide || recenterOnUserPending) {
                            Log.e("findADriverAndGeocode", "onMapSettled");
                            // After a recentre on the rider the pickup comes from the current
                            // location, not the camera target. The flag is then cleared, so only
                            // the first settle after the recentre takes this path.
                            pickupLocationFound = updatePickupLocation(recenterOnUserPending ? getCurrentLatLng() :
                                            googleMap.getCameraPosition().target,
                                    pickupRefreshPending, cameraMoving, cameraGestured);
                            recenterOnUserPending = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These are reset after the pickup update so that call still sees whether this
                    // settle came from camera movement and from a user gesture.
                    cameraSettling = false;
                    cameraMoving = false;
                    cameraGestured = false;
                    if (Data.userData != null && pokestopHelper != null) {
                        // In the initial mode, pokestops are skipped when updatePickupLocation
                        // reported a found location. They refresh in every other mode and whenever
                        // no pickup was found.
                        if (!(PassengerScreenMode.P_INITIAL == passengerScreenMode && pickupLocationFound)) {
                            pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
                        }
                    }
                }

                @Override
                public void onMapUnsettled() {
                    cameraMoving = true;
                    // Any camera movement marks the map as ready, so the next settle is treated as
                    // user or camera driven rather than as the first load.
                    pickupRefreshPending = true;
                    cameraMoved = false;
                    cameraFollowsDriver = false;

                }

                @Override
                public void onCameraIdle() {
                }
            };

            initialMyLocationBtn.setOnClickListener(myLocationClickListener);
            specialPickupLocationBtn.setOnClickListener(myLocationClickListener);
            changeLocalityMyLocation.setOnClickListener(myLocationClickListener);
            confirmMyLocationBtn.setOnClickListener(myLocationClickListener);
            customerInRideLocationBtn.setOnClickListener(myLocationClickListener);
            customerLocationButton.setOnClickListener(myLocationClickListener);
            pokestopHelper = new PokestopHelper(this, googleMap, screenScaler);
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (userMode == null) {
                userMode = UserMode.PASSENGER;
            }
            // Defaults are filled in before the screen is set up, which reads the current user and
            // screen mode. Modes already set by an earlier instance are kept, because these fields
            // are static.
            if (passengerScreenMode == null) {
                passengerScreenMode = PassengerScreenMode.P_INITIAL;
            }
            showRootLayout();
            loadRideTypes(true);
            resumeScreenForMode();
            // This runs after a 500 ms delay so the screen is set up first. It opens the pickup or
            // drop search only when no drop is set and no ride is scheduled.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Data.autoData != null) {
                        if (Data.autoData.getDropLatLng() == null) {
                            if (!isRideScheduled()) {
                                destSearchBar.performClick();
                            }
                        }
                    }
                }
            }, 500);
            cancellationText.setVisibility(View.GONE);
            showPushDialogIfNeeded();
            getApiFetchUserAddress().fetch(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Open the activity whose class name is set in Data, if any
        try {
            // The value is resolved as a class name relative to the package. Any failure,
            // including an unknown name, is caught and the launch is skipped.
            if (!"".equalsIgnoreCase(Data.launchActivityName)) {
                @SuppressWarnings("uncheck")
                Class activityClass = Class.forName(this
                        .getPackageName() + "." + Data.launchActivityName);
                startActivity(new Intent(this, activityClass));
                overridePendingTransition(R.anim.hold, R.anim.hold);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Branch.getInstance(this).setIdentity(Data.userData.userIdentifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pending unverified-login data is cleared on every map-ready call.
        Prefs.with(this).save("login_unverified_data_type","");
        Prefs.with(this).save("login_unverified_data","");
        try {
            // The bundle extra may be missing, which throws here. The finally block still clears
            // state_restore_needed, so a restore is attempted at most once per flag.
            if(getIntent().getBundleExtra("app_switch_bundle")
                    .getBoolean("internal_app_switch", false)
                    && Prefs.with(this).getInt("state_restore_needed", 0)==1) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshRideStatus(false);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Prefs.with(this).save("state_restore_needed", 0);
        }
        // The menu and bottom panel are refreshed after 500 ms, each in its own try, so a failure
        // in one does not skip the other.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    menuBar.refreshData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    slidingBottomPanel.getRequestRideOptionsFragment().refreshViews();
                    updateBottomPanel(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("event")) {
            if (intent.getStringExtra("event").equalsIgnoreCase("ride_accepted"))
                GAUtils.trackEvent("Rides ", "Home ", "Ride Accepted Push Clicked ");
        }
        try {
            // The payload is parsed with Gson, and a null result or bad JSON ends up in the catch.
            if (intent.getExtras() != null && intent.getExtras().containsKey("FUGU_CUSTOM_ACTION_PAYLOAD")) {
                Log.i("Home Screen", "onNewIntent: Fugu Broadcast received");
                String paylaod = intent.getStringExtra("FUGU_CUSTOM_ACTION_PAYLOAD");
                FuguCustomActionModel action = gson.fromJson(paylaod, FuguCustomActionModel.class);
                // Only a non-null deep index other than -1 opens a link. The ride history index
                // also carries the order id and the FEED product type.
                if (null != action.getDeepIndex() && -1 != action.getDeepIndex()) {
                    Data.deepLinkIndex = action.getDeepIndex();
                    if (action.getDeepIndex() == AppLinkIndex.RIDE_HISTORY.getOrdinal()) {
                        Data.deepLinkOrderId = action.getOrderId();
                        Data.deepLinkProductType = ProductType.FEED.getOrdinal();
                    }
                    MenuAdapter.prepareForDeepLink(this);
                    DeepLinkAction.openPendingDeepLink(this, getPickupLatLng());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        try {
            // Map updates are paused and the driver bearing saved only in passenger mode. The push
            // dialog keeps its video position in every mode.
            if (userMode == UserMode.PASSENGER) {
                pauseMapUpdates();
                saveDriverBearing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The video position is saved before super.onPause so it is kept when the dialog is
        // restored.
        if (pushDialog != null) {
            pushDialog.saveVideoPosition();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();


    }

    /** A refresh asked for while the screen was away or busy (onRefreshRequired, a place saved) is done now. */
    private void refreshResumeState() {
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshRideStatus(false);
        }
    }

    /**
     * Refreshes home state on each return to the screen. Nearly all of it runs inside one try, so
     * an exception at any step skips the remaining steps, including the flag resets at the end.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs 400 ms after resume, not inline, so the request-ride options fragment has time to
        // be ready. The "sp_promo_scratched" flag is cleared only after the promo view refreshes,
        // so each scratch refreshes the view once.
        new Handler().postDelayed(() -> {
            if (Prefs.with(HomeActivity.this).getBoolean("sp_promo_scratched", false)) {
                slidingBottomPanel.getRequestRideOptionsFragment().updateOffers();
                Prefs.with(HomeActivity.this).save("sp_promo_scratched", false);
            }
        }, 400);

        try {
            if (pushDialog != null) {
                pushDialog.resumeVideo();
            }

            dismissDialogFragment();
            showPendingNoDriverHelp();


            // The selected service type wins. When none is selected, the first entry of the
            // service type list is used. When neither exists, isPriceLoaded keeps its previous
            // value.
            if (Data.autoData != null && Data.autoData.getServiceTypeSelected() != null) {
                isPriceLoaded = Data.autoData.getServiceTypeSelected().getPriceShown() == 1;
            } else if (Data.autoData != null && Data.autoData.getServiceTypes() != null && Data.autoData.getServiceTypes().size() > 0 && Data.autoData.getServiceTypes().get(0) != null) {
                isPriceLoaded = Data.autoData.getServiceTypes().get(0).getPriceShown() == 1;
            }

            updateScheduleRideButton();

            updateMyLocationEnabled();
            requestLocationUpdates();

			Data.refreshActivityState(this);


            // Uses the current pickup location, so it must run after the state refresh above.
            resumeHomeSwitch(HomeActivity.this, getPickupLatLng());


            Utils.hideSoftKeyboard(HomeActivity.this, feedbackEditText);
            // Everything in this block depends on user and ride data. When redirectIfDataMissing
            // returns true, only the flag resets and the trailing steps below still run.
            if (!redirectIfDataMissing(this)) {
                refreshRideInfo();
                try {
                    // The first resume after creation skips this block, because initialized only
                    // becomes true at the end of this method.
                    if (initialized) {
                        saveDriverBearing();


                        //free roam start
                        if ((!isActivityStarting) && (PassengerScreenMode.P_INITIAL == passengerScreenMode) && !isConfirmScreenOpen
                                && (googleMap != null) && (lastLocation != null) && !isHoverEnabled() && PermissionCommon.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, HomeActivity.this)
                                && Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 1 && !isBidRide) {
                            // Free roam moves the pickup to the last known device location. It
                            // happens only on the initial screen with no booking, bid ride or
                            // hover mode, with fine location permission granted, and with the
                            // "customer_pickup_free_roam_allowed" pref at 1 (the default). A
                            // failed address lookup is ignored, and the confirm click still runs.
                            try {
                                LatLng pickupLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                // The pickup is set in both Data and Data.autoData so the two
                                // copies agree.
                                Data.setPickupLatLng(pickupLatLng);
                                Data.autoData.setPickupLatLng(pickupLatLng);
                                Log.e("getAddressAsync", "onResume");
                                updateAddressField(pickupLatLng, getFareView(), null,
                                        PlaceSearchListFragment.PlaceSearchMode.PICKUP);
                            } catch (Exception ignored) {
                            }

                            initialMyLocationBtn.performClick();
                            pickupRefreshPending = true;
                        }
                        //free roam end


                        if (forceModeUpdateOnResume || addressChanged || PassengerScreenMode.P_RIDE_END == passengerScreenMode || PassengerScreenMode.P_SEARCH == passengerScreenMode || isPoolRideSelected() || canShowRentalBid() || isHoverEnabled() || isStreaming) {
                            updateScreenMode(passengerScreenMode);
                        } else {
                            refreshRideStatus(false);
                        }

                        // The auto-select is deferred 200 ms so it runs after the screen mode
                        // change has been posted.
                        getHandler().postDelayed(autoSelectRunnable, 200);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // isStreaming holds for one resume only and is cleared whether or not the update
                // above ran.
                isStreaming = false;

                try {
                    // autoAddressFetch is cleared only when fetchWalletBalance does not throw.
                    // After a failure it stays set for the next resume.
                    fetchWalletBalance(this, autoAddressFetch);
                    autoAddressFetch = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (Data.autoData.getShowFeedbackThanks()) {
                        drawerLayout.closeDrawer(Gravity.START);
                        getHandler().postDelayed(() -> DialogPopup.alertPopup(HomeActivity.this, "", getString(R.string.thank_you_for_valuable_feedback)), 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared outside the try, so the thanks message shows at most once, even if
                // showing it failed.
                Data.autoData.setShowFeedbackThanks(false);


                handleDeepLink();

                // An error saved in prefs is cleared before it is shown, so it is shown only once.
                String uploadContactsError = Prefs.with(HomeActivity.this).getString("upload_contacts_error", "");
                if (!"".equalsIgnoreCase(uploadContactsError)) {
                    Prefs.with(HomeActivity.this).save("upload_contacts_error", "");
                    DialogPopup.alertPopup(HomeActivity.this, "", uploadContactsError);
                }

                refreshResumeState();

                try {
                    pokestopHelper.checkPokestopData(googleMap.getCameraPosition().target, Data.userData.getCurrentCity());
                } catch (Exception ignored) {
                }

                // A drop with a positive address id that no longer matches a nearby saved place is
                // reopened with the two clicks, so the user confirms it again.
                if (passengerScreenMode == PassengerScreenMode.P_INITIAL) {
                    // a drop location that is not a saved place is confirmed again
                    if (Data.autoData != null && Data.autoData.getDropLatLng() != null
                            && HomeUtil.getNearbySavedPlace(this, Data.autoData.getDropLatLng(), false) == null
                            && Data.autoData.getDropAddressId() > 0) {
                        dropCrossIcon.performClick();
                        dropAddNewIcon.performClick();
                    }
                    // On first start only, the three text fields show the saved place name when
                    // one is near the pickup. Otherwise they show the raw pickup address.
                    if (isActivityStarting && Data.autoData.getPickupLatLng() != null) {
                        SearchResult searchResult = HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), false);
                        if (searchResult != null) {
                            pickupText.setText(searchResult.getName());
                            initialSearchTextNew.setText(searchResult.getName());
                            pickupRentalOutstationText.setText(searchResult.getName());
                        } else {
                            String pickupAddress = Data.autoData.getPickupAddress(Data.autoData.getPickupLatLng());
                            pickupText.setText(pickupAddress);
                            initialSearchTextNew.setText(pickupAddress);
                            pickupRentalOutstationText.setText(pickupAddress);
                        }
                    }
                }
            }
            // These flags are reset on every resume, including when data was missing. Each flag
            // affects only the resume that follows the one that set it.
            initialized = true;
            isActivityStarting = false;
            forceModeUpdateOnResume = false;
            addressChanged = false;

            requestFareEstimate();


            // Below KitKat the app is unsupported, so a blocking dialog is shown.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                DialogPopup.showUnsupportedVersionDialog(this);
            }

            Utils.hideSoftKeyboard(this, feedbackEditText);

            // The static flag set by AccountActivity asks for a single menu refresh, and it is
            // cleared here.
            if (AccountActivity.updateMenuBar) {
                menuBar.refreshData();
                AccountActivity.updateMenuBar = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a route was drawn, the first regained focus clears the session flags and restarts
     * through the splash screen. isRouteDrawn is cleared first so this fires only once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isRouteDrawn) {
            isRouteDrawn = false;

            // restart the app from the splash screen
            clearStoredSession();
            Intent intent = new Intent(HomeActivity.this, SplashNewActivity.class);
            intent.putExtra("no_anim", "yes");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Only acts while assigning. Requests failing in any other mode are ignored apart from the
     * assigning state being cleared.
     */
    @Override
    public void onRequestFailed(String message, final int errorCode) {

        stopPolling();
        if (passengerScreenMode == PassengerScreenMode.P_ASSIGNING) {
            assigningFailed = false;
            passengerScreenMode = PassengerScreenMode.P_INITIAL;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For bid rides, error codes 0 and 1 do not show the no-drivers dialog.
                        // The message and code are kept in noDriverMessage and requestLevelReached instead.
                        if ((errorCode == 0 || errorCode == 1) && isBidRide) {
                            noDriverMessage = message;
                            requestLevelReached = errorCode;
                        } else {
                        	showNoDriversDialog(HomeActivity.this, false, message, errorCode);
                        }
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        applyPassengerScreenMode(passengerScreenMode);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            });
        }
    }

    public RelativeLayout getMapContainerLayout() {
        return containerLayout;
    }

    /**
     * Fills the assigned-driver panel. Any exception stops the remaining view updates, leaving
     * earlier fields set.
     */
    public void refreshRideViews(PassengerScreenMode passengerScreenMode) {
        try {
            driverNameDetailText.setText(Data.autoData.getAssignedDriverInfo().name);
            // An empty car number is cleared as well as a missing one, so text from an earlier
            // ride does not remain.
            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().carNumber)) {
                driverCarText.setText(Data.autoData.getAssignedDriverInfo().carNumber);
            } else {
                driverCarText.setText("");

            }

            if (Data.autoData.getAssignedDriverInfo().getCarImage() != null && !"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getCarImage())) {
                try {

                    vehicleImage.setVisibility(View.VISIBLE);
                    // Uses the smaller of the two ASSL scale factors so the 110-unit square stays
                    // square. For example, scales 0.9 and 1.2 give 99 x 99 px.
                    float width = Math.min(ASSL.getXScale(), ASSL.getYScale());
                    Picasso.with(this)
                            .load(Data.autoData.getAssignedDriverInfo().getCarImage())
                            .placeholder(R.drawable.ic_driver_placeholder)
                            .transform(new CircleTransform())
                            .resize((int) (width * 110f), (int) (width * 110f))
                            .centerCrop()
                            .into(vehicleImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                vehicleImage.setVisibility(View.GONE);
            }

            if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().getRating())) {
                vehicleNameText.setText(Data.autoData.getAssignedDriverInfo().getRating());
                vehicleNameText.setVisibility(View.VISIBLE);
            } else {
                vehicleNameText.setVisibility(View.GONE);
            }

            if (!getString(R.string.no_promo_code_applied).equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().promoName)) {
                inRideInfoLayout.setVisibility(View.VISIBLE);
                inRidePromoName.setText(Data.autoData.getAssignedDriverInfo().promoName);
            } else {
                inRideInfoLayout.setVisibility(View.GONE);
                inRidePromoName.setText("");
            }

            // The multiplier shows only when the fare factor is not exactly 1. For example, 1.5
            // displays as "1.5x" formatted with decimalFormatPrice.
            if ((Data.autoData.getFareFactor() > 1) || (Data.autoData.getFareFactor() < 1)) {
                surgeContainer.setVisibility(View.VISIBLE);
                fareFactorText.setText(decimalFormatPrice.format(Data.autoData.getFareFactor()) + "x");
            } else {
                surgeContainer.setVisibility(View.GONE);
                fareFactorText.setText("");
            }

            if (PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode || PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode) {
                updateDriverStatus(passengerScreenMode);
            } else {
                driverStatusText.setText(R.string.ride_in_progress);
            }

            try {
                // A distance that does not parse, or is 0 or less, hides the distance row.
                double distAway = Double.parseDouble(Data.autoData.getAssignedDriverInfo().distance);
                if (distAway > 0) {
                    driverRatingLayout.setVisibility(View.VISIBLE);
                    driverRatingText.setText(decimalFormatDistance.format(distAway));
                } else {
                    driverRatingLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                driverRatingLayout.setVisibility(View.GONE);
            }

            // Forces https on these image URLs. The stored driver info is changed in place.
            Data.autoData.getAssignedDriverInfo().image = Data.autoData.getAssignedDriverInfo().image.replace("http://graph.facebook", "https://graph.facebook");

            try {
                if (!"".equalsIgnoreCase(Data.autoData.getAssignedDriverInfo().image)) {
                    float width = Math.min(ASSL.getXScale(), ASSL.getYScale());
                    Picasso.with(this)
                            .load(Data.autoData.getAssignedDriverInfo().image)
                            .placeholder(R.drawable.ic_driver_placeholder)
                            .transform(new CircleTransform())
                            .resize((int) (width * 110f), (int) (width * 110f))
                            .centerCrop()
                            .into(driverPhotoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The skip call is sent and also stored as a pending call, so it is recorded even if this
     * request fails. The success callback only logs.
     */
    public void skipRating(Activity activity, String engagementId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("engagement_id", engagementId);
            new HomeUtil().addDefaultParams(params);
            RestClient.getApiService().skipRatingByCustomer(params, new Callback<SettleUserDebt>() {
                @Override
                public void success(SettleUserDebt settleUserDebtResponse, Response response) {
                    Log.i("Home Screen", "skipRatingByCustomer response = " + response);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Home Screen", "skipRatingByCustomer error=" + error.toString());
                }
            });
            MyApplication.getInstance().getPendingStore().insertPendingCall(activity, PendingCall.SKIP_RATING_BY_CUSTOMER.getPath(), params);

            try {
                Data.autoData.getFeedbackReasons().clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setting forceModeUpdateOnResume makes the next resume do a full screen-mode update.
            forceModeUpdateOnResume = true;
            resetAfterRideFeedback(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        super.permissionGranted(requestCode);
        // 1011 centers the map on the user and 1024 starts location updates. Other codes only
        // reach the superclass.
        if (requestCode == 1011) {
            centerOnUserLocation();

        } else if (requestCode == 1024) {
            startLocationUpdates();
        }
    }

    /**
     * The snippet carries the driver user id as text. The anchor at the center plus the bearing
     * rotation turn the icon in place, and zIndex 2 keeps it above lower markers.
     */
    public Marker addDriverMarker(DriverInfo driverInfo, String pickUpLocAddress) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("driver shown to customer");
        markerOptions.snippet(driverInfo.userId + "");
        markerOptions.position(driverInfo.latLng);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.zIndex(2);
        markerOptions.rotation((float) driverInfo.getBearing());
        return driverInfo.addMarker(pickUpLocAddress, HomeActivity.this,
                googleMap, markerOptions);
    }

    public void updateRideButtons() {
        // The call and confirm icons show only when a drop is set and the selected option type is
        // 1.
        if (Data.autoData.getDropLatLng() != null && slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getMultipleStopsAllowed() == 1) {
            offerConfirmImage.setVisibility(View.VISIBLE);
            dropAddNewConfirmIcon.setVisibility(View.VISIBLE);
        } else {
            offerConfirmImage.setVisibility(View.GONE);
            dropAddNewConfirmIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the ride summary and moves to the ride-end screen. Offline, a failed request, a flag
     * other than RIDE_ENDED, or a parse error all fall back to showPromoDialog with the same
     * engagement and promo so it can be retried. An expired session does none of this.
     */
    public void fetchRideSummary(final Activity activity, final String engagementId, Promo promo) {
        if (redirectIfDataMissing(activity)) {
            return;
        }
        if (MyApplication.getInstance().isOnline()) {
            Log.d("HomeActivityRental", "GetRideSummmary online");
            DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
            HashMap<String, String> params = new HashMap<>();

            params.put("access_token", Data.userData.accessToken);
            params.put("engagement_id", engagementId);
            params.put("show_ride_menu", "0");
            new HomeUtil().addDefaultParams(params);
            RestClient.getApiService().getRideSummary(params, new Callback<ShowPanelResponse>() {
                @Override
                public void success(ShowPanelResponse showPanelResponse, Response response) {
                    // The body is read again as raw bytes because it is parsed here with
                    // JSONObject rather than the typed model.
                    String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                    Log.i("Home Screen", "getRideSummary response = " + responseStr);
                    DialogPopup.dismissLoadingDialog();
                    try {
                        JSONObject jObj = new JSONObject(responseStr);
                        if (!SplashNewActivity.checkIfSessionExpired(activity, jObj)) {
                            int flag = jObj.getInt("flag");
                            if (ApiResponseFlags.RIDE_ENDED.getOrdinal() == flag) {
                                try {
                                    // When the response has no view type, the current value is
                                    // kept.
                                    int rideEndGoodFeedbackViewType = jObj.optInt("ride_end_good_feedback_view_type",
                                            Data.autoData.getRideEndGoodFeedbackViewType());
                                    Data.autoData.setRideEndGoodFeedbackViewType(rideEndGoodFeedbackViewType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                JSONParser.parseRideEndInfo(activity, jObj);


                                Data.userData.parseUserData(jObj, false);



                                MyApplication.getInstance().getWalletCore().parsePaymentModeConfigDatas(jObj);
                                Data.autoData.setEndRideData(JSONParser.parseEndRideData(jObj, engagementId, Data.autoData.getRegionSelected()
                                        .getRegionId()));
                                // The stored session is cleared only after the end-ride data has
                                // been parsed. The screen then switches to ride end.
                                clearStoredSession();
                                if (jObj.has("feedback_info")) {
                                    JSONParser.parseFeedbackReasons(jObj.getJSONArray("feedback_info"));
                                }
                                passengerScreenMode = PassengerScreenMode.P_RIDE_END;

                                applyPassengerScreenMode(passengerScreenMode);
                                Utils.hideSoftKeyboard(activity, pickupText);
                                Utils.hideSoftKeyboard(activity, initialSearchTextNew);
                                Utils.hideSoftKeyboard(activity, pickupRentalOutstationText);
                                refreshRideInfo();
                                showScratchCard(promo);
                            } else {
                                Log.d("HomeActivityRental", "GetRideSummmary Offline 1");
                                showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again), promo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("HomeActivityRental", "GetRideSummmary offline 2");
                        showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again), promo);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("HomeActivityRental", "GetRideSummmary offline 3");
                    Log.e("Home Screen", "getRideSummary error=" + error);
                    DialogPopup.dismissLoadingDialog();
                    showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_please_try_again), promo);
                }
            });



        } else {
            showPromoDialog(activity, engagementId, activity.getString(R.string.connection_lost_desc), promo);
        }
    }

	/**
	 * The dialog is shown only when an emergency contacts list exists. Its mode comes from the
	 * emergency-mode preference, which defaults to 0.
	 */
	public void showEmergencyDialog(final Activity activity) {
		if (Data.userData.getEmergencyContactsList() != null) {
			emergencyDialog = new EmergencyDialog(activity, Data.autoData.getEngagementId(),
					new EmergencyDialog.CallBack() {
						@Override
						public void onDialogClose(View view) {

						}

						@Override
						public void onSendRideStatusClick(View view) {
							Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
							intent.putExtra("emergency_activity_mode",
									EmergencyActivity.EmergencyActivityMode.SEND_RIDE_STATUS.getOrdinal());
							intent.putExtra("engagement_id", Data.autoData.getEngagementId());
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							GAUtils.trackEvent("Rides ", "Help Popup ", "Send Ride Status Clicked ");
						}

						@Override
						public void onEnableEmergencyModeClick(View view) {
							Intent intent = new Intent(HomeActivity.this, EmergencyActivity.class);
							intent.putExtra("emergency_activity_mode",
									EmergencyActivity.EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal());
							intent.putExtra("engagement_id", Data.autoData.getEngagementId());
							intent.putExtra("driver_id", Data.autoData.getAssignedDriverInfo().userId);
							startActivity(intent);
							overridePendingTransition(R.anim.right_in, R.anim.right_out);
							GAUtils.trackEvent("Rides ", "Help Popup ", "Enable Emergency Mode Clicked ");
						}

						@Override
						public void onInAppSupportClick(View view) {
							if (Data.isChatSupportEnabled()) {
								openSupportChat(true);
							} else {
								if (Data.isMenuTagEnabled(MenuInfoTags.EMAIL_SUPPORT)) {
									activity.startActivity(new Intent(activity, SupportMailActivity.class));
								} else {
									Intent intent = new Intent(HomeActivity.this, SupportActivity.class);
									// SupportActivity receives the engagement id as an int, so it
									// must be numeric or parseInt throws.
									intent.putExtra("engagement_id", Integer.parseInt(Data.autoData.getEngagementId()));
									startActivity(intent);
									overridePendingTransition(R.anim.right_in, R.anim.right_out);
								}
							}
							GAUtils.trackEvent("Rides ", "Help Popup ", "In App Support Clicked ");
						}

						@Override
						public void onDismiss() {

						}

						@Override
						public void onEmergencyDisable(String engagementId) {
							disableEmergency(engagementId);
						}
					}).show(Prefs.with(this).getInt("sp_emergency_mode_enabled", 0));
		}
	}

	@Override
	public void scrollToPosition(int position, int offset) {
		badgesScroll.smoothScrollToPosition(offset);
	}

	/**
	 * Draws the pickup marker with the selected region's ETA. It runs only on the initial screen
	 * with no active booking and free roam disabled, or for any bid ride.
	 */
	public void updatePickupMarker() {
		try {
			if ((passengerScreenMode == PassengerScreenMode.P_INITIAL
					&& !isConfirmScreenOpen
					&& Prefs.with(this).getInt("customer_pickup_free_roam_allowed", 1) == 0) || isBidRide
			) {
				LatLng centerLatLng = Data.autoData.getPickupLatLng();
				Bitmap etaBitmap = CustomMapMarkerCreator.createEtaMarkerBitmap(this,
						slidingBottomPanel.getRequestRideOptionsFragment().getRegionSelected().getEta(),
						getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size));
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(etaBitmap);
				// A new marker is created only when the ride is not scheduled. An existing marker
				// is moved and its icon refreshed instead.
				if (customerMarker == null) {
					if (!isRideScheduled()) {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.title("customer_current_location");
						markerOptions.snippet("");
						markerOptions.position(centerLatLng);
						markerOptions.icon(bitmapDescriptor);
						markerOptions.zIndex(1f);
						customerMarker = googleMap.addMarker(markerOptions);
					}
				} else {
					customerMarker.setPosition(centerLatLng);
					customerMarker.setIcon(bitmapDescriptor);
				}
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Only changes the hints while no drop location is set. Pool rides show that a destination is
	 * required.
	 */
	public void setDestinationHint(int promoApplied) {
		if (promoApplied == RideTypeValue.POOL.getOrdinal()) {
			if (Data.autoData.getDropLatLng() == null) {
				destinationText.setText(getResources().getString(R.string.destination_required));
				destinationText.setTextColor(getResources().getColor(R.color.text_color_light));
				destSearchTextNew.setText(getResources().getString(R.string.destination_required));
				destSearchTextNew.setTextColor(getResources().getColor(R.color.text_color_light));
			}
		} else {
			if (Data.autoData.getDropLatLng() == null) {
				destinationText.setText(getResources().getString(R.string.enter_destination));
				destinationText.setTextColor(getResources().getColor(R.color.text_color_light));

				// Bid rides show the "where to go" text only when the remove-pickup-address
				// preference is 1.
				destSearchTextNew.setText(
						(isBidRide &&
								Prefs.with(this).getInt("customer_remove_pickup_address_hit", 0) == 1) ?
								getResources().getString(R.string.text_where_to_go) : getResources().getString(R.string.enter_destination));
				destSearchTextNew.setTextColor(getResources().getColor(R.color.text_color_light));
			}
		}
	}

	/**
	 * Both start overrides set this flag so the activity can tell that it is leaving for another
	 * screen of its own.
	 */
	@Override
	public void startActivity(Intent intent) {
		this.isActivityStarting = true;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		this.isActivityStarting = true;
		super.startActivityForResult(intent, requestCode, options);
	}

	public void showPromoDialog(final Activity activity, final String reservationId, String message, final Promo selectedCoupon) {
		DialogPopup.alertPopupWithListener(activity, "", message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchRideSummary(activity, reservationId, selectedCoupon);
			}
		});
	}

	/** The rider books a ride ahead: the schedule screen takes over home until back closes it. */
	private void openScheduleRide() {
		// no options panel stays expanded under it (even one a service locked), or back would
		// collapse that and leave the screen open
		SlidingUpPanelLayout panel = slidingBottomPanel.getSlidingUpPanelLayout();
		boolean panelEnabled = panel.isEnabled();
		panel.setEnabled(true);
		panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		panel.setEnabled(panelEnabled);
		scheduleRideContainer.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().add(scheduleRideContainer.getId(), new ScheduleRideFragment(),
				ScheduleRideFragment.class.getName()).addToBackStack(ScheduleRideFragment.class.getName()).commitAllowingStateLoss();
		onInterruptHandled();
	}

	public ScheduleRideFragment findScheduleRideFragment() {
		return (ScheduleRideFragment) getSupportFragmentManager().findFragmentByTag(ScheduleRideFragment.class.getName());
	}

	/**
	 * Starts tracking the assigned driver, either through the stream client or through a polling
	 * timer, depending on the preference, which defaults to streaming.
	 */
	public void startDriverTracking() {
		// Stops existing updates first; otherwise calling this again, for example from the retry
		// popup, would run two streams or two timers at once.
		stopDriverTracking();
		if (Prefs.with(HomeActivity.this).
				getInt("driver_tracking_using_stream_enabled", 1) == 1) {
			// Streaming runs only while online and in the final or arrived mode. Otherwise the
			// stream is disconnected.
			if (MyApplication.getInstance().isOnline() && isFinalOrArrivedMode())
				streamClient.startLocationStream(getDriverPickupParams(),
						locationStreamCallback);
			else {
				streamClient.disconnect();
				// The retry popup appears only when the mode needs tracking but the device is
				// offline. Tapping it calls this method again, which starts by stopping any
				// existing updates.
				if (isFinalOrArrivedMode() && !MyApplication.getInstance().isOnline()) {
					DialogPopup.alertPopupWithTextAndListener(this, "", getString(R.string.no_internet_connection),
							getString(R.string.tap_to_retry),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDriverTracking();
								}
							}, false);
				}
			}
		} else {
			// Polling fallback: the request runs synchronously on the timer's own thread, not on
			// the UI thread.
			pollTimer = new Timer();
			driverLocationTask = new TimerTask() {
				@Override
				public void run() {
					try {
						if (MyApplication.getInstance().isOnline()) {
							// The mode and data are checked again on every tick because the ride
							// can move on while the timer is still scheduled.
							if ((PassengerScreenMode.P_REQUEST_FINAL == passengerScreenMode ||
									PassengerScreenMode.P_DRIVER_ARRIVED == passengerScreenMode)
									&& Data.userData != null && Data.autoData.getAssignedDriverInfo() != null &&
									Data.autoData.getPickupLatLng() != null) {
								final long startTime = System.currentTimeMillis();
								Response response = RestClient.getApiService().getDriverCurrentLocation(getDriverPickupParams());
								final String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
								handleDriverLocationUpdate(responseStr);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The first poll runs after 5000 ms, then repeats at the configured interval, which
			// defaults to 30000 ms (every 30 s).
			pollTimer.scheduleAtFixedRate(driverLocationTask, 5000,
					Prefs.with(HomeActivity.this).getInt("customer_fetch_driver_location_interval", 30000));
		}
	}

	/**
	 * Returns the screen to a fresh passenger state after feedback. Each group of steps is wrapped
	 * so that a failure in the emergency check does not stop the reset.
	 */
	public void resetAfterRideFeedback(int rating) {
		try {
			checkEmergencyMode(Data.autoData.getEngagementId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ReferralActions.showReferralDialog(this);

			userMode = UserMode.PASSENGER;
			showRootLayout();

			// The rate-app prompt appears only for ratings of 4 or more and only when the server
			// flag is 1.
			if (rating >= 4 && Data.userData.getCustomerRateAppFlag() == 1) {
				showRateAppDialog(Data.userData.getRateAppDialogContent());
			}

			assigningFailed = false;
			dropAddress2 = "";

			isDriverSearchActive = false;

			slidingBottomPanel.getRequestRideOptionsFragment().setSelectedCoupon(null);

			Data.autoData.setDropLatLng(null);
			EndRideData endRideData = Data.autoData.getEndRideData(); // the purchase logged below
			Data.autoData.setEndRideData(null);
			Log.e("pickuplogging", "afterRideFeedbackSubmitted" + Data.autoData.getPickupLatLng());

			Data.autoData.setDropSearchResult(null);
			Data.autoData.setDropAddress("");
			Data.autoData.setDropAddressId(0);
			Data.setFeedbackPending(false);
			Data.autoData.clearData();
			// Clears the cached find-a-driver results so the next screen does not show drivers
			// from the finished ride.
			if (getApiFindADriver().getResults() != null) getApiFindADriver().getResults().clear();
			if (!bidValueEditText.getText().toString().isEmpty()) bidValueEditText.setText("");

			isConfirmScreenOpen = false;
			confirmRidePending = false;

			MyApplication.getInstance().getPendingStore().setPendingRequest(null);
			refreshRideInfo();
			resetPickupUi();

			clearRoutePolyline();
			// Recentering is delayed by 500 ms, after the screen switch above. It runs only when a
			// last location, the map and the map state listener all exist, so otherwise the mode
			// stays as it was.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Cleared so the camera logic treats the map as not yet centered on the user.
					cameraCentered = false;
					if (null != lastLocation) {
						if (mapStateListener != null && googleMap != null) {
							mapStateListener.reset();
							googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
											lastLocation.getLatitude(), lastLocation.getLongitude()),
									16f), getAnimationDelay(), null);

							// The pickup is reset to the user's location only when pickup free
							// roam is off or this is a bid ride, the same condition
							// updatePickupMarker uses.
							if (Prefs.with(HomeActivity.this).getInt("customer_pickup_free_roam_allowed", 1) == 0 || isBidRide) {
								LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
								Log.e("pickuplogging", "afterRideFeedbackSubmitted delayed runnable" + latLng);
								Log.e("findADriverAndGeocode", "afterRideFeedback");
								updatePickupLocation(latLng, true, true, true);
							}
							passengerScreenMode = PassengerScreenMode.P_INITIAL;
							applyPassengerScreenMode(passengerScreenMode);
						}
					}
				}
			}, 500);


			Utils.hideSoftKeyboard(this, feedbackEditText);

			try {
				AppEventsLogger logger = AppEventsLogger.newLogger(this);
				logger.logPurchase(BigDecimal.valueOf(endRideData.toPay),
						Currency.getInstance(endRideData.getCurrency()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlaceSearchPre() {
		if (PassengerScreenMode.P_INITIAL == passengerScreenMode
				|| PassengerScreenMode.P_SEARCH == passengerScreenMode) {
			// While an interrupt is being handled, the pickup loading wheel is not shown.
			if (interruptHandled) return;
			// The wheel is shown only for pickup searches, not for drop searches.
			if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
				loadingWheel.setVisibility(View.VISIBLE);
				loadingWheel.spin();
			}
		}
		Log.i("onPlaceSearchPre", "=");
	}

	public SlidingBottomPanelV4 getSlidingPanel() {
		return slidingBottomPanel;
	}

	/**
	 * Chooses how to tell the user that no driver was found. The dialog type comes from the
	 * request level after requestLevel; when there is none, the generic one-button dialog is
	 * shown.
	 */
	void showNoDriversDialog(Activity activity, boolean noDriversAtAll, String message, int requestLevel) {
		try {
			resetTip(false);
			// requestLevels may be null or empty. That case relies on findNextLevel returning -1,
			// which maps to the generic dialog.
			ArrayList<FindADriverResponse.RequestLevels> requestLevels = Data.autoData.getRequestLevels();
			int index =
					findNextLevel(requestLevel, requestLevels);
			// requestLevelReached and requestLevelIndex are stored on the activity so the follow-up
			// dialogs can read the level that was chosen. Type 1 opens the driver-not-found
			// dialog, type 2 the call-driver dialog, and anything else the generic dialog.
			requestLevelReached = index != -1 ? requestLevels.get(index).getDialogType() : 0;
			requestLevelIndex = index;

			if (requestLevelReached == 1) {
				showDriverNotFoundDialog();
				// Returns early so the pending coupon is left alone. Only the generic path clears
				// it.
				return;
			} else if (requestLevelReached == 2) {
				showDriverCallDialog();
			} else {

				// Dismisses any earlier instance first so two dialogs never stack and the field
				// always refers to the visible one.
				if (cancelDialog != null && cancelDialog.isShowing()) {
					cancelDialog.dismiss();
				}
				cancelDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				cancelDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
				cancelDialog.setContentView(R.layout.dialog_custom_one_button);
				RelativeLayout linearLayoutMain = (RelativeLayout) cancelDialog.findViewById(R.id.rv);
				new ASSL(activity, linearLayoutMain, 1134, 720, true);
				cancelDialog.getWindow().getAttributes().dimAmount = 0.6f;
				cancelDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				cancelDialog.setCancelable(true);
				cancelDialog.setCanceledOnTouchOutside(true);

				TextView textHead = (TextView) cancelDialog.findViewById(R.id.textHead);
				textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);
				textHead.setVisibility(View.GONE);


				TextView textView = (TextView) cancelDialog.findViewById(R.id.textMessage);
				textView.setTypeface(Fonts.regular(activity));
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				// The maximum height is scaled by the screen's Y factor so long messages scroll
				// inside the dialog instead of growing past it.
				textView.setMaxHeight((int) (ASSL.getYScale() * 800));
				// Text priority: the "no drivers at all" flag wins, then an empty message falls
				// back to the "all drivers busy" string, and otherwise the server message is shown
				// as given.
				if (noDriversAtAll) {
					textView.setText(R.string.sorry_no_drivers_available_nearby);
				} else if ("".equalsIgnoreCase(message)) {
					textView.setText(R.string.sorry_all_drivers_busy);
				} else {
					textView.setText(message);
				}


				Button btnOK = (Button) cancelDialog.findViewById(R.id.btnOk);
				btnOK.setTypeface(Fonts.regular(activity), Typeface.BOLD);


				btnOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The field is nulled after dismissing so later checks see that no dialog
						// is open.
						if (cancelDialog != null) {
							cancelDialog.dismiss();
						}
						cancelDialog = null;
					}
				});
				linearLayoutMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cancelDialog != null) {
							cancelDialog.dismiss();
						}
						cancelDialog = null;
					}
				});

				// Consumes clicks on the dialog body so they don't reach the dismissing background
				cancelDialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				// Only the generic path drops the pending coupon before the dialog is shown.
				slidingBottomPanel.getRequestRideOptionsFragment().setSelectedCoupon(null);
				cancelDialog.show();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Polls the ongoing ride path on a background timer, first after 100 ms and then every
     * "customer_fetch_inride_path_interval" ms (30000 by default). Network and JSON parsing run on
     * the timer thread; map and marker work is posted to the UI thread.
     */
    public void startRidePathTimer(){
        cancelRidePathTimer();
        try {
            ridePathTimer = new Timer();

            ridePathTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        // Sends the highest stored path id, so each poll asks only for segments
                        // newer than those already saved in the local database.
                        params.put("last_sent_max_id", "" + MyApplication.getInstance().getDatabase().getLastRidePathId());

                        params.put("engagement_id", Data.autoData.getEngagementId());
                        params.put("access_token", Data.userData.accessToken);
                        new HomeUtil().addDefaultParams(params);
                        Response response = RestClient.getApiService().getOngoingRidePath(params);
                        String updatePath = new String(((TypedByteArray) response.getBody()).getBytes());
                        try {
                            final JSONObject jObj = new JSONObject(updatePath);

                            final int flag = jObj.getInt("flag");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Any other flag value is ignored silently: no route
                                        // redraw, no database insert.
                                        if (ApiResponseFlags.RIDE_PATH_INFO_SUCCESS.getOrdinal() == flag) {
                                            LatLng driverLatLng = null;
                                            ArrayList<RidePath> ridePaths = new ArrayList<RidePath>();
                                            JSONArray ridesArr = jObj.getJSONArray("locations");
                                            // Builds one continuous line: the source of the first
                                            // segment, then every segment's destination. For
                                            // example, 3 segments give 4 points.
                                            List<LatLng> points = new ArrayList<LatLng>();
                                            for (int i = 0; i < ridesArr.length(); i++) {
                                                JSONObject rideObj = ridesArr.getJSONObject(i);
                                                RidePath ridePath = new RidePath(rideObj.getLong("id"),
                                                        rideObj.getDouble("source_latitude"), rideObj.getDouble("source_longitude"),
                                                        rideObj.getDouble("destination_latitude"), rideObj.getDouble("destination_longitude"));
                                                ridePaths.add(ridePath);
                                                // After the loop this holds the destination of the
                                                // last segment, which is taken as the driver's
                                                // current position.
                                                driverLatLng = new LatLng(ridePath.destinationLatitude, ridePath.destinationLongitude);

                                                if(points.size() == 0){
                                                    LatLng sourceLatLng = new LatLng(ridePath.sourceLatitude, ridePath.sourceLongitude);
                                                    points.add(sourceLatLng);
                                                }
                                                points.add(driverLatLng);

                                            }



                                            // With no new segments the driver position is left
                                            // unchanged, and the route is drawn from the stored
                                            // position only while no route has been drawn yet.
                                            if(driverLatLng!=null){
                                                Data.autoData.getAssignedDriverInfo().latLng = driverLatLng;
                                                HomeActivity.this.drawRoute(Data.autoData.getAssignedDriverInfo().latLng, routeFetched, points);

                                           } else {
                                               if(!isRouteDrawn)
                                                   HomeActivity.this.drawRoute(Data.autoData.getAssignedDriverInfo().latLng, routeFetched, points);

                                            }


                                            try {
                                                // The new segments are stored before the polylines
                                                // are rebuilt. Clearing coveredPathPolylines makes
                                                // drawRoutePolylines build them again from the
                                                // updated path, not reuse the old list. If the
                                                // insert throws, the rebuild is skipped for this
                                                // poll.
                                                MyApplication.getInstance().getDatabase().insertRidePaths(ridePaths);
                                                coveredPathPolylines=null;
                                                drawPolylines();

                                            } catch (Exception e) {
                                                e.printStackTrace();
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            clearRoutePolylines();
            // The driver marker is created only once per tracking session. An existing marker
            // keeps its position and rotation.
            if (driverMarker == null) {
                if(lastLatLng != null)
                    Data.autoData.getAssignedDriverInfo().latLng = lastLatLng;

                driverMarker = createDriverMarker(Data.autoData.getAssignedDriverInfo());
                // With the preference set to 0 the marker still exists, so it can move and rotate,
                // but it shows a transparent icon.
                if(Prefs.with(this).getInt("show_driver_marker_in_ride", 1) == 0){
                    driverMarker.setIcon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.getBitmapFromDrawable(this, R.drawable.ic_marker_transparent)));
                }
                // Sets a rotation only on a marker still at 0. A saved nonzero "driver_bearing"
                // takes priority over the bearing in the driver info.
                if(driverMarker.getRotation() == 0f) {
                    if(Utils.compareFloat(Prefs.with(this).getFloat("driver_bearing", 0f), 0f) != 0) {
                        driverMarker.setRotation(Prefs.with(this).getFloat("driver_bearing", 0f));
                    } else
                        driverMarker.setRotation((float) Data.autoData.getAssignedDriverInfo().getBearing());
                }
            }

            // Running marker animations are cancelled before polling starts, so the first path
            // update is not mixed with an animation already in progress.
            MarkerAnimation.cancelRunningAnimations();
            ridePathTimer.scheduleAtFixedRate(ridePathTask, 100, Prefs.with(this).getInt("customer_fetch_inride_path_interval", 30000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 10 characters that follow "no=", for example "tel:no=9876543210" gives
     * "9876543210". If "no=" is at index 0, is absent, or has fewer than 10 characters after it,
     * the input comes back unchanged. A null input throws.
     */
    public String extractTenDigitNumber(String input) {
        if ((input.indexOf("no=") > 0) && (input.indexOf("no=") + 13) <= input.length())
            return input.substring(input.indexOf("no=") + 3, input.indexOf("no=") + 13);
        else
            return input;
    }

    @Override
    public void onSharingInfoReceived(JSONObject jSharingInfo) {
        try {

            // Uses the string resource when the payload has no "message". A missing "user_names"
            // array gives an empty name list.
            String sharingMessage = jSharingInfo.optString("message", getResources().getString(R.string.sharing_your_ride_with));
            ArrayList<String> sharingName = new ArrayList<>();
            JSONArray userNamesArr = jSharingInfo.optJSONArray("user_names");
            if(userNamesArr!=null){
                for(int i=0;i<userNamesArr.length();i++) {
                    sharingName.add(userNamesArr.getJSONObject(i).optString("user_name"));
                }
            }
            // The text is shown first, then stored on the assigned driver info so it can be shown
            // again later. If parsing fails partway, neither is stored.
            updateSharingText(sharingMessage, sharingName);
            Data.autoData.getAssignedDriverInfo().setSharingMessage(sharingMessage);
            Data.autoData.getAssignedDriverInfo().setSharingNames(sharingName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MarkerOptions createPickupMarkerOptions(LatLng latLng, boolean isInitPickup) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("pickup location")
                .snippet("");


        markerOptions.position(latLng);
        // zIndex 2 keeps this marker above default-index markers such as route overlays.
        markerOptions.zIndex(2.0f);

        // On the initial pickup the plain pin is used when saving the place makes no sense: bike
        // rentals, the user chose to skip saving, the save dialog is off, or the point is already
        // a saved place. Otherwise the pin offers a save action.
        if(isInitPickup) {

            if((Data.autoData.getAssignedDriverInfo()!=null && Data.autoData.getAssignedDriverInfo().getRideType() == RideTypeValue.BIKE_RENTAL.getOrdinal())
                    || Prefs.with(this).getBoolean("skip_save_pickup_location", false) ||
                    !shouldShowSaveLocationDialog() ||
                    HomeUtil.getNearbySavedPlace(this, Data.autoData.getPickupLatLng(), false) != null) {

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPinBitmap(this)));

            } else {

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createPinWithSaveBitmap(HomeActivity.this, true)));
            }
        }
        else {

            // After a driver is assigned the pickup marker shows the driver ETA. A larger text
            // size is used when alternate marker data is present.
            if(Data.autoData.getDropLatLng()!=null){
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap(this, Data.autoData.getAssignedDriverInfo().getEta(), getResources().getDimensionPixelSize(R.dimen.text_size_24))));
            }
            else{
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createEtaMarkerBitmap(this, Data.autoData.getAssignedDriverInfo().getEta(), getResources().getDimensionPixelSize(R.dimen.marker_eta_text_size))));
            }

        }

       return markerOptions;
    }

    @Override
    public void onRideStateRefresh() {
        resetTip(true);
    }

    public void hideLabelsAndResetMode(){
        try {
            Utils.hideSoftKeyboard(this, pickupText);
            Utils.hideSoftKeyboard(this, initialSearchTextNew);
            Utils.hideSoftKeyboard(this, pickupRentalOutstationText);
            // The 300 ms delay lets the soft keyboard finish hiding before the screen mode changes
            // and the layout is rebuilt.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passengerScreenMode = PassengerScreenMode.P_INITIAL;
                    applyPassengerScreenMode(passengerScreenMode);
                }
            }, 300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MarkerOptions createEndMarkerOptions(LatLng latLng, String marker) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title("End Location")
                .snippet("");
        markerOptions.position(latLng);
        markerOptions.zIndex(2.0f);
        // The marker text is "D" followed by the given label, for example "D2" for marker "2".
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomMapMarkerCreator.createTextMarkerBitmap(this, screenScaler, "D" + marker)));
        return markerOptions;
    }

    /**
     * Starts the driver search. Earlier searches are stopped, and the per-ride choices to skip
     * saving pickup and drop places are reset.
     */
    public void startDriverSearch() {
        stopPolling();
        Prefs.with(this).save("skip_save_pickup_location", false);
        Prefs.with(this).save("skip_save_drop_location", false);
        try {
            refreshPickupFields();
            // The search timeout is the server value when custom timeouts are enabled, else 180000
            // ms (3 minutes).
            searchTimeout = Data.autoData.getCustomSearchTimeoutEnabled() == 1 ? Data.autoData.getSearchTimeoutMillis() : 180000L;
            searchDeadline = System.currentTimeMillis();
            searchStartTime = searchDeadline;
            // searchStartTime keeps the start time, and searchDeadline becomes the deadline. For
            // example, starting at t with the default timeout gives t + 180000.
            searchDeadline += searchTimeout;
            lastDriverPollTime = -10;
            // With custom timeouts the poll runs every 5000 ms, else every 20000 ms.
            if(Data.autoData.getCustomSearchTimeoutEnabled() ==1 ) {
                searchPollInterval = 5000;
            } else {
                searchPollInterval = 20 * 1000;
            }
            requestRideAnswered = false;

            rideRequestTimer = new Timer();
            rideRequestTask = new LocationPollTask(this);

            // The first poll runs at once, with no initial delay.
            rideRequestTimer.scheduleAtFixedRate(rideRequestTask, 0, searchPollInterval);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the pickup against the device location before requesting a ride. A warning dialog is
     * shown only when the location is missing, cached, or far from the pickup. Otherwise the
     * request goes out directly.
     */
    void showConfirmRideDialog(final Activity activity) {
        try {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialog.setContentView(R.layout.dialog_custom_two_buttons);
            new ASSL(activity, (RelativeLayout) dialog.findViewById(R.id.rv), 1134, 720, Boolean.TRUE);
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside taps do not close the dialog. It closes only through its
            // buttons or the background view handled below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
            textHead.setTypeface(Fonts.regular(activity), Typeface.BOLD);

            TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
            textMessage.setTypeface(Fonts.regular(activity));

            textHead.setVisibility(View.VISIBLE);
            textHead.setText(R.string.confirm_ride_request);

            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            btnOk.setTypeface(Fonts.regular(activity), Typeface.BOLD);

            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            btnCancel.setTypeface(Fonts.regular(activity));

            btnOk.setText(getString(R.string.ok));
            btnCancel.setText(getString(R.string.cancel));

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open when retryRideRequest returns false, so the user can
                    // try again.
                    if (retryRideRequest()) {
                        dialog.dismiss();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancelling clears the pending-confirmation state. A background tap only
                    // dismisses and leaves it set.
                    confirmRidePending = false;
                }
            });

            // This empty listener consumes taps on the content area, so only taps on the
            // surrounding rv view reach the dismiss handler.
            dialog.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                }
            });
            dialog.findViewById(R.id.rv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Pickup still at a default placeholder position: no real location yet
            if((Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 30.75) == 0 && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 76.78) == 0)
                    || (Utils.compareDouble(Data.autoData.getPickupLatLng().latitude, 22.971723) == 0
                    && Utils.compareDouble(Data.autoData.getPickupLatLng().longitude, 78.754263) == 0)){
                // Clearing lastLocation makes the next attempt go through the missing-location
                // path. No dialog is shown here and no request is sent.
                HomeActivity.lastLocation = null;
                Utils.showToast(activity, getResources().getString(R.string.waiting_for_location));
                return;
            }

            if (HomeActivity.lastLocation == null) {
                // With no device fix, the pickup itself becomes lastLocation with an accuracy of
                // 100, and the user is asked to confirm.
                HomeActivity.lastLocation = new Location("gps");
                HomeActivity.lastLocation.setLatitude(Data.autoData.getPickupLatLng().latitude);
                HomeActivity.lastLocation.setLongitude(Data.autoData.getPickupLatLng().longitude);
                HomeActivity.lastLocation.setAccuracy(100f);
                HomeActivity.lastLocation.setTime(System.currentTimeMillis());

                textMessage.setText(getString(R.string.we_could_not_detect_your_location));

                dialog.show();
            } else {

                boolean isLastCached = false;
                try {
                    if (HomeActivity.lastLocation != null) {
                        // getExtras can return null. The exception that follows is swallowed, and
                        // the location counts as not cached.
                        isLastCached = HomeActivity.lastLocation.getExtras().getBoolean("cached");
                    }
                } catch (Exception ignored) {

                }
                if(isLastCached){
                    textMessage.setText(getString(R.string.location_accuracy_is_low));
                    dialog.show();
                }
                else if (MapUtils.distance(Data.autoData.getPickupLatLng(), new LatLng(HomeActivity.lastLocation.getLatitude(), HomeActivity.lastLocation.getLongitude())) > 50d &&  Data.autoData.getPickupOffset() == 0) {
                    textMessage.setText(getString(R.string.the_pickup_location_you_have_set_is_different));
                    dialog.show();
                } else {
                    retryRideRequest();
                }



            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the passenger screen for a ride that is accepted, started or arrived. Any missing
     * required key (the getString/getDouble reads) or a non-numeric engagement id throws, is
     * caught below, and leaves the screen unchanged.
     */
    public void handleRideAcceptedResponse(JSONObject jObj, int flagResponse) {
        try {
            {
                // Clears the request state before any new session, engagement or driver ids are
                // written.
                stopPolling();
                ArrayList<String> batchArray = new ArrayList<>();
                Data.autoData.setSessionId(jObj.getString("session_id"));
                resetTip(true);
                Data.autoData.setEngagementId(jObj.getString("engagement_id"));
                Data.autoData.setDriverId(jObj.getString("driver_id"));
                final String userName = jObj.getString("user_name");
                final String userPhoneNo = jObj.getString("phone_no");
                final String userImage = jObj.getString("user_image");
                final String driverCarImage = jObj.getString("driver_car_image");
                final String vehicleImage = jObj.optString("vehicle_image");
                final double locationLatitude = jObj.getDouble("current_location_latitude");
                final double locationLongitude = jObj.getDouble("current_location_longitude");
                final int chatEnabled = jObj.optInt("chat_enabled", 0);

                double customerLatitude, customerLongitude;


                // Pickup falls back in order: server pickup, then the last known device location,
                // then the map camera target. The last branch needs googleMap to be ready.
                if (jObj.has("pickup_latitude")) {
                    customerLatitude = jObj.getDouble("pickup_latitude");
                    customerLongitude = jObj.getDouble("pickup_longitude");

                } else {
                    if (lastLocation != null) {
                        customerLatitude = lastLocation.getLatitude();
                        customerLongitude = lastLocation.getLongitude();
                    }else {
                        customerLatitude = googleMap.getCameraPosition().target.latitude;
                        customerLongitude = googleMap.getCameraPosition().target.longitude;
                    }
                }


                String driverCarNo = "";
                if (jObj.has("driver_car_no")) {
                    driverCarNo = jObj.getString("driver_car_no");
                }

                // Joined with single spaces when present, e.g. "Red" + "Honda" + "City" gives "Red
                // Honda City". If the model is absent, a trailing space stays.
                String carName = "";
                if(jObj.has("vehicle_color")){
                    carName = carName.concat(jObj.optString("vehicle_color") + " ");
                }
                if(jObj.has("vehicle_brand")){
                    carName = carName.concat(jObj.optString("vehicle_brand") + " ");
                }

                if(jObj.has("vehicle_model")){
                    carName = carName.concat(jObj.optString("vehicle_model"));
                }


                int freeRide = 0;
                if (jObj.has("free_ride")) {
                    freeRide = jObj.getInt("free_ride");
                }
                // Used as the ETA, "5", when the response carries none.
                String eta = "5";
                if (jObj.has("eta")) {
                    eta = jObj.getString("eta");
                }
                final String userRating = jObj.getString("rating");

                String requestId = JSONParser.parseRequestId(HomeActivity.this, jObj);


                LatLng pickupLatLng = new LatLng(customerLatitude, customerLongitude);
                Log.e("pickuplogging", "fetchAcceptedDriverInfoAndChangeState" + pickupLatLng);
                // The server address wins. The geocoded address for the pickup point is only the
                // default.
                String address = jObj.optString("pickup_location_address", Data.autoData.getPickupAddress(pickupLatLng));
                Data.autoData.setPickupSearchResult(new SearchResult(address, address, "", customerLatitude, customerLongitude));
                JSONParser.parseRideDetails(jObj);
                // A fare factor of 1 leaves fares unscaled when the key is absent.
                double fareFactor = jObj.has("fare_factor") ? jObj.getDouble("fare_factor") : 1d;
                Data.autoData.setFareFactor(fareFactor);
                double fareFixed = 0d;
                String thresholdTime = "";
                int driverCancelCharge = 0;
                double bearing = 0.0;
                try {
                    fareFixed = jObj.optJSONObject("fare_details") == null ? 0d : jObj.optJSONObject("fare_details").optDouble("fare_fixed", 0d);
                    thresholdTime = jObj.optString("cancel_ride_threshold_time", "");
                    driverCancelCharge = jObj.optInt("cancellation_charge", 0);
                    bearing = jObj.optDouble("bearing", 0.0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int preferredPaymentMode = jObj.optInt("preferred_payment_mode", PaymentOption.CASH.getOrdinal());
                int isPooled = jObj.optInt("is_pooled", 0);
                Schedule schedule = JSONParser.parseSchedule(jObj);
                // Defaults apply when keys are missing: vehicle type 1, operator 0, orange auto
                // icons.
                int vehicleType = jObj.optInt("vehicle_type", 1);
                int engagementVehicleType = jObj.optInt("operator_id", 0);
                String iconSet = jObj.optString("icon_set", VehicleIconSet.ORANGE_AUTO.getName());
                String currency = jObj.optString("currency");
                Double tipAmount = jObj.optDouble("tip_amount");
                String markerIcon = jObj.optString("marker_icon");
                Prefs.with(this).save("emergency_no",
                        jObj.optString("emergency_no", getString(production.movex.customer.R.string.police_number)));

                int isCorporateRide = jObj.optInt("is_corporate_ride", 0);
                String cardId = jObj.optString("card_id", "0");
                int rideType = jObj.optInt("ride_type", RideTypeValue.NORMAL.getOrdinal());
                int gpsLockStatus = jObj.optInt("gps_lock_status", GpsLockStatus.UNLOCK.getOrdinal());
                int fareMandatory = jObj.optInt("fare_mandatory", 0);
                double tipBeforeRequest = jObj.optDouble("tip_provided_before_ride_request", 0.0);
                String driverIdentifier = jObj.optString("driver_identifier", "");

                Data.autoData.setAssignedDriverInfo(new DriverInfo(this, Data.autoData.getDriverId(), locationLatitude,
                        locationLongitude, userName, userImage, driverCarImage, userPhoneNo, userRating,
                        driverCarNo, freeRide, requestId, eta, fareFixed,
                        preferredPaymentMode, schedule, vehicleType, iconSet, thresholdTime,
                        driverCancelCharge, isPooled, "", batchArray, bearing,
                        chatEnabled, engagementVehicleType, currency, markerIcon,
                        tipAmount, isCorporateRide, cardId, rideType, gpsLockStatus, fareMandatory, tipBeforeRequest,
                        driverIdentifier, vehicleImage, carName));

                JSONParser.FuguChannelData fuguChannelData = new JSONParser.FuguChannelData();
                JSONParser.parseFuguChannelDetails(jObj, fuguChannelData);
                Data.autoData.setChatUniqueId(fuguChannelData.getFuguChannelId());
                Data.autoData.setChatTitle(fuguChannelData.getFuguChannelName());
                Data.autoData.setChatTags(fuguChannelData.getFuguTags());
                // parseInt throws on a non-numeric engagement id. That aborts the whole handler
                // before the screen switch.
                MyApplication.getInstance().getFuguHelper().initFuguAccountDetails(Integer.parseInt(Data.autoData.getEngagementId()),
                        new LatLng(locationLatitude, locationLongitude));

                // Any other flag value keeps the current passengerScreenMode.
                if (ApiResponseFlags.RIDE_ACCEPTED.getOrdinal() == flagResponse) {
                    passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
                }
                else if (ApiResponseFlags.RIDE_STARTED.getOrdinal() == flagResponse) {
                    // Started rides save the arriving driver's bearing before the mode flips to in-ride.
                    saveDriverBearing();
                    passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                }
                else if (ApiResponseFlags.RIDE_ARRIVED.getOrdinal() == flagResponse) {
                    passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                }


                // bike rentals go straight to the in-ride screen
                if (rideType == RideTypeValue.BIKE_RENTAL.getOrdinal()) {
                    passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                }

                // The handler may run off the main thread, so the view switch is posted to the UI
                // thread.
                runOnUiThread(() -> applyPassengerScreenMode(passengerScreenMode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the stored multi-destination list with Gson. Positions are 1-based, in list
     * order, because the counter is pre-incremented: the first stop gets 1. An empty list yields
     * "[]".
     */
    public String buildMultiDestJson() {
        ArrayList<MultiDestResponse> multiDestResponses = new ArrayList<>();
        int counter = 0;

        for (AutoData.MultiDestData destData : Data.autoData.getStops()) {
            MultiDestResponse multiDestResponse = new MultiDestResponse(String.valueOf(destData.getLatLng().latitude), String.valueOf(destData.getLatLng().longitude), destData.getAddress(), ++counter);
            multiDestResponses.add(multiDestResponse);
        }
        Gson gson = new Gson();
        return gson.toJson(multiDestResponses);
    }

    public class MultiDestResponse {
        private final String latitude, longitude, address;
        private final int position;

        public MultiDestResponse(String latitude, String longitude, String address, int position) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.position = position;
        }


    }

    /**
     * Animates the FAB container's bottom padding, only in the initial screen mode. Targets are
     * dp-like units scaled by mapPadding and rounded, e.g. with mapPadding 2.0 the value 62 gives
     * (int)(124.5) = 124. The delay flag forces a 300 ms wait, overriding the 250 ms non-init
     * wait.
     */
    public void animateBottomPadding(boolean init, boolean delay) {
        try {
            if (PassengerScreenMode.P_INITIAL == passengerScreenMode) {
                fabViewInitial.setVisibility(View.VISIBLE);
                fabViewFinal.setVisibility(View.GONE);
                ValueAnimator adjustPadding;
                int delayTime = 0;
                // A visible locality bar needs the larger 62 offset. With only the divider
                // showing, 22 is enough.
                if (poolInfoBarAnimView.getVisibility() == View.VISIBLE) {
                    if (changeLocalityLayout.getVisibility() == View.VISIBLE) {
                        adjustPadding = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (62 * mapPadding + 0.5f));
                    }else{
                        adjustPadding = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (22 * mapPadding + 0.5f));
                    }
                } else {
                    adjustPadding = ValueAnimator.ofInt(fabView.fabContainer.getPaddingBottom(), (int) (62 * mapPadding + 0.5f));
                    // The 250 ms wait only applies on non-initial calls, to let the layout settle
                    // first.
                    if (!init) {
                        delayTime = 250;
                    }
                }
                adjustPadding.addUpdateListener(animation -> {
                    // get the value the interpolator is at
                    if (PassengerScreenMode.P_INITIAL == HomeActivity.passengerScreenMode) {
                        int iValue = (Integer) animation.getAnimatedValue();
                        int padding = (int) (iValue);
                        fabView.setBottomPadding(padding);
                    }
                });

                final ValueAnimator finalAdjustPadding = adjustPadding;
                if (delay) {
                    delayTime = 300;
                }
                adjustPadding.setDuration(300);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalAdjustPadding.start();
                    }
                }, delayTime);
            }
        } catch (Exception e) {
        }
        // Runs for every mode, and also after a swallowed exception.
        updateFabVisibility();
    }

    // Re-posts itself every minute while fareRefreshRunnable is set
    public void startDriverUpdateTimer() {
        removeDeferredRunnable();
        try {
            fareRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (appInterruptHandler != null) {
                        appInterruptHandler.onFareRefresh();
                    }
                    // The runnable re-posts itself through the field, so clearing the field is
                    // what breaks the chain.
                    if (fareRefreshRunnable != null) {
                        getHandler().postDelayed(fareRefreshRunnable, 60000L);
                    }
                }
            };
            getHandler().postDelayed(fareRefreshRunnable, 60000L);
            Log.i("timerUpdateDrivers", "started");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScratchCardRevealed() {

    }

    @Override
    public void onSearchResultClick(SearchResult searchResult, int supportFor) {
        AdapterHelper.handleSearchResultClick(this, searchResult, supportFor);
    }

    @Override
    public void onSearchPre() {

    }

    public void onRideTypeSelected(int status) {

    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return null;
    }

    @Override
    public void onSearchPost() {

    }

    @Override
    public void onRideConfirmed() {
        validateAndProceed();
    }

    @Override
    public void onEditDropConfirmed() {

    }

    @Override
    public void onRentalStationClick(int status) {

    }
}
