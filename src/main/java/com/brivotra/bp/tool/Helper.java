package com.brivotra.bp.tool;

import java.awt.Graphics;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Helper
{
	public static int stringPixel(String s, Graphics g)
	{
		return g.getFontMetrics().stringWidth(s);
	}

	/**
	 * Accepts an optional minus sign and decimal part; no exponent, leading plus or leading dot.
	 */
	public static boolean isNumeric(String str)
	{
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional
													// '-' and decimal.
	}

	/**
	 * 
	 * Change all Yahoo index code into google index code see
	 * http://www.google.com/finance?q=.INX
	 * 
	 * @param ticker
	 * @return Google ticker
	 */
	public static String gParser(String ticker)
	{
		// Maps index symbols to the dot-prefixed form; any other caret prefix becomes a dot.
		String t;

		if (ticker.equalsIgnoreCase(("^GSPC")))
			t = ".INX";
		else if (ticker.equalsIgnoreCase(("NASDAQ")))
			t = ".IXIC";
		else if (ticker.equalsIgnoreCase(("DJ")))
			t = ".DJI";
		else if (ticker.equalsIgnoreCase(("SPX")))
			t = ".INX";
		else if (ticker.equalsIgnoreCase(("^VIX")))
			t = "VIX";
		else if (ticker.startsWith("^"))
			t = ticker.replace("^", ".");
		else
			t = ticker;

		return t;
	}

	/**
	 * 
	 * @param ticker
	 * @return Yahoo Finance index code for S&P 500 is ^GSPC, NASDAQ is ^IXIC
	 */
	public static String yParser(String ticker)
	{
		// Reverse of gParser, but replace swaps every dot, including ones inside the symbol.
		String t;

		if (ticker.equalsIgnoreCase(".INX"))
			t = "^GSPC";
		else if (ticker.equalsIgnoreCase("SPX"))
			t = "^GSPC";
		else if (ticker.equalsIgnoreCase("DJ"))
			t = "^DJI";
		else if (ticker.equalsIgnoreCase("NASDAQ"))
			t = "^IXIC";
		else if (ticker.equalsIgnoreCase("VIX"))
			t = "^VIX";
		else if (ticker.startsWith("."))
			t = ticker.replace(".", "^");
		else
			t = ticker;

		return t;
	}

	/**
	 * Strips every caret and dot before matching, so "BRK.B" becomes "BRKB".
	 */
	public static String stickerNameCheck(String symbol)
	{
		symbol = symbol.replace("^", "");
		symbol = symbol.replace(".", "");

		if (symbol.equals("INX") || symbol.equals("GSPC"))
			return "SPX";
		else if (symbol.equals("DJI"))
			return "DJ";
		else if (symbol.equals("IXIC"))
			return "NASDAQ";
		else
			return symbol;
	}

	/**
	 * Closes the dialog after delay ms from a Timer thread; setVisible on a modal dialog blocks
	 * the caller until then. The Timer thread is a daemon, so it does not keep the program alive,
	 * and ends once the dialog is closed.
	 */
	public static void showMessageDialog(final String title,
			final String message, long delay)
	{
		final JOptionPane pane = new JOptionPane(message);

		final JDialog dialog = pane.createDialog(title);

		Timer timer = new Timer(true);
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				dialog.setVisible(false);
				dialog.dispose();
				timer.cancel();
			}

		}, delay);

		dialog.setModal(true);
		dialog.setVisible(true);
	}
}
