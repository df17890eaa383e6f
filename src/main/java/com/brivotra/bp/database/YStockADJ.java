/*
 * Rebuilds the price series by merging consecutive rows of stockFullInfo into bars of
 * numOfIntervalRecord rows, walking from the last row back to the first. Each bar takes the open
 * of its earliest row, the highest high, lowest low and summed volume of its rows, and its date
 * from its latest row. Bars and dates are collected newest first and then reversed, so stock,
 * timeStamp and dayOfWeek end up oldest first and line up index by index.
 */
package com.brivotra.bp.database;

import com.brivotra.bp.tool.DateHelper;

import java.util.ArrayList;
import java.util.Collections;

public class YStockADJ extends YStock
{
	public YStockADJ(String stockSymbol, int numOfCalendaDays,
			String startDate, boolean isUsingDatabase)
	{
		super(stockSymbol, numOfCalendaDays, startDate, isUsingDatabase);
	}

	/**
	 * numOfIntervalRecord must be from 1 to stockFullInfo.length, or the open index below falls
	 * outside the array; with 10 rows and 3 per bar, the bars cover rows 7–9, 4–6, 1–3 and row 0
	 * alone, dated rows 9, 6, 3 and 0.
	 */
	@Override
	public synchronized void setNumberOfTimePerRecordTo(int numOfIntervalRecord)
	{
		stock = new ArrayList<Double[]>();
		timeStamp = new ArrayList<String>();
		dayOfWeek = new ArrayList<Integer>();
		
		timeStamp.add(stockFullInfo[stockFullInfo.length - 1][0]); // date of the last row is the end date
		
		double open = Double.parseDouble(stockFullInfo[stockFullInfo.length - numOfIntervalRecord][1]); 	// open of the last interval
		double high = -1;
		double low = Double.MAX_VALUE;
		double close = Double.parseDouble(stockFullInfo[stockFullInfo.length - 1][4]);
		double volume = 0.0;
		
		int countDays = 0;
		for (int i = stockFullInfo.length - 1; i >= 0; i--)
		{
			countDays++;
			volume += Double.parseDouble(stockFullInfo[i][5]);
			
			if (Double.parseDouble(stockFullInfo[i][2]) >= high)
				high = Double.parseDouble(stockFullInfo[i][2]);
			
			if (Double.parseDouble(stockFullInfo[i][3]) <= low)
				low = Double.parseDouble(stockFullInfo[i][3]);
			
			if (countDays == numOfIntervalRecord || i == 0)
			{
				Double[] record = new Double[5];
				
				record[0] = open;
				record[1] = high;
				record[2] = low;
				record[3] = close;
				record[4] = volume;

				stock.add(record);
				
				if (i - 1 >= 0)
				{
					// The first bar's close comes from column 4 of the last row, while each later
					// bar's close comes from column 7 of its latest row.
					close = Double.parseDouble(stockFullInfo[i-1][7]);
					timeStamp.add(stockFullInfo[i-1][0]);
				}
				
				high = -1;
				low = Double.MAX_VALUE;
				volume = 0;
				
				countDays = 0;
				
				if (i - numOfIntervalRecord >= 0)
					open = Double.parseDouble(stockFullInfo[i - numOfIntervalRecord][1]);
				else
					open = Double.parseDouble(stockFullInfo[0][1]);
			}
		}
		numOfRecords = timeStamp.size();
		
		// Read before the reversal, so endDate is the date of the last row.
		endDate = timeStamp.get(0);
		numOfDayRecord = numOfIntervalRecord;
		
		Collections.reverse(stock);
		Collections.reverse(timeStamp);
		
		for (int i = 0; i < timeStamp.size(); i++) 
			dayOfWeek.add(DateHelper.getCurrentDayOfWeek(timeStamp.get(i), "yyyy-MM-dd HH:mm:ss"));
	}
}
