package product.clicklabs.jugnoo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss" in UTC, or ISO "yyyy-MM-ddTHH:mm:ss.SSSZ"),
 * turned into the phone's time zone and into the texts the screens show.
 */
public class DateOperations {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** A server date-time in UTC as the same "yyyy-MM-dd HH:mm:ss" text in the phone's time zone. */
	public static String utcToLocal(String utcTime) {
		SimpleDateFormat utcFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The 'T' of the ISO form becomes a space so both server forms parse; parse stops once
			// the pattern is used up, so the ".SSSZ" after the seconds is not read.
			Date date = utcFormat.parse(utcTime.replace('T', ' '));
			// No time zone is set here, so this formats in the phone's default zone.
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(date);
		} catch (ParseException e) {
			// An unreadable date comes back as it was given, unconverted.
			return utcTime;
		}
	}

	/** The instant of a local "yyyy-MM-dd HH:mm:ss" in milliseconds since 1970; 0 when unreadable. */
	public static long getMilliseconds(String localTime) {
		try {
			// Parsed in the phone's default zone, which is the zone utcToLocal writes in.
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).parse(localTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** "05 Mar, 2024" from a local "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate(String localTime) {
		return reformat(localTime, "dd MMM, yyyy");
	}

	/** "08:00 PM" from a local "yyyy-MM-dd HH:mm:ss". */
	public static String formatTimeOfDay(String localTime) {
		return reformat(localTime, "hh:mm a");
	}

	private static String reformat(String localTime, String pattern) {
		try {
			Date date = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).parse(localTime);
			return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
		} catch (ParseException e) {
			// An unreadable date is shown as it came rather than left blank.
			return localTime;
		}
	}
	/** "10:00 AM" from a time of day "HH:mm:ss"; with seconds, "10:00:30 AM". */
	public static String formatTime(String time, boolean withSeconds) {
		try {
			// Only the time of day is read back out; the day the parsed Date falls on is not used.
			Date date = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time);
			return new SimpleDateFormat(withSeconds ? "hh:mm:ss a" : "hh:mm a", Locale.ENGLISH).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
