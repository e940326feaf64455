// Stand-in for JSR-135 (MMAPI) javax.microedition.media.Manager; shadows MicroEmulator's, whose players always
// answer CLOSED, duration 0 and no VolumeControl. This is the phone's media engine without sound: it makes
// AudioPlayers for MP3 and WAV content, read from a stream or from a file:// or http:// locator through GCF.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {

    private static final String[] TYPES = { "audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-wav", "audio/wav" };

    /** The content types the players read, for protocol null, "file" or "http"; none for other protocols. */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null || protocol.equals("file") || protocol.equals("http")) {
            return TYPES;
        }
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection conn = (InputConnection) Connector.open(locator, Connector.READ);
        try {
            return new AudioPlayer(new ByteArrayInputStream(AudioPlayer.readAll(conn.openInputStream())), null);
        } finally {
            conn.close();
        }
    }

    /** A player of the stream; type null means the type is read from the content. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null stream is taken here and fails only at realize, with a NullPointerException;
        // MMAPI throws IllegalArgumentException at once.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type)) {
                return new AudioPlayer(stream, type);
            }
        }
        if (type == null) {
            return new AudioPlayer(stream, null);
        }
        throw new MediaException("Unsupported content type: " + type);
    }
}
