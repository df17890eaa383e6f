package com.brivotra.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Checks the ticker codes of the file named by the first argument, one per line, with one MyExecutor
 * per group of tickers, and prints the codes in error.
 */
public class CheckCodes {
	public static void main(String[] args) throws Exception {
		// number of tickers per group
		int partition = 180;
		BufferedReader reader = new BufferedReader(new FileReader(new File(args[0])));
		ArrayList<String> allTickers = new ArrayList<>();
		ArrayList<List<String>> groupedTickers = new ArrayList<>();
		String ticker = null;
		while ((ticker = reader.readLine()) != null) {
			allTickers.add(ticker);
		}
		reader.close();
		for (int i = 0; i < allTickers.size(); i += partition) {
			groupedTickers.add(allTickers.subList(i, Math.min(allTickers.size(), i + partition)));
		}
		LinkedList<String> error = new LinkedList<>();
		ExecutorService executor = Executors.newCachedThreadPool();
		for (int i = 0; i < groupedTickers.size(); i++) {
			executor.execute(new MyExecutor(i, groupedTickers, error));
		}
		executor.shutdown();
		executor.awaitTermination(1, TimeUnit.HOURS);
		error.forEach(System.out::println);
	}
}
