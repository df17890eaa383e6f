package com.brivotra.bp.database;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Opens a web page for reading, line by line.
 */
public class BufferReader {
	
	/**
	 * @return a reader over the body at url, or null when it cannot be opened
	 */
	@SuppressWarnings("deprecation")
	public static BufferedReader reader(String url) {
		// Any failure, a malformed url or a failed connection, prints one line and gives null, so
		// callers must check for null.
		try {
			return new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream()));
		} catch (Exception e) {
			System.out.println("BufferReader Error: Open Url Error");
			return null;
		}
	}
}
