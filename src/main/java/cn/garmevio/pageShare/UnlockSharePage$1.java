package cn.garmevio.pageShare;

/**
 * Calls enterFirstView, which reads the panel's laid-out height and top, so it must run after
 * layout.
 */
class UnlockSharePage$1 implements Runnable
{
    UnlockSharePage page;
    
    @Override
    public void run()
    {
        page.enterFirstView();
    }
}
