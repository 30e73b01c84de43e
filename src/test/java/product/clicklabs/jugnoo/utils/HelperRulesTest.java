/*
 * Plain JVM checks of helper rules; some tests change the default locale or time zone, and restore
 * sets both back after each test.
 */
package product.clicklabs.jugnoo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

/** The number, currency, distance and date rules of Utils and DateOperations. */
public class HelperRulesTest {

	/**
	 * Captured when JUnit builds the instance for a test, before that test changes anything.
	 */
	private final Locale locale = Locale.getDefault();
	private final TimeZone timeZone = TimeZone.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(timeZone);
	}

	@Test
	public void compareDoubleTakesRoundingAsEqualButNotAnotherPlace() {
		// 0.1 + 0.2 is 0.30000000000000004 in binary floating point yet compares equal to 0.3,
		// while a gap of 0.0001 or 0.00001 does not.
		assertEquals(0, Utils.compareDouble(0.1 + 0.2, 0.3));
		assertEquals(-1, Utils.compareDouble(30.75, 30.7501));
		assertEquals(1, Utils.compareDouble(0.00001, 0));
	}

	@Test
	public void moneyFormatReadsBackWithParseDoubleInAnyLocale() {
		Locale.setDefault(Locale.GERMANY);
		// Under the German locale the decimal separator stays a dot and no grouping is added, so
		// Double.parseDouble can read the text back.
		assertEquals("1234.5", Utils.getMoneyDecimalFormat().format(1234.5));
		assertEquals("80", Utils.getMoneyDecimalFormat().format(100 * 0.8));
	}

	@Test
	public void amountTextIsFormattedWhenANumberAndShownAsItIsOtherwise() {
		// The text form is trimmed and parsed, so it formats like the number 1250.5.
		assertEquals(Utils.formatCurrencyAmount("INR", 1250.5), Utils.formatCurrencyAmount("INR", " 1250.50"));
		assertEquals(Utils.getCurrencyPrefix("INR") + "n/a", Utils.formatCurrencyAmount("INR", "n/a"));
	}

	@Test
	public void distanceInMetresBelowAKilometreElseInKilometres() {
		// 849.6 rounds to 850 and stays in metres; 12345 becomes 12.3 km with one decimal.
		assertEquals("850 m", Utils.formatDistance(849.6));
		assertEquals("12.3 km", Utils.formatDistance(12345));
	}

	@Test
	public void serverTimeInUtcComesBackAsItsInstant() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// The instant of 14:30 UTC on 5 March 2024 in epoch milliseconds, whatever the zone in
		// between; text that does not parse gives 0.
		assertEquals(1709649000000L, DateOperations.getMilliseconds(DateOperations.utcToLocal("2024-03-05T14:30:00.000Z")));
		assertEquals(0, DateOperations.getMilliseconds("soon"));
	}
}
