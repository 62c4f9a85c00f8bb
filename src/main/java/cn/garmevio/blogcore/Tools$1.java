package cn.garmevio.blogcore;

import android.content.Context;
import android.widget.Toast;

//异步显示toast
final class Tools$1 implements Runnable
{
	Context context;
	String text;
	int duration;

	/**
	 * Fields are set before posting. This must run on a thread with a Looper for Toast.
	 */
	@Override
	public void run()
	{
		Toast.makeText(this.context, this.text, this.duration).show();
	}
}
