/*
 * Waits out the browser timer's delay on its own thread, then resolves timer.target against
 * currentUrl and loads the result.
 */
package unnamed;

final class WaitTimeoutTask implements Runnable
{
    private final PageLoadThread owner;

    WaitTimeoutTask(PageLoadThread owner)
    {
        this.owner = owner;
    }

    // Waits for the page's delay (in tenths of a second), then loads the target URL
    public final void run()
    {
        // timer.value is parsed as an int and multiplied by 100, so "25" gives 2500 ms. A
        // non-numeric value throws before any waiting.
        long delayMillis = Integer.parseInt(PageLoadThread.getBrowser(owner).timer.value) * 100;
        long start = System.currentTimeMillis();
        do
        {
            // Polls in 100 ms sleeps against the start time, so the wait can run up to one sleep
            // past the delay. An interrupt only prints a trace and the loop goes on.
            if (System.currentTimeMillis() - start >= delayMillis)
            {
                break;
            }
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        } while (true);
        String s = MediaUtils.resolveUrl(PageLoadThread.getBrowser(owner).currentUrl, PageLoadThread.getBrowser(owner).timer.target);
        PageLoadThread.getBrowser(owner).loadUrl(s);
    }
}
