/*
 * Fills the inherited AudioInfo fields from one file in up to three passes. First comes an ID3v2
 * tag at the start of the file. Next, optionally, the first 2048 bytes after that tag are scanned
 * for an MPEG frame header. Last, optionally, an ID3v1 tag read by Id3v1Reader replaces the ID3v2
 * text. File size and modification time come from the FileConnection first. An exception in the
 * first two passes makes readTags return false, leaving any fields already set as they are.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * MP3 tag reader: ID3v2.3/2.4 text frames, the ID3v1 tag and the first MPEG frame header.
 */
public final class Mp3TagReader extends AudioInfo {

    /**
     * Each row holds kbps values by the 4-bit bitrate index. Rows 0 to 2 are MPEG1 Layer I, II and
     * III, row 3 is MPEG2/2.5 Layer I, and row 4 is MPEG2/2.5 Layer II and III. There is no index
     * 15, so only 0 to 14 are valid.
     */
    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * These are MPEG1 rates by the 2-bit index; parseHeader halves them for MPEG2 and quarters
     * them for MPEG2.5.
     */
    private static final int[] RATES = {44100, 48000, 32000};
    /**
     * Indexed by the top two bits of the fourth header byte.
     */
    private static final String[] MODES = {"Stereo", "Joint Stereo", "Dual Channel", "Mono"};

    public Mp3TagReader() {
        reset();
    }

    /**
     * Reads the tags of an mp3 file.
     *
     * @param path   file path
     * @param header also read the MPEG header (bitrate, sample rate, channels, VBR, copyright, original)
     * @param id3v1  1: an ID3v1 tag, when the file has one, is taken instead of the ID3v2 text
     * @return whether the file could be read
     */
    public final boolean readTags(String path, boolean header, int id3v1, boolean unused) {
        DataInputStream dis = null;
        try {
            FileConnection fc = (FileConnection) Connector.open(MediaUtils.toFileUrl(path), Connector.READ);
            if (!fc.exists()) {
                fc.close();
                return false;
            }
            fileSize = fc.fileSize();
            modifiedTime = fc.lastModified();
            dis = fc.openDataInputStream();
            fc.close();
            byte[] head = new byte[10];
            dis.readFully(head);
            // The ID3v2 header is "ID3", the major version at byte 3, the flags at byte 5, then a
            // 4-byte synchsafe size that excludes these 10 bytes.
            if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                byte[] tag = new byte[synchsafe(head, 6)];
                dis.readFully(tag);
                parseFrames(tag, head[3], (head[5] & 0x40) != 0);
                // Emptied so that the header scan does not copy the ID3 header. Without a tag, the
                // 10 bytes already read are the start of the audio and are kept.
                head = new byte[0];
            }
            if (header) {
                byte[] frame = new byte[2048];
                System.arraycopy(head, 0, frame, 0, head.length);
                int n = head.length;
                // Loops because read may return fewer bytes than asked; n ends at the number of
                // bytes actually gathered, at most 2048.
                for (int k; n < frame.length && (k = dis.read(frame, n, frame.length - n)) > 0; n += k)
                    ;
                parseHeader(frame, n);
            }
            dis.close();
        } catch (Exception e) {
            try {
                if (dis != null)
                    dis.close();
            } catch (Exception e2) {
            }
            return false;
        }
        // Runs after the stream is closed, and overwrites the ID3v2 fields only when a v1 tag is
        // found.
        if (id3v1 == 1) {
            Id3v1Reader v1 = new Id3v1Reader();
            if (v1.readTag(path) && v1.hasTag) {
                hasTag = true;
                title = v1.title;
                artist = v1.artist;
                album = v1.album;
                year = v1.year;
                comment = v1.comment;
                track = v1.track;
                genre = v1.genre;
            }
        }
        return true;
    }

    /**
     * Each of the four bytes contributes 7 bits; for example, 00 00 02 01 gives 2<<7 | 1 = 257.
     */
    private static int synchsafe(byte[] b, int off) {
        return (b[off] & 0x7f) << 21 | (b[off + 1] & 0x7f) << 14 | (b[off + 2] & 0x7f) << 7 | b[off + 3] & 0x7f;
    }

    private void parseFrames(byte[] b, int version, boolean extended) throws Exception {
        int pos = 0;
        // In v2.4 the extended header's synchsafe size includes itself. In v2.3 the plain 32-bit
        // size leaves out its own 4 bytes, hence the +4.
        if (extended)
            pos = version == 4 ? synchsafe(b, 0) : 4 + ((b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff);
        // Stops at padding (a zero byte) or when fewer than 10 bytes remain for a frame header.
        // Frame sizes are synchsafe in v2.4 and plain big-endian in v2.3.
        while (pos + 10 <= b.length && b[pos] != 0) {
            String id = new String(b, pos, 4);
            int size = version == 4 ? synchsafe(b, pos + 4)
                    : (b[pos + 4] & 0xff) << 24 | (b[pos + 5] & 0xff) << 16 | (b[pos + 6] & 0xff) << 8 | b[pos + 7] & 0xff;
            int start = pos + 10;
            pos = start + size;
            // A zero, negative or oversized frame size ends parsing, so no frame body is read past
            // the tag.
            if (size < 1 || pos > b.length)
                break;
            if (id.equals("TIT2"))
                title = text(b, start, pos);
            else if (id.equals("TPE1"))
                artist = text(b, start, pos);
            else if (id.equals("TALB"))
                album = text(b, start, pos);
            else if (id.equals("TYER") || id.equals("TDRC"))
                year = text(b, start, pos);
            else if (id.equals("TRCK"))
                track = text(b, start, pos);
            else if (id.equals("TCON"))
                genre = genre(text(b, start, pos));
            else if (id.equals("COMM") && size > 4) {
                // encoding, 3 bytes language, a short description, then the text
                int t = start + 4;
                // For UTF-16 the description ends at a zero pair on an even offset from the frame
                // start; otherwise it ends at a single zero byte.
                boolean wide = b[start] == 1 || b[start] == 2;
                while (t < pos && !(b[t] == 0 && (!wide || (t - start) % 2 == 0 && t + 1 < pos && b[t + 1] == 0)))
                    t++;
                // The encoding byte is copied just before the text so text() can decode it as a
                // normal body. For example, with ISO bytes enc,'e','n','g','d',0,'x', t stops at
                // the 0 and moves one past it, and that 0 becomes the encoding byte.
                if ((t += wide ? 2 : 1) <= pos) {
                    b[t - 1] = b[start];
                    comment = text(b, t - 1, pos);
                }
            }
        }
    }

    /** Decodes a text frame body: encoding byte 0 ISO-8859-1 (GB2312 as for ID3v1), 1 UTF-16 with BOM, 2 UTF-16BE, 3 UTF-8. */
    private static String text(byte[] b, int off, int end) throws Exception {
        int enc = b[off++];
        if (enc == 1 || enc == 2) {
            // Only a UTF-16 body with an FF FE mark is little-endian. A body with FE FF, a UTF-16
            // body with no mark, and encoding 2 are all read big-endian.
            boolean little = enc == 1 && end - off >= 2 && (b[off] & 0xff) == 0xff && (b[off + 1] & 0xff) == 0xfe;
            if (enc == 1 && end - off >= 2 && (little || (b[off] & 0xff) == 0xfe && (b[off + 1] & 0xff) == 0xff))
                off += 2;
            StringBuffer sb = new StringBuffer();
            // Stops at the first U+0000, and drops a trailing odd byte.
            for (char c; off + 1 < end; off += 2) {
                c = little ? (char) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8) : (char) ((b[off] & 0xff) << 8 | (b[off + 1] & 0xff));
                if (c == 0)
                    break;
                sb.append(c);
            }
            return sb.toString().trim();
        }
        // Single-byte text stops at its first zero. It is read as UTF-8 when the encoding is 3 or
        // the bytes look like UTF-8. Otherwise it is read as GB2312, through the platform when
        // AppState.encodingSupported is set, else through GbToUtf8Decoder.
        int n = off;
        while (n < end && b[n] != 0)
            n++;
        byte[] s = new byte[n - off];
        System.arraycopy(b, off, s, 0, s.length);
        if (enc == 3 || MediaUtils.isLikelyUtf8(s))
            return new String(s, "UTF-8").trim();
        if (AppState.encodingSupported)
            return new String(s, "GB2312").trim();
        return new GbToUtf8Decoder().decode(s).trim();
    }

    /** TCON: "(13)", "13", "(13)Pop" or a name. */
    private static String genre(String s) {
        // For example, "(13)" and "13" give "Pop". "(13)Pop" also gives "Pop", since only the
        // closing ')' is checked. "13a", "()" and "(200)" are returned unchanged.
        int i = s.startsWith("(") ? 1 : 0;
        int j = i;
        while (j < s.length() && Character.isDigit(s.charAt(j)))
            j++;
        if (j > i && (i == 0 ? j == s.length() : j < s.length() && s.charAt(j) == ')')) {
            int g = Integer.parseInt(s.substring(i, j));
            if (g < GenreTable.genres.length)
                return GenreTable.genres[g];
        }
        return s;
    }

    /** First MPEG audio frame: bitrate, sample rate, channel mode, copyright, original, Xing/VBRI (VBR). */
    private void parseHeader(byte[] b, int n) {
        // Looks for a sync: 0xFF, then a byte with its top three bits set. It skips any reserved
        // version (1), reserved layer (0), reserved rate (3) and bitrate index 0 or 15. The first
        // valid frame sets the fields and ends the scan, and no match leaves them unchanged.
        for (int i = 0; i + 4 <= n; i++) {
            if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0)
                continue;
            int ver = (b[i + 1] >> 3) & 3;
            int layer = (b[i + 1] >> 1) & 3;
            int rate = (b[i + 2] >> 2) & 3;
            int bits = (b[i + 2] >> 4) & 15;
            if (ver == 1 || layer == 0 || rate == 3 || bits == 0 || bits == 15)
                continue;
            // The layer bits count down, so 4 - layer gives the layer number. For example, second
            // byte 0xFB has ver 3 and layer 1, which names MPEG1 Layer3.
            formatVersion = (ver == 3 ? "MPEG1" : ver == 2 ? "MPEG2" : "MPEG2.5") + " Layer" + (4 - layer);
            bitrate = BITRATES[ver == 3 ? 3 - layer : layer == 3 ? 3 : 4][bits];
            // For example, rate index 0 on MPEG2 gives 44100 >> 1 = 22050.
            sampleRate = RATES[rate] >> (ver == 3 ? 0 : ver == 2 ? 1 : 2);
            channelMode = MODES[(b[i + 3] >> 6) & 3];
            copyright = (b[i + 3] & 8) != 0;
            original = (b[i + 3] & 4) != 0;
            // VBR is set when "Xing" or "VBRI" appears within 200 bytes of the frame start.
            String frame = new String(b, i, Math.min(n - i, 200));
            vbr = frame.indexOf("Xing") != -1 || frame.indexOf("VBRI") != -1;
            return;
        }
    }
}
