// Stand-in for the phone's JSR-120 sms:// connection. MicroEmulator's Connector opens protocol X through the
// class org.microemu.cldc.X.Connection. SMS is how the app pays (billing), so send() fails with an IOException
// unless a test has called setAccept(true); then it keeps each message sent as {address, text} in SENT.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    /** Messages sent while accepting, each a String[] {address, text}. */
    public static final Vector SENT = new Vector();

    private static boolean accept = false;

    /** Tests only: whether send() succeeds. */
    public static void setAccept(boolean accepting) {
        accept = accepting;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        // JSR-120 also makes binary messages; here only "text" is accepted and "binary" throws.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (!accept) {
            throw new IOException("SMS not sent");
        }
        Text text = (Text) msg;
        SENT.addElement(new String[] { text.address, text.payload });
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
