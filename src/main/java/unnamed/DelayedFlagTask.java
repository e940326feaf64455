/*
 * Sleeps five seconds on the calling thread, then sets owner.lockLightsOff and clears
 * owner.lockTimerStarted; an interrupt during the sleep leaves both flags unchanged.
 */
package unnamed;

final class DelayedFlagTask implements Runnable {

    private final MainCanvas owner;

    DelayedFlagTask(MainCanvas owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        try {
            Thread.sleep(5000L);
            owner.lockLightsOff = true;
            owner.lockTimerStarted = false;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
