/*
 * Tests DateHelper's market-hour, minute and date helpers, Helper's symbol and number parsers,
 * Stock's market checks, and MyDate.equals, all with fixed inputs. The marketIsOpen call with a
 * null zone and the first marketIsOpenWithOverMarket check depend on today's day of week, so their
 * expected value is worked out from getCurrentDayOfWeek.
 */
package com.brivotra.bp.tool;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.brivotra.bp.database.Stock;

class ToolTest {

	@Test
	void marketHoursAreExclusiveBounds() {
		TimeZone zone = TimeZone.getTimeZone("America/New_York");
		// Both bounds are exclusive (9:30 and 15:59 closed, 9:31 and 15:58 open), and these four
		// are expected on any day.
		assertFalse(DateHelper.marketIsOpen("9:30", zone));
		assertTrue(DateHelper.marketIsOpen("9:31", zone));
		assertTrue(DateHelper.marketIsOpen("15:58", zone));
		assertFalse(DateHelper.marketIsOpen("15:59", zone));
		int day = DateHelper.getCurrentDayOfWeek();
		boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
		// With a null zone the answer is expected to follow the weekday, so it is compared with
		// today's.
		assertEquals(weekday, DateHelper.marketIsOpen("12:00", null));
		// The extended window is open up to 16:04 and closed at 16:05, and it does not open at
		// 9:30.
		assertEquals(weekday, DateHelper.marketIsOpenWithOverMarket("16:04"));
		assertFalse(DateHelper.marketIsOpenWithOverMarket("16:05"));
		assertFalse(DateHelper.marketIsOpenWithOverMarket("9:30"));
	}

	@Test
	void minuteConversions() {
		// Minutes since midnight: 9 × 60 + 45 = 585, with the date part ignored.
		assertEquals(585, DateHelper.convertDateTimeIntoMinsWithoutYMD("2020-01-02 09:45:00"));
		assertEquals(585, DateHelper.convertTimeIntoMinsWithoutYMD("09:45"));
		// 545 = 9 × 60 + 5 gives 09:05, zero-padded.
		assertEquals("09:05", DateHelper.convertMinsWithoutYMDIntoTime(545));
		// The result carries a .0 fraction; input without seconds is accepted too, with 09:59
		// rolling over to 10:00.
		assertEquals("2016-01-22 09:31:00.0", DateHelper.addOneMin("2016-01-22 09:30:00"));
		assertEquals("2016-01-22 10:00:00.0", DateHelper.addOneMin("2016-01-22 09:59"));
		// Strictly greater: 15:00:00 against 15:00 is false.
		assertTrue(DateHelper.dateTimeIsGreater("2016-01-22 15:01:00", "15:00"));
		assertFalse(DateHelper.dateTimeIsGreater("2016-01-22 15:00:00", "15:00"));
	}

	@Test
	void dateComparisons() {
		// A trailing .0 is ignored, but one minute or one day apart is not equal.
		assertTrue(DateHelper.isEqual("2016-01-22 09:30:00", "2016-01-22 09:30:00.0"));
		assertFalse(DateHelper.isEqual("2016-01-22 09:30:00", "2016-01-22 09:31:00"));
		assertFalse(DateHelper.isEqual("2016-01-22 09:30:00", "2016-01-23 09:30:00"));
		assertTrue(DateHelper.isSameDay("2016-01-22 09:30:00", "2016-01-22 16:00"));
		assertFalse(DateHelper.isSameDay("2016-01-22 09:30:00", "2016-01-23 09:30:00"));
		// These dates are MM/dd/yyyy; only a strictly later second date returns true.
		assertTrue(DateHelper.timeTwoIsGreater("01/22/2016", "01/23/2016"));
		assertFalse(DateHelper.timeTwoIsGreater("01/22/2016", "01/22/2016"));
		assertFalse(DateHelper.timeTwoIsGreater("01/23/2016", "01/22/2016"));
	}

	@Test
	void dateParsing() throws Exception {
		// A month abbreviation and day become MM-dd, zero-padded; an ISO date string gives null.
		assertEquals("03-05", DateHelper.parseDate("Mar 5"));
		assertNull(DateHelper.parseDate("2016-03-05"));
		assertEquals(Calendar.FRIDAY, DateHelper.getCurrentDayOfWeek("2016-01-22 09:30", "yyyy-MM-dd HH:mm"));
		SimpleDateFormat expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The two-digit year must give the same millis as the full-year parse made here with
		// SimpleDateFormat.
		assertEquals(expected.parse("2016-01-22 09:30:00").getTime(), DateHelper.dateToMillisWithoutYMD("16-01-22 09:30:00"));
	}

	@Test
	void symbolParsers() {
		// gParser maps Yahoo-style and plain index names to Google's, .INX for the S&P forms, and
		// leaves stock symbols as they are; yParser goes back the other way.
		assertEquals(".INX", Helper.gParser("^GSPC"));
		assertEquals(".INX", Helper.gParser("SPX"));
		assertEquals("VIX", Helper.gParser("^VIX"));
		assertEquals(".IXIC", Helper.gParser("NASDAQ"));
		assertEquals(".XAN", Helper.gParser("^XAN"));
		assertEquals("AAPL", Helper.gParser("AAPL"));
		assertEquals("^GSPC", Helper.yParser(".INX"));
		assertEquals("^VIX", Helper.yParser("VIX"));
		assertEquals("^DJI", Helper.yParser("DJ"));
		assertEquals("^XAN", Helper.yParser(".XAN"));
		assertEquals("AAPL", Helper.yParser("AAPL"));
		// Every form of an index maps to one plain name, and the dot of a share class is dropped.
		assertEquals("SPX", Helper.stickerNameCheck("^GSPC"));
		assertEquals("SPX", Helper.stickerNameCheck(".INX"));
		assertEquals("DJ", Helper.stickerNameCheck(".DJI"));
		assertEquals("NASDAQ", Helper.stickerNameCheck("^IXIC"));
		assertEquals("BRKB", Helper.stickerNameCheck("BRK.B"));
	}

	@Test
	void numbersAndMarkets() {
		// A sign and a fraction are allowed, but the number must start with a digit and carry no
		// suffix, so .5, 1.5B and the empty string fail.
		assertTrue(Helper.isNumeric("-12.5"));
		assertTrue(Helper.isNumeric("600000"));
		assertFalse(Helper.isNumeric("1.5B"));
		assertFalse(Helper.isNumeric(".5"));
		assertFalse(Helper.isNumeric(""));
		// Prefix case is ignored, but SHOP and HKG fail, so a prefix alone is not enough.
		assertTrue(Stock.isChineseStock("sh600000"));
		assertTrue(Stock.isChineseStock("SZ000001"));
		assertFalse(Stock.isChineseStock("SHOP"));
		assertFalse(Stock.isChineseStock("hk00700"));
		assertTrue(Stock.isHKStock("HK0700"));
		assertFalse(Stock.isHKStock("HKG"));
		assertFalse(Stock.isHKStock("600000"));
	}

	@Test
	void myDateEqualsComparesParts() {
		MyDate a = new MyDate(), b = new MyDate();
		a.year = b.year = "2016";
		a.month = b.month = "01";
		a.day = "22";
		b.day = "22";
		a.hour = b.hour = 9;
		assertEquals(a, b);
		b.min = 1;
		assertNotEquals(a, b);
		b.min = 0;
		b.day = "23";
		assertNotEquals(a, b);
		// A plain Date with the same getTime value is expected not to equal a MyDate.
		assertNotEquals(a, new java.util.Date(a.getTime()));
	}
}
