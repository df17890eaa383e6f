/*
 * Fetches real-time prices for three fixed symbols in one batch call and prints the prices stored
 * for two of them to standard error.
 */
package com.brivotra.main;

import com.brivotra.bp.database.Stock;

import java.io.IOException;
import java.util.Hashtable;

public class Test2 {
	public static void main(String[] args) throws IOException {
		String[] symbols = new String[] {"ZOES", "VLRX", "ZSPH"};
		Hashtable<String, Double> prices = Stock.getMultipleStockRealTimePrice(symbols);
		System.err.println(prices.get("ZOES"));
		System.err.println(prices.get("ZSPH"));
	}
}
