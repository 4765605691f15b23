package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread; SmsCanvas polls status (0 sending, 1 sent,
 * 2 failed). On MicroEmulator the sms connection delivers nothing, so every send fails.
 */
public final class SmsSender implements Runnable {
    /**
     * Volatile so that SmsCanvas, polling from another thread, sees the sender thread's write.
     */
    public volatile int status;
    private String destination;
    private String body;

    public SmsSender(String destination, String body) {
        this.destination = destination;
        this.body = body;
    }

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open("sms://" + destination);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(body);
            conn.send(msg);
            // Set only after send returns; any exception on the way, including a failed cast,
            // leaves it 2.
            status = 1;
        } catch (Exception e) {
            e.printStackTrace();
            status = 2;
        }
        // The connection is closed whether or not the send worked; close errors are ignored, as
        // status is already set.
        try {
            if (conn != null)
                conn.close();
        } catch (Exception e) {
        }
    }
}
