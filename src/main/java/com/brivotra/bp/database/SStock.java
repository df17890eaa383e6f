/*
 * Reads quotes from the hq.sinajs.cn feed, using each lower-cased symbol directly as the list
 * parameter. Single-symbol methods join the GBK reply, concatenate every double-quoted segment and
 * index the comma-separated fields, returning null on any failure. getMultipleStockRealTimePrice
 * first validates each symbol with its own request through isValidSApiTicker, then issues one
 * combined request and pairs the i-th quoted segment with the i-th valid symbol.
 */
package com.brivotra.bp.database;

import com.brivotra.bp.tool.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SStock {
	
	public static TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
	
	@SuppressWarnings("deprecation")
	public static String[] getSingleRealTimeQuote(String chineseSymbol){
		try {
			chineseSymbol = chineseSymbol.toLowerCase();
			URL url = null;
			BufferedReader br = null;
			try {
				url = new URL("http://hq.sinajs.cn/list=" + chineseSymbol);
				br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(),"GBK"));
			}catch (Exception e) {
				System.out.println("SStock Error 43: Open Url Error");
			}
			if (br !=null) {
				String txt = null;
				String text = "";
				try {
					while ((txt = br.readLine()) != null) {
						text += txt;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				br.close();
				Matcher m = Pattern.compile("\"(.+?)\"").matcher(text);
				// data starts as null, so concatenation prefixes field 0 with the text "null";
				// replaceAll below strips it, along with any other "null" inside that field. With
				// no quoted segment data stays null, split throws and the catch returns null.
				String data = null;
				while (m.find()) {
					data += m.group().replaceAll("\"", "");
				}
				String[] datas = data.split(",");
				// Fields 30 and 31 are joined by a space for the timestamp; a reply with fewer
				// than 32 fields throws and yields null.
				String[] return_data = {datas[30]+" "+datas[31],datas[3],datas[0].replaceAll("null", "")};
				return return_data;
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("SStock Error 72: Read Date Fail");
			return null;
		}
	}
	
	public static boolean isValidSApiTicker(String chineseSymbol){
		// Valid means a full fetch and parse succeeded; each failure also shows a dialog.
		if(getSingleRealTimeQuote(chineseSymbol) != null){
			return true;
		}else{
			Helper.showMessageDialog("SStock Error: 82", "Invalid ticker: "+chineseSymbol, 10000L);
			return false;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String[] getSingleRealTimeFullQuote(String chineseSymbol){
		try {
			chineseSymbol = chineseSymbol.toLowerCase();
			URL url = null;
			BufferedReader br = null;
			try {
				url = new URL("http://hq.sinajs.cn/list=" + chineseSymbol);
				br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(),"GBK"));
				
			}catch (Exception e) {
				System.out.println("SStock Error 103: Open Url Error");
			}
			if (br !=null) {
				String txt = null;
				String text = "";
				try {
					while ((txt = br.readLine()) != null) {
						text += txt;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				br.close();
				Matcher m = Pattern.compile("\"(.+?)\"").matcher(text);
				String data = null;
				while (m.find()) {
					data += m.group().replaceAll("\"", "");
				}
				String[] datas = data.split(",");
				// Seven elements: the timestamp, then fields 1, 4, 5, 3, 9 and 3 again.
				String[] return_data = {datas[30]+" "+datas[31],datas[1],datas[4],datas[5],datas[3],datas[9],datas[3]};
				return return_data;
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("SStock Error 137: Read Date Fail");
			return null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static Hashtable<String,Double> getMultipleStockRealTimePrice(String[] chineseSymbols){
		try{
			String add = "";
			ArrayList<String> validTickers = new ArrayList<String>();
			// Every symbol costs its own validation request; valid ones are lower-cased and joined
			// with a trailing comma, so "ab1" and "cd2" give "ab1,cd2,".
			for(String chineseSymbol:chineseSymbols){
				if(isValidSApiTicker(chineseSymbol)){
					validTickers.add(chineseSymbol);
					add+=chineseSymbol.toLowerCase()+",";
				}
			}
			
			URL url = null;
			BufferedReader br = null;
			try {
				url = new URL("http://hq.sinajs.cn/list=" + add);
				br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(),"GBK"));
			}catch (Exception e) {
				System.out.println("SinaStock Error 162: Open Url Error");
			}
			if (br !=null) {
				String txt = null;
				String text = "";
				try {
					while ((txt = br.readLine()) != null) {
						text += txt;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				br.close();
				Matcher m = Pattern.compile("\"(.+?)\"").matcher(text);
				
				ArrayList<String> quoteList = new ArrayList<String>();
				while (m.find()) {
					// Segments stay separate here rather than concatenated, so field 0 carries no
					// "null" prefix.
					String txtString = m.group().replaceAll("\"", "");
					quoteList.add(txtString);
				}
				
				Hashtable<String,Double> stocks = new Hashtable<String,Double>();
				// Pairing is by position, so the reply must list quotes in request order; fewer
				// segments than valid symbols, or a non-numeric field 3, throws and is caught as
				// null. An empty reply gives an empty table, not null.
				if(!quoteList.isEmpty()){
					for(int i = 0;i<validTickers.size();i++){
						String[] data = quoteList.get(i).split(",");
						stocks.put(validTickers.get(i), Double.valueOf(data[3]));
					}
					return stocks;
				}else{
					return stocks;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("SinaStock Error 195: Read Date Fail");
			return null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getStockName(String chineseSymbol){
		try {
			chineseSymbol = chineseSymbol.toLowerCase();
			URL url = null;
			BufferedReader br = null;
			try {
				url = new URL("http://hq.sinajs.cn/list=" + chineseSymbol);
				br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(),"GBK"));
			}catch (Exception e) {
				System.out.println("SinaStock Error 43: Open Url Error");
			}
			if (br !=null) {
				String txt = null;
				String text = "";
				try {
					while ((txt = br.readLine()) != null) {
						text += txt;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				br.close();
				Matcher m = Pattern.compile("\"(.+?)\"").matcher(text);
				String data = null;
				while (m.find()) {
					data += m.group().replaceAll("\"", "");
				}
				String[] datas = data.split(",");
				// Removes the "null" text that the null-initialised concatenation put in front of
				// field 0.
				return datas[0].replaceAll("null", "");
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("SinaStock Error 240: Read Date Fail");
			return null;
		}
	}
}
