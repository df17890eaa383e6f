/*
 * Runs the BPDBFunc sync, insert, update and delete jobs against a MariaDB database, then checks
 * what they stored and what YStock and GStock read back. The expected values come from the CSV
 * rows that the local market-data server answers from. Each test starts from a schema rebuilt by
 * create and drives one or more jobs. It then reads STOCK and STOCKNAME directly over JDBC with
 * query and stockRows, and compares bars field by field with assertBar. All tests share one
 * database, so each relies on that rebuild to start from empty tables.
 */
package com.brivotra.bp.database;

import static com.brivotra.bp.database.StandInData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database jobs, against MariaDB (stubs/db-start) and the market-data stand-in (stubs/start).
 */
class BPDBFuncTest {
	/**
	 * The default is a local database named bp whose user and password are both bp; pass
	 * -Dbp.db.url to point every test at another server.
	 */
	static final String URL = System.getProperty("bp.db.url", "jdbc:mariadb://localhost:3306/bp?user=bp&password=bp");

	/**
	 * Runs before each test; stockNamesHaveOneId expects the first name it looks up to get id 1,
	 * which holds only if the tables start empty.
	 */
	@BeforeEach
	void schema() throws Exception {
		BPDBFunc.create("");
	}

	/** Rows of a query, values as parameters. */
	static List<String[]> query(String sql, Object... values) throws Exception {
		// Opens a fresh connection for each call, closed with its statement; values bind in order
		// to the 1-based ? placeholders, so query(sql, "AAPL") fills the first ?.
		try (Connection c = DriverManager.getConnection(URL); PreparedStatement statement = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			// The ResultSet is not in the try header; closing the statement closes it too, as JDBC
			// requires.
			ResultSet rs = statement.executeQuery();
			List<String[]> rows = new ArrayList<>();
			while (rs.next()) {
				// Every column is read back as a string, so numbers are compared through num and a
				// SQL NULL stays null.
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getString(i + 1);
				rows.add(row);
			}
			return rows;
		}
	}

	/** Time, Open, High, Low, Close, Volume of a symbol's rows at one interval, oldest first. */
	static List<String[]> stockRows(String symbol, int interval) throws Exception {
		// Intervals is the bar length in seconds as the tests use it: 60 for minute bars, 86400
		// for daily ones.
		return query("SELECT Time, Open, High, Low, Close, Volume FROM STOCK JOIN STOCKNAME USING (StockId)"
				+ " WHERE StockName = ? AND Intervals = ? ORDER BY Time", symbol, interval);
	}

	static void assertBar(String time, String[] expected, String[] row) {
		// Keeps the first 19 characters, yyyy-MM-dd HH:mm:ss, dropping any fraction such as .0 the
		// driver may append.
		assertEquals(time, row[0].substring(0, 19));
		// Fields 1 to 5 are open, high, low, close and volume in both rows, compared as doubles so
		// that 1.50 equals 1.5; the message names the bar's time and the field that differs.
		for (int i = 1; i <= 5; i++)
			assertEquals(num(expected[i]), num(row[i]), row[0] + " " + i);
	}

	@Test
	void yahooSyncReadsBack() throws Exception {
		List<String[]> bars = daily("AAPL");
		int n = bars.size();
		// Count and interval go in as strings; the checks below expect exactly the 14 newest daily
		// bars to be stored.
		BPDBFunc.stockSyncHistoryDataYahoo("AAPL", "14", "86400");
		// Asks for 30 days ending at the newest CSV date, but only 14 rows exist, so 14 are
		// expected back.
		YStock stock = new YStock("AAPL", 30, bars.get(n - 1)[0], true);
		assertEquals(14, stock.stockFullInfo.length);
		for (int i = 0; i < 14; i++) {
			// n - 14 + i walks the same 14 newest CSV bars oldest first; with n = 100, i = 0 is
			// bar 86 and i = 13 is bar 99.
			String[] bar = bars.get(n - 14 + i);
			assertBar(bar[0] + " 16:00:00", bar, stock.stockFullInfo[i]);
			// Field 6 is compared with the CSV's seventh column, the adjusted close.
			assertEquals(num(bar[6]), num(stock.stockFullInfo[i][6]));
		}

		// an index is refreshed under its Google name, which it is read back under
		YStock index = new YStock("^GSPC", 30, newest("^GSPC")[0], true);
		// Nothing is stored for ^GSPC yet, so the first read is empty until the refresh below.
		assertEquals(0, index.stockFullInfo.length);
		index.updateStockFullInfo();
		assertEquals(14, index.stockFullInfo.length);
		assertBar(newest("^GSPC")[0] + " 16:00:00", newest("^GSPC"), index.stockFullInfo[13]);

		YStock zoes = new YStock("ZOES", 30, newest("ZOES")[0], true);
		assertEquals(0, zoes.stockFullInfo.length);
		// Expected to store 14 daily ZOES rows in the database; the updateStockFullInfo call after
		// it is what reads them back.
		zoes.checkDatabaseUpdate(10);
		assertEquals(14, stockRows("ZOES", 86400).size());
		zoes.updateStockFullInfo();
		assertEquals(14, zoes.stockFullInfo.length);
		assertEquals(num(newest("ZOES")[4]), num(zoes.stockFullInfo[13][4]));
	}

	@Test
	void googleSyncReadsBack() throws Exception {
		// Every AAPL row of minute.csv; the two-day minute sync below is expected to store all of
		// them.
		List<String[]> minutes = rows("minute.csv", "AAPL");
		BPDBFunc.stockSyncHistoryData("AAPL", "2", "60");
		GStock stock = new GStock("AAPL", 2, newest("AAPL")[0], true);
		assertEquals(minutes.size(), stock.stockFullInfo.length);
		for (int i = 0; i < minutes.size(); i++) {
			String[] bar = new String[6];
			System.arraycopy(minutes.get(i), 0, bar, 0, 6);
			// Minute times in the CSV are yyyy-MM-dd HH:mm, so :00 is appended to match the stored
			// seconds.
			assertBar(bar[0] + ":00", bar, stock.stockFullInfo[i]);
		}

		// A one-year daily sync is expected to keep exactly the bars that fall inside the window
		// built in the loop below.
		BPDBFunc.stockSyncHistoryDataYear("AAPL", "1", "86400");
		LocalDate newestDay = LocalDate.parse(newest("AAPL")[0]);
		List<String[]> year = new ArrayList<>();
		// isAfter excludes a bar dated exactly 365 days before the newest one, so that bar is
		// expected to be missing from the table too.
		for (String[] bar : daily("AAPL"))
			if (LocalDate.parse(bar[0]).isAfter(newestDay.minusDays(365)))
				year.add(bar);
		List<String[]> rows = stockRows("AAPL", 86400);
		assertEquals(year.size(), rows.size());
		assertBar(year.get(0)[0] + " 16:00:00", year.get(0), rows.get(0));
		assertBar(newestDay + " 16:00:00", newest("AAPL"), rows.get(rows.size() - 1));

		// London's rows come with its own time-zone offset
		BPDBFunc.stockSyncHistoryData("VOD.L", "10", "86400");
		// Expects 16:00, the close on London's own clock, not that moment converted to New York
		// time.
		rows = stockRows("VOD.L", 86400);
		assertBar(newest("VOD.L")[0] + " 16:00:00", newest("VOD.L"), rows.get(rows.size() - 1));
	}

	@Test
	void syncAllOverStockNames() throws Exception {
		// Both names are registered first; each sync-all job below is expected to cover every name
		// in STOCKNAME, not just the symbol passed.
		BPDBFunc.insertStockName("AAPL");
		BPDBFunc.insertStockName("ZOES");
		// One daily row per name is expected: the newest bar of each.
		BPDBFunc.stockSyncAll("AAPL", false);
		for (String symbol : new String[] { "AAPL", "ZOES" }) {
			List<String[]> rows = stockRows(symbol, 86400);
			assertEquals(1, rows.size());
			assertBar(newest(symbol)[0] + " 16:00:00", newest(symbol), rows.get(0));
		}
		// AAPL gets all its minute rows, while ZOES gets none, since it has no minute data.
		BPDBFunc.stockSyncAllDayAndMin("AAPL", false);
		assertEquals(rows("minute.csv", "AAPL").size(), stockRows("AAPL", 60).size());
		assertEquals(0, stockRows("ZOES", 60).size());
		// The Yahoo daily job is expected to bring each name up to 14 daily rows.
		BPDBFunc.stockSyncAllDayYahoo("AAPL", false);
		assertEquals(14, stockRows("AAPL", 86400).size());
		assertEquals(14, stockRows("ZOES", 86400).size());
	}

	@Test
	void syncMinuteDataAndLoop() throws Exception {
		List<String[]> minutes = rows("minute.csv", "AAPL");
		// The date part, the first 10 characters, of the last minute row.
		String newestDay = minutes.get(minutes.size() - 1)[0].substring(0, 10);
		BPDBFunc.createSector("stockToUpdateMin");
		BPDBFunc.insertSectorRecord("AAPL", "stockToUpdateMin");
		BPDBFunc.stockSyncMinData("AAPL", false);
		// The minute job is expected to store only the rows of the newest day, counted here by
		// their date prefix.
		assertEquals(minutes.stream().filter(m -> m[0].startsWith(newestDay)).count(), stockRows("AAPL", 60).size());

		// Rebuilds the schema mid-test so the loop below starts from empty tables.
		BPDBFunc.create("");
		BPDBFunc.insertStockName("AAPL");
		BPDBFunc.insertStockName("ZOES");
		// stockSync with true runs in its own thread, because the test must call stopSync from
		// outside to end it; a checked exception is rethrown unchecked.
		Thread sync = new Thread(() -> {
			try {
				BPDBFunc.stockSync("AAPL", true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		sync.start();
		// Polls every 200 ms, at most 100 times (20 seconds), until ZOES has a daily row, a sign
		// that a pass has reached the second name.
		for (int i = 0; i < 100 && stockRows("ZOES", 86400).isEmpty(); i++)
			Thread.sleep(200);
		// stopSync must end the loop within the 40-second join; isAlive being false shows the
		// thread returned.
		BPDBFunc.stopSync();
		sync.join(40000);
		assertFalse(sync.isAlive());
		// One row is expected at each of the 60, 900, 3600 and 86400 second intervals for AAPL.
		for (int interval : new int[] { 60, 900, 3600, 86400 })
			assertEquals(1, stockRows("AAPL", interval).size(), "interval " + interval);
		// The stored minute row carries the close of the CSV's last minute.
		assertEquals(num(minutes.get(minutes.size() - 1)[4]), num(stockRows("AAPL", 60).get(0)[4]));
		// each name's rows are stored under that name
		assertEquals(1, stockRows("ZOES", 86400).size());
		assertBar(newest("ZOES")[0] + " 16:00:00", newest("ZOES"), stockRows("ZOES", 86400).get(0));
	}

	@Test
	void sectors(@TempDir Path folder) throws Exception {
		// One symbol per line; the query below expects a table named after the file, Tech.
		Files.writeString(folder.resolve("Tech.txt"), "AAPL\nZOES\n");
		BPDBFunc.listFilesForFolder(folder.toFile());
		// selectSectorData fills this 10x3 buffer and returns the row count; fields 1 and 2 hold
		// the name and its StockId.
		String[][] data = new String[10][3];
		assertEquals(2, BPDBFunc.selectSectorData("SELECT * FROM Tech", data));
		assertArrayEquals(new String[] { "AAPL", BPDBFunc.getStockId("AAPL") }, new String[] { data[0][1], data[0][2] });
		assertArrayEquals(new String[] { "ZOES", BPDBFunc.getStockId("ZOES") }, new String[] { data[1][1], data[1][2] });

		// The Sector column must exist in STOCKNAME before the CSV import below, which is expected
		// to fill it.
		BPDBFunc.updateColumn("STOCKNAME", "Sector", "VARCHAR(100)");
		File list = folder.resolve("list.csv").toFile();
		// Rows are symbol, sector and industry; QQQQ is expected in sectorList but must not be
		// added to STOCKNAME.
		Files.writeString(list.toPath(), "AAPL,Technology,Consumer Electronics\nQQQQ,Services,Restaurants\n");
		BPDBFunc.createSectorAndInsertStock(list.getPath());
		assertEquals(2, query("SELECT * FROM sectorList").size());
		assertEquals("Consumer Electronics", query("SELECT Industry FROM sectorList WHERE StockName = ?", "AAPL").get(0)[0]);
		assertEquals("Technology", query("SELECT Sector FROM STOCKNAME WHERE StockName = ?", "AAPL").get(0)[0]);
		assertTrue(query("SELECT * FROM STOCKNAME WHERE StockName = ?", "QQQQ").isEmpty());
	}

	@Test
	void insertYahooQuote() throws Exception {
		// Expects one daily row with the newest bar's prices.
		BPDBFunc.insertYahooData("AAPL", null);
		List<String[]> rows = stockRows("AAPL", 86400);
		assertEquals(1, rows.size());
		String[] bar = newest("AAPL");
		for (int i = 1; i <= 5; i++)
			assertEquals(num(bar[i]), num(rows.get(0)[i]));
		// Dated today rather than on the bar's own date, so this check reads the clock.
		assertEquals(LocalDate.now().toString(), rows.get(0)[0].substring(0, 10));
	}

	@Test
	void stockNamesHaveOneId() throws Exception {
		// An unknown name is expected to be added with id 1; the second call must return the same
		// id, not add a row.
		assertEquals("1", BPDBFunc.getStockId("ZOES"));
		assertEquals("1", BPDBFunc.getStockId("ZOES"));
		// Inserting ZOES again must not add a duplicate, so ZSPH gets id 2 and two names are
		// counted.
		BPDBFunc.insertStockName("ZOES");
		BPDBFunc.insertStockName("ZSPH");
		assertEquals("2", BPDBFunc.getStockId("ZSPH"));
		String[][] names = new String[10][4];
		assertEquals(2, BPDBFunc.selectStockName("SELECT * FROM STOCKNAME", names));
		assertEquals("ZOES", names[0][1]);
	}

	@Test
	void timesBeforeOctober2014AreMovedToNewYork() throws Exception {
		// The seventh field of each row is the interval in seconds, 60 or 86400.
		BPDBFunc.insert("OLD", new String[][] {
				{ "2014-01-02 10:30:00", "1", "2", "0.5", "1.5", "100", "60", "1.5" },
				{ "2014-06-02 10:30:00", "1", "2", "0.5", "1.5", "100", "60", "1.5" },
				{ "2014-01-03 17:00:00", "1", "2", "0.5", "1.5", "100", "86400", "1.5" },
				{ "2014-11-03 10:30:00", "1", "2", "0.5", "1.5", "100", "60", "1.5" } });
		// Expected: the first minute row moves back one hour, 10:30 to 09:30, the other two minute
		// rows stay, and the daily row goes from 17:00 to 16:00.
		BPDBFunc.stockUpdateTimeAllDayAndMin("OLD", false);
		List<String[]> minutes = stockRows("OLD", 60);
		assertEquals("2014-01-02 09:30:00", minutes.get(0)[0].substring(0, 19));
		assertEquals("2014-06-02 10:30:00", minutes.get(1)[0].substring(0, 19));
		assertEquals("2014-11-03 10:30:00", minutes.get(2)[0].substring(0, 19));
		assertEquals("2014-01-03 16:00:00", stockRows("OLD", 86400).get(0)[0].substring(0, 19));
	}

	@Test
	void updateAndDelete() throws Exception {
		BPDBFunc.insert("OLD", new String[][] {
				{ "2013-05-04 00:00:00", "1", "2", "0.5", "1.5", "100", "86400", "1.5" },
				{ "2013-05-05 00:00:00", "1", "2", "0.5", "1.5", "100", "86400", "1.5" } });
		// Only the first row's open is expected to change, to 2500; the second keeps 1.
		BPDBFunc.update(null);
		List<String[]> rows = stockRows("OLD", 86400);
		assertEquals(2500, num(rows.get(0)[1]));
		assertEquals(1, num(rows.get(1)[1]));
		// MariaDB reads the bare number as a date at midnight, so only the first row's time
		// matches.
		BPDBFunc.delete("DELETE FROM STOCK WHERE Time = 20130504", null);
		rows = stockRows("OLD", 86400);
		assertEquals(1, rows.size());
		assertEquals("2013-05-05", rows.get(0)[0].substring(0, 10));
	}
}
