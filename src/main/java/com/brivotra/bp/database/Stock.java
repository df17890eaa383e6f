/*
 * Routes stock quote lookups and ticker checks to a market-specific class chosen from the symbol's
 * prefix, and holds per-stock fields for callers or subclasses to fill. Symbols made of SH or SZ
 * plus digits go to SStock, and HK plus digits go to HKStock. Other symbols go to GStock or
 * YStock, depending on the static flag isRealTimeGoogle. The symbol "vix" is instead fetched
 * directly from a web page and scraped.
 */
package com.brivotra.bp.database;

import com.brivotra.bp.tool.DateHelper;
import com.brivotra.bp.tool.Helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Stock extends BPDBFunc
{
	public String stockSymbol,description=null;
	public int numOfCalendaDays,numOfBusinessDays,numOfRecords;
	public String startDate =  null,endDate;
	public String[][] stockFullInfo;
	public ArrayList<Double[]> stock;
	public ArrayList<String> timeStamp;
	public ArrayList<Integer> dayOfWeek;
	public double currentPrice; //the latest market price 
	public String currentDate; // current date time; 
	
	public boolean isUsingDatabase=true;
	
	/**
	 * These static flags are shared by every instance. isRealTimeGoogle picks GStock over YStock
	 * for symbols outside SH, SZ and HK, while isDayGoogle is not read in this class.
	 */
	public static boolean isRealTimeGoogle=false, isDayGoogle=false; // true: google; false: yahoo
	public TimeZone timeZone=null; 

	public synchronized void mergeWithRealTimePrice(){  }

	public static String[] getSingleRealTimeFullQuote(String stockSymbol){
		if (isChineseStock(stockSymbol)) return SStock.getSingleRealTimeFullQuote(stockSymbol); 
		else if (isHKStock(stockSymbol)) return HKStock.getSingleRealTimeFullQuote(stockSymbol); 
		else if (isRealTimeGoogle) return GStock.getSingleRealTimeFullQuote(stockSymbol); 
		else return YStock.getSingleRealTimeFullQuote(stockSymbol); 
	}
	/**
	 * The route is chosen from stockSymbols[0] alone, so a mixed array goes entirely to one
	 * source, and an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static Hashtable<String, Double>  getMultipleStockRealTimePrice(String[] stockSymbols){
		if (isChineseStock(stockSymbols[0])) return SStock.getMultipleStockRealTimePrice(stockSymbols); 
		else if (isRealTimeGoogle) return GStock.getMultipleStockRealTimePrice(stockSymbols); 
		else return YStock.getMultipleStockRealTimePrice(stockSymbols); 
	}
	/**
	 * The HK test runs before the SH/SZ test. A purely numeric symbol such as "600000" has no
	 * prefix, so it shows a dialog and returns false without calling any source.
	 */
	public static boolean isValidTicker(String stockSymbol){
		if (isHKStock(stockSymbol)) return HKStock.isValidHKStock(stockSymbol);
		else if (isChineseStock(stockSymbol)) return SStock.isValidSApiTicker(stockSymbol);
		else if (Helper.isNumeric(stockSymbol)) { Helper.showMessageDialog("Stock Error: 129 ", stockSymbol+" is not a valid ticker. Do you miss SH/SZ", 5000); return false;}
		else if (isRealTimeGoogle) return GStock.isValidGoogleApiTicker(stockSymbol); 
		else return YStock.isValidYApiTicker(stockSymbol); 
 }
	/**
	 * For "vix" in any case, this returns the current date-time and the price text. Other symbols
	 * are routed as in getSingleRealTimeFullQuote.
	 */
	public static String[]  getSingleRealTimeQuote(String st){
		if (st.equalsIgnoreCase("vix")){ 
			String result =null; 
			try{
			URL url = new URL("http://data.cnbc.com/quotes/.VIX");
		    URLConnection connection = url.openConnection();
		    BufferedReader in = new BufferedReader(
		                            new InputStreamReader(
		                            connection.getInputStream()));
		    // Only lines containing "quoteDataObj" are kept and joined, so the pattern below scans
		    // just that data.
		    String inputLine =  in.lines().filter(line->line.contains("quoteDataObj")).collect(Collectors.joining()); 
		    in.close();
		    // The non-greedy pattern collects each double-quoted token in order with its quotes
		    // stripped, and index 10 is taken as the value. Fewer than eleven tokens, or any
		    // failure, ends in the catch, and the method returns null.
		    Matcher matcher = Pattern.compile("\"(.+?)\"").matcher(inputLine); 
		    List<String> matchList = new ArrayList<String>();
		    while (matcher.find()) { matchList.add(matcher.group().replaceAll("\"", "")); }
		    result = matchList.get(10);
			}catch (Exception e){  System.err.println("Stock Error"); }
			if (result != null){ String[] temp = {DateHelper.getCurrentDateTime(),result}; return temp;}
			else return null; }
		else if (isChineseStock(st)) return SStock.getSingleRealTimeQuote(st); 
		else if (isHKStock(st)) return HKStock.getSingleRealTimeQuote(st); 
		else if (isRealTimeGoogle) return GStock.getSingleRealTimeQuote(st); 
		else return YStock.getSingleRealTimeQuote(st); 		
	}

	public synchronized void updateStockFullInfo(){ }
	public synchronized void setNumberOfTimePerRecordTo(int numOfIntervalRecord){ }
	
	/**
	 * The check is case-insensitive, so "sz000001" matches. The prefix test short-circuits, so
	 * substring(2) runs only on strings of two or more characters.
	 */
	public static boolean isChineseStock(String stockSymbol){
		String stockSymbol1 = stockSymbol.toUpperCase();
		if ((stockSymbol1.startsWith("SH")||stockSymbol1.startsWith("SZ")) && Helper.isNumeric(stockSymbol1.substring(2)))  return true; 
		else
		return false;
	}
	public static boolean isHKStock(String stockSymbol){
		String stockSymbol1 = stockSymbol.toUpperCase();
		if ((stockSymbol1.startsWith("HK")) && Helper.isNumeric(stockSymbol1.substring(2))) return true; 
		else
			return false;
	} 
	public void checkDatabaseUpdate(int numOfDays){
	 
	 }

	/**
	 * Parses element 1 of the "vix" quote and the "^GSPC" quote as doubles and prints both.
	 */
	public static void main(String[] args) {
		double vixPrice = Double.parseDouble(getSingleRealTimeQuote("vix")[1]); 
		double spxPrice = Double.parseDouble(getSingleRealTimeQuote("^GSPC")[1]); 
		System.err.println(vixPrice+"; " + spxPrice );
	}

}
