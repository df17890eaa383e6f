/*
 * Polls basic information for one index symbol every five seconds without end, printing the
 * seventh element of its result array to standard error.
 */
package com.brivotra.main;

import com.brivotra.bp.database.YStock;

import java.util.Hashtable;

public class Test4 {
	public static void main(String[] args) throws InterruptedException {
		String ticker = "^GSPC";
		String[] stocks = new String[] {ticker};
		
		while (true) {
			Hashtable<String, Double[]> basicInformation = YStock.getStockBasicInformation(stocks);
			System.err.println(basicInformation.get("^GSPC")[6]);
			Thread.sleep(5000);
		}
	}
}
