/*
 * Static helpers for a media player on a mobile Java platform: they probe device features (file
 * connection, equalizer, known models), choose file-system roots into AppState, convert between
 * file names, paths, URLs and MIME types, and format times and wrapped text for display. Several
 * methods read or write shared AppState fields, so initRootDirs needs
 * AppState.fileConnectionSupported and AppState.platformType set first. getBaseName and
 * getParentPath are the building blocks of buildPath and decodeName. The notice helpers hand a
 * message to AppState.scroller and use AppState.noticePending to decide whether checkNotice polls
 * it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

public final class MediaUtils {

    /**
     * Private Variables
     */
    private static TimeZone timeZone;
    /**
     * Scratch fields written by getTimeString on every call; no other method here reads them.
     */
    private static Calendar calendar;
    private static int hour, minute;

    /**
     * Model substrings for isKnownDevice; they are lower-cased before matching, so a keyword must
     * hold the lower-case form to match.
     */
    private static final String[] deviceModels = {"K600", "K608", "V600", "K750", "D750", "W700", "W800"};

    /**
     * Public Methods
     */
    
    /**
     * Check if the device supports file connection.
     */
    public static boolean supportsFileConnection() {
        // The platform defines this property only when the optional file connection API is
        // present, so null means no support.
        String str = System.getProperty("microedition.io.file.FileConnection.version");
        return (str != null);
    }

    /**
     * Get if the device supports for equalizer controls.
     */
    public static boolean hasEqualizerControl()
    {
        // Resolving EqualizerControl can fail with NoClassDefFoundError where the multimedia API
        // is missing; that is an Error, not an Exception, so it needs its own catch to return
        // false.
        try {
            EqualizerControl ctrl =
                    (EqualizerControl) GlobalManager
                    .getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
            return (ctrl != null);
        } catch (Exception e) {
            return false;
        } catch (NoClassDefFoundError safe) {
            safe.printStackTrace();
            return false;
        }
    }

    /**
     * Get all the available root in a phones.
     * Requires file connection security.
     */
    public static String[] listRoots() {
        // Roots are gathered into a fixed 10-slot buffer and then copied into an array of exactly
        // num entries.
        String[] buf = new String[10];
        String[] strArr = null;
        int num = 0;

        try {
            for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
                String name = (String)roots.nextElement();
                // Only roots whose first character is a letter are kept, such as "e:/".
                if ( name.toLowerCase().charAt(0) >= 'a'  &&  name.toLowerCase().charAt(0) <= 'z' ) {
                    buf[num++] = name;
                }
            }

            strArr = new String[num];
            System.arraycopy(buf, 0, strArr, 0, num);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        return strArr;
    }

    /**
     * Fills AppState.rootPaths, picks the first root other than c:/ as AppState.rootPath and
     * rewrites the c:/ entry into a platform folder; with roots {"c:/","e:/"} and platform 1 the
     * result is rootPaths {"c:/other/","e:/"} and rootPath "e:/".
     */
    public static void initRootDirs() {
        if (!AppState.fileConnectionSupported) return;

        String[] rootDirs;
        if ((rootDirs = listRoots()) == null)
            return;

        AppState.rootPaths = rootDirs;

        // rootPos remembers where the c:/ entry sits, used as the fallback root when no other root
        // exists.
        boolean rootFound = false;
        int rootPos = 0;
        for (int i = 0; i < AppState.rootPaths.length; i++) {
            // The comparison is case-insensitive, so "C:/" is treated like "c:/".
            if (!AppState.rootPaths[i].toLowerCase().equals("c:/")) {
                AppState.rootPath = AppState.rootPaths[i];
                rootFound = true;
                break;
            }
        }

        // Only the first c:/ entry is rewritten; the break at the end of the loop body stops the
        // search there.
        for (int i = 0; i < AppState.rootPaths.length; i++) {
            if (!AppState.rootPaths[i].toLowerCase().equals("c:/"))
                continue;

            rootPos = i;
            switch (AppState.platformType) {
                case 1:
                    AppState.rootPaths[i] = "c:/other/";
                    break;

                case 2:
                case 3:
                    AppState.rootPaths[i] = System.getProperty("fileconn.dir.tones");
                    if (AppState.rootPaths[i] != null)
                        AppState.rootPaths[i] = AppState.rootPaths[i].substring(8);
                    else
                        AppState.rootPaths[i] = "C:/其他/";
                    break;

                case 4:
                    AppState.rootPaths[i] = "c:/";
                    break;

                default:
                    break;
            }
            break;
        }

        // When every root was c:/, the entry already rewritten above becomes the root: roots
        // {"c:/"} on platform 1 give rootPath "c:/other/".
        if (!rootFound)
            AppState.rootPath = AppState.rootPaths[rootPos];

        // An unset or "/" defaultRoot follows the chosen rootPath; any other earlier value is
        // kept.
        if (AppState.defaultRoot == null || AppState.defaultRoot.equals("/"))
            AppState.defaultRoot = AppState.rootPath;
    }

    /**
     * Return all supported format names of a protocol.
     */
    public static String[] getFormatNames(String protocol)
    {
        // Passing null asks Manager for the content types of every protocol; each type starting
        // with the given prefix is mapped to an extension through the parallel arrays
        // AppState.audioMimeTypes and AppState.audioExtensions, and types missing from them are
        // skipped.
        String[] contentTypes = Manager.getSupportedContentTypes(null);
        int pos = 0;
        String[] buf = new String[300];
        for (int i = 0, len = contentTypes.length; i < len; i++) {
            if (contentTypes[i].startsWith(protocol)) {
                for (int j = 0, len2 = AppState.audioMimeTypes.length; j < len2; j++) {
                    if (contentTypes[i].equals(AppState.audioMimeTypes[j])) {
                        buf[pos++] = AppState.audioExtensions[j];
                        break;
                    }
                }
            }
        }
        // The 300-slot buffer is trimmed to the number of matched types.
        contentTypes = new String[pos];
        System.arraycopy(buf, 0, contentTypes, 0, pos);
        return contentTypes;
    }

    /**
     * Find MIME type by extension.
     *
     * @param extension case insensitive extension.
     * @return MIME type or null if not found.
     */
    public static String findMimeType(String extension) {
        // Only the input is lower-cased, so entries in AppState.audioExtensions must be lower case
        // to match; index i links an extension to its MIME type.
        String lowerCase = extension.toLowerCase();
        for (int i = 0, len = AppState.audioExtensions.length; i < len; i++) {
            if (lowerCase.equals(AppState.audioExtensions[i])) {
                return AppState.audioMimeTypes[i];
            }
        }
        return null;
    }

    /**
     * Get base name from a path.
     *
     * @param path
     * @return base name if find it, else return empty string.
     */
    public static String getBaseName(final String path) {
        String result = "";
        if(path == null) {
            return result;
        }

        int slashIdx = path.lastIndexOf('/');
        // dotIdx >= slashIdx to make sure dot is not in a path name.
        int dotIdx = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory and is ignored: in "e:/a.b/song" the
        // dot is at 4 and the slash at 6, so the result is "song", while "e:/dir/x.mp3" gives "x".
        if(dotIdx < slashIdx) {
            dotIdx = -1;
        }
        // The extension is cut first; since a kept dot lies after the slash, slashIdx is still
        // valid for the second substring.
        result = path;
        if(dotIdx != -1) {
            result = result.substring(0, dotIdx);
        }
        if(slashIdx != -1) {
            result = result.substring(slashIdx + 1);
        }
        return result;
    }

    /**
     * Get file name's extension.
     *
     * @param path
     * @return case sensitive extension if the it has an extension one,
     *              and return empty string if there is no extension.
     */
    public static String getExtension(final String path) {
        if(path == null) {
            return "";
        }

        // Same dot rule as getBaseName: "a.b/c" gives "", "x.MP3" gives "MP3" with case kept, and
        // a trailing dot as in "x." gives "".
        int slashIdx = path.lastIndexOf('/');
        // dotIdx >= slashIdx to make sure dot is not in a path name.
        int dotIdx = path.lastIndexOf('.');
        if(dotIdx < slashIdx) {
            dotIdx = -1;
        }
        if (dotIdx == -1) {
            return "";
        }

        return path.substring(dotIdx + 1);
    }

    /**
     * Change file's name extension.
     * @param oldName Old name.
     * @param newExt New extension.
     * @return New name.
     */
    public static String replaceExtension(final String oldName, final String newExt) {
        // The dot is kept and only the text after it is replaced: "song.wav" with "mp3" gives
        // "song.mp3"; a name with no dot comes back unchanged.
        int dotIdx = oldName.lastIndexOf('.');
        if (dotIdx == -1) {
            return oldName;
        }

        return new StringBuffer()
            .append(oldName.substring(0, dotIdx + 1))
            .append(newExt)
            .toString();
    }

    /**
     * Build the name of a file placed under some other dir.
     * @param oldName Old name.
     * @param newBase New parent path.
     * @return New name.
     */
    public static String rebaseName(final String oldName, final String newBase) {
        // Only the part after the last slash is appended, so newBase must end with a separator:
        // "e:/a/x.mp3" with "c:/b/" gives "c:/b/x.mp3", and a name ending in '/' yields newBase
        // alone.
        int slashIdx = oldName.lastIndexOf('/');
        if (slashIdx == oldName.length() - 1) {
            return newBase;
        }

        return new StringBuffer()
            .append(newBase)
            .append(oldName.substring(slashIdx + 1))
            .toString();
    }

    /**
     * Prepend "file:///" to a path that does not start with it.
     *
     * @param path
     * @return new path with "file:///".
     */
    public static String toFileUrl(String path) {
        if (path == null || path.startsWith("file:///")) {
            return path;
        }

        final StringBuffer newPath = new StringBuffer();
        newPath.append("file:///").append(path);
        return newPath.toString();
    }

    /**
     * Read all bytes from a input stream.
     */
    public static byte[] readAll(final InputStream is) throws IOException {
        // Reads one byte per call until end of stream; the stream is not closed here, so the
        // caller still owns it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int repsonseChar;
        while ((repsonseChar = is.read()) != -1) {
            baos.write(repsonseChar);
        }
        byte[] byteArray = baos.toByteArray();
        baos.close();
        return byteArray;
    }

    /**
     * Get parent path for a path.
     *
     * e.g. file:///e:/dir/abc.jad
     * => file:///e:/dir/
     * e.g. file:///e:/dir/music/
     * => file:///e:/dir/
     */
    public static String getParentPath(String path)
    {
        // path must be non-empty. For a trailing '/', the second search starts before that slash
        // so the last directory is dropped; a path with no slash yields "".
        if (path.charAt(path.length() - 1) != '/') {
            return path.substring(0, path.lastIndexOf('/') + 1);
        } else {
            int index = path.lastIndexOf('/', path.lastIndexOf('/') - 1);
            return path.substring(0, index + 1);
        }
    }

    /**
     * Check whether the platform supports a character encoding.
     */
    public static boolean isEncodingSupported(String encoding) {
        // Encoding a fixed non-ASCII sample succeeds only if the runtime knows the encoding name;
        // only UnsupportedEncodingException turns into false.
        try {
            "\u7f16\u7801\u683c\u5f0f".getBytes(encoding);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Guess whether the non-ASCII bytes of the data are mostly valid UTF-8 sequences.
     */
    public static boolean isLikelyUtf8(byte[] data) {
        // As signed bytes, -64..-33 are 0xC0..0xDF (lead of a 2-byte sequence), -32..-17 are
        // 0xE0..0xEF (lead of a 3-byte sequence) and -128..-65 are 0x80..0xBF continuation bytes;
        // bytes that fit no pattern count toward neither total.
        int multiByteCount = 0;
        int asciiCount = 0;
        int length = data.length;
        for (int i = 0; i < length; i++) {
            // Masking with 0x7f leaves a byte unchanged only for 0..127, since any negative byte
            // loses its sign bit.
            if ((data[i] & 0x7f) == data[i]) {
                asciiCount++;
            } else if (-64 <= data[i] && data[i] <= -33 && i + 1 < length && -128 <= data[i + 1] && data[i + 1] <= -65) {
                multiByteCount += 2;
                i++;
            } else if (-32 <= data[i] && data[i] <= -17 && i + 2 < length && -128 <= data[i + 1] && data[i + 1] <= -65
                    && -128 <= data[i + 2] && data[i + 2] <= -65) {
                multiByteCount += 3;
                i += 2;
            }
        }
        // Data that is all ASCII returns false, which also keeps the division below from dividing
        // by zero; empty data counts as all ASCII.
        if (asciiCount == length) {
            return false;
        }
        // Share of non-ASCII bytes inside well-formed sequences: 40 non-ASCII bytes with 39 in
        // sequences give 97, which passes only because 39 is above 30.
        int percent = multiByteCount * 100 / (length - asciiCount);
        if (percent > 98) {
            return true;
        }
        if (percent > 95 && multiByteCount > 30) {
            return true;
        }
        return false;
    }

    public static long microsToMillis(long micros) {
        return micros / 1000L;
    }

    public static long microsToSeconds(long micros) {
        return micros / 1000000L;
    }

    /**
     * Left-pad a number with zeros to two digits.
     */
    private static String padNumber(long value, int width, boolean zeroFill) {
        // Leading zeros are added until the text is two characters long, so 5 gives "05" and 123
        // stays "123".
        StringBuffer buffer = new StringBuffer(String.valueOf(value));
        while (buffer.length() < 2) {
            buffer.insert(0, '0');
        }
        return buffer.toString();
    }

    /**
     * Format a media time in microseconds as "mm:ss".
     * Style 1 shows a placeholder for a zero time.
     */
    public static String formatTime(long micros, int style) {
        // Works in tenths of a second: 125,000,000 micros is 1250 tenths, giving 1250/600 = 2
        // minutes and 1250%600/10 = 5 seconds, so "02:05". Minutes never roll into hours, and a
        // style other than 0 or 1 returns null.
        long tenths = micros / 100000L;
        String minutes = padNumber(tenths / 600L, 2, true);
        String seconds = padNumber(tenths % 600L / 10L, 2, true);
        switch (style) {
            case 0:
                return minutes + ":" + seconds;
            case 1:
                if (micros == 0L) {
                    return "- - : - -";
                }
                return minutes + ":" + seconds;
            default:
                return null;
        }
    }

    /**
     * Split a text into lines that fit into a width, preferring to break
     * after the given break chars or before words and numbers.
     */
    public static Vector wrapText(String text, Font font, int maxWidth, String breakChars) {
        // lineWidth is the width of the current line, breakPos the index where a new line may
        // start, and widthSinceBreak the width of the chars from breakPos on, which moves to the
        // next line when breaking there.
        CharWidthCache widths = new CharWidthCache(font);
        int widthSinceBreak = 0;
        Vector lines = new Vector(1, 1);
        int lineWidth = 0;
        int breakPos = 0;
        int lineStart = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            // Once the width reaches maxWidth on a letter or digit, a line with an earlier break
            // point is split at breakPos; otherwise the line is cut right before the current char.
            if ((lineWidth += widths.charWidth(ch)) >= maxWidth) {
                if (breakPos != lineStart && (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z'
                        || Character.isDigit(ch))) {
                    lines.addElement(text.substring(lineStart, breakPos));
                    lineStart = breakPos;
                    lineWidth = widthSinceBreak;
                } else {
                    lines.addElement(text.substring(lineStart, i));
                    lineStart = i;
                    lineWidth = 0;
                }
                widthSinceBreak = 0;
                // measure this char again on the new line
                i--;
            } else {
                // A newline ends the line unless it is the first char of the line, in which case
                // it is measured like any other char.
                if (ch != '\n' || lineStart == i) {
                    widthSinceBreak += widths.charWidth(ch);
                    boolean found = false;
                    int breakLen = breakChars.length();
                    for (int j = 0; j < breakLen; j++) {
                        if (ch == breakChars.charAt(j)) {
                            // A break char lets the next line start just after it and resets the
                            // width carried over.
                            breakPos = Math.min(length, i + 1);
                            found = true;
                            widthSinceBreak = 0;
                            break;
                        }
                    }
                    char prev = text.charAt(Math.max(0, i - 1));
                    // The first letter after a non-letter, or the first digit after a non-digit,
                    // is also a break point, so words and numbers stay whole when they can.
                    if (!found && (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')
                            && (prev < 'A' || prev > 'Z') && (prev < 'a' || prev > 'z')) {
                        breakPos = Math.min(length, i);
                        found = true;
                    }
                    if (!found && Character.isDigit(ch) && !Character.isDigit(prev)) {
                        breakPos = Math.min(length, i);
                    }
                    continue;
                }
                // The newline becomes the first char of the next line's substring, but its width
                // is not counted there.
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                breakPos = i;
                lineWidth = 0;
            }
        }
        lines.addElement(text.substring(lineStart));
        widths.clear();
        return lines;
    }

    /**
     * Collect the keys of a hashtable.
     */
    public static Vector keysOf(Hashtable table) {
        // The order follows the hashtable's enumeration, which is not specified.
        Enumeration keys = table.keys();
        Vector result = new Vector();
        while (keys.hasMoreElements()) {
            result.addElement(keys.nextElement());
        }
        return result;
    }

    /**
     * Current time as "HH:mm".
     */
    public static String getTimeString() {
        // The default zone is looked up once and cached; later changes to the device default are
        // not seen.
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        calendar = Calendar.getInstance(timeZone);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Each field is zero-padded by hand, so 9:05 gives "09:05".
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
    }

    /**
     * Build a new path with encoded file name.
     *
     * e.g.
     * "abc.mp3" => "_97_98_99.mp3"
     */
    public static String buildPath(String path, boolean encodingName)
    {
        // Only the base name is encoded; the parent and the extension from the last dot stay as
        // they are: "e:/a/abc.mp3" becomes "e:/a/_97_98_99.mp3".
        String name = getBaseName(path);
        if (encodingName) {
            name = encodeChars(getBaseName(path));
        }
        int dotIdx = path.lastIndexOf('.');
        String ext = "";
        if (dotIdx != -1) ext = path.substring(dotIdx);
        return getParentPath(path) + name + ext;
    }

    /**
     * Decode name to support unicodes.
     */
    public static String decodeName(String path)
    {
        // Reverses encodeChars: the decimal digits between one '_' and the next become one char,
        // so "_97_98" gives "ab"; text before the first '_' is dropped and an empty or non-numeric
        // segment throws NumberFormatException.
        String name = getBaseName(path);
        if (name == null) {
            name = null;
        } else {
            StringBuffer result = new StringBuffer();
            int pos = 0;
            while ((pos = name.indexOf('_', pos)) != -1) {
                ++pos;
                int pos2 = name.indexOf('_', pos);
                if (pos2 == -1) pos2 = name.length();
                result.append((char)Integer.parseInt(name.substring(pos, pos2)));
            }
            name = result.toString();
        }

        String ext = "";
        int dotIdx = path.lastIndexOf('.');
        if (dotIdx != -1) ext = path.substring(dotIdx);
        return getParentPath(path) + name + ext;
    }

    /**
     * String encoding algorithm.
     *
     * e.g.
     * "abc" => "_97_98_99".
     */
    public static final String encodeChars(String str){
        if (str == null) return null;

        // Each char becomes '_' plus its decimal code, so the result holds only '_' and digits:
        // "é" gives "_233".
        String encoded = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            encoded = encoded + '_' + (int)ch;
        }
        return encoded;
    }

    /**
     * Get byte array of a integer (4 bytes).
     */
    public static byte[] toBytes(final long val){
        // Big-endian, keeping only the low 32 bits: 0x100000001 gives {0,0,0,1}.
        byte[] b=new byte[4];
        b[0]=0x00;b[1]=0x00;b[2]=0x00;b[3]=0x00;
        b[0]|=(byte) (val>>24);
        b[1]|=(byte) (val>>16);
        b[2]|=(byte) (val>>8);
        b[3]|=(byte) val;
        return b;
    }

    /**
     * Get integer from a byte array (4 bytes).
     */
    public static long fromBytes(final byte[] b) {
        // Inverse of toBytes; masking each byte with 0xff keeps the result in 0..4294967295, so
        // {-1,-1,-1,-1} gives 4294967295, not -1. b must hold at least 4 bytes.
        long val=0L;
        val<<=8;
        val |= b[0] & 0xff;
        val<<=8;
        val |= b[1] & 0xff;
        val<<=8;
        val |= b[2] & 0xff;
        val<<=8;
        val |= b[3] & 0xff;
        return val;
    }

    /**
     * Check if the string have any illegal chars for file names.
     */
    public static boolean isValidFileName(String name) {
        // Rejects any name containing one of these chars, including carriage return (13) and line
        // feed (10); an empty name passes.
        char illegalCharAry[] = {'\\','/', ':', '*', '?', '"', '<', '>', '|', '%',(char)13, (char)10};
        for (int i = 0; i < illegalCharAry.length; i++) {
            if (name.indexOf(illegalCharAry[i]) != -1)
                return false;
        }
        return true;
    }

    /**
     * Show a notice to user for a period time.
     *
     * @param msg
     * @param millis milliseconds.
     */
    public static void showNotice(final String msg, final int millis) {
        // The message goes to the shared scroller with colour 0xffffff and millis passed along;
        // setting noticePending makes checkNotice start polling it.
        AppState.scroller.setText(msg, null, 0xffffff, millis);
        AppState.noticePending = true;
    }

    public static void hideNotice() {
        AppState.noticePending = false;
    }

    public static void checkNotice() {
        if(!AppState.noticePending) {
            return;
        }

        // When tick() returns true, noticePending is cleared, so later calls return at once until
        // showNotice runs again.
        final ScrollingText ntc = AppState.scroller;
        if(!ntc.tick()) {
            return;
        }

        AppState.noticePending = false;
        if(!ntc.getText().equals(AppState.messages[6]) && !ntc.getText().equals(AppState.messages[2])) {
            ntc.getText().equals(AppState.messages[9]);
        } else if(AppState.menuReady && AppState.menuSeen && AppState.menuDone) {
            return;
        }
    }

    /**
     * get seconds from 00:00
     */
    public static long getSecondsOfDay() {
        // Seconds are left out, so the result falls on a whole minute: 13:45 gives 13*3600 + 45*60
        // = 49500.
        final TimeZone tz = TimeZone.getDefault();
        final Calendar lc = Calendar.getInstance(tz);
        final int hour = lc.get(Calendar.HOUR_OF_DAY);
        final int minute = lc.get(Calendar.MINUTE);
        return hour * 3600 + minute * 60;
    }

    /**
     * Get if the phone matchs a device model name.
     */
    public static boolean isKnownDevice(String keyword) {
        // Scans the models from last to first and stops at the first hit; "xk750i" matches "k750".
        boolean match = false;
        int len = deviceModels.length - 1;
        for(int i = len; i >= 0; i--) {
            if(keyword.indexOf(deviceModels[i].toLowerCase()) != -1) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Whether a file under the root dir can be opened for reading.
     */
    public static boolean canOpenRoot() {
        // Opens a fixed file name under AppState.rootPath for reading; any exception, including a
        // security denial, gives false. exists() is not checked, so success only means the
        // connection opened.
        boolean canOpen = false;
        if(AppState.fileConnectionSupported) {
            try {
                FileConnection c = (FileConnection) Connector
                        .open(new StringBuffer().append("file:///").append(AppState.rootPath).append("就微笑了.krc").toString(),
                                Connector.READ);
                c.close();
                canOpen = true;
            } catch (Exception e) {
                canOpen = false;
            }
        }
        return canOpen;
    }

    public static void drawImage(SkinImage image, int x, int y, final Graphics g) {
        // The scan length equals the width and alpha is processed, so getPixels() must hold
        // width*height ARGB values row by row.
        g.drawRGB(image.getPixels(), 0, image.getWidth(), x, y, image.getWidth(), image.getHeight(),
            true);
    }

    /**
     * Set AppState.pageIndex and reset scroll position.
     */
    public static void setPageIndex(int pageIndex) {
        AppState.pageIndex = pageIndex;
        AppState.pageScroll = 0;
    }

    /**
     * Check result state and return if being ready for next task.
     */
    public static boolean handleResult(DownloadManager dm, DownloadItem item) {
        // Codes 1 and -3 count as accepted; an idle manager then starts the item at getSize()-1,
        // the newly added one if addItem appends. Codes -1 and -2 push window table entries 25 and
        // 26, and any other code just returns false.
        switch (dm.addItem(item)) {
        case -3:
        case 1:
            if(dm.isIdle()) {
                dm.startItem(dm.getSize() - 1);
            }
            return true;

        case -1:
            AppState.windowStack.pushFromTable(25);
            return false;

        case -2:
            AppState.windowStack.pushFromTable(26);
            return false;
        default:
            return false;
        }
    }

    public static String urlEncode(String s) {
        if (s == null)
            return s;

        // Backslashes become forward slashes first; chars above 0x100, spaces, brackets, dots and
        // parentheses go through UrlEncoder.encode with UTF-8, and all other chars are copied as
        // they are.
        String origEncoding = "UTF-8";
        StringBuffer encoded = new StringBuffer();
        char c;
        for(int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            if(c == '\\') {
                c = '/';
            }

            if( c > 0x100 || c == 0x20 || c == '[' || c == ']' || c == '.' || c == '(' || c== ')') {
                encoded.append(UrlEncoder.encode(""+c, origEncoding));
            } else {
                encoded.append(c);
            }
        }
        return encoded.toString();
    }

    public static String resolveUrl(String parent, String path) {
        /** 如果普通情况处理失败, 则修改成使用 HtmlUtil.resolveUrl() 进行处理 */
        String newPath = path;
        // Untouched copies for the fallback, since parent and path are rewritten below.
        String backupParent = parent;
        String backupPath = path;

        // Anything starting with "http" counts as absolute and is returned unchanged.
        if (path.startsWith("http")) {
            // absolute url, just return path
            return path;
        }

        try
        {
            if (path.startsWith("/")) { // 以/开头则为主机根目录，首先删除母连接中不可预见部分再加上path生成新连接
                int idx;
                if ((idx = parent.indexOf("/", 8)) != -1 || 
                    (idx = parent.indexOf("?", 8)) != -1) {
                    parent = parent.substring(0, idx);
                }
                newPath = parent + path;
            } else if (path.startsWith("../")) {
                // A parent with no '?' makes substring(0, -1) throw, so such inputs reach the
                // HtmlUtil.resolveUrl call in the catch.
                parent = parent.substring(0, parent.indexOf("?"));
                String p = parent.substring(0, parent.lastIndexOf('/')); // 其上层目录路径
                while (path.indexOf("../") != -1) {
                    // path中为../n则p去掉最后一个级目录名称（/后字符串）
                    path = path.substring(3);
                    p = p.substring(0, p.lastIndexOf('/'));
                }
                newPath = p + "/" + path;
            } else { // 其他情况认为是相对路径
                // Plain relative path: the parent keeps its text up to and including the last '/',
                // then path is appended.
                parent = parent.substring(0, parent.indexOf("?"));
                parent = parent.substring(0, parent.lastIndexOf('/') + 1);
                newPath = parent + path;
            }
        } catch (Exception e) {
            return HtmlUtil.resolveUrl(backupParent, backupPath);
        }

        return newPath;
    }
}
