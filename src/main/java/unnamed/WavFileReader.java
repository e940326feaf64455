/*
 * Reads the first 44 bytes of a WAV file and fills fields inherited from AudioInfo: file size,
 * channel mode text, sample rate and bitrate. readWavHeader opens the file, rejects files under
 * 132 bytes and passes the header to analyzeWavHeader, which clears the fields with reset() and
 * checks the RIFF and WAVE tags before decoding the little-endian values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class WavFileReader extends AudioInfo {

    public WavFileReader() {
        reset();
    }

    // ~~~~~~~ 读取WAV格式文件头部信息 ~~~~~~~~~~~~~~~
    public final boolean readWavHeader(String fileName) {
        try {
            FileConnection conn = (FileConnection) Connector.open(MediaUtils.toFileUrl(fileName),
                    Connector.READ);
            if (!conn.exists()) {
                conn.close();
                return false;
            }
            // fileSize is set before the size check, so it keeps its value even when the method
            // returns false.
            this.fileSize = (int)conn.fileSize();
            if (this.fileSize < 132) {
                return false;
            }

            DataInputStream is = conn.openDataInputStream();
            conn.close();
            conn = null;
            if (is == null) {
                return false;
            }
            if (is.available() < 44) {
                return false;
            }

            byte[] header = new byte[44];
            is.read(header);
            is.close();
            return analyzeWavHeader(header);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean analyzeWavHeader(byte[] header) {
        reset();
        if (header == null || header.length < 44) {
            return false;
        }
        String riff = new String(header, 0, 4);
        String wave = new String(header, 8, 4);
        if (!riff.equals("RIFF") || !wave.equals("WAVE")) {
            return false;
        }
        // Standard header layout: channels at bytes 22-23, sample rate at 24-27 and bits per
        // sample at 34-35, low byte first.
        int channels = header[23] << 8 | header[22] & 0xff;
        if (channels == 2) {
            this.channelMode = "Stereo";
        } else if (channels == 1) {
            this.channelMode = "Mono";
        } else {
            this.channelMode = "Unkown";
        }
        // 16-bit stereo at 44100 Hz gives a bitrate of 16 * 44100 * 2 / 1000 = 1411.
        this.sampleRate = (header[27] & 0xff) << 24 | (header[26] & 0xff) << 16
            | (header[25] & 0xff) << 8 | header[24] & 0xff;
        // bits per sample * sample rate * channels, in thousands
        this.bitrate = (header[35] << 8 | header[34] & 0xff) * this.sampleRate * channels / 1000;
        return true;
    }
}
