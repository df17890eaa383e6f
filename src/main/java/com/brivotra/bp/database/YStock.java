package com.brivotra.bp.database;

import com.brivotra.bp.tool.DateHelper;
import com.brivotra.bp.tool.Helper;
import com.brivotra.bp.tool.MyDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import yahoofinance.YahooFinance;
import yahoofinance.quotes.stock.StockQuote;

/**
 * YStock: read stock information from Yahoo Finance.
 */
public class YStock extends Stock {
	public int numOfDayRecord = -1;// set in setNumberOfTimePerRecordTo method

	/**
	 * yahoo constructor
	 * 
	 * @param stockSymbol
	 */
	public YStock(String stockSymbol) {
		super();
		stockSymbol = Helper.yParser(stockSymbol).toUpperCase();
		this.stockSymbol = stockSymbol;
	}

	public YStock(String stockSymbol, int numOfCalendaDays, String startDate, boolean isUsingDatabase) {
		stockSymbol = Helper.yParser(stockSymbol).toUpperCase();
		this.stockSymbol = stockSymbol;
		this.numOfCalendaDays = numOfCalendaDays;
		this.startDate = startDate;
		this.isUsingDatabase = isUsingDatabase;
		// Fetches only when no data is present yet.
		if (stockFullInfo == null || stockFullInfo[0] == null) {
			boolean notConnected = true;
			// Retries until one fetch succeeds, with no limit or delay, so a lasting outage blocks
			// the constructor.
			while (notConnected) {
				try {
					if (isUsingDatabase) {
						System.out.println("Connecting to database...");
						stockFullInfo = getDataFromYahooDatabase(stockSymbol, numOfCalendaDays, startDate, false);
					} else {
						System.out.println("Connecting to network...");
						String[][] s = null;
						boolean isNewestFirst = true;
						if (isChineseStock(stockSymbol)) {
							timeZone = SStock.timeZone;// use the time zone of SStock
							// Chinese symbols carry a two-letter exchange prefix, sh or sz, in
							// front of the code.
							String xchange = stockSymbol.substring(0, 2);
							String sym = stockSymbol.substring(2);
							if (xchange.equalsIgnoreCase("sh")) {
								// The sh000001 index is always read through GStock, whatever
								// isDayGoogle holds.
								if (sym.equals("000001")) {
									s = new GStock("SHA%3A000001", 800).stockFullInfo;
									isNewestFirst = false;
								} else if (isDayGoogle) {
									s = (new GStock("SHA%3A" + sym, 800)).stockFullInfo;
									isNewestFirst = false;
								} else
									s = ReadExternalDB.getYahooStockDayInfo(sym + ".SS", numOfCalendaDays);
							}
							if (xchange.equalsIgnoreCase("sz")) {
								if (isDayGoogle) {
									s = (new GStock("SHE%3A" + sym, 800)).stockFullInfo;
									isNewestFirst = false;
								} else
									s = ReadExternalDB.getYahooStockDayInfo(sym + ".SZ", numOfCalendaDays);
							}
						} else if (isHKStock(stockSymbol)) {
							timeZone = HKStock.timeZone;
							String sym = stockSymbol.substring(2);
							// A five-digit code drops its first character to form the .HK symbol.
							if (sym.length() == 5)
								sym = sym.substring(1);// remove the front 0
							s = ReadExternalDB.getYahooStockDayInfo(sym + ".HK", numOfCalendaDays);
						} else {
							timeZone = null;// not SStock, no time zone needed
							// other markets use Google when isDayGoogle is set
							if (isDayGoogle) {
								s = (new GStock(stockSymbol, numOfCalendaDays)).stockFullInfo;
								isNewestFirst = false;
							} else
								s = ReadExternalDB.getYahooStockDayInfo(stockSymbol, numOfCalendaDays);
						}

						// Data read through ReadExternalDB is ordered newest first and is reversed
						// here so index 0 is the oldest. GStock data is taken as is, and
						// isNewestFirst tells the two apart.
						stockFullInfo = new String[s.length][];
						if (isNewestFirst) {
							for (int i = 0; i < s.length; i++) {
								// index: 0-TimeStamp | 1-Open | 2-High | 3-Low | 4-Close | 5-Volume
								// index: 0-DATE | 1-OPEN | 2-HIGH | 3-LOW | 4-CLOSE | 5-VOLUME | 6-ADJ_CLOSE
								stockFullInfo[i] = s[s.length - 1 - i];// move the earliest to index 0
							}
						} else
							stockFullInfo = s;
					}
					notConnected = false;
				} catch (Exception e) {
					System.out.println("YStock Error: 84, Failed to connect to database/network");
				}
			}
			System.out.println("Connect success...");
		}
		// Counts rows, one per business day in the fetched data.
		numOfBusinessDays = stockFullInfo.length;
	}

	@Override
	public void checkDatabaseUpdate(int numOfDaysToCheck) {
		if (isUsingDatabase) {
			System.out.println("Database updating...");
			try {// check the last 10 days of the stock and update the database
				getDataFromYahooDatabase(stockSymbol, 10, null, true);
			} catch (Exception e) {
				System.out.println("YStock Error: 108, Failed to connect to database/network");
			}
			System.out.println("Database updated...");
		}
	}

	@Override
	/**
	 * Update the stock basic information since the last update time.
	 */
	public synchronized void updateStockFullInfo() {
		// Clearing first makes the null check below always true, so every call fetches again.
		stockFullInfo = null;// clear the previous {@code stockFullInfo} data
		stock = null;
		timeStamp = null;

		if (stockFullInfo == null || stockFullInfo[0] == null) {
			boolean notConnected = true;
			// Retries without limit or delay, and prints the stack trace on each failed try.
			while (notConnected) {
				try {
					if (isUsingDatabase)
						stockFullInfo = getDataFromYahooDatabase(stockSymbol, numOfCalendaDays, startDate, true);
					else {
						String[][] s = null;
						boolean isNewestFirst = true;
						if (isChineseStock(stockSymbol)) {
							timeZone = SStock.timeZone;// use the time zone of SStock
							String xchange = stockSymbol.substring(0, 2);
							String sym = stockSymbol.substring(2);
							if (xchange.equalsIgnoreCase("sh")) {
								if (sym.equals("000001")) {
									s = new GStock("SHA%3A000001", 800).stockFullInfo;
									isNewestFirst = false;
								} else if (isDayGoogle) {
									s = (new GStock("SHA%3A" + sym, 800)).stockFullInfo;
									isNewestFirst = false;
								} else
									s = ReadExternalDB.getYahooStockDayInfo(sym + ".SS", numOfCalendaDays);
							}
							if (xchange.equalsIgnoreCase("sz")) {
								if (isDayGoogle) {
									s = (new GStock("SHE%3A" + sym, 800)).stockFullInfo;
									isNewestFirst = false;
								} else
									s = ReadExternalDB.getYahooStockDayInfo(sym + ".SZ", numOfCalendaDays);
							}
						} else if (isHKStock(stockSymbol)) {
							timeZone = HKStock.timeZone;
							String sym = stockSymbol.substring(2);
							if (sym.length() == 5)
								sym = sym.substring(1);// remove the front 0
							s = ReadExternalDB.getYahooStockDayInfo(sym + ".HK", numOfCalendaDays);
						} else {
							timeZone = null;// not SStock, no time zone needed
							// other markets use Google when isDayGoogle is set
							if (isDayGoogle) {
								s = (new GStock(stockSymbol, numOfCalendaDays)).stockFullInfo;
								isNewestFirst = false;
							} else
								s = ReadExternalDB.getYahooStockDayInfo(stockSymbol, numOfCalendaDays);
						}

						stockFullInfo = new String[s.length][];
						if (isNewestFirst) {
							for (int i = 0; i < s.length; i++) {
								// index: 0-TimeStamp | 1-Open | 2-High | 3-Low | 4-Close | 5-Volume
								// index: 0-DATE | 1-OPEN | 2-HIGH | 3-LOW | 4-CLOSE | 5-VOLUME | 6-ADJ_CLOSE
								stockFullInfo[i] = s[s.length - 1 - i];// move the earliest to index 0
							}
						} else
							stockFullInfo = s;
					}
					notConnected = false;
				} catch (Exception e) {// link is down
					e.printStackTrace();
					System.out.println("YahooStock Error: 148, Failed to connect to database/network");
				}
			}
		}
	}

	@Override
	/**
	 * Reset the number of time per record for a stock, and then calculate the OHLC
	 * for each time per record.
	 * 
	 * @param numOfIntervalRecord
	 */
	public synchronized void setNumberOfTimePerRecordTo(int numOfIntervalRecord) {
		// Fresh lists are built so that results from an earlier interval setting never mix with
		// the new ones.
		this.stock = new ArrayList<Double[]>();// Important: make it clear for update
		timeStamp = new ArrayList<String>();
		dayOfWeek = new ArrayList<Integer>();

		// The newest day's timestamp is added first, and later timestamps are added only when an
		// older day exists, so timeStamp ends with one entry per record.
		timeStamp.add(stockFullInfo[stockFullInfo.length - 1][0]);// from the newest to the oldest; for latest date
		// no need to use numOfCalendaDays, simply from the latest day to the oldest day

		double open = Double.parseDouble(stockFullInfo[stockFullInfo.length - numOfIntervalRecord][1]);
		double high = -1, low = Double.MAX_VALUE, close = Double
				.parseDouble(stockFullInfo[stockFullInfo.length - 1][4]), volume = 0;
		int countDays = 0;
		// Walks newest to oldest, grouping every numOfIntervalRecord days into one record.
		// Example: 10 days with interval 3 gives records of days 10-8, 7-5, 4-2 and a short record
		// holding day 1 only, closed by the i == 0 check.
		for (int i = stockFullInfo.length - 1; i >= 0; i--) {// from the newest to the oldest
			countDays++;
			volume += Double.parseDouble(stockFullInfo[i][5]);
			if (Double.parseDouble(stockFullInfo[i][2]) >= high) {// high is getting updated
				high = Double.parseDouble(stockFullInfo[i][2]);
			}
			if (Double.parseDouble(stockFullInfo[i][3]) <= low) {// low is getting updated
				low = Double.parseDouble(stockFullInfo[i][3]);
			}

			if (countDays == numOfIntervalRecord || i == 0) {
				Double[] record = { open, high, low, close, volume };
				this.stock.add(record);

				if (i - 1 >= 0) {
					// The next record's close is the close of the day just older than this group,
					// and its timestamp is that day's time, so each timestamp is the newest day of
					// its record.
					close = Double.parseDouble(stockFullInfo[i - 1][4]);// close of last day is the close of record
					timeStamp.add(stockFullInfo[i - 1][0]);// corresponding TIME for each record
				}

				high = -1;
				low = Double.MAX_VALUE;
				volume = 0;
				countDays = 0;

				// A short oldest group has no day numOfIntervalRecord back, so its open falls back
				// to the oldest day at index 0.
				if (i - numOfIntervalRecord >= 0)
					open = Double.parseDouble(stockFullInfo[i - numOfIntervalRecord][1]);
				else
					open = Double.parseDouble(stockFullInfo[0][1]);
			}

		}
		numOfRecords = timeStamp.size();
		// Read before the reversal, so endDate is the newest timestamp.
		endDate = timeStamp.get(0);
		this.numOfDayRecord = numOfIntervalRecord;
		// Both lists are built newest first and reversed together, so stock and timeStamp keep
		// matching indexes.
		Collections.reverse(this.stock);// oldest first
		Collections.reverse(timeStamp);// oldest first
		for (int i = 0; i < timeStamp.size(); i++)
			dayOfWeek.add(DateHelper.getCurrentDayOfWeek(timeStamp.get(i), "yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	/**
	 * Get current real time price of a stock, merge it to existing StockFullInfo
	 * and update the basic information of the stock.
	 */
	public synchronized void mergeWithRealTimePrice() {
		String[] currentStrings = Stock.getSingleRealTimeFullQuote(stockSymbol);// get Current Date Time+Quote FULL
		String[][] newStockFullInfo = null;
		if (currentStrings != null) {
			// A quote from a new day drops the oldest row and appends the quote as the newest, so
			// the array length stays fixed. A quote from the same day as the last row leaves the
			// array unchanged.
			if (!DateHelper.isSameDay(currentStrings[0], stockFullInfo[stockFullInfo.length - 1][0])) {
				newStockFullInfo = new String[stockFullInfo.length][];
				for (int i = 0; i < newStockFullInfo.length - 1; i++) {
					newStockFullInfo[i] = stockFullInfo[i + 1];// move i+1 stock day info to i, from the oldest to the
																// newest
				}
				newStockFullInfo[newStockFullInfo.length - 1] = currentStrings;// newest at the last index
				stockFullInfo = newStockFullInfo;
			}
			numOfBusinessDays = stockFullInfo.length;
		}
	}

	/**
	 * @param yahooSymbol
	 *            use lowercase
	 * @return order book: {@code bid,bidsize,ask,asksize}, or null when the page has none
	 */
	public static Hashtable<String, Double> getRealTimeOrderBook(String yahooSymbol) {
		boolean dataIsInvalid = true;
		Hashtable<String, Double> realTimeOrderBook = null;
		// Tries again every 5 seconds while the page cannot be read. A page without the expected
		// layout returns null.
		while (dataIsInvalid) {
			realTimeOrderBook = new Hashtable<String, Double>();
			try {
				String url = "http://finance.yahoo.com/q/ecn?s=" + yahooSymbol + "+Order+Book";
				Connection connection = Jsoup.connect(url);
				connection.timeout(Integer.MAX_VALUE); // effectively no timeout
				Document doc = connection.get();
				Document doc2 = Jsoup.parse(doc.html());

				Elements sources = doc2.select("tbody");
				String[][] trtd = null;
				// Only the rows of the last tbody are kept, since trtd is replaced for each tbody.
				for (Element source : sources) {
					Elements trs = source.select("tr");
					trtd = new String[trs.size()][];
					for (int i = 0; i < trs.size(); i++) {
						Elements tds = trs.get(i).select("td");
						trtd[i] = new String[tds.size()];
						for (int j = 0; j < tds.size(); j++) {
							trtd[i][j] = tds.get(j).text();
							if (trtd[i][j].equals(""))
								trtd[i][j] = "&";// mark empty cells
						}
					}
				}

				// Row 3 holds the bid and row 4 the ask, both written as value x size. Commas are
				// removed before the split.
				String[] bidAndSize = trtd[3][1].replaceAll(",", "").split("x");
				String[] askAndSize = trtd[4][1].replaceAll(",", "").split("x");

				realTimeOrderBook.put("bid", Double.valueOf(bidAndSize[0]));
				realTimeOrderBook.put("bidsize", Double.valueOf(bidAndSize[1]));
				realTimeOrderBook.put("ask", Double.valueOf(askAndSize[0]));
				realTimeOrderBook.put("asksize", Double.valueOf(askAndSize[1]));
				dataIsInvalid = false;

			} catch (IOException e) {
				System.out.println("YahooStock Error: 298, Network is unreachable");
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				System.out.println("YahooStock Error: 298, Order book not found");
				return null;
			}
		}
		return realTimeOrderBook;
	}

	public static String[] getSingleRealTimeQuote(String ySymbol) {
		try {
			String url = "http://finance.yahoo.com/quotes/" + Helper.yParser(ySymbol);
			Connection connection = Jsoup.connect(url);
			connection.timeout(Integer.MAX_VALUE); // effectively no timeout
			Document doc = connection.get();
			Document doc2 = Jsoup.parse(doc.html());

			Elements sources = doc2.select("tbody");
			Element source = sources.get(1);
			Elements trs = source.select("tr");
			String[][] trtd = new String[trs.size()][];
			for (int i = 0; i < trs.size(); i++) {
				Elements tds = trs.get(i).select("td");
				trtd[i] = new String[tds.size()];
				for (int j = 0; j < tds.size(); j++) {
					trtd[i][j] = tds.get(j).text();
					if (trtd[i][j].equals(""))
						trtd[i][j] = "&";// mark empty cells
				}
			}

			// More than one row means the page did not resolve to a single quote, and null is
			// returned.
			if (trtd.length > 1)
				return null;
			else {
				String[] singleQuoteString = trtd[0];
				String date = DateHelper.parseDate(singleQuoteString[1]);
				String currDateTime = MyDate.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
				// Outside market hours the time is set to 16:00:00 of the current day.
				if (!DateHelper.marketIsOpen(MyDate.getCurrentDateTime("HH:mm:ss"), null))
					currDateTime = MyDate.getCurrentDateTime("yyyy-MM-dd 16:00:00");
				if (date != null)
					currDateTime = currDateTime.substring(0, 5) + date + currDateTime.substring(10);// by hand
				String price = singleQuoteString[2].replaceAll(",", "");

				String[] prices = { currDateTime, price };
				return prices;
			}
		} catch (Exception e) {
			System.out.println("YStock Error: 353");
		}
		return null;
	}

	/**
	 * Based on the error return of getSingleRealTimeQuote.
	 */
	protected static boolean isValidYApiTicker(String ySymbol) {
		// Any failure of getSingleRealTimeQuote returns null, so a network error also shows the
		// ticker as invalid.
		if (getSingleRealTimeQuote(ySymbol) != null)
			return true;

		Helper.showMessageDialog("Stock Error: 361", "Invalid ticker: " + ySymbol, 10000L);
		return false;
	}

	public static Hashtable<String, Double> getMultipleStockRealTimePrice(String[] ySymbols) {
		// http://finance.yahoo.com/quotes/^XAN,AMZN
		try {
			Hashtable<String, Double> tickerPrices = new Hashtable<String, Double>();
			String url, params = "";
			// Builds a comma-separated list with a trailing comma.
			for (String symbol : ySymbols)
				params += Helper.yParser(symbol).toUpperCase() + ",";
			url = "http://finance.yahoo.com/quotes/" + params;

			Connection connection = Jsoup.connect(url);
			connection.timeout(Integer.MAX_VALUE); // effectively no timeout
			Document doc = connection.get();
			Document doc2 = Jsoup.parse(doc.html());

			Elements sources = doc2.select("tbody");
			Element source = sources.get(1);
			Elements trs = source.select("tr");
			double price = 0;
			String ticker = null;
			for (Element tr : trs) {
				Elements tds = tr.select("td");
				try {
					price = Double.valueOf(tds.get(2).text().replaceAll(",", ""));
					// The ticker is the first cell with spaces removed and its first character
					// dropped.
					ticker = tds.get(0).text().replaceAll(" ", "").substring(1);
					// A row that fails to parse is skipped, and the other rows are still read.
					tickerPrices.put(ticker, price);
				} catch (Exception e) {
					System.out.println("YStock Error: 394, Data Invalid");
				}
			}
			return tickerPrices;
		} catch (Exception e) {
			System.out.println("YStock Error: 407");
		}
		return null;
	}

	public static String[] getSingleRealTimeFullQuote(String stockSymbol) {
		String[] realTime = YStock.getSingleRealTimeQuote(stockSymbol);
		if (realTime != null) {
			try {
				yahoofinance.Stock yahooStock = YahooFinance.get(Helper.yParser(stockSymbol).toUpperCase());
				StockQuote quote = yahooStock.getQuote();
				double open = quote.getOpen().doubleValue();
				double high = quote.getDayHigh().doubleValue();
				double low = quote.getDayLow().doubleValue();
				double volume = quote.getVolume();
				// The web price fills both the close slot and the adjusted close slot, matching
				// the seven-field row layout.
				String[] realTimeQuote = { realTime[0], String.valueOf(open), String.valueOf(high), String.valueOf(low),
						realTime[1], String.valueOf(volume), realTime[1] };
				return realTimeQuote;
			} catch (Exception e) {
				System.out.println("YStock Error: 434");
			}
		}
		return null;
	}

	/**
	 * Caution: It calls Yahoo Finance Basic Tab web page.
	 * 
	 * @param tickers
	 * @return index 0-8: {@code [realTimePrice, preClose, dayChange, dayChangePercentage, low, high, volume, mktCap, shareNumber]}, empty information will be seen as {@code NULL}
	 */
	public static Hashtable<String, Double[]> getStockBasicInformation(String[] tickers) {
		String symbols = Stream.of(tickers).collect(Collectors.joining(","));
		String url = "http://finance.yahoo.com/quotes/" + symbols + "/view/v1";
		Hashtable<String, Double[]> stockBasicInformation = new Hashtable<String, Double[]>();
		try {
			Connection connection = Jsoup.connect(url);
			connection.timeout(Integer.MAX_VALUE);
			Document doc = connection.get();
			Document doc2 = Jsoup.parse(doc.html());
			Elements stocks = doc2.select("table > tbody").get(1).select("tr");
			stocks.forEach(r -> {
				try {
					/*
					 * 0: News or not 1: Ticker 2: Next ESPS Date 3: Market Time 4: Price, real-time
					 * 5: Change, real-time 6: % Change 7: Day's Range: Low 8: Day's Range: High 9: Day's Volume 10: Avg Volume 11: Market Cap
					 * 12: P/E Ratio 13: Dividend & Yield 14: 1 Month Return
					 */
					String[] cells = r.text().replaceAll("[^-a-zA-Z0-9:.^ ]", "").split(" ");
					System.err.println(cells[1]);
					String ticker = null;
					Double realTimePrice = null, dayChange = null, dayChangePercentage = null, low = null, high = null,
							volume = null, mktCap = null, preClose = null, shareNumber = null;
					if(!cells[1].equals("-")) ticker = cells[1];
					if (!cells[4].equals("-")) realTimePrice = Double.valueOf(cells[4]);
					if (!cells[5].equals("-")) dayChange = Double.valueOf(cells[5]);
					if (!cells[6].equals("-")) {
						dayChangePercentage = Double.valueOf(cells[6]);
						// Turns the percent figure into a fraction. Example: 2.5 becomes 0.025.
						dayChangePercentage /= 100;
					}
					if (!cells[7].equals("-")) low = Double.valueOf(cells[7]);
					if (!cells[8].equals("-")) high = Double.valueOf(cells[8]);
					if (!cells[9].equals("-")) volume = Double.valueOf(cells[9]);
					if (!cells[11].equals("-")) {
						// Suffixes K, M, B and T scale by 1e3, 1e6, 1e9 and 1e12. Example: 1.5B
						// becomes 1.5e9.
						if (cells[11].endsWith("M"))
							mktCap = Double.valueOf(cells[11].replaceAll("M", "")) * 1e6;
						else if (cells[11].endsWith("K"))
							mktCap = Double.valueOf(cells[11].replaceAll("K", "")) * 1e3;
						else if (cells[11].endsWith("B"))
							mktCap = Double.valueOf(cells[11].replaceAll("B", "")) * 1e9;
						else if (cells[11].endsWith("T"))
							mktCap = Double.valueOf(cells[11].replaceAll("T", "")) * 1e9 * 1e3;
						else
							mktCap = Double.valueOf(cells[11]);
					}
					// The share count is market cap divided by price, and a zero price is skipped
					// to avoid dividing by zero.
					if (realTimePrice != null && mktCap != null && realTimePrice != 0)
						shareNumber = mktCap / realTimePrice;
					if (realTimePrice != null && dayChange != null)
						preClose = realTimePrice - dayChange;
					Double[] data = { realTimePrice, preClose, dayChange, dayChangePercentage, low,
							high, volume, mktCap, shareNumber };
					// A row whose ticker is "-" is put with a null key, which Hashtable rejects.
					// The catch below then skips that row.
					stockBasicInformation.put(ticker, data);

				} catch (Exception e) {
					System.err.println("YStock Basic Information Error");
				}
			});
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("YStock Basic Information Error");
		}
		return stockBasicInformation;
	}

	/**
	 * Caution: It calls Yahoo Finance Basic Tab web page.
	 * 
	 * @param symbol
	 * @return 0: real time price, followed by the values of the two quote tables; {@code null} where a value is not numeric
	 */
	public static List<Double> getBasicFullInformation(String symbol) {
		try {
			List<Double> basicFullInformation = new ArrayList<Double>();	// modifiable
			String url = "http://finance.yahoo.com/q?s=" + symbol + "&ql=1";
			Connection connection = Jsoup.connect(url);
			connection.timeout(Integer.MAX_VALUE);
			Document doc = connection.get();
			Document doc2 = Jsoup.parse(doc.html());
			// Realtime price
			String rtp = doc2.select("span.time_rtq_ticker").text();
			if(Helper.isNumeric(rtp))
				basicFullInformation.add(Double.valueOf(rtp));			// 0: Real Time Price
			else basicFullInformation.add(null);
			
			Elements tables = doc2.select("table > tbody");			
			Element table1 = tables.get(1);
			Element table2 = tables.get(2);
			
			Elements trs1 = table1.select("tr > td");
			Elements trs2 = table2.select("tr > td");
			
			trs1.forEach(t -> {
				// Scaling matches getStockBasicInformation. Text that is not numeric adds null, so
				// each cell keeps its position in the list.
				String text = t.text().replaceAll("[^-a-zA-Z0-9.]", "");
				Double data = null;
				if(text.endsWith("M"))
					data = Double.valueOf(text.replaceAll("M", "")) * 1e6;
				else if(text.endsWith("K"))
					data = Double.valueOf(text.replaceAll("K", "")) * 1e3;
				else if(text.endsWith("B"))
					data = Double.valueOf(text.replaceAll("B", "")) * 1e9;
				else if(text.endsWith("T"))
					data = Double.valueOf(text.replaceAll("T", "")) * 1e9 * 1e3;
				else if(Helper.isNumeric(text))
					data = Double.valueOf(text);
				basicFullInformation.add(data);
			});
			
			trs2.forEach(t -> {
				String text = t.text().replaceAll("[^-a-zA-Z0-9.]", "");
				Double data = null;
				if(text.endsWith("M"))
					data = Double.valueOf(text.replaceAll("M", "")) * 1e6;
				else if(text.endsWith("K"))
					data = Double.valueOf(text.replaceAll("K", "")) * 1e3;
				else if(text.endsWith("B"))
					data = Double.valueOf(text.replaceAll("B", "")) * 1e9;
				else if(text.endsWith("T"))
					data = Double.valueOf(text.replaceAll("T", "")) * 1e9 * 1e3;
				else if(Helper.isNumeric(text))
					data = Double.valueOf(text);
				basicFullInformation.add(data);
			});
			
			return basicFullInformation;
			 
		} catch (Exception e) {
			System.err.println(symbol + " error");
		}
		// Any failure, including a page with fewer than three tables, returns null instead of a
		// partial list.
		return null;
	}
	
}
