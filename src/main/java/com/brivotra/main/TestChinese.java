/*
 * Reads a comma-separated file and prints the second field of each row that has at least two
 * fields and whose ticker lookup returns data.
 */
package com.brivotra.main;

import com.brivotra.bp.database.GStock;
import com.brivotra.bp.database.Stock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.stream.Collectors;

public class TestChinese {
	public static void main(String[] args) throws Exception {
		String path = "/Users/user/Desktop/test/Sheet2-Table 1.csv";
		BufferedReader br = new BufferedReader(new FileReader(new File(path)));
		List<String> tickers = br.lines().filter(x -> {
			String[] strings = x.split(",");
			String ticker = null;
			if (strings.length > 1) {
				ticker = strings[1];
				return isAvaliable(ticker);
			}
			return false;
		}).map(x -> x.split(",")[1]).collect(Collectors.toList());
		br.close();
		tickers.forEach(System.out::println);
		
	}
	
	/**
	 * Sleeps one second before each lookup, so checking N tickers takes at least N seconds;
	 * returns true only when the built stock has one or more rows.
	 */
	public static boolean isAvaliable(String ticker) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Stock stock = new GStock(ticker, 500, null, false);
		if (stock != null && stock.stockFullInfo.length > 0)
			return true;
		return false;
	}
}
