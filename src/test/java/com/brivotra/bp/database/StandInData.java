package com.brivotra.bp.database;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The market-data stand-in's files (stubs/data), which the library's answers are checked against.
 */
class StandInData {

	/** Rows of one symbol, oldest first, without the symbol column. */
	static List<String[]> rows(String file, String symbol) throws Exception {
		// The first field is matched ignoring case, so "aapl" and "AAPL" give the same rows. File
		// order is kept, and callers take it as oldest first.
		return Files.readAllLines(Path.of("stubs/data", file)).stream().map(line -> line.split(","))
				.filter(f -> f[0].equalsIgnoreCase(symbol)).map(f -> Arrays.copyOfRange(f, 1, f.length))
				.collect(Collectors.toList());
	}

	static List<String[]> daily(String symbol) throws Exception {
		return rows("daily.csv", symbol);
	}

	static String[] newest(String symbol) throws Exception {
		List<String[]> bars = daily(symbol);
		// Throws IndexOutOfBoundsException when the symbol has no rows.
		return bars.get(bars.size() - 1);
	}

	/** name, shares outstanding, bid, bid size, ask, ask size */
	static String[] info(String symbol) throws Exception {
		return rows("info.csv", symbol).get(0);
	}

	static double num(String s) {
		return Double.parseDouble(s);
	}
}
