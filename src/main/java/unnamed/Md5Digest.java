/*
 * Computes an MD5 digest of a string's bytes and returns it as 32 upper-case hex characters.
 * digest() resets the state and feeds the bytes through update(), which fills a 64-byte buffer and
 * runs transform() on each full block. It then pads, appends the bit length and has encode() write
 * the four state words out little-endian. state, count, buffer and digest are instance fields
 * rewritten by every call, so calls on one instance must not overlap.
 */
package unnamed;

/**
 * MD5 摘要计算器
 * 
 */
public final class Md5Digest {

    /**
     * Padding source: one 0x80 byte followed by zeros; digest() uses only the first 1 to 64 bytes
     * of it.
     */
    private static byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0 };

    /** 四个32位 ABCD 状态，用于构建 MD5 */
    private long[] state = new long[4];
    /** 已处理的位数 */
    private long[] count = new long[2];
    /** 64 字节输入块 */
    private byte[] buffer = new byte[64];
    /** 摘要结果 */
    private byte[] digest = new byte[16];

    /**
     * Last result, rebuilt on each call.
     */
    private String hexDigest;

    /**
     * 根据给定的字符串计算 MD5 摘要码，返回大写十六进制字符串
     */
    public final String digest(String str) {
        reset();
        // getBytes() uses the platform's default charset, so non-ASCII text can hash differently
        // where defaults differ.
        byte[] bytes = str.getBytes();
        update(bytes, bytes.length);

        byte[] bits = new byte[8];
        // The bit length is captured before padding, because padding through update() also
        // advances count.
        encode(bits, count, 8);

        int index;
        int padLen;
        // index is the number of bytes already in the buffer, taken modulo 64.
        index = (int) (count[0] >>> 3) & 0x3f;

        // Pads until the buffered length reaches 56 mod 64, leaving 8 bytes for the length.
        // Example: 3 input bytes give index 3 and padLen 53, so 3 + 53 + 8 = 64; index 60 gives
        // padLen 60, so 60 + 60 + 8 = 128.
        padLen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padLen);
        update(bits, 8);
        encode(digest, state, 16);
        hexDigest = "";
        // Each byte gives two hex digits, high nibble first.
        for (int i = 0; i < 16; i++) {
            hexDigest += toHexString(digest[i]);
        }
        return hexDigest;
    }

    /** 创建并初始化状态 */
    public Md5Digest() {
        reset();
    }

    /**
     * Clears the bit count and loads the four standard MD5 starting words.
     */
    private void reset() {
        count[0] = 0L;
        count[1] = 0L;

        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    // 下面的函数实现的是 MD5 摘要算法所需要的非线性函数功能。

    private long FF(long a, long b, long c, long d, long x, long s, long ac) {
        // Values may carry bits above 32, but and, or, xor, not and addition only carry upward, so
        // the low 32 bits, the only ones the int casts and encode read, stay exact.
        long f = a + ((b & c | ~b & d) + x + ac);
        // Rotates the low 32 bits left by s using int shifts, then adds b.
        return ((int) f << (int) s | (int) f >>> (int) (32L - s)) + b;
    }

    private long GG(long a, long b, long c, long d, long x, long s, long ac) {
        long g = a + ((b & d | c & ~d) + x + ac);
        return ((int) g << (int) s | (int) g >>> (int) (32L - s)) + b;
    }

    private long HH(long a, long b, long c, long d, long x, long s, long ac) {
        long h = a + ((b ^ c ^ d) + x + ac);
        return ((int) h << (int) s | (int) h >>> (int) (32L - s)) + b;
    }

    private long II(long a, long b, long c, long d, long x, long s, long ac) {
        long i = a + ((c ^ (b | ~d)) + x + ac);
        return ((int) i << (int) s | (int) i >>> (int) (32L - s)) + b;
    }

    /**
     * 以指定的长度处理输入
     */
    private void update(byte[] input, int inputLen) {
        int i, index, partLen;
        byte[] block = new byte[64];

        // Bytes already buffered by earlier calls within this digest.
        index = (int) (count[0] >>> 3) & 0x3F;

        // count[0] and count[1] hold the low and high parts of the total bit length; the
        // comparison carries into count[1] when the addition wraps.
        if ((count[0] += (inputLen << 3)) < (inputLen << 3))
            count[1]++;
        count[1] += (inputLen >>> 29);
        partLen = 64 - index;

        // Example: 100 bytes into an empty buffer fill and transform one 64-byte block; the loop
        // runs no further, since 64 + 63 is not below 100, and the last 36 bytes stay buffered.
        if (inputLen >= partLen) {
            copyBytes(buffer, input, index, 0, partLen);
            transform(buffer);
            // Transforms the remaining full 64-byte blocks straight from the input through block.
            for (i = partLen; i + 63 < inputLen; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }
            index = 0;
        } else {
            i = 0;
        }

        // Stores the tail, under 64 bytes, after the bytes already buffered; when no block was
        // completed, i is 0 and the whole input is appended at index.
        copyBytes(buffer, input, index, i, inputLen - i);
    }

    /**
     * Plain copy of length bytes; both ranges must fit or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    private static void copyBytes(byte[] to, byte[] from, int tBegin,
            int fBegin, int length) {
        for (int i = 0; i < length; i++)
            to[tBegin + i] = from[fBegin + i];
    }

    /** MD5 按512 位块进行处理 */
    private void transform(byte[] block) {
        // Works on copies of the state and adds them back at the end, so each block chains into
        // the next.
        long a = state[0], b = state[1], c = state[2], d = state[3];
        long[] x = new long[16];

        decode(x, block, 64);

        // Four rounds of 16 steps through FF, GG, HH and II, with the standard MD5 shift amounts
        // and constants; each round reads the message words in its own order.
        a = FF(a, b, c, d, x[0], 7, 0xd76aa478L);
        d = FF(d, a, b, c, x[1], 12, 0xe8c7b756L);
        c = FF(c, d, a, b, x[2], 17, 0x242070dbL);
        b = FF(b, c, d, a, x[3], 22, 0xc1bdceeeL);
        a = FF(a, b, c, d, x[4], 7, 0xf57c0fafL);
        d = FF(d, a, b, c, x[5], 12, 0x4787c62aL);
        c = FF(c, d, a, b, x[6], 17, 0xa8304613L);
        b = FF(b, c, d, a, x[7], 22, 0xfd469501L);
        a = FF(a, b, c, d, x[8], 7, 0x698098d8L);
        d = FF(d, a, b, c, x[9], 12, 0x8b44f7afL);
        c = FF(c, d, a, b, x[10], 17, 0xffff5bb1L);
        b = FF(b, c, d, a, x[11], 22, 0x895cd7beL);
        a = FF(a, b, c, d, x[12], 7, 0x6b901122L);
        d = FF(d, a, b, c, x[13], 12, 0xfd987193L);
        c = FF(c, d, a, b, x[14], 17, 0xa679438eL);
        b = FF(b, c, d, a, x[15], 22, 0x49b40821L);

        a = GG(a, b, c, d, x[1], 5, 0xf61e2562L);
        d = GG(d, a, b, c, x[6], 9, 0xc040b340L);
        c = GG(c, d, a, b, x[11], 14, 0x265e5a51L);
        b = GG(b, c, d, a, x[0], 20, 0xe9b6c7aaL);
        a = GG(a, b, c, d, x[5], 5, 0xd62f105dL);
        d = GG(d, a, b, c, x[10], 9, 0x02441453L);
        c = GG(c, d, a, b, x[15], 14, 0xd8a1e681L);
        b = GG(b, c, d, a, x[4], 20, 0xe7d3fbc8L);
        a = GG(a, b, c, d, x[9], 5, 0x21e1cde6L);
        d = GG(d, a, b, c, x[14], 9, 0xc33707d6L);
        c = GG(c, d, a, b, x[3], 14, 0xf4d50d87L);
        b = GG(b, c, d, a, x[8], 20, 0x455a14edL);
        a = GG(a, b, c, d, x[13], 5, 0xa9e3e905L);
        d = GG(d, a, b, c, x[2], 9, 0xfcefa3f8L);
        c = GG(c, d, a, b, x[7], 14, 0x676f02d9L);
        b = GG(b, c, d, a, x[12], 20, 0x8d2a4c8aL);

        a = HH(a, b, c, d, x[5], 4, 0xfffa3942L);
        d = HH(d, a, b, c, x[8], 11, 0x8771f681L);
        c = HH(c, d, a, b, x[11], 16, 0x6d9d6122L);
        b = HH(b, c, d, a, x[14], 23, 0xfde5380cL);
        a = HH(a, b, c, d, x[1], 4, 0xa4beea44L);
        d = HH(d, a, b, c, x[4], 11, 0x4bdecfa9L);
        c = HH(c, d, a, b, x[7], 16, 0xf6bb4b60L);
        b = HH(b, c, d, a, x[10], 23, 0xbebfbc70L);
        a = HH(a, b, c, d, x[13], 4, 0x289b7ec6L);
        d = HH(d, a, b, c, x[0], 11, 0xeaa127faL);
        c = HH(c, d, a, b, x[3], 16, 0xd4ef3085L);
        b = HH(b, c, d, a, x[6], 23, 0x04881d05L);
        a = HH(a, b, c, d, x[9], 4, 0xd9d4d039L);
        d = HH(d, a, b, c, x[12], 11, 0xe6db99e5L);
        c = HH(c, d, a, b, x[15], 16, 0x1fa27cf8L);
        b = HH(b, c, d, a, x[2], 23, 0xc4ac5665L);

        a = II(a, b, c, d, x[0], 6, 0xf4292244L);
        d = II(d, a, b, c, x[7], 10, 0x432aff97L);
        c = II(c, d, a, b, x[14], 15, 0xab9423a7L);
        b = II(b, c, d, a, x[5], 21, 0xfc93a039L);
        a = II(a, b, c, d, x[12], 6, 0x655b59c3L);
        d = II(d, a, b, c, x[3], 10, 0x8f0ccc92L);
        c = II(c, d, a, b, x[10], 15, 0xffeff47dL);
        b = II(b, c, d, a, x[1], 21, 0x85845dd1L);
        a = II(a, b, c, d, x[8], 6, 0x6fa87e4fL);
        d = II(d, a, b, c, x[15], 10, 0xfe2ce6e0L);
        c = II(c, d, a, b, x[6], 15, 0xa3014314L);
        b = II(b, c, d, a, x[13], 21, 0x4e0811a1L);
        a = II(a, b, c, d, x[4], 6, 0xf7537e82L);
        d = II(d, a, b, c, x[11], 10, 0xbd3af235L);
        c = II(c, d, a, b, x[2], 15, 0x2ad7d2bbL);
        b = II(b, c, d, a, x[9], 21, 0xeb86d391L);

        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /** 编码：将 long 数组的低 32 位按小端顺序转换成 byte 字节 */
    private static void encode(byte[] output, long[] input, int len) {
        int i, j;
        // Each long gives four bytes, lowest first; len must be a multiple of 4, and input must
        // hold len / 4 values.
        for (i = 0, j = 0; j < len; i++, j += 4) {
            output[j] = (byte) (input[i] & 0xff);
            output[j + 1] = (byte) ((input[i] >>> 8) & 0xff);
            output[j + 2] = (byte) ((input[i] >>> 16) & 0xff);
            output[j + 3] = (byte) ((input[i] >>> 24) & 0xff);
        }
    }

    /** 字节转换为无符号数长整型 */
    private static long toUnsigned(byte b) {
        // Example: byte -1 becomes 255.
        if (b < 0)
            return b & 0xFF;
        return b;
    }

    /** 将 8 位 bytes 转换成 32 位整型 */
    private static void decode(long[] output, byte[] input, int len) {
        int i, j;
        // Little-endian: bytes 01 02 03 04 give 0x04030201.
        for (i = 0, j = 0; j < len; i++, j += 4)
            output[i] = toUnsigned(input[j]) | (toUnsigned(input[j + 1]) << 8)
                    | (toUnsigned(input[j + 2]) << 16)
                    | (toUnsigned(input[j + 3]) << 24);
    }

    private String toHexString(byte b) {
        char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
                'B', 'C', 'D', 'E', 'F' };
        char[] temp = new char[2];
        // & 0x0f keeps the sign bits a negative byte carries after the shift out of the index; for
        // example, (byte) 0xAB gives 'A' then 'B'.
        temp[0] = hex[(b >>> 4) & 0x0f];
        temp[1] = hex[b & 0x0f];
        return new String(temp);
    }

}
