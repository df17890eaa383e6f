package com.brivotra.main;

import com.brivotra.bp.database.YStock;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Looks up one group of tickers, chosen by index i, and records those whose first value is null.
 */
class MyExecutor implements Runnable {
    private int i;
    ArrayList<List<String>> groupTickers;
    LinkedList<String> error;

    public MyExecutor(int i, ArrayList<List<String>> groupTickers, LinkedList<String> error) {
        this.i = i;
        this.groupTickers = groupTickers;
        this.error = error;
    }
 
    @Override
    public void run() {
    	String[] symbols = groupTickers.get(i).toArray(new String[0]);
    	Hashtable<String, Double[]> basicInformation = YStock.getStockBasicInformation(symbols);
    	// Keys whose first field is null are appended to the shared error list, which the other
    	// groups' threads add to as well.
    	basicInformation.forEach((key, value) -> {
    		System.err.println(key + ", " + value[0]);
    		if (value[0] == null) 
    			synchronized (error) {
    				error.add(key);
    			}
    	});
 
    }
}
