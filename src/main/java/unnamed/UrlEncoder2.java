package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder2 {
    private static boolean[] unreserved;

    private UrlEncoder2() {
    }

    /*
     * Platform configured encoding, or UTF-8 when none is configured.
     */
    private static String defaultEncoding = "";

    static {
        unreserved = new boolean[256];

        for(int c = 'a'; c <= 'z'; ++c) {
            unreserved[c] = true;
        }

        for(int c = 'A'; c <= 'Z'; ++c) {
            unreserved[c] = true;
        }

        for(int c = '0'; c <= '9'; ++c) {
            unreserved[c] = true;
        }

        unreserved[' '] = true;
        unreserved['-'] = true;
        unreserved['_'] = true;
        unreserved['.'] = true;
        unreserved['*'] = true;

        // try to use the platform configured encoding

        defaultEncoding = System.getProperty("microedition.encoding");

        if (defaultEncoding == null
                || defaultEncoding.trim().length() == 0) { // use default

            defaultEncoding = "UTF-8";

        }

    }

    public static String encode(String str) {
        return encodeWithCharset(str, defaultEncoding);
    }

    /*
     * Returns string encoded using provided charset.
     */
    public static String encodeWithCharset(String str, String enc) {
        StringBuffer buf = new StringBuffer(str.length());
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10);
        OutputStreamWriter osw = null;

        try {
            osw = new OutputStreamWriter(baos, enc);
        } catch (UnsupportedEncodingException uee) {
            try {

                osw = new OutputStreamWriter(baos, defaultEncoding);

            } catch (UnsupportedEncodingException e) {

            }
        }

        boolean needToChange = false;
        // a new writer is made after each run of unreserved characters
        boolean needToReset = false;

        for (int i = 0; i < str.length(); i++) {

            int c = str.charAt(i);
            if (c < 256 && unreserved[c]) {
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }

                buf.append((char) c);
                needToReset = true;
            } else { // convert to external encoding before hex conversion
                try {
                    if (needToReset) {
                        osw = new OutputStreamWriter(baos, enc);
                        needToReset = false;
                    }

                    if (osw != null) {
                        osw.write(c);
                    }

                    if (c >= 0xd800 && c <= 0xdbff) {
                        // high surrogate
                        if (i + 1 < str.length()) {
                            int d = str.charAt(i + 1);
                            if (d >= 0xdc00 && d <= 0xdfff) {
                                // low surrogate
                                osw.write(d);
                                i++;
                            }
                        }
                    }

                    osw.flush();
                } catch (IOException uee) {
                    baos.reset();
                    continue;
                }
                byte[] ba = baos.toByteArray();
                for (int j = 0; j < ba.length; j++) {

                    buf.append('%');
                    char ch = toHexDigit((ba[j] >> 4) & 0xF, 16);

                    if (isAsciiLetter(ch)) {
                        ch -= 0x20;
                    }

                    buf.append(ch);
                    ch = toHexDigit(ba[j] & 0xF, 16);
                    if (isAsciiLetter(ch)) {
                        ch -= 0x20;
                    }
                    buf.append(ch);

                }
                baos.reset();
                needToChange = true;
            }
        }

        return (needToChange ? buf.toString() : str);
    }

    private static boolean isAsciiLetter(char c) {
        if (c >= 'a' && c <= 'z' || (c >= 'A' && c <= 'Z')) {
            return true;
        }

        return false;

    }

    private static char toHexDigit(int i, int radix) {
        if (i >= 16 || i < 0) {
            return '\0';
        }
        if (i < 10) {
            return (char) ('0' + i);
        } else {
            return (char) ('W' + i);
        }
    }
}
