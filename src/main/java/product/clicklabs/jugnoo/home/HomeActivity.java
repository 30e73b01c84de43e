package product.clicklabs.jugnoo.home;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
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
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.CallbackManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.home.TransactionUtils;
import com.mimevo.utils.RatingBarMenuFeedback;
import com.squareup.picasso.Target;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineScope;
import product.clicklabs.jugnoo.RazorpayBaseActivity;
import product.clicklabs.jugnoo.adapters.BadgesAdapter;
import product.clicklabs.jugnoo.adapters.BidsPlacedAdapter;
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter;
import product.clicklabs.jugnoo.adapters.RideTypesAdapter;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiCampaignAvailRequest;
import product.clicklabs.jugnoo.apis.ApiCampaignRequestCancel;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.ApiFetchUserAddress;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.apis.ApiFindADriver;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserMode;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.adapters.SpecialPickupItemsAdapter;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.DriverCallDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverNotFoundDialog;
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PaytmRechargeDialog;
import product.clicklabs.jugnoo.home.dialogs.PushDialog;
import product.clicklabs.jugnoo.home.dialogs.RateAppDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.SafetyInfoDialog;
import product.clicklabs.jugnoo.home.dialogs.SaveLocationDialog;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.trackinglog.TrackingLogHelper;
import product.clicklabs.jugnoo.newui.dialog.RewardsDialog;
import product.clicklabs.jugnoo.rentals.RentalStationAdapter;
import product.clicklabs.jugnoo.retrofit.model.NearbyPickupRegions;
import product.clicklabs.jugnoo.room.database.SearchLocationDB;
import product.clicklabs.jugnoo.t20.T20Ops;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.MapStateListener;
import product.clicklabs.jugnoo.utils.MarkerAnimation;
import product.clicklabs.jugnoo.utils.NonScrollGridView;
import product.clicklabs.jugnoo.utils.ProgressWheel;
import product.clicklabs.jugnoo.utils.SelectorBitmapLoader;
import product.clicklabs.jugnoo.utils.TouchableMapFragment;
import product.clicklabs.jugnoo.widgets.MySpinner;
import product.clicklabs.jugnoo.widgets.PrefixedEditText;

/**
 * Home screen activity that is its own handler for map readiness, clicks, dialogs, adapters and
 * coroutine scope, so any of these callbacks can arrive here in any order relative to the others.
 */
public class HomeActivity extends RazorpayBaseActivity implements AppInterruptHandler, SearchListAdapter.SearchListActionsHandler,
        OnMapReadyCallback, View.OnClickListener, BidsPlacedAdapter.Callback, ScheduleRideFragment.InteractionListener, RideTypesAdapter.OnSelectedCallback,
        SaveLocationDialog.SaveLocationListener, RentalStationAdapter.RentalStationAdapterOnClickHandler, RewardsDialog.ScratchCardRevealedListener, CoroutineScope, RideConfirmationDialog.RideRequestConfirmListener,
        DriverNotFoundDialog.RideRequestConfirmListener, DriverCallDialog.CallDriverListener, EditDropDialog.Callback, BadgesAdapter.BadgesClickListener, SafetyInfoDialog.Callback {

    /**
     * Static, so the value belongs to the class rather than to one instance and outlives a
     * recreated activity; readers must allow for it being null before the first location arrives.
     */
    public static Location myLocation;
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
    public static boolean isAppForeground;
    /**
     * Starts at -1 rather than the int default of 0, so code can tell the "never set" state apart
     * from any mode the rest of the code assigns, including 0.
     */
    public static int emergencyModeState = -1;
    RelativeLayout relativeLayout1;
    boolean flag1;
    TextView textView1;
    Marker marker1;
    private RelativeLayout relativeLayout2;
    private TextWatcher textWatcher;
    private ImageView imageView1;
    private ApiCampaignAvailRequest apiCampaignAvailRequest;
    RelativeLayout relativeLayout3;
    LinearLayout linearLayout1;
    TextView textView2;
    Marker marker2;
    private TextView textView3;
    private ConstraintLayout constraintLayout1;
    private ImageView imageView2;
    private Target target1;
    TextView textView4;
    RelativeLayout relativeLayout4;
    LinearLayout linearLayout2;
    Marker marker3;
    private TextView textView5;
    private ImageView imageView3;
    private ImageView imageView4;
    private String stringValue1;
    TextView textView6;
    RelativeLayout relativeLayout5;
    LinearLayout linearLayout3;
    Marker marker4;
    private Button button1;
    private TextView textView7;
    private ImageView imageView5;
    private int intValue1;
    TextView textView8;
    TextView textView9;
    LinearLayout linearLayout4;
    Marker marker5;
    private Button button2;
    private TextView textView10;
    ImageView imageView6;
    TextView textView11;
    DiscreteScrollView discreteScrollView;
    Polyline polyline1;
    private Button button3;
    private ApiCampaignRequestCancel apiCampaignRequestCancel;
    ProgressWheel progressWheel1;
    RelativeLayout relativeLayout6;
    LinearLayout linearLayout5;
    PolylineOptions polylineOptions1;
    private MySpinner spinner;
    private TextView textView12;
    Button button4;
    TextView textView13;
    RelativeLayout relativeLayout7;
    private boolean flag2;
    private TextView textView14;
    Polyline polyline2;
    Button button5;
    ImageView imageView7;
    RatingBarMenuFeedback ratingBarFeedback;
    private TextView textView15;
    Polyline polyline3;
    Button button6;
    ProgressWheel progressWheel2;
    TextView textView16;
    public boolean flag3;
    private TextView textView17;
    private TextView textView18;
    private Fragment fragment;
    Button button7;
    Button button8;
    TextView textView19;
    private RelativeLayout relativeLayout8;
    private TextView textView20;
    LinearLayout linearLayout6;
    LinearLayout linearLayout7;
    NonScrollGridView gridView;
    private TextView textView21;
    private TextView textView22;
    RelativeLayout relativeLayout9;
    ImageView imageView8;
    FeedbackReasonsAdapter feedbackReasonsAdapter;
    private TrackingLogHelper trackingLogHelper;
    TextView textView23;
    TextView textView24;
    BadgesAdapter badgesAdapter;
    private TextView textView25;
    private ApiFetchUserAddress apiFetchUserAddress;
    TextView textView26;
    TextView textView27;
    EditText editText1;
    boolean flag4;
    TextView textView28;
    TextView textView29;
    Button button9;
    private TransactionUtils transactionUtils;
    TextView textView30;
    TextView textView31;
    Button button10;
    Dialog dialog1;
    public RelativeLayout relativeLayout10;
    Button button11;
    TextView textView32;
    TextView textView33;
    Dialog dialog2;
    public RelativeLayout relativeLayout11;
    private Button button12;
    RecyclerView recyclerView1;
    RelativeLayout relativeLayout12;
    TextView textView34;
    PushDialog pushDialog;
    private FrameLayout frameLayout;
    private Button button13;
    private PaymentOptionDialog paymentOptionDialog;
    RideTypesAdapter rideTypesAdapter;
    RelativeLayout relativeLayout13;
    private TextView textView35;
    PromoCoupon promoCoupon;
    private Button button14;
    TextView textView36;
    RelativeLayout relativeLayout14;
    private TextView textView37;
    private DriverTipInteractor driverTipInteractor;
    Button button15;
    TextView textView38;
    RelativeLayout relativeLayout15;
    private TextView textView39;
    private boolean flag5;
    private RelativeLayout relativeLayout16;
    TextView textView40;
    Button button16;
    private TextView textView41;
    public ASSL screenScaler;
    private RecyclerView recyclerView2;
    private LinearLayout linearLayout8;
    TextView textView42;
    Button button17;
    private TextView textView43;
    private BidsPlacedAdapter bidsPlacedAdapter;
    private TextView textView44;
    /**
     * A java.util.Timer runs its tasks on its own background thread, so any view work its task
     * does must be handed back to the main thread.
     */
    Timer timer1;
    Dialog dialog3;
    RelativeLayout relativeLayout17;
    Button button18;
    private TextView textView45;
    private RelativeLayout relativeLayout18;
    private View view1;
    /**
     * Task for one of the timers; a TimerTask cannot be scheduled twice, so a fresh instance is
     * needed each time it is scheduled again.
     */
    TimerTask timerTask1;
    Dialog dialog4;
    ImageView imageView9;
    Button button19;
    private TextView textView46;
    private LinearLayout linearLayout9;
    private Button button20;
    ImageView imageView10;
    Button button21;
    private TextView textView47;
    private TextView textView48;
    Dialog dialog5;
    private Target target2;
    TextView textView49;
    ImageView imageView11;
    private TextView textView50;
    private TextView textView51;
    Runnable runnable1;
    RelativeLayout relativeLayout19;
    RelativeLayout relativeLayout20;
    private TextView textView52;
    private TextView textView53;
    RelativeLayout relativeLayout21;
    /**
     * A second Timer, with its own background thread, separate from the first.
     */
    Timer timer2;
    RelativeLayout relativeLayout22;
    RelativeLayout relativeLayout23;
    private TextView textView54;
    public boolean flag6;
    public boolean flag7;
    RelativeLayout relativeLayout24;
    TimerTask timerTask2;
    RelativeLayout relativeLayout25;
    LinearLayout linearLayout10;
    private RelativeLayout relativeLayout26;
    public boolean flag8;
    public int intValue2;
    RelativeLayout relativeLayout27;
    RelativeLayout relativeLayout28;
    TextView textView55;
    private RelativeLayout relativeLayout29;
    CallbackManager callbackManager;
    public int intValue3;
    TextView textView56;
    private LatLng latLng;
    RelativeLayout relativeLayout30;
    TextView textView57;
    private RelativeLayout relativeLayout31;
    TextView textView58;
    private RateAppDialog rateAppDialog;
    RelativeLayout relativeLayout32;
    TextView textView59;
    private View view2;
    public boolean flag9;
    ImageView imageView12;
    /**
     * A StringBuilder is mutable, so whatever fills it has to reset it before reuse or the text
     * carries over.
     */
    StringBuilder messageBuilder;
    TextView textView60;
    ImageView imageView13;
    private View view3;
    public SlidingBottomPanelV4 slidingBottomPanel;
    public boolean flag10;
    ImageView imageView14;
    /**
     * A third Timer; each live Timer keeps its thread until cancelled.
     */
    Timer timer3;
    TextView textView61;
    ImageView imageView15;
    private AnimationDrawable animationDrawable;
    ImageView imageView16;
    TimerTask timerTask3;
    private ProgressWheel progressWheel3;
    ImageView imageView17;
    private ImageView imageView18;
    private RecyclerView recyclerView3;
    LinearLayout linearLayout11;
    long timestamp1;
    TextView textView62;
    ImageView imageView19;
    private ImageView imageView20;
    /**
     * A LatLngBounds.Builder grows with each include call and has no reset, so a fresh builder is
     * needed for each new set of points; build() throws if no point was included.
     */
    private LatLngBounds.Builder boundsBuilder;
    private VehiclesTabAdapter vehiclesTabAdapter;
    LinearLayout linearLayout12;
    TextView textView63;
    PopupMenu popupMenu;
    private ImageView imageView21;
    private Polyline polyline4;
    EditText editText2;
    public DrawerLayout drawerLayout;
    Button button22;
    TextView textView64;
    private ImageView imageView22;
    private long timestamp2;
    private PolylineOptions polylineOptions2;
    private int intValue4;
    MenuBar menuBar;
    TextView textView65;
    ImageView imageView23;
    private ImageView imageView24;
    private ImageView imageView25;
    private SearchLocationDB searchLocationDB;
    TopBar topBar;
    TextView textView66;
    RelativeLayout relativeLayout33;
    private Button button23;
    private PokestopHelper pokestopHelper;
    private ImageView imageView26;
    private CardView cardView1;
    FABViewTest fabViewTest;
    LinearLayout linearLayout13;
    RelativeLayout relativeLayout34;
    private Button button24;
    ImageView imageView27;
    private LinearLayout linearLayout14;
    private TextView textView67;
    private Dialog dialog6;
    RelativeLayout relativeLayout35;
    private LinearLayout linearLayout15;
    RelativeLayout relativeLayout36;
    private Button button25;
    ImageView imageView28;
    private LinearLayout linearLayout16;
    private TextView textView68;
    private boolean flag11;
    RelativeLayout relativeLayout37;
    public RelativeLayout relativeLayout38;
    RelativeLayout relativeLayout39;
    private LinearLayout linearLayout17;
    ImageView imageView29;
    private TextView textView69;
    private ImageView imageView30;
    /**
     * Null until the map callback delivers it, so map work done earlier has to check it or wait.
     */
    public GoogleMap googleMap;
    private RelativeLayout relativeLayout40;
    ImageView imageView31;
    private TextView textView70;
    private TextView textView71;
    String stringValue2;
    private boolean flag12;
    TouchableMapFragment mapFragment;
    private RelativeLayout relativeLayout41;
    TextView textView72;
    private TextView textView73;
    private TextView textView74;
    public MapStateListener mapStateListener;
    private TextView textView75;
    RelativeLayout relativeLayout42;
    private TextView textView76;
    private TextView textView77;
    private TextView textView78;
    ScrollView scrollView;
    private boolean flag13;
    private View view4;
    private TextView textView79;
    private LinearLayout linearLayout18;
    private PaytmRechargeDialog paytmRechargeDialog;
    RelativeLayout relativeLayout43;
    private TextView textView80;
    LinearLayout linearLayout19;
    private CardView cardView2;
    private View view5;
    private PrefixedEditText prefixedEditText;
    private Animation animation;
    ImageView imageView32;
    boolean flag14;
    LinearLayout linearLayout20;
    private View view6;
    private Button button26;
    private CardView cardView3;
    private SelectorBitmapLoader selectorBitmapLoader;
    ImageView imageView33;
    boolean flag15;
    TextView textView81;
    private SpecialPickupItemsAdapter specialPickupItemsAdapter;
    private double doubleValue1;
    private ConstraintLayout constraintLayout2;
    private int intValue5;
    /**
     * Starts at 2.0 rather than the float default, so it has a usable value before any code
     * assigns it.
     */
    private float floatValue1 = 2.0F;
    /**
     * Explicitly starts at zero, the same as the float default.
     */
    private float floatValue2 = 0.0F;
    boolean flag16;
    DecimalFormat decimalFormat1;
    DecimalFormat decimalFormat2;
    /**
     * Holds the drawn lines; Polyline objects stay on the map until removed, so clearing this list
     * alone does not erase them.
     */
    ArrayList<Polyline> polylines;
    /**
     * Options list kept beside the drawn lines; the two lists only match if they are always
     * updated together.
     */
    ArrayList<PolylineOptions> polylineOptionsList;
    boolean flag17;
    boolean flag18;
    boolean flag19;
    boolean flag20;
    boolean flag21;
    public boolean flag22;
    private int intValue6;
    private int intValue7;
    private int intValue8;
    int requestLevelIndex;
    public boolean flag23;
    public boolean flag24;
    /**
     * Final with no initializer, so every constructor must assign it exactly once, or the class
     * does not compile.
     */
    public final int intValue9;
    private String stringValue3;
    private T20Ops t20Ops;
    private PlaceSearchListFragment.PlaceSearchMode placeSearchMode;
    private ArrayList<SearchResult> searchResults;
    private int intValue10;
    public float mapPadding;
    private boolean flag25;
    private String stringValue4;
    public ArrayList<NearbyPickupRegions.HoverInfo> hoverInfos;
    private String stringValue5;
    /**
     * Markers stay on the map until removed, so dropping them from this list alone leaves them
     * visible.
     */
    private ArrayList<Marker> markers1;
    /**
     * Marker options kept beside the markers; the two are only in step if they are updated
     * together.
     */
    private ArrayList<MarkerOptions> markerOptionsList;
    private float floatValue3;
    private HippoNotificationConfig hippoNotificationConfig;
    /**
     * One Gson instance can be reused for many conversions, so keeping it here saves building a
     * new one on every call.
     */
    public Gson gson;
    public Region activeRegion;
    private Runnable runnable2;
    String stringValue6;
    private boolean flag26;
    String stringValue7;
    String stringValue8;
    boolean flag27;
    /**
     * Boxed Integer, so it can be null; unboxing it while it is null throws NullPointerException.
     */
    Integer integerValue1;
    /**
     * Boxed, so it may be null; compare with equals rather than ==, since == checks identity
     * outside the small cached range.
     */
    private Integer integerValue2;
    String stringValue9;
    public boolean flag28;
    private float floatValue4;
    View.OnClickListener onClickListener;
    private boolean flag29;
    Runnable runnable3;
    boolean flag30;
    Runnable runnable4;
    private StreamClient streamClient;
    boolean flag31;
    private LogUpiResponse.LogUpiCallback logUpiCallback;
    private int intValue11;
    private Runnable runnable5;
    private ApiFindADriver apiFindADriver;
    private PartnerWithJugnooDialog partnerWithJugnooDialog;
    private PartnerWithJugnooDialog.Callback partnerWithJugnooCallback;
    private int intValue12;
    private ArrayList<Marker> markers2;
    private Runnable runnable6;
    private StreamClient.LocationStreamCallback locationStreamCallback;
    private MarkerAnimation.CallbackAnim markerAnimationCallback;
    private boolean flag32;
    long timestamp3;
    long timestamp4;
    long timestamp5;
    long timestamp6;
    boolean flag33;
    private DeepLinkAction deepLinkAction;
    private ApiFareEstimate apiFareEstimate;
    private ApiFetchWalletBalance apiFetchWalletBalance;
    private boolean flag34;
    private ArrayList<Marker> markers3;
    /**
     * A registered receiver has to be unregistered with this same reference, so replacing it while
     * registered leaves the old one active.
     */
    private BroadcastReceiver broadcastReceiver;
    private double doubleValue2;
    private Runnable runnable7;
    private HomeUtil homeUtil;
    private HomeUtil.SavedAddressState savedAddressState;
    private ArrayList<Integer> integerList;
    private CallbackPaymentOptionSelector callbackPaymentOptionSelector;
    /**
     * Boxed Integer, so it is null until set, and unboxing it in that state throws.
     */
    private Integer integerValue3;
    private int intValue13;
    private boolean flag35;
    private Runnable runnable8;
    private boolean flag36;
}
