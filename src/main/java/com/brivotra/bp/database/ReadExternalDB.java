/*
 * Pulls quote data over HTTP from external feeds and turns it into either a key/value map or rows
 * of strings. ReadExternalDB parses an XML reply into a map of element names to text;
 * getYahooStockDayInfo reads CSV rows; the two Google methods read an interval-encoded price list
 * and rebuild absolute timestamps. The row methods share a layout with a timestamp string in
 * column 0, the interval length in seconds in column 6 and column 7 holding an extra value or
 * "NULL", and each trims its preallocated array to the rows actually read.
 */
package com.brivotra.bp.database;

import com.brivotra.bp.tool.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ReadExternalDB {
	
	//read from http://query.yahooapis.com/ and return a Map containing information of just one stock
	public static Map<String,String> ReadExternalDB(String stockName){

		// The map always holds "Time", stamped before the request in the JVM default time zone as
		// yyyyMMddHHmmss; on any failure the catch still returns the map, so a failed fetch shows
		// up as missing keys rather than an exception.
		Map<String,String> stockTableMap = new HashMap<String,String>();
		
		//add current time to HashTable first
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

	    String timeStr = sdf.format(new java.util.Date());
	    
		stockTableMap.put("Time", timeStr);

		try {
			// stockName is placed between the %22 quote escapes as-is, so it must already be
			// URL-safe.
			String uri =
					"http://query.yahooapis.com/v1/public/yql?q="+
					"select%20*%20from%20yahoo.finance.quotes%20where%20symbol"+
					"%20in%20(%22"+stockName+"%22)&env="+
					"store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	// DocumentBuilder.parse(String) treats its argument as a URI, so this line both
        	// downloads and parses the reply.
        	Document doc = builder.parse(uri);
        	
            String value = null;
            // Collects elements in document order; the loop starts at index 3, skipping the first
            // three.
            NodeList nodes = doc.getElementsByTagNameNS("*","*");
            for (int i = 3 ; i < nodes.getLength(); i++){
            	String key = nodes.item(i).getNodeName();
            	// Each value comes from the first element in the whole document with that name, so
            	// repeated names all map to the first occurrence's text; an element with no child
            	// is stored as the string "null".
            	if(doc.getElementsByTagName(nodes.item(i).getNodeName()).item(0).getFirstChild()!=null){
            		value =doc.getElementsByTagName(nodes.item(i).getNodeName()).item(0).getFirstChild().getNodeValue();
            	}else{
            		value = "null";
            	}
            	
            	stockTableMap.put(key, value);
            }
            return stockTableMap;
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return stockTableMap;
	}
	
	/**
	 * Returns at most numDays rows, each a String[10] whose columns 8 and 9 stay null; a failure
	 * shows a dialog and keeps the rows completed so far.
	 */
	public static String[][] getYahooStockDayInfo(String symbol, int numDays)
	{
		// This allocation is outside the try, so a negative numDays throws
		// NegativeArraySizeException.
		String[][] stockInfo = new String[numDays][10];
		int i = 0;
		
		try
		{
			// Only .INX, .IXIC and .DJI are rewritten to caret-prefixed symbols; all others pass
			// through unchanged.
			String YahooSymbol;
			
			//Map .DJI to ^DJI
			if(symbol.equals(".INX"))
				YahooSymbol = "^GSPC";
			else if(symbol.equals(".IXIC")) 
				YahooSymbol = "^IXIC";
			else if(symbol.equals(".DJI")) 
				YahooSymbol = "^DJI";
			else
				YahooSymbol = symbol;
				
			URL yahoofin
			   = new URL("http://ichart.finance.yahoo.com/table.csv?s=" + YahooSymbol);
			URLConnection connection = yahoofin.openConnection();
			// Column 6 of every row gets this fixed 86400 (24*3600).
			int timeSlot = 24*3600; //seconds for each timeSlot

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));//get websource codes
			boolean isHeader = true;//skip the first line
			String inputLine;
			// readLine runs before the i < numDays test, so one extra line is consumed when the
			// limit is hit; the header row is skipped by continue without incrementing i.
			while ((inputLine = in.readLine()) != null && i < numDays)
			{	
				String[] yahooStockInfo = inputLine.split(",");//split string with , into an array

				if(isHeader){
					isHeader=false;
					continue;
				} else{
					// The fixed 16:00:00 gives column 0 the same date-plus-time shape as the
					// Google rows.
					stockInfo[i][0] = yahooStockInfo[0] + " 16:00:00";
					stockInfo[i][1] = yahooStockInfo[1];  //Open
					stockInfo[i][2] = yahooStockInfo[2];  //High
					stockInfo[i][3] = yahooStockInfo[3];  //Low
					stockInfo[i][4] = yahooStockInfo[4];  //Close
					stockInfo[i][5] = yahooStockInfo[5];  //Volume
					stockInfo[i][6] = Integer.toString(timeSlot);  //Time
					stockInfo[i][7] = yahooStockInfo[6];  //Adj Close	
				}
				i++;
			}

			in.close();
		}
		catch (Exception ex)
		{
			Helper.showMessageDialog("ReadExternalDB Error","Network is unreachable, please check network connection.",10000L);
		}
		
		// i counts only fully written rows, because an exception mid-row skips i++; copying the
		// first i references drops the unused tail.
		String[][] adjStockInfo = new String[i][];
		System.arraycopy(stockInfo, 0, adjStockInfo, 0, i);
		
		return adjStockInfo;
	}
	
	//read stock info from google website
	//symbol. google stock
	//interval. number of intervals
	//unit. m,d,Y
	//seconds. seconds between intervals
	public static String[][] getGoogleStock(String symbol, int interval, String unit, int seconds) throws IOException{
		// i is the bar length in seconds, p is interval followed by unit (for example 5d), q is
		// the upper-cased symbol.
		URL googlefin 
	   = new URL("http://www.google.com/finance/getprices?"
	   +"i="+seconds+"&p="+interval+unit+"&f=d,o,h,l,c,v&df=cpct&q="+symbol.toUpperCase());
		URLConnection connection = googlefin.openConnection();
		int timeSlot = 0; //seconds for each timeSlot

		
		// Converts unit to seconds: m 60, d 86400, Y 31536000; any other unit leaves 0, which
		// sizes the array below to one row.
		if("m".equals(unit)){
			timeSlot=60;
		}else if("d".equals(unit)){
			timeSlot=24*3600;
		}else if("Y".equals(unit)){
			timeSlot=365*24*3600;
		}
		// Capacity is period length over bar length plus one, computed in long so
		// interval*timeSlot cannot overflow int; interval 5, unit d, seconds 300 gives
		// 5*86400/300+1 = 1441. seconds of 0 throws ArithmeticException.
		String[][] stockInfo = new String[(int) ((long) interval*timeSlot/seconds+1)][];
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));//get websource codes
		
		long startTime = 0;//start time of the stock info
		int numItems = 0;//total number of items in the stock info
		long timeZoneOffset = 0;//time zone difference between stock and local

		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		String timeStr;

		String inputLine;
		while ((inputLine = in.readLine()) != null) {
			// Appending ",seconds" and ", " adds two fields: with seconds 60, "a100,1,2,3,4,5"
			// splits into 8 parts, "60" at index 6 and " " at index 7; the space keeps split from
			// dropping index 7 as an empty trailing string, so writes to column 7 stay in bounds.
			inputLine=inputLine+","+Integer.toString(seconds);
			inputLine+=", ";
			String[] googleStockInfo=inputLine.split(",");
			// A T line is read as TIMEZONE_OFFSET=minutes; -300 becomes -18000 seconds, a
			// UTC-05:00 zone for all later timestamps. Other lines starting with an upper-case
			// letter are skipped.
			if(googleStockInfo[0].charAt(0)=='T'){
				String s = googleStockInfo[0].replace("TIMEZONE_OFFSET=","");
				TimeZone timeZone = TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(Integer.parseInt(s) * 60));
			    sdf.setTimeZone(timeZone);
			    timeZoneOffset = 0;
				continue;
			}else if(googleStockInfo[0].charAt(0)<='Z'&&googleStockInfo[0].charAt(0)>='A'){
				continue;
			}else if(googleStockInfo[0].charAt(0)=='a'){
				stockInfo[numItems] = googleStockInfo;
			    startTime =Long.parseLong(googleStockInfo[0].substring(1,googleStockInfo[0].length()))-timeZoneOffset;
			    timeStr = sdf.format(new Date(startTime * 1000));
			    stockInfo[numItems][0] = timeStr;
			}else if(googleStockInfo[0].charAt(0)<='9'&&googleStockInfo[0].charAt(0)>='0'){
				stockInfo[numItems] = googleStockInfo;     
			    timeStr = sdf.format(new Date((startTime+Long.parseLong(googleStockInfo[0])*seconds)*1000));
			    stockInfo[numItems][0] = timeStr;
			}
			  // Swap stock info for order
				String swap;
			    // These writes go into the split array the row slot references, exchanging columns
			    // 1 and 4 and overwriting the trailing " " in column 7.
			    swap  = stockInfo[numItems][1];
			    stockInfo[numItems][1] = stockInfo[numItems][4];
			    stockInfo[numItems][4] = swap;
				stockInfo[numItems][7] = "NULL";
			numItems+=1;
		}

		in.close();
		// Skipped T and upper-case lines never increment numItems, so they take no slot.
		String[][] adjStockInfo = new String[numItems][];
		System.arraycopy(stockInfo, 0, adjStockInfo, 0, numItems);
		return adjStockInfo;
		
	} 
	
	//read stock info from google website. Chinese Stock
	//symbol. google stock
	//interval. number of intervals
	//unit. m,d,Y
	//seconds. seconds between intervals
	//xchange. exchange code
	public static String[][] getGoogleChineseStock(String symbol, int interval, String unit, int seconds, String xchange) throws IOException{
		// Same parsing as getGoogleStock; the request adds the x exchange parameter and passes
		// symbol without upper-casing.
		URL googlefin 
	   = new URL("http://www.google.com/finance/getprices?"
	   +"i="+seconds+"&p="+interval+unit+"&x="+xchange+"&f=d,o,h,l,c,v&df=cpct&q="+(symbol));
		URLConnection connection = googlefin.openConnection();
		int timeSlot = 0; //seconds for each timeSlot

		
		if("m".equals(unit)){
			timeSlot=60;
		}else if("d".equals(unit)){
			timeSlot=24*3600;
		}else if("Y".equals(unit)){
			timeSlot=365*24*3600;
		}
		String[][] stockInfo = new String[(int) ((long) interval*timeSlot/seconds+1)][];
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));//get websource codes
		
		long startTime = 0;//start time of the stock info
		int numItems = 0;//total number of items in the stock info
		long timeZoneOffset = 0;//time zone difference between stock and local

		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		String timeStr;

		String inputLine;
		while ((inputLine = in.readLine()) != null) {
			inputLine=inputLine+","+Integer.toString(seconds);
			inputLine+=", ";
			String[] googleStockInfo=inputLine.split(",");
			if(googleStockInfo[0].charAt(0)=='T'){
				String s = googleStockInfo[0].replace("TIMEZONE_OFFSET=","");
				TimeZone timeZone = TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(Integer.parseInt(s) * 60));
			    sdf.setTimeZone(timeZone);
			    timeZoneOffset = 0;
				continue;
			}else if(googleStockInfo[0].charAt(0)<='Z'&&googleStockInfo[0].charAt(0)>='A'){
				continue;
			}else if(googleStockInfo[0].charAt(0)=='a'){
				stockInfo[numItems] = googleStockInfo;
			    startTime =Long.parseLong(googleStockInfo[0].substring(1,googleStockInfo[0].length()))-timeZoneOffset;
			    timeStr = sdf.format(new Date(startTime * 1000));
			    stockInfo[numItems][0] = timeStr;
			}else if(googleStockInfo[0].charAt(0)<='9'&&googleStockInfo[0].charAt(0)>='0'){
				stockInfo[numItems] = googleStockInfo;     
			    timeStr = sdf.format(new Date((startTime+Long.parseLong(googleStockInfo[0])*seconds)*1000));
			    stockInfo[numItems][0] = timeStr;
			}
			  // Swap stock info for order
				String swap;
			    swap  = stockInfo[numItems][1];
			    stockInfo[numItems][1] = stockInfo[numItems][4];
			    stockInfo[numItems][4] = swap;
				stockInfo[numItems][7] = "NULL";
			numItems+=1;
		}

		in.close();
		String[][] adjStockInfo = new String[numItems][];
		System.arraycopy(stockInfo, 0, adjStockInfo, 0, numItems);
		return adjStockInfo;
	} 

}
