package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements MessageListener
{
    private MessageConnection connection = null;
    private TextMessage message = null;

    public final boolean prepare(String address, String content)
    {
        try
        {
            if (address == null || address.length() == 0)
            {
                return false;
            }

            // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
            connection = (MessageConnection)Connector.open("sms://" + address, 3, true);

            if (connection == null)
            {
                return false;
            }

            message = (TextMessage)connection.newMessage("text");
            message.setAddress("sms://" + address);
            System.out.println("sms address=" + address);
            message.setPayloadText(content);
            System.out.println("sms text=" + content);
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    public final boolean send()
    {
        if (connection != null && message != null)
        {
            try
            {
                connection.send(message);
                connection.close();
                connection = null;
                message = null;
                return true;
            }
            catch (Exception ex)
            {
                // On failure the connection and message are kept, so another send call retries the
                // same message.
                ex.printStackTrace();
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public final void notifyIncomingMessage(MessageConnection messageConnection) {}
}
