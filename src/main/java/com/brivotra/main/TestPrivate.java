/*
 * Prints the tickers that appear in the first file but not in the second. In the first file the
 * ticker is the text before each line's first colon, and in the second it is the third
 * comma-separated field; spaces are stripped from both.
 */
package com.brivotra.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class TestPrivate {
	public static void main(String[] args) throws FileNotFoundException, IOException {
		HashSet<String> tickers_pot = new HashSet<>();
		HashSet<String> tickers_sure = new HashSet<>();
		
		String source1 = "/Users/user/Desktop/notes1.txt";
		String source2 = "/Users/user/Desktop/Private.csv";
		
		BufferedReader br = new BufferedReader(new FileReader(new File(source1)));
		br.lines().forEach(line -> {
			String ticker = line.split(":")[0].replaceAll(" ", "");
			tickers_pot.add(ticker);
		});
		br.close();
		
		BufferedReader br2 = new BufferedReader(new FileReader(new File(source2)));
		br2.lines().forEach(line -> {
			String ticker = line.split(",")[2].replaceAll(" ", "");
			tickers_sure.add(ticker);
		});
		br2.close();
		
		// Set difference: a ticker found in both files is dropped, and a ticker repeated within
		// one file is printed once.
		tickers_pot.removeAll(tickers_sure);
		tickers_pot.forEach(System.out::println);
		
	}
}
