package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/**
 * Helpers shared by the screens: amounts with their currency, and the kind of a media URL;
 * numbers compared and formatted, the keyboard, toasts, and intents to other apps.
 */
public class Utils {

	/**
	 * Grouping and decimal signs follow the device's locale, unlike getMoneyDecimalFormat: in
	 * English, 1250.5 gives "1,250.5" and 3.0 gives "3". This one instance is shared by every
	 * caller.
	 */
	private static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("#,##0.##");
	private static final double COMPARE_TOLERANCE = 1e-6;

	/** The symbol of an ISO 4217 currency code; the code itself when it has none, "" for none. */
	public static String getCurrencyPrefix(String currency) {
		if (currency == null || currency.trim().isEmpty()) {
			return "";
		}
		try {
			// Symbols are taken for English (India) whatever the device's locale. An unknown code
			// throws IllegalArgumentException and is shown as the caller gave it, untrimmed.
			return Currency.getInstance(currency.trim().toUpperCase(Locale.ENGLISH)).getSymbol(new Locale("en", "IN"));
		} catch (IllegalArgumentException e) {
			return currency;
		}
	}

	public static String formatCurrencyAmount(String currency, double amount) {
		return getCurrencyPrefix(currency) + AMOUNT_FORMAT.format(amount);
	}

	/** An amount the server sends as text; text that is not a number is shown as it is. */
	public static String formatCurrencyAmount(String currency, String amount) {
		try {
			// The amount must not be null: only a NumberFormatException is caught.
			return formatCurrencyAmount(currency, Double.parseDouble(amount.trim()));
		} catch (NumberFormatException e) {
			return getCurrencyPrefix(currency) + amount;
		}
	}

	/**
	 * An amount without grouping and with a dot, at most two decimals ("1234.5"): the form an
	 * amount is typed in and read back with Double.parseDouble.
	 */
	public static DecimalFormat getMoneyDecimalFormat() {
		// English symbols make the decimal sign a dot even where the locale uses a comma, so
		// Double.parseDouble can read the text back.
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	public static boolean isImageUrl(String url) {
		return hasExtension(url, ".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp");
	}

	public static boolean isVideoUrl(String url) {
		return hasExtension(url, ".mp4", ".3gp", ".webm", ".mkv", ".m3u8");
	}

	private static boolean hasExtension(String url, String... extensions) {
		if (url == null) {
			return false;
		}
		// The query and fragment are cut off before the test, and case is ignored: "A.JPG?w=200"
		// counts as an image.
		String path = url.split("[?#]")[0].toLowerCase(Locale.ENGLISH);
		for (String extension : extensions) {
			if (path.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/** The two buttons of a dialog: positive (retry, yes) and negative, with the button tapped. */
	public interface AlertCallBackWithButtonsInterface {
		void positiveClick(View view);

		void negativeClick(View view);
	}

	/**
	 * Two doubles compared as equal (0) when they differ by less than a millionth (a tenth of a
	 * metre in coordinates), else -1 or 1 as the first is smaller or larger.
	 */
	public static int compareDouble(double first, double second) {
		// The tolerance is absolute. A NaN on either side is never equal and compares as 1.
		if (Math.abs(first - second) < COMPARE_TOLERANCE) {
			return 0;
		}
		return first < second ? -1 : 1;
	}

	public static int compareFloat(float first, float second) {
		// Floats are widened first. Near 77, floats lie about 7.6e-6 apart, more than the
		// tolerance, so two distinct floats there never compare as equal.
		return compareDouble(first, second);
	}

	/** A distance in metres as "850 m" below a kilometre, else as "12.3 km". */
	public static String formatDistance(double metres) {
		if (metres < 1000) {
			// The test is on the unrounded value, so 999.6 m shows as "1000 m".
			return Math.round(metres) + " m";
		}
		// "0.#" drops a zero tenth: 1000 m gives "1 km" and 12345 m gives "12.3 km".
		return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(metres / 1000) + " km";
	}

	/** The distance unit a fare per distance is shown in: the server's ("km", "mile"), km without one. */
	public static String getDistanceUnitLabel(String distanceUnit) {
		return distanceUnit == null || distanceUnit.trim().isEmpty() ? "km" : distanceUnit.trim();
	}

	/** A name from the server with its underscores and runs of spaces as single spaces. */
	public static String cleanText(String text) {
		return text == null ? "" : text.replaceAll("[_\\s]+", " ").trim();
	}

	/** Each word of a name begun with a capital ("rental package" becomes "Rental Package"). */
	public static String formatName(String name) {
		StringBuilder formatted = new StringBuilder(name.length());
		boolean wordStart = true;
		for (char c : name.toCharArray()) {
			formatted.append(wordStart ? Character.toUpperCase(c) : c);
			// Only the first letter of each word changes and the rest is kept: "rental PACKAGE"
			// becomes "Rental PACKAGE". A null name throws.
			wordStart = Character.isWhitespace(c);
		}
		return formatted.toString();
	}

	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Hides the keyboard of the view in focus, else of the activity's window. */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// The decor view stands in when nothing has focus, so there is still a window token to
		// hide the keyboard from.
		hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the app's service of the given class name is running. */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** Opens a web address in the app that shows it (the browser). */
	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Opens the dialer with the number, for the rider to place the call. */
	public static void openCallIntent(Activity activity, String phoneNumber) {
		// ACTION_DIAL only fills in the dialer and needs no call permission. fromParts encodes
		// characters such as "#" in the number.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
	}

	/** Ends the app's process once its activities are finished, so the next start begins afresh. */
	public static void onAppExit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * An amount with its currency: the currency's sign the server sent, else the sign of its ISO
	 * code ("₹1,250.5").
	 */
	public static String formatCurrencyAmount(double amount, String currencyCode, String currency) {
		return currency != null && !currency.trim().isEmpty() ? currency + AMOUNT_FORMAT.format(amount)
				: formatCurrencyAmount(currencyCode, amount);
	}

	/** An amount shown at most to two decimals, grouped ("1,250.5"). */
	public static DecimalFormat getDecimalFormat() {
		// This is the shared instance, so a change a caller makes to it alters every amount
		// formatted here.
		return AMOUNT_FORMAT;
	}

	/** A toast shown for the duration given (Toast.LENGTH_SHORT or LENGTH_LONG). */
	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
