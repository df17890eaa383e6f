/*
 * Checks the Stock, GStock, YStock, SStock and HKStock calls for Sina, Hong Kong and Google
 * quotes, price histories and minute data. Expected values come from the CSV rows that the local
 * market-data server answers from. The tests also cover the bars built by
 * setNumberOfTimePerRecordTo and the merge of a live price into history. Stock.isRealTimeGoogle
 * and Stock.isDayGoogle are static switches shared across tests, so yahooAgain resets both to
 * false after each test, which keeps Yahoo the default for the next one.
 */
package com.brivotra.bp.database;

import static com.brivotra.bp.database.StandInData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Google, Sina and CNBC jobs, through the market-data stand-in (stubs/start).
 */
class GoogleSinaTest {

	@AfterEach
	void yahooAgain() {
		Stock.isRealTimeGoogle = false;
		Stock.isDayGoogle = false;
	}

	@Test
	void realTimeQuotes() throws Exception {
		// vix is expected to be looked up under ^VIX's rows; field 1 of a quote is the price.
		assertEquals(newest("^VIX")[4], Stock.getSingleRealTimeQuote("vix")[1]);

		// Sina quotes are expected as {time, price, name}: Shanghai at 15:00 and Hong Kong at
		// 16:00 of the newest date.
		String[] sh = Stock.getSingleRealTimeQuote("sh600000");
		assertArrayEquals(new String[] { newest("sh600000")[0] + " 15:00:00", newest("sh600000")[4], info("sh600000")[0] }, sh);
		String[] hk = Stock.getSingleRealTimeQuote("hk00700");
		assertArrayEquals(new String[] { newest("hk00700")[0] + " 16:00:00", newest("hk00700")[4], info("hk00700")[0] }, hk);

		// US quotes now go through Google; the time is trimmed because it may carry surrounding
		// spaces.
		Stock.isRealTimeGoogle = true;
		String[] us = Stock.getSingleRealTimeQuote("AAPL");
		assertEquals(newest("AAPL")[4], us[1]);
		assertEquals(newest("AAPL")[0] + " 16:00:00", us[0].trim());
		// A symbol without rows gives null, not an empty array.
		assertNull(Stock.getSingleRealTimeQuote("ZZZZ"));
	}

	@Test
	void fullQuotes() throws Exception {
		// A full quote is {time, open, high, low, close, volume, close}, so the close appears
		// twice.
		String[] bar = newest("sh600000");
		assertArrayEquals(new String[] { bar[0] + " 15:00:00", bar[1], bar[2], bar[3], bar[4], bar[5], bar[4] },
				Stock.getSingleRealTimeFullQuote("sh600000"));
		bar = newest("hk00700");
		assertArrayEquals(new String[] { bar[0] + " 16:00:00", bar[1], bar[2], bar[3], bar[4], bar[5], bar[4] },
				Stock.getSingleRealTimeFullQuote("hk00700"));

		Stock.isRealTimeGoogle = true;
		bar = newest("AAPL");
		String[] us = Stock.getSingleRealTimeFullQuote("AAPL");
		assertEquals(num(bar[1]), num(us[1]));
		assertEquals(num(bar[3]), num(us[3]));
		assertEquals(bar[4], us[4]);
	}

	@Test
	void multiplePrices() throws Exception {
		// Keys are the codes as asked; values are the newest closes.
		Hashtable<String, Double> sina = Stock.getMultipleStockRealTimePrice(new String[] { "sh600000", "sz000001" });
		assertEquals(num(newest("sh600000")[4]), sina.get("sh600000"));
		assertEquals(num(newest("sz000001")[4]), sina.get("sz000001"));

		Stock.isRealTimeGoogle = true;
		// ^GSPC comes back under its Google name .INX, and ZZZZ, which has no rows, is left out,
		// so two entries remain.
		Hashtable<String, Double> google = Stock.getMultipleStockRealTimePrice(new String[] { "AAPL", "^GSPC", "ZZZZ" });
		assertEquals(num(newest("AAPL")[4]), google.get("AAPL"));
		assertEquals(num(newest("^GSPC")[4]), google.get(".INX"));
		assertEquals(2, google.size());
	}

	@Test
	void namesAndTickers() throws Exception {
		assertEquals(info("sh600000")[0], SStock.getStockName("sh600000"));
		assertEquals(info("hk00700")[0], HKStock.getStockName("hk00700"));
		assertTrue(Stock.isValidTicker("sh600000"));
		assertTrue(Stock.isValidTicker("hk00700"));
		// Both a code with no rows and a bare number without a market prefix are invalid.
		assertFalse(Stock.isValidTicker("sh999999"));
		assertFalse(Stock.isValidTicker("600000"));
	}

	@Test
	void hkQuotePageParams() throws Exception {
		// HKStock.main is expected to print the quote page's param tags to System.err, so err is
		// captured and restored in finally even if main throws.
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true, "UTF-8"));
		try {
			HKStock.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		String params = printed.toString("UTF-8");
		// hk00717 is the code main is expected to fetch; its price param must be the newest close.
		assertTrue(params.contains("<param name=\"price\" value=\"" + newest("hk00717")[4] + "\">"), params);
		assertTrue(params.contains("value=\"" + info("hk00717")[0] + "\""), params);
	}

	@Test
	void historyPages() throws Exception {
		List<String[]> bars = daily("AAPL");
		int n = bars.size();
		// 450 daily bars, oldest at index 0 and newest at 449, all timed at 16:00.
		GStock web = new GStock("AAPL", 450);
		assertEquals(450, web.stockFullInfo.length);
		assertEquals(bars.get(n - 450)[0] + " 16:00:00", web.stockFullInfo[0][0]);
		assertArrayEquals(new String[] { bars.get(n - 1)[0] + " 16:00:00", bars.get(n - 1)[1], bars.get(n - 1)[2],
				bars.get(n - 1)[3], bars.get(n - 1)[4], bars.get(n - 1)[5] }, web.stockFullInfo[449]);
		// ZOES is expected to return every row it has in the CSV rather than 450.
		assertEquals(daily("ZOES").size(), new GStock("ZOES", 450).stockFullInfo.length);

		List<String[]> index = daily("sh000001");
		// The Shanghai index is expected to come back whole, regardless of the 30 asked.
		YStock sh = new YStock("sh000001", 30, null, false);
		assertEquals(index.size(), sh.stockFullInfo.length);
		assertEquals(index.get(index.size() - 1)[4], sh.stockFullInfo[index.size() - 1][4]);

		// With isDayGoogle on, AAPL's daily bars come through Google; the oldest of the 30 opens
		// as CSV bar n - 30.
		Stock.isDayGoogle = true;
		YStock us = new YStock("AAPL", 30, null, false);
		assertEquals(30, us.stockFullInfo.length);
		assertEquals(bars.get(n - 30)[1], us.stockFullInfo[0][1]);
	}

	@Test
	void minutePrices() throws Exception {
		// Each market's minute rows are expected in CSV order, with :00 added to the time and the
		// interval 60 as field 6.
		for (String symbol : new String[] { "AAPL", "sh600000", "hk00700" }) {
			List<String[]> minutes = rows("minute.csv", symbol);
			GStock stock = new GStock(symbol, 2, null, false);
			assertEquals(minutes.size(), stock.stockFullInfo.length, symbol);
			for (int i : new int[] { 0, minutes.size() - 1 }) {
				String[] row = stock.stockFullInfo[i], minute = minutes.get(i);
				assertEquals(minute[0] + ":00", row[0], symbol);
				assertArrayEquals(new String[] { minute[1], minute[2], minute[3], minute[4], minute[5], "60" },
						java.util.Arrays.copyOfRange(row, 1, 7), symbol);
			}
		}
		// No minute rows for ZOES gives an empty array, not null.
		assertEquals(0, new GStock("ZOES", 2, null, false).stockFullInfo.length);
	}

	@Test
	void minuteBars() throws Exception {
		List<String[]> minutes = rows("minute.csv", "AAPL");
		GStock stock = new GStock("AAPL", 2, null, false);
		// Groups minutes into 5-minute bars; each Double[] bar is open, high, low, close, volume.
		stock.setNumberOfTimePerRecordTo(5);
		// two days of 60 minutes, one of them missing on the second day: 12 bars a day
		assertEquals(1, stock.numOfMinMissing);
		// 2 days × 12 five-minute bars gives 24; the missing minute does not drop a bar.
		assertEquals(24, stock.stock.size());
		// the newest bar starts at 10:25 of the second day
		assertEquals(minutes.get(114)[0] + ":00.0", stock.endDate);
		assertEquals(minutes.get(0)[0] + ":00", stock.timeStamp.get(0));
		Double[] firstOfDayTwo = stock.stock.get(12);
		assertEquals(num(minutes.get(60)[1]), firstOfDayTwo[0]);
		assertEquals(num(minutes.get(64)[4]), firstOfDayTwo[3]);
		// 09:35 to 09:39 of the second day, 09:37 missing and filled with no volume
		Double[] filled = stock.stock.get(13);
		assertEquals(num(minutes.get(64)[4]), stock.stock.get(12)[3]);
		// Index 60 is 09:30, so rows 65 to 68 are 09:35, 09:36, 09:38 and 09:39, the four minutes
		// present.
		assertEquals(minutes.subList(65, 69).stream().mapToDouble(m -> num(m[5])).sum(), filled[4]);
		assertEquals(num(minutes.get(68)[4]), filled[3]);

		// a minute given twice is added to its bar again, and the bars go on after it
		List<String[]> rows = new ArrayList<>(java.util.Arrays.asList(stock.stockFullInfo).subList(0, 10));
		rows.add(3, rows.get(2));
		GStock twice = new GStock();
		twice.stockFullInfo = rows.toArray(new String[0][]);
		// The preemptive timeout fails the test instead of hanging if a repeated minute stalls the
		// grouping.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> twice.setNumberOfTimePerRecordTo(5));
		assertEquals(3, twice.stock.size());
		assertEquals(0, twice.numOfMinMissing);
		// Field 5 of a row and field 4 of a bar are volume; every row's volume, the repeat
		// included, must reach the bars' total.
		assertEquals(rows.stream().mapToDouble(r -> num(r[5])).sum(), twice.stock.stream().mapToDouble(b -> b[4]).sum());

		Stock.isRealTimeGoogle = true;
		// The newest bar's close is expected to become the newest CSV close, with that price
		// inside the bar's high and low.
		stock.mergeWithRealTimePrice();
		double price = num(newest("AAPL")[4]);
		Double[] last = stock.stock.get(23);
		assertEquals(price, last[3]);
		assertTrue(last[1] >= price && last[2] <= price);
	}

	@Test
	void mergeWebHistory() throws Exception {
		GStock web = new GStock("AAPL", 10);
		String[][] fetched = web.stockFullInfo;
		// Dropping the newest fetched row leaves the merge a day to add; it is expected to shift
		// out fetched[0] and keep nine rows.
		web.stockFullInfo = java.util.Arrays.copyOf(fetched, 9);
		web.mergeWithRealTimePrice();
		assertEquals(9, web.stockFullInfo.length);
		assertSame(fetched[1], web.stockFullInfo[0]);
		assertEquals(newest("AAPL")[4], web.stockFullInfo[8][4]);
	}
}
