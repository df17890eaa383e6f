/*
 * Stores stock price bars in a MariaDB database over JDBC and reads them back, with static methods
 * that each open a fresh connection from connectionUrl for their own work. Sync methods fetch bars
 * through ReadExternalDB and hand them to insert, which resolves or creates the symbol's StockId
 * in STOCKNAME and adds only the rows not already keyed by StockId, Time and Intervals in STOCK.
 * Readers such as selectDataByTime build a time window, copy matching STOCK rows into preallocated
 * string arrays, and then reshape them. Sector helpers drop and rebuild per-sector tables from
 * text files. State shared across calls includes stockName, the sync timestamps, the dbSyncLoop
 * flag that stopSync clears, and stockTested; create must have built STOCKNAME and STOCK before
 * other calls can work.
 */
package com.brivotra.bp.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class BPDBFunc {
	  private static String userName = "";
	  private static String password = "";
	  private static final String JDBC_DRIVER = "org.mariadb.jdbc.Driver";

	  
	 /**
	  * Read once when the class loads, so setting bp.db.url later has no effect; every database
	  * method in this class passes this URL to DriverManager.getConnection.
	  */
	 private static String connectionUrl = System.getProperty("bp.db.url", "jdbc:mariadb://localhost:3306/bp?user=bp&password=bp&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION");
	  
	  /**
	   * Overwritten by most public entry points with the symbol they were given; of the database
	   * methods, only connect receives it.
	   */
	  private static String stockName = "AAPL";
	
	  /**
	   * Column order of STOCK; select copies columns in this order, so data[i][k] holds column
	   * tableIdx[k], e.g. index 8 is Id and index 1 is Time.
	   */
	  private static String[] tableIdx =     {"StockId", "Time", "Open", "High", "Low", "Close", "Volume", "Intervals", "Id", "AdjClose"};
	  /**
	   * Columns copied by selectStockName, matching the STOCKNAME table made by create.
	   */
	  private static String[] stockNameTable =     {"StockId", "StockName", "OutstandingShares", "Shares"};
	  /**
	   * Columns copied by selectSectorData and used by createSector; stockSyncMinData also relies
	   * on stockToUpdateMin having them.
	   */
	  private static String[] sectorTable =     {"Id", "StockName", "StockId"};
	  /**
	   * Each value is passed as the intervals argument to ReadExternalDB.getGoogleStock by
	   * stockSync, and rows are stored under it in the Intervals column.
	   */
	  private static int[] intervalList =     {60, 900, 3600, 86400};
	  
	  /**
	   * Epoch milliseconds of the last refresh; one value for all symbols, so refreshing one
	   * symbol also delays the refresh of every other symbol.
	   */
	  private static long lastSyncTimeGoogle = 631215000000L;
	  private static long lastSyncTimeYahoo = 631215000000L;
	  /**
	   * Volatile so a stopSync call from another thread is seen by the stockSync loop.
	   */
	  private static volatile boolean dbSyncLoop = false;
	  /**
	   * Indexed by StockId to mark stocks already handled by stockUpdateTimeAllDayAndMin in this
	   * JVM; ids must be below 5000.
	   */
	  private static int[] stockTested = new int[5000];
	  
	  /**
	   * Refreshes stored 60-interval bars first, then returns the local window from
	   * selectDataByTime. A refresh needs reFresh and more than 60000 ms since the last one: a
	   * call 30 s after a refresh skips the fetch and reads only what is stored.
	   */
	  public static String[][] getDataFromGoogleDatabase(String stockSymbol, int days, String startDay, boolean reFresh, int numOfDaysToCheck) throws Exception {
		  long curTime = System.currentTimeMillis();
		  if ((curTime - lastSyncTimeGoogle) > 60000 && reFresh) {
		       stockSyncHistoryData(stockSymbol, String.valueOf(numOfDaysToCheck), "60");
		      lastSyncTimeGoogle = curTime;
		  }
		String[][] data = selectDataByTime(stockSymbol, days, startDay, "60");
		return data;
	}
	
	  /**
	   * Three index symbols are renamed to their dot-prefixed forms before both the sync and the
	   * read, so they are fetched, stored and looked up under the new name. A refresh is not
	   * throttled: each call with reFresh fetches 14 days of 86400-interval bars.
	   */
	  public static String[][] getDataFromYahooDatabase(String stockSymbol, int days, String startDay, boolean reFresh) throws Exception {
		  long curTime = System.currentTimeMillis();
		  if (stockSymbol.equals("^GSPC")) {
			  stockSymbol = ".INX";
		  }
		  else if (stockSymbol.equals("^IXIC")) {
			  stockSymbol = ".IXIC";
		  }
		  else if (stockSymbol.equals("^DJI")) {
			  stockSymbol = ".DJI";
		  }
		  if (reFresh) {
			  stockSyncHistoryDataYahoo(stockSymbol, "14", "86400");
		      lastSyncTimeYahoo = curTime;
		  }
		String[][] data = selectDataByTime(stockSymbol, days, startDay, "86400");
		return data;
	}

	/**
	 * Returns bars in a window that ends at startDay 16:00:01 New York time, or at the current
	 * time when startDay is null, and starts days + 1 days earlier. For example, days = 5 opens
	 * the window 6 × 86,400,000 = 518,400,000 ms before its end. Both bounds are exclusive.
	 */
	public static String[][] selectDataByTime(String stockSymbol, int days, String startDay, String interval) throws Exception {
		stockName = stockSymbol;
		// Scratch buffer for select; a query must return at most 3,000,000 rows to fit.
		String[][] data = new String[3000000][tableIdx.length];
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // No time zone is set on this formatter, so it formats the window bounds as digit strings
	    // in the JVM default zone; MariaDB compares them with the DATETIME column as numbers.
	    SimpleDateFormat sdfRead = new SimpleDateFormat("yyyyMMddHHmmss");
	    
	    sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
	    long maxTime = 0;
		try {
			if (startDay != null) {
				maxTime = sdf.parse(startDay + " 16:00:01").getTime();
			} else {
		        maxTime = System.currentTimeMillis();
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
    	  // getStockId inserts a STOCKNAME row for a symbol it has not seen, so reading an unknown
    	  // symbol registers it.
    	  int stockId = Integer.parseInt(getStockId(stockSymbol));
		  long newtime = maxTime - (days + 1) * 24 * 60 * 60 * 1000L;
		  String preTimeStr = sdfRead.format(new Date(newtime));
		  String timeStr = sdfRead.format(new Date(maxTime));
			  
  		  int numStockItems = select("", "SELECT * FROM STOCK WHERE StockId =" + stockId + " AND Time >  " + preTimeStr + " AND Time <  " + timeStr + " AND " + tableIdx[7] + " = " + interval + " ORDER BY Time ASC;", data);
		  // Each row has eight slots: slots 0 to 6 receive Time, Open, High, Low, Close, Volume
		  // and AdjClose, and slot 7 stays null; StockId, Intervals and Id are dropped.
		  String[][] returnData = new String[numStockItems][tableIdx.length - 2];
		  for(int i = 0; i < numStockItems; i++) {
				  returnData[i][0] = data[i][1];
				  returnData[i][1] = data[i][2];
				  returnData[i][2] = data[i][3];
				  returnData[i][3] = data[i][4];
				  returnData[i][4] = data[i][5];
				  returnData[i][5] = data[i][6];
				  returnData[i][6] = data[i][9];
		  }
		  
		   return returnData;
	   }
	  
    /**
     * Fetches numOfInsert "d" units of bars at the given interval and stores them with insert. A
     * null result instead appends the symbol to ./noDataStock.txt. IOException only prints a
     * message; other exceptions, including NumberFormatException from non-numeric arguments, reach
     * the caller.
     */
    public static void stockSyncHistoryData(String stockSymbol, String numOfInsert, String interval) throws Exception {
  	  stockName = stockSymbol;
  	String[][] data = null;
  	try {
  		int intervals = Integer.parseInt(interval);
  		data = ReadExternalDB.getGoogleStock(stockSymbol, Integer.parseInt(numOfInsert), "d", intervals);
  		if (data != null) {
  		    insert(stockSymbol, data);
  		} else {
  		    FileWriter writer = new FileWriter("./noDataStock.txt", true);
  		    writer.write(stockSymbol + "\r\n");
  		    writer.close();
  		}
  	} catch (IOException e1) {
  		System.out.println("read google data error");
  	}

    }
    
    /**
     * Fetches Days of bars with getYahooStockDayInfo and applies the same store-or-log handling as
     * stockSyncHistoryData. interval must still be numeric, or parseInt throws.
     */
    public static void stockSyncHistoryDataYahoo(String stockSymbol, String Days, String interval) throws Exception {
    	  stockName = stockSymbol;
    	String[][] data = null;
    	try {
    		int intervals = Integer.parseInt(interval);
    		data = ReadExternalDB.getYahooStockDayInfo(stockSymbol, Integer.parseInt(Days));
    		if (data != null) {
    		    insert(stockSymbol, data);
    		} else {
    		    FileWriter writer = new FileWriter("./noDataStock.txt", true);
    		    writer.write(stockSymbol + "\r\n");
    		    writer.close();
    		}
    	} catch (IOException e1) {
    		System.out.println("read google data error");
    	}

      }
    
    /**
     * Fetches Years "Y" units at the given interval; a null result is skipped with nothing written
     * to ./noDataStock.txt.
     */
    public static void stockSyncHistoryDataYear(String stockSymbol, String Years, String interval) throws Exception {
    	  stockName = stockSymbol;
    	String[][] data = null;
    	try {
    		int intervals = Integer.parseInt(interval);
    		data = ReadExternalDB.getGoogleStock(stockSymbol, Integer.parseInt(Years), "Y", intervals);
    		if (data != null)
    		    insert(stockSymbol, data);
    	} catch (IOException e1) {
    		System.out.println("read google data error");
    	}

      }
    
    /**
     * Drops and recreates the sectorList table, then reads comma-separated lines of symbol, sector
     * and industry. Each line goes both to sectorList and to the Sector column of STOCKNAME, which
     * create does not make; updateColumn can add it. A line with only one field makes
     * updateStockNameWithSector throw, which ends the import.
     */
    public static void createSectorAndInsertStock(String fileName) throws Exception {
        File file = new File(fileName);
        String sectorName = "sectorList";
      
        
        createFullSector(sectorName);
        try {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader);
             
                String line = null;
                // Read the txt file
                while( (line = br.readLine()) != null) {
                	String[] data = line.split(",");
                	// Errors here, such as a short line, are printed inside insertFullSectorRecord
                	// and do not stop the loop.
                	insertFullSectorRecord(data[0], sectorName, data);
                	updateStockNameWithSector(data);
                }
                
               br.close();
               reader.close();
            } 
        catch (FileNotFoundException e) {
                e.printStackTrace();
            } 
        catch (IOException e) {
                e.printStackTrace();
            }
        
        
    }

    /**
     * Builds one sector table per file, named after the file without its extension: "Banks.txt"
     * gives table Banks, and "Banks" stays Banks. The table is dropped and recreated, then each
     * line is added as a symbol.
     */
    public static void  listFilesForFolder(final File file, String fileName) throws Exception {
        String sectorName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
        
        
            createSector(sectorName);
		      try {
                      FileReader reader = new FileReader(file);
                      BufferedReader br = new BufferedReader(reader);
                      // Local variable that shadows the static stockName field; each line read is
                      // a symbol.
                      String stockName = null;
                      // Read the txt file
                      while( (stockName = br.readLine()) != null) {
                    	  insertSectorRecord(stockName, sectorName);
                      }
                     br.close();
                     reader.close();
                  } catch (FileNotFoundException e) {
                          e.printStackTrace();
                  } catch (IOException e) {
                          e.printStackTrace();
                  }
        
    }
    
    /**
     * Recurses into subdirectories and treats every plain file as a sector list. folder must be a
     * readable directory, because listFiles returns null otherwise and the loop throws
     * NullPointerException.
     */
    public static void  listFilesForFolder(final File folder) throws Exception {
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry);
            } else {
                listFilesForFolder(fileEntry, fileEntry.getName());
            }
        }
    }
    
    public static void readTxtStoreStock(int Days, int interval) throws Exception {
    	 	// Fixed folder path; the Days and interval arguments do not affect the scan.
    	 	File folder = new File("E:\\database\\SubsectorLists");
            listFilesForFolder(folder);
}
    
    /**
     * Rewrites the stored Time of a stock's 60- and 86400-interval rows through updateTime, at
     * most once per StockId per JVM because of stockTested. Rows are read in 365-day windows from
     * a fixed start up to a fixed cutoff, and each window's upper bound becomes the next window's
     * lower bound.
     */
    public static void stockUpdateTimeAllDayAndMin(String stockSymbol, boolean loop) throws Exception {
    	int numYears = 30;
    	stockName = stockSymbol;
    	String[][] data = new String[3000000][tableIdx.length];
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat sdfRead = new SimpleDateFormat("yyyyMMddHHmmss");
	    sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
	    long maxTime = 0;
        try {
			maxTime = sdf.parse("2014-10-14 09:30:00").getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	 int stockId = Integer.parseInt(getStockId(stockSymbol));
    	 if (stockTested[stockId] == 0) {
    		 stockTested[stockId] = 1;
    		 long startTime = 631215000000L;
             String preTimeStr = sdfRead.format(new Date(startTime));
     		 
     		 for (int j = 1; j < numYears; j++) {
     			 int numStockItems = 0;
     			    // The int product j*365*24*60*60 stays in int range for j below 30 (j = 29
     			    // gives 914,544,000) before the long multiply; j = 2 adds 63,072,000,000 ms.
     			    long newtime = startTime + j * 365 * 24 * 60 * 60 * 1000L;
     			    // Clamping to the cutoff and setting j to numYears makes this window the last
     			    // one.
     			    if (newtime > maxTime) {
     			    	newtime = maxTime;
     			    	j = numYears;
     			    }
     			    
    			    String timeStr = sdfRead.format(new Date(newtime));
          		    numStockItems = select("", "SELECT * FROM STOCK WHERE StockId =" + stockId + " AND Time >  " + preTimeStr + " AND Time <  " + timeStr + " AND " + tableIdx[7] + " = " + 60 + " " + " ORDER BY Time ASC;", data);
    			    if (numStockItems != 0) {
    			    	updateTime(null, data, numStockItems);
    			    }
    			    numStockItems = select("", "SELECT * FROM STOCK WHERE StockId =" + stockId + " AND Time >  " + preTimeStr + " AND Time <  " + timeStr + " AND " + tableIdx[7] + " = " + 86400 + " " + " ORDER BY Time ASC;", data);
    			    if (numStockItems != 0) {
    			    	updateTime(null, data, numStockItems);
    			    }
				    preTimeStr = timeStr;
     		 }
    	 }
    }
    
    /**
     * Loads every STOCKNAME row and syncs 14 days of 86400-interval bars for each. connect only
     * opens and closes a connection, so an unreachable database fails before any fetch.
     */
    public static void stockSyncAllDayYahoo(String stockSymbol, boolean loop) throws Exception {
    	  stockName = stockSymbol;
    	  String[][] stockNameData = new String[1000000][stockNameTable.length];
          String cmd = "SELECT * FROM STOCKNAME";
          int numItems = selectStockName(cmd, stockNameData);
          connect(stockName);
          for(int i = 0; i < numItems; i++) {
        	  stockSyncHistoryDataYahoo(stockNameData[i][1], "14", "86400");
          }
    }
    
    /**
     * Same symbol walk as stockSyncAllDayYahoo, but for 14 days of 60-interval bars, with a 600 ms
     * pause between symbols.
     */
    public static void stockSyncAllDayAndMin(String stockSymbol, boolean loop) throws Exception {
    	  stockName = stockSymbol;
    	  String[][] stockNameData = new String[1000000][stockNameTable.length];
          String cmd = "SELECT * FROM STOCKNAME";
          int numItems = selectStockName(cmd, stockNameData);
          connect(stockName);
          for(int i = 0; i < numItems; i++) {
        	  stockSyncHistoryData(stockNameData[i][1], "14", "60");
        	  try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
          }
    }
    
    /**
     * Fetches a single day of 86400-interval bars for each symbol, with the same 600 ms pause
     * between symbols.
     */
    public static void stockSyncAll(String stockSymbol, boolean loop) throws Exception {
  	  stockName = stockSymbol;
  	  String[][] stockNameData = new String[1000000][stockNameTable.length];
        String cmd = "SELECT * FROM STOCKNAME";
        int numItems = selectStockName(cmd, stockNameData);
        connect(stockName);
        for(int i = 0; i < numItems; i++) {
      	  stockSyncHistoryData(stockNameData[i][1], "1", "86400");
      	  try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
  }
    
    /**
     * Symbols come from the stockToUpdateMin table, read with the sectorTable layout, so index 1
     * is StockName.
     */
    public static void stockSyncMinData(String stockSymbol, boolean loop) throws Exception {
      	  stockName = stockSymbol;
      	  String[][] stockNameData = new String[1000000][sectorTable.length];
          String cmd = "SELECT * FROM stockToUpdateMin";
          int numItems = selectSectorData(cmd, stockNameData);
          connect(stockName);
          for(int i = 0; i < numItems; i++) {
        	  stockSyncHistoryData(stockNameData[i][1], "1", "60");
          }
    }
    
    /**
     * Repeats passes over all symbols and all four intervalList values, with a 30 s sleep after
     * each pass. The flag is checked before each pass, so loop = false runs no pass, and stopSync
     * takes effect only after the current pass and sleep finish.
     */
    public static void stockSync(String stockSymbol, boolean loop) throws Exception {
      BPDBFunc.stockName = stockSymbol;
      connect(BPDBFunc.stockName);
      dbSyncLoop = loop;
      while (BPDBFunc.dbSyncLoop) {
    	  String[][] data = null;
		  try {
	          String cmd = "SELECT * FROM STOCKNAME";
			  String[][] stockNameData = new String[1000000][BPDBFunc.stockNameTable.length];
			  int numItems = selectStockName(cmd, stockNameData);
			  for(int i = 0; i < numItems; i++) {
			      for(int intervals : intervalList) {
                  data = ReadExternalDB.getGoogleStock(stockNameData[i][1], 1, "m", intervals);
                  if (data != null)
                      BPDBFunc.insert(stockNameData[i][1], data);
			      }
			  }
		  } catch (IOException e1) {
			  System.out.println("read google data error");
		  }
		  try {
			  Thread.sleep(30000);
		  } catch (InterruptedException e) {
			  e.printStackTrace();
		  }
     }
    }
    
    /**
     * Only clears the flag; it does not interrupt a running pass.
     */
    public static void stopSync() {
    	dbSyncLoop = false;
    }
	
  /**
   * Drops STOCK before STOCKNAME because STOCK's foreign key references STOCKNAME, then creates
   * the tables in the reverse order. The UNIQUE (StockId, Time, Intervals) key is what insert
   * checks before adding each row.
   */
  public static void create(String StockName) throws Exception {
    Connection c = null;
    Statement stmt = null;
    Class.forName(JDBC_DRIVER);
    c = DriverManager.getConnection(connectionUrl);
    DatabaseMetaData meta = c.getMetaData();
    ResultSet tables = meta.getTables(null, null, "STOCK", null);
    if (tables.next()) {
    	stmt = c.createStatement();
        stmt.executeUpdate("DROP TABLE STOCK");
    }
    tables = meta.getTables(null, null, "STOCKNAME", null);
    if (tables.next()) {
    	stmt = c.createStatement();
        stmt.executeUpdate("DROP TABLE STOCKNAME");
    }
    stmt = c.createStatement();
    String sql = "CREATE TABLE STOCKNAME (StockId INT NOT NULL AUTO_INCREMENT, StockName VARCHAR(10),OutstandingShares INT,Shares INT,PRIMARY KEY (StockId),UNIQUE (StockName)) "; 
    stmt.executeUpdate(sql);
    
    sql = "CREATE TABLE STOCK (" + tableIdx[0] + " INT NOT NULL,"
    		+ tableIdx[1] + " DATETIME NOT NULL, "
    		+ tableIdx[2] + " REAL,"
    	    + tableIdx[3] + " REAL,"
    	    + tableIdx[4] + " REAL,"
    	    + tableIdx[5] + " REAL,"
    	    + tableIdx[6] + " BIGINT,"
    	    + tableIdx[7] + " INT NOT NULL,"
    	    + tableIdx[8] + " INT NOT NULL AUTO_INCREMENT, "
    	    + tableIdx[9] + " REAL,"
    	    + "PRIMARY KEY (Id), "
    	    + "FOREIGN KEY (StockId) REFERENCES STOCKNAME(StockId),"
    	    + "UNIQUE (StockId,Time,Intervals))";
    stmt = c.createStatement();
    stmt.executeUpdate(sql);
    stmt.close();
    c.close();
  }
  
 
  public static void updateColumn(String table, String col, String type) throws Exception {
		    Connection c = null;
		    Statement stmt = null;
		    Class.forName(JDBC_DRIVER);
		    c = DriverManager.getConnection(connectionUrl);
		    stmt = c.createStatement();
		    
		    // Table, column and type are joined into the statement as given, so they must form
		    // valid SQL.
		    stmt.executeUpdate("ALTER TABLE " + table + " ADD " + col + " " + type);
		    stmt.close();
		    c.close();
  }
  
  /**
   * Opens and closes one connection to check that the driver loads and the database is reachable.
   */
  public static void connect(String StockName) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    stmt = c.createStatement();
	    stmt.close();
	    c.close();
  }
  
  /**
   * Each source row is [Time, Open, High, Low, Close, Volume, Intervals, AdjClose], and StockId is
   * resolved from STOCKNAME, with a new row created if needed. All new rows commit together at the
   * end; an exception before that leaves none of them committed.
   */
  public static void insert(String StockName, String[][] data) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    String stockId = null;
	    String keySet = "";
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
            stmt = c.createStatement();
            PreparedStatement nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
            nameQuery.setString(1, StockName);
            rs = nameQuery.executeQuery();
            if (rs.next()) {
          	    stockId = rs.getString("StockId");
            } else {
            	// The symbol row is created on its own connection, so this one is closed first and
            	// reopened before querying again.
            	c.close();
                insertStockName(StockName);
        	    Class.forName(JDBC_DRIVER);
        	    c = DriverManager.getConnection(connectionUrl);
        	    c.setAutoCommit(false);
                stmt = c.createStatement();
              nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
              nameQuery.setString(1, StockName);
              rs = nameQuery.executeQuery();
              if (rs.next()) {
              	  stockId = rs.getString(tableIdx[0]);
                }
             }

		for (int i = 0; i < data.length; i++) {
					int k = 0;
					String valueSet = "";
					for (String column : tableIdx) {
						// Comparing with == works here because the array element and the literal
						// are the same interned string; Id is left to AUTO_INCREMENT.
						if (column == "Id") {
							continue;
						}
						if (k != 0) {
							// The column list is built only while processing the first row and is
							// reused for all later rows.
							if (i == 0) {
								keySet = keySet + ", ";
							}
							valueSet = valueSet + ", ";
						}
						if (i == 0) {
							keySet = keySet + column;
						}
						valueSet = valueSet + "?";
						k++;
					}
					stmt = c.createStatement();
		  		    String sql = "SELECT * FROM STOCK WHERE StockId = ?" + " AND Time= ?" + " AND " + tableIdx[7] + " = ?";
		  		    PreparedStatement preparedStatement = c.prepareStatement(sql);
		  		    preparedStatement.setString(1, stockId);
		  		    // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.fffffffff] and throws
		  		    // IllegalArgumentException otherwise.
		  		    preparedStatement.setTimestamp(2, Timestamp.valueOf(data[i][0]));
		  		    // Source index 6 holds Intervals, which completes the three-part key checked
		  		    // before insert.
		  		    preparedStatement.setString(3, data[i][6]);
		    		    rs = preparedStatement.executeQuery();
	  
		  		
		            sql = "INSERT INTO STOCK (" + keySet + ") " + "VALUES ("  + valueSet + ");";
		    		if (!rs.next()) {
		    			sql = sql.replace('%',' ');
					    preparedStatement = c.prepareStatement(sql);
					    k = 0;
					    for (String column : tableIdx) {
					    	if (column == "Id") {
					    		continue;
					    	}
					    	if (k == 0) {
					    		preparedStatement.setString(k + 1, stockId);
					    	} else if (column == "Time") {
					    		preparedStatement.setTimestamp(k + 1, Timestamp.valueOf(data[i][0]));
					    	} else {
					    		// Parameter k reads source index k - 1; for example, Open at k = 2
					    		// reads data[i][1], and AdjClose at k = 8 reads data[i][7].
					    		preparedStatement.setString(k + 1, stripPercent(data[i][k - 1]));
					    	}
					    	k++;
					    }
		    			preparedStatement.execute();
		    		}
		} 
		
		// With an empty data array, this closes the statement from the StockId lookup, and the
		// commit writes nothing.
		stmt.close();
        c.commit();
        c.close();
}
  
  /**
   * Adds a STOCKNAME row only when none matches the name, and commits only in that case; stored
   * names have '%' replaced by a space.
   */
  public static void insertStockName(String StockName) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);

            stmt = c.createStatement();
            PreparedStatement nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
            nameQuery.setString(1, StockName);
            rs = nameQuery.executeQuery();
            if (!rs.next()) {
  	        String sql = "INSERT INTO STOCKNAME (StockName)   VALUES ( ?);";
  			PreparedStatement insertName = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
  			insertName.setString(1, StockName.replace('%',' '));
  			insertName.executeUpdate();
  			stmt.close();
  		        c.commit();
            }
 		 
	        c.close();
  }
  
  /**
   * Adds a symbol, sector and industry row to sectorName unless the symbol is already there. Every
   * exception is printed and swallowed, so a bad line does not stop the caller.
   */
  public static void insertFullSectorRecord(String StockName, String sectorName, String[] data) {
	  Connection c = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  
	  try {
          Class.forName(JDBC_DRIVER);
          c = DriverManager.getConnection(connectionUrl);
          c.setAutoCommit(false);
          stmt = c.createStatement();
          String sql = "SELECT * FROM " + sectorName + " WHERE StockName = ?";
          PreparedStatement recordQuery = c.prepareStatement(sql);
          recordQuery.setString(1, StockName);
          rs = recordQuery.executeQuery();

          sql = "INSERT INTO  " + sectorName + "  (StockName, Sector, Industry) "
          		+ "VALUES ( ?, ?, ?);";
  		    
  		if (!rs.next()) {
  			sql = sql.replace('%',' ');
  		    PreparedStatement insertRecord = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
  		    insertRecord.setString(1, data[0].replace('%',' '));
  		    insertRecord.setString(2, data[1].replace('%',' '));
  		    insertRecord.setString(3, data[2].replace('%',' '));
	        insertRecord.executeUpdate();
  		}
  		stmt.close();
  		c.commit();
  		c.close();
	  } catch ( Exception e ) {
	      System.err.println( e.getClass().getName() + ": " + e.getMessage() );
	  }
  }
  
  /**
   * Resolves or creates the StockId in the same way as insert, then adds a (StockName, StockId)
   * row unless sectorName already holds that StockId. Exceptions are printed and swallowed.
   */
  public static void insertSectorRecord(String StockName, String sectorName) {
	  Connection c = null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  String stockId = null;
	  
	  try {
          Class.forName(JDBC_DRIVER);
          c = DriverManager.getConnection(connectionUrl);
          c.setAutoCommit(false);
          stmt = c.createStatement();
          PreparedStatement nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
          nameQuery.setString(1, StockName);
          rs = nameQuery.executeQuery();
          if (rs.next()) {
        	    stockId = rs.getString("StockId");
          } else {
          	c.close();
              insertStockName(StockName);
      	    Class.forName(JDBC_DRIVER);
      	    c = DriverManager.getConnection(connectionUrl);
      	    c.setAutoCommit(false);
              stmt = c.createStatement();
            nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
            nameQuery.setString(1, StockName);
            rs = nameQuery.executeQuery();
            if (rs.next()) {
            	  stockId = rs.getString(tableIdx[0]);
              }
           }
          String sql = "SELECT * FROM " + sectorName + " WHERE StockId =" + stockId;
          stmt = c.createStatement();
          rs = stmt.executeQuery(sql);

          sql = "INSERT INTO  " + sectorName + "  (StockName, StockId) "
          		+ "VALUES ( ?, ?);";
  		    
  		if (!rs.next()) {
  			sql = sql.replace('%',' ');
  		    PreparedStatement insertRecord = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
  		    insertRecord.setString(1, StockName.replace('%',' '));
  		    insertRecord.setString(2, stockId);
	        insertRecord.executeUpdate();
  		}
  		stmt.close();
  		c.commit();
  		c.close();
	  } catch ( Exception e ) {
	      System.err.println( e.getClass().getName() + ": " + e.getMessage() );
	  }
  }
  
  /**
   * Inserts one STOCK row from the map returned by ReadExternalDB.ReadExternalDB, with StockId
   * filled in by getStockId. Every tableIdx column, Id included, is bound from the map, and a
   * column missing from the map is bound as null.
   */
  public static void insertYahooData(String StockName, String[][] args) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    Boolean first = true;

		Map<String, String> stockTableMap = ReadExternalDB.ReadExternalDB(StockName);
		stockTableMap.put("StockId", getStockId(StockName));
		
	    String keySet = "";
	    String valueSet = "";
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
		for (String column : tableIdx) {
				if (!first) {
					keySet = keySet  + ", ";
					valueSet = valueSet  + ", ";
				}
		        keySet = keySet + column;
			    valueSet = valueSet  + "?";
		        first = false;
		 }
	     String sql = "INSERT INTO STOCK (" + keySet + ") " + "VALUES ("  + valueSet + ");";
		 sql = sql.replace('%',' ');
		 
	 	 stmt = c.createStatement();
	 	 PreparedStatement insertStock = c.prepareStatement(sql);
	 	 int paramIndex = 1;
	 	 for (String column : tableIdx) {
	 		 insertStock.setString(paramIndex++, stripPercent(stockTableMap.get(column)));
	 	 }
	 	 insertStock.executeUpdate();
		 
	 	 stmt.close();
	 	 c.commit();
	        c.close();
}
  
  /**
   * Null passes through unchanged; otherwise each '%' becomes a space.
   */
  private static String stripPercent(String value) {
	  return value == null ? null : value.replace('%', ' ');
  }
  
  /**
   * Returns the StockId as a string and creates the STOCKNAME row the first time a name is seen.
   * It returns null only if the row is still absent after the insert.
   */
  public static String getStockId(String StockName) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    String stockId = null;
        Class.forName(JDBC_DRIVER);
        c = DriverManager.getConnection(connectionUrl);
        c.setAutoCommit(false);
        stmt = c.createStatement();
        PreparedStatement nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
        nameQuery.setString(1, StockName);
        rs = nameQuery.executeQuery();
        if (rs.next()) {
      	    stockId = rs.getString("StockId");
        } else {
        	c.close();
            insertStockName(StockName);
    	    Class.forName(JDBC_DRIVER);
    	    c = DriverManager.getConnection(connectionUrl);
    	    c.setAutoCommit(false);
            stmt = c.createStatement();
          nameQuery = c.prepareStatement("SELECT * FROM STOCKNAME WHERE StockName = ?");
          nameQuery.setString(1, StockName);
          rs = nameQuery.executeQuery();
          if (rs.next()) {
          	  stockId = rs.getString(tableIdx[0]);
            }
         }
  		rs.close();
  		stmt.close();
        c.close();
  		return stockId;
  }
  
  /**
   * Runs cmd as given and fills data row by row in sectorTable order, returning the row count.
   * data must have at least as many rows as the result, or an ArrayIndexOutOfBoundsException is
   * thrown.
   */
  public static int selectSectorData(String cmd, String[][] data) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    int i = 0;
        Class.forName(JDBC_DRIVER);
        c = DriverManager.getConnection(connectionUrl);
        c.setAutoCommit(false);
        stmt = c.createStatement();
        rs = stmt.executeQuery(cmd);
  		while ( rs.next() ) {
  			int j = 0;
  			for (String column : sectorTable) {
  				    data[i][j++] = rs.getString(column);
  		    }
  			i++;
  		 }
  		rs.close();
  		stmt.close();
        c.close();
  		return i;
  }
  
  /**
   * Same copy loop as selectSectorData, but with the stockNameTable columns, so the result must
   * contain all four.
   */
  public static int selectStockName(String cmd, String[][] data) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    int i = 0;
        Class.forName(JDBC_DRIVER);
        c = DriverManager.getConnection(connectionUrl);
        c.setAutoCommit(false);
        stmt = c.createStatement();
        rs = stmt.executeQuery(cmd);
  		while ( rs.next() ) {
  			int j = 0;
  			for (String column : stockNameTable) {
				    data[i][j++] = rs.getString(column);
		    }
			i++;
		 }
  		rs.close();
  		stmt.close();
        c.close();
		return i;
}
  /**
   * Same copy loop, using all ten tableIdx columns; callers pass a 3,000,000-row buffer and read
   * only the returned count.
   */
  public static int select(String StockName, String cmd, String[][] data) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    int i = 0;
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
	    stmt = c.createStatement();
        rs = stmt.executeQuery(cmd);
  		while ( rs.next() ) {
  			int j = 0;
  			for (String column : tableIdx) {
				    data[i][j++] = rs.getString(column);
		    }
			i++;
		 }
		
		rs.close();
		stmt.close();
        c.close();
		return i;
}

  /**
   * data[0] is the symbol and data[1] the sector; only symbols already in STOCKNAME are updated.
   */
  public static void updateStockNameWithSector(String[] data) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
	    stmt = c.createStatement();
	    String sql = "SELECT * FROM STOCKNAME WHERE StockName = ?";
	    PreparedStatement nameQuery = c.prepareStatement(sql);
	    nameQuery.setString(1, data[0]);
	    rs = nameQuery.executeQuery();
	    if (rs.next()) {
	        sql = "UPDATE STOCKNAME set Sector = ? WHERE StockName = ?";
	        PreparedStatement sectorUpdate = c.prepareStatement(sql);
	        sectorUpdate.setString(1, data[1]);
	        sectorUpdate.setString(2, data[0]);
	        sectorUpdate.executeUpdate();
	    }
	    c.commit();
	    stmt.close();
	    c.close();
  }

  /**
   * Sets Open on the rows at one fixed Time, commits, then reads every STOCK row without keeping
   * any values.
   */
  public static void update(String[] args) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
	    stmt = c.createStatement();

		    String sql = "UPDATE STOCK set Open = 2500.00 where Time=20130504;";
	       stmt.executeUpdate(sql);

		 c.commit();
		 
		 ResultSet rs = stmt.executeQuery( "SELECT * FROM STOCK;" );
	           while ( rs.next() ) {
		  	   String column = null;
		       for (String column_ : tableIdx) {
				 	    column = column_;
			    }
	           }
	           rs.close();
	           stmt.close();
	           c.close();
  }
  
  /**
   * Reads each Time string (data[i][1]) as GMT-4 and writes it back as New York local time,
   * matched by Id (data[i][8]). Summer times stay the same; in winter, when New York is UTC-5,
   * "10:00:00" is read as 14:00 UTC and stored as "09:00:00".
   */
  public static void updateTime(String[] args, String[][] data, int length) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
	    oldFormat.setTimeZone(TimeZone.getTimeZone("GMT-4"));
	    String timeStr;

	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
	    for(int i = 0; i < length; i++) {
	        Date oldTime = oldFormat.parse(data[i][1]);
		    timeStr = sdf.format(oldTime);
	        stmt = c.createStatement();
			String sql = "UPDATE STOCK set Time = '" + timeStr +"' where Id = " + data[i][8];
	        stmt.executeUpdate(sql);
	        stmt.close();
	    }
		    
	           // With length 0, stmt is still null here and closing it throws
	           // NullPointerException; both callers pass only nonzero counts.
	           stmt.close();
	           c.commit();
	           c.close();
  }

  /**
   * Runs cmd as one committed update, then reads every STOCK row without keeping any values.
   */
  public static void delete(String cmd, String[] args) throws Exception {
	    Connection c = null;
	    Statement stmt = null;
	    Class.forName(JDBC_DRIVER);
	    c = DriverManager.getConnection(connectionUrl);
	    c.setAutoCommit(false);
	    stmt = c.createStatement();
	    stmt.executeUpdate(cmd);
	    c.commit();

		 ResultSet rs = stmt.executeQuery( "SELECT * FROM STOCK;" );
	           while ( rs.next() ) {
		  	   String column = null;
		       for (String column_ : tableIdx) {
				 	    column = column_;
			    }
	           }
	           rs.close();
	           stmt.close();
	           c.close();
  }
  
  
  /**
   * Drops any existing table with this name, then creates it with an AUTO_INCREMENT Id and unique
   * StockName and StockId, so each symbol can appear only once per sector.
   */
  public static void createSector(String sectorName) throws Exception {
	    Connection c = null;
	    Statement stmt = null;

    Class.forName(JDBC_DRIVER);
    c = DriverManager.getConnection(connectionUrl);
    DatabaseMetaData meta = c.getMetaData();
    ResultSet tables = meta.getTables(null, null, sectorName, null);

    if (tables.next()) {
    	stmt = c.createStatement();
        stmt.executeUpdate("DROP TABLE " + sectorName);
    }

    stmt = c.createStatement();
    String sql = "CREATE TABLE " + sectorName + " (" 
    		+ sectorTable[0] + " INT NOT NULL AUTO_INCREMENT, "
    		+ sectorTable[1] + " VARCHAR(10),"
    	    + sectorTable[2] + " INT, "
    	    + "PRIMARY KEY (Id),"
    	    + "UNIQUE (StockName),"
    	    + "UNIQUE (StockId)"
    	    + ") "; 
    stmt.executeUpdate(sql);
    stmt.close();
    c.close();
  }
  
  /**
   * Same drop-and-recreate as createSector, but with Sector and Industry text columns instead of
   * StockId; insertFullSectorRecord writes to this layout.
   */
  public static void createFullSector(String sectorName) throws Exception {
	    Connection c = null;
	    Statement stmt = null;

  Class.forName(JDBC_DRIVER);
  c = DriverManager.getConnection(connectionUrl);
  DatabaseMetaData meta = c.getMetaData();
  ResultSet tables = meta.getTables(null, null, sectorName, null);

  if (tables.next()) {
  	  stmt = c.createStatement();
      stmt.executeUpdate("DROP TABLE " + sectorName);
  }

  stmt = c.createStatement();
  String sql = "CREATE TABLE " + sectorName + " (" 
  		+ "Id INT NOT NULL AUTO_INCREMENT, "
  		+ "StockName VARCHAR(10),"
  	    + "Sector VARCHAR(100),"
  	    + "Industry VARCHAR(100),"
  	    + "PRIMARY KEY (Id),"
  	    + "UNIQUE (StockName)"
  	    + ") "; 
  stmt.executeUpdate(sql);
  stmt.close();
  c.close();
}
}
