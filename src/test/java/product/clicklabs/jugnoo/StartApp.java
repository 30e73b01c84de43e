package product.clicklabs.jugnoo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;
import mapsrenderer.MapsRenderer;

/**
 * The start (README): runs the app the way a device does, from its launcher intent, under Robolectric
 * against the API server stand-in, following a script of a user's steps, one a line, and prints after
 * each step what the screen shows. Steps:
 * <pre>
 * tap ID|TEXT            taps the view (a list row: its row; a screen opened over another first)
 * type ID|HINT TEXT      types into a field
 * back                   presses back                           map LAT LNG         drags the map there
 * wait SECONDS [real]    lets time pass                         server METHOD ARGS  the stand-in's step
 * location LAT LNG       the device's position fix (the device allows the app its location, GPS on)
 * push MESSAGE           the app's push service (GCMIntentService) gets a push, as FCM hands it over
 * scan TEXT              zxing's scanner reads a QR code of that text and hands it back to the screen in front
 * (a popup window shown, e.g. a popup menu, is printed and takes taps)
 * </pre>
 * An argument {METHOD ARGS} is replaced by what the stand-in's method answers (e.g. {otpSentTo 9876543210}).
 * The script is the file named by the setting "script", else start-example.txt. Left out of the plain
 * test run; the job tests run their steps through it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * A token is a {METHOD ARGS} call, a "quoted" text that may hold spaces, or a bare word.
	 * Neither braces nor quotes nest.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\{[^}]*\\}|\"[^\"]*\"|\\S+");

	private ApiServer server;
	/**
	 * Kept in step with requestCodes: each is pushed and popped together with the other. The
	 * screen in front is at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	/**
	 * Holds -1 for a screen not started for a result. Such a screen hands back nothing when it
	 * finishes.
	 */
	private final Deque<Integer> requestCodes = new ArrayDeque<>();
	private final StringBuilder output = new StringBuilder();
	/**
	 * Counts the toasts already printed, so each toast is printed once.
	 */
	private int toastsShown;
	/**
	 * Holds the players created since the last print. It is cleared after each print.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

	@Test
	public void start() throws Exception {
		// A fixed port, 8090 unless the setting "server.port" names another.
		ApiServer server = new ApiServer(Integer.getInteger("server.port", 8090));
		server.start();
		System.setProperty("server.url", server.getUrl());
		try {
			String script = System.getProperty("script");
			List<String> steps;
			if (script == null) {
				try (InputStream in = StartApp.class.getResourceAsStream("/start-example.txt")) {
					// Lines are split on "\n" only. Each step trims its line, so a trailing "\r"
					// does no harm.
					steps = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
				}
			} else {
				steps = Files.readAllLines(Paths.get(script));
			}
			StartApp start = against(server);
			start.launch();
			for (String step : steps) {
				start.step(step);
			}
			start.finish();
		} finally {
			server.stop();
		}
	}

	/** A start against the given stand-in; {@link #launch()} opens the launcher. */
	public static StartApp against(ApiServer server) {
		StartApp start = new StartApp();
		start.server = server;
		return start;
	}

	/** Opens the app from its launcher intent and prints the first screen; returns what it printed. */
	@SuppressWarnings("unchecked")
	public String launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MapsRenderer.install(context);
		// Permissions are granted and GPS is switched on before the launcher opens, so the first
		// screen already sees location allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the device's sounds each play a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records each player so that show() can list the sounds played in a step.
		ShadowMediaPlayer.setCreateListener((player, sound) -> sounds.add(sound));
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// -1: the launcher was not started for a result.
		open((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher, -1);
		settle();
		return show("launcher");
	}

	/** Runs the steps in turn; returns what the screen shows after the last. */
	public String run(String... steps) throws Exception {
		String shown = "";
		for (String step : steps) {
			shown = step(step);
		}
		return shown;
	}

	/** Closes the screens still open, the front first: their receivers catch no later test's broadcasts. */
	public void finish() {
		// Only the front screen is resumed. Those behind were already paused and stopped when a
		// screen opened over them.
		for (boolean inFront = true; !activities.isEmpty(); inFront = false) {
			ActivityController<? extends Activity> screen = activities.pop();
			requestCodes.pop();
			(inFront ? screen.pause().stop() : screen).destroy();
		}
	}

	/** All that was printed since the start. */
	public String output() {
		return output.toString();
	}

	public Activity front() {
		return activities.peek().get();
	}

	/** Runs one line of a script and prints what the screen shows after it; returns that. */
	public String step(String line) throws Exception {
		List<String> args = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(line.trim());
		while (matcher.find()) {
			args.add(argument(matcher.group()));
		}
		if (args.isEmpty() || args.get(0).startsWith("#")) {
			return "";
		}
		switch (args.get(0)) {
			case "tap":
				tap(find(args.get(1)));
				break;
			case "type":
				EditText field = (EditText) find(args.get(1));
				field.setError(null); // as keys typed clear it
				field.setText(args.get(2));
				break;
			case "back":
				Dialog dialog = dialog();
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					front().onBackPressed();
				}
				break;
			case "map":
				dragMap(Double.parseDouble(args.get(1)), Double.parseDouble(args.get(2)));
				break;
			case "wait":
				// Each pass moves the main looper 100 ms and sleeps 10 ms, or 100 ms with "real".
				// For example, "wait 2" takes 20 passes and about 0.2 s of real time, while "wait
				// 2 real" takes about 2 s. The time rounds up to whole 100 ms passes: "wait 0.25"
				// runs 3 passes.
				long nap = args.size() > 2 && args.get(2).equals("real") ? 100 : 10; // the app's timers (java.util.Timer) keep the real time
				for (long ms = (long) (Double.parseDouble(args.get(1)) * 1000); ms > 0; ms -= 100) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(nap);
					follow();
				}
				break;
			case "location":
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(args.get(1)));
				fix.setLongitude(Double.parseDouble(args.get(2)));
				// The fix carries both the wall time and the elapsed-realtime stamp, as a fix from
				// a device does.
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(front().getSystemService(LocationManager.class)).simulateLocation(fix);
				break;
			case "push":
				// The push is handled on the test thread, with its text in the extra "message".
				Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", args.get(1)))
						.create().handleIntent();
				break;
			case "scan":
				// Delivered to the front screen under zxing's request code, with the extras its
				// scanner returns.
				shadowOf(front()).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
						new Intent().putExtra("SCAN_RESULT", args.get(1)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
				break;
			case "server":
				Object answer = callServer(args.subList(1, args.size()));
				// A method returning void answers null, and nothing is printed.
				if (answer != null) {
					print("    stand-in answers: " + answer);
				}
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
		settle();
		return show(line.trim());
	}

	private String argument(String token) throws Exception {
		if (token.startsWith("{")) {
			// The words inside the braces are split on whitespace; quotes inside are not stripped.
			// A null answer becomes the text "null".
			return String.valueOf(callServer(Arrays.asList(token.substring(1, token.length() - 1).trim().split("\\s+"))));
		}
		return token.startsWith("\"") ? token.substring(1, token.length() - 1) : token;
	}

	/** Calls the stand-in's public method of that name and number of arguments, converting each. */
	private Object callServer(List<String> args) throws Exception {
		// Matching is by name and argument count only. With two overloads of the same count,
		// whichever getMethods lists first is called, and Java gives that list no fixed order.
		for (Method method : ApiServer.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(args.get(0)) || types.length != args.size() - 1) {
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String arg = args.get(i + 1);
				// Primitive int, long, double and boolean parameters are parsed; Boolean.valueOf
				// reads anything other than "true" as false. Every other type gets the text
				// itself, and "null" becomes null.
				values[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == long.class ? Long.valueOf(arg)
						: types[i] == double.class ? Double.valueOf(arg) : types[i] == boolean.class ? Boolean.valueOf(arg)
						: "null".equals(arg) ? null : arg;
			}
			return method.invoke(server, values);
		}
		throw new IllegalArgumentException("the stand-in has no step " + args);
	}

	/**
	 * Runs the main thread while the server answers on its own threads, and follows the screens opened.
	 * Robolectric draws no frames: each pass steps the views' scrolls (a drawer, a sliding panel) as one would.
	 */
	private void settle() throws InterruptedException {
		// 40 passes of 50 ms give 2 s of looper time per step and at least 0.4 s of real time for
		// the server's threads.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			// Screens started by a response open within the same settle.
			follow();
			// Stands in for drawing, which would otherwise drive the views' scroll animations.
			computeScroll(front().getWindow().getDecorView());
		}
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				computeScroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Opens the screens the app started, and closes the finished ones, handing back their results. */
	private void follow() {
		// Robolectric hands the started screens back latest first: they open in the order started
		Deque<ShadowActivity.IntentForResult> startedInOrder = new ArrayDeque<>();
		// The same start sits in both of Robolectric's queues. Taking it from the plain queue too
		// keeps the two queues in step.
		for (ShadowActivity.IntentForResult next; (next = shadowOf(front()).getNextStartedActivityForResult()) != null; ) {
			shadowOf(front()).getNextStartedActivity();
			startedInOrder.push(next);
		}
		for (ShadowActivity.IntentForResult started : startedInOrder) {
			Intent intent = started.intent;
			// An intent with no component names no screen of the app, so it is only printed.
			if (intent.getComponent() == null) {
				print("    opens outside the app: " + intent);
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// Each newly opened screen stops the one in front before it, including when one
				// pass opens several.
				activities.peek().pause().stop();
				open(screen, intent, started.requestCode);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// The bottom screen is never popped, even when it is finishing.
		while (activities.size() > 1 && front().isFinishing()) {
			ActivityController<? extends Activity> finished = activities.pop();
			int requestCode = requestCodes.pop();
			ShadowActivity shadow = shadowOf(finished.get());
			finished.pause().stop().destroy();
			// A result goes back only to a screen started with a request code of 0 or more, as on
			// Android.
			if (requestCode >= 0) {
				shadowOf(front()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			// The screen below comes back through restart, then resume.
			activities.peek().restart().resume();
		}
	}

	private void open(Class<? extends Activity> screen, Intent intent, int requestCode) {
		// setup() runs the screen through create, start, resume and visible.
		activities.push(Robolectric.buildActivity(screen, intent).setup());
		requestCodes.push(requestCode);
	}

	/** The dialog in front, if one shows (not one of a screen behind the one in front). */
	private Dialog dialog() {
		// This list keeps dialogs once shown, so each one is checked for still showing. The newest
		// is checked first.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			// Unwraps themed wrappers to reach the owning screen. A dialog with no owning screen
			// counts as in front.
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == front())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The popup windows shown (a popup menu's list). */
	@SuppressWarnings("unchecked")
	private static List<View> popups() {
		List<View> popups = new ArrayList<>();
		try {
			// WindowManagerGlobal is hidden API. PopupDecorView is the root class of PopupWindow,
			// matched by its simple name.
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			for (View view : (List<View>) global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null))) {
				if (view.isShown() && view.getClass().getSimpleName().equals("PopupDecorView")) {
					popups.add(view);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return popups;
	}

	/**
	 * The shown view with that id name, text or hint: in the dialog in front first, then a popup, then
	 * the screen, on which the last fragment shown (opened over the rest) comes first.
	 */
	private View find(String what) {
		// This is 0 when no id has that name; then only text, hint and description can match.
		int id = front().getResources().getIdentifier(what, "id", front().getPackageName());
		Dialog dialog = dialog();
		View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), id, what);
		for (View popup : popups()) {
			// The dialog wins over popups, and the first popup that matches wins over later ones.
			found = found != null ? found : find(popup, id, what);
		}
		List<Fragment> fragments = front() instanceof FragmentActivity
				? ((FragmentActivity) front()).getSupportFragmentManager().getFragments() : new ArrayList<>();
		// Only the last shown fragment is searched. If it holds no match, the search falls back to
		// the whole window.
		for (int i = fragments.size() - 1; found == null && i >= 0; i--) {
			View shown = fragments.get(i).getView();
			if (shown != null && shown.isShown()) {
				found = find(shown, id, what);
				break;
			}
		}
		if (found == null) {
			found = find(front().getWindow().getDecorView(), id, what);
		}
		if (found == null) {
			throw new IllegalArgumentException("nothing shown is " + what);
		}
		return found;
	}

	private static View find(View view, int id, String what) {
		// A GONE or INVISIBLE view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches by id, content description or text, and by hint only while the text is empty.
		// The first match in depth-first order wins.
		if ((id != 0 && view.getId() == id) || what.contentEquals(String.valueOf(view.getContentDescription()))
				|| (view instanceof TextView && (what.contentEquals(((TextView) view).getText())
				|| (((TextView) view).getText().length() == 0 && what.contentEquals(String.valueOf(((TextView) view).getHint())))))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, what);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap lands on the view or the nearest parent that takes taps; a list's row is its item. */
	private static void tap(View view) {
		for (View at = view; at != null; ) {
			ViewParent parent = at.getParent();
			// A row with its own click handling takes the tap before its list sees it.
			if (at.isClickable() || at.hasOnClickListeners()) { // a row taking its own taps, too
				at.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				return;
			}
			at = parent instanceof View ? (View) parent : null;
		}
		throw new IllegalArgumentException("nothing takes a tap on " + view);
	}

	/** Drags the map of the screen in front so that its camera comes to the given point, as a finger does. */
	private void dragMap(double latitude, double longitude) {
		View map = front().findViewById(front().getResources().getIdentifier("map", "id", front().getPackageName()));
		CameraPosition camera = MapsRenderer.cameraShown(map);
		// The world's width in pixels at this zoom. With density 2 at zoom 15 it is 256·2·32768 =
		// 16,777,216 px.
		double worldPx = 256 * front().getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
		// In that world, 0.001° of longitude comes to 0.001/360·16,777,216 ≈ 46.6 px.
		float dx = (float) ((longitude - camera.target.longitude) / 360 * worldPx);
		// Mercator y grows southward, so a target to the north gives a negative dy.
		float dy = (float) ((mercatorY(latitude) - mercatorY(camera.target.latitude)) * worldPx);
		long down = SystemClock.uptimeMillis();
		// The finger moves opposite to the camera. It runs from (0,0) in ten moves 16 ms apart and
		// lifts at 176 ms.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 1; i <= 10; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, -dx * i / 10, -dy * i / 10, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, -dx, -dy, 0));
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		// The y runs from 0 at the top to 1 at the bottom of the world, with the equator at 0.5.
		// At ±90° it is infinite.
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/**
	 * Prints what the screen shows: the visible texts (an image taking taps: its description; a video: its path; a field's
	 * error), the dialog in front, new toasts, the sounds played and the map.
	 */
	private String show(String step) {
		StringBuilder shown = new StringBuilder("\n=== " + step + "\n[" + front().getClass().getSimpleName() + "]\n");
		texts(front().getWindow().getDecorView(), shown);
		Dialog dialog = dialog();
		if (dialog != null) {
			shown.append("  dialog:\n");
			texts(dialog.getWindow().getDecorView(), shown);
		}
		for (View popup : popups()) {
			shown.append("  popup:\n");
			texts(popup, shown);
		}
		// One line is printed for each toast shown since the last print.
		for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++) {
			shown.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (ShadowMediaPlayer sound : sounds) {
			// Only players created in this step count, and only once started, finished or
			// released.
			if (sound.getState() == ShadowMediaPlayer.State.STARTED || sound.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
					|| sound.getState() == ShadowMediaPlayer.State.END) {
				shown.append("  sound: ").append(front().getResources().getResourceEntryName(sound.getSourceResId())).append('\n');
			}
		}
		sounds.clear();
		// A screen without a "map" view prints no map lines.
		int mapId = front().getResources().getIdentifier("map", "id", front().getPackageName());
		View map = mapId == 0 ? null : front().findViewById(mapId);
		CameraPosition camera = map == null ? null : MapsRenderer.cameraShown(map);
		if (camera != null) {
			// Five decimals of a degree come to about 1.1 m of latitude.
			shown.append(String.format("  map: camera %.5f,%.5f zoom %.1f\n", camera.target.latitude, camera.target.longitude, camera.zoom));
			for (MarkerOptions marker : MapsRenderer.markersShown(map)) {
				if (marker.isVisible()) {
					shown.append(String.format("    marker %.5f,%.5f %s\n", marker.getPosition().latitude,
							marker.getPosition().longitude, marker.getTitle() == null ? "" : marker.getTitle()));
				}
			}
			for (PolylineOptions polyline : MapsRenderer.polylinesShown(map)) {
				shown.append("    polyline of ").append(polyline.getPoints().size()).append(" points\n");
			}
		}
		print(shown.toString());
		return shown.toString();
	}

	private static void texts(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
			// An empty field with a hint prints the hint in parentheses.
			if (textView.getText().length() > 0 || textView.getHint() != null) {
				shown.append("    [").append(kind).append("] ").append(textView.getText().length() > 0
						? textView.getText() : "(" + textView.getHint() + ")").append('\n');
			}
			if (textView.getError() != null) {
				shown.append("      error: ").append(textView.getError()).append('\n');
			}
		} else if (view instanceof VideoView) {
			shown.append("    [video] ").append(shadowOf((VideoView) view).getVideoPath()).append('\n');
		} else if (view instanceof ImageView && view.getContentDescription() != null && view.hasOnClickListeners()) {
			shown.append("    [image] ").append(view.getContentDescription()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}

	/**
	 * Kept in output for callers, and also echoed to the console.
	 */
	private void print(String text) {
		output.append(text).append('\n');
		System.out.println(text);
	}
}
