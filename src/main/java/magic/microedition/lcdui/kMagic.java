/*
 * Reads the /kavaMagic.ini resource into a table of string settings and copies recognised entries
 * into static fields of Kanvas and Fonk. The work runs once, from the static initializer:
 * readAppKey parses lines through readLine, then getAppKey converts values with isNumeric and
 * String2Array. Parsed tables are cached per resource path in zhb, and zhHashtable points at the
 * one last read.
 */
package magic.microedition.lcdui;

import java.io.InputStream;
import java.util.Hashtable;

public class kMagic {
    public static Hashtable zhHashtable;
    public static final Hashtable zhb = new Hashtable();
    /**
     * Shared line buffer for readLine; a line longer than 4096 bytes makes readLine return null,
     * which ends parsing early.
     */
    public static byte zbArry[] = new byte[4096];

    static {
        readAppKey("/kavaMagic.ini");
	getAppKey();
	System.out.println("let me see see");
    }
    private final static void readAppKey(String url) {

	// A path already read reuses its table; a missing resource leaves an empty table, so every
	// setting keeps its default.
	if ((zhHashtable = (Hashtable) zhb.get(url)) != null) {
	    return;
	}

	zhHashtable = new Hashtable();
	zhb.put(url, zhHashtable);
	InputStream is;
	if ((is = "s".getClass().getResourceAsStream(url)) == null) {
	    return;
	}
	String key = "";
	String line;
	int t;
	// "key:value" lines; lines without a colon continue the previous value
	while ((line = readLine(is)) != null) {
	    // Keys are not trimmed and a colon at position 0 does not start a key; e.g. "screenW: 240"
	    // stores "240" under "screenW".
	    if ((t = line.indexOf(':')) > 0) {
		zhHashtable.put(key = line.substring(0, t), line.substring(t + 1)
			.trim());
	    } else {
		if ((line = line.trim()).length() > 0) {
		    zhHashtable.put(key, (zhHashtable.get(key)) + line);
		}
	    }
	}
	try {
	    is.close();
	} catch (Exception e) {
	}
    }

    private final static String readLine(InputStream is) {
	int i = 0;
	int c = -1;
	try {
	    loop: for (;;)
		switch (c = is.read()) {
		case -1:
		    break loop;
		// A carriage return swallows the next byte as the line feed of a CRLF pair.
		case '\r':
		    is.read();
		case '\n':
		    break loop;
		default:
		    zbArry[i++] = (byte) c;
		}
	} catch (Exception e) {
	    return null;
	}
	if (c == -1 && i == 0)
	    return null;
	try {
	    return new String(zbArry, 0, i, "utf-8");
	} catch (Exception e) {
	    return null;
	}
    }

    public static void getAppKey() {
	try {
	    // A missing key gives null and the next call throws, which skips every later entry in the
	    // same block; boolean keys can only switch a flag on, never off.
	    String s1 = (String) zhHashtable.get("FullScreen");
	    Kanvas.FullScreen = s1.equalsIgnoreCase("true") == true ? true
		    : Kanvas.FullScreen;

	    s1 = (String) zhHashtable.get("autoScreenSize");
	    Kanvas.autoScreenSize = s1.equalsIgnoreCase("true") == true ? true
		    : Kanvas.autoScreenSize;

	    s1 = (String) zhHashtable.get("noKeyCodeConv");
	    Kanvas.noKeyCodeConv = s1.equalsIgnoreCase("true") == true ? true
		    : Kanvas.noKeyCodeConv;

	    s1 = (String) zhHashtable.get("screenW");
	    Kanvas.screenW = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Kanvas.screenW;
	    s1 = (String) zhHashtable.get("screenH");
	    Kanvas.screenH = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Kanvas.screenH;
	    s1 = (String) zhHashtable.get("codes");
	    Kanvas.codes = String2Array(s1, 13, 0);
	    s1 = (String) zhHashtable.get("mapfrom");
	    Kanvas.mapfrom = String2Array(s1, 25, 1);
	    s1 = (String) zhHashtable.get("mapto");
	    Kanvas.mapto = String2Array(s1, 25, 2);

	} catch (Throwable th) {
	}
	try {
	    String s1 = (String) zhHashtable.get("FontFace");
	    Fonk.FontFace = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Fonk.FontFace;
	    s1 = (String) zhHashtable.get("FontStyle");
	    Fonk.FontStyle = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Fonk.FontStyle;
	    s1 = (String) zhHashtable.get("smallTo");
	    Fonk.smallTo = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Fonk.smallTo;
	    s1 = (String) zhHashtable.get("midTo");
	    Fonk.midTo = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Fonk.midTo;
	    s1 = (String) zhHashtable.get("largeTo");
	    Fonk.largeTo = isNumeric(s1) == true ? Integer.parseInt(s1)
		    : Fonk.largeTo;

	} catch (Exception e) {
	}
    }

    public static void init() {
    }

    // parses "%"-separated integers; non-numeric entries become 35
    public static int[] String2Array(String s, int alen, int who) {
	// Each of the first alen-1 entries must end in '%', else the fallback is returned; the last
	// runs to the next '%' or the end. E.g. "1%2%x" with alen 3 gives {1,2,35}; an empty entry
	// passes isNumeric but fails parseInt, so "1%%3" returns the fallback.
	int[] temp = new int[alen];
	try {
	    for (int i = 0; i < alen; i++) {
		int iper = s.indexOf("%");
		if (iper == -1) {
		    if (i != alen - 1) {
			return errorReturn(who);
		    } else {
			iper = s.length();
		    }
		}
		if (isNumeric(s.substring(0, iper)) == true) {
		    temp[i] = Integer.parseInt(s.substring(0, iper));
		} else {
		    temp[i] = 35;
		}
		if (i < alen - 1) {
		    s = s.substring(iper + 1);
		}
	    }
	} catch (Exception e) {
	    return errorReturn(who);
	}
	return temp;
    }

    /**
     * The fallback is the current Kanvas array for who 0, 1 or 2, so a bad setting leaves that
     * array unchanged; any other who gives null.
     */
    public static int[] errorReturn(int who) {

	try {

	    switch (who) {
	    case 0:
		return Kanvas.codes;
	    case 1:
		return Kanvas.mapfrom;
	    case 2:
		return Kanvas.mapto;
	    }
	} catch (Throwable th) {

	}
	return null;
    }

    /**
     * Scans from the end over digits: all digits or an empty string give true, as does a single
     * leading '-', so "-12" and "-" both pass; "-" and "" then fail in parseInt and are caught by
     * the callers.
     */
    public static boolean isNumeric(String str) {
	int i = str.length();
	do
	    if (--i < 0)
		return true;
	while (Character.isDigit(str.charAt(i)));
	return i == 0 && str.charAt(i) == '-';
    }

}
