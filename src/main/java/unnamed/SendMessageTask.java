/*
 * Runs on its own thread after the step-1 dialog is confirmed. It opens the registration address
 * from owner.response and counts a non-null stream as success, closing the stream at once. The
 * outcome replaces messageBox as a step-2 notice, and stateCode -2 ends the progress box.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class SendMessageTask implements Runnable {
    private final RingtoneOrder owner;

    SendMessageTask(RingtoneOrder owner) {
        this.owner = owner;
    }

    public final void run() {
        InputStream in;
        HttpFetcher http = new HttpFetcher();
        String message = null;
        try {
            // An IOException is reported as a failure, just like a null stream.
            if ((in = http.openStream(owner.response.registerAddress, null, AppState.apnIndex)) != null) {
                in.close();
                message = "发送消息成功";
            } else {
                message = "发送消息失败";
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            message = "发送消息失败";
        }
        owner.messageBox = new ScrollText("- 提示 -", message, "确定", null, 26);
        owner.showingDialog = true;
        owner.messageBox.offset = ThemeResources.dialogBg.getHeight() - 20;
        owner.messageBox.index = 1;
        owner.dialogStep = 2;
        owner.stateCode = -2;
        AppState.repaintNeeded = true;
    }
}
