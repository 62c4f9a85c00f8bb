/*
 * Shows the signed-in user's notices as a paged list with pull-to-refresh. The constructor builds
 * the views and then triggers a refresh after 500 ms. A pull-down resets to page 1 and replaces
 * the list; a pull-up appends the page held in currentPage. Every response updates messageList,
 * the adapter and the refresh mode together, so that loading more is only offered while more pages
 * may exist. Going back through onBack clears the unread count when messages were shown.
 */
package cn.garmevio.Message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.api.req.notice.NoticeListInfo;
import cn.garmevio.api.req.notice.NoticeReq;
import cn.garmevio.config.Configure;
import cn.garmevio.config.UrlAgreementManager;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.ui.percent.PercentRelativeLayout;
import cn.garmevio.ui.pullrefreshlibrary.PullToRefreshBase;
import cn.garmevio.ui.pullrefreshlibrary.PullToRefreshListView;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyMessagePage extends PageAnimationFrameLayout implements IPage {

    /**
     * Bound to the main looper, so the delayed runnables that touch the refresh view always run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Bitmap backgroundBitmap = null;

    private ImageView backButton;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private MessageAdater adapter;
    private LinearLayout noNetLayout;
    private RelativeLayout entryLayout;

    /**
     * Holds every row loaded so far. It is cleared only when a pull-down succeeds and grows by one
     * page per successful pull-up.
     */
    private ArrayList<NoticeListInfo.MessageInfo> messageList = new ArrayList<>();

    /**
     * currentPage is the next page to request, counted from 1. previousPage saves it before a
     * pull-down, so a failed refresh can put the paging back where it was.
     */
    private int previousPage = 1;
    private int currentPage = 1;
    private int pageSize = 10;

    private Context context;

    public MyMessagePage(Context context, Bitmap bgBitmap) {
        super(context);
        this.context = context;
        this.backgroundBitmap = bgBitmap;
        initView();
        initRefreshListener();
        // The delay lets the page lay out before the header animates. setRefreshing(true) is
        // expected to call onPullDownToRefresh, which does the first load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.setRefreshing(true);
            }
        },500);
    }

    private void initView(){
        ThirdStatistics.startPage(context,"我的消息");

        // A recycled bitmap cannot be drawn, so the bundled background is used in that case and
        // when no bitmap is given.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
            setBackgroundDrawable(drawable);
        } else {
            setBackgroundResource(R.drawable.app_bg);
        }

        // The layout is inflated without a parent and then added, so the findViewById calls below
        // search this page's own subtree.
        PercentRelativeLayout rootLayout = (PercentRelativeLayout)LayoutInflater.from(context).inflate(R.layout.message_main_page, null);
        addView(rootLayout);

        backButton = (ImageView) findViewById(R.id.message_back_iv);
        backButton.setOnClickListener(backClickListener);

        noNetLayout = (LinearLayout) findViewById(R.id.message_no_net_ll);

        entryLayout = (RelativeLayout) findViewById(R.id.message_entry_rl);

        refreshListView = (PullToRefreshListView) findViewById(R.id.message_all_content_lv);
        refreshListView.setHeaderLayout(new MessageListviewHeaderLayout(getContext()));
        refreshListView.setFooterLayout(new MessageListviewFooterLayout(getContext()));
        // Only pull-down is enabled at first. Pull-up is turned on after a refresh returns rows.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView = refreshListView.getRefreshableView();
        // A blank 20 dp footer keeps the last row from sitting flush against the bottom edge.
        FrameLayout footerLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(20));
        footerLayout.addView(new View(getContext()), params);
        listView.addFooterView(footerLayout);
        adapter = new MessageAdater();
        listView.setAdapter(adapter);
    }

    private void initRefreshListener(){
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new refresh removes any "no more" footer left by an earlier pull-up that found
                // no rows.
                refreshListView.setSecondFooterLayout(null);
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                // Example: after two successful pull-ups currentPage is 4. A pull-down saves 4,
                // then requests page 1; on failure currentPage returns to 4.
                previousPage = currentPage;
                currentPage = 1;
                loadMessages(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(false);
            }
        });
    }

    /**
     * isRefresh selects between replacing the list (pull-down) and appending to it (pull-up). It
     * also sets how currentPage moves on success and whether it is restored on error.
     */
    private void loadMessages(final boolean isRefresh) {
        NoticeReq.getNoticeList(Configure.getPocoUid(), Configure.getPocoAccessToken(),
                String.valueOf(currentPage), String.valueOf(pageSize), new ReqListener<NoticeListInfo>() {

            @Override
            public void onStart() {
                // The no-network and empty-state views are hidden while a request runs. The
                // callbacks below show them again if needed.
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                if (entryLayout.getVisibility() == View.VISIBLE) {
                    entryLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(NoticeListInfo info) {
                // A response with a non-zero retCode changes neither the list nor the paging. Only
                // onFinish ends the refresh animation in that case.
                if (info != null && info.getRetCode() == 0) {
                    if (isRefresh) {
                        // Page 1 was just loaded, so the next pull-up asks for page 2. The old
                        // rows are cleared even when the new page is empty.
                        currentPage = 2;
                        messageList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        // Example: a pull-up asks for page 2, and on success currentPage becomes
                        // 3.
                        currentPage++;
                    }
                    refreshListView.onRefreshComplete();
                    List<NoticeListInfo.MessageInfo> messages = info.getList();
                    if (messages != null && messages.size() > 0) {
                        messageList.addAll(messages);
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // An empty pull-up undoes the increment, so the same page is asked for
                        // again later. With rows already shown, pull-up is switched off and a "no
                        // more" footer is added.
                        if (!isRefresh) {
                            currentPage--;
                            if (messageList != null && messageList.size() > 0) {
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                refreshListView.setSecondFooterLayout(new NoMessageView(context));
                            }
                        } else {
                            // An empty first page means the user has no messages. Pull-up stays
                            // off and the empty-state layout is shown.
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            if (entryLayout.getVisibility() == View.GONE) {
                                entryLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Only a refresh changed currentPage before the request, so only a refresh needs
                // it restored. A failed pull-up simply retries the same page.
                if (isRefresh) {
                    currentPage = previousPage;
                }
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (isRefresh) {
                    currentPage = previousPage;
                }
                refreshListView.onRefreshComplete();
                // The full-page no-network view is shown only when there is nothing to display;
                // otherwise a toast keeps the loaded rows visible.
                if (messageList.size() == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast(context, "无网络连接");
                }
            }

            @Override
            public void onCancel() {
                if (isRefresh) {
                    currentPage = previousPage;
                }
                refreshListView.onRefreshComplete();
                // A cancelled request is treated as an ended session, and the session-expired
                // dialog is shown after the paging is restored.
                ServiceUtils.showSessionExpiredDialog();
            }

            @Override
            public void onFinish() {
                // Ends the refresh animation again after 500 ms, as a fallback for paths such as a
                // non-zero retCode that do not call onRefreshComplete themselves.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                }, 500);
            }
        });

    }

    //返回按钮的监听器
    private NoDoubleClickListener backClickListener = new NoDoubleClickListener() {

        @Override
        public void onValidClick(View v) {
            // Only the back image uses this listener; the check just guards against it being
            // attached elsewhere.
            if (v == backButton) {
                MainActivity.activity.onBackPressed();
            }
        }
    };

    /**
     * Reads messageList directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private class MessageAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList != null ? messageList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position gives null rather than throwing.
            return messageList != null && position < messageList.size() ?  messageList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is attached only when a row is first inflated. It reads the URL
            // from the view tag at click time, so a recycled row opens the link of the message it
            // currently shows.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.message_item_layout, null);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.message_content_ll);
                holder.dateText = (TextView) convertView.findViewById(R.id.message_date_tv);
                holder.fromText = (TextView) convertView.findViewById(R.id.message_from_tv);
                holder.contentText = (TextView) convertView.findViewById(R.id.message_content_tv);
                holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.message_for_details_rl);
                holder.detailsLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null tag means the bound message had no link. The detail area is
                        // hidden in that case as well.
                        Object urlTag = v.getTag();
                        if (urlTag != null && urlTag instanceof String) {
                            String url = (String) urlTag;
                            LinkedHashMap<String, String> map = UrlAgreementManager.parseQueryParams(url);
                            if (map != null) {
                                String openURL = map.get("openURL");
                                if (!TextUtils.isEmpty(openURL)) {
                                    // The link is opened only when the openURL query parameter is
                                    // present and the URL contains one of the two known action
                                    // prefixes. Any other link does nothing.
                                    if (url.contains("jack://action_insideWeb/?")) {
                                        UrlAgreementManager.openLink(context, "jack://action_insideWeb/?", openURL);
                                    } else if (url.contains("jack://action_externalWeb/?")) {
                                        UrlAgreementManager.openLink(context, "jack://action_externalWeb/?", openURL);
                                    }
                                }
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Position can reach past the list when the list shrinks before the view refreshes;
            // the row is then returned without rebinding.
            if (position < messageList.size()) {
                NoticeListInfo.MessageInfo msg = messageList.get(position);
                if (msg != null) {
                    holder.dateText.setText(msg.getAddTime());
                    holder.fromText.setText(msg.getTitle());
                    holder.contentText.setText(msg.getDesc());
                    String url = msg.getLink();
                    // Rows with a link show the detail area and the first background, and store
                    // the URL as its tag. Rows without a link hide it and clear the tag, so
                    // recycled rows do not keep a stale link.
                    if (!TextUtils.isEmpty(url)) {
                        holder.detailsLayout.setVisibility(VISIBLE);
                        holder.contentLayout.setBackgroundResource(R.drawable.message_item_content_bg1);
                        holder.detailsLayout.setTag(url);
                    } else {
                        holder.detailsLayout.setVisibility(GONE);
                        holder.contentLayout.setBackgroundResource(R.drawable.message_item_content_bg2);
                        holder.detailsLayout.setTag(null);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Stored as the tag of each inflated row, so its child views are looked up only once.
     */
    public class ViewHolder {
        public LinearLayout contentLayout;
        public TextView dateText;
        public TextView fromText;
        public TextView contentText;
        public RelativeLayout detailsLayout;
    }

    /**
     * Used as the second footer when a pull-up returns no rows, to tell the user the list has
     * ended.
     */
    private class NoMessageView extends FrameLayout {

        private Context context;

        public NoMessageView(Context context) {
            super(context);
            this.context = context;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(120));
            params.gravity = Gravity.CENTER;
            TextView noMessage = new TextView(this.context);
            addView(noMessage, params);
            noMessage.setText("没有更多可以加载了");
            noMessage.setGravity(Gravity.CENTER);
            noMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            // Semi-transparent black in ARGB form.
            noMessage.setTextColor(0x80000000);
        }

    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onBack() {
        // The unread count is reset and the change broadcast only when tryExit returns false and
        // at least one message was loaded.
        boolean exiting = tryExit();
        if (!exiting && messageList.size() > 0) {
            MessageManager.setUnReadCount(0);
            EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_UN_READ_MESSAGE_COUNT);
        }
        return exiting;
    }

    @Override
    public boolean onResume() {

        return false;
    }

    @Override
    public boolean onPause() {
        // Closes the analytics page session opened in initView.
        ThirdStatistics.endPage(getContext(),"我的消息");
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
