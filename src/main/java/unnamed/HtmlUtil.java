/*
 * Turns page bytes into text and fits it to the screen. openReader picks a character encoding and
 * wraps the bytes in a reader. tokenize splits that reader's lines into tag and text tokens, and
 * decodeEntities and decodeHexEntities turn entity references back into characters. wrapText and
 * truncateToWidth fit strings to a pixel width measured with one shared font. resolveUrl turns
 * link targets into absolute URLs against a base address. The methods keep no state between calls
 * besides that font.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class HtmlUtil {

    /**
     * Every width measurement in wrapText, findBreak and truncateToWidth uses this single font,
     * taken once when the class loads.
     */
    private static Font font = ThemeResources.fontTable[26];

    /**
     * Reads the stream line by line, trims each line and emits tokens in order: each tag as one
     * string from "<" to ">", and each run of text between tags. A "<title>" followed on the same
     * line by "</title>" becomes one token of the form <title value="...">, and a style block is
     * dropped up to "/style>". Example: "Hi <b>there</b>" gives "Hi ", "<b>", "there", "</b>".
     */
    public static Vector tokenize(InputStreamReader stream) {
        String temp = "";
        String text;
        String currentLine;
        Vector tokens;
        tokens = new Vector(32);
        int openIndex;
        int closeIndex;

        while ((text = readLine(stream)) != null) {
            if ((text = text.trim()).length() != 0) {
                // Trimming removed the line break, so a non-empty carry-over from the previous
                // line is joined to this one by a single space; a tag or text run spanning lines
                // stays one token.
                if (temp.length() > 0) {
                    temp = temp + " ";
                }
                do {
                    // A ">" before any "<" closes a tag opened on an earlier line and held in
                    // temp, so the carried part plus the text up to ">" form one tag token.
                    if ((openIndex = text.indexOf("<")) != -1
                            && (closeIndex = text.indexOf(">")) != -1
                            && closeIndex < openIndex) {
                        temp += text.substring(0, closeIndex + 1);
                        tokens.addElement(temp);
                        temp = "";
                        text = text.substring(closeIndex + 1);
                        continue;
                    }
                    if ((openIndex = text.indexOf("<")) != -1) {
                        // Text before the "<", with any carried text in front, is flushed as a
                        // text token; empty text is not emitted, so adjacent tags produce no empty
                        // tokens.
                        if ((currentLine = temp + text.substring(0, openIndex)).length() > 0) {
                            tokens.addElement(currentLine);
                        }
                        temp = "<";
                        text = text.substring(openIndex + 1);
                    }
                    // Without a ">" on this line the partial tag stays in temp and is completed by
                    // a later line.
                    if ((closeIndex = text.indexOf(">")) != -1) {
                        currentLine = temp + text.substring(0, closeIndex + 1);
                        if (currentLine.length() > 0) {
                            if (currentLine.trim().equals("<title>")) {
                                final String openTitleTag = "<title value=\"";
                                int closeTitleTag;
                                // The title text is taken only when "</title>" is on the same
                                // line; 8 is the length of "</title>". Otherwise no title token is
                                // emitted and the text after "<title>" is scanned as ordinary
                                // content.
                                if (((closeTitleTag = (text = text.substring(closeIndex + 1)).indexOf("</title>")) != -1)) {
                                    currentLine = openTitleTag
                                            + text.substring(0, closeTitleTag)
                                            + '"' + ">";
                                    text = text.substring(closeTitleTag + 8);
                                    tokens.addElement(currentLine);
                                } 
                            } else if (currentLine.trim().startsWith("<style")) {
                                 // skip the style block
                                 int temp_start = text.indexOf("/style>");
                                 // The current text is searched first, so a style block closed on
                                 // the same line is skipped as well; 7 is the length of "/style>".
                                 while (temp_start == -1 && (text = readLine(stream)) != null) {
                                     temp_start = text.indexOf("/style>");
                                 }
                                 // If the stream ends before the closing tag, nothing after the
                                 // style tag survives.
                                 text = text == null ? "" : text.substring(temp_start + 7);
                           } else {
                                text = text.substring(closeIndex + 1);
                                tokens.addElement(currentLine);
                            }
                        }
                        // temp is cleared whether the tag was kept or dropped, since any carried
                        // prefix is now part of that tag.
                        temp = "";
                    }
                }while (text.indexOf("<") != -1 || text.indexOf(">") != -1);
                
                // Text with no brackets left is carried rather than emitted, so a text run
                // spanning several lines becomes one token.
                temp += text;
            }
        }
        // Flushes the last carried text or unclosed tag when the stream ends.
        if (temp.length() > 0) {
            tokens.addElement(temp);
        }
        return tokens;
    }

    /**
     * Returns the next line without its '\n' and with every '\r' removed, so CRLF and LF endings
     * read alike. It returns null only at end of stream with nothing read, and "" for an empty
     * line; a null stream also gives null. A read error is printed and the characters read before
     * it are returned.
     */
    private static String readLine(InputStreamReader stream) {
        if (stream == null) {
            return null;
        }
        StringBuffer buffer;
        buffer = new StringBuffer();
        int charRead = -1;
        try {
            char c;
            while (((charRead = stream.read()) != -1) && (c = (char) charRead) != '\n') {
                if (c != '\r') {
                    buffer.append(c);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (buffer.length() == 0) {
            if (charRead == -1) {
                return null;
            }
            return "";
        }
        return buffer.toString();
    }

    // Replaces "&#x...;" entities; the hex digits, made four, are handed to unescapeUnicode behind a backslash escape.
    public static String decodeHexEntities(String s) {
        int index;
        while ((index = s.indexOf("&#x")) != -1) {
            int endIndex = index;

            int len = s.length();
            for (int i = index; i < len; i++) {
                if (s.charAt(i) == ';') {
                    endIndex = i;
                    break;
                }
            }
            // With no ';' after "&#x" the string is returned as it stands, keeping replacements
            // already made.
            if (endIndex == index) {
                return s;
            }
            String hex = s.substring(index + 3, endIndex);
            String decodedString;
            try {
                // More than four digits get no padding, so only the first four are decoded and the
                // rest stay as literal text: "&#x12345;" yields the character for 1234 followed by
                // "5". Invalid hex raises NumberFormatException, and the string is returned as it
                // stands.
                decodedString = unescapeUnicode("\\u" + "0000".substring(Math.min(4, hex.length())) + hex);
            } catch (NumberFormatException e) {
                return s;
            }
            s = s.substring(0, index) + decodedString + s.substring(endIndex + 1);
        }
        return s;
    }

    // Replaces a backslash escape followed by four hex digits with the character they encode.
    private static String unescapeUnicode(String unescapedText) {
        if (unescapedText == null) {
            return null;
        }
        StringBuffer uniStBf = new StringBuffer();
        int index = 0;
        int previousIndex;



        while (index < unescapedText.length()) {
            char ch = unescapedText.charAt(index);
            if (ch == '\\') {
                previousIndex = index;
                index += 2;
                while (unescapedText.length() > index && unescapedText.charAt(index) == 'u') {
                    ++index;
                }
                // With fewer than four characters left, index returns to the backslash, which is
                // then copied through literally.
                if (unescapedText.length() >= index + 4) {
                    ch = (char) Integer.parseInt(unescapedText.substring(index, index + 4), 16);
                    // Together with the increment below, this moves past all four digits.
                    index += 3;
                } else {
                    index = previousIndex;
                }
            }
            index++;
            uniStBf.append(ch);
        }
        return uniStBf.toString();
    }

    /**
     * Applies a fixed list of replacements in order; because "&amp;" is handled before "&lt;" and
     * the rest, "&amp;lt;" ends up as "<". Entities not in the list are left unchanged.
     */
    public static String decodeEntities(String text) {
        text = replaceAll(text, "&copy;", "(c)");
        text = replaceAll(text, "&amp;", "&");
        text = replaceAll(text, "&lt;", "<");
        text = replaceAll(text, "&gt;", ">");
        text = replaceAll(text, "&nbsp;", " ");
        text = replaceAll(text, "&apos;", "'");
        text = replaceAll(text, "&quot;", "\"");
        text = replaceAll(text, "&#039;", "'");
        text = replaceAll(text, "&#8226;", "\u25aa");
        text = replaceAll(text, "&#34;", "\"");
        text = replaceAll(text, "&shy;", " ");

        return text;
    }

    /**
     * Splits text into lines no wider than stringWidth pixels by asking findBreak for each cut; a
     * zero result means the rest fits and is added as the last line, so empty text gives one empty
     * line. A cut just after a '\n' drops that newline from the line. Errors are printed and the
     * lines gathered so far are returned.
     */
    public static Vector wrapText(String text, int stringWidth) {
        Vector strings = new Vector();
        int index = 0;
        try {
            while ((index = findBreak(text, stringWidth, false)) != 0) {
                String token;
                if (text.charAt(index - 1) == '\n') {
                    token = text.substring(0, index - 1);
                } else {
                    token = text.substring(0, index);
                }
                strings.addElement(token);
                text = text.substring(index, text.length());
            }
            strings.addElement(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Returns how many leading characters go on the next line, or 0 when the whole text fits.
     * index trails textIndex by one iteration, so on overflow index + 1 counts the characters that
     * fit. It is 1 when even the first character is too wide, which keeps wrapText moving forward.
     * Example with 4-pixel characters and width 10: "abcd" overflows at 'c' and returns 2.
     */
    private static int findBreak(String text, int stringWidth, boolean breakAtSpaces) {
        int index = 0;
        int subStrLen = 0;
        for (int textIndex = 0; textIndex < text.length(); textIndex++) {
            char c = text.charAt(textIndex);

            // The count includes the newline itself (index + 2 equals textIndex + 1), and a
            // leading '\n' gives 1, which wrapText turns into an empty line.
            if (c == '\n') {
                if (textIndex == 0) {
                    return index + 1;
                }
                return index + 2;
            }
            subStrLen += font.charWidth(c);
            if (subStrLen > stringWidth) {
                return index + 1;
            }
            index = textIndex;
        }
        return 0;
    }

    /**
     * Drops one trailing character at a time until the text fits, and returns "" when even one
     * character is too wide. Example: "abc" with 4-pixel characters and width 9 becomes "ab".
     */
    public static String truncateToWidth(String text, int stringWidth) {
        int oldLength = text.length();
        {
            while (font.stringWidth(text) > stringWidth) {
                if (--oldLength == 0) {
                    text = "";
                    break;
                }
                text = text.substring(0, oldLength);
            }
            return text;
        }
    }

    /**
     * Returns text unchanged if any argument is null. Matches are replaced left to right and the
     * scan resumes after each one, so inserted text is never searched again: replacing "aa" with
     * "a" in "aaa" gives "aa".
     */
    public static String replaceAll(String text, String searchString, String replacementString) {

        int index = 0;
        String searchStr = searchString;
        String replacementStr = replacementString;
        String previousStr = text;
        String currentStr = "";
        if (previousStr == null || searchStr == null || replacementStr == null) {
            return previousStr;
        }
        while ((index = previousStr.indexOf(searchStr)) != -1) {
            int i = index;
            String str1 = previousStr.substring(0, i);
            String str2 = previousStr.substring(i + searchStr.length());
            currentStr += str1 + replacementStr;
            previousStr = str2;
        }
        return (currentStr += previousStr);
    }
    // Resolve the Url

    /**
     * 
     * resolveUrl return an absolute Url "http://host/path"
     * 
     * @param baseUrl
     * @param relativeUrl
     * @return absolute Url
     */
    public static String resolveUrl(String baseUrl, String relativeUrl) {
        // Anything starting with "http" is returned unchanged as already absolute.
        if (!relativeUrl.startsWith("http")) {

            /* If relative url starts with '/'
             */
            if (relativeUrl.startsWith("/")) {
                /* look for the first path segment of the relative url in the base url
                 */
                if (relativeUrl.indexOf('/', 1) >= 0) {
                    String firstSegment = relativeUrl.substring(0, relativeUrl.indexOf('/', 1) + 1);
                    if (baseUrl.indexOf(firstSegment) >= 0) {
                        relativeUrl = baseUrl.substring(0, baseUrl.indexOf(firstSegment)) + relativeUrl;
                    } else {
                        /*Remove everything after ?
                         */
                        if (baseUrl.lastIndexOf('?') >= 0) {
                            baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('?'));
                        }
                        String temp = baseUrl.substring(7);
                        if (temp.lastIndexOf('/') >= 0) {
                            int temp_index = temp.lastIndexOf('/', temp.lastIndexOf('/') - 1);
                            if (temp_index >= 0) {
                                relativeUrl = baseUrl.substring(0, temp.indexOf('/') + 7) + relativeUrl;
                            } else {
                                relativeUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/')) + relativeUrl;
                            }

                        } else {
                            // A base with no path gets the path appended directly.
                            relativeUrl = baseUrl + relativeUrl;
                        }
                    }
                } else {
                    /*Remove everything after ?
                     */
                    if (baseUrl.lastIndexOf('?') >= 0) {
                        baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('?'));
                    }
                    // A root path with no further slash, such as "/x.html", gets the same
                    // host-root resolution as above.
                    String temp = baseUrl.substring(7);
                    if (temp.lastIndexOf('/') >= 0) {
                        int temp_index = temp.lastIndexOf('/', temp.lastIndexOf('/') - 1);
                        if (temp_index >= 0) {
                            relativeUrl = baseUrl.substring(0, temp.indexOf('/') + 7) + relativeUrl;

                        } else {
                            relativeUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/')) + relativeUrl;
                        }

                    } else {
                        relativeUrl = baseUrl + relativeUrl;
                    }
                }
            } else {
                /*Remove everything after ?
                 */
                if (baseUrl.lastIndexOf('?') >= 0) {
                    baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('?'));
                }
                String temp = baseUrl.substring(7);
                if (temp.lastIndexOf('/') >= 0) {
                    relativeUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + relativeUrl;

                } else {
                    relativeUrl = baseUrl + '/' + relativeUrl;
                }
            }
        }

        return relativeUrl;


    }

    /**
     * Builds a reader over the whole array from byte 0, so the bytes inspected here are not
     * skipped. The caller's encoding is kept unless the first four bytes match a signature below,
     * and null becomes UTF-8. Null bytes throw IllegalArgumentException. Any failure building the
     * reader, such as an unsupported encoding name, is printed and gives null.
     */
    public static InputStreamReader openReader(byte[] bytes, String encoding) {
        if (bytes == null) {
            throw new IllegalArgumentException();
        }
        try {

            // check encoding: a byte order mark or prolog overrides the caller's
            int      i = 0;
            int magic_number = 0;
            int next;
            while (i < 4) {
                // Masking makes each byte 0 to 255, so -1 can only mean the array ended; fewer
                // than four bytes skip the signature check.
                if ((next = i < bytes.length ? bytes[i++] & 0xff : -1) == -1) {
                    break;
                }
                // Packs the bytes big-endian, the first byte ending in the highest eight bits.
                magic_number = magic_number << 8 | next;

            }

            if (i == 4) {
                switch (magic_number) {


                    case 3932223:
                        encoding = "UTF-16BE";
                        break;
                    case 1006649088:
                        encoding = "UTF-16LE";
                        break;
                    case 65279:
                        encoding = "UTF-32BE";
                        break;
                    case 60:
                        encoding = "UTF-32BE";
                        break;
                    case 1006632960:
                        encoding = "UTF-32LE";
                        break;
                    case -131072:
                        encoding = "UTF-32LE";
                        break;
                    case 1010792557:
                        // After this signature the bytes, at most 128 and never the last four, are
                        // copied as characters up to the first '>'. The value between the quotes
                        // after "encoding" then becomes the encoding.
                        char[] prologue = new char[128];
                        int max;
                        max = bytes.length - 4;
                        while (i < max && i < prologue.length) {
                            if ((next = bytes[i++]) == -1) {
                                break;
                            }
                            prologue[i] = (char) next;
                            if (next == '>') {
                                int encl = i;
                                String prolog = new String(prologue, 0, encl);
                                i = prolog.indexOf("encoding");
                                if (i != -1) {
                                    while (prolog.charAt(i) != '"' && prolog.charAt(i) != '\'') {
                                        i++;
                                    }
                                    int j = prolog.indexOf(prolog.charAt(i++), i);
                                    encoding = prolog.substring(i, j);
                                }
                                break;
                            }
                        }
                        break;
                    default:
                        // Other inputs are tested on their top two bytes, then on their top three.
                        if ((magic_number & -65536) == -16842752) {
                            encoding = "UTF-16BE";
                        } else if ((magic_number & -65536) == -131072) {
                            encoding = "UTF-16LE";
                        } else {
                            // EF BB BF: UTF-8 byte order mark
                            if ((magic_number & -256) == -272908544) {
                                encoding = "UTF-8";
                            }
                        }
                        break;
                }
            }

            // check encoding name
            if (encoding == null) {
                encoding = "UTF-8";
            }
            return new InputStreamReader(new ByteArrayInputStream(bytes), encoding);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
