package product.clicklabs.jugnoo.utils;

import android.view.View;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Helpers shared by the screens: amounts with their currency, and the kind of a media URL.
 */
public class Utils {

	private static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("#,##0.##");

	/** The symbol of an ISO 4217 currency code; the code itself when it has none, "" for none. */
	public static String getCurrencyPrefix(String currency) {
		if (currency == null || currency.trim().isEmpty()) {
			return "";
		}
		try {
			return Currency.getInstance(currency.trim().toUpperCase(Locale.ENGLISH)).getSymbol(new Locale("en", "IN"));
		} catch (IllegalArgumentException e) {
			return currency;
		}
	}

	public static String formatCurrencyAmount(String currency, double amount) {
		return getCurrencyPrefix(currency) + AMOUNT_FORMAT.format(amount);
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
}
