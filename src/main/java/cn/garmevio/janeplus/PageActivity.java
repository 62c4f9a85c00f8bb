/*
 * Runs a single-activity page system in which each page is an IPage view placed in stacked
 * FrameLayouts inside one content frame: a page layer, a snapshot layer, a pop layer and a debug
 * overlay. A history of page ids (pageIds), with optional arguments per id (pageArgs), drives
 * showing, replacing and going back; subclasses create the page objects and handle attach, back
 * and exit hooks. Pop pages stack in popRecords above the current page, and topPage, or topTabPage
 * in tab mode, is the page that receives forwarded lifecycle, key, back and activity-result calls.
 * Tab switches and pending-pop closes capture the page layer into a bitmap shown on the snapshot
 * layer and run optional enter and exit animations; the snapshot is freed once the animation flags
 * allow it. A broadcast receiver feeds debug log and memory text into the overlay, whose radio
 * buttons switch the API environment.
 */
package cn.garmevio.janeplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.ConfigIni;
import cn.garmevio.config.Configure;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class PageActivity extends Activity {

	/**
	 * Root view set as the content view; its children are added in z-order, so later layers draw
	 * above earlier ones.
	 */
	protected FrameLayout			contentFrame;

	/**
	 * Holds the current page or tab view; emptied with removeAllViews whenever that page is
	 * replaced.
	 */
	FrameLayout						pageLayer;
	/**
	 * Sits above pageLayer and shows a captured image of the outgoing page while a transition
	 * runs.
	 */
	FrameLayout						snapshotLayer;
	/**
	 * Bitmap drawn as snapshotLayer's background; it is recycled before a new capture and again
	 * when a transition finishes, so at most one is held.
	 */
	Bitmap							snapshot;

	/**
	 * Overlay holding pop page views; it is GONE whenever every pop has been closed.
	 */
	FrameLayout						popLayer;

	private Context					context;

	/**
	 * Chooses whether the activity callbacks below are forwarded to topTabPage (true) or to
	 * topPage (false).
	 */
	private boolean					tabMode = false;

	/**
	 * -1 means no page; showPageWithArgs copies currentPageId here on every call, even when the
	 * page does not change.
	 */
	private int						previousPageId = -1;
	private int						currentPageId = -1;
	private TabPageRecord			pendingTabRecord = null;
	/**
	 * Tab last switched to by switchTab; a target tab with the same pageId is skipped.
	 */
	private TabPageRecord			currentTab = null;
	/**
	 * currentPage is the page in pageLayer, while topPage is the page receiving lifecycle calls:
	 * the top pop page while pops are shown, otherwise currentPage.
	 */
	protected IPage					currentPage = null;
	/**
	 * The same pairing for tab mode: the tab page in pageLayer, and the page above it that
	 * receives forwarded calls.
	 */
	protected IPage 				currentTabPage = null;
	protected IPage					topPage = null;
	protected IPage					topTabPage = null;

	/**
	 * Most recently shown pop page, i.e. the last entry of popRecords; null when no pop is shown.
	 */
	private IPage 					popPage = null;
	/**
	 * Pop record that closePendingPops removes next; it only acts when this record is contained in
	 * pendingPops.
	 */
	PopPageRecord 					pendingPop = null;
	
	/**
	 * Debug overlay widgets, created hidden in onCreate and shown by setDebugVisible.
	 */
	protected TextView				debugToggle = null;
	protected RadioGroup			envGroup = null;
	protected RadioButton			betaButton = null;
	protected RadioButton			prodButton = null;
	protected TextView				memoryText = null;
	protected TextView				debugLogText = null;
	
	/**
	 * Main-thread handler used to defer cleanup until after animation callbacks return.
	 */
	Handler							handler = new Handler(Looper.getMainLooper());

	/**
	 * Set by animation start callbacks and cleared at their end; a snapshot is freed only when
	 * neither flag is set, and handleTabBack ignores back presses while either is set.
	 */
	boolean							enterAnimating = false;
	boolean							exitAnimating = false;

	/**
	 * Reinitializes APIConfig for the checked environment and saves the choice through Configure;
	 * any button whose text is not "beta" selects "prod".
	 */
	private RadioGroup.OnCheckedChangeListener envChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i)
		{
			RadioButton rb = (RadioButton)radioGroup.findViewById(i);
			String uid = Utils.getAppVersion(context);
			APIConfig.reset();
			if(rb.getText().toString().equals("beta")){
				APIConfig.init(context, uid, "beta");
				ConfigIni.environment = "beta";
				Configure.setDebugApiVersion(ConfigIni.environment);
			} else {
				APIConfig.init(context, uid, "prod");
				ConfigIni.environment = "prod";
				Configure.setDebugApiVersion(ConfigIni.environment);
			}
		}
	};
	
	/**
	 * Pop record being animated away; when its exit animation ends (or at once without one) its
	 * page is paused, stopped, closed and removed from popLayer.
	 */
	PopPageRecord 					removingPop = null;

	/**
	 * Page history with the newest id last; pushPageId keeps each id at most once.
	 */
	protected ArrayList<Integer>	pageIds = new ArrayList<Integer>();
	/**
	 * Stack of tab records read by popTabRecord, newest last.
	 */
	protected ArrayList<TabPageRecord> tabRecords = new ArrayList<TabPageRecord>();
	/**
	 * Stack of shown pop pages, newest last; the last record's page equals popPage.
	 */
	protected ArrayList<PopPageRecord> popRecords = new ArrayList<PopPageRecord>();
	protected ArrayList<PopPageRecord> pendingPops = new ArrayList<PopPageRecord>();

	/**
	 * Arguments per page id, read by restorePage and switchTab, stored only when a show or replace
	 * call passes restart = true.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object[]> pageArgs = new HashMap<Integer, Object[]>();
	private HashMap<Integer, Object[]> cachedArgs = new HashMap<Integer, Object[]>();

	/**
	 * Null while unregistered, which keeps registerDebugReceiver and unregisterDebugReceiver from
	 * acting twice.
	 */
	private DebugReceiver			debugReceiver = null;

	/**
	 * Builds the layer hierarchy in code; the addView order sets stacking as page layer, snapshot
	 * layer, pop layer, then the debug column on top.
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		// Kept so the anonymous listeners and the receiver methods can reach the activity as a
		// Context.
		context = this;

		FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentFrame = new FrameLayout(context);
		contentFrame.setBackgroundColor(0xffffffff);
		setContentView(contentFrame, contentLp);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		pageLayer = new FrameLayout(context);
		contentFrame.addView(pageLayer, flp);

		FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		snapshotLayer = new FrameLayout(context);
		contentFrame.addView(snapshotLayer, slp);
		// Hidden until a transition captures a snapshot into it.
		snapshotLayer.setVisibility(View.GONE);

		FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		popLayer = new FrameLayout(context);
		contentFrame.addView(popLayer, plp);
		// Hidden until showTaggedPopPage adds the first pop view.
		popLayer.setVisibility(View.GONE);

		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout debugLayout = new LinearLayout(context);
		debugLayout.setOrientation(LinearLayout.VERTICAL);
		// Debug column is added last so it draws above any page or pop.
		contentFrame.addView(debugLayout, llp);

		FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		debugToggle = new TextView(context);
		debugLayout.addView(debugToggle, tlp);
		debugToggle.setText("调试");
		debugToggle.setTextColor(0xffff0000);
		debugToggle.setVisibility(View.GONE);

		FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		envGroup = new RadioGroup(context);
		debugLayout.addView(envGroup, glp);
		envGroup.setOrientation(RadioGroup.HORIZONTAL);
		// Listener is attached before the buttons are added; later checks from setDebugVisible or
		// the user go through it.
		envGroup.setOnCheckedChangeListener(envChangeListener);
		envGroup.setVisibility(View.GONE);

		betaButton = new RadioButton(context);
		betaButton.setText("beta");
		envGroup.addView(betaButton);

		prodButton = new RadioButton(context);
		prodButton.setText("prod");
		envGroup.addView(prodButton);

		FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		memoryText = new TextView(this);
		debugLayout.addView(memoryText, mlp);
		memoryText.setTextColor(0xff0000ff);
		// Memory line is one line and is replaced on each broadcast, unlike the log below, which
		// is appended to.
		memoryText.setMaxLines(1);
		memoryText.setVisibility(View.GONE);

		FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		debugLogText = new TextView(this);
		debugLayout.addView(debugLogText, dlp);
		debugLogText.setTextColor(0xff0000ff);
		debugLogText.setMaxLines(40);
		// Log keeps 40 visible lines and scrolls through the rest inside the TextView.
		debugLogText.setMovementMethod(ScrollingMovementMethod.getInstance());
		debugLogText.setVisibility(View.GONE);

		// Paired with unregisterDebugReceiver in onDestroy.
		registerDebugReceiver();
	}

	/**
	 * Showing reapplies the saved debug environment before showing the widgets; hiding only
	 * changes visibility and leaves APIConfig as it is.
	 */
	public void setDebugVisible(boolean bVisible)
	{
		if(bVisible){
			// A non-empty saved debug environment overrides ConfigIni.environment; an empty or
			// null one keeps the current value.
			ConfigIni.environment = !TextUtils.isEmpty(Configure.getDebugApiVersion()) ? Configure.getDebugApiVersion() : ConfigIni.environment;
			String dtu = Utils.getAppVersion(this.context);
			APIConfig.reset();
			APIConfig.init(this.context, dtu, ConfigIni.environment);
			debugToggle.setVisibility(View.VISIBLE);
			memoryText.setVisibility(View.VISIBLE);
			debugLogText.setVisibility(View.VISIBLE);
			envGroup.setVisibility(View.VISIBLE);
			// If this changes which button is checked, envGroup's listener runs and reinitializes
			// APIConfig again for the same environment.
			if(ConfigIni.environment.equals("beta")){
				betaButton.setChecked(true);
			} else {
				prodButton.setChecked(true);
			}
			// The toggle label hides or shows the log and environment buttons together; memoryText
			// stays visible.
			debugToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(debugLogText.getVisibility() == View.VISIBLE){
						debugLogText.setVisibility(View.GONE);
						envGroup.setVisibility(View.GONE);
					} else {
						debugLogText.setVisibility(View.VISIBLE);
						envGroup.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			debugToggle.setVisibility(View.GONE);
			memoryText.setVisibility(View.GONE);
			debugLogText.setVisibility(View.GONE);
			envGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a page without restart, so no arguments are stored.
	 */
	public IPage showPage(int pageId, boolean saveToHistory){
		return showPageWithArgs(pageId, saveToHistory, false, null);
	}

	/**
	 * Returns currentPage, which stays unchanged when pageId is -1 or already current.
	 */
	public IPage showPageWithArgs(int pageId, boolean saveToHistory, boolean restart, Object[] args){
		IPage ret = null;

		previousPageId = currentPageId;

		if (pageId != -1){
			if (pageId != currentPageId) {
				// The old page is closed and its view removed before the new one is attached, so
				// pageLayer holds one page at a time.
				if (currentPage != null){
					currentPage.onClose();
					pageLayer.removeAllViews();
				}

				// When saveToHistory is false the id becomes current without entering pageIds, so
				// the back methods later skip it.
				if (saveToHistory){
					pushPageId(pageId);
				}
				currentPageId = pageId;

				View view = (View) getPageById(pageId);
				// Focus moves to the page layer so key events reach the new page.
				pageLayer.setFocusable(true);
				pageLayer.setFocusableInTouchMode(true);
				pageLayer.requestFocus();

				if (view != null){
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					pageLayer.addView(view, lp);

					currentPage = (IPage) view;
					// While a pop covers the page, topPage keeps pointing at the pop; closing the
					// pops later sets topPage back to currentPage.
					if (popPage == null){
						topPage = currentPage;
					}

					// Arguments are stored only on restart; otherwise args already stored for this
					// id are kept.
					if (restart){
						putPageArgs(pageId, args);
					}
				}
			}
		}
		ret = currentPage;

		return ret;
	}
	/**
	 * Closes every pop, then returns to the oldest page in the history; returns false only when
	 * the history is empty.
	 */
	public boolean goBack(){
		if(popPage != null)
		{
			closePopPages();
		}

		boolean ret = false;

		// popAllPageIds empties the history and returns its first id, e.g. [3, 7, 9] gives 3 and
		// leaves an empty list.
		int pageId = popAllPageIds();
		if (pageId != -1){
			onPrepareBack();

			// Restore runs before clearPageArgs, so the restored page still gets its stored
			// arguments.
			restorePage(pageId);
			clearPageArgs();

			ret = true;
		}

		return ret;
	}

	/**
	 * The drawing cache is copied because it is destroyed right after. On OutOfMemoryError the
	 * copy is retried through Utils.resizeBitmap. Returns null when there is no usable cache.
	 */
	public Bitmap captureBitmap(View v){
		Bitmap bmp = null;

		v.setDrawingCacheEnabled(true);
		if (v != null){
			v.buildDrawingCache();
			Bitmap tmp = v.getDrawingCache();
			if (tmp != null && !tmp.isRecycled()) {
				try {
					bmp = tmp.copy(Bitmap.Config.ARGB_8888, true);
				} catch (OutOfMemoryError e) {
					bmp = Utils.resizeBitmap(tmp, tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
				}
			}

			// Disabling and destroying the cache drops the view's own bitmap once the copy has
			// been made.
			v.setDrawingCacheEnabled(false);
			v.destroyDrawingCache();
		}

		return bmp;
	}

	/**
	 * Recreates a page through the subclass with its stored arguments, then calls onRestore;
	 * pageIds is not changed here.
	 */
	protected void restorePage(int pageId){
		Object[] args = getPageArgs(pageId);
		IPage page = createPage(pageId, args);
		if (page != null){
			page.onRestore();
		}
	}
	/**
	 * A shown pop takes precedence: only the top pop is closed and true is returned. Otherwise
	 * returns false without navigating when the current id is in pageIds (the parameter).
	 */
	public boolean goBackUnlessIn(int[] pageIds){
		boolean ret = false;
		if(popPage != null)
		{
			closeCurrentPopPage();
			ret = true;
		}else {
			if (pageIds != null && pageIds.length != 0) {
				for (int id : pageIds) {
					if (id == currentPageId) {
						return ret;
					}
				}
			}

			// For history [2, 5] with current 5, popPreviousPageId removes 5 and returns 2, which
			// restorePage then recreates.
			int prevPageId = popPreviousPageId();
			if (prevPageId != -1) {
				restorePage(prevPageId);

				ret = true;
			}
		}

		return ret;
	}
	/**
	 * Tab-mode back: a pending pop is closed first; otherwise, unless the current tab's id is
	 * listed, switches to the previous tab record.
	 */
	public boolean goBackTabUnless(int[] pageIds){
		if (pendingPop != null){
			closePendingPops();
			return true;
		}

		boolean ret = false;

		if (pageIds != null && pageIds.length != 0) {
			for (int id : pageIds) {
				if (id == currentTab.pageId) {
					return ret;
				}
			}
		}

		// popTabRecord removes the current tab from the top of tabRecords and returns the record
		// now on top, or null when there is none to go back to.
		TabPageRecord tab = popTabRecord();
		if (tab != null){
			switchTab(getPageById(tab.pageId), tab);

			ret = true;
		}

		return ret;
	}
	/**
	 * Returns false when either argument is null or the target tab has the same pageId as the
	 * current one; otherwise performs the switch and returns true.
	 */
	private boolean switchTab(IPage targetPage, TabPageRecord targetTab){
		if (targetPage != null && targetTab != null) {
			boolean pageUnchanged = (currentTab != null ? currentTab.pageId == targetTab.pageId : false);
			if (!pageUnchanged){
				final int pageId = targetTab.pageId;
				final Object[] args = getPageArgs(pageId);
				final IPage page = targetPage;
				final Animation enterAnim;
				final Animation exitAnim;

				// The previous snapshot is freed before capturing, so only one bitmap is held.
				if (snapshot != null && !snapshot.isRecycled()) {
					snapshotLayer.setBackgroundDrawable(null);
                    snapshot.recycle();
					snapshot = null;
                }
				// Captures the outgoing page before it is removed; snapshotLayer is above
				// pageLayer, so the old image stays on screen while the new page is attached
				// beneath it.
				snapshot = captureBitmap(pageLayer);
				if (snapshot != null){
					snapshotLayer.setBackgroundDrawable(new BitmapDrawable(snapshot));
					snapshotLayer.setVisibility(View.VISIBLE);
				} else {
					snapshotLayer.setVisibility(View.GONE);
				}

				if (currentTabPage != null) {
					currentTabPage.onClose();
					pageLayer.removeAllViews();
				}

				// attachPage runs before the view is added; reattachPage follows after the enter
				// animation, or at once when there is none.
				attachPage(pageId, page, args, false);

				currentTab = targetTab;

				pageLayer.setFocusable(true);
				pageLayer.setFocusableInTouchMode(true);
				pageLayer.requestFocus();

				final View view = (View)page;
				if (view != null){
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					pageLayer.addView(view, lp);

					currentTabPage = page;
					if (popPage == null){
						topTabPage = currentTabPage;
					}

					// Animation resource ids come from the target record; 0 means no animation.
					int enterRes = targetTab.enterAnim;
					int exitRes = targetTab.exitAnim;
					if (enterRes != 0) {
						enterAnim = AnimationUtils.loadAnimation(context, enterRes);
						enterAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								enterAnimating = true;
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Whichever animation ends last frees the snapshot, because each
								// end handler checks both flags; e.g. if enter ends first,
								// exitAnimating is still true and the exit handler does the
								// cleanup.
								enterAnimating = false;
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!enterAnimating && !exitAnimating) {
											if (snapshot != null && !snapshot.isRecycled()) {
												snapshotLayer.setBackgroundDrawable(null);
                                                snapshot.recycle();
												snapshot = null;
                                            }
											snapshotLayer.setVisibility(View.GONE);
										}
										if (currentTabPage != null) {
											currentTabPage.onRestore();
										}
									}
								});
								// reattachPage runs 100 ms after the enter animation ends, after
								// the posted cleanup above has had its turn.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										reattachPage(pageId, page, args, false);
									}
								}, 100);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						// The enter animation runs on the new page view itself.
						view.startAnimation(enterAnim);
					} else {
						// Without an enter animation the page is reattached at once; the snapshot
						// is freed here only when no exit animation is set either.
						enterAnimating = false;
						reattachPage(pageId, page, args, false);
						if (!enterAnimating && !exitAnimating && exitRes == 0) {
							if (snapshot != null && !snapshot.isRecycled()) {
								snapshotLayer.setBackgroundDrawable(null);
                                snapshot.recycle();
								snapshot = null;
                            }
							snapshotLayer.setVisibility(View.GONE);
						}
					}

					// The exit animation runs on snapshotLayer, so the captured old page is what
					// animates out.
					if (exitRes != 0){
						exitAnim = AnimationUtils.loadAnimation(context, exitRes);
						exitAnim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								exitAnimating = true;
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								exitAnimating = false;
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!enterAnimating && !exitAnimating) {
											if (snapshot != null && !snapshot.isRecycled()) {
												snapshotLayer.setBackgroundDrawable(null);
                                                snapshot.recycle();
												snapshot = null;
                                            }
											snapshotLayer.setVisibility(View.GONE);
										}
									}
								});
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						snapshotLayer.startAnimation(exitAnim);
					} else {
						// Without an exit animation the snapshot is freed now, unless an enter
						// animation has already flagged itself as running.
						exitAnimating = false;
						if (!enterAnimating && !exitAnimating) {
							if (snapshot != null && !snapshot.isRecycled()) {
								snapshotLayer.setBackgroundDrawable(null);
                                snapshot.recycle();
								snapshot = null;
                            }
							snapshotLayer.setVisibility(View.GONE);
						}
					}
				}

				return true;
			}
		}
		return false;
	}
	public int getCurrentPageId(){
		return currentPageId;
	}

	public IPage getCurrentPage(){
		return currentPage;
	}

	/**
	 * Moves an existing id to the top instead of duplicating it, e.g. [1, 4, 6] with 4 pushed
	 * gives [1, 6, 4].
	 */
	public void pushPageId(int pageId){
		if (pageIds.contains(pageId)){
			// indexOf is passed because remove(int) on an Integer list removes by position, not by
			// value.
			pageIds.remove(pageIds.indexOf(pageId));
		}
		pageIds.add(pageId);
	}
	/**
	 * Finds the newest occurrence of pageId in the history; returns false, changing nothing, when
	 * it is absent.
	 */
	public boolean backToPageId(int pageId)
	{
		boolean bReturn = false;
		int i, j;
		int pageIndex = -1;
		for(i = pageIds.size() - 1; i >= 0; i --)
		{
			if(pageId == pageIds.get(i))
			{
				pageIndex = i;
				break;
			}
		}
		if(pageIndex >= 0 && pageIndex < pageIds.size())
		{
			// Only the active pop is paused and stopped, since the pops below it were paused when
			// covered; then every pop is closed.
			if(popPage != null)
			{
				popPage.onPause();
				popPage.onStop();
			}
			for(i = 0; i < popRecords.size(); i ++)
			{
				PopPageRecord p = popRecords.get(i);
				if(p != null && p.page != null)
				{
					p.page.onClose();
				}
			}
			// Target is already the top entry: only the pops are dismissed, and the current page
			// is restarted if a pop covered it.
			if(pageIndex == pageIds.size() - 1)
			{
				if(popRecords.size() > 0 && topPage != currentPage && currentPage != null)
				{
					currentPage.onStart();
					currentPage.onResume();
				}
				popLayer.removeAllViews();
				popRecords.clear();
				popPage = null;
				topPage = currentPage;
				popLayer.setVisibility(View.GONE);

				bReturn = true;
			}else
			{
				// Pops are dismissed without restarting currentPage, since the target page is
				// about to be restored.
				popLayer.removeAllViews();
				popRecords.clear();
				popPage = null;
				topPage = currentPage;
				popLayer.setVisibility(View.GONE);

				List<Integer> sub = new ArrayList<Integer>();
				int subPageId;
				// Drops every id above the target, with its args; e.g. [1, 3, 8, 9] back to 3
				// leaves [1, 3].
				for(i = pageIds.size() - 1; i > pageIndex; i --)
				{
					subPageId = pageIds.remove(i);
					pageArgs.remove(subPageId);
				}
				// The target id itself is then removed (leaving [1] in the example) and recreated
				// through restorePage.
				subPageId = pageIds.get(pageIds.size() - 1);
				pageIds.remove(pageIds.size() - 1);
				restorePage(subPageId);
				bReturn = true;
			}
		}
		return bReturn;
	}
	/**
	 * Replaces replID in the history with pageId. Returns currentPage when pageId is -1 or already
	 * current, null when replID is absent or equals pageId, and also null when replID is not
	 * current and clearAbove is false.
	 */
	public IPage replacePage(int replID, int pageId, boolean saveToHistory, boolean restart, Object[] args, boolean clearAbove){
		IPage ret = null;

		if (pageId != -1 && pageId != currentPageId) {
			if (pageIds.contains(replID) && replID != pageId){

				// replID is the visible page: it is closed, its history entry and args are
				// removed, and pageId is shown in its place.
				if (currentPageId == replID) {
					if (currentPage != null){
						currentPage.onClose();
						pageLayer.removeAllViews();
					}

					if (saveToHistory){
						pushPageId(pageId);
					}
					currentPageId = pageId;

					pageIds.remove(pageIds.indexOf(replID));
					pageArgs.remove(replID);

					View view = (View)getPageById(pageId);

					if (clearAbove){
						if(popRecords.size() > 0)
						{
							// topPage is set to the closed page before closePopPages, so
							// closePopPages does not start and resume a page that was just closed.
							topPage = currentPage;
							closePopPages();
						}
						pageLayer.setFocusable(true);
						pageLayer.setFocusableInTouchMode(true);
						pageLayer.requestFocus();
					}else if (popRecords.size() <= 0) {
						pageLayer.setFocusable(true);
						pageLayer.setFocusableInTouchMode(true);
						pageLayer.requestFocus();
					}

					if (view != null){
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						pageLayer.addView(view, lp);

						currentPage = (IPage)view;
						if (popPage == null){
							topPage = currentPage;
						}

						if (restart){
							putPageArgs(pageId, args);
						}
					}
					ret = currentPage;
				}else {
					// replID is deeper in the history; any older entry of pageId is removed first
					// so the id is not stored twice.
					if (pageIds.contains(pageId)){
						pageIds.remove(pageIds.indexOf(pageId));
					}

					int idx = pageIds.indexOf(replID);
					pageIds.remove(idx);
					pageArgs.remove(replID);

					// The new id takes replID's slot unless clearAbove is set without
					// saveToHistory.
					if (!clearAbove || saveToHistory){
						pageIds.add(idx, pageId);
					}

					// Example: [1, 2, 3, 4] with current 4, replacing 2 with 5, clearAbove and
					// saveToHistory: [1, 3, 4], then [1, 5, 3, 4], then entries above index 1 are
					// dropped to leave [1, 5], and page 5 is shown.
					if (clearAbove){
						if(popRecords.size() > 0)
						{
							closePopPages();
						}
						for (int id = (pageIds.size() - 1); id > idx; --id){
							int subId = pageIds.remove(id);
							pageArgs.remove(subId);
						}

						if (currentPage != null){
							currentPage.onClose();
							pageLayer.removeAllViews();
						}

						currentPageId = pageId;
						View view = (View)getPageById(pageId);

						pageLayer.setFocusable(true);
						pageLayer.setFocusableInTouchMode(true);
						pageLayer.requestFocus();

						if (view != null){
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
							pageLayer.addView(view, lp);

							currentPage = (IPage)view;
							if (popPage == null){
								topPage = currentPage;
							}

							if (restart){
								putPageArgs(pageId, args);
							}
						}
						ret = currentPage;
					}
				}
			}
		} else {
			ret = currentPage;
		}

		return ret;
	}
	/**
	 * Untagged pops skip the duplicate check, so the same page can be stacked again unless it is
	 * already the top pop.
	 */
	public void showPopPage(IPage popPage)
	{
		showTaggedPopPage(popPage, null);
	}
	/**
	 * With a tag, the call is ignored when a tagged record has the same tag or the same page;
	 * records with a null tag are not compared.
	 */
	public void showTaggedPopPage(IPage popPage, String tag)
	{
		//check exist
		if(popPage != null && tag != null)
		{
			int i;
			boolean bFind = false;
			for(i = 0; i < popRecords.size(); i ++)
			{
				PopPageRecord p = popRecords.get(i);
				if(p != null && p.tag != null)
				{
					if(tag.equals(p.tag) || popPage.equals(p.page))
					{
						bFind = true;
						break;
					}
				}
			}

			if(bFind == true)
			{
				return;
			}
		}
		// Showing the pop that is already on top does nothing.
		if(popPage != null && popPage != this.popPage)
		{
			if(topPage != null)
			{
				// The covered page, or the previous top pop, is paused and stopped before the new
				// pop becomes topPage.
				topPage.onPause();
				topPage.onStop();
			}
			this.popPage = popPage;
			topPage = this.popPage;

			PopPageRecord p = new PopPageRecord();
			p.tag = tag;
			p.page = popPage;
			popRecords.add(p);

			View v = (View)popPage;
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// A clickable root consumes touches, so taps on the pop do not reach the layers below.
			v.setClickable(true);
			popLayer.addView(v, fp);
			if(popLayer.getVisibility() != View.VISIBLE)
			{
				popLayer.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Only the active pop gets onPause and onStop, every pop gets onClose, and the covered page is
	 * restarted only if pops existed and it was not already topPage.
	 */
	public void closePopPages()
	{
		if(popPage != null)
		{
			popPage.onPause();
			popPage.onStop();
		}
		int i;
		for(i = 0; i < popRecords.size(); i ++)
		{
			PopPageRecord p = popRecords.get(i);
			if(p != null && p.page != null)
			{
				p.page.onClose();
			}
		}
		if(popRecords.size() > 0 && topPage != currentPage && currentPage != null)
		{
            currentPage.onStart();
            currentPage.onResume();
		}
		popLayer.removeAllViews();
		popRecords.clear();
		popPage = null;
		topPage = currentPage;
		popLayer.setVisibility(View.GONE);
	}
	/**
	 * Closes the newest pop carrying this tag through closePopPage; an unknown or null tag does
	 * nothing.
	 */
	public void closePopPageByTag(String tag)
	{
		if(tag != null)
		{
			int i;
			int index = -1;
			for(i = popRecords.size() - 1; i >= 0; i --)
			{
				PopPageRecord p = popRecords.get(i);
				if(p != null && p.tag != null)
				{
					if(tag.equals(p.tag))
					{
						index = i;
						break;
					}
				}
			}
			if(index < 0 || index >= popRecords.size())
			{
				return;
			}else
			{
				PopPageRecord p = popRecords.get(index);
				if(p != null)
				{
					closePopPage(p.page);
				}
			}
		}
	}
	/**
	 * Finds the newest record holding this page; a page that is not stacked is ignored.
	 */
	public void closePopPage(IPage popPage)
	{
		if(popPage != null)
		{
			int i;
			int index = -1;
			for(i = popRecords.size() - 1; i >= 0; i --)
			{
				PopPageRecord p = popRecords.get(i);
				if(p != null && popPage.equals(p.page))
				{
					index = i;
					break;
				}
			}
			if(index < 0 || index >= popRecords.size())
			{
				return;
			}else
			{
				PopPageRecord p = popRecords.get(index);
				if(p != null)
				{
					View v = (View)popPage;
					// Only the active pop needs pause and stop; lower pops were already stopped
					// when they were covered.
					if(popPage == this.popPage)
					{
						popPage.onPause();
						popPage.onStop();
					}
					popPage.onClose();
					popLayer.removeView(v);
					popRecords.remove(p);
					// The last pop has closed: the covered page is restarted if needed and becomes
					// topPage again.
					if(popRecords.size() == 0)
					{
						this.popPage = null;
						if(topPage != currentPage && currentPage != null)
						{
							currentPage.onStart();
							currentPage.onResume();
						}
						topPage = currentPage;
						popLayer.setVisibility(View.GONE);
					}else
					{
						// If the active pop was removed, the next newest pop becomes active and is
						// started and resumed; removing a lower pop leaves the active one alone.
						if(popPage == this.popPage)
						{
							p = popRecords.get(popRecords.size() - 1);
							if(p != null && p.page != null)
							{
								topPage = p.page;
								this.popPage = topPage;
								this.popPage.onStart();
								this.popPage.onResume();
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Closes the active pop (the popPage field) and activates the next newest pop, or restarts the
	 * covered page when none remains.
	 */
	public void closeCurrentPopPage()
	{
		int i;
		boolean bExist = false;
		for(i = popRecords.size() - 1; i >= 0; i --)
		{
			PopPageRecord p = popRecords.get(i);
			if( p!= null && popPage.equals(p.page))
			{
				bExist = true;
				break;
			}
		}
		if(bExist == false || i < 0 || i > popRecords.size())
		{
			return;
		}else
		{
			PopPageRecord p = popRecords.get(i);
			if(p != null)
			{
				View v = (View)popPage;
				popPage.onPause();
				popPage.onStop();
				popPage.onClose();
				popLayer.removeView(v);
				popRecords.remove(p);
				if(popRecords.size() == 0)
				{
					popPage = null;
					if(topPage != currentPage && currentPage != null)
					{
						currentPage.onStart();
						currentPage.onResume();
					}
					topPage = currentPage;
					popLayer.setVisibility(View.GONE);
				}else
				{
					p = popRecords.get(popRecords.size() -1);
					if(p != null && p.page != null)
					{
						this.topPage = p.page;
						this.popPage = this.topPage;
						this.popPage.onStart();
						this.popPage.onResume();
					}
				}
			}
		}
	}
	/**
	 * Removes pendingPop from pendingPops with optional animations; does nothing unless pendingPop
	 * is in that list.
	 */
	public void closePendingPops(){
		if (pendingPops.contains(pendingPop)) {
			removingPop = pendingPop;
			pendingPops.remove(pendingPop);

			// Last pending pop: the page layer is captured, the current tab page becomes
			// topTabPage again and is restarted if it was covered, then the pop is animated away.
			if(pendingPops.size() == 0) {
				if (snapshot != null && !snapshot.isRecycled()){
					snapshotLayer.setBackgroundDrawable(null);
					snapshot.recycle();
					snapshot = null;
				}
				snapshot = captureBitmap(pageLayer);
				if (snapshot != null){
					snapshotLayer.setBackgroundDrawable(new BitmapDrawable(snapshot));
					snapshotLayer.setVisibility(View.VISIBLE);
				} else {
					snapshotLayer.setVisibility(View.GONE);
				}

				pendingPop = null;
				if(topTabPage != currentTabPage && currentTabPage != null) {
					currentTabPage.onStart();
					currentTabPage.onResume();
				}
				topTabPage = currentTabPage;

				final View popView = (View)removingPop.page;
				final int enterAnim = removingPop.enterAnim;
				final int exitAnim = removingPop.exitAnim;
				// The enter animation plays on the snapshot layer; when it ends the snapshot is
				// freed without checking the exit flag.
				if (enterAnim != 0) {
					Animation anim = AnimationUtils.loadAnimation(context, enterAnim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							enterAnimating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							enterAnimating = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (snapshot != null && !snapshot.isRecycled()){
										snapshotLayer.setBackgroundDrawable(null);
										snapshot.recycle();
										snapshot = null;
									}
									snapshotLayer.setVisibility(View.GONE);
								}
							});
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					snapshotLayer.startAnimation(anim);
				} else {
					enterAnimating = false;
					if (snapshot != null && !snapshot.isRecycled()){
						snapshotLayer.setBackgroundDrawable(null);
						snapshot.recycle();
						snapshot = null;
					}
					snapshotLayer.setVisibility(View.GONE);
				}
				// The exit animation plays on the pop's own view; its page is closed and removed
				// only when that animation ends.
				if (exitAnim != 0) {
					Animation anim = AnimationUtils.loadAnimation(context, exitAnim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							exitAnimating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							exitAnimating = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (removingPop != null) {
										removingPop.page.onPause();
										removingPop.page.onStop();
										removingPop.page.onClose();
										popLayer.removeView((View) removingPop.page);
									}
									removingPop = null;
								}
							});
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					popView.startAnimation(anim);
				} else {
					exitAnimating = false;
					if (removingPop != null) {
						removingPop.page.onPause();
						removingPop.page.onStop();
						removingPop.page.onClose();
						popLayer.removeView((View) removingPop.page);
					}
					removingPop = null;
				}
			}else{
				// Pops remain pending: the newest becomes pendingPop and topTabPage, and is
				// started and resumed after its enter animation, or at once.
				pendingPop = pendingPops.get(pendingPops.size() - 1);

				topTabPage = pendingPop.page;

				final View tabView = (View)topTabPage;
				final View popView = (View)removingPop.page;
				final int enterAnim = removingPop.enterAnim;
				final int exitAnim = removingPop.exitAnim;
				if (enterAnim != 0) {
					Animation anim = AnimationUtils.loadAnimation(context, enterAnim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							enterAnimating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							enterAnimating = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									topTabPage.onStart();
									topTabPage.onResume();
								}
							});
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					tabView.startAnimation(anim);
				} else {
					enterAnimating = false;
					topTabPage.onStart();
					topTabPage.onResume();
				}
				if (exitAnim != 0) {
					Animation anim = AnimationUtils.loadAnimation(context, exitAnim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							exitAnimating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							exitAnimating = false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (removingPop != null) {
										removingPop.page.onPause();
										removingPop.page.onStop();
										removingPop.page.onClose();
										popLayer.removeView((View) removingPop.page);
									}
									removingPop = null;
								}
							});
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					popView.startAnimation(anim);
				} else {
					exitAnimating = false;
					if (removingPop != null) {
						removingPop.page.onPause();
						removingPop.page.onStop();
						removingPop.page.onClose();
						popLayer.removeView((View) removingPop.page);
					}
					removingPop = null;
				}
			}
		}
	}

	/**
	 * Returns the oldest pop with this tag, or null when none matches or tag is null.
	 */
	public IPage getPopPageByTag(String tag)
	{
		IPage r = null;

		if(tag != null && popRecords.size() > 0)
		{
			int i;
			PopPageRecord p;
			for(i = 0; i < popRecords.size(); i ++)
			{
				p = popRecords.get(i);
				if(p != null && p.tag != null && p.tag.equals(tag))
				{
					r = p.page;
					break;
				}
			}
		}
		return r;
	}

	/**
	 * Lifecycle calls go to the top page before the activity's own handling, in tab or normal
	 * mode.
	 */
	@Override
	public void onResume(){
		if (tabMode){
			if (topTabPage != null) {
				topTabPage.onResume();
			}
		}else {
			if (topPage != null) {
				topPage.onResume();
			}
		}

		super.onResume();
	}
	@Override
	public void onPause(){
		if (tabMode){
			if (topTabPage != null) {
				topTabPage.onPause();
			}
		} else {
			if (topPage != null) {
				topPage.onPause();
			}
		}

		super.onPause();
	}
	@Override
	public void onStart(){
		if (tabMode){
			if (topTabPage != null) {
				topTabPage.onStart();
			}
		} else {
			if (topPage != null) {
				topPage.onStart();
			}
		}

		super.onStart();
	}
	@Override
	public void onStop(){
		if (tabMode){
			if (topTabPage != null) {
				topTabPage.onStop();
			}
		}else {
			if (topPage != null) {
				topPage.onStop();
			}
		}

		super.onStop();
	}
	/**
	 * Clears history and args, and destroys only the top page; covered pages get no onDestroy
	 * here.
	 */
	@Override
	public void onDestroy(){
		unregisterDebugReceiver();

		clearPageIds();
		clearPageArgs();
		if (tabMode){
			if (topTabPage != null) {
				topTabPage.onDestroy();
			}
		}else {
			if (topPage != null) {
				topPage.onDestroy();
			}
		}

		super.onDestroy();
	}
	/**
	 * Back presses are routed to the tab or normal back handler instead of the default finish
	 * behaviour.
	 */
	@Override
	public void onBackPressed(){
		if (tabMode){
			handleTabBack();
		}else {
			handleBack();
		}
	}

	/**
	 * The top page gets the first chance to consume back; if it declines, the subclass's onExit
	 * runs.
	 */
	public void handleBack(){
		boolean handled = false;
		if (topPage != null) {
			handled = topPage.onBack();
		}

		if (!handled) {
			onExit();
		}
	}
	/**
	 * Back is ignored while a transition animation runs; if the top tab page declines it, the
	 * subclass's onNavigateBack runs.
	 */
	public void handleTabBack(){
		if (exitAnimating || enterAnimating){
			return;
		}

		boolean handled = false;
		if (topTabPage != null) {
			handled = topTabPage.onBack();
		}

		if (!handled) {
			onNavigateBack();
		}
	}
	/**
	 * The top page gets the result first; the activity's default handling runs only when the page
	 * does not consume it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if (tabMode){
			boolean handled = false;
			if (topTabPage != null){
				handled = topTabPage.onActivityResult(requestCode, resultCode, intent);
			}
			if (!handled) {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}else {
			boolean handled = false;
			if (topPage != null){
				handled = topPage.onActivityResult(requestCode, resultCode, intent);
			}
			if (!handled) {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}
    /**
     * The top page gets the key first; the activity's default handling runs only when it declines.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = false;

		if (tabMode){
			if (topTabPage != null){
				handled = topTabPage.onPageKeyDown(keyCode, event);
			}
		}else {
			if (topPage != null){
				handled = topPage.onPageKeyDown(keyCode, event);
			}
		}

        if (!handled){
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean handled = false;

		if (tabMode){
			if (topTabPage != null){
				handled = topTabPage.onPageKeyUp(keyCode, event);
				if (!handled){
					// When a top page exists but declines, these key codes are still reported as
					// handled so the activity's default onKeyUp does not receive them.
					switch(keyCode){
						case 168:
						case 169:
						case 256:
						case 261:
							handled = true;
							break;
					}
				}
			}
		}else {
			if (topPage != null){
				handled = topPage.onPageKeyUp(keyCode, event);
				if (!handled){
					switch(keyCode){
						case 168:
						case 169:
						case 256:
						case 261:
							handled = true;
							break;
					}
				}
			}
		}

        if (!handled){
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

	/**
	 * Newest history id, or -1 when the history is empty.
	 */
	public int getTopPageId(){
		int ret;

		int count = pageIds.size();
		if (count > 0){
			ret = pageIds.get(count - 1);
		}else {
			ret = -1;
		}

		return ret;
	}
	/**
	 * Second-newest id, e.g. [4, 7, 2] gives 7; -1 with fewer than two entries.
	 */
	public int getPreviousPageId(){
		int ret;

		int count = pageIds.size();
		if (count >= 2){
			ret = pageIds.get(count - 2);
		}else {
			ret = -1;
		}

		return ret;
	}
	public void clearPageIds(){
		pageIds.clear();
	}
	/**
	 * Needs two ids, or one id that is not current; e.g. [6] with current 9 returns 6 without
	 * removing it. The returned id stays in the list.
	 */
	public int popPreviousPageId(){
		int ret;

		int count = pageIds.size();
		if (count >= 2 || (count == 1 && currentPageId != pageIds.get(0))){
			if (currentPageId != -1 && currentPageId == pageIds.get(count - 1)){
				pageIds.remove(count - 1);
			}

			count = pageIds.size();
			ret = pageIds.get(count - 1);
		}else {
			ret = -1;
		}

		return ret;
	}
	/**
	 * Same rule as popPreviousPageId for tab records, comparing records by identity; a lone record
	 * that is the current tab yields null.
	 */
	public TabPageRecord popTabRecord(){
		TabPageRecord ret;

		int count = tabRecords.size();
		if (count >= 2 || (count == 1 && currentTab != null && currentTab != tabRecords.get(0))){
			if (currentTab != null && currentTab == tabRecords.get(count - 1)){
				tabRecords.remove(count - 1);
			}

			count = tabRecords.size();
			ret = tabRecords.get(count - 1);
		}else {
			ret = null;
		}

		return ret;
	}
	/**
	 * Empties the history and returns its oldest id, or -1 when it was empty.
	 */
	public int popAllPageIds(){
		int ret;

		int count = pageIds.size();
		while(count > 1){
			pageIds.remove(count - 1);

			count = pageIds.size();
		}

		if (count > 0){
			ret = pageIds.remove(count - 1);
		}else {
			ret = -1;
		}

		return ret;
	}

	public void clearPageArgs(){
		pageArgs.clear();
	}
	public Object[] getPageArgs(int pageId){
		return pageArgs.get(pageId);
	}
	/**
	 * Replaces any args already stored for the id; a null array is stored as given.
	 */
	public void putPageArgs(int pageId, Object[] args){
		pageArgs.put(pageId, args);
	}

	/**
	 * Subclass hooks: createPage feeds restorePage; getPageById serves showPageWithArgs,
	 * replacePage and goBackTabUnless; attachPage and reattachPage run around tab switches;
	 * onPrepareBack runs before goBack restores; onNavigateBack and onExit end the back handlers.
	 */
	protected abstract IPage createPage(int pageId, Object[] args);
	protected abstract void attachPage(int pageId, IPage page, Object[] args, boolean bFirst);
	protected abstract void reattachPage(int pageId, IPage page, Object[] args, boolean bFirst);
	protected abstract void onPageReady(IPage page, Object[] args);
	protected abstract IPage getPageById(int pageId);
	protected abstract void onPrepareBack();
	protected abstract void onNavigateBack();
	protected abstract void onExit();

	/**
	 * Appends each "debugmsg" extra to the log on a new line; a non-empty "memorymsg" replaces the
	 * memory line.
	 */
	public class DebugReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String memoryInfo = intent.getStringExtra("memorymsg");
			String debugInfo = intent.getStringExtra("debugmsg");
			if(debugInfo != null)
			{
				String text = debugLogText.getText().toString();
				text += "\n";
				text += debugInfo;
				debugLogText.setText(text);
			}
			if(memoryInfo != null && !memoryInfo.isEmpty()){
				memoryText.setText(memoryInfo);
			}
		}
	}
	/**
	 * Tab entry for tabRecords; the animation fields hold resource ids, and 0 means none.
	 */
	class TabPageRecord{
		int pageId;
		int enterAnim;
		int exitAnim;
	}
	/**
	 * Pop entry; tag may be null, and the animation ids are used only by closePendingPops.
	 */
	class PopPageRecord
	{
		public String tag;
		public IPage page;
		int enterAnim;
		int exitAnim;
		String extra = "";
	}

	/**
	 * Registers on this activity for the debug broadcast action; the null check prevents a second
	 * registration.
	 */
	public void registerDebugReceiver()
	{
		if(debugReceiver == null)
		{
			debugReceiver = new DebugReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.garmevio.jane.DEBUG_RECEIVER");
			context.registerReceiver(debugReceiver, filter);
		}
	}
	/**
	 * Unregisters and clears the field so a later register call creates a fresh receiver.
	 */
	public void unregisterDebugReceiver()
	{
		if(debugReceiver != null)
		{
			context.unregisterReceiver(debugReceiver);
			debugReceiver = null;
		}
	}
}
