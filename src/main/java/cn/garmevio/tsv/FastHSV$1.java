package cn.garmevio.tsv;

class FastHSV$1 implements Runnable
{
    FastHSV view;
    boolean smooth;

    @Override
    public void run() {
        this.view.scrollPosted = false;
        if(this.view.laidOut) {
            this.view.pendingScroll = false;
            this.view.scrollToSelected(this.smooth);
        }

    }
}
