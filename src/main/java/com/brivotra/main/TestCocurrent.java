/*
 * Reads tickers one per line and splits them into groups of 180. It fetches basic information for
 * each group on a parallel stream and puts each returned key in the correct list when the first
 * nine fields are all non-null, or in the error list otherwise. It then prints the elapsed
 * milliseconds, the error count, the group count and the correct count.
 */
package com.brivotra.main;

import com.brivotra.bp.database.YStock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class TestCocurrent {
	public static void main(String[] args) throws Exception {
		// number of tickers per group
		int partition = 180;
		long t0 = System.currentTimeMillis();
		BufferedReader reader = new BufferedReader(new FileReader(new File("/Users/user/Desktop/correct.txt")));
		ArrayList<String> allTickers = new ArrayList<>();
		ArrayList<List<String>> groupedTickers = new ArrayList<>();
		String ticker = null;
		while ((ticker = reader.readLine()) != null) {
			allTickers.add(ticker);
		}
		final int length = allTickers.size();
		// grouping the ticker and allot them to different threads
		for (int i = 0; i < allTickers.size(); i += partition) {
			// Each group is a subList view of allTickers; for example, 400 tickers give the ranges
			// 0–180, 180–360 and 360–400, so the last group holds 40.
			groupedTickers.add(allTickers.subList(i, Math.min(length, i + partition)));
		}
		int numThread = groupedTickers.size();
		LinkedList<String> error = new LinkedList<>();
		List<String> correct = new LinkedList<>();
		
		System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", String.valueOf(32));
		groupedTickers.parallelStream().forEach(group -> {
			String[] symbols = group.toArray(new String[0]);
			Hashtable<String, Double[]> basicInformation = YStock.getStockBasicInformation(symbols);
			basicInformation.forEach((key, value) -> {
	    		System.err.println(key + ", " + value[0]);
	    		// A key whose result has any null among indexes 0 through 8 counts as an error,
	    		// even when its first field is present.
	    		if (value[0] != null && value[1] != null
	    				&& value[2] != null && value[3] != null
	    				&& value[4] != null && value[5] != null
	    				&& value[6] != null && value[7] != null
	    				&& value[8] != null) {
	    			// Parallel workers share both lists, so each add locks the list it writes to.
	    			synchronized (correct) {
	    				correct.add(key);
	    			}
	    		} else
	    			synchronized (error) {
	    				error.add(key);
	    			}
	    	});
		});
		reader.close();
		long t1 = System.currentTimeMillis();
    	System.err.println(t1 - t0);
    	System.err.println(error.size());
    	System.err.println("Thread: " + String.valueOf(numThread));
    	System.err.println(correct.size());
	}
}
