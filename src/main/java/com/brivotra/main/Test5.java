/*
 * Loads an adjusted stock for one symbol and prints the first and fifth columns of each row of its
 * full-info table.
 */
package com.brivotra.main;

import com.brivotra.bp.database.Stock;
import com.brivotra.bp.database.YStockADJ;

import java.util.stream.Stream;

public class Test5 {
	public static void main(String[] args) {
		Stock s = new YStockADJ("AAPL", 5000, null, false);
		String[][] stocks = s.stockFullInfo;
		Stream.of(stocks).forEach(
				(day) -> System.err.println(day[0] + "; " + day[4]));
	}
}
