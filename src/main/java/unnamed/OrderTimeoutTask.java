/*
 * Fires 30 seconds after startFetch: it closes the pending HTTP connection and marks the lookup
 * failed (loadState -3).
 */
package unnamed;

import java.util.TimerTask;

final class OrderTimeoutTask extends TimerTask {
    private final RingtoneOrder owner;

    OrderTimeoutTask(RingtoneOrder owner) {
        this.owner = owner;
    }

    public final void run() {
        if (owner.httpClient != null) {
            owner.httpClient.close();
            owner.loadState = -3;
        }
    }
}
