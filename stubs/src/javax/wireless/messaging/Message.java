// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message.
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
