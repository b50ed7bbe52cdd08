/*
 * Wraps a prebuilt SQLite database of metro stations, lines and connections that is copied from
 * the app assets, and answers station, line and route queries by writing the results into fields
 * of Global. createDataBase puts the asset file in place when no readable database exists, and
 * openDataBase must then open the DB connection that every query method uses. The route search
 * works through temporary tables: createEmptyRoutetables creates routelist and routelistdet, and
 * searchRoutes builds fconnections and tconnections. searchRoutes then tries direct, one-change
 * and two-change routes through directRoute and indirectRoute, and reads the sorted routes back as
 * display rows. Instance fields such as fline, tline, counter, dupCheck and routeLines carry state
 * between these calls, and lineDetails fills Global.vialist, which the route builders read to
 * replace station names.
 */
package com.norlarix.saopaulometro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper so the platform tracks the database version and calls onUpgrade. The
 * station and line tables are not created here: onCreate does nothing and the tables arrive with
 * the copied asset file. Queries go through the separate DB connection rather than the helper's
 * own database.
 */
public class DBOps extends SQLiteOpenHelper{

	//The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.norlarix.saopaulometro/databases/";
 
	/**
	 * Used three ways: as the helper's database name, as the asset file name read by copyDataBase,
	 * and as the file name given to getDatabasePath and deleteDatabase. DB_PATH above starts as a
	 * literal, but checkDataBase, copyDataBase and openDataBase each reassign it from
	 * getDatabasePath before opening the file.
	 */
	private static String DB_NAME = "saopaulo";
 
	/**
	 * Connection opened by openDataBase. Every query method in this class dereferences it, so
	 * openDataBase must run before any of them; close shuts it before the helper's own database.
	 */
	private SQLiteDatabase DB; 
 
	private final Context myContext;

	/**
	 * Passed to the helper. Raising it makes the next getWritableDatabase call in createDataBase
	 * run onUpgrade, which replaces the file with a fresh asset copy.
	 */
	private static int DB_VERSION = 1; 
	
	/**
	 * Scratch row for searchRoutes. A new map is created for every row added to routeRows, so no
	 * two rows share one map.
	 */
	HashMap<String, String> map ;
	
	/**
	 * Display rows built by searchRoutes: one heading row, then for each route a counter row, one
	 * row per leg, a changes-and-stops row and a blank row. Keys "1" to "6" hold the cell text and
	 * "rL" holds the route's line list.
	 */
	ArrayList<HashMap<String, String>> routeRows ;
	
	/**
	 * Working values for the route being written. fline and tline hold the current source and
	 * destination line pair shared by searchRoutes and indirectRoute; indirectRoute may replace
	 * them with interchange lines but restores them before returning. dirline and dirlinnam serve
	 * directRoute, while sstnr, dstnr, sname and dname hold the stop numbers and displayed names
	 * of the leg being written.
	 */
	String dirlinnam = "";
    String fline = "";
    String tline = "";
    String flinnam = "";
    String tlinnam = "";
    String dirline = "";
    String constnname = "";
    String constn = "";
    String sstnr = "";
    String dstnr = "";
    String sname = "";
    String dname = "";
    
    /**
     * Route id. directRoute and indirectRoute increment it before writing each new route, so it
     * keys the matching rows of routelist and routelistdet. searchRoutes resets it to 0 before
     * reading the sorted list and reuses it to number the display rows.
     */
    int counter = 0;
    /**
     * changes and stops are computed per route and passed to updateRouteListHeader. searchRoutes
     * declares local Strings with the same names, so inside that method these names refer to the
     * text read back, not to these ints.
     */
    int stops = 0;
    int changes = 0;
    /**
     * Keys of routes already written. directRoute uses the first letter of the line code. A
     * one-change route uses both lines' first letters plus the connection code, and a two-change
     * route uses both connections and three line letters. A route whose key is already present is
     * not written again.
     */
    List<String> dupCheck = new ArrayList<String>();
    
    /**
     * Comma-separated line codes of the route being built. updateRouteListDet prepends each leg's
     * line, and updateRouteListHeader stores the result and resets it, so all detail rows of a
     * route must be written before its header.
     */
    String routeLines = "";
    
    /**
     * Flags set to "X" by searchRoutes before it calls indirectRoute again for a line pair that
     * has alternative interchange stations. The matching branch in indirectRoute picks the
     * alternative and clears the flag, so the next plain call falls back to the first interchange.
     * repeatIndirect2 selects a third alternative in the same way.
     */
    String repeatIndirect1 = "";
    String repeatIndirect2 = "";
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DBOps(Context context) { 
		// Registers DB_NAME and DB_VERSION with the helper. No file is opened or copied until
		// createDataBase and openDataBase are called.
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}	
     
	/**
	 * Upgrades the Database data if data structure is changed. Called from createDatabase
	 * New updated DB is copied to the location where old DB existed.
	 * Triggered by changing DB_VERSION
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
				
        // Deletes the whole file rather than altering tables, then copies the asset over it.
        // Anything written to the old file, such as the userparams table, is lost on a version
        // change.
        Log.i(this.getClass().getSimpleName(), "Inside OnUpgrade");  
        
        myContext.deleteDatabase(DB_NAME);
        
        Log.i(this.getClass().getSimpleName(), "Existing Database Deleted"); 
        
        try{
	        Log.i(DBOps.class.getName(),
	                "Upgrading database from version " + oldVersion + " to "
	                        + newVersion);
	                Log.i(this.getClass().getSimpleName(), "Copy Database Method called from onUpgrade");
	        copyDataBase();
        } catch (IOException e) {
        	// Rethrown as an unchecked Error, which propagates out of the getWritableDatabase call
        	// that triggered the upgrade.
        	throw new Error("Error copying database");
        }
	}
	
	/**
	 * Left empty because the tables come from the asset copy. createDataBase needs
	 * getWritableDatabase only to create an empty file, which copyDataBase then overwrites.
	 */
	@Override
		public void onCreate(SQLiteDatabase db) {
		
	}
	
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDataBase() throws IOException{
		
		// An existing readable file is kept and only opened, so that the version check can trigger
		// onUpgrade. A missing file is first created empty by the helper, then closed, then
		// overwritten by the asset copy.
		Log.i(this.getClass().getSimpleName(), "Check if DB already exists"); 
	
		boolean dbExist = checkDataBase();
 
		if(dbExist){
			Log.i(this.getClass().getSimpleName(), "DB Already exists");
			Log.i(this.getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
			// Opening for writing makes the helper compare DB_VERSION with the stored version and
			// call onUpgrade when DB_VERSION is higher. The returned database is not kept.
			this.getWritableDatabase();
		}else{
			Log.i(this.getClass().getSimpleName(), "DB Does not Exist, to be created");
			Log.i(this.getClass().getSimpleName(), "Get Writable Database being called to create empty DB file");
			// Creates the empty file and its directory. The helper is closed before copying so
			// that no connection it opened holds the file while the file is overwritten.
			this.getWritableDatabase();
			this.close();
	        try {
	        	Log.i(this.getClass().getSimpleName(), "Copy Database being called from createDB");
	    		copyDataBase();
	    	} catch (IOException e) {
	        	throw new Error("Error copying database");
	    	}		
		}
	}
 
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		SQLiteDatabase checkDB = null;
		boolean checkDBExists = true;
		try{
			// Opening read-only is the existence test: an SQLiteException means there is no usable
			// file, and a successful open counts as present. The connection is closed at once
			// because only the answer is needed.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH,null, SQLiteDatabase.OPEN_READONLY); 
			
		}catch(SQLiteException e){
			//database does't exist yet.
			checkDBExists = false;
		}		
		// checkDB stays null when the open failed, so only a successful open needs closing.
		if(checkDB != null)
		{
			checkDB.close();		
		}
		return checkDBExists;
	}
 
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 */
	private void copyDataBase() throws IOException{
		Log.i(this.getClass().getSimpleName(), "Inside copyDatabase");  
		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
 
		// The output path is the file the helper created, so the copy replaces its content with
		// the asset's bytes.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
			
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(DB_PATH);
		 
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop. Each chunk of up to 1024
		// bytes is written with its actual length, so a short final read does not write stale
		// bytes left in the buffer.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
 
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		
	     Log.i(this.getClass().getSimpleName(), "Copy Database completed");
	}
 
	/**
	 * Opens the database for access
	 */
	public void openDataBase() throws SQLException{
		Log.i(this.getClass().getSimpleName(), "Inside openDatabse DB being opened");
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
		// Opened read-write because the route search creates temporary tables and inserts rows,
		// and saveUserSettings and updateLineInclusion change stored tables.
		DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		Log.i(this.getClass().getSimpleName(), "DB opened");
	}
 
	/**
	 * Closes the database and super, in case any other database was created. 
	 */
	@Override
	public synchronized void close() {
		Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
	    // DB is null if openDataBase never ran. super.close then closes any database the helper
	    // opened through getWritableDatabase.
	    if(DB != null)
		    DB.close();
	    super.close();
	    Log.i(this.getClass().getSimpleName(), "Database Closed"); 
	}
	
	
	/**
	 * Sets the Station details when a Station is selected from the Spinner
	 * Selected station stored in either Global.sname or Global.dname depending on it is source or destination
	 * The following station details are also stored
	 * - Station code - saved in Global.sstn or Global.dstn, for use in updating connections and finding routes
	 * - Lines - saved in Global.sline or Global.dline as ArrayList
	 * - Latitude, longitude, zone, x and y coordinates
	 */
	public void spinnerStationSelect(){
		
			List<String> line = new ArrayList<String>();
			String stn = "";
	        String latitude = "";
	        String longitude = "";
	        String zone = "";
	        String x = "";
	        String y = "";
	        
	        String sql = "";
	        String stname = "";
	        
	        // Global.spinner selects the endpoint being set: "S" reads Global.sname and "D" reads
	        // Global.dname. Any other value leaves stname empty, and no Global field is written at
	        // the end.
	        if (Global.spinner.equals("S"))
	        	stname = Global.sname;
	        
	        if (Global.spinner.equals("D"))
	        	stname = Global.dname;
	        	
	        // Single quotes are doubled so that a name containing an apostrophe stays one SQL
	        // string literal.
	        stname = stname.replace("'", "''");
			sql = "SELECT * FROM stations where name = '" + stname + "'";

			Cursor res = DB.rawQuery(sql, null);
			
			if (res != null) {
					
				// Only the first matching row is used. The stations table holds one column per
				// line code, whose value is the station's stop number on that line or empty when
				// the station is not on it.
				if (res.moveToFirst())
					{
						stn = res.getString(res.getColumnIndex("stn"));
						latitude = res.getString(res.getColumnIndex("latitude"));
						longitude = res.getString(res.getColumnIndex("longitude"));	
						zone = res.getString(res.getColumnIndex("zone"));	
						x = res.getString(res.getColumnIndex("x"));
						y = res.getString(res.getColumnIndex("y"));
						
				        // finding lines this station belongs to
				        int linesize = Global.linesAll.size();
				        // Collects the line codes the station is on and leaves out lines in
				        // Global.linesExcluded. For example, with linesAll a1, b1, c1, columns a1
				        // = "5", b1 = "" and c1 = "12", and c1 excluded, line becomes [a1].
				        for (int i = 0; i < linesize; i++)
				        {
				        	String linecode = Global.linesAll.get(i);
				        	String branch = res.getString(res.getColumnIndex(linecode));
				    		if (branch.equals("") == false && Global.linesExcluded.contains(linecode) == false)
				    			line.add(linecode);
				        }
					}
				else
					{
						// No station has that name. The coordinates are blanked, stn stays empty
						// and line stays an empty list, so the endpoint is cleared.
						latitude = "";
						longitude = "";
						zone = "";
						x = "";
						y = "";
					}

				res.close();
			}
			
			// The results go to the source or the destination set of Global fields. searchRoutes
			// later reads Global.sline and Global.dline, and the route builders read Global.sstn
			// and Global.dstn.
			if (Global.spinner.equals("S")) {
				Global.sstn = stn;
				Global.sline = line;
				Global.slat = latitude;
				Global.slon = longitude;
				Global.szone = zone;
				Global.sx = x;
				Global.sy = y;
			}
			
			if (Global.spinner.equals("D")) {
				Global.dstn = stn;
				Global.dline = line;
				Global.dlat = latitude;
				Global.dlon = longitude;
				Global.dzone = zone;
				Global.dx = x;
				Global.dy = y;
			}
	}
	
	/**
	 * Builds every route between the selected source and destination and returns them as display
	 * rows. It needs routelist and routelistdet created by createEmptyRoutetables, and the
	 * endpoints set by spinnerStationSelect. Candidate routes are written into those tables
	 * through directRoute and indirectRoute, then up to Global.limit of them are read back, sorted
	 * by stops or by changes. Global.counter receives how many routes were read.
	 */
	public ArrayList<HashMap<String, String>> searchRoutes(){
		
        routeRows = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();
        
        List<String> sline = new ArrayList<String>();
        List<String> dline = new ArrayList<String>();
		
		// Reset for each search. updateRouteListDet adds each line used by any written route to
		// Global.routesLines, once per line.
		Global.routesLines = new ArrayList<String>();
		Global.routesLinesExcl = new ArrayList<String>();
		Global.linefiltration = new ArrayList<HashMap<String, String>>();
		
			int slinesize = 0;
			// A null endpoint counts as lying on no lines, which leaves the direct and one-change
			// loops with nothing to try for that side.
			if (Global.sline != null) 
			{
				sline = Global.sline;
				slinesize = sline.size();
			}
			
			int dlinesize = 0;
			if (Global.dline != null) 
			{
				dline = Global.dline;
				dlinesize = dline.size();
			}
			
			String linesExcluded = "";
			// The excluded list becomes an SQL IN list by string replacement. "[a1, b1]" becomes
			// "('a1','b1')": brackets turn into quoted parentheses, commas into quote-comma-quote,
			// and spaces are removed. The same conversion is repeated below for sline and dline,
			// and again in indirectRoute.
			linesExcluded = Global.linesExcluded.toString();
			
			if (linesExcluded != null && linesExcluded.equals("") == false)
				linesExcluded = linesExcluded.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
			else
				linesExcluded = "(' ')";
			
			// Creating temporary tables
			
			String linesQuery1 = "";
			
			String linesQuery2 = "";
			
			String sLines = "";
			
			sLines = sline.toString();
			
			if (sLines != null && sLines.equals("") == false)
				sLines = sLines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
			else
				sLines = "(' ')";
			
			// fconnections keeps the connections leaving any of the source's lines, and
			// tconnections below keeps those arriving on any of the destination's lines, both
			// without excluded lines. The two-change search in indirectRoute joins them on a
			// shared middle line. CREATE TEMPORARY TABLE needs no table of that name to exist
			// already on this connection.
			linesQuery1 = "CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in " + sLines + " AND fline NOT IN " + linesExcluded + " AND tline NOT IN " + linesExcluded;
			
			DB.execSQL(linesQuery1);
			
			String dLines = "";
			
			dLines = dline.toString();
			
			if (dLines != null && dLines.equals("") == false)
				dLines = dLines.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
			else
				dLines = "(' ')";
			
			linesQuery2 = "CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in " + dLines + " AND fline NOT IN " + linesExcluded + " AND tline NOT IN " + linesExcluded;
			
			DB.execSQL(linesQuery2);
			
			
			// direct routes
			dirline = "";
			
	        // Direct routes
	        for (int i = 0; i < slinesize; i++)
	        {
	        	// Every line shared by source and destination gives a direct route. directRoute
	        	// reads the line through the dirline field.
	        	if (sline.get(i) != null && sline.get(i).equals("") == false) 
	        		for (int k = 0; k < dlinesize; k++)
	        		{
	        			if (dline.get(k) != null && dline.get(k).equals("") == false && sline.get(i).equals(dline.get(k)))
	        			{
	        				dirline = sline.get(i);
	        				if (Global.log == 1)
			                    Log.i(this.getClass().getSimpleName(), "line: " + dirline); 
	        				directRoute();
	        			}
	        		}
	        }
	        
	        // One change routes
	        for (int i = 0; i < slinesize; i++)
	        {
	        	// Every ordered pair of different lines, one from each endpoint, is tried for
	        	// one-change and two-change routes. indirectRoute restores fline and tline before
	        	// returning, so the pair tests below still see the original pair.
	        	if (sline.get(i) != null && sline.get(i).equals("") == false) 
	        		for (int k = 0; k < dlinesize; k++)
	        		{
	        			if (dline.get(k) != null && dline.get(k).equals("") == false) 
	        			{
	        				fline = "";
	        				tline = "";
	        								
	        				if (sline.get(i).equals(dline.get(k)) == false)
	        				{
	        					fline = sline.get(i);
	        					tline = dline.get(k);
	        					if (Global.log == 1)
	        						Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
	        					// First pass, with both flags empty. For the pairs tested below
	        					// this pass already uses the default interchange, and the extra
	        					// calls use the alternatives. For example, b1 to h1 is searched
	        					// via Consolação and then, with repeatIndirect1 set, via Paraíso;
	        					// c1 to o1 is searched via Brás, República and Sé.
	        					indirectRoute();
	        					
	        					// repeated searches via alternative interchange stations
	        					if (fline.equals("b1") && tline.equals("h1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("h1") && tline.equals("b1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("c1") && tline.equals("o1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        					// The previous call has cleared repeatIndirect1, so setting
		        					// only repeatIndirect2 sends this third call to its own
		        					// branch.
		        					repeatIndirect2 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("o1") && tline.equals("c1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        					repeatIndirect2 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("e1") && (tline.equals("l1") || tline.equals("m1")))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if ((fline.equals("l1") || fline.equals("m1")) && tline.equals("e1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("g1") && tline.equals("o1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("o1") && tline.equals("g1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("i1") && (tline.equals("j1") || tline.equals("l1") || tline.equals("m1") || tline.equals("o1")))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        					repeatIndirect2 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if ((fline.equals("j1") || fline.equals("l1") || fline.equals("m1") || fline.equals("o1")) && tline.equals("i1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        					repeatIndirect2 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("k1") && tline.equals("o1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        					
	        					if (fline.equals("o1") && tline.equals("k1"))
		        				{
		        					repeatIndirect1 = "X";
		        					indirectRoute();
		        				}
	        				}
	        			}
	        		}
	        }
	        
			// adding heading
			map = new HashMap<String, String>();
			// Heading row: columns 1 to 3 carry the localized captions for line, from and to. It
			// belongs to no route, so rL is empty.
			map.put("1", myContext.getResources().getString(R.string.sRline));
			map.put("2", myContext.getResources().getString(R.string.sRfrom));
			map.put("3", myContext.getResources().getString(R.string.sRto));
			map.put("4", "");
			map.put("5", "");
			map.put("6", "");
			map.put("rL", "");
			routeRows.add(map);
	        
	        // The stored route ids keep their own numbering. From here on, counter numbers the
	        // routes in display order, starting at 1.
	        counter = 0;
			
			String sortQuery = "";
			
			// The sort casts to INTEGER because the temporary tables declare no column types and
			// the values are inserted as quoted text, which would sort "10" before "9". When both
			// flags are "Y", the changes-first query wins because it is assigned last.
			if(Global.sortByStops.equals("Y"))
				sortQuery = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit; 
			
			if(Global.sortByChanges.equals("Y"))
				sortQuery = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit;
						        	
			String routeCounter = "";
			String changes = "";
			String stops = "";
			String line = "";
			
        	if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table");
			
        	// Global.limit caps the number of routes read back, not the number written.
        	Cursor res1 = DB.rawQuery(sortQuery, null);

			
			if (res1 != null) {
				while (res1.moveToNext()) {

					counter++;
					
					// routeCounter is the id assigned when the route was written and is used to
					// fetch its legs; counter is the number shown to the user.
					routeCounter = res1.getString(res1.getColumnIndex("counter")); 
					changes = res1.getString(res1.getColumnIndex("changes")); 
					stops = res1.getString(res1.getColumnIndex("stops"));
					line = res1.getString(res1.getColumnIndex("routeLines"));
					
					// adding route counter row at the top
					map = new HashMap<String, String>();
					map.put("1", "");
					// String.format fills the localized pattern with the display number, so routes
					// are numbered 1, 2, 3 in sorted order whatever their stored ids.
					map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
					map.put("3", "");
					map.put("4", "");
					map.put("5", "");
					map.put("6", "");
					map.put("rL", line);
					routeRows.add(map);
					
				    // Legs of this route. Each becomes one row holding the line name, the from and
				    // to names, their stop numbers and the line code.
				    Cursor res2 = DB.rawQuery("SELECT * FROM routelistdet WHERE counter = '" + routeCounter + "'", null);

					if (res2 != null) {
						while (res2.moveToNext()) {

							String linnam = "";
							String sname = "";
							String dname = "";
							String sstnr = "";
							String dstnr = "";
							String linecode = "";

							linnam = res2.getString(res2.getColumnIndex("linnam")); 
							sname = res2.getString(res2.getColumnIndex("sname")); 
							dname = res2.getString(res2.getColumnIndex("dname"));
							sstnr = res2.getString(res2.getColumnIndex("sstnr"));
							dstnr = res2.getString(res2.getColumnIndex("dstnr"));
							linecode = res2.getString(res2.getColumnIndex("line"));
		
							map = new HashMap<String, String>();
							map.put("1", linnam);
							map.put("2", sname);
							map.put("3", dname);
							map.put("4", sstnr);
							map.put("5", dstnr);
							map.put("6", linecode);
							map.put("rL", line);
							routeRows.add(map);
						}
						
						res2.close();
					}
					
					// adding changes and stops row at the bottom
					map = new HashMap<String, String>();
					// Summary row placed after the legs, showing the changes and stops strings
					// read from routelist.
					map.put("1", "");
					map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), changes));
					map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), stops));
					map.put("4", "");
					map.put("5", "");
					map.put("6", "");
					map.put("rL", line);
					routeRows.add(map);
					
					// adding blank row at the bottom
					map = new HashMap<String, String>();
					map.put("1", "");
					map.put("2", "");
					map.put("3", "");
					map.put("4", "");
					map.put("5", "");
					map.put("6", "");
					map.put("rL", line);
					routeRows.add(map);
				
				}
				
				res1.close();
			}
			
			if (Global.log == 1)
				Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table");
			
			// Number of routes read back, at most Global.limit.
			Global.counter = Integer.toString(counter);
			
			return routeRows;
		
	}
	
	/**
	 * Writes the one-change and two-change routes for the current fline and tline pair into
	 * routelist and routelistdet. For some pairs it first moves the start or the end to an
	 * interchange station on another line, and records the skipped stretch as an extra leg whose
	 * stop count is kept in fromDiff or toDiff. Each candidate connection is then checked against
	 * the stop numbers of source, destination and connection on each line. Routes that pass an
	 * endpoint, have a zero-length leg or were already written are skipped. Global endpoints,
	 * fline and tline change during the call and are restored at its end.
	 */
	private void indirectRoute(){
		
		if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Start Indirect Route class"); 
		
		// source side: moving the start to an interchange station for some line combinations
		
		String oldsname = Global.sname;
		// Saved so that the end of the method can undo the interchange rewrite. searchRoutes and
		// later calls rely on the original endpoints.
		String oldsstn = Global.sstn;
		String oldfline = fline;
		
		// The from values describe the extra first leg, on the original source line up to the
		// interchange. fromChanged is 1 when that leg exists and adds one change; fromDiff is its
		// stop count.
		String fromLinnam = "";
		String fromSname = "";
		String fromDname = "";
		String fromSstnr = "";
		String fromDstnr = "";
		String fromLine = "";
		int fromChanged = 0;
		int fromDiff = 0;
		
		Cursor res = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null );
		if (res != null) {
				
			if (res.moveToFirst())
				{
					
					// Source stop number on the original fline, read before any rewrite. It
					// becomes the first stop of the extra leg.
					fromSstnr = res.getString(res.getColumnIndex(fline));
					
					// Each block for a known pair replaces the source with a fixed interchange
					// station. Global.sname and Global.sstn get its name and code, fline gets the
					// line to continue on, and fromDstnr its stop number on the original line.
					// fromDiff is the distance to it: a source at stop 9 on b1 moved to Consolação
					// at stop 4 gives fromDiff 5.
					if (fline.equals("b1") && tline.equals("h1"))
					{
						if (repeatIndirect1.equals("")) {
							
							fromLinnam = "Line 2-Green";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 2-Verde";
							
							fromSname = Global.sname;
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 4);
							Global.sname = "Consolação";
							fromDname = "Consolação";
							fline = "d1";
							Global.sstn = "27";
							fromDstnr = "4";
							fromChanged = 1;
						}
						
						// Second call for this pair. repeatIndirect1 is cleared here, before the
						// destination side runs, so the flag is used only once.
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							fromLinnam = "Line 2-Green";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 2-Verde";
							
							fromSname = Global.sname;
							fromDname = "Paraíso";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 7);
							Global.sname = "Paraíso";
							fline = "a1";
							Global.sstn = "15";
							fromDstnr = "7";
							fromChanged = 1;
						}
					}
					
					// Three interchanges for c1 to o1: Brás when both flags are empty, República
					// with repeatIndirect1, and Sé with repeatIndirect2.
					if (fline.equals("c1") && tline.equals("o1"))
					{
						if (repeatIndirect1.equals("") && repeatIndirect2.equals("")) {
							
							if (Global.language.equals("pt")) {
								fromLinnam = "Linha 3-Vermelha";
							} else {
								fromLinnam = "Line 3-Red";
							}
							
							fromSname = Global.sname;
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 8);
							Global.sname = "Brás";
							fline = "j1";
							Global.sstn = "42";
							fromDstnr = "8";
							fromDname = "Brás";
							fromChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							if (Global.language.equals("pt")) {
								fromLinnam = "Linha 3-Vermelha";
							} else {
								fromLinnam = "Line 3-Red";
							}
							
							fromSname = Global.sname;
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 4);
							Global.sname = "República";
							fline = "d1";
							Global.sstn = "39";
							fromDstnr = "4";
							fromDname = "República";
							fromChanged = 1;
						} 
						
						if (repeatIndirect2.equals("") == false) {
							
							repeatIndirect2 = "";
							
							if (Global.language.equals("pt")) {
								fromLinnam = "Linha 3-Vermelha";
							} else {
								fromLinnam = "Line 3-Red";
							}
							
							fromSname = Global.sname;
							fromDname = "Sé";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 6);
							Global.sname = "Sé";
							fline = "a1";
							Global.sstn = "11";
							fromDstnr = "6";
							fromChanged = 1;
						}
					}
					
					// Blocks further down test the rewritten fline. No rewrite lands on a line
					// that a later block tests, so at most one block applies per call.
					if (fline.equals("e1") && (tline.equals("l1") || tline.equals("m1")))
					{
						if (repeatIndirect1.equals("")) {
							
							fromLinnam = "Line 5-Lilac";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 5-Lilás";
							
							fromSname = Global.sname;
							fromDname = "Santa Cruz";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 16);
							Global.sname = "Santa Cruz";
							fline = "a1";
							Global.sstn = "18";
							fromDstnr = "16";
							fromChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							fromLinnam = "Line 5-Lilac";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 5-Lilás";
							
							fromSname = Global.sname;
							fromDname = "Chácara Klabin";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 17);
							Global.sname = "Chácara Klabin";
							fline = "b1";
							Global.sstn = "30";
							fromDstnr = "17";
							fromChanged = 1;
						}
					}
					
					if (fline.equals("g1") && tline.equals("o1"))
					{
						if (repeatIndirect1.equals("")) {
							
							fromLinnam = "Line 7-Ruby";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 7-Rubi";
							
							fromSname = Global.sname;
							fromDname = "Luz";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 2);
							Global.sname = "Luz";
							fline = "a1";
							Global.sstn = "9";
							fromDstnr = "2";
							fromChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							fromLinnam = "Line 7-Ruby";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 7-Rubi";
							
							fromSname = Global.sname;
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 1);
							Global.sname = "Brás";
							fline = "j1";
							Global.sstn = "42";
							fromDstnr = "1";
							fromDname = "Brás";
							fromChanged = 1;
						}
					}
					
					// i1 has three interchanges: Santo Amaro onto e1, Pinheiros onto d1 with
					// repeatIndirect1, and Presidente Altino onto h1 with repeatIndirect2.
					if (fline.equals("i1") && (tline.equals("j1") || tline.equals("l1") || tline.equals("m1") || tline.equals("o1")))
					{
						if (repeatIndirect1.equals("") && repeatIndirect2.equals("")) {
							
							fromLinnam = "Line 9-Emerald";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 9-Esmeralda";
							
							fromSname = Global.sname;
							fromDname = "Santo Amaro";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 13);
							Global.sname = "Santo Amaro";
							fline = "e1";
							Global.sstn = "65";
							fromDstnr = "13";
							fromChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
							
							repeatIndirect1 = "";
							
							fromLinnam = "Line 9-Emerald";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 9-Esmeralda";
							
							fromSname = Global.sname;
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 6);
							Global.sname = "Pinheiros";
							fline = "d1";
							Global.sstn = "58";
							fromDstnr = "6";
							fromDname = "Pinheiros";
							fromChanged = 1;
						}
						
						if (repeatIndirect2.equals("") == false) {
							
							repeatIndirect2 = "";
							
							fromLinnam = "Line 9-Emerald";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 9-Esmeralda";
							
							fromSname = Global.sname;
							fromDname = "Presidente Altino";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 2);
							Global.sname = "Presidente Altino";
							fline = "h1";
							Global.sstn = "96";
							fromDstnr = "2";
							fromChanged = 1;
						}
					}
					
					if (fline.equals("k1") && tline.equals("o1"))
					{
						if (repeatIndirect1.equals("")) {
							
							fromLinnam = "Line 11-Coral";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 11-Coral";
							
							fromSname = Global.sname;
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 2);
							Global.sname = "Brás";
							fline = "j1";
							Global.sstn = "42";
							fromDstnr = "2";
							fromDname = "Brás";
							fromChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							fromLinnam = "Line 11-Coral";
							
							if (Global.language.equals("pt"))
								fromLinnam = "Linha 11-Coral";
							
							fromSname = Global.sname;
							fromDname = "Luz";
							fromLine = fline;
							fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 1);
							Global.sname = "Luz";
							fline = "a1";
							Global.sstn = "9";
							fromDstnr = "1";
							fromChanged = 1;
						}
					}
					
					// l1 to o1 and m1 to o1 have a single interchange, so searchRoutes makes no
					// extra call for them and no flag is read here.
					if (fline.equals("l1") && tline.equals("o1"))
					{
						
						fromLinnam = "Line 12-Sapphire";
						
						if (Global.language.equals("pt"))
							fromLinnam = "Linha 12-Safira";
						
						fromSname = Global.sname;
						fromLine = fline;
						fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 1);
						Global.sname = "Brás";
						fline = "j1";
						Global.sstn = "42";
						fromDstnr = "1";
						fromDname = "Brás";
						fromChanged = 1;
					}
					
					if (fline.equals("m1") && tline.equals("o1"))
					{
						
						fromLinnam = "Line 13-Jade";
						
						if (Global.language.equals("pt"))
							fromLinnam = "Linha 13-Jade\t";
						
						fromSname = Global.sname;
						fromLine = fline;
						fromDiff = Math.abs(Integer.parseInt(fromSstnr) - 1);
						Global.sname = "Brás";
						fline = "j1";
						Global.sstn = "42";
						fromDstnr = "1";
						fromDname = "Brás";
						fromChanged = 1;
					}
					
					String linesExcluded = "";
					linesExcluded = Global.linesExcluded.toString();
					
					if (linesExcluded != null && linesExcluded.equals("") == false)
						linesExcluded = linesExcluded.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
					else
						linesExcluded = "(' ')";
					
					// When the source was moved, connections leaving the new fline are added to
					// fconnections, so the two-change join below can start from the interchange
					// line.
					if (fromLine != "") {
						String linesQuery = "INSERT INTO fconnections SELECT * FROM connections WHERE fline = '" + fline + "' AND fline NOT IN " + linesExcluded + " AND tline NOT IN " + linesExcluded;
						DB.execSQL(linesQuery);
					}	
				}
						
			}
			
			// A missing source row leaves all from values empty and fromChanged at 0.
			if (res != null) {
				res.close();
			}
		 
		// destination side: moving the end to an interchange station for some line combinations
		
		String olddname = Global.dname;
		// The destination side mirrors the source side. The end moves to an interchange, tline
		// becomes the line arriving there, and the skipped stretch becomes an extra last leg.
		String olddstn = Global.dstn;
		String oldtline = tline;
		
		String toLinnam = "";
		String toSname = "";
		String toDname = "";
		String toSstnr = "";
		String toDstnr = "";
		String toLine = "";
		int toChanged = 0;
		int toDiff = 0;
		
		Cursor res1= DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null );
		if (res1 != null) {
				
			if (res1.moveToFirst())
				{
					// Destination stop number on the original tline, where the extra last leg
					// ends. toDiff is its distance from the interchange: a destination at stop 9
					// on b1 moved to Consolação at stop 4 gives toDiff 5.
					toDstnr = res1.getString(res1.getColumnIndex(tline));
					
					// These conditions test the fline left by the source side, so a pair rewritten
					// there is matched here by its new first line.
					if (tline.equals("b1") && fline.equals("h1"))
					{
						if (repeatIndirect1.equals("")) {
							
							toLinnam = "Line 2-Green";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 2-Verde";
							
							toDname = Global.dname;
							toLine = tline;
							toDiff = Math.abs(4 - Integer.parseInt(toDstnr));
							Global.dname = "Consolação";
							tline = "d1";
							Global.dstn = "27";
							toSstnr = "4";
							toSname = "Consolação";
							toChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							toLinnam = "Line 2-Green";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 2-Verde";
							
							toDname = Global.dname;
							toSname = "Paraíso";
							toLine = tline;
							toDiff = Math.abs(7 - Integer.parseInt(toDstnr));
							Global.dname = "Paraíso";
							tline = "a1";
							Global.dstn = "15";
							toSstnr = "7";
							toChanged = 1;
						}
					}
					
					// o1 to c1 mirrors c1 to o1: Brás first, then República with repeatIndirect1
					// and Sé with repeatIndirect2.
					if (tline.equals("c1") && fline.equals("o1"))
					{
						if (repeatIndirect1.equals("") && repeatIndirect2.equals("")) {
							
							if (Global.language.equals("pt")) {
								toLinnam = "Linha 3-Vermelha";
							} else {
								toLinnam = "Line 3-Red";
							}
							
							toDname = Global.dname;
							toLine = tline;
							toDiff = Math.abs(8 - Integer.parseInt(toDstnr));
							Global.dname = "Brás";
							tline = "j1";
							Global.dstn = "42";
							toSstnr = "8";
							toSname = "Brás";
							toChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							if (Global.language.equals("pt")) {
								toLinnam = "Linha 3-Vermelha";
							} else {
								toLinnam = "Line 3-Red";
							}
							
							toDname = Global.dname;
							toLine = tline;
							toDiff = Math.abs(4 - Integer.parseInt(toDstnr));
							Global.dname = "República";
							tline = "d1";
							Global.dstn = "39";
							toSstnr = "4";
							toSname = "República";
							toChanged = 1;
						} 
						
						if (repeatIndirect2.equals("") == false) {
							
							repeatIndirect2 = "";
							
							if (Global.language.equals("pt")) {
								toLinnam = "Linha 3-Vermelha";
							} else {
								toLinnam = "Line 3-Red";
							}
							
							toDname = Global.dname;
							toSname = "Sé";
							toLine = tline;
							toDiff = Math.abs(6 - Integer.parseInt(toDstnr));
							Global.dname = "Sé";
							tline = "a1";
							Global.dstn = "11";
							toChanged = 1;
							toSstnr = "6";
						}
					}
					
					if (tline.equals("e1") && (fline.equals("l1") || fline.equals("m1")))
					{
						if (repeatIndirect1.equals("")) {
							
							toLinnam = "Line 5-Lilac";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 5-Lilás";
							
							toDname = Global.dname;
							toSname = "Santa Cruz";
							toLine = tline;
							toDiff = Math.abs(16 - Integer.parseInt(toDstnr));
							Global.dname = "Santa Cruz";
							tline = "a1";
							Global.dstn = "18";
							toSstnr = "16";
							toChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							toLinnam = "Line 5-Lilac";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 5-Lilás";
							
							toDname = Global.dname;
							toSname = "Chácara Klabin";
							toLine = tline;
							toDiff = Math.abs(17 - Integer.parseInt(toDstnr));
							Global.dname = "Chácara Klabin";
							toSstnr = "17";
							tline = "b1";
							Global.dstn = "30";
							toChanged = 1;
						}
					}
					
					if (tline.equals("g1") && fline.equals("o1"))
					{
						if (repeatIndirect1.equals("")) {
							
							toLinnam = "Line 7-Ruby";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 7-Rubi";
							
							toDname = Global.dname;
							toSname = "Luz";
							toLine = tline;
							toDiff = Math.abs(2 - Integer.parseInt(toDstnr));
							Global.dname = "Luz";
							tline = "a1";
							Global.dstn = "9";
							toSstnr = "2";
							toChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							toLinnam = "Line 7-Ruby";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 7-Rubi";
							
							toDname = Global.dname;
							toLine = tline;
							toDiff = Math.abs(1 - Integer.parseInt(toDstnr));
							Global.dname = "Brás";
							tline = "j1";
							Global.dstn = "42";
							toSname = "Brás";
							toSstnr = "1";
							toChanged = 1;
						}
					}
					
					if (tline.equals("i1") && (fline.equals("j1") || fline.equals("l1") || fline.equals("m1") || fline.equals("o1")))
					{
						if (repeatIndirect1.equals("") && repeatIndirect2.equals("")) {
							
							toLinnam = "Line 9-Emerald";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 9-Esmeralda";
							
							toDname = Global.dname;
							toSname = "Santo Amaro";
							toLine = tline;
							toDiff = Math.abs(13 - Integer.parseInt(toDstnr));
							Global.dname = "Santo Amaro";
							toSstnr = "13";
							tline = "e1";
							Global.dstn = "65";
							toChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
							
							repeatIndirect1 = "";
							toSstnr = "6";
							
							toLinnam = "Line 9-Emerald";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 9-Esmeralda";
							
							toDname = Global.dname;
							toLine = tline;
							toDiff = Math.abs(6 - Integer.parseInt(toDstnr));
							Global.dname = "Pinheiros";
							tline = "d1";
							Global.dstn = "58";
							toSname = "Pinheiros";
							toChanged = 1;
						}
						
						if (repeatIndirect2.equals("") == false) {
							
							repeatIndirect2 = "";
							
							toLinnam = "Line 9-Emerald";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 9-Esmeralda";
							
							toDname = Global.dname;
							toSname = "Presidente Altino";
							toLine = tline;
							toDiff = Math.abs(2 - Integer.parseInt(toDstnr));
							Global.dname = "Presidente Altino";
							tline = "h1";
							Global.dstn = "96";
							toSstnr = "2";
							toChanged = 1;
						}
					}
					
					if (tline.equals("k1") && fline.equals("o1"))
					{
						if (repeatIndirect1.equals("")) {
							
							toLinnam = "Line 11-Coral";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 11-Coral";
							
							toDname = Global.dname;
							toLine = tline;
							toDiff = Math.abs(2 - Integer.parseInt(toDstnr));
							Global.dname = "Brás";
							tline = "j1";
							Global.dstn = "42";
							toSname = "Brás";
							toSstnr = "2";
							toChanged = 1;
						}
						
						if (repeatIndirect1.equals("") == false) {
			
							repeatIndirect1 = "";
							
							toLinnam = "Line 11-Coral";
							
							if (Global.language.equals("pt"))
								toLinnam = "Linha 11-Coral";
							
							toDname = Global.dname;
							toSname = "Luz";
							toLine = tline;
							toDiff = Math.abs(1 - Integer.parseInt(toDstnr));
							Global.dname = "Luz";
							tline = "a1";
							Global.dstn = "9";
							toSstnr = "1";
							toChanged = 1;
						}
					}
					
					if (tline.equals("l1") && fline.equals("o1"))
					{
						
						toLinnam = "Line 12-Sapphire";
						
						if (Global.language.equals("pt"))
							toLinnam = "Linha 12-Safira";
						
						toDname = Global.dname;
						toLine = tline;
						toDiff = Math.abs(1 - Integer.parseInt(toDstnr));
						Global.dname = "Brás";
						tline = "j1";
						Global.dstn = "42";
						toSname = "Brás";
						toSstnr = "1";
						toChanged = 1;
					}
					
					if (tline.equals("m1") && fline.equals("o1"))
					{
						
						toLinnam = "Line 13-Jade";
						
						if (Global.language.equals("pt"))
							toLinnam = "Linha 13-Jade";
						
						toDname = Global.dname;
						toLine = tline;
						toDiff = Math.abs(1 - Integer.parseInt(toDstnr));
						Global.dname = "Brás";
						tline = "j1";
						Global.dstn = "42";
						toSname = "Brás";
						toSstnr = "1";
						toChanged = 1;
					}
					
					String linesExcluded = "";
					linesExcluded = Global.linesExcluded.toString();
					
					if (linesExcluded != null && linesExcluded.equals("") == false)
						linesExcluded = linesExcluded.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
					else
						linesExcluded = "(' ')";
					
					// Adds connections arriving on the new tline to tconnections, for the same
					// reason the source side extends fconnections.
					if (toLine != "") {
						String linesQuery = "INSERT INTO tconnections SELECT * FROM connections WHERE tline = '" + tline + "' AND fline NOT IN " + linesExcluded + " AND tline NOT IN " + linesExcluded;
						DB.execSQL(linesQuery);
					}
				}
			}	
					
			
			if (res1 != null) {
				res1.close();
			}
			
			// Stopnr lookup for source and destination start and destination stations
			
			String query = "SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
			
			// One query fetches both endpoint rows, which may now be interchange stations.
			// o_sfline_stnr and o_stline_stnr are the source's stop numbers on fline and tline.
			// o_sfline_stnr_conn and o_stline_stnr_conn are the destination's stop numbers on
			// fline and tline. An empty value means the station is not on that line.
			Cursor res2 = DB.rawQuery(query, null);
			
			String o_sfline_stnr = "";
			String o_sfline_stnr_conn = "";
			String o_stline_stnr = "";
			String o_stline_stnr_conn = "";
			
			if (res2 != null) {
				while (res2.moveToNext()) {
					
					String stn = res2.getString(res2.getColumnIndex("stn"));
					
					if (stn.equals(Global.sstn)) {
						o_sfline_stnr = res2.getString(res2.getColumnIndex(fline));
						o_stline_stnr = res2.getString(res2.getColumnIndex(tline));
					}
					
					if (stn.equals(Global.dstn)) {
						o_stline_stnr_conn = res2.getString(res2.getColumnIndex(tline));
						o_sfline_stnr_conn = res2.getString(res2.getColumnIndex(fline));
					}
				}
			
				res2.close();
			}
			
			// line name lookup
			String fline_lname = "";
			String tline_lname = "";
			
			// Display names for the two lines, in Portuguese when Global.language is "pt".
			String query2 = "SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'";
			
			Cursor res4 = DB.rawQuery(query2, null);
			
			if (res4 != null) {
				while (res4.moveToNext()) {
					
					String line = res4.getString(res4.getColumnIndex("line"));
										
					if (line.equals(fline)) {
						fline_lname = res4.getString(res4.getColumnIndex("name"));
						
						if (Global.language.equals("pt"))
							fline_lname = res4.getString(res4.getColumnIndex("namept"));
					}
					
					if (line.equals(tline)) {
						tline_lname = res4.getString(res4.getColumnIndex("name"));
						
						if (Global.language.equals("pt"))
							tline_lname = res4.getString(res4.getColumnIndex("namept"));
					}
						
				}
			
				res4.close();
			}
			
			// getting connection halfway
			if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "Reading One Change Connection"); 
			
			String linesExcluded = "";
			linesExcluded = Global.linesExcluded.toString();
			
			if (linesExcluded != null && linesExcluded.equals("") == false)
				linesExcluded = linesExcluded.replace("[", "('").replace("]", "')").replace(",", "','").replace(" ", "");
			else
				linesExcluded = "(' ')";
			
			// Each row is a station where fline meets tline, with its code in constn. Excluded
			// lines are filtered again because an interchange rewrite can switch to a line that
			// did not come from the station's own list.
			String query3 = "SELECT * FROM connections where fline = '" + fline + "' AND tline ='" + tline + "' AND fline NOT IN " + linesExcluded + " AND tline NOT IN " + linesExcluded;
			
			Cursor res3 = DB.rawQuery(query3, null);
			
			if (res3 != null) {
				String o_fc_sfline_stnr_conn = "";
				String o_fc_stline_stnr_conn = "";
				String constnname = "";
				
				while (res3.moveToNext()) {
					
					String constn = res3.getString(res3.getColumnIndex("constn"));
					
					// A connection at the source or the destination itself would give a leg with
					// no stops.
					if (!constn.equals(Global.sstn) && !constn.equals(Global.dstn)) {
					
						// Name of the connection station and its stop numbers on fline and tline.
						Cursor res5= DB.rawQuery("SELECT * FROM stations where stn = '" + constn + "'", null );
						if (res5 != null) {
								
							if (res5.moveToFirst())
								{
									constnname = res5.getString(res5.getColumnIndex("name"));
									o_fc_sfline_stnr_conn = res5.getString(res5.getColumnIndex(fline));
									o_fc_stline_stnr_conn = res5.getString(res5.getColumnIndex(tline));
								}
						
							res5.close();
						}
						
						// do not add connection if the destination lies on the first line between source and connection
						if (o_sfline_stnr_conn.equals("") == false) {
							// Applies only when the destination is also on fline. The route is
							// dropped if the destination's stop lies strictly between source and
							// connection, because the first leg would ride past it. With source 3,
							// connection 8 and destination 5, the test 5 > 3 and 5 < 8 holds.
							int src_stop_val = Integer.parseInt(o_sfline_stnr);
							int dest_stop_val = Integer.parseInt(o_sfline_stnr_conn);
							int conn_stop_val = Integer.parseInt(o_fc_sfline_stnr_conn);
							
							if ((dest_stop_val > src_stop_val && dest_stop_val < conn_stop_val) || (dest_stop_val > conn_stop_val && dest_stop_val < src_stop_val)) {
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline); 
								continue;
							}
						}
						
						// do not add connection if the source lies on the second line between connection and destination
						if (o_stline_stnr.equals("") == false) {
							// The same test on tline, for the source: with connection 2,
							// destination 10 and source 6 on tline, the second leg would pass the
							// source, so the route is dropped.
							int src_stop_val = Integer.parseInt(o_stline_stnr);
							int dest_stop_val = Integer.parseInt(o_stline_stnr_conn);
							int conn_stop_val = Integer.parseInt(o_fc_stline_stnr_conn);
							
							if ((src_stop_val > conn_stop_val && src_stop_val < dest_stop_val) || (src_stop_val > dest_stop_val && src_stop_val < conn_stop_val)) {
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline); 
								continue;
							}
						}
						
						// do not add connection if a stop no is the same as the connection's
						if (o_sfline_stnr.equals(o_fc_sfline_stnr_conn) == false && o_stline_stnr_conn.equals(o_fc_stline_stnr_conn) == false) {
						
							// for duplication check
							String dupLine = fline.substring(0, 1) +
		                                tline.substring(0, 1) +
		                                constn;
							
							// Reached only when neither leg starts and ends at the same stop
							// number. The key is fline's first letter, tline's first letter and
							// the connection code, so fline b1, tline d1 and connection 5 give
							// "bd5". Lines sharing a first letter therefore count as one line
							// here.
							if (dupCheck.contains(dupLine) == false) {
		                    
			                    dupCheck.add(dupLine);
			
								counter++;
								changes = 0;
								stops = 0;
								
							    // Names start as the endpoints' names and are replaced by vianame
							    // when Global.vialist, filled by lineDetails, has an entry for
							    // that station on the leg's line. The loop stops once both are
							    // found.
							    sname = Global.sname;
							    dname = Global.dname;
							    
							    int viaSize = Global.vialist.size();
							    int viaBreak = 0;
							    
							    for(int i = 0; i < viaSize; i++){
									HashMap<String, String> viamap = Global.vialist.get(i);
									
									if (viamap.get("stn").equals(Global.sstn) && viamap.get("line").equals(fline)) {
										sname = viamap.get("vianame");
										viaBreak++;
									}
									
									if (viamap.get("stn").equals(Global.dstn) && viamap.get("line").equals(tline)) {
										dname = viamap.get("vianame");
										viaBreak++;
									}
									
									if (viaBreak == 2)
										break;
							    }
							    
							    // Legs are written in travel order: the optional leg to the source
							    // interchange, fline to the connection, tline onward, then the
							    // optional leg from the destination interchange. routeLines
							    // therefore lists them last leg first.
							    if (fromChanged != 0) {
							    	updateRouteListDet(Integer.toString(counter), fromLinnam, fromSname, fromDname, fromSstnr, fromDstnr, fromLine );
							    }
							    
								updateRouteListDet(Integer.toString(counter), fline_lname, sname, constnname, o_sfline_stnr, o_fc_sfline_stnr_conn, fline );
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fline_lname + "', '" + sname + "', '" + constnname + "', '" + o_sfline_stnr + "', '" + o_fc_sfline_stnr_conn + "', '" + fline);              
								// One change at the connection plus one for each interchange
								// rewrite, so a route moved at both ends counts 3.
								changes = changes + 1 + fromChanged + toChanged;
								
							    viaSize = Global.vialist.size();
							    
							    for(int i = 0; i < viaSize; i++){
							    	HashMap<String, String> viamap = Global.vialist.get(i);
									// The connection is shown under its via name on tline, so the
									// second leg may start under a different name than the one the
									// first leg ends at.
									if (viamap.get("stn").equals(constn) && viamap.get("line").equals(tline)) {
										constnname = viamap.get("vianame");
										break;
									}
							    }
							    	
								updateRouteListDet(Integer.toString(counter), tline_lname, constnname, dname, o_fc_stline_stnr_conn, o_stline_stnr_conn, tline );
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tline_lname + "', '" + constnname + "', '" + dname + "', '" + o_fc_stline_stnr_conn + "', '" + o_stline_stnr_conn + "', '" + tline);              
								
								if (toChanged != 0) {
							    	updateRouteListDet(Integer.toString(counter), toLinnam, toSname, toDname, toSstnr, toDstnr, toLine );
							    }
							    
								// Stops are the stop-number distances of both legs plus the extra
								// legs. Source 3 to connection 8 on fline and connection 2 to
								// destination 6 on tline, with no rewrites, give 5 + 4 = 9.
								stops = Math.abs(Integer.parseInt(o_sfline_stnr) - Integer.parseInt(o_fc_sfline_stnr_conn)) + 
										Math.abs(Integer.parseInt(o_fc_stline_stnr_conn) - Integer.parseInt(o_stline_stnr_conn)) + fromDiff + toDiff;
								
				    	    	// Written after all legs, so routeLines holds every line of this
				    	    	// route.
				    	    	updateRouteListHeader(Integer.toString(counter), changes, stops);
			
							}
							else
							{
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constn);
							} 
						}
					}
					else
					{
						if (Global.log == 1)
							Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn );
					}
				}
				res3.close();
				
			}
			else
				if (Global.log == 1)
					Log.i(this.getClass().getSimpleName(), "No One Change Connection found");
		
			//get connections from temp tables ( 2 changes )
			
			if(Global.limit > 20 || counter < 20) {
				// This search runs only when counter, the number of routes written so far, is
				// below 20, or when Global.limit is above 20.
				if (Global.log == 1)
	                Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections"); 
				
				// Pairs a connection leaving fline with one arriving on tline, where the first
				// connection's arrival line is the second's departure line: the middle line. The
				// WHERE clause uses the column aliases, which SQLite accepts.
				String query4 = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', " +
						"t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' " +
						"FROM fconnections AS f JOIN tconnections AS t " +
						"ON f.tline = t.fline " +
						"WHERE ffline = '" + fline + "' AND ttline = '" + tline + "'"; 
						
				Cursor res6 = DB.rawQuery(query4, null);
				
				if (res6 != null) {
					String n_fc_fline_stnr = "";
					String o_tc_stline_stnr = "";
					String o_fc_constnname = "";
					String n_fc_tline_stnr = "";
					String o_fc_stline_stnr = "";
					String sstn_midline_stnr = "";
					String o_tc_constnname = "";
					String dstn_midline_stnr = "";
					String midline_lname = "";
					
					while (res6.moveToNext()) {
						
						// midline is the line the first connection switches onto, which is also
						// the line the second connection leaves.
						String o_fc_constn = res6.getString(res6.getColumnIndex("fconstn"));
						String midline = res6.getString(res6.getColumnIndex("ftline"));
						String o_tc_constn = res6.getString(res6.getColumnIndex("tconstn"));
						
						// line name lookup
						String query7 = "SELECT * FROM lines where line = '" + midline + "'";
						
						Cursor res7 = DB.rawQuery(query7, null);
						
						if (res7 != null) {
							if (res7.moveToFirst())
								{
									midline_lname = res7.getString(res7.getColumnIndex("name"));
									
									if (Global.language.equals("pt"))
										midline_lname = res7.getString(res7.getColumnIndex("namept"));
								}
							res7.close();
						}
					
						
						// do not add connections if the connection is initial start or destination
						if (o_fc_constn.equals(Global.sstn) || o_fc_constn.equals(Global.dstn) || o_tc_constn.equals(Global.sstn) || o_tc_constn.equals(Global.dstn) || o_fc_constn.equals(o_tc_constn))
							{
								// Either connection at an endpoint, or both connections at the
								// same station, would give a leg with no travel.
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + o_fc_constn + "-" + midline + "-" + o_tc_constn + "-" + tline ); 
								continue;
							}
						
						// One query returns up to four rows. It gives the first connection's stops
						// on fline and the middle line, and the second connection's stops on the
						// middle line and tline. It also gives the source's and the destination's
						// stop numbers on the middle line, which are empty when they are not on
						// it.
						String query5 = "SELECT * FROM stations where stn = '" + o_fc_constn + "' OR stn = '" + o_tc_constn + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
					
						Cursor res5 = DB.rawQuery(query5, null);
						
						if (res5 != null) {
							while (res5.moveToNext()) {
								
								String stn = res5.getString(res5.getColumnIndex("stn"));
								
								if (stn.equals(o_fc_constn))
									{
										o_fc_constnname = res5.getString(res5.getColumnIndex("name"));
										n_fc_fline_stnr = res5.getString(res5.getColumnIndex(fline));
										n_fc_tline_stnr = res5.getString(res5.getColumnIndex(midline));
									}
								
								if (stn.equals(o_tc_constn))
									{
										o_tc_constnname = res5.getString(res5.getColumnIndex("name"));
										o_fc_stline_stnr = res5.getString(res5.getColumnIndex(midline));
										o_tc_stline_stnr = res5.getString(res5.getColumnIndex(tline));
									}
								
								if (stn.equals(Global.sstn))
									sstn_midline_stnr = res5.getString(res5.getColumnIndex(midline));
								
								// This is the destination's stop number on the middle line. It
								// feeds the "destination on middle line" check.
								if (stn.equals(Global.dstn))
									dstn_midline_stnr = res5.getString(res5.getColumnIndex(midline));
								
							}
						
							res5.close();
						}
						
						// do not add connection if the destination lies on the first line between source and first connection
						if (o_sfline_stnr_conn.equals("") == false) {
						
							// The same betweenness tests as in the one-change search, applied to
							// the first and last legs and then to the middle leg for both
							// endpoints. The first test that holds drops the candidate.
							int src_stop_val = Integer.parseInt(o_sfline_stnr);
							int dest_stop_val = Integer.parseInt(o_sfline_stnr_conn);
							int conn_stop_val = Integer.parseInt(n_fc_fline_stnr);
							
							if ((dest_stop_val > src_stop_val && dest_stop_val < conn_stop_val) || (dest_stop_val > conn_stop_val && dest_stop_val < src_stop_val)) {
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skip: " + fline_lname + Global.sname + o_fc_constnname + o_sfline_stnr + n_fc_fline_stnr + fline); 
								continue;
							}
						}
						
						// do not add connection if the source lies on the last line between last connection and destination
						if (o_stline_stnr.equals("") == false) {
						
							int src_stop_val = Integer.parseInt(o_stline_stnr);
							int dest_stop_val = Integer.parseInt(o_stline_stnr_conn);
							int conn_stop_val = Integer.parseInt(o_tc_stline_stnr);
							
							if ((src_stop_val > conn_stop_val && src_stop_val < dest_stop_val) || (src_stop_val > dest_stop_val && src_stop_val < conn_stop_val)) {
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skip: " + tline_lname + o_tc_constnname + Global.dname + o_tc_stline_stnr + o_stline_stnr_conn + tline); 
								continue;
							}
						}
						
						// do not add connection if the source lies on the middle line between both connections
						if (sstn_midline_stnr.equals("") == false) {
						
							// A source on the middle line strictly between the two connections
							// means the route passes back through it: connections at 4 and 9 with
							// the source at 6 drop the candidate.
							int first_conn_val = Integer.parseInt(n_fc_tline_stnr);
							int src_stop_val = Integer.parseInt(sstn_midline_stnr);
							int last_conn_val = Integer.parseInt(o_fc_stline_stnr);
							
							if ((src_stop_val > first_conn_val && src_stop_val < last_conn_val) || (src_stop_val > last_conn_val && src_stop_val < first_conn_val)) {
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skip: S " + midline_lname + o_fc_constnname + o_tc_constnname + n_fc_tline_stnr + o_fc_stline_stnr + midline); 
								continue;
							}
						}
						
						// do not add connection if the destination lies on the middle line between both connections
						if (dstn_midline_stnr.equals("") == false) {
						
							int first_conn_val = Integer.parseInt(n_fc_tline_stnr);
							int dest_stop_val = Integer.parseInt(dstn_midline_stnr);
							int last_conn_val = Integer.parseInt(o_fc_stline_stnr);
							
							if ((dest_stop_val > first_conn_val && dest_stop_val < last_conn_val) || (dest_stop_val > last_conn_val && dest_stop_val < first_conn_val)) {
								if (Global.log == 1)
					                Log.i(this.getClass().getSimpleName(), "Skip: D " + midline_lname + o_fc_constnname + o_tc_constnname + n_fc_tline_stnr + o_fc_stline_stnr + midline); 
								continue;
							}
						}
						
						// do not add connection if a stop no on any of the three lines is the same at both ends
						if (o_sfline_stnr.equals(n_fc_fline_stnr) == false && n_fc_tline_stnr.equals(o_fc_stline_stnr) == false && o_tc_stline_stnr.equals(o_stline_stnr_conn) == false) {
						
							// for duplication check
							String dupLine = fline.substring(0, 1) +
		                                o_fc_constn +
									    midline.substring(0, 1) +
		                                o_tc_constn +
		                                tline.substring(0, 1);
							
							// The key adds both connection codes and the middle line letter, for
							// example b, 5, d, 9, a gives "b5d9a". The same lines through other
							// connections are kept as separate routes.
							if (dupCheck.contains(dupLine) == false) {
		                    
			                    dupCheck.add(dupLine);
				
								counter++;
								changes = 0;
								stops = 0;
								
							    sname = Global.sname;
							    dname = Global.dname;
							    
							    int viaSize = Global.vialist.size();
							    int viaBreak = 0;
							    
							    for(int i = 0; i < viaSize; i++){
							    	HashMap<String, String> viamap = Global.vialist.get(i);
									
									if (viamap.get("stn").equals(Global.sstn) && viamap.get("line").equals(fline)) {
										sname = viamap.get("vianame");
										viaBreak++;
									}
									
									if (viamap.get("stn").equals(Global.dstn) && viamap.get("line").equals(tline)) {
										dname = viamap.get("vianame");
										viaBreak++;
									}
									
									if (viaBreak == 2)
										break;
							    }
								
								// Leg order and routeLines handling match the one-change case,
								// with the middle leg written between the first and the last.
								if (fromChanged != 0) {
							    	updateRouteListDet(Integer.toString(counter), fromLinnam, fromSname, fromDname, fromSstnr, fromDstnr, fromLine );
							    }
								
								updateRouteListDet(Integer.toString(counter), fline_lname, sname, o_fc_constnname, o_sfline_stnr, n_fc_fline_stnr, fline );
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + fline_lname + "', '" + sname + "', '" + o_fc_constnname + "', '" + o_sfline_stnr + "', '" + n_fc_fline_stnr + "', '" + fline);             
								changes = changes + 1 + fromChanged + toChanged;
								
								
							    viaSize = Global.vialist.size();
							    
							    // Each connection is shown under its via name on the line leaving
							    // it: the first on the middle line, the second on tline.
							    for(int i = 0; i < viaSize; i++){
							    	HashMap<String, String> viamap = Global.vialist.get(i);
									if (viamap.get("stn").equals(o_fc_constn) && viamap.get("line").equals(midline)) {
										o_fc_constnname = viamap.get("vianame");
										break;
									}
							    }
								
								updateRouteListDet(Integer.toString(counter), midline_lname, o_fc_constnname , o_tc_constnname, n_fc_tline_stnr, o_fc_stline_stnr, midline );
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + midline_lname + "', '" + o_fc_constnname + "', '" + o_tc_constnname + "', '" + n_fc_tline_stnr + "', '" + o_fc_stline_stnr + "', '" + midline);              
								// The middle leg adds the second change, so a two-change route
								// counts 2 plus its interchange rewrites.
								changes = changes + 1; 
								
								
							    viaSize = Global.vialist.size();
							    
							    for(int i = 0; i < viaSize; i++){
							    	HashMap<String, String> viamap = Global.vialist.get(i);
									if (viamap.get("stn").equals(o_tc_constn) && viamap.get("line").equals(tline)) {
										o_tc_constnname = viamap.get("vianame");
										break;
									}
							    }
								
								updateRouteListDet(Integer.toString(counter), tline_lname, o_tc_constnname, dname, o_tc_stline_stnr, o_stline_stnr_conn, tline );
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tline_lname + "', '" + o_tc_constnname + "', '" + dname + "', '" + o_tc_stline_stnr + "', '" + o_stline_stnr_conn + "', '" + tline);              
								
								if (toChanged != 0) {
							    	updateRouteListDet(Integer.toString(counter), toLinnam, toSname, toDname, toSstnr, toDstnr, toLine );
							    }
								
								// Three legs are summed, plus the extra legs: 3 to 8, 2 to 6 and 7
								// to 1 give 5 + 4 + 6 = 15 stops.
								stops = Math.abs(Integer.parseInt(o_sfline_stnr) - Integer.parseInt(n_fc_fline_stnr)) + 
										Math.abs(Integer.parseInt(n_fc_tline_stnr) - Integer.parseInt(o_fc_stline_stnr)) + 
										Math.abs(Integer.parseInt(o_tc_stline_stnr) - Integer.parseInt(o_stline_stnr_conn)) + fromDiff + toDiff;
								
				    	    	updateRouteListHeader(Integer.toString(counter), changes, stops);
				
							}
							else
							{
								if (Global.log == 1)
									Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + o_fc_constn + midline + o_tc_constn + tline);
							} 
						}
						
					}
					
					res6.close();
				}
			}
			
			if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "End Indirect Route class"); 
			
			// Restoring lets searchRoutes test the original pair after this call, and lets the
			// next call start from the selected stations.
			Global.sname = oldsname;
			Global.sstn = oldsstn;
			fline = oldfline;
			Global.dname = olddname;
			Global.dstn = olddstn;
			tline = oldtline;
	}
	
	/**
	 * Inserts one leg into routelistdet and prepends its line to routeLines: legs on d1 then a1
	 * leave "a1,d1,". Station names have their quotes doubled; the other values are inserted as
	 * given. Each line used is also added once to Global.routesLines.
	 */
	private void updateRouteListDet(String counter, String linnam, String sname, String dname, String sstnr, String dstnr, String line ){
		
		sname = sname.replace("'", "''");
		dname = dname.replace("'", "''");
		//Updating Routelistdet table
		DB.execSQL("INSERT INTO routelistdet VALUES ('" + counter +  "', '" + linnam +  "', '" + sname + "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + line + "' )");
        routeLines = line + "," + routeLines;
        if (Global.routesLines.contains(line) == false)
        	Global.routesLines.add(line);
	}
	
	/**
	 * Inserts the route summary with the line list gathered from its legs, then clears routeLines
	 * for the next route. changes and stops are stored as quoted text.
	 */
	private void updateRouteListHeader(String counter, int changes, int stops){
		//Updating routelist table
		DB.execSQL("INSERT INTO routelist VALUES ('" + counter +  "', '" + changes +  "', '" + stops + "', '" + routeLines + "' )");
		routeLines = "";
	}
	
	/**
	 * Writes one route with no changes along dirline, from source to destination. A line whose
	 * first letter was already used is skipped, because the key is only that letter. Stops are the
	 * difference of the two stop numbers on dirline: 12 and 5 give 7.
	 */
	private void directRoute() {
		if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Start Direct Route class");
		
		if (dupCheck.contains(dirline.substring(0, 1))) {
			if (Global.log == 1)
                Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);
			return;
		}

		dupCheck.add(dirline.substring(0, 1));
		
		// The source and destination stop numbers are their dirline column values. Global.sline
		// and Global.dline, as filled by spinnerStationSelect, hold only lines whose column is not
		// empty for that station.
		Cursor res1 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null );
		if (res1 != null) {
			if (res1.moveToNext())
				sstnr = res1.getString(res1.getColumnIndex(dirline));
			res1.close();
		}
		
		Cursor res2= DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null );
		if (res2 != null) {
			if (res2.moveToNext())
				dstnr = res2.getString(res2.getColumnIndex(dirline));
			res2.close();
		}
		
		// counter rises only after the duplicate test, so each written route gets a new id.
		counter++;
		Cursor res3 = DB.rawQuery("SELECT * FROM lines where line = '" + dirline + "'", null );
		if (res3 != null) {
			if (res3.moveToNext())
			{
				dirlinnam = res3.getString(res3.getColumnIndex("name"));
				
				if (Global.language.equals("pt"))
					dirlinnam = res3.getString(res3.getColumnIndex("namept"));
			}
			res3.close();
		}
		
		// Via names replace the endpoint names when Global.vialist has an entry for that station
		// on dirline.
		sname = Global.sname;
		dname = Global.dname;
		
	    int viaSize = Global.vialist.size();
	    int viaBreak = 0;
	    
	    for(int i = 0; i < viaSize; i++){
	    	HashMap<String, String> viamap = Global.vialist.get(i);
			
			if (viamap.get("stn").equals(Global.sstn) && viamap.get("line").equals(dirline)) {
				sname = viamap.get("vianame");
				viaBreak++;
			}
			
			if (viamap.get("stn").equals(Global.dstn) && viamap.get("line").equals(dirline)) {
				dname = viamap.get("vianame");
				viaBreak++;
			}
			
			if (viaBreak == 2)
				break;
	    }
		
		updateRouteListDet(Integer.toString(counter), dirlinnam, sname, dname, sstnr, dstnr, dirline );
 
		if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "Dir " + Integer.toString(counter) + "', '" + dirlinnam + "', '" + sname + "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )");  
		
		changes = 0;
		stops = 0;
		stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));
		
		updateRouteListHeader(Integer.toString(counter), changes, stops);
		
		if (Global.log == 1)
            Log.i(this.getClass().getSimpleName(), "End Direct Route class"); 
	}
	
	/**
	 * Fills Global.vialist and a station list whose form depends on
	 * Global.lineDetailsCallingActivity. For "Main" and "RouteList" it lists the stations of
	 * Global.line behind a heading row naming the line and its direction. For "MainSpinnerTouch"
	 * or an empty value it rebuilds Global.stations for station selection. Each station row
	 * carries its line columns, line badges and coordinates and is appended to
	 * Global.stnlineslist, which this method does not clear; a blank row closes the list.
	 */
	public void lineDetails(){
        
		Global.linemap = new HashMap<String, String>();
		
		// Looking up line details
		if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
			String linenam = "";
			String branfrom = "";
			String branto = "";
			String query = "";
			
			// Inner joins turn the branch end codes into station names. A line whose branfrom or
			// branto has no station row yields no row, which leaves the heading names empty.
			query = "SELECT a.line AS 'line', a.name AS 'linename', " +
                    "a.namept AS 'linenamept'," +
                    "a.branfrom AS 'branfrom', b.name AS 'branfromname'," +
					"a.branto AS 'branto', c.name AS 'brantoname'," +
					"a.include AS 'include' " +
                    "FROM lines AS a " +
                    "INNER JOIN stations AS b " +
                    "ON b.stn = a.branfrom " +
                    "INNER JOIN stations AS c " +
                    "ON c.stn = a.branto " +
                    " where a.line = '" + Global.line + "'";
	        	
					
			Cursor res = DB.rawQuery(query, null);

			if (res != null) {
				if (res.moveToFirst())
				{
					linenam = res.getString(res.getColumnIndex("linename"));
					branfrom = res.getString(res.getColumnIndex("branfromname"));
					branto = res.getString(res.getColumnIndex("brantoname"));
					
					if (Global.language.equals("pt"))
						linenam = res.getString(res.getColumnIndex("linenamept"));
				}
				else
				{
					linenam = "";
					branfrom = "";
					branto = "";
				}
		        res.close();
			}
			
			String branch = "";
	
	        // "ASC" or an empty value shows the branch from branfrom to branto; anything else
	        // reverses it, to match the station order used below.
	        if (Global.ascdesc.equals("ASC") || Global.ascdesc.equals(""))
	        	branch = branfrom + " -> " + branto;
	        else
	        	branch = branto + " -> " + branfrom;
	
	        Global.linenam = linenam;
	        
	        Global.linemap.put("name", linenam + " (" + branch + ")");
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
	        Global.stnlineslist.add(Global.linemap);
		}
		
		// Rebuilt on every call from the viastn table. Each entry maps a station code and a line
		// to the name shown for it, and is read by the route builders and by the skip test below.
		Global.vialist = new ArrayList<HashMap<String, String>>();
		
		String query = "SELECT a.stn, a.line, a.viastn, b.name AS 'vianame' " +
						"FROM viastn AS a " + 
						"JOIN stations AS b " +
						"ON b.stn = a.viastn";

		Cursor res = DB.rawQuery(query, null);

		if (res != null) {
			while (res.moveToNext()) {
				
				HashMap<String, String> viamap = new HashMap<String, String>();
				
				viamap.put("stn", res.getString(res.getColumnIndex("stn")));
				viamap.put("line", res.getString(res.getColumnIndex("line")));
				viamap.put("vianame", res.getString(res.getColumnIndex("vianame")));
				Global.vialist.add(viamap);
			}
			res.close();
		}
		
		query = "SELECT * FROM stations ";
		
		// The default lists every station; the mode-specific queries below replace it.
		if (Global.lineDetailsCallingActivity.equals("Main")) {
			// Stations on Global.line in stop order. The column holds the stop number, so an empty
			// value means the station is not on the line.
			query = "SELECT * FROM stations where " + Global.line + " <> ''  ORDER BY CAST(" + Global.line + " AS INTEGER) ";
		}
		// Only stops between Global.stnrf and Global.stnrt inclusive, ordered by Global.ascdesc.
		if (Global.lineDetailsCallingActivity.equals("RouteList"))
			query = "SELECT * FROM stations WHERE " +
                    "CAST(" + Global.line + " AS INTEGER) >= " + Global.stnrf + " AND " +
                    "CAST(" + Global.line + " AS INTEGER) <= " + Global.stnrt +
                    " ORDER BY CAST(" + Global.line  + " AS INTEGER) " + Global.ascdesc;
		
		// Selection mode resets Global.stations with "select" as its first entry and takes live
		// stations whose code is below 1000, sorted by name.
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
			Global.stations.clear();
			Global.stations.add("select");
			query = "SELECT * FROM stations  WHERE CAST (stn AS INTEGER) < 1000 AND live = 'Y' order by name";
		}
		
		Cursor res1 = DB.rawQuery(query, null);
		
		if (res1 != null) {
			while (res1.moveToNext()) {
				
				Global.linemap = new HashMap<String, String>();
						
				// Adding station details 
				
				String stname = res1.getString(res1.getColumnIndex("name"));
				String stnno = res1.getString(res1.getColumnIndex("stn"));
				String include = "";
				
				// In the line views, a station that has a vialist entry for the displayed line is
				// left out of that line's list.
				if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
					
					int vialistsize = Global.vialist.size();
	
					String via = "";
					
					// skipping stations that are only passed through on this line
					for(int i = 0; i < vialistsize; i++){
			    	
					    HashMap<String, String> viamap = Global.vialist.get(i);
						String stationno = viamap.get("stn");
						String linecode = viamap.get("line");
	
						if (stationno.equals(stnno)) {
							if (linecode.equals(Global.line))
								via = "Y";
						}
					    
					    if (via.equals("Y"))
		                	break;
					}
					
					if (via.equals("Y"))
		            	continue;
				}
				
				Global.linemap.put("stn", stnno);   
				Global.linemap.put("name", stname);
				
				
				int linesize = Global.linesAll.size();
		        List<String> lineletters = new ArrayList<String>();
		        for (int i = 0; i < linesize; i++)
		        {
		        	String linecode = Global.linesAll.get(i);
		        	String branch = res1.getString(res1.getColumnIndex(linecode));
		    		// linemap holds every line column, empty or not. lineletters records only the
		    		// first letters of lines the station is on, for the badges below.
		    		if (branch.equals("") == false)
		    		{
		    			lineletters.add(linecode.substring(0, 1));
		    			Global.linemap.put(linecode, branch);
		    			if (Global.linesExcluded.contains(linecode) == false)
		    				include = "Y";
		    		}
		    		else
		    			Global.linemap.put(linecode, branch);
		        }
				
				
				//adding line details
	             if(lineletters.contains("a"))
	           	  Global.linemap.put("a", "  " + Global.shortnameMap.get("a") + "  ");
	              else
	               	Global.linemap.put("a", "");
	              
	              // Badge text for each line letter: the short name from Global.shortnameMap,
	              // padded with two spaces for a to i and one space for j to p. It is empty when
	              // the station has no line with that letter.
	              if(lineletters.contains("b"))
	              	Global.linemap.put("b", "  " + Global.shortnameMap.get("b") + "  ");
	              else
	               	Global.linemap.put("b", "");
	             
	              if(lineletters.contains("c"))
	            	  Global.linemap.put("c", "  " + Global.shortnameMap.get("c") + "  ");
	              else
	               	Global.linemap.put("c", "");
	             
	              if(lineletters.contains("d"))
	             	Global.linemap.put("d", "  " + Global.shortnameMap.get("d") + "  ");
	              else
	               	Global.linemap.put("d", "");
	             
	              if(lineletters.contains("e"))
	            	  Global.linemap.put("e", "  " + Global.shortnameMap.get("e") + "  ");
	             else
	               	Global.linemap.put("e", "");
	             
	              if(lineletters.contains("f"))
	            	  Global.linemap.put("f", "  " + Global.shortnameMap.get("f") + "  ");
	              else
	               	Global.linemap.put("f", "");
	             
	              if(lineletters.contains("g"))
	            	Global.linemap.put("g", "  " + Global.shortnameMap.get("g") + "  ");
	              else
	               	Global.linemap.put("g", "");
	             
	              if(lineletters.contains("h"))
	            	  Global.linemap.put("h", "  " + Global.shortnameMap.get("h") + "  ");
	              else
	               	Global.linemap.put("h", "");
	             
	              if(lineletters.contains("i"))
	           	  Global.linemap.put("i", "  " + Global.shortnameMap.get("i") + "  ");
	              else
	               	Global.linemap.put("i", "");
	              
	              if(lineletters.contains("j"))
	              	Global.linemap.put("j", " " + Global.shortnameMap.get("j") + " ");
	              else
	               	Global.linemap.put("j", "");
	             
	              if(lineletters.contains("k"))
	            	  Global.linemap.put("k", " " + Global.shortnameMap.get("k") + " ");
	              else
	               	Global.linemap.put("k", "");
	             
	              if(lineletters.contains("l"))
	            	  Global.linemap.put("l", " " + Global.shortnameMap.get("l") + " ");
	              else
	               	Global.linemap.put("l", "");
	             
	              if(lineletters.contains("m"))
	            	Global.linemap.put("m", " " + Global.shortnameMap.get("m") + " ");
	              else
	               	Global.linemap.put("m", "");
	             
	              if(lineletters.contains("n"))
	            	  Global.linemap.put("n", " " + Global.shortnameMap.get("n") + " ");
	           	  else
	               	Global.linemap.put("n", "");
	              
	              if(lineletters.contains("o"))
	              	Global.linemap.put("o", " " + Global.shortnameMap.get("o") + " ");
	              else
	               	Global.linemap.put("o", "");
	             
	              if(lineletters.contains("p"))
	            	  Global.linemap.put("p", " " + Global.shortnameMap.get("p") + " ");
	              else
	               	Global.linemap.put("p", "");
	             
	              //adding station coordinates, latitude, longtitude, x and y coordinate
		          Global.linemap.put("lat", res1.getString(res1.getColumnIndex("latitude")));
				  Global.linemap.put("lon", res1.getString(res1.getColumnIndex("longitude")));
				  Global.linemap.put("xcoord", res1.getString(res1.getColumnIndex("x")));
				  Global.linemap.put("ycoord", res1.getString(res1.getColumnIndex("y")));
				  Global.linemap.put("live", res1.getString(res1.getColumnIndex("live")));
				  
				  // The line views add every station that was not skipped.
				  if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main"))
					  Global.stnlineslist.add(Global.linemap);
				  
				  // Selection mode adds a station to both lists only when include is "Y", that is,
				  // when the station lies on at least one line that is not excluded.
				  if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
					  if (include.equals("Y")) {
						  Global.stnlineslist.add(Global.linemap);
						  Global.stations.add(stname);
					  }
				  }
			} 

			// Closing blank row, added only when the query returned a cursor.
			Global.linemap = new HashMap<String, String>();
			Global.linemap.put("name", "");
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);
			
			res1.close();
		}
	}
	
	/**
	 * Finds the station closest to Global.lastKnownLat and Global.lastKnownLon among the names in
	 * Global.stations and stores its name in Global.nearbystation. Distance is the sum of the
	 * absolute latitude and longitude differences in degrees, so differences of 0.01 and 0.03 give
	 * 0.04. The temporary table nearstation must not already exist on the connection. When no
	 * station qualifies, Global.nearbystation keeps its previous value.
	 */
	public void searchStationNearby() {
		
		DB.execSQL("CREATE TEMPORARY TABLE nearstation (name,diffsum REAL)");
             
      		  	// Reads every station but keeps only names present in Global.stations, which
      		  	// lineDetails fills in selection mode.
      		  	Cursor res2 = DB.rawQuery("SELECT * FROM stations", null);
      	         
      		  	if (res2 != null) {
      	            
      		  		if (res2.moveToFirst()) {
      		  			
      		  			do {
      		  				
      		  				double diffsum = 0.0;
      		  				
      		  				String name = res2.getString(res2.getColumnIndex("name"));
      		  				
      		  				if (Global.stations.contains(name)) {
      		  					double lat = Math.abs(res2.getDouble(res2.getColumnIndex("latitude")) - Global.lastKnownLat);
      		  					double lon = Math.abs(res2.getDouble(res2.getColumnIndex("longitude")) - Global.lastKnownLon);
      		  					
      		  					diffsum = lat + lon;
      		  					
      		  					name = name.replace("'", "''");
      		  					// diffsum is inserted as quoted text, but the REAL column type
      		  					// makes SQLite store it as a number, so ORDER BY diffsum sorts
      		  					// numerically.
      		  					String sql = "INSERT into nearstation(name,diffsum) VALUES('" + name + "','" + diffsum + "')";
      		  					DB.execSQL(sql);
      		  				}
      		  			} while (res2.moveToNext());
      				  }
      		  		
      		  		res2.close();
      	         	
      	        }
      		  	
      		  	Cursor res = DB.rawQuery("SELECT * FROM nearstation ORDER by diffsum", null);
      		  	
      		  	if (res != null) {
      		  		
      		  		if (res.moveToFirst()) {
	  			
      		  			// The first row after sorting has the smallest sum; on a tie, whichever
      		  			// row SQLite returns first is taken.
      		  			Global.nearbystation = res.getString(res.getColumnIndex("name"));
      		  			
      		  		}	
      		  		
      		  		res.close();
      		  	}
	}
	
	/**
	 * Creates the two temporary tables the route search writes to: routelist with one summary row
	 * per route and routelistdet with one row per leg, linked by counter. The columns have no
	 * declared type, so values stay as the inserted text, which is why searchRoutes casts when
	 * sorting. Temporary tables last only as long as the DB connection.
	 */
	public void createEmptyRoutetables() {
		
		//Creating temporary table and required tables
		String routelistCreate = "CREATE TEMPORARY TABLE routelist (" +
	                                "counter" +
	                                ", changes" +
	                                ", stops" +
	                                ", routeLines" +
	                                ")";
	    DB.execSQL(routelistCreate);
		
	    String routelistDet = "CREATE TEMPORARY TABLE routelistdet (" +
                "counter" +
                ", linnam" +
                ", sname" +
                ", dname" +
                ", sstnr" +
                ", dstnr" +
                ", line" +
                ")";

		DB.execSQL(routelistDet);
		
	}
	
	
	/**
	 * Stores five Global settings in userparams under fixed ids 10 to 14, creating the table in
	 * the database file if needed. INSERT OR REPLACE overwrites the row with the same _id, so each
	 * setting keeps one row, and getUserSettings reads them back by the same ids.
	 */
	public void saveUserSettings(){
		//Saving user settings to the database
	    
		// Adding table for storing user parameters if it does not exist
	    String userparamsCreate = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
	    
	    DB.execSQL(userparamsCreate);
	    
	    //Vibration setting
	    DB.execSQL( "INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')");
	    //Toast setting
	    DB.execSQL( "INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')");
	    // Language setting
	    DB.execSQL( "INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')");
	    // Info tooltip setting
	    DB.execSQL( "INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')");
	    // Enhanced station search toggle
	    DB.execSQL( "INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')");
}

/**
 * Copies stored settings back into Global by _id. Ids that were never saved leave their Global
 * field unchanged.
 */
public void getUserSettings(){

	// Adding table for storing user parameters if it does not exist
	String userparamsCreate = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
    DB.execSQL(userparamsCreate);
   
	//Reading user parameters from database 
    Cursor res = DB.rawQuery("SELECT * FROM userparams", null);
    
    // Updating global variables with user parameters if set
    if (res != null) {
    if (res.moveToFirst())
    { 
    do {
    
    	// Rows are matched by _id, so the order in which userparams returns them does not matter.
    	if (res.getInt(res.getColumnIndex("_id")) == 10)
    	    Global.toggleVibration = res.getString(res.getColumnIndex("value"));
    	
    	if (res.getInt(res.getColumnIndex("_id")) == 11)
    	    Global.toggleToast = res.getString(res.getColumnIndex("value"));
    	
    	if (res.getInt(res.getColumnIndex("_id")) == 12)
    	    Global.langset = res.getString(res.getColumnIndex("value"));
    	
    	// information tooltip
    	if (res.getInt(res.getColumnIndex("_id")) == 13) {
    		String info = res.getString(res.getColumnIndex("value"));
    		
    		// An empty stored value would make parseInt throw, so it is skipped and Global.tooltip
    		// keeps its value.
    		if (info != null && info.equals("") == false)
    			Global.tooltip = Integer.parseInt(info);
    	}
    	
    	// enhanced station search
    	if (res.getInt(res.getColumnIndex("_id")) == 14)
    	    Global.toggleEnhStationSearch = res.getString(res.getColumnIndex("value"));
    	  	
    } while(res.moveToNext());
    }
    
    res.close();
    
	}
}

/**
 * Returns one entry per distinct first letter of the line codes in lines. The letter is
 * upper-cased under Locale.UK and paired with the name from the first row seen with it. Later
 * codes with the same letter are skipped, so a1 and a2 give a single entry "A".
 */
public ArrayList<HashMap<String, String>> fetchLines() {
    
	ArrayList<HashMap<String, String>> linesmap = new ArrayList<HashMap<String, String>>();
	
	HashMap<String, String> map = new HashMap<String, String>();
	
    List<String> lincodes = new ArrayList<String>();
    
		// Fetching lines and creating array to display line details
		String query = "SELECT * from lines";

		Cursor res1 = DB.rawQuery(query, null);
		
		if( res1 != null ) {
			while (res1.moveToNext()) {

				String lincode = res1.getString(res1.getColumnIndex("line"));
				String linname = res1.getString(res1.getColumnIndex("name"));
				
				if (Global.language.equals("pt"))
					linname = res1.getString(res1.getColumnIndex("namept"));
				
			    
			    // Only the first letter identifies a line here, the same grouping lineDetails uses
			    // for its badges.
			    String linprefix = lincode.substring(0, 1);
		        if (lincodes.contains(linprefix))
		        	continue;
		        else {
		        	map = new HashMap<String, String>();
					map.put("lincode", linprefix.toUpperCase(Locale.UK));
					map.put("name", linname);
			        linesmap.add(map);
			        lincodes.add(linprefix);
		        }
		        
		        		
			}
			
			res1.close();
		}
	
		return linesmap;
	  
}

/**
 * Reads every line with its branch end names and include flag into Global.lineinclusion. It also
 * fills lookups that other methods rely on: Global.linesAll gets each line code, and
 * Global.shortnameMap gets the short name under the code's first letter. Global.linesExcluded is
 * updated from the stored flags: "OFF" adds a code, "ON" removes it, and any other value leaves it
 * as it was.
 */
public void fetchLineInclusion() {
    
	ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> incmap = new HashMap<String, String>();

		// Fetching lines and creating array to display line details
		String query = "SELECT a.line AS 'line'," +
                        " a.name AS 'linename'," +
                        " a.namept AS 'linenamept'," +
                        "a.branfrom AS 'branfrom'," +
                        " b.name AS 'branfromname'," +
						" a.branto AS 'branto'," +
                        " c.name AS 'brantoname'," +
                        " a.include AS 'include', " + 
						" a.shortname AS 'lineshortname' " + 
                        "FROM lines AS a " +
                        "INNER JOIN stations AS b " +
                        "ON b.stn = a.branfrom " +
                        "INNER JOIN stations AS c " +
                        "ON c.stn = a.branto ";

		Cursor res = DB.rawQuery(query, null);
		
		if( res != null ) {
			while (res.moveToNext()) {

				String lincode = res.getString(res.getColumnIndex("line"));
				String linname = res.getString(res.getColumnIndex("linename"));
				String branfrom = res.getString(res.getColumnIndex("branfromname"));
				String branto = res.getString(res.getColumnIndex("brantoname"));
				
				if (Global.language.equals("pt"))
					linname = res.getString(res.getColumnIndex("linenamept"));
				
				String include = res.getString(res.getColumnIndex("include"));
				
				String lineshortname = res.getString(res.getColumnIndex("lineshortname"));
				
				String line = branfrom + " -> " + branto; 
				
		    	incmap = new HashMap<String, String>();
		    	incmap.put("line", lincode);
		    	incmap.put("linename", linname);
		    	incmap.put("branch", line);
		    	incmap.put("include", include);
		    	// changed starts empty; updateLineInclusion writes back only the entries whose
		    	// changed is "Y".
		    	incmap.put("changed", "");
		    	lineinclusion.add(incmap);
		    	
		    	// Appended on every call. spinnerStationSelect and lineDetails read one stations
		    	// column for each code in this list.
		    	Global.linesAll.add(lincode);
		    	Global.shortnameMap.put(lincode.substring(0, 1), lineshortname);
		    	
		    	if (include.equals("OFF") && Global.linesExcluded.contains(lincode) == false)
		    		Global.linesExcluded.add(lincode);
		    		
		    	if (include.equals("ON") && Global.linesExcluded.contains(lincode))
		    		Global.linesExcluded.remove(lincode);
		    	
		        
			}
			
			res.close();
		}
	
		Global.lineinclusion = lineinclusion;
	  
}

/**
 * Writes edited include flags from Global.lineinclusion back to the lines table. Only entries
 * marked changed "Y" are written, and each is reset to empty so a later call does not write it
 * again. Global.linesExcluded is not touched here; it follows the new flags only after
 * fetchLineInclusion runs again.
 */
public void updateLineInclusion() {
	
	if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {

		int size = Global.lineinclusion.size();
		
	        for(int i = 0; i < size; i++){
	    	
		    	HashMap<String, String> incmap = Global.lineinclusion.get(i);
		    	
		    	String changed = incmap.get("changed");
				
				if (changed.equals("Y")) {
					String line = incmap.get("line");
					String include = incmap.get("include");
					String query = "UPDATE lines SET include = '" + include + "' WHERE line = '" + line + "'";
					DB.execSQL(query);
					incmap.put("changed", "");
				}
		    }
	}
}


}
