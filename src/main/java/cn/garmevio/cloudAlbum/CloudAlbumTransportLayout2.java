/*
 * Base view for a two-tab transport screen. A subclass calls setup, which sets the background,
 * records the starting tab, fetches and resumes the shared ImageLoader, and then runs initViews.
 * initViews inflates the configured layout, binds the tab labels and panels, and attaches an
 * ExpandableListViewAdapter to the list. It then applies the starting tab through the same
 * listener that user clicks go through. Subclasses supply onTabSwitched, which fires on every
 * switch including that first one, and onViewsReady, which runs last.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

abstract public class CloudAlbumTransportLayout2 extends RelativeLayout
{
	protected LinearLayout layout;
	protected TextView firstTab;
	protected TextView secondTab;
	protected View firstPanel;
	protected View secondPanel;
	protected PressedButton actionButton;
	protected ExpandableListView listView;
	protected ExpandableListViewAdapter adapter;
	protected ImageLoader imageLoader;
	public Context context = null;
	public String title = null;
	public String subtitle = null;
	/**
	 * Starts true, is overwritten by setup before the views exist, and afterwards tracks the tab
	 * the listener last selected.
	 */
	public boolean firstTabSelected = true;
	protected Handler handler;

	public CloudAlbumTransportLayout2(Context context)
	{
		super(context);

		ShareData.init(context);

		this.context = context;
		handler = new Handler();
	}

	protected void initViews()
	{
		// Inflated with no parent, so the root's own layout params are dropped; the MATCH_PARENT
		// params below make it fill this view.
		layout = (LinearLayout)LayoutInflater.from(context).inflate(CloudAlbumConfig.transportLayout, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);

		actionButton = (PressedButton)layout.findViewById(CloudAlbumConfig.transportButton);

		firstTab = (TextView)layout.findViewById(CloudAlbumConfig.transportFirstTab);
		secondTab = (TextView)layout.findViewById(CloudAlbumConfig.transportSecondTab);
		secondPanel = layout.findViewById(CloudAlbumConfig.transportSecondPanel);
		firstPanel = layout.findViewById(CloudAlbumConfig.transportFirstPanel);
		firstTab.setOnClickListener(tabClickListener);
		secondTab.setOnClickListener(tabClickListener);


		// Looked up from this view rather than from layout; it still resolves because layout has
		// just been added as a child.
		listView = (ExpandableListView)findViewById(CloudAlbumConfig.transportList);
		listView.setGroupIndicator(null);
		// imageLoader must already be set here, which is why setup assigns it before calling
		// initViews.
		adapter = new ExpandableListViewAdapter(context, listView, imageLoader);
		listView.setAdapter(adapter);

		// Calling the listener directly applies the text colours and panel visibility for the
		// starting tab, and fires onTabSwitched once before onViewsReady.
		if ( firstTabSelected )
		{
			tabClickListener.onClick(firstTab);
		}
		else
		{
			tabClickListener.onClick(secondTab);
		}

		onViewsReady();
	}

	//--------------------tab处理------------------------
	protected OnClickListener tabClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if ( v == firstTab )
			{
				// The unselected label is half-transparent white and the selected one opaque
				// white.
				secondTab.setTextColor(0x7FFFFFFF);
				firstTab.setTextColor(0xFFFFFFFF);
				secondPanel.setVisibility(View.GONE);
				firstPanel.setVisibility(View.VISIBLE);

				firstTabSelected = true;
				onTabSwitched();
			}
			else if ( v == secondTab )
			{
				secondTab.setTextColor(0xFFFFFFFF);
				firstTab.setTextColor(0x7FFFFFFF);
				firstPanel.setVisibility(View.GONE);
				secondPanel.setVisibility(View.VISIBLE);

				firstTabSelected = false;
				onTabSwitched();
			}
		}
	};

	protected abstract void onViewsReady();
	protected abstract void onTabSwitched();

	//--------------------------外部接口------------------------
	public void setup(Drawable background, boolean defaultFirstTab)
	{
		if ( background != null )
		{
			this.setBackgroundDrawable(background);
		}
		else
		{
			this.setBackgroundColor(0xFFF7AFB2);
		}

		firstTabSelected = defaultFirstTab;

		imageLoader = ImageLoader.getInstance();
		imageLoader.resume();
		initViews();
	}
}
