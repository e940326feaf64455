/*
 * Percent-encodes a string for URLs. Letters, digits and - _ . * pass through unchanged, a space
 * becomes '+', and every other character is encoded in the chosen charset and written as %XX with
 * uppercase hex. The static block fills the table of safe characters and takes the platform
 * encoding property as the default, falling back to UTF-8. The input itself is returned when
 * nothing needed changing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * URLEncoder安全类
 * 
 */

final public class UrlEncoder {
	/** 默认编码 */
	private static String defaultCharset = "";

	/** 无需编码的字符 */
	private static boolean[] safeChars;

	static {
		/** 无需编码的字符 */
		safeChars = new boolean[256];

		/** 'a'..'z' */
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars[i] = true;
		}

		/** 'A'..'Z' */
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars[i] = true;
		}

		/** '0'..'9' */
		for (int i = '0'; i <= '9'; i++) {
			safeChars[i] = true;
		}

		/** " " */
		safeChars[' '] = true;

		/** "-" */
		safeChars['-'] = true;

		/** "_" */
		safeChars['_'] = true;

		/** "." */
		safeChars['.'] = true;

		/** "*" */
		safeChars['*'] = true;

		/** get default charset */
		defaultCharset = System.getProperty("microedition.encoding");
		if (defaultCharset == null || defaultCharset.trim().length() == 0) {
			defaultCharset = "UTF-8";
		}

	}

	/**
	 * 构造函数
	 */
	private UrlEncoder() {
		super();
	}

	/**
	 * 以默认字符集编码
	 */
	public static String encode(String s) {
		return encode(s, defaultCharset);
	}

	/**
	 * 编码
	 * 
	 * @param s
	 *            字符串
	 * @param charset
	 *            字符集
	 * @return 编码后的字符串，无需编码时为 s
	 */
	public static String encode(String s, String charset) {
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = null;
		boolean unicode = false;

		boolean needToChange = false;
		try {
			// An unknown charset falls back to the default charset; if that also fails, writer
			// stays null.
			writer = new OutputStreamWriter(buffer, charset);
		} catch (UnsupportedEncodingException ex) {
			try {
				writer = new OutputStreamWriter(buffer, defaultCharset);
			} catch (UnsupportedEncodingException e) {
			}
		}

		for (int i = 0; i < s.length(); i++) {
			int c = (int) s.charAt(i);
			if (c < 256 && safeChars[c]) {
				if (c == ' ') {
					c = (int) '+';
					needToChange = true;
				}
				out.append((char) c);
				// Marks that a fresh writer must be made before the next unsafe character, so
				// encoder state does not carry across safe characters.
				unicode = true;
			} else {
				try {
					if (unicode) {
						writer = new OutputStreamWriter(buffer, charset);
						unicode = false;
					}
					if (writer != null) {
						writer.write(c);
					}

					// A high surrogate is written together with the low surrogate that follows it,
					// so the charset sees one whole code point; i then skips the low half.
					if (c >= 0xD800 && c <= 0xDBFF) {
						if ((i + 1) < s.length()) {
							int d = (int) s.charAt(i + 1);
							if (d >= 0xDC00 && d <= 0xDFFF) {
								writer.write(d);
								i++;
							}
						}
					}

					writer.flush();
				} catch (IOException e) {
					// On a write error the character's bytes are discarded, and the character is
					// left out of the output.
					buffer.reset();
					continue;
				}

				byte bb[] = buffer.toByteArray();
				for (int j = 0; j < bb.length; j++) {
					out.append('%');
					// The shift keeps the sign bits of a negative byte, so the 0xF mask is needed.
					// For example, byte -17 (0xEF) gives 14 and 15, which become 'e' and 'f' and
					// are uppercased to "%EF".
					char ch = toHexDigit((bb[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (isAsciiLetter(ch)) {
						ch -= 32;
					}
					out.append(ch);
					ch = toHexDigit(bb[j] & 0xF, 16);
					if (isAsciiLetter(ch)) {
						ch -= 32;
					}
					out.append(ch);
				}
				buffer.reset();
				needToChange = true;
			}
		}
		return (needToChange ? out.toString() : s);
	}

	/**
	 * 判断是否Ascll码字母
	 * 
	 * @param c
	 *            字母
	 * @return 是否字母
	 */
	private static boolean isAsciiLetter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 转换数值成16进制字符
	 * 
	 * @param i
	 *            数值
	 * @param c
	 *            进制
	 * @return char
	 */
	private static char toHexDigit(int i, int c) {
		// encode passes only masked nibbles, so the 0 returned for out-of-range values is not
		// reached from there.
		if (i >= 16 || i < 0) {
			return 0;
		}
		if (i < 10) {
			return (char) (i + '0');
		} else {
			return (char) (i - 10 + 'a');
		}
	}
}
