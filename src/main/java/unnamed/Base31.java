/*
 * Turns the digits found in a string into a short base-31 code, lowest digit first, using a fixed
 * 31-character alphabet.
 */
package unnamed;

public abstract class Base31 {
    public static String encode(String s) {
        if (s == null || s.length() <= 0) {
            return "";
        }

        StringBuffer stringbuffer = new StringBuffer();
        char[] ac = s.toCharArray();

        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(ac[i])) {
                stringbuffer.append(ac[i]);
            }
        }

        long l;

        // No digits, or a leading zero, gives 0, which encodes as the alphabet's first character.
        if (stringbuffer.length() == 0 || stringbuffer.charAt(0) == '0') {
            l = 0;
        } else {
            l = Long.parseLong(stringbuffer.toString());
        }

        StringBuffer stringbuffer1 = new StringBuffer();

        // Example: 123 gives index 30 (123 % 31) here, then 123 / 31 = 3 ends the loop and index 3
        // is appended after it.
        for (; l > 30; l /= 31) {
            int j = (int) (l % 31);
            stringbuffer1.append("089akmgxjrshynopqf57i1d23tvwbcz".charAt(j));
        }

        stringbuffer1.append("089akmgxjrshynopqf57i1d23tvwbcz".charAt((int) l));
        return stringbuffer1.toString();
    }

    private Base31() {
    }
}
