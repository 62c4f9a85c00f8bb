/*
 * Shows a region picker that drills down through up to three levels of AreaList.AreaInfo2 entries,
 * with one stacked ListView per level. levelLists maps each level number to its rows, and
 * currentLevel picks the list on screen. showAreas fills level 0. Tapping a row builds the next
 * level from that area's children and slides it in, and onBack slides back one level. When a
 * tapped area has no children, or the third level is reached, its id goes to OnChooseCallback and
 * the page backs out through MainActivity.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CitiesPicker extends PageAnimationFrameLayout implements IPage
{
	/**
	 * Receives the chosen area id; when null, taps on leaf rows do nothing.
	 */
	protected OnChooseCallback chooseCallback;
	/**
	 * Index into listViews and key into levelLists for the visible level. goNextLevel and
	 * goPrevLevel move it by one, and the click handler resets it to 0 after a choice.
	 */
	protected int currentLevel = 0;
	/**
	 * Number of ListViews built in initViews, giving levels 0 to 2; the click handler never drills
	 * past level 2.
	 */
	protected int listCount = 3;
	protected AreaList.AreaInfo2[] areas;
	/**
	 * Rows per level. showAreas recreates the map holding only level 0, and level n+1 is replaced
	 * whenever a row with children is tapped at level n.
	 */
	protected HashMap<Integer, ArrayList<ListInfo>> levelLists;
	protected ArrayList<ListView> listViews;
	private Bitmap backgroundBitmap;
	private ImageView backButton;

	/**
	 * initViews must run before showAreas, because showAreas reads listViews.
	 */
	public CitiesPicker(Context context, Bitmap bkg, AttributeSet attrs, OnChooseCallback chooseCallback)
	{
		super(context, attrs);
		backgroundBitmap = bkg;
		this.chooseCallback = chooseCallback;
		if(areas == null) areas = AreaList.loadAreas(getContext());
		initViews();
		showAreas(areas);
	}

	public CitiesPicker(Context context, Bitmap bkg, OnChooseCallback chooseCallback)
	{
		this(context, bkg, null, chooseCallback);
	}

	/**
	 * Only level 0 is rebuilt. If currentLevel is above 0, the new rows are stored, but no list is
	 * updated, since that level has no rows.
	 */
	public void showAreas(AreaList.AreaInfo2[] areas)
	{
		levelLists = new HashMap<Integer, ArrayList<ListInfo>>();
		this.areas = areas;
		ArrayList<ListInfo> list = buildItems(this.areas);
		levelLists.put(0, list);
		ArrayList<ListInfo> items = levelLists.get(currentLevel);
		if(items != null)
		{
			listViews.get(currentLevel).setVisibility(View.VISIBLE);
			ListAdapter adapter = new ListAdapter();
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			listViews.get(currentLevel).setAdapter(adapter);
		}
	}

	/**
	 * A null array yields an empty list, so a level can show zero rows.
	 */
	public ArrayList<ListInfo> buildItems(AreaList.AreaInfo2[] areas)
	{
		ArrayList<ListInfo> items = new ArrayList<ListInfo>();
		if(areas != null)
		{
			for(AreaList.AreaInfo2 area : areas)
			{
				ListInfo info = new ListInfo();
				info.itemId = area.id;
				info.data = area;
				info.selected = false;
				items.add(info);
			}
		}
		return items;
	}

	/**
	 * Tints the given background or falls back to a resource, then adds a 50dp top bar with the
	 * back button and title. Below it, listCount full-size lists are stacked.
	 */
	protected void initViews()
	{
		if(backgroundBitmap != null)
		{
			backgroundBitmap = Utils.tintBitmap(backgroundBitmap, 0x80000000, 0x33000000);
			this.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), backgroundBitmap));
		}
		else
		{
			this.setBackgroundResource(R.drawable.puzzle_page_pg);
		}
		int top_space = Utils.dpToPx(50);
		FrameLayout.LayoutParams flayout;
		flayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, top_space);
		flayout.gravity = Gravity.TOP;
		FrameLayout topView = new FrameLayout(getContext());
		addView(topView, flayout);

		flayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flayout.gravity = Gravity.LEFT;
		flayout.gravity = Gravity.CENTER_VERTICAL;
		backButton = new ImageView(getContext());
		topView.addView(backButton, flayout);
		backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
		backButton.setOnClickListener(backClickListener);

		flayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flayout.gravity = Gravity.CENTER;
		TextView title = new TextView(getContext());
		topView.addView(title, flayout);
		title.setTextSize(17);
		title.setTextColor(0xFFFFFFFF);
		title.setText("地区");

		// All lists start GONE and share itemClickListener; showAreas and goNextLevel make them
		// visible.
		listViews = new ArrayList<ListView>();
		for(int i = 0; i < listCount; i++)
		{
			ListView listView = new ListView(getContext());
			listView.setVisibility(View.GONE);
			listView.setOnItemClickListener(itemClickListener);
			listView.setBackgroundColor(0xb2ffffff);
			{
				ColorDrawable divDraw = new ColorDrawable(0x00000000);
				listView.setDivider(divDraw);
			}
			listView.setCacheColorHint(0x00000000);
			// 设置选中的item不产生颜色
			ColorDrawable nullDrawable = new ColorDrawable(0x00000000);
			listView.setSelector(nullDrawable);
			// 取消滚动条
			listView.setVerticalScrollBarEnabled(false);

			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Matches the 50dp top bar, so the lists start below it instead of covering the back
			// button.
			lParams.topMargin = Utils.dpToPx(50);


			listView.setLayoutParams(lParams);
			addView(listView);
			listViews.add(listView);
		}
	}

	private OnClickListener backClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			MainActivity.activity.onBackPressed();
		}
	};

	/**
	 * Branches on the current level. Levels 0 and 1 drill into children when present and otherwise
	 * report the tapped id; level 2 always reports.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			AreaList.AreaInfo2 currentArea = null;
			// Checks the position against the current level's rows, then marks the row selected
			// and reads its AreaInfo2 from ListInfo.data.
			if(levelLists.get(currentLevel) != null && levelLists.get(currentLevel).size() > position && levelLists.get(currentLevel).get(position) != null)
			{
				levelLists.get(currentLevel).get(position).selected = true;
				currentArea = (AreaList.AreaInfo2)levelLists.get(currentLevel).get(position).data;
			}
			switch(currentLevel)
			{
				case 0:
					if(currentArea.children != null && currentArea.children.length > 0)
					{
						// Example: tapping a level 0 area with children stores those children as
						// level 1, which goNextLevel then reads to fill the next ListView.
						levelLists.put(currentLevel + 1, buildItems(currentArea.children));
						goNextLevel(true);
					}
					else
					{
						if(chooseCallback != null)
						{
							chooseCallback.onChoose(currentArea.id);
							MainActivity.activity.onBackPressed();
						}
					}
					break;
				case 1:
					if(currentArea.children != null && currentArea.children.length > 0)
					{
						levelLists.put(currentLevel + 1, buildItems(currentArea.children));
						goNextLevel(true);
					}
					else
					{
						if(chooseCallback != null)
						{
							chooseCallback.onChoose(currentArea.id);
							// Setting level 0 before backing out makes isAtRoot true, so a later
							// onBack takes the tryExit branch instead of stepping up a level.
							currentLevel = 0;
							MainActivity.activity.onBackPressed();
						}
					}
					break;
				case 2:
					// The third list is the deepest, so a tap here is a final choice with no check
					// for children.
					if(chooseCallback != null)
					{
						chooseCallback.onChoose(currentArea.id);
						currentLevel = 0;
						MainActivity.activity.onBackPressed();
					}
					break;
			}
		}
	};

	public class ListAdapter extends BaseAdapter
	{
		protected ArrayList<ListInfo> items;

		public void setItems(ArrayList<ListInfo> list)
		{
			items = list;
		}

		@Override
		public int getCount()
		{
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are positions, not area ids; the click handler reads the area id from
			// ListInfo.data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChooseItem item;
			// A new ChooseItem stores itself as its tag, so a recycled row is recovered through
			// getTag.
			if(convertView == null)
			{
				item = new ChooseItem(getContext());
				item.setTag(item);
				convertView = item;
			}
			else
			{
				item = (ChooseItem)convertView.getTag();
			}
			// Both markers are cleared first because a recycled row keeps its earlier state. The
			// arrow is then shown only for areas with children.
			item.setCheckVisible(false);
			item.setArrowVisible(false);
			AreaList.AreaInfo2 area = (AreaList.AreaInfo2)items.get(position).data;
			if(area != null)
			{
				item.setText(area.name);
				if(area.children != null && area.children.length > 0)
				{
					item.setArrowVisible(true);
				}
			}
			return convertView;
		}
	}

	/**
	 * itemId holds the area id, data holds the AreaInfo2, and selected is set when the row is
	 * tapped.
	 */
	public class ListInfo
	{
		long itemId;
		Object data;
		boolean selected = false;
	}

	/**
	 * Expects levelLists to already hold rows for currentLevel + 1. Fills that list with a new
	 * adapter, slides the old list out to the left, and slides the new one in from the left; anima
	 * is not read.
	 */
	public void goNextLevel(boolean anima)
	{
		ListView preListView = listViews.get(currentLevel);
		currentLevel++;
		ListView listView = listViews.get(currentLevel);
		ListAdapter adapter = new ListAdapter();
		adapter.setItems(levelLists.get(currentLevel));
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		slideOut(preListView, false);
		slideIn(listView, true);
	}

	/**
	 * Hides the current list and slides it right, then slides the previous list back in from the
	 * left. That list keeps its adapter, so its rows are not rebuilt.
	 */
	public void goPrevLevel(boolean anima)
	{
		ListView preListView = listViews.get(currentLevel);
		currentLevel--;
		ListView listView = listViews.get(currentLevel);
		slideIn(preListView, false);
		slideIn(listView, true);
	}

	/**
	 * Offsets are fractions of the view's own width. With dir true the view is shown and moves
	 * from -1 to 0; with dir false it is set GONE with a 0 to 1 translation. Each animation runs
	 * 350 ms.
	 */
	protected void slideIn(View v, boolean dir)
	{
		if(v != null)
		{
			// Clearing any running animation lets a quick back after a forward step start a fresh
			// translation.
			v.clearAnimation();
			int type = Animation.RELATIVE_TO_SELF;
			int startx = 0, endx = 0, starty = 0, endy = 0;
			if(dir)
			{
				startx = -1;
				endx = 0;
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				startx = 0;
				endx = 1;
				v.setVisibility(View.GONE);
			}
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation trans = new TranslateAnimation(type, startx, type, endx, type, starty, type, endy);
			trans.setDuration(350);
			set.addAnimation(trans);
			v.startAnimation(set);
		}
	}

	/**
	 * Mirrors slideIn: dir true shows the view and moves it from 1 to 0, and dir false hides it
	 * with a 0 to -1 translation.
	 */
	protected void slideOut(View v, boolean dir)
	{
		if(v != null)
		{
			int type = Animation.RELATIVE_TO_SELF;
			int startx = 0, endx = 0, starty = 0, endy = 0;
			if(dir)
			{
				v.setVisibility(View.VISIBLE);
				startx = 1;
				endx = 0;
			}
			else
			{
				v.setVisibility(View.GONE);
				startx = 0;
				endx = -1;
			}
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation trans = new TranslateAnimation(type, startx, type, endx, type, starty, type, endy);
			trans.setDuration(350);
			set.addAnimation(trans);
			v.startAnimation(set);
		}
	}

	public boolean isAtRoot()
	{
		return currentLevel == 0;
	}

	public interface OnChooseCallback
	{
		void onChoose(long cityId);
	}

	/**
	 * At level 0 the result comes from tryExit; deeper levels step back one level and return true.
	 */
	@Override
	public boolean onBack()
	{
		if(isAtRoot())
		{
			return tryExit();
		}
		else
		{
			goPrevLevel(true);
		}
		return true;
	}

	/**
	 * The lifecycle and key callbacks from here on return false or do nothing.
	 */
	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
