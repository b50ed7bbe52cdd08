/*
 * Every field is public static and is read and written in place instead of being passed along. The
 * initialisers are what a new process starts with, and AppTest records them to reset each test.
 * Callers that rebuild a list, such as Main with stnlineslist, assign a new instance, so adapters
 * made on the old one keep the old rows.
 */
package com.norlarix.saopaulometro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State shared by the screens and DBOps, with its first-start defaults. getUserSettings overwrites
 * the stored settings.
 */
public class Global {

	// chosen start ("S") and destination ("D") stations
	public static String spinner = "";
	public static String sname = "";
	public static String dname = "";
	public static String sstn = "";
	public static String dstn = "";
	public static String slat = "";
	public static String slon = "";
	public static String szone = "";
	public static String sx = "";
	public static String sy = "";
	public static String dlat = "";
	public static String dlon = "";
	public static String dzone = "";
	public static String dx = "";
	public static String dy = "";
	/**
	 * Line codes of the chosen start; in the tests, choosing Sé gives a1 and c1.
	 */
	public static List<String> sline = new ArrayList<String>();
	public static List<String> dline = new ArrayList<String>();

	// route search
	public static String sortByStops = "Y";
	/**
	 * RouteList sets this and sortByStops together, one to "Y" and the other empty, so a search
	 * uses one sort key; stops is the first-start choice.
	 */
	public static String sortByChanges = "";
	public static String counter = "";
	public static int limit = 10;
	public static int log = 0;
	public static List<String> routesLines = new ArrayList<String>();
	/**
	 * Line codes unticked in RouteList's in-place filter; a shown route must contain none of them
	 * in its rL text.
	 */
	public static List<String> routesLinesExcl = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();

	// lines and stations
	public static String language = "";
	public static String lineDetailsCallingActivity = "";
	public static String line = "";
	public static String ascdesc = "";
	public static String linenam = "";
	public static String stnrf = "";
	public static String stnrt = "";
	public static List<String> linesAll = new ArrayList<String>();
	public static List<String> linesExcluded = new ArrayList<String>();
	public static List<String> stations = new ArrayList<String>();
	public static List<String> linenames = new ArrayList<String>();
	/**
	 * One map per line with the keys line, linename, branch and include; Main maps a picked line
	 * name back to its code through it.
	 */
	public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> vialist = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
	public static HashMap<String, String> linemap = new HashMap<String, String>();
	public static HashMap<String, String> shortnameMap = new HashMap<String, String>();

	// nearby station
	public static double lastKnownLat;
	public static double lastKnownLon;
	public static String nearbystation = "";

	// user settings
	public static String toggleVibration = "ON";
	public static String toggleToast = "ON";
	public static String langset = "Default";
	public static String toggleEnhStationSearch = "S";
	/**
	 * 1 until the first start has shown the tip, then set to 0 and saved.
	 */
	public static int tooltip = 1;
	public static String toastFilterOnce = "";

	public static String SpAdapterCallingActivity = "";
	public static String webservice = "";
}
