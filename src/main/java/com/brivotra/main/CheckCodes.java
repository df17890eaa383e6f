package com.brivotra.main;

/**
 * Entry point with an empty body, so running it does nothing.
 */
public class CheckCodes {
	public static void main(String[] args) throws Exception {
	}
}
