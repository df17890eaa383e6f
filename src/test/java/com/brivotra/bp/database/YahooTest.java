/*
 * Checks YStock's and Stock's Yahoo quotes, basic information and order book, daily history and
 * the bars built from it, and the merge of a live price into history. Every expected value is
 * computed from daily.csv and info.csv through StandInData, so editing those files moves the
 * expectations with them.
 */
package com.brivotra.bp.database;

import static com.brivotra.bp.database.StandInData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Yahoo jobs, through the market-data stand-in (stubs/start).
 */
class YahooTest {

	@Test
	void realTimeQuotes() throws Exception {
		String[] aapl = newest("AAPL");
		// A quote is {time, price}.
		String[] quote = YStock.getSingleRealTimeQuote("AAPL");
		assertEquals(aapl[4], quote[1]);
		// this year's date of the quote; its time is the clock's while the market is open
		assertEquals(aapl[0].substring(4), quote[0].substring(4, 10));
		assertNull(YStock.getSingleRealTimeQuote("ZZZZ"));

		// VLRX gets no entry at all, rather than one mapped to null.
		Hashtable<String, Double> prices = Stock.getMultipleStockRealTimePrice(new String[] { "ZOES", "VLRX", "ZSPH" });
		assertEquals(num(newest("ZOES")[4]), prices.get("ZOES"));
		assertEquals(num(newest("ZSPH")[4]), prices.get("ZSPH"));
		assertFalse(prices.containsKey("VLRX"));
	}

	@Test
	void fullQuoteThroughYahooFinanceAPI() throws Exception {
		String[] aapl = newest("AAPL");
		// Seven fields: time, open, high, low, close, volume, and the close again.
		String[] quote = Stock.getSingleRealTimeFullQuote("AAPL");
		assertEquals(7, quote.length);
		assertEquals(num(aapl[1]), num(quote[1]));
		assertEquals(num(aapl[2]), num(quote[2]));
		assertEquals(num(aapl[3]), num(quote[3]));
		assertEquals(aapl[4], quote[4]);
		assertEquals(num(aapl[5]), num(quote[5]));
		assertEquals(aapl[4], quote[6]);
	}

	@Test
	void basicInformation() throws Exception {
		List<String[]> bars = daily("AAPL");
		double price = num(bars.get(bars.size() - 1)[4]), previous = num(bars.get(bars.size() - 2)[4]);
		// Each symbol maps to an array: 0 price, 1 previous close, 3 change as a fraction, 6
		// volume, 7 market cap, 8 shares; ZZZZ still gets an array, with a null price.
		Hashtable<String, Double[]> basic = YStock.getStockBasicInformation(new String[] { "AAPL", "ZZZZ" });
		Double[] aapl = basic.get("AAPL");
		assertEquals(price, aapl[0]);
		assertEquals(previous, aapl[1], 0.001);
		assertEquals((price - previous) / previous, aapl[3], 0.0001);
		assertEquals(num(bars.get(bars.size() - 1)[5]), aapl[6]);
		double shares = num(info("AAPL")[1]);
		// A 0.01% relative tolerance leaves room for the rounding of figures sent with a K, M, B
		// or T suffix.
		assertEquals(price * shares, aapl[7], price * shares * 0.0001);
		assertEquals(shares, aapl[8], shares * 0.0001);
		assertNull(basic.get("ZZZZ")[0]);

		// A flat list whose only fixed position is the price at 0, so the other values are
		// searched for.
		List<Double> full = YStock.getBasicFullInformation("AAPL");
		assertEquals(price, full.get(0));
		assertTrue(full.contains(previous));
		assertTrue(full.stream().anyMatch(v -> v != null && Math.abs(v - price * shares) < price * shares * 0.0001));
		assertNull(YStock.getBasicFullInformation("ZZZZ"));
	}

	@Test
	void orderBook() throws Exception {
		String[] info = info("AAPL");
		// The lower-case code is accepted; bid, bidsize, ask and asksize come from info.csv fields
		// 2 to 5.
		Hashtable<String, Double> book = YStock.getRealTimeOrderBook("aapl");
		assertEquals(num(info[2]), book.get("bid"));
		assertEquals(num(info[3]), book.get("bidsize"));
		assertEquals(num(info[4]), book.get("ask"));
		assertEquals(num(info[5]), book.get("asksize"));
	}

	@Test
	void dailyHistoryAndBars() throws Exception {
		List<String[]> bars = daily("AAPL");
		int n = bars.size();
		YStock stock = new YStock("AAPL", 30, null, false);
		assertEquals(30, stock.numOfBusinessDays);
		assertEquals(bars.get(n - 30)[0] + " 16:00:00", stock.stockFullInfo[0][0]);
		assertEquals(bars.get(n - 1)[4], stock.stockFullInfo[29][4]);

		// 30 = 2 + 4 × 7: bars are aligned to the newest row, so the short bar is the oldest.
		stock.setNumberOfTimePerRecordTo(7);
		// 30 days: four bars of 7 and an oldest bar of 2
		assertEquals(5, stock.stock.size());
		assertEquals(stock.stockFullInfo[29][0], stock.endDate);
		assertEquals(stock.stockFullInfo[29][0], stock.timeStamp.get(4));
		Double[] newestBar = stock.stock.get(4);
		assertEquals(num(bars.get(n - 7)[1]), newestBar[0]);
		// The newest bar's high and low are the max and min over stockFullInfo rows 23 to 29.
		assertEquals(Arrays.stream(stock.stockFullInfo, 23, 30).mapToDouble(r -> num(r[2])).max().getAsDouble(), newestBar[1]);
		assertEquals(Arrays.stream(stock.stockFullInfo, 23, 30).mapToDouble(r -> num(r[3])).min().getAsDouble(), newestBar[2]);
		assertEquals(num(bars.get(n - 1)[4]), newestBar[3]);
		assertEquals(Arrays.stream(stock.stockFullInfo, 23, 30).mapToDouble(r -> num(r[5])).sum(), newestBar[4]);
		// The oldest bar spans only rows n - 30 and n - 29: its open comes from the first, its
		// close from the second.
		assertEquals(num(bars.get(n - 30)[1]), stock.stock.get(0)[0]);
		assertEquals(num(bars.get(n - 29)[4]), stock.stock.get(0)[3]);

		for (String symbol : new String[] { "sh600000", "hk00700", "^GSPC" }) {
			YStock other = new YStock(symbol, 5, null, false);
			assertEquals(newest(symbol)[0] + " 16:00:00", other.stockFullInfo[4][0], symbol);
			assertEquals(newest(symbol)[4], other.stockFullInfo[4][4], symbol);
		}

		// 10 days in bars of 3 is 1 + 3 × 3, four bars; the newest closes at the raw close and the
		// one before at row n - 4's adjusted close, field 6.
		YStockADJ adjusted = new YStockADJ("AAPL", 10, null, false);
		adjusted.setNumberOfTimePerRecordTo(3);
		assertEquals(4, adjusted.stock.size());
		assertEquals(num(bars.get(n - 1)[4]), adjusted.stock.get(3)[3]);
		assertEquals(num(bars.get(n - 4)[6]), adjusted.stock.get(2)[3]);
		assertEquals(adjusted.stockFullInfo[9][0], adjusted.endDate);
	}

	@Test
	void mergeAndUpdate() throws Exception {
		YStock stock = new YStock("AAPL", 10, null, false);
		String[][] fetched = stock.stockFullInfo;
		// With the newest row dropped, the merge is expected to drop the oldest, fetched[0], and
		// append today's bar, keeping nine.
		stock.stockFullInfo = Arrays.copyOf(fetched, 9);
		stock.mergeWithRealTimePrice();
		assertEquals(9, stock.stockFullInfo.length);
		assertSame(fetched[1], stock.stockFullInfo[0]);
		assertEquals(newest("AAPL")[4], stock.stockFullInfo[8][4]);
		// The merged row takes its open from the quote as well as its close.
		assertEquals(num(newest("AAPL")[1]), num(stock.stockFullInfo[8][1]));

		// Expected to restore all ten fetched rows, the newest equal to fetched[9].
		stock.updateStockFullInfo();
		assertEquals(10, stock.stockFullInfo.length);
		assertArrayEquals(fetched[9], stock.stockFullInfo[9]);
	}

	@Test
	void validTickers() {
		assertTrue(Stock.isValidTicker("AAPL"));
		assertFalse(Stock.isValidTicker("ZZZZ"));
	}
}
