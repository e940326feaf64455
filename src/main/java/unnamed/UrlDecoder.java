/*
 * Decodes URL-encoded text as UTF-8. A '+' becomes a space, and each run of %XX escapes is turned
 * into bytes and decoded together so that multi-byte characters rebuild. Text containing neither
 * is returned as the same string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class UrlDecoder {
	private static String charset = "utf-8";

	/**
	 * Returns null only when the charset is unsupported. Malformed escapes throw
	 * IllegalArgumentException to the caller.
	 */
	public static String decode(String s) {
		String retString = null;
		try {
			retString = decodeWith(s, charset);
		} catch (UnsupportedEncodingException ex) {
		}
		return retString;
	}

	private static String decodeWith(String s, String enc)
			throws UnsupportedEncodingException {
		boolean needToChange = false;
		int numChars = s.length();
		StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2
				: numChars);
		int i = 0;

		char c;
		byte[] bytes = null;
		if (enc.length() == 0) {
			throw new UnsupportedEncodingException(
					"URLDecoder: empty string enc parameter");
		}
		while (i < numChars) {
			c = s.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				i++;
				needToChange = true;
				break;
			case '%':

				try {
					if (bytes == null)
						bytes = new byte[(numChars - i) / 3];

					int pos = 0;
					// Example: "a%20b" collects one byte 0x20 at i = 1, moves i to 4 and appends a
					// space.
					while (((i + 2) < numChars) && (c == '%')) {
						bytes[pos++] = (byte) Integer.parseInt(s.substring(
								i + 1, i + 3), 16);
						i += 3;
						if (i < numChars)
							c = s.charAt(i);
					}

					// A trailing, incomplete byte encoding such as
					// "%x" will cause an exception to
					// be thrown

					if ((i < numChars) && (c == '%'))
						throw new IllegalArgumentException(
								"URLDecoder: Incomplete trailing escape (%) pattern");

					sb.append(new String(bytes, 0, pos, enc));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"URLDecoder: Illegal hex characters in escape (%) pattern - "
									+ e.getMessage());
				}
				needToChange = true;
				break;
			default:
				sb.append(c);
				i++;
				break;
			}
		}
		return (needToChange ? sb.toString() : s);
	}
}
