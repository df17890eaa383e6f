/*
 * Scrapes daily price rows from up to three Google Finance historical pages of 200 rows each and
 * returns at most numOfDays of them as String arrays. Each row holds up to six cells, with the
 * first turned by parseDate into a "yyyy-MM-dd 16:00:00" date string or null.
 */
package com.brivotra.bp.database;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The class to get historical data from Google Finance web page.
 *
 */
public class GWebData {

	public String[][] getDayDataFromGoogleDatabase(String tickerName, int numOfDays) {

		String[] GUrls = { "http://www.google.com/finance/historical?q="
				+ tickerName + "&ei=CxuMVYmYBZL2jAGuqIPYBQ&start=0&num=200",
				"http://www.google.com/finance/historical?q=" + tickerName
						+ "&ei=CxuMVYmYBZL2jAGuqIPYBQ&start=200&num=200",
				"http://www.google.com/finance/historical?q=" + tickerName
						+ "&ei=CxuMVYmYBZL2jAGuqIPYBQ&start=400&num=200" };
		
		ArrayList<String[]> rowdata = new ArrayList<String[]>();
		Connection con = null;

		for (String url : GUrls) {
			con = Jsoup.connect(url);
			con.timeout(Integer.MAX_VALUE);
			
			Document doc = null;
			try {
				doc = con.get();
			} catch (IOException e1) {
				e1.printStackTrace();
				// a page that fails is skipped, and the rows of the others are kept
				continue;
			}
			Document doc2 = Jsoup.parse(doc.html());
			Elements trs = doc2.select("tr");

			Element tr = null;
			Elements tds = null;
			String cell = null;

			// The first five tr elements of each page are skipped, so only rows from index five
			// onward are read as data.
			for (int rowIndex = 5; rowIndex < trs.size(); rowIndex++) {
				// A row with fewer than six td cells leaves its remaining slots null.
				String[] row = new String[6];
				tr = trs.get(rowIndex);
				tds = tr.select("td");
				for (int cellIndex = 0; cellIndex < tds.size(); cellIndex++) {
					cell = tds.get(cellIndex).text().replaceAll(",", "");

					if (cellIndex == 0) {
						cell = parseDate(cell);
					}
					row[cellIndex] = cell;
				}
				rowdata.add(row);
			}
		}	

		// Only the first num scraped rows are kept, reversed: with 450 rows and numOfDays 250,
		// processedData[0] is rowdata[249] and processedData[249] is rowdata[0].
		int num = (numOfDays < rowdata.size()) ? numOfDays : rowdata.size();
		String[][] processedData = new String[num][];
		for(int i=0;i<processedData.length;i++){
			processedData[i] = rowdata.get(processedData.length-1-i);
		}

		return processedData;

	}
	
	private String parseDate(String dateStr) {
		// The pattern reads English-style month abbreviations under the default locale, and any
		// text it cannot parse yields null.
		DateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Calendar.MONTH counts from zero, so one is added. For example, "Mar 5 2015" becomes
		// "2015-03-05 16:00:00" after padding.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int year = cal.get(Calendar.YEAR);
		
		String monthString = String.valueOf(month);
		String dayString = String.valueOf(day);
		
		if(month < 10){
			monthString = "0"+monthString;
		}
		if(day < 10){
			dayString = "0"+ dayString;
		}
		
		return year + "-" + monthString + "-"+ dayString + " 16:00:00";
	}
	
}
