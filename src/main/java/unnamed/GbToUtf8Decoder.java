/*
 * Decodes two-byte GB text, laid out in rows of 94 cells starting at byte 0xA1, into a Java
 * String. Each cell is looked up in a shared table of 16-bit code values, encoded as UTF-8 into a
 * buffer, and the buffer is then decoded with the platform's UTF-8 charset. The constructor must
 * run before decode, because it fills the static table on first use. decode walks the input, sizes
 * and resets the buffer, and hands every code value to writeUtf8Char, which appends the bytes at
 * outPos.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class GbToUtf8Decoder {
   /**
    * Shared by all instances and loaded only once; each cell takes two bytes, high byte first.
    */
   private static byte[] gbTable = null;
   private byte[] outBuf;
   private int outPos;

   public GbToUtf8Decoder() throws IOException {
      // Only the first instance reads the resource; readFully throws EOFException if the resource
      // is shorter than the array, and the table is left partly filled.
      if(gbTable == null) {
         InputStream in = this.getClass().getResourceAsStream("/gb2u.dat");
         gbTable = new byte[15228];
         new DataInputStream(in).readFully(gbTable);
         in.close();
      }

   }

   public final String decode(byte[] data) throws UnsupportedEncodingException {
      // Sized for the worst case: each two-byte pair expands to at most three UTF-8 bytes (1.5
      // times its length) and each single byte stays one byte, plus three bytes of slack.
      this.outBuf = new byte[data.length + data.length / 2 + 3];
      this.outPos = 0;
      int pos = 0;

      while(pos < data.length) {
         // A negative Java byte means 0x80 or above, which starts a two-byte pair.
         if(data[pos] < 0) {
            int hi = 256 + data[pos++];
            int lo = 256 + data[pos++];
            // Rows and columns count from 0 at byte 161 (0xA1); for example, 0xB0 0xA1 gives hi
            // 176 and lo 161, so row 15 and col 0.
            int row = hi - 160 - 1;
            int col = lo - 160 - 1;
            int offset;
            if(row < 9) {
               // Shift binds looser than + and *, so this is (row * 94 + col) * 2; cell 0,0 maps
               // to offset 0. A pair outside the table writes nothing.
               offset = row * 94 + col << 1;
               if(offset >= 0 && offset < gbTable.length) {
                  this.writeUtf8Char(unsigned(gbTable[offset]) << 8 | unsigned(gbTable[offset + 1]));
               }
            } else if(row >= 9 && row <= 14) {
               // Rows 9 to 14 produce a single zero byte.
               this.writeUtf8Char(0);
            } else if(row > 14) {
               // rows 9..14 are not stored in the table
               row -= 6;
               // Row 15 becomes 9 here, so 0xB0 0xA1 reads offset (9 * 94 + 0) * 2 = 1692, which
               // directly follows the 9 * 94 * 2 = 1692 bytes of rows 0 to 8.
               offset = row * 94 + col << 1;
               if(offset >= 0 && offset < gbTable.length) {
                  this.writeUtf8Char(unsigned(gbTable[offset]) << 8 | unsigned(gbTable[offset + 1]));
               }
            } else {
               this.writeUtf8Char(0);
            }
         } else {
            // Bytes 0 to 127 pass through as one-byte characters.
            this.writeUtf8Char(data[pos++]);
         }
      }

      // Only the first outPos bytes are filled, so only they are decoded.
      return new String(this.outBuf, 0, this.outPos, "UTF-8");
   }

   private static int unsigned(byte value) {
      // Maps -128..-1 to 128..255 so table bytes can be combined into an unsigned 16-bit value.
      return value < 0?value + 256:value;
   }

   private void writeUtf8Char(int codePoint) {
      try {
         byte b0;
         byte b1;
         byte b2;
         byte b3;
         byte b4;
         byte b5;
         // Picks the UTF-8 length from the value's range, putting six payload bits in each
         // continuation byte marked 10xxxxxx.
         if(codePoint <= 127) {
            this.outBuf[this.outPos++] = (byte)codePoint;
         } else if(codePoint >= 128 && codePoint <= 2047) {
            b0 = (byte)(192 | codePoint >> 6);
            b1 = (byte)(128 | codePoint & 63);
            this.outBuf[this.outPos++] = b0;
            this.outBuf[this.outPos++] = b1;
         } else if(codePoint >= 2048 && codePoint <= 65535) {
            // Three-byte form 1110xxxx 10xxxxxx 10xxxxxx; for example, 0x4E2D gives E4 B8 AD.
            b0 = (byte)(224 | codePoint >> 12);
            b1 = (byte)(128 | codePoint >> 6 & 63);
            b2 = (byte)(128 | codePoint & 63);
            this.outBuf[this.outPos++] = b0;
            this.outBuf[this.outPos++] = b1;
            this.outBuf[this.outPos++] = b2;
         } else if(codePoint >= 65536 && codePoint <= 2097151) {
            b0 = (byte)(30 | codePoint >> 18);
            b1 = (byte)(128 | codePoint >> 12 & 63);
            b2 = (byte)(128 | codePoint >> 6 & 63);
            b3 = (byte)(128 | codePoint & 63);
            this.outBuf[this.outPos++] = b0;
            this.outBuf[this.outPos++] = b1;
            this.outBuf[this.outPos++] = b2;
            this.outBuf[this.outPos++] = b3;
         } else if(codePoint >= 2097152 && codePoint <= 67108863) {
            b0 = (byte)(62 | codePoint >> 24);
            b1 = (byte)(128 | codePoint >> 18 & 63);
            b2 = (byte)(128 | codePoint >> 12 & 63);
            b3 = (byte)(128 | codePoint >> 6 & 63);
            b4 = (byte)(128 | codePoint & 63);
            this.outBuf[this.outPos++] = b0;
            this.outBuf[this.outPos++] = b1;
            this.outBuf[this.outPos++] = b2;
            this.outBuf[this.outPos++] = b3;
            this.outBuf[this.outPos++] = b4;
         } else if(codePoint >= 67108864 && codePoint <= Integer.MAX_VALUE) {
            b0 = (byte)(126 | codePoint >> 30);
            b1 = (byte)(128 | codePoint >> 24 & 63);
            b2 = (byte)(128 | codePoint >> 18 & 63);
            b3 = (byte)(128 | codePoint >> 12 & 63);
            b4 = (byte)(128 | codePoint >> 6 & 63);
            b5 = (byte)(128 | codePoint & 63);
            this.outBuf[this.outPos++] = b0;
            this.outBuf[this.outPos++] = b1;
            this.outBuf[this.outPos++] = b2;
            this.outBuf[this.outPos++] = b3;
            this.outBuf[this.outPos++] = b4;
            this.outBuf[this.outPos++] = b5;
         }
      } catch (Exception e) {
         // Any exception while writing is printed and that character is skipped; decode goes on
         // with the next input byte.
         e.printStackTrace();
      }
   }
}
