package com.brivotra.bp.database;

import com.brivotra.bp.tool.DateHelper;
import com.brivotra.bp.tool.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yahoofinance.YahooFinance;
import yahoofinance.quotes.stock.StockQuote;

/**
 * The class for retriving data from Google Finance database. 
 */
public class GStock extends Stock
{	 
	public int numOfMinRecord = -1;
	public int numOfMinMissing = 0;
	public boolean isUsingWebData = false;
	public GStock(String stockSymbol) //Constructor for get real time stock price
	{
		stockSymbol = Helper.gParser(stockSymbol).toUpperCase();
		this.stockSymbol = stockSymbol;
	}
	

	public GStock() 
	{}
	
	/*
	 * get databaseinfo.
	 */
	public GStock(String stockSymbol, int numOfCalendaDays, String startDate, boolean isUsingDatabase)
	{
		stockSymbol = Helper.gParser(stockSymbol).toUpperCase();
		this.stockSymbol = stockSymbol;
		this.numOfCalendaDays = numOfCalendaDays;
		this.startDate = startDate;
		this.isUsingDatabase = isUsingDatabase;
		
		if(stockFullInfo == null || stockFullInfo[0] == null)
		{
			// Retries every 5 seconds until a fetch succeeds, so the constructor blocks for as
			// long as the source is unreachable.
			boolean notConnected = true;
			while(notConnected)
			{
				try
				{
					if(isUsingDatabase)  
					{
						System.out.println("Connecting to database...");
						stockFullInfo = getDataFromGoogleDatabase(stockSymbol, numOfCalendaDays, startDate, false, 0);
					}
					else //isUsingDatabase is set to false, so get dara from google web api
					{
						System.out.println("Connecting to network...");
						System.out.println("Getting: " + stockSymbol);
						if(Stock.isChineseStock(stockSymbol))
						{
							super.timeZone = SStock.timeZone;
							
							// The first two characters select the exchange, and the rest is the
							// code passed to the source.
							String xchange = stockSymbol.substring(0, 2); //sh, or sz
							String sym = stockSymbol.substring(2);
							
							if(xchange.equalsIgnoreCase("sh"))
							{
								stockFullInfo =  ReadExternalDB.getGoogleChineseStock(sym, numOfCalendaDays, "d", 60, "SHA");
							}
							if(xchange.equalsIgnoreCase("sz"))
							{
								stockFullInfo =  ReadExternalDB.getGoogleChineseStock(sym, numOfCalendaDays, "d", 60, "SHE");
							}
						}
						else if(Stock.isHKStock(stockSymbol))
						{
							super.timeZone = HKStock.timeZone;
							String sym = stockSymbol.substring(2);
							//A five-digit HK code loses its leading digit
							if(sym.length() == 5)
							{
								sym = sym.substring(1);
							}
							
							stockFullInfo = ReadExternalDB.getGoogleChineseStock(sym, numOfCalendaDays, "d", 60, "HKG");
						}
						else
						{
							// A null time zone marks a US stock and changes the session cutoff
							// used in setNumberOfTimePerRecordTo.
							super.timeZone = null;//US stock, no time zone adjustment
							stockFullInfo =  ReadExternalDB.getGoogleStock(stockSymbol, numOfCalendaDays, "d", 60);
						}
					}
					notConnected = false;
				}
				catch(Exception e)
				{
					Helper.showMessageDialog("Stock Error: 86", "Failed to connect to database/network, " +
							"Failed to connect to server, try annother time after 5 seconds...", 5000);

					System.out.println("GStock Error: 88, Failed to connect to database/network");
					
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e1) 
					{
						e1.printStackTrace();
					}
				}
			}
			System.out.println("Connect success...");
		}
	}
	public GStock(String stockSymbol,int numOfBusinessDays)
	{
		// Web data is refreshed row by row in mergeWithRealTimePrice rather than by merging a bar.
		isUsingWebData = true;
		isUsingDatabase = false;
		//Rectify the stockSymobol string
		stockSymbol = Helper.gParser(stockSymbol).toUpperCase();

		this.stockSymbol = stockSymbol;
		this.numOfBusinessDays = numOfBusinessDays;
		stockFullInfo = new GWebData().getDayDataFromGoogleDatabase(stockSymbol, numOfBusinessDays);
	}

	@Override
	public synchronized void checkDatabaseUpdate(int numOfDaysToCheck)
	{
		if(isUsingDatabase)
		{
			System.out.println("Database updating...");
			
			try {
				// Checks the last numOfDaysToCheck days with a 10-day window and a null start
				// date, in update mode; the result is not kept here.
				getDataFromGoogleDatabase(stockSymbol, 10, null, true, numOfDaysToCheck);
			} catch (Exception e) {
				Helper.showMessageDialog("Stock Error: 131" , "Failed to connect to database/network", 5000);
				System.out.println("GStock Error: 132, Failed to connect to database/network");
			}
			
			System.out.println("Database updated...");
		}	
	}


	
	@Override
	public synchronized void updateStockFullInfo() {
		// Cleared first so the check below always refetches and the old bars are rebuilt from the
		// new data.
		stockFullInfo = null;
		this.stock = null;
		this.timeStamp = null;
		
		if(stockFullInfo == null || stockFullInfo[0] == null)
		{
			// Same retry loop as the constructor: it blocks until a fetch succeeds.
			boolean notConnected = true;
			while(notConnected)
			{
				try
				{
					if(isUsingDatabase)  
					{
						
						stockFullInfo = getDataFromGoogleDatabase(stockSymbol, numOfCalendaDays, startDate, false, 0);
					}
					else 
					{	
						if(Stock.isChineseStock(stockSymbol))
						{
							super.timeZone = SStock.timeZone;
							
							String xchange = stockSymbol.substring(0, 2); //sh, or sz
							String sym = stockSymbol.substring(2);
							
							if(xchange.equalsIgnoreCase("sh"))
							{
								stockFullInfo =  ReadExternalDB.getGoogleChineseStock(sym, numOfCalendaDays, "d", 60, "SHA");
							}
							if(xchange.equalsIgnoreCase("sz"))
							{
								stockFullInfo =  ReadExternalDB.getGoogleChineseStock(sym, numOfCalendaDays, "d", 60, "SHE");
							}
						}
						else if(Stock.isHKStock(stockSymbol))
						{
							super.timeZone = HKStock.timeZone;
							String sym = stockSymbol.substring(2);
							//A five-digit HK code loses its leading digit
							if(sym.length() == 5)
							{
								sym = sym.substring(1);
							}
							
							stockFullInfo = ReadExternalDB.getGoogleChineseStock(sym, numOfCalendaDays, "d", 60, "HKG");
						}
						else
						{
							super.timeZone = null;//US stock, no time zone adjustment
							stockFullInfo =  ReadExternalDB.getGoogleStock(stockSymbol, numOfCalendaDays, "d", 60);
						}
					}
					notConnected = false;
				}
				catch(Exception e)
				{
					Helper.showMessageDialog("Stock Error: 169", "Failed to connect to database/network, " +
							"try annother time after 5 seconds...", 5000);

					System.out.println("GStock Error: 171, Failed to connect to database/network");
					
					try
					{
						Thread.sleep(5000);
					}
					catch (InterruptedException e1) 
					{
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/*
	 * merge the data in order to get a chart of every certain number of unit.
	 * */
	@Override
	public synchronized void setNumberOfTimePerRecordTo(int numOfIntervalRecord) {

		this.numOfMinRecord = numOfIntervalRecord;
		
		//prepare stock and timeStamps
		this.stock = new ArrayList<Double[]>();
		this.timeStamp = new ArrayList<String>();
		this.dayOfWeek = new ArrayList<Integer>();
		
		// Expects each row to be {dateTime, open, high, low, close, volume} in ascending time; an
		// empty stockFullInfo throws here.
		double open = Double.parseDouble(stockFullInfo[0][1]);
		double high = -1;
		double low = Double.MAX_VALUE;
		double volume = 0;
		String openDateTime = stockFullInfo[0][0];
		
		timeStamp.add(openDateTime);
		String indexDateTime = openDateTime;
		String currentDateTime = null;
		
		int countMins = 0;
		
		//loop the data converted from database
		for(int i=0; i < stockFullInfo.length; i++)
		{
			countMins++;
			
			//store the current time
			currentDateTime = stockFullInfo[i][0];
			
			//if next different day, store the last record to stock and set timeStamp to today
			if(!DateHelper.isSameDay(openDateTime, currentDateTime))
			{
				// high stays at -1 only when nothing has accumulated since the last emitted bar,
				// so no empty bar is written.
				if(high != -1)
				{
					// Closes the previous day's partial bar with the last row before the day
					// change, so a bar never spans two days.
					double close = Double.parseDouble(stockFullInfo[i-1][4]);
					
					//open, high, low, close, volume
					Double[] record = { 
							open,
							high,
							low,
							close,
							volume 
					};
					
					if(record != null)
					{
						stock.add(record);
					}
					
					high = -1;
					low = Double.MAX_VALUE;
					volume = 0;
					
					// Set to 1, not 0, because the current row already counts toward the new bar.
					countMins = 1;
					
					
				}
				
				if(currentDateTime != null)
				{
					timeStamp.add(currentDateTime);
				}
				
				open = Double.parseDouble(stockFullInfo[i][1]);
				
				openDateTime = currentDateTime;
				
				indexDateTime = openDateTime;
			}
			
			
			//because some data may missing, need to add 0 or amend it
			if(DateHelper.isEqual(indexDateTime, currentDateTime)) //if what is expected, then add
			{
				
			}
			// A duplicated or earlier minute is added as it is, and the expected time goes back to it.
			else if(DateHelper.convertDateTimeIntoMinsWithoutYMD(currentDateTime) < DateHelper.convertDateTimeIntoMinsWithoutYMD(indexDateTime))
			{
				indexDateTime = currentDateTime;
			}
			else 
			{
				currentDateTime = indexDateTime; //amend the currentTime using expected time
				// Steps back one row so the missing minute is filled from the previous record;
				// subtracting its volume first cancels the re-add below, so the filled minute
				// carries zero new volume.
				volume = volume - Double.parseDouble(stockFullInfo[i-1][5]); //last one - this one. Calculate the volume
				
				// Re-reading row i-1 on the next pass keeps the data index behind the expected
				// clock until the real row's time catches up with indexDateTime.
				i--; //move the index of the stock database back to before
				
				this.numOfMinMissing++;
			}

			//the volume is added before comparing the high, low, open, close
			volume = volume + Double.parseDouble(stockFullInfo[i][5]);
			
			if(Double.parseDouble(stockFullInfo[i][2]) >= high)
			{
				high = Double.parseDouble(stockFullInfo[i][2]);
			}
			
			if(Double.parseDouble(stockFullInfo[i][3]) <= low)
		    {
				low = Double.parseDouble(stockFullInfo[i][3]);
		    }
			
			//check should add a new record to stock
			if(countMins == numOfIntervalRecord || i == stockFullInfo.length-1)
			{
				double close = Double.parseDouble(stockFullInfo[i][4]);
				
				Double[] record = { 
						open,
						high,
						low,
						close,
						volume 
						};
				
				if(record != null)
				{
					stock.add(record);
				}
				
				//if not the last one, add another new time stamp, otherwise, Maybe sometime later the new stock data will be added
				if(i < stockFullInfo.length-1) 
				{
					String nextTime = DateHelper.addOneMin(currentDateTime);
					// Chinese stocks in GMT+8 stop adding bar start times after 15:00; all others
					// stop after 16:00.
					if(timeZone != null && timeZone.equals(TimeZone.getTimeZone("GMT+08:00")) && 
							Stock.isChineseStock(stockSymbol)) 
					{
						if(!DateHelper.dateTimeIsGreater(nextTime, "15:00")) 
						{
							this.timeStamp.add(nextTime);
						}
					}
					else
					{
						if(!DateHelper.dateTimeIsGreater(nextTime, "16:00")) 
						{
							this.timeStamp.add(nextTime);
						}
					}
				}
					
				high = -1;
				low = Double.MAX_VALUE;
				volume = 0;
				countMins = 0;
				// Opens the next bar from the following row's open price.
				if(i+1 < stockFullInfo.length)
				{
					open = Double.parseDouble(stockFullInfo[i+1][1]);
				}
			}
			// indexDateTime advances by one minute per pass, so any gap in the source times is
			// detected as a mismatch and filled.
			indexDateTime = DateHelper.addOneMin(indexDateTime);
		}
		
		// numOfRecords counts time stamps, which can exceed stock.size() after a day change.
		this.numOfRecords = this.timeStamp.size();
		// endDate is the newest time stamp.
		this.endDate = this.timeStamp.get(this.timeStamp.size()-1);

		for(int i=0; i < this.timeStamp.size(); i++)
		{
			this.dayOfWeek.add(DateHelper.getCurrentDayOfWeek(this.timeStamp.get(i), "yyyy-MM-dd HH:mm"));
		}
		System.err.println();
		

	}

	/*
	 * update the stock price with the real time price.
	 * */
	@Override
	public synchronized void mergeWithRealTimePrice()
	{
		// Any failure, such as a null quote, leaves the data unchanged without notice.
		try
		{
			if(isUsingWebData)
			{
				String[] currentStrings = Stock.getSingleRealTimeFullQuote(stockSymbol);
				String[][] newStockFullInfo = null;
				// A new quote shifts the window left by one row, so its length stays fixed and the
				// oldest row drops off.
				if(!currentStrings[0].equals(stockFullInfo[stockFullInfo.length-1][0])) //If the time stamp is the same the last time stamp, then no update stockFullInfo.
				{
					// The window is rebuilt only when the quote time differs from the last stored
					// row.
					newStockFullInfo = new String[stockFullInfo.length][];
					for(int i=0; i < newStockFullInfo.length-1;i++)
					{
						newStockFullInfo[i] = stockFullInfo[i+1];
					}
					newStockFullInfo[newStockFullInfo.length-1] = currentStrings;
					this.stockFullInfo = newStockFullInfo;
				}
				this.numOfBusinessDays = stockFullInfo.length;
			}
			else
			{
				String[] timePrice =  Stock.getSingleRealTimeQuote(this.stockSymbol);
				
				this.currentDate = timePrice[0];
				this.currentPrice = Double.parseDouble(timePrice[1]);

				// The last bar is merged with the current price only when the quote falls on the
				// same day as the last time stamp; otherwise the bars are left as they are.
				if(timePrice != null && this.timeStamp != null  && this.timeStamp.size() != 0 
						&& DateHelper.isSameDay(this.timeStamp.get(this.timeStamp.size()-1), this.currentDate))
				{
					//get the original price record today
					Double[] mergedRecord = this.stock.get(this.stock.size()-1);
					
					//										  higher or current  high price
					mergedRecord[1] = mergedRecord[1] > this.currentPrice? mergedRecord[1] :this.currentPrice;
					//										  lower or current 	 low price
					mergedRecord[2] = mergedRecord[2] < this.currentPrice? mergedRecord[2] :this.currentPrice;
					
					
					//										  replace close price withthe current price
					mergedRecord[3] = this.currentPrice;
					
					//replace with the original record
					this.stock.set(this.stock.size()-1,mergedRecord);
	
				}
			}
		}
		catch(Exception e){ }
	}
	
	

	
////////////////////////////////////////////////// static Function //////////////////////////////////////////////////
	public static boolean isValidGoogleApiTicker(String gSymbol)
	{
		String symbol = Helper.gParser(gSymbol).toUpperCase();
		String[] test = getSingleRealTimeQuote(symbol);

		if(test != null)
		{
			return true;
		}
		else
		{
			Helper.showMessageDialog("Stock Error: 369" , "Invalid ticker: " + gSymbol, 10000);
			return false;
		}
	}
	
	/**
	 * get the realtime price from google finance API
	 * @param gSymbol
	 * @return String[] (time, price)
	 */
	public static String[] getSingleRealTimeQuote(String gSymbol)
	{
		try
		{
			String symbol = Helper.gParser(gSymbol);
			
			String url = "http://finance.google.com/finance/info?client=ig&q=" + symbol;
			
			BufferedReader reader = BufferReader.reader(url);
			
			
			if (reader != null) 
			{
				// web input stream is converted into a string
				String line = null;
				String txt = ""; 
				try 
				{
					while ((line = reader.readLine()) != null) 
					{
						txt += line;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				reader.close();
				
				// get the objects value
				Matcher m = Pattern.compile("\"(.+?)\"").matcher(txt);
				// traverse all objects in the urls
				String[] price = new String[] {"",""};//[0] is time, [1] is price
				// Quoted strings are read in key/value pairs, so the second find takes the value
				// for the current key.
				while (m.find()) {
					String key = m.group().replaceAll("\"", "");
					String value = null;
					if (m.find()) {
						value = m.group();
					}
					if(key != null && key.equalsIgnoreCase("l_cur"))
					{
						// Keeps only digits and dots, so a currency sign or thousands separator is
						// dropped before the numeric check.
						value = value.replaceAll("[^\\d\\.]", "");

						if(value != null && Helper.isNumeric(value))
						{
							price[1] = value;
						}
					}
					if(key != null && key.equalsIgnoreCase("lt_dts"))
					{
						// Returns as soon as the trade time is found, so l_cur must come before
						// lt_dts in the response or the price stays empty.
						price[0] = value.replaceAll("\"", "").replaceAll("[^\\d\\-\\:]", " ");
						return price;
					}
				}
				// Returns null when the response has no lt_dts key.
				return null;
			}
		}
		catch(Exception e)
		{
			System.out.println("GStock Error: 418");
		}
		return null;
	}
	

	            
	/**
	 * get the realtime price of a group stock tickers from google finance API
	 * @param stockSymbols
	 * @return
	 */
	public static Hashtable<String, Double> getMultipleStockRealTimePrice(String[] stockSymbols)
	{
		String txt = "";
		Hashtable<String, Double> prices = null;
		try 
		{
			String add = "";
			for(int i = 0 ; i < stockSymbols.length ; i++)
			{
				// A trailing comma is left after the last symbol.
				add += Helper.gParser(stockSymbols[i]) + ",";
			}
			
			String url = "http://finance.google.com/finance/info?client=ig&q=" + add;
			
			BufferedReader reader = BufferReader.reader(url);
			// web input stream is converted into a string
			String line = null;
			txt = ""; 
			try 
			{
				if (reader != null) 
				{
					while ((line = reader.readLine()) != null) 
					{
						txt += line;
					}
					reader.close();
				}
			} 
			catch (IOException e)
			{
				System.out.println(url);
			}
			// get the objects
			ArrayList<String> jsons = new ArrayList<String>();
			// Each {...} object is one ticker; the non-greedy match assumes the objects are not
			// nested.
			Matcher mJson = Pattern.compile("\\{(.+?)\\}").matcher(txt);
			// traverse all objects in the urls
			while (mJson.find()) {
				String json = mJson.group();
				jsons.add(json);
			}
			// get the values of each objects
			ArrayList<Hashtable<String, String>> stocks = new ArrayList<Hashtable<String, String>>();
			for (String json : jsons) {
				Hashtable<String, String> stock = new Hashtable<String, String>();
				Matcher m = Pattern.compile("\"(.+?)\"").matcher(json);
				while (m.find()) {
					String key = m.group().replaceAll("\"", "");
					String value = null;
					if (m.find()) {
						// Strips every character except word characters, spaces and dots, which
						// also drops a minus sign.
						value = m.group().replaceAll("[^\\w\\s\\.]", "");
					}
					if (key != null && value != null) {
						stock.put(key, value);
					}
				}
				stocks.add(stock);
			}
			prices = new Hashtable<String, Double>();
			// traverse all results and translate the values to the table
			// object
			for (int i = 0; i < stocks.size(); i++) {
				String price = stocks.get(i).get("l_cur");// current price
				String ticker = stocks.get(i).get("t"); // ticker name
				// Entries with a non-numeric price are skipped, so the table can hold fewer
				// tickers than were requested.
				if (Helper.isNumeric(price)) { // the value should be number
					prices.put(ticker, Double.valueOf(price));
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("GStock Error: 481");
		}
		
		// Returns null only if an exception occurred before the table was created.
		return prices;
	}
	
	/**
	 * Get the real time data from yFinance api and google finance api
	 * @param stockSymbol
	 * @return String[7] -> {"lastTradeDate", "open", "dayHigh", "dayLow", "currentPrice", "volume", "price"}
	 */
	public static String[] getSingleRealTimeFullQuote(String stockSymbol)
	{
		// Returns null when the Google quote fails; Yahoo supplies open, high, low and volume, and
		// Google supplies the time and price twice.
		String[] realTime = Stock.getSingleRealTimeQuote(stockSymbol);
		
		if(realTime != null)
		{
			try
			{
				yahoofinance.Stock stock = YahooFinance.get(Helper.yParser(stockSymbol).toUpperCase());
				
				StockQuote quote = stock.getQuote();
			 	
			 	double open =  quote.getOpen().doubleValue();
			 	double high =  quote.getDayHigh().doubleValue();
			 	double low = quote.getDayLow().doubleValue();
			 	double volume =  quote.getVolume();
			 	
			 	String[] realTimeQuote = {
			 			realTime[0], String.valueOf(open), 
			 			String.valueOf(high), String.valueOf(low), realTime[1],  
			 			String.valueOf(volume), realTime[1]
			 	};
			 	return realTimeQuote;
			}
			catch(Exception e)
			{
				System.out.println("GStock Error: 508");
			}
		}
		else
		{
			return null;
		}
		return null;
	}
}
