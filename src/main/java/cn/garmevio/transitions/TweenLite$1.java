package cn.garmevio.transitions;

import cn.garmevio.tianutils.SimpleTimer.TimerEventListener;

class TweenLite$1 implements TimerEventListener {
	TweenLite.Callback callback;
	float[] samples;

	/**
	 * The tick count is 1-based and must stay within samples.length.
	 */
	@Override
    public void onTick(int interants) {
        if (callback != null) {
            callback.onUpdate(samples[interants - 1], interants,
                    samples.length);
        }
    }
}
