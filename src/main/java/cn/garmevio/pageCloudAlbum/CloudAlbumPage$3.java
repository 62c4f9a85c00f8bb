/*
 * Applies the stored visibility to the animated view only when the animation ends, so the view
 * stays visible while it scales; the start and repeat events are ignored.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.view.animation.Animation;

class CloudAlbumPage$3 implements Animation.AnimationListener
{
	final CloudAlbumPage page;
	final View view;
	final int visibility;

	CloudAlbumPage$3(CloudAlbumPage page, View view, int visibility)
	{
		this.page = page;
		this.view = view;
		this.visibility = visibility;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		this.view.setVisibility(this.visibility);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
