/*
 * Fetches quote text for a symbol from the hq.sinajs.cn feed under its hk list prefix and cuts
 * chosen comma-separated fields out of it. The three fetchers share one pipeline: pad the code to
 * five digits, read the GBK reply, join its lines, concatenate every double-quoted segment, split
 * on commas and index the parts. Failures inside that pipeline come back as null, which
 * isValidHKStock turns into a boolean plus a dialog. main is a standalone Jsoup probe of a quote
 * page.
 */
package com.brivotra.bp.database;

import com.brivotra.bp.tool.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HKStock {
	
	public static TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
	
	@SuppressWarnings("deprecation")
	public static String[] getSingleRealTimeQuote(String hkSymbol){
		// Drops the first two characters and left-pads a four-digit rest, so "xx1234" becomes
		// "01234"; any other length returns null. This runs outside the try, so a symbol shorter
		// than two characters throws StringIndexOutOfBoundsException.
		String sym = hkSymbol.substring(2);
		if(sym.length() == 4){
			sym = '0'+sym;
		}
		if(sym.length() != 5){
			return null;
		}
		try {
			URL url = null;
			BufferedReader br = null;
			// An open failure is only logged; br stays null and the else branch returns null.
			try {
				url = new URL("http://hq.sinajs.cn/list=hk" + sym);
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
				// data starts as null, so concatenation puts the text "null" before field 0, which
				// is not read here. With no quoted segment data stays null and split throws; the
				// outer catch then returns null, as it does for a reply too short for index 18.
				String data = null;
				while (m.find()) {
					data += m.group().replaceAll("\"", "");
				}
				String[] datas = data.split(",");
				// Fields 17 and 18 form the timestamp: "y/m/d" and "hh:mm" become "y-m-d
				// hh:mm:00".
				String[] return_data = {datas[17].replaceAll("/", "-")+" "+datas[18]+":00",datas[6],datas[1]};
				return return_data;
			} else {
				return null;
			}
		} catch (Exception e) {
			System.out.println("HKStock read error");
			return null;
		}
	}
	
	public static boolean isValidHKStock(String chineseSymbol){
		if(getSingleRealTimeQuote(chineseSymbol) != null){
			return true;
		}else{
			Helper.showMessageDialog("HKStock Error: 82", "Invalid ticker: "+chineseSymbol, 10000L);
			return false;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String[] getSingleRealTimeFullQuote(String hkSymbol){
		String sym = hkSymbol.substring(2);
		if(sym.length() == 4){
			sym = '0'+sym;
		}
		if(sym.length() != 5){
			return null;
		}
		try {
			URL url = null;
			BufferedReader br = null;
			try {
				url = new URL("http://hq.sinajs.cn/list=hk" + sym);
				br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(),"GBK"));
			}catch (Exception e) {
				System.out.println("SinaStock Error 103: Open Url Error");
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
				// Same timestamp, then fields 2, 4, 5, 6, 12 and 6 again, so positions 4 and 6
				// hold the same value.
				String[] return_data = {datas[17].replaceAll("/", "-")+" "+datas[18]+":00",datas[2],datas[4],datas[5],datas[6],datas[12],datas[6]};
				return return_data;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SinaStock Error 137: Read Date Fail");
			return null;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getStockName(String hkSymbol){
		String sym = hkSymbol.substring(2);
		if(sym.length() == 4){
			sym = '0'+sym;
		}
		if(sym.length() != 5){
			return null;
		}
		try {
			URL url = null;
			BufferedReader br = null;
			try {
				url = new URL("http://hq.sinajs.cn/list=hk" + sym);
				br = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(),"GBK"));
			}catch (Exception e) {
				System.out.println("SinaStock Error 103: Open Url Error");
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
				return datas[1];
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SinaStock Error 137: Read Date Fail");
			return null;
		}
	}
	
	public static void main(String[] args) throws Exception{
		 
        String url="http://stock.finance.sina.com.cn/hkstock/quotes/00717.html"; 

            Connection con=Jsoup.connect(url);
            // Jsoup timeouts are in milliseconds, so the request may wait about 24 days.
            con.timeout(Integer.MAX_VALUE);
            Document doc=con.get();
            Document doc2=Jsoup.parse(doc.html());
            Elements els=doc2.select("param");
            System.err.println(els);
	}

}
