/*
 * Blocks the calling thread for the requested number of milliseconds.
 */
package test.handler;

public class SleeperService
{
    public void sleep(long millis) throws InterruptedException
    {
        Thread.sleep(millis);
    }
}
