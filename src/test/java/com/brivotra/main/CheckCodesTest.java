/*
 * Runs CheckCodes.main over a file of codes and expects it to print, one per line, exactly the
 * codes that have no market data.
 */
package com.brivotra.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CheckCodes with MyExecutor, through the market-data stand-in (stubs/start).
 */
class CheckCodesTest {

	@Test
	void printsJustTheUnknownCodes(@TempDir Path folder) throws Exception {
		Path codes = folder.resolve("codes.txt");
		Files.writeString(codes, "AAPL\nZZZZ\nZOES\nQQQQX\nZSPH\n");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			CheckCodes.main(new String[] { codes.toString() });
		} finally {
			System.setOut(out);
		}
		// Compared as a set, so print order is free; \R splits on any line break.
		assertEquals(Set.of("ZZZZ", "QQQQX"), Set.of(printed.toString().trim().split("\\R")));
	}
}
