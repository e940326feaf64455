package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Resource map loader for character encoding.
 *
 * <p>Maps character codes to two-byte encodings read from a resource.</p>
 */
public final class Gb2312Encoder {

    /** Character code decimal string -> 2-byte mapping */
    private Hashtable entries = new Hashtable();

    /**
     * Construct by reading the resource map file.
     *
     * @param path classpath resource path to map data
     */
    public Gb2312Encoder(String path) {
        // The resource holds records of 6 bytes: a 4-byte little-endian character code, then its 2
        // encoded bytes. Reading stops once available() reports fewer than 6 bytes.
        InputStream is = this.getClass().getResourceAsStream(path);
        byte[] head = new byte[4];
        int available = 0;
        byte[] value = null;

        try {
            available = is.available();
            while (available >= 6) {
                // A new array is made for each record, because the table keeps every one of them.
                value = new byte[2];
                available -= is.read(head);
                // For example, bytes 2D 4E 00 00 give 0x4E2D, which is stored under the key
                // "20013".
                int codePoint = (head[0] & 0xFF)
                    | ((head[1] & 0xFF) << 8)
                    | ((head[2] & 0xFF) << 16)
                    | ((head[3] & 0xFF) << 24);
                available -= is.read(value);
                entries.put(codePoint + "", value);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encode a Java String to byte array using the loaded map.
     *
     * <p>Characters with code &gt;= 256 are looked up in the map;
     * found entries use the 2-byte encoding, missing entries and
     * codes &lt; 256 use single-byte encoding.</p>
     *
     * @param text Java string to encode
     * @return byte array containing the encoded data
     */
    public final byte[] toBytes(String text) {
        byte[] ret = null;
        byte[] data = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            for (int i = 0, length = text.length(); i < length; ++i) {
                int codePoint = text.charAt(i);
                // Codes below 256 become one byte. Unmapped codes keep only their low byte, so an
                // unmapped 0x4E2D gives 0x2D.
                byte[] encoded = codePoint < 256
                    ? new byte[] { (byte) codePoint }
                    : (data = (byte[]) entries.get(codePoint + "")) == null
                        ? new byte[] { (byte) codePoint }
                        : data;
                baos.write(encoded);
            }
            baos.flush();
            ret = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null only when writing to the buffer failed.
        return ret;
    }

    /** Release the entries map and free memory. */
    public final void clear() {
        // After this, toBytes throws on any character of 256 or more.
        entries.clear();
        entries = null;
    }
}
