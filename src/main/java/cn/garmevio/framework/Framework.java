/*
 * Drives screen navigation through static state: up to eight layers, each with a stack of BaseSite
 * entries in siteStacks and one live page in pages, with currentIndex marking the top layer. Jump
 * requests wait in siteJumpQueue, and processNextJump dispatches the head only while isAnimating
 * is false. On every path each operation clears isAnimating and calls processNextJump again,
 * either before returning or from its animation-end listener, so queued jumps run one after
 * another. All animated operations except openNextSiteAnimated hand off to their plain
 * counterparts when no animator is given. Discarded pages get onReload and
 * FileCacheMgr.clearPageFiles, and the optional callback hears of added and removed pages, bulk
 * clears and busy state.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.garmevio.framework2.data.BackAndOpenData;
import cn.garmevio.framework2.data.BackToData;
import cn.garmevio.framework2.data.ClosePopupData;
import cn.garmevio.framework2.data.OpenAndClosePopupData;
import cn.garmevio.framework2.data.OpenData;
import cn.garmevio.framework2.data.PopupData;
import cn.garmevio.framework2.data.SiteJumpData;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class Framework
{
	/**
	 * Pending jump requests in arrival order; processNextJump removes from index 0, so they are
	 * served first in, first out.
	 */
	public static ArrayList<SiteJumpData> siteJumpQueue = new ArrayList<>();
	/**
	 * True while an operation or its transition is in progress; processNextJump ignores the queue
	 * meanwhile, so a callback fired mid-operation cannot start a second jump.
	 */
	protected static boolean isAnimating = false;
	/**
	 * One site stack per layer, created on first use; the last entry of a stack is the site whose
	 * page the operations put into pages at that index.
	 */
	public static ArrayList<BaseSite>[] siteStacks = new ArrayList[8];
	/**
	 * Live page per layer; lower layers keep theirs after openNextSiteAnimated, so back operations
	 * can show them again without rebuilding.
	 */
	public static IPage[] pages = new IPage[8];
	/**
	 * Top layer, from 0 to 7; openNextSiteAnimated drops a request when it is already 7.
	 */
	public static int currentIndex = 0;

	/////////////////

	public static interface Callback
	{
		/**
		 * Plain operations report discarded pages in bulk through onSitesCleared, whereas animated
		 * ones call onPageRemoved for the outgoing page once its animation ends.
		 */
		void onSitesCleared();
		void onPageRemoved(BasePage view);
		/**
		 * position is -1 when an open or replace operation adds a page and 0 when a back operation
		 * shows or rebuilds one.
		 */
		void onPageAdded(BasePage view, int position);
		void onBusyChanged(boolean isBusy);
	}

	public static Callback callback = null;

	/////////////////

	protected Framework()
	{
	}

	/**
	 * Builds a 350 ms horizontal move in fractions of the view's own width. Bit 0x1 makes it an
	 * exit starting at 0, otherwise an entry ending at 0, and bit 0x4 picks the side. Style 6
	 * enters from 1, style 9 exits to 1, style 5 exits to -1 and style 10 enters from -1.
	 */
	protected static TranslateAnimation createSlideLeftAnimation(int style)
	{
		float fromX = 0f;
		float toX = 0f;

		if((style & 0x1) != 0) //out
		{
			if((style & 0x4) != 0)
			{
				fromX = 0f;
				toX = -1f;
			}
			else
			{
				fromX = 0f;
				toX = 1f;
			}
		}
		else if((style & 0x4) != 0)
		{
			fromX = 1f;
			toX = 0f;
		}
		else
		{
			fromX = -1f;
			toX = 0f;
		}

		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX, TranslateAnimation.RELATIVE_TO_SELF, toX, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(350);

		return animation;
	}

	/**
	 * Mirror of createSlideLeftAnimation with every offset negated: style 5 exits to 1, style 6
	 * enters from -1, style 9 exits to -1 and style 10 enters from 1.
	 */
	protected static TranslateAnimation createSlideRightAnimation(int style)
	{
		float fromX = 0f;
		float toX = 0f;

		if((style & 0x1) != 0) //out
		{
			if((style & 0x4) != 0)
			{
				fromX = 0f;
				toX = 1f;
			}
			else
			{
				fromX = 0f;
				toX = -1f;
			}
		}
		else if((style & 0x4) != 0)
		{
			fromX = -1f;
			toX = 0f;
		}
		else
		{
			fromX = 1f;
			toX = 0f;
		}

		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromX, TranslateAnimation.RELATIVE_TO_SELF, toX, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(350);

		return animation;
	}

	/**
	 * Vertical move in fractions of the view's own height, with the signs of
	 * createSlideRightAnimation: style 5 exits down to 1, style 6 enters from -1, style 9 exits up
	 * to -1 and style 10 enters from 1.
	 */
	protected static TranslateAnimation createSlideUpAnimation(int style)
	{
		float fromY = 0f;
		float toY = 0f;

		if((style & 0x1) != 0) //out
		{
			if((style & 0x4) != 0)
			{
				fromY = 0f;
				toY = 1f;
			}
			else
			{
				fromY = 0f;
				toY = -1f;
			}
		}
		else if((style & 0x4) != 0)
		{
			fromY = -1f;
			toY = 0f;
		}
		else
		{
			fromY = 1f;
			toY = 0f;
		}

		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF, toY);
		animation.setDuration(350);

		return animation;
	}

	/**
	 * Vertical move with the signs of createSlideLeftAnimation: style 5 exits up to -1, style 6
	 * enters from 1 below, style 9 exits down and style 10 enters from above.
	 */
	protected static TranslateAnimation createSlideDownAnimation(int style)
	{
		float fromY = 0f;
		float toY = 0f;

		if((style & 0x1) != 0) //out
		{
			if((style & 0x4) != 0)
			{
				fromY = 0f;
				toY = -1f;
			}
			else
			{
				fromY = 0f;
				toY = 1f;
			}
		}
		else if((style & 0x4) != 0)
		{
			fromY = 1f;
			toY = 0f;
		}
		else
		{
			fromY = -1f;
			toY = 0f;
		}

		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF, toY);
		animation.setDuration(350);

		return animation;
	}

	/**
	 * Returns a 600 ms fade only when exactly one of bits 0x1 and 0x4 is set: 0x1 alone fades out
	 * (style 9) and 0x4 alone fades in (style 6). Styles 5 and 10 yield null, which
	 * startTransitionAnimations treats as no animation.
	 */
	protected static AlphaAnimation createFadeAnimation(int style)
	{
		AlphaAnimation animation = null;

		if((style & 0x1) != 0) //out
		{
			if((style & 0x4) == 0)
			{
				animation = new AlphaAnimation(1f, 0f);
				animation.setDuration(600);
			}
		}
		else if((style & 0x4) != 0)
		{
			animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(600);
		}

		return animation;
	}

	/**
	 * Starts the optional exit and entry animations together. Only one carries the wrapper
	 * listener: the entry animation when it can run, otherwise the exit animation. The caller's
	 * listener therefore hears one start and one end, timed by that animation. listener is used
	 * without a null check.
	 */
	protected static void startTransitionAnimations(View oldView, Animation outAnimation,
			View newView, Animation inAnimation, final AnimatorHolder.AnimatorListener listener)
	{
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)
			{
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		};

		if(inAnimation != null && newView != null)
		{
			inAnimation.setAnimationListener(animationListener);
		}
		else if(outAnimation != null && oldView != null)
		{
			outAnimation.setAnimationListener(animationListener);
		}
		else
		{
			// Nothing can run, so the end is reported at once with no start event, and the
			// caller's cleanup, including processNextJump, runs inside this call.
			animationListener.onAnimationEnd(null);
		}

		if(outAnimation != null && oldView != null)
		{
			oldView.startAnimation(outAnimation);
		}
		if(inAnimation != null && newView != null)
		{
			newView.startAnimation(inAnimation);
		}
	}

	/**
	 * Replaces the top page with a new site's page, optionally emptying every layer first; the old
	 * page is reloaded and reported removed only after the transition ends.
	 */
	protected static void openSiteAnimated(Context context, boolean clearBeforeOpen, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder animator)
	{
		// Set first, so any processNextJump reached from callbacks during the setup below is
		// ignored.
		isAnimating = true;

		if(context != null)
		{
			if(animator != null)
			{
				if(callback != null)
				{
					callback.onBusyChanged(true);
				}

				// Taken out of pages, and also skipped by identity in the loop, so the old page
				// survives the clear and can still be animated.
				final IPage oldPage = pages[currentIndex];
				pages[currentIndex] = null;
				if(clearBeforeOpen)
				{
					for(int i = currentIndex; i >= 0; i--)
					{
						IPage page = pages[i];
						if(page != null && page != oldPage)
						{
							page.onReload();
							FileCacheMgr.clearPageFiles(page);
							if(callback != null)
							{
								callback.onPageRemoved(page);
							}
						}
						pages[i] = null;

						ArrayList<BaseSite> siteStack = siteStacks[i];
						if(siteStack != null)
						{
							siteStack.clear();
						}
					}
					currentIndex = 0;
					FileCacheMgr.clearTempFiles();
				}

				// Without clearBeforeOpen the previous sites stay beneath the new one in this
				// stack, so backToSite can later rebuild one from its stored params.
				if(siteStacks[currentIndex] == null)
				{
					siteStacks[currentIndex] = new ArrayList<BaseSite>();
				}
				BaseSite site = BaseSite.newSite(siteClass);
				site.params = params;
				siteStacks[currentIndex].add(site);

				IPage newPage = site.createPage(context);
				pages[currentIndex] = newPage;
				if(callback != null)
				{
					callback.onPageAdded(newPage, -1);
				}
				newPage.initPage(params);

				// Teardown and queue release happen in this listener, so the next jump waits for
				// the animation to finish.
				animator.animate(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
					@Override
					public void onAnimationStart()
					{
					}

					@Override
					public void onAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onReload();
							FileCacheMgr.clearPageFiles(oldPage);
							if(callback != null)
							{
								callback.onPageRemoved(oldPage);
							}
						}

						if(callback != null)
						{
							callback.onBusyChanged(false);
						}
						isAnimating = false;
						processNextJump();
					}
				});
			}
			else
			{
				isAnimating = false;
				openSite(context, clearBeforeOpen, siteClass, params);
			}
		}
		else
		{
			// With no context the request is dropped and the queue moves on.
			isAnimating = false;
			processNextJump();
		}
	}

	/**
	 * Synchronous form of openSiteAnimated; without clearBeforeOpen only the top page is
	 * discarded, and the layer's stack keeps its sites and grows by one.
	 */
	protected static void openSite(Context context, boolean clearBeforeOpen, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		isAnimating = true;

		if(context != null)
		{
			if(clearBeforeOpen)
			{
				for(int i = currentIndex; i >= 0; i--)
				{
					IPage page = pages[i];
					if(page != null)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);
					}
					pages[i] = null;

					ArrayList<BaseSite> siteStack = siteStacks[i];
					if(siteStack != null)
					{
						siteStack.clear();
					}
				}
				if(callback != null)
				{
					callback.onSitesCleared();
				}
				currentIndex = 0;
				FileCacheMgr.clearTempFiles();
			}
			else
			{
				IPage page = pages[currentIndex];
				if(page != null)
				{
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
				}
				pages[currentIndex] = null;
				if(callback != null)
				{
					callback.onSitesCleared();
				}
			}

			if(siteStacks[currentIndex] == null)
			{
				siteStacks[currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite site = BaseSite.newSite(siteClass);
			site.params = params;
			siteStacks[currentIndex].add(site);

			IPage page = site.createPage(context);
			pages[currentIndex] = page;
			if(callback != null)
			{
				callback.onPageAdded(page, -1);
			}
			page.initPage(params);
		}

		isAnimating = false;
		processNextJump();
	}

	/**
	 * Opens a site on a new layer above the current one; the old page stays in its layer for later
	 * back navigation. Example: at currentIndex 2 the page goes to layer 3, and at 7 the request
	 * is dropped.
	 */
	protected static void openNextSiteAnimated(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder animator)
	{
		isAnimating = true;

		if(context != null && currentIndex < 8 - 1)
		{
			if(callback != null)
			{
				callback.onBusyChanged(true);
			}

			final IPage oldPage = pages[currentIndex];
			currentIndex++;
			// A page still held in the next slot is torn down first; that slot's stack is not
			// emptied, so the new site goes above whatever it holds.
			IPage page = pages[currentIndex];
			if(page != null)
			{
				page.onReload();
				FileCacheMgr.clearPageFiles(page);
			}
			pages[currentIndex] = null;

			if(siteStacks[currentIndex] == null)
			{
				siteStacks[currentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite site = BaseSite.newSite(siteClass);
			site.params = params;
			siteStacks[currentIndex].add(site);

			final IPage newPage = site.createPage(context);
			pages[currentIndex] = newPage;
			if(callback != null)
			{
				callback.onPageAdded(newPage, -1);
			}
			newPage.initPage(params);

			final AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener() {
				@Override
				public void onAnimationStart()
				{
				}

				@Override
				public void onAnimationEnd()
				{
					// The old page is only detached, not reloaded, because it still lives in the
					// layer below.
					if(oldPage != null)
					{
						oldPage.clearAnimation();
						if(callback != null)
						{
							callback.onPageRemoved(oldPage);
						}
					}

					if(callback != null)
					{
						callback.onBusyChanged(false);
					}
					isAnimating = false;
					processNextJump();
				}
			};
			// Without an animator the listener runs directly, so the switch and queue release
			// happen synchronously.
			if(animator != null)
			{
				animator.animate(oldPage, newPage, listener);
			}
			else
			{
				listener.onAnimationEnd();
			}
		}
		else
		{
			isAnimating = false;
			processNextJump();
		}
	}

	/**
	 * Closes depth layers and re-enters the page below them; a depth of 0 or less means down to
	 * layer 0. Example: currentIndex 3 and depth 2 give index 1, so layer 3 animates out, layer 2
	 * is discarded and layer 1's page gets onEnter. The request is dropped at layer 0 or when
	 * depth exceeds currentIndex.
	 */
	protected static void backToAnimated(Context context, HashMap<String, Object> params, int depth, final AnimatorHolder animator)
	{
		isAnimating = true;

		if(context != null && currentIndex > 0 && currentIndex >= depth)
		{
			if(depth <= 0)
			{
				depth = currentIndex;
			}

			if(animator != null)
			{
				if(callback != null)
				{
					callback.onBusyChanged(true);
				}

				final IPage oldPage = pages[currentIndex];
				pages[currentIndex] = null;

				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				// The closing layer's top site type is passed to the revealed page's onEnter; this
				// stack must be non-empty or get throws.
				int startType = siteStack.get(siteStack.size() - 1).type;
				siteStack.clear();

				int index = currentIndex - depth;
				// Covers only the layers strictly between the target and the top, because the top
				// page is still needed for the animation.
				for(int i = currentIndex - 1; i > index; i--)
				{
					IPage page = pages[i];
					if(page != null)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);
						if(callback != null)
						{
							callback.onPageRemoved(page);
						}
					}
					pages[i] = null;

					siteStack = siteStacks[i];
					if(siteStack != null)
					{
						siteStack.clear();
					}
				}
				currentIndex = index;

				IPage newPage = pages[currentIndex];
				if(newPage != null)
				{
					if(callback != null)
					{
						callback.onPageAdded(newPage, 0);
					}
					newPage.onEnter(startType, params);
				}

				animator.animate(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
					@Override
					public void onAnimationStart()
					{
					}

					@Override
					public void onAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onReload();
							FileCacheMgr.clearPageFiles(oldPage);
							if(callback != null)
							{
								callback.onPageRemoved(oldPage);
							}
						}

						if(callback != null)
						{
							callback.onBusyChanged(false);
						}
						isAnimating = false;
						processNextJump();
					}
				});
			}
			else
			{
				isAnimating = false;
				backTo(context, params, depth);
			}
		}
		else
		{
			isAnimating = false;
			processNextJump();
		}
	}

	/**
	 * Synchronous form of backToAnimated: the top layer is torn down inside the loop too, and one
	 * onSitesCleared precedes adding the revealed page.
	 */
	protected static void backTo(Context context, HashMap<String, Object> params, int depth)
	{
		isAnimating = true;

		if(context != null && currentIndex > 0 && currentIndex >= depth)
		{
			if(depth <= 0)
			{
				depth = currentIndex;
			}

			ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
			int startType = siteStack.get(siteStack.size() - 1).type;

			int index = currentIndex - depth;
			for(int i = currentIndex; i > index; i--)
			{
				IPage page = pages[i];
				if(page != null)
				{
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
				}
				pages[i] = null;

				siteStack = siteStacks[i];
				if(siteStack != null)
				{
					siteStack.clear();
				}
			}
			if(callback != null)
			{
				callback.onSitesCleared();
			}
			currentIndex = index;

			IPage newPage = pages[currentIndex];
			if(newPage != null)
			{
				if(callback != null)
				{
					callback.onPageAdded(newPage, 0);
				}
				newPage.onEnter(startType, params);

			}
		}

		isAnimating = false;
		processNextJump();
	}

	/**
	 * Closes depth layers and opens a new site on the layer that leaves on top, discarding that
	 * layer's page but keeping its stack. Example: currentIndex 2 and depth 1 give index 1, so
	 * pages 2 and 1 go, stack 2 is emptied and the new site is pushed onto stack 1.
	 */
	protected static void openSiteWithDepthAnimated(Context context, boolean clearBeforeOpen, int depth, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder animator)
	{
		isAnimating = true;

		if(context != null)
		{
			if(currentIndex > 0 && currentIndex >= depth)
			{
				if(clearBeforeOpen)
				{
					isAnimating = false;
					openSiteAnimated(context, clearBeforeOpen, siteClass, params, animator);
					return;
				}
				if(depth <= 0)
				{
					depth = currentIndex;
				}

				if(animator == null)
				{
					isAnimating = false;
					openSiteWithDepth(context, clearBeforeOpen, depth, siteClass, params);
					return;
				}

				if(callback != null)
				{
					callback.onBusyChanged(true);
				}

				final IPage oldPage = pages[currentIndex];
				pages[currentIndex] = null;

				int index = currentIndex - depth;
				// Includes index itself, so the target layer's page is discarded too; the old page
				// is skipped and torn down after the animation.
				for(int i = currentIndex; i >= index; i--)
				{
					IPage page = pages[i];
					if(page != null && page != oldPage)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);
						if(callback != null)
						{
							callback.onPageRemoved(page);
						}
					}
					pages[i] = null;

					if(i > index)
					{
						ArrayList<BaseSite> siteStack = siteStacks[i];
						if(siteStack != null)
						{
							siteStack.clear();
						}
					}
				}
				currentIndex = index;

				if(siteStacks[currentIndex] == null)
				{
					siteStacks[currentIndex] = new ArrayList<BaseSite>();
				}
				BaseSite site = BaseSite.newSite(siteClass);
				site.params = params;
				siteStacks[currentIndex].add(site);

				IPage newPage = site.createPage(context);
				pages[currentIndex] = newPage;
				if(callback != null)
				{
					callback.onPageAdded(newPage, -1);
				}
				newPage.initPage(params);

				animator.animate(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
					@Override
					public void onAnimationStart()
					{
					}

					@Override
					public void onAnimationEnd()
					{
						if(oldPage != null)
						{
							oldPage.clearAnimation();
							oldPage.onReload();
							FileCacheMgr.clearPageFiles(oldPage);
							if(callback != null)
							{
								callback.onPageRemoved(oldPage);
							}
						}

						if(callback != null)
						{
							callback.onBusyChanged(false);
						}
						isAnimating = false;
						processNextJump();
					}
				});
				return;
			}
			// Reached only when currentIndex is 0 and depth is 0 or less; the top page is then
			// simply replaced. A depth beyond currentIndex falls through and is dropped.
			if(currentIndex >= depth)
			{
				isAnimating = false;
				openSiteAnimated(context, clearBeforeOpen, siteClass, params, animator);
				return;
			}
		}

		isAnimating = false;
		processNextJump();
	}

	/**
	 * Synchronous form of openSiteWithDepthAnimated with the same branches, reporting discarded
	 * pages through onSitesCleared.
	 */
	protected static void openSiteWithDepth(Context context, boolean clearBeforeOpen, int depth, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		isAnimating = true;

		if(context != null)
		{
			if(currentIndex > 0 && currentIndex >= depth)
			{
				if(clearBeforeOpen)
				{
					isAnimating = false;
					openSite(context, clearBeforeOpen, siteClass, params);
					return;
				}
				if(depth <= 0)
				{
					depth = currentIndex;
				}

				int index = currentIndex - depth;
				for(int i = currentIndex; i >= index; i--)
				{
					IPage page = pages[i];
					if(page != null)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);
					}
					pages[i] = null;

					if(i > index)
					{
						ArrayList<BaseSite> siteStack = siteStacks[i];
						if(siteStack != null)
						{
							siteStack.clear();
						}
					}
				}
				if(callback != null)
				{
					callback.onSitesCleared();
				}
				currentIndex = index;

				if(siteStacks[currentIndex] == null)
				{
					siteStacks[currentIndex] = new ArrayList<BaseSite>();
				}
				BaseSite site = BaseSite.newSite(siteClass);
				site.params = params;
				siteStacks[currentIndex].add(site);

				IPage page = site.createPage(context);
				pages[currentIndex] = page;
				if(callback != null)
				{
					callback.onPageAdded(page, -1);
				}
				page.initPage(params);
			}
			else if(currentIndex >= depth)
			{
				isAnimating = false;
				openSite(context, clearBeforeOpen, siteClass, params);
				return;
			}
		}

		isAnimating = false;
		processNextJump();
	}

	/**
	 * Finds the nearest site of exactly siteClass, so subclasses do not match, searching layers
	 * from the top down and each stack from its end. It returns {layer, position}, {-1, -1} when
	 * the class is absent, or null for a null class. Example: with [A, B] at layer 0 and [A] at
	 * layer 1, searching A gives {1, 0}.
	 */
	public static int[] findSitePosition(Class<? extends BaseSite> siteClass)
	{
		int[] result = null;

		if(siteClass != null)
		{
			result = new int[] {-1, -1};
			for(int i = currentIndex; i >= 0; i--)
			{
				ArrayList<BaseSite> siteStack = siteStacks[i];
				if(siteStack != null)
				{
					for(int j = siteStack.size() - 1; j >= 0; j--)
					{
						if(siteStack.get(j).getClass().equals(siteClass))
						{
							result[0] = i;
							result[1] = j;
							return result;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Picks where a back operation should land, or null. With a class, that is its nearest
	 * position, unless the class is missing or is the top site. With null, it is the entry below
	 * the top in the same stack, else the last entry one layer down. Example: with only [A, B] at
	 * layer 0, null gives {0, 0}.
	 */
	public static int[] findPreviousSitePosition(Class<? extends BaseSite> siteClass)
	{
		int[] result = findSitePosition(siteClass);

		if(result != null)
		{
			if(result[0] < 0 || result[1] < 0)
			{
				return null;
			}

			if(result[0] == currentIndex && result[1] == siteStacks[currentIndex].size() - 1)
			{
				return null;
			}
		}
		else if(currentIndex > -1)
		{
			ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
			if(siteStack.size() > 1)
			{
				result = new int[] {currentIndex, siteStack.size() - 2};
			}
			else if(currentIndex > 0)
			{
				result = new int[] {currentIndex - 1, siteStacks[currentIndex - 1].size() - 1};
			}
		}

		return result;
	}

	/**
	 * Discards the layers above the target. If the target is last in its stack, its page is
	 * entered; otherwise the sites above it are popped and its page is rebuilt.
	 */
	protected static void backToSite(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		isAnimating = true;

		if(context != null)
		{
			int[] position = findPreviousSitePosition(siteClass);
			if(position != null)
			{
				int oldIndex = currentIndex;
				if(callback != null)
				{
					callback.onSitesCleared();
				}

				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				int startType = siteStack.get(siteStack.size() - 1).type;

				for(int i = currentIndex; i > position[0]; i--)
				{
					IPage page = pages[i];
					// Pages in discarded layers are used without a null check, so each must hold a
					// page.
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
					pages[i] = null;

					siteStacks[i].clear();
					currentIndex--;
				}

				siteStack = siteStacks[currentIndex];
				if(position[1] == siteStack.size() - 1)
				{
					IPage page = pages[currentIndex];
					if(callback != null)
					{
						callback.onPageAdded(page, 0);
					}
					page.onEnter(startType, params);
				}
				else
				{
					IPage page = pages[currentIndex];
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
					pages[currentIndex] = null;

					while(siteStack.size() - 1 > position[1])
					{
						siteStack.remove(siteStack.size() - 1);
					}

					BaseSite site = siteStack.get(siteStack.size() - 1);
					IPage newPage = site.createPage(context);
					pages[currentIndex] = newPage;
					if(callback != null)
					{
						callback.onPageAdded(newPage, 0);
					}
					// The rebuilt page uses the params stored in the site, while this call's
					// params reach only onEnter.
					newPage.initPage(site.params);

					// Example: with layer 0 holding [A, B, C], going back to A stays in one layer,
					// so the rebuilt page gets initPage but no onEnter.
					if(oldIndex != currentIndex)
					{
						newPage.onEnter(startType, params);
					}
				}
			}
		}

		isAnimating = false;
		processNextJump();
	}

	/**
	 * Animated form of backToSite that keeps the top page out of the teardown until its animation
	 * ends.
	 */
	protected static void backToSiteAnimated(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder animator)
	{
		isAnimating = true;

		if(context != null)
		{
			final int[] position = findPreviousSitePosition(siteClass);
			if(position != null)
			{
				if(animator != null)
				{
					if(callback != null)
					{
						callback.onBusyChanged(true);
					}

					int oldIndex = currentIndex;
					final IPage oldPage = pages[currentIndex];
					pages[currentIndex] = null;

					ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
					int startType = siteStack.get(siteStack.size() - 1).type;

					for(int i = currentIndex; i > position[0]; i--)
					{
						if(i != oldIndex)
						{
							IPage page = pages[i];
							page.onReload();
							FileCacheMgr.clearPageFiles(page);
							pages[i] = null;
						}

						siteStacks[i].clear();
						currentIndex--;
					}

					IPage newPage;
					siteStack = siteStacks[currentIndex];
					if(position[1] == siteStack.size() - 1)
					{
						newPage = pages[currentIndex];
						if(callback != null)
						{
							callback.onPageAdded(newPage, 0);
						}
						newPage.onEnter(startType, params);
					}
					else
					{
						// When the target is in the top layer, that layer's page is oldPage, which
						// the listener tears down after the animation.
						if(currentIndex != oldIndex)
						{
							IPage page = pages[currentIndex];
							page.onReload();
							FileCacheMgr.clearPageFiles(page);
							pages[currentIndex] = null;
						}

						while(siteStack.size() - 1 > position[1])
						{
							siteStack.remove(siteStack.size() - 1);
						}

						BaseSite site = siteStack.get(siteStack.size() - 1);
						newPage = site.createPage(context);
						pages[currentIndex] = newPage;
						if(callback != null)
						{
							callback.onPageAdded(newPage, 0);
						}
						newPage.initPage(site.params);

						if(oldIndex != currentIndex)
						{
							newPage.onEnter(startType, params);
						}
					}

					animator.animate(oldPage, newPage, new AnimatorHolder.AnimatorListener()
					{
						@Override
						public void onAnimationStart()
						{

						}

						@Override
						public void onAnimationEnd()
						{
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onReload();
								FileCacheMgr.clearPageFiles(oldPage);
								if(callback != null)
								{
									callback.onPageRemoved(oldPage);
								}
							}

							if(callback != null)
							{
								callback.onBusyChanged(false);
							}
							isAnimating = false;
							processNextJump();
						}
					});
				}
				else
				{
					isAnimating = false;
					backToSite(context, siteClass, params);
				}
			}
			else
			{
				isAnimating = false;
				processNextJump();
			}
		}
		else
		{
			isAnimating = false;
			processNextJump();
		}
	}

	/**
	 * Goes back to the site findPreviousSitePosition gives for indexSiteClass and pushes a new
	 * site right above it. Example: with layer 0 holding [A, B, C], class A leaves [A, New], and a
	 * null class turns [A, B] into [A, New].
	 */
	protected static void replaceSite(Context context, Class<? extends BaseSite> indexSiteClass, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		isAnimating = true;

		if(context != null)
		{
			int[] position = findPreviousSitePosition(indexSiteClass);
			if(position != null)
			{
				if(callback != null)
				{
					callback.onSitesCleared();
				}

				// The target layer's page is discarded too, but its stack is only trimmed, not
				// emptied.
				for(int i = currentIndex; i >= position[0]; i--)
				{
					IPage page = pages[i];
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
					pages[i] = null;

					if(i > position[0])
					{
						siteStacks[i].clear();
						currentIndex--;
					}
				}

				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				while(siteStack.size() - 1 > position[1])
				{
					siteStack.remove(siteStack.size() - 1);
				}

				BaseSite site = BaseSite.newSite(siteClass);
				site.params = params;
				siteStack.add(site);

				IPage newPage = site.createPage(context);
				pages[currentIndex] = newPage;
				if(callback != null)
				{
					callback.onPageAdded(newPage, -1);
				}
				newPage.initPage(params);
			}
		}

		isAnimating = false;
		processNextJump();
	}

	/**
	 * Animated form of replaceSite; the top page animates out before being reloaded and removed.
	 */
	protected static void replaceSiteAnimated(Context context, Class<? extends BaseSite> indexSiteClass, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder animator)
	{
		isAnimating = true;

		if(context != null)
		{
			final int[] position = findPreviousSitePosition(indexSiteClass);
			if(position != null)
			{
				if(animator != null)
				{
					if(callback != null)
					{
						callback.onBusyChanged(true);
					}

					int oldIndex = currentIndex;
					final IPage oldPage = pages[currentIndex];
					pages[currentIndex] = null;

					for(int i = currentIndex; i >= position[0]; i--)
					{
						if(i != oldIndex)
						{
							IPage page = pages[i];
							page.onReload();
							FileCacheMgr.clearPageFiles(page);
							pages[i] = null;
						}

						if(i > position[0])
						{
							siteStacks[i].clear();
							currentIndex--;
						}
					}

					ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
					while(siteStack.size() - 1 > position[1])
					{
						siteStack.remove(siteStack.size() - 1);
					}

					BaseSite site = BaseSite.newSite(siteClass);
					site.params = params;
					siteStack.add(site);

					final IPage newPage = site.createPage(context);
					pages[currentIndex] = newPage;
					if(callback != null)
					{
						callback.onPageAdded(newPage, -1);
					}
					newPage.initPage(params);

					animator.animate(oldPage, newPage, new AnimatorHolder.AnimatorListener()
					{
						@Override
						public void onAnimationStart()
						{

						}

						@Override
						public void onAnimationEnd()
						{
							if(oldPage != null)
							{
								oldPage.clearAnimation();
								oldPage.onReload();
								FileCacheMgr.clearPageFiles(oldPage);
								if(callback != null)
								{
									callback.onPageRemoved(oldPage);
								}
							}

							if(callback != null)
							{
								callback.onBusyChanged(false);
							}
							isAnimating = false;
							processNextJump();
						}
					});
				}
				else
				{
					isAnimating = false;
					replaceSite(context, indexSiteClass, siteClass, params);
				}
			}
			else
			{
				isAnimating = false;
				processNextJump();
			}
		}
		else
		{
			isAnimating = false;
			processNextJump();
		}
	}

	/**
	 * Starts the oldest request only when nothing is in progress. Each handler calls back here
	 * when done, synchronously or from its animation listener, so the queue drains one request at
	 * a time.
	 */
	protected static void processNextJump()
	{
		if(!isAnimating)
		{
			if(siteJumpQueue.size() > 0)
			{
				// Removed before dispatch so the handler's own call back here finds the next
				// request.
				SiteJumpData data = siteJumpQueue.remove(0);

				switch(data.type)
				{
					case open:
					{
						OpenData openData = (OpenData)data;
						openSiteAnimated(openData.context, openData.clearBeforeOpen, openData.siteClass, openData.params, openData.animator);
						break;
					}
					case popup:
					{
						PopupData popupData = (PopupData)data;
						openNextSiteAnimated(popupData.context, popupData.siteClass, popupData.params, popupData.animator);
						break;
					}
					case closePopup:
					{
						ClosePopupData closePopupData = (ClosePopupData)data;
						backToAnimated(closePopupData.context, closePopupData.params, closePopupData.depth, closePopupData.animator);
						break;
					}
					case openAndClosePopup:
					{
						OpenAndClosePopupData openAndClosePopupData = (OpenAndClosePopupData)data;
						openSiteWithDepthAnimated(openAndClosePopupData.context, openAndClosePopupData.clearBeforeOpen, openAndClosePopupData.depth, openAndClosePopupData.siteClass, openAndClosePopupData.params, openAndClosePopupData.animator);
						break;
					}
					case backTo:
					{
						BackToData backToData = (BackToData)data;
						backToSiteAnimated(backToData.context, backToData.siteClass, backToData.params, backToData.animator);
						break;
					}
					case backAndOpen:
					{
						BackAndOpenData backAndOpenData = (BackAndOpenData)data;
						replaceSiteAnimated(backAndOpenData.context, backAndOpenData.indexSiteClass, backAndOpenData.siteClass, backAndOpenData.params, backAndOpenData.animator);
						break;
					}
				}
			}
		}
	}
}
