/*
 * Manages page navigation as up to eight stacked levels, indices 0 to 7: each level keeps a list
 * of BaseSite entries in siteStacks and one live IPage in pages, and currentIndex marks the top
 * level. Each navigation operation sets busy, rebuilds pages and site lists, reports to the
 * Callback, and when it finishes (right away, or in an animation-end listener) clears busy and
 * calls processNext to run the next request waiting in jumpQueue. Animated variants keep the
 * outgoing page alive until the AnimatorHolder reports the end, and only then release it with
 * onReload and FileCacheMgr.clearPageFiles. Lifecycle, key and activity-result events are
 * forwarded to the live pages.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.data.BackAndOpenData;
import cn.garmevio.framework2.data.BackToData;
import cn.garmevio.framework2.data.ClosePopupData;
import cn.garmevio.framework2.data.OpenAndClosePopupData;
import cn.garmevio.framework2.data.OpenData;
import cn.garmevio.framework2.data.PopupData;
import cn.garmevio.framework2.data.SiteJumpData;

import java.util.ArrayList;
import java.util.HashMap;

public class Framework2 implements IFramework
{
	/**
	 * Host hooks for attaching and detaching page views; the int passed to onPageShown is -1 or 0,
	 * chosen per operation from the animator's AddType.
	 */
	public static interface Callback
	{
		/**
		 * Called by the non-animated operations, onClose and clearAll after old pages are released
		 * and before a new page is shown.
		 */
		public void onStackChanging();
		/**
		 * Called for each page released by an animated operation, including the outgoing page once
		 * its animation ends.
		 */
		public void onPageRemoved(BasePage page);
		public void onPageShown(BasePage page, int type);
		/**
		 * Receives true before an animated transition starts and false after its end listener has
		 * run.
		 */
		public void onAnimating(boolean isAnimating);
	}

	/**
	 * While true, open queues requests instead of running them; cleared only when the running
	 * operation completes, so a missing animation end leaves the queue stalled.
	 */
	protected boolean busy = false;
	/**
	 * First in, first out: processNext always removes index 0.
	 */
	protected ArrayList<SiteJumpData> jumpQueue = new ArrayList<SiteJumpData> ();
	/**
	 * One list per level, created on first use, so a slot stays null until an operation has
	 * written to that level.
	 */
	protected ArrayList<BaseSite>[] siteStacks = new ArrayList[8];
	/**
	 * Live page for each level; a slot is nulled whenever its page is released or handed to an
	 * animation.
	 */
	protected IPage[] pages = new IPage[8];
	/**
	 * Top level in use, kept between 0 and 7; doPushAnimated refuses to go past 7.
	 */
	protected int currentIndex = 0;
	protected Callback callback = null;

	
	public Framework2(Callback callback)
	{
		setCallback(callback);
	}
	
	/**
	 * Returns the live list, not a copy; it can be null if the top level was never written.
	 */
	public ArrayList<BaseSite> getCurrentSites()
	{
		return siteStacks[currentIndex];
	}
	
	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * 从横向画出页面
	 */
	protected static TranslateAnimation translateX(int type)
	{
		float fromX = 0.0f;
		float toX = 0.0f;
		
		// Bit 1 chooses whether the page leaves (starts at 0) or enters (ends at 0), and bit 4
		// flips the side; type 6 gives 1.0 to 0.0, entering from the right, and type 9 gives 0.0
		// to 1.0, leaving to the right.
		if((type & 1) != 0)
		{
			if((type & 4) != 0)
			{
				fromX = 0.0f;
				toX = -1.0f;
			}
			else
			{
				fromX = 0.0f;
				toX = 1.0f;
			}
		}
		else
		{
			if((type & 4) != 0)
			{
				fromX = 1.0f;
				toX = 0.0f;
			}
			else
			{
				fromX = -1.0f;
				toX = 0.0f;
			}
		}
		// Offsets are fractions of the view's own width, so 1.0 moves it exactly one width
		// sideways.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(350);
		return animation;
	}
	
	/**
	 * 从横向收回页面
	 */
	protected static TranslateAnimation translateXBack(int type)
	{
		float fromX = 0.0f;
		float toX = 0.0f;
		
		// Mirror of translateX with each sign reversed: type 6 enters from the left (-1.0 to 0.0),
		// type 9 leaves to the left, type 5 leaves to the right.
		if((type & 1) != 0)
		{
			if((type & 4) != 0)
			{
				fromX = 0.0f;
				toX = 1.0f;
			}
			else
			{
				fromX = 0.0f;
				toX = -1.0f;
			}
		}
		else
		{
			if((type & 4) != 0)
			{
				fromX = -1.0f;
				toX = 0.0f;
			}
			else
			{
				fromX = 1.0f;
				toX = 0.0f;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(350);
		return animation;
	}
	
	/**
	 * 从竖向收回页面
	 */
	protected static TranslateAnimation translateYBack(int type)
	{
		float fromY = 0.0f;
		float toY = 0.0f;
		
		// Vertical offsets are fractions of the view's height with positive downwards: type 6
		// drops in from above (-1.0 to 0.0), type 9 leaves upwards, type 5 leaves downwards, type
		// 10 rises from below.
		if((type & 1) != 0)
		{
			if((type & 4) != 0)
			{
				fromY = 0.0f;
				toY = 1.0f;
			}
			else
			{
				fromY = 0.0f;
				toY = -1.0f;
			}
		}
		else
		{
			if((type & 4) != 0)
			{
				fromY = -1.0f;
				toY = 0.0f;
			}
			else
			{
				fromY = 1.0f;
				toY = 0.0f;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(350);
		return animation;
	}
	
	/**
	 * 从竖向画出页面
	 */
	protected static TranslateAnimation translateY(int type)
	{
		float fromY = 0.0f;
		float toY = 0.0f;
		
		// Opposite signs to translateYBack: type 6 rises from below (1.0 to 0.0), type 9 leaves
		// downwards, type 5 leaves upwards, type 10 drops in from above.
		if((type & 1) != 0)
		{
			if((type & 4) != 0)
			{
				fromY = 0.0f;
				toY = -1.0f;
			}
			else
			{
				fromY = 0.0f;
				toY = 1.0f;
			}
		}
		else
		{
			if((type & 4) != 0)
			{
				fromY = 1.0f;
				toY = 0.0f;
			}
			else
			{
				fromY = -1.0f;
				toY = 0.0f;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(350);
		return animation;
	}
	
	/**
	 * 渐变画出页面
	 */
	protected static AlphaAnimation fade(int type)
	{
		AlphaAnimation animation = null;
		// Only two bit combinations produce an animation: bit 1 set with bit 4 clear fades out
		// (type 9), bit 1 clear with bit 4 set fades in (type 6); types 5 and 10 return null,
		// which playAnimations treats as no animation for that view.
		if((type & 1) != 0)
		{
			if((type & 4) == 0)
			{
				animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(600);
			}
		}
		else
		{
			if((type & 4) != 0)
			{
				animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(600);
			}
		}
		return animation;
	}
	
	/**
	 * 播放动画
	 */
	protected static void playAnimations(final View oldView, Animation a1, final View newView, Animation a2, final AnimatorHolder.AnimatorListener listener)
	{
		// Adapts the platform listener to the caller's AnimatorListener; repeat events are
		// ignored.
		Animation.AnimationListener al = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				listener.onAnimationEnd();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationStart(Animation animation)
			{
				listener.onAnimationStart();
			}
		};
		// Only one animation carries the listener, so the caller hears the end once: the new
		// view's if it animates, otherwise the old view's. With neither, the end is reported at
		// once, before this method returns, and no start is reported.
		if(a2 != null && newView != null)
		{
			a2.setAnimationListener(al);
		}
		else if(a1 != null && oldView != null)
		{
			a1.setAnimationListener(al);
		}
		else
		{
			al.onAnimationEnd(null);
		}
		
		// Listeners are attached before startAnimation so the start and end of the run both pass
		// through them.
		if(a1 != null && oldView != null)
		{
			oldView.startAnimation(a1);
		}
		if(a2 != null && newView != null)
		{
			newView.startAnimation(a2);
		}
	}
	
	/**
	 * Opens a site without animation, completing synchronously. With clearTask every level from
	 * the top down to 0 is emptied and the stack restarts at level 0; otherwise only the top page
	 * is released and its site list is kept, so the new site is appended to that level's history.
	 * With a null context nothing changes, but the queue is still drained.
	 */
	protected void doOpen(Context context, boolean clearTask, Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		busy = true;
		
		if(context != null)
		{
			//清除整个任务
			if(clearTask)
			{
				IPage page;
				for(int i = currentIndex; i >= 0; i--)
				{
					page = pages[i];
					if(page != null)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);
					}
					// The slot is nulled even when it was already empty, so no stale page survives
					// above level 0.
					pages[i] = null;
					
					ArrayList<BaseSite> siteStack = siteStacks[i];
					if(siteStack != null)
					{
						siteStack.clear();
					}
				}
				if(callback != null) callback.onStackChanging();
				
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
				
				if(callback != null) callback.onStackChanging();
			}
			
			if(siteStacks[currentIndex] == null) siteStacks[currentIndex] = new ArrayList<BaseSite> ();
			
			// The params are kept on the site entry so recreate and back-to-site can rebuild the
			// page later with the same input.
			BaseSite s = BaseSite.newSite(site);
			s.params = params;
			siteStacks[currentIndex].add(s);
			IPage page = s.createPage(context);
			pages[currentIndex] = page;
			// The host receives the page before initPage runs on it.
			if(callback != null) callback.onPageShown(page, -1);
			page.initPage(params);
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Public entry point: while an operation is running the request is stored as OpenData and run
	 * later by processNext in arrival order.
	 */
	@Override
	public void open(Context context, boolean clearTask, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder animator)
	{
		if(busy)
		{
			jumpQueue.add(new OpenData(context, clearTask, site, params, animator));
		}
		else
		{
			openAnimated(context, clearTask, site, params, animator);
		}
	}
	
	/**
	 * Animated open. A null animator falls back to doOpen. Otherwise the new page is created and
	 * shown while the old top page stays alive for the animation and is released only in the end
	 * listener.
	 */
	protected void openAnimated(Context context, boolean clearTask, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder animator)
	{
		busy = true;
		
		if(context != null)
		{
			if(animator == null)
			{
				busy = false;
				
				doOpen(context, clearTask, site, params);
			}
			else
			{
				if(callback != null) callback.onAnimating(true);
				
				// The outgoing page is taken out of its slot first so the clear-task loop skips
				// it; it stays on screen until the animation ends.
				final IPage oldPage = pages[currentIndex];
				pages[currentIndex] = null;
				
				//清除整个任务
				if(clearTask)
				{
					IPage page;
					for(int i = currentIndex; i >= 0; i--)
					{
						page = pages[i];
						if(page != null && page != oldPage)
						{
							page.onReload();
							FileCacheMgr.clearPageFiles(page);

							if(callback != null) callback.onPageRemoved(page);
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
				
				if(siteStacks[currentIndex] == null) siteStacks[currentIndex] = new ArrayList<BaseSite> ();
				
				BaseSite s = BaseSite.newSite(site);
				s.params = params;
				siteStacks[currentIndex].add(s);
				
				final IPage newPage = s.createPage(context);
				pages[currentIndex] = newPage;
				
				if(callback != null)
				{
					// AddType.pre yields 0 and every other add type yields -1.
					int pageType = (animator == null || animator.getAddType() != AnimatorHolder.AddType.pre) ? -1 : 0;
					callback.onPageShown(newPage, pageType);
				}
				
				newPage.initPage(params);
				
				// Until the animator calls onAnimationEnd, busy stays true and open keeps queueing
				// requests.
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
							
							if(callback != null) callback.onPageRemoved(oldPage);
						}
						
						if(callback != null) callback.onAnimating(false);
						busy = false;
						processNext();
					}
				});
			}
		}
		else
		{
			// A null context changes nothing but still drains the queue.
			busy = false;
			processNext();
		}
	}
	
	/**
	 * Pushes a new level on top of the current one. At currentIndex 7 the push is ignored because
	 * the arrays hold only eight levels. The old page stays in its slot underneath, so at the end
	 * of the animation it is only detached (clearAnimation and onPageRemoved), not released.
	 */
	protected void doPushAnimated(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder animator)
	{
		busy = true;
		
		if(context == null || currentIndex >= 7)
		{
			busy = false;
			
			processNext();
		}
		else
		{
			if(callback != null) callback.onAnimating(true);
			
			final IPage oldPage = pages[currentIndex];
			++currentIndex;
			// A page left in the level above is released before that slot is reused.
			IPage page = pages[currentIndex];
			if(page != null)
			{
				page.onReload();
				FileCacheMgr.clearPageFiles(page);
			}
			pages[currentIndex] = null;
			
			if(siteStacks[currentIndex] == null) siteStacks[currentIndex] = new ArrayList<BaseSite> ();
			
			BaseSite s = BaseSite.newSite(site);
			s.params = params;
			siteStacks[currentIndex].add(s);
			final IPage newPage = s.createPage(context);
			pages[currentIndex] = newPage;
			
			if(callback != null)
			{
				int pageType = (animator == null || animator.getAddType() != AnimatorHolder.AddType.pre) ? -1 : 0;
				callback.onPageShown(newPage, pageType);
			}
			
			newPage.initPage(params);
			
			AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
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

						if(callback != null) callback.onPageRemoved(oldPage);
					}

					if(callback != null) callback.onAnimating(false);
					busy = false;
					processNext();
				}
			};
			// Without an animator the end bookkeeping runs immediately, inside this call.
			if(animator != null)
			{
				animator.animate(oldPage, newPage, listener);
			}
			else
			{
				listener.onAnimationEnd();
			}
		}
	}
	
	/**
	 * Pops nums levels without animation; nums of 0 or less means back to level 0. Example:
	 * currentIndex 3 and nums 2 give startIndex 1, so levels 3 and 2 are released and level 1
	 * becomes the top. Nothing happens at level 0 or when nums exceeds currentIndex.
	 */
	protected void doBack(Context context, HashMap<String, Object> params, int nums)
	{
		busy = true;
		
		if(context != null)
		{
			if(currentIndex > 0 && currentIndex >= nums)
			{
				if(nums <= 0) nums = currentIndex;
				
				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				// The leaving site's type is read before its list is cleared and is handed to the
				// revealed page; the top list must not be empty here.
				int oldAction = ((BaseSite)siteStack.get(siteStack.size() - 1)).type;
				
				//回退nums级
				IPage page;
				int startIndex = currentIndex - nums;
				for(int i = currentIndex; i > startIndex; i--)
				{
					page = pages[i];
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
				if(callback != null) callback.onStackChanging();
				
				currentIndex = startIndex;
				
				page = pages[currentIndex];
				if(page != null)
				{
					if(callback != null) callback.onPageShown(page, 0);
					
					// The revealed page gets onExit and then onEnter, both with the leaving site's
					// type and the caller's params.
					page.onExit(oldAction, params);
					page.onEnter(oldAction, params);
				}
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Animated pop with the same guards as doBack. The top page is kept for the animation, while
	 * the levels strictly between it and the target are released at once. Example: currentIndex 3
	 * and nums 2 release only level 2, animate level 3 out and reveal level 1.
	 */
	protected void doBackAnimated(Context context, HashMap<String, Object> params, int nums, AnimatorHolder animator)
	{
		busy = true;
		
		if(context == null || currentIndex <= 0 || currentIndex < nums)
		{
			busy = false;

			processNext();
		}
		else
		{
			if(nums <= 0) nums = currentIndex;
			
			if(animator == null)
			{
				busy = false;
				
				doBack(context, params, nums);
			}
			else
			{
				if(callback != null) callback.onAnimating(true);
				
				final IPage oldPage = pages[currentIndex];
				pages[currentIndex] = null;
				
				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				int oldAction = siteStack.get(siteStack.size() - 1).type;
				siteStack.clear();
				
				//回退nums级
				IPage page;
				int startIndex = currentIndex - nums;
				for(int i = currentIndex - 1; i > startIndex; i--)
				{
					page = pages[i];
					if(page != null)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);

						if(callback != null) callback.onPageRemoved(page);
					}
					pages[i] = null;
					
					siteStack = siteStacks[i];
					if(siteStack != null)
					{
						siteStack.clear();
					}
				}
				
				currentIndex = startIndex;
				
				page = pages[startIndex];
				if(page != null)
				{
					if(callback != null)
					{
						// For back navigation the default is 0; only AddType.last yields -1.
						int pageType = (animator == null || animator.getAddType() != AnimatorHolder.AddType.last) ? 0 : -1;
						callback.onPageShown(page, pageType);
					}
					page.onExit(oldAction, params);
					page.onEnter(oldAction, params);
				}
				
				// The revealed page can be null when that level has no live page; the animator
				// then receives a null new view.
				animator.animate(oldPage, page, new AnimatorHolder.AnimatorListener()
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

							if(callback != null) callback.onPageRemoved(oldPage);
						}
						
						if(callback != null) callback.onAnimating(false);

						busy = false;

						processNext();
					}
				});
			}
		}
	}
	
	/**
	 * Replaces pages without animation: levels from the top down to currentIndex minus index are
	 * released, and lists above that level are cleared. The new site is then appended to that
	 * level's kept list. Example: currentIndex 3 and index 1 give level 2, whose page is replaced
	 * while its history stays.
	 */
	protected void doPopTo(Context context, boolean clearTask, int index, Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		busy = true;
		
		// With a null context, level 0, or an index beyond the top, the request becomes a plain
		// doOpen when index still fits, and does nothing when it does not.
		if(context == null || currentIndex <= 0 || currentIndex < index)
		{
			if(currentIndex >= index)
			{
				busy = false;
				
				doOpen(context, clearTask, site, params);
				
				return;
			}
		}
		else
		{
			if(clearTask)
			{
				busy = false;
				
				doOpen(context, clearTask, site, params);
				
				return;
			}
			else
			{
				// An index of 0 or less means replace from level 0.
				if(index <= 0) index = currentIndex;
				
				int startIndex = currentIndex - index;
				
				IPage page;
				for(int i = currentIndex; i >= startIndex; i--)
				{
					page = pages[i];
					if(page != null)
					{
						page.onReload();
						FileCacheMgr.clearPageFiles(page);
					}
					pages[i] = null;
					
					if(i > startIndex)
					{
						ArrayList<BaseSite> siteStack = siteStacks[i];
						if(siteStack != null)
						{
							siteStack.clear();
						}
					}
				}
				if(callback != null) callback.onStackChanging();
				
				currentIndex = startIndex;
				
				if(siteStacks[currentIndex] == null) siteStacks[currentIndex] = new ArrayList<BaseSite> ();
				
				BaseSite s = BaseSite.newSite(site);
				s.params = params;
				siteStacks[currentIndex].add(s);
				page = s.createPage(context);
				pages[currentIndex] = page;
				if(callback != null) callback.onPageShown(page, -1);
				page.initPage(params);
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Animated form of doPopTo. The fallbacks go through open, so the queue rules apply, and a
	 * null animator goes to doPopTo. Otherwise the old top page is animated out and released at
	 * the end, as in openAnimated.
	 */
	protected void doPopToAnimated(Context context, boolean clearTask, int index, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder animator)
	{
		busy = true;
		
		if(context == null || currentIndex <= 0 || currentIndex < index)
		{
			if(currentIndex >= index)
			{
				busy = false;
				
				// busy was cleared just before, so open runs immediately instead of queueing this
				// request behind itself.
				open(context, clearTask, site, params, animator);
				
				return;
			}
		}
		else
		{
			if(clearTask)
			{
				busy = false;
				
				open(context, clearTask, site, params, animator);
				
				return;
			}
			else
			{
				if(index <= 0) index = currentIndex;
				
				if(animator == null)
				{
					busy = false;
					
					doPopTo(context, clearTask, index, site, params);
					
					return;
				}
				else
				{
					if(callback != null) callback.onAnimating(true);
					
					final IPage oldPage = pages[currentIndex];
					pages[currentIndex] = null;
					
					int startIndex = currentIndex - index;
					
					IPage page;
					for(int i = currentIndex; i >= startIndex; i--)
					{
						page = pages[i];
						if(page != null && page != oldPage)
						{
							page.onReload();
							FileCacheMgr.clearPageFiles(page);

							if(callback != null) callback.onPageRemoved(page);
						}
						pages[i] = null;
						
						if(i > startIndex)
						{
							ArrayList<BaseSite> siteStack = siteStacks[i];
							if(siteStack != null)
							{
								siteStack.clear();
							}
						}
					}
					
					currentIndex = startIndex;
					
					if(siteStacks[currentIndex] == null) siteStacks[currentIndex] = new ArrayList<BaseSite> ();
					
					BaseSite s = BaseSite.newSite(site);
					s.params = params;
					siteStacks[currentIndex].add(s);
					final IPage newPage = s.createPage(context);
					pages[currentIndex] = newPage;
					
					if(callback != null)
					{
						int pageType =  (animator == null || animator.getAddType() != AnimatorHolder.AddType.pre) ? -1 : 0;
						callback.onPageShown(newPage, pageType);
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

								if(callback != null) callback.onPageRemoved(oldPage);
							}
							
							if(callback != null) callback.onAnimating(false);

							busy = false;

							processNext();
						}
					});
					
					return;
				}
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Searches from the top level down, and within each list from its last entry back, so the most
	 * recent match wins. It returns {level, position}, or {-1, -1} when nothing matches, and null
	 * only for a null site. Classes must match exactly, so subclasses are not found.
	 */
	public int[] findSite(Class<? extends BaseSite> site)
	{
		int[] position = null;
		
		if(site != null)
		{
			position = new int[]{-1, -1};
			ArrayList<BaseSite> siteStack;
			for(int i = currentIndex; i >= 0; i--)
			{
				siteStack = siteStacks[i];
				if(siteStack != null)
				{
					for(int j = siteStack.size() - 1; j >= 0; j--)
					{
						if(siteStack.get(j).getClass().equals(site))
						{
							position[0] = i;
							position[1] = j;
							return position;
						}
					}
				}
			}
		}
		
		return position;
	}
	
	/**
	 * Finds where back navigation should land. For a named site it returns null when the site is
	 * absent or is the current top entry. For a null site it returns the entry just below the top:
	 * the previous entry in the same list, or the last entry of the level below. Example: top list
	 * size 1 at level 2 gives {1, last of level 1}.
	 */
	public int[] findBackSite(Class<? extends BaseSite> site)
	{
		int[] position = findSite(site);
		
		if(position != null)
		{
			if(position[0] < 0 || position[1] < 0 || (position[0] == currentIndex && position[1] == siteStacks[currentIndex].size() - 1))
				position = null;
		}
		else
		{
			if(currentIndex > -1)
			{
				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				if(siteStack.size() > 1)
				{
					position = new int[]{currentIndex, siteStack.size() - 2};
				}
				else if(currentIndex > 0)
				{
					position = new int[]{currentIndex - 1, siteStacks[currentIndex - 1].size() - 1};
				}
			}
		}
		
		return position;
	}
	
	/**
	 * Goes back to an earlier site without animation, using findBackSite to choose the target. If
	 * the target is the last entry of its level, the existing page is revealed; otherwise that
	 * level's page is rebuilt from the target entry's stored params after the later entries are
	 * trimmed. Each popped level must hold a live page and a list.
	 */
	protected void doBackToSite(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params)
	{
		busy = true;
		
		if(context != null)
		{
			int[] position = findBackSite(site);
			
			if(position != null)
			{
				int oldIndex = currentIndex;
				
				if(callback != null) callback.onStackChanging();
				
				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				int oldAction = siteStack.get(siteStack.size() - 1).type;
				
				for(int i = currentIndex; i > position[0]; i--)
				{
					IPage page = pages[i];
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
					pages[i] = null;

					siteStacks[i].clear();
					
					--currentIndex;
				}
				
				siteStack = siteStacks[currentIndex];
				if(position[1] == siteStack.size() - 1)
				{
					IPage page = pages[currentIndex];

					if(callback != null) callback.onPageShown(page, 0);
					
					page.onExit(oldAction, params);
					page.onEnter(oldAction, params);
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
					BaseSite s = (BaseSite)siteStack.get(siteStack.size() - 1);
					page = s.createPage(context);
					pages[currentIndex] = page;

					if(callback != null) callback.onPageShown(page, 0);
					
					page.onExit(oldAction, params);
					page.initPage(s.params);
					// onEnter is sent only when whole levels were popped; a rebuild inside the
					// same level gets just onExit and initPage.
					if(oldIndex != currentIndex) page.onEnter(oldAction, params);
				}
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Animated form of doBackToSite: the current top page is removed from its slot and kept for
	 * the animation, and it is released in the end listener.
	 */
	protected void doBackToSiteAnimated(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder animator)
	{
		busy = true;
		
		if(context != null)
		{
			int[] position = findBackSite(site);
			
			if(position != null)
			{
				if(animator == null)
				{
					busy = false;
					
					doBackToSite(context, site, params);
					
					return;
				}
				else
				{
					if(callback != null) callback.onAnimating(true);
					
					int oldIndex = currentIndex;
					final IPage oldPage = pages[currentIndex];
					pages[currentIndex] = null;
					
					ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
					int oldAction = siteStack.get(siteStack.size() - 1).type;

					for(int i = currentIndex; i > position[0]; i--)
					{
						// The old top page is skipped here because it must survive until the
						// animation finishes.
						if(i != oldIndex)
						{
							IPage page = pages[i];
							page.onReload();
							FileCacheMgr.clearPageFiles(page);
							pages[i] = null;
						}
						
						siteStacks[i].clear();
						
						--currentIndex;
					}
					
					siteStack = siteStacks[currentIndex];
					IPage newPage;
					if(position[1] == siteStack.size() - 1)
					{
						newPage = pages[currentIndex];

						if(callback != null)
						{
							int pageType = (animator == null || animator.getAddType() != AnimatorHolder.AddType.last) ? 0 : -1;
							callback.onPageShown(newPage, pageType);
						}

						newPage.onExit(oldAction, params);
						newPage.onEnter(oldAction, params);
					}
					else
					{
						// When the target lies in the same level, that level's page is the
						// animated old page and must not be released early.
						if(currentIndex != oldIndex)
						{
							newPage = pages[currentIndex];
							newPage.onReload();
							FileCacheMgr.clearPageFiles(newPage);
							pages[currentIndex] = null;
						}

						while(siteStack.size() - 1 > position[1])
						{
							siteStack.remove(siteStack.size() - 1);
						}
						BaseSite s = (BaseSite)siteStack.get(siteStack.size() - 1);
						newPage = s.createPage(context);
						pages[currentIndex] = newPage;

						if(callback != null)
						{
							int pageType = (animator == null || animator.getAddType() != AnimatorHolder.AddType.last) ? 0 : -1;
							callback.onPageShown(newPage, pageType);
						}

						newPage.onExit(oldAction, params);
						newPage.initPage(s.params);
						if(oldIndex != currentIndex) newPage.onEnter(oldAction, params);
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

								if(callback != null) callback.onPageRemoved(oldPage);
							}
							
							if(callback != null) callback.onAnimating(false);

							busy = false;

							processNext();
						}
					});
					
					return;
				}
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Goes back to a target site and opens a new site right after it, without animation. Pages
	 * from the top down to the target level are released, lists above that level are cleared, and
	 * the target list is trimmed to end at the target. Example: target {1, 2} from level 2 keeps
	 * three entries at level 1 and appends the new site as the fourth.
	 */
	protected void doBackAndOpen(Context context, Class<? extends BaseSite> backTo, Class<? extends BaseSite> openSite, HashMap<String, Object> openParams)
	{
		busy = true;
		
		if(context != null)
		{
			int[] position = findBackSite(backTo);
			
			if(position != null)
			{
				if(callback != null) callback.onStackChanging();
				
				for(int i = currentIndex; i >= position[0]; i--)
				{
					IPage page = pages[i];
					page.onReload();
					FileCacheMgr.clearPageFiles(page);
					pages[i] = null;
					
					if(i > position[0])
					{
						siteStacks[i].clear();
						
						--currentIndex;
					}
				}
				
				ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
				while(siteStack.size() - 1 > position[1])
				{
					siteStack.remove(siteStack.size() - 1);
				}
				
				BaseSite s = BaseSite.newSite(openSite);
				s.params = openParams;
				siteStack.add(s);
				IPage page = s.createPage(context);
				pages[currentIndex] = page;

				if(callback != null) callback.onPageShown(page, -1);
				
				page.initPage(openParams);
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Animated form of doBackAndOpen: the old top page is kept out of the release loop and freed
	 * when its animation ends.
	 */
	protected void doBackAndOpenAnimated(Context context, Class<? extends BaseSite> backTo, Class<? extends BaseSite> openSite, HashMap<String, Object> openParams, AnimatorHolder animator)
	{
		busy = true;
		
		if(context != null)
		{
			int[] position = findBackSite(backTo);
			
			if(position != null)
			{
				if(animator == null)
				{
					busy = false;
					
					doBackAndOpen(context, backTo, openSite, openParams);
					
					return;
				}
				else
				{
					if(callback != null) callback.onAnimating(true);
					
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
							
							--currentIndex;
						}
					}
					
					ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
					while(siteStack.size() - 1 > position[1])
					{
						siteStack.remove(siteStack.size() - 1);
					}
					
					BaseSite s = BaseSite.newSite(openSite);
					s.params = openParams;
					siteStack.add(s);
					final IPage newPage = s.createPage(context);
					pages[currentIndex] = newPage;

					if(callback != null)
					{
						int pageType = (animator == null || animator.getAddType() != AnimatorHolder.AddType.pre) ? -1 : 0;
						callback.onPageShown(newPage, pageType);
					}
					
					newPage.initPage(openParams);
					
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

								if(callback != null) callback.onPageRemoved(oldPage);
							}
							
							if(callback != null) callback.onAnimating(false);

							busy = false;

							processNext();
						}
					});
					
					return;
				}
			}
		}
		
		busy = false;
		
		processNext();
	}
	
	/**
	 * Runs at most one queued request and only when idle; each operation calls back here when it
	 * finishes, so the queue drains one request at a time, recursively for synchronous operations.
	 */
	protected void processNext()
	{
		if(!busy && jumpQueue.size() > 0)
		{
			SiteJumpData data = jumpQueue.remove(0);
			switch(data.type)
			{
				case backAndOpen:
				{
					BackAndOpenData _data = (BackAndOpenData)data;
					doBackAndOpenAnimated(_data.context, _data.backTo, _data.openSite, _data.openParams, _data.animator);
				}
				break;
				case backTo:
				{
					BackToData _data = (BackToData)data;
					doBackToSiteAnimated(_data.context, _data.site, _data.params, _data.animator);
				}
				break;
				case closePopup:
				{
					ClosePopupData _data = (ClosePopupData)data;
					doBackAnimated(_data.context, _data.params, _data.nums, _data.animator);
				}
				break;
				case open:
				{
					OpenData _data = (OpenData)data;
					openAnimated(_data.context, _data.clearTask, _data.site, _data.params, _data.animator);
				}
				break;
				case openAndClosePopup:
				{
					OpenAndClosePopupData _data = (OpenAndClosePopupData)data;
					doPopToAnimated(_data.context, _data.clearTask, _data.nums, _data.site, _data.params, _data.animator);
				}
				break;
				case popup:
				{
					PopupData _data = (PopupData)data;
					doPushAnimated(_data.context, _data.site, _data.params, _data.animator);
				}
				break;
			}
		}
	}
	
	/* 生命周期函数 */
	@Override
	public void recreate(Context context, Bundle savedInstanceState)
	{
		// Rebuilds only the top level's page, from the last site entry and its saved params; the
		// lower levels keep whatever pages they hold.
		ArrayList<BaseSite> siteStack = siteStacks[currentIndex];
		if(siteStack != null)
		{
			int count = siteStack.size();
			if(count > 0)
			{
				BaseSite s = (BaseSite)siteStack.get(count - 1);
				IPage page = s.createPage(context);
				pages[currentIndex] = page;

				if(callback != null) callback.onPageShown(page, -1);
				
				page.initPage(s.params);
			}
		}
		
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onStart(Context context)
	{
		// Like the other lifecycle forwarders, it walks from level 0 up to currentIndex and skips
		// empty slots.
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onStart();
		}
	}

	@Override
	public void onStop(Context context)
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onStop();
		}
	}

	@Override
	public void onSaveState(Bundle outState)
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onSaveState(outState);
		}
	}

	@Override
	public void onResume(Context context)
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onResume();
		}
	}

	@Override
	public void onPause(Context context)
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onPause();
		}
	}

	@Override
	public void onRestoreState(Bundle savedState)
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onRestoreState(savedState);
		}
	}

	@Override
	public void onDestroy(Context context)
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null) page.onDestroy();
		}
	}

	@Override
	public void onClose(Context context)
	{
		// Releases and closes every live page and resets to level 0. Level 0's site list is kept,
		// so a later recreate can rebuild its last page; the callback is dropped, so further
		// notifications are skipped until setCallback.
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null)
			{
				page.onReload();
				FileCacheMgr.clearPageFiles(page);
				page.onClose();
			}
		}
		if(callback != null) callback.onStackChanging();
		
		currentIndex = 0;
		
		for(int i = 0; i < 8; i++)
		{
			pages[i] = null;
			if(i != 0)
			{
				ArrayList<BaseSite> siteStack = siteStacks[i];
				if(siteStack != null)
				{
					siteStack.clear();
				}
			}
		}
		
		callback = null;
	}
	
	/**
	 * Same as onClose, except level 0's site list is cleared too, so nothing remains to recreate.
	 */
	public void clearAll()
	{
		IPage page;
		for(int i = 0; i <= currentIndex; i++)
		{
			page = pages[i];
			if(page != null)
			{
				page.onReload();
				FileCacheMgr.clearPageFiles(page);
				page.onClose();
			}
		}
		if(callback != null) callback.onStackChanging();
		
		currentIndex = 0;
		
		for(int i = 0; i < 8; i++)
		{
			pages[i] = null;
			
			ArrayList<BaseSite> siteStack = siteStacks[i];
			if(siteStack != null)
			{
				siteStack.clear();
			}
		}
		
		callback = null;
	}
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		// Only the top page sees key events; with no live top page the key is reported unhandled.
		IPage page = pages[currentIndex];
		if(page != null) return page.handleKeyDown(keyCode, event);
		return false;
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		IPage page = pages[currentIndex];
		if(page != null) return page.handleKeyUp(keyCode, event);
		return false;
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean result = false;
		IPage page;
		// Offers the result from the top level downward and stops at the first page that returns
		// true.
		for(int i = currentIndex; -1 < i; --i)
		{
			page = pages[i];
			if(page != null)
			{
				result = page.handleActivityResult(requestCode, resultCode, data);
				if(result)
				{
					break;
				}
			}
		}
		return result;
	}
}
