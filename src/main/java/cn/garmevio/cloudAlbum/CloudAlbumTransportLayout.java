/*
 * Builds the transfer list page, with an upload list and a download list that each have their own
 * TransportAdapter. setPageData sets the background and calls initView. initView inflates the
 * configured layout and binds the tabs, counters, icons, indicators and lists. It then asks the
 * subclass to fill them through onLoadDownloads followed by onLoadUploads. Tab taps here change
 * only text colours and indicator visibility.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.widget.PressedButton;

/**
 * Abstract transfer list page with separate upload and download lists. context comes from the
 * constructor, because initView inflates with it.
 */
public abstract class CloudAlbumTransportLayout extends RelativeLayout {


    //传输列表
    protected Context context;

    protected RelativeLayout uploadTabLayout;
    protected RelativeLayout downloadTabLayout;

    protected LinearLayout rootLayout;
    protected PressedButton backButton;

    protected TextView uploadTabText,uploadCountText,downloadTabText,downloadCountText;

    //上传
    protected ListView uploadListView;
    protected TransportAdapter uploadAdapter;

    //下载
    protected ListView downloadListView;
    protected TransportAdapter downloadAdapter;

    protected View uploadIndicator,downloadIndicator;

    protected ImageView uploadIcon,downloadIcon;

    protected void initView(){
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(CloudAlbumConfig.transportLayout, null);
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(rootLayout, rootLp);

        // Only looked up here; this class attaches no listener to it.
        backButton = (PressedButton) rootLayout.findViewById(CloudAlbumConfig.transportBackButtonId);

        uploadTabLayout = (RelativeLayout)rootLayout.findViewById(CloudAlbumConfig.uploadTabId);
        // Both tab containers start hidden, and nothing in this class shows them again.
        uploadTabLayout.setVisibility(GONE);
        downloadTabLayout = (RelativeLayout)rootLayout.findViewById(CloudAlbumConfig.downloadTabId);
        downloadTabLayout.setVisibility(GONE);

        uploadIcon = (ImageView)rootLayout.findViewById(CloudAlbumConfig.uploadIconId);
        uploadCountText = (TextView)rootLayout.findViewById(CloudAlbumConfig.uploadCountId);

        downloadIcon = (ImageView)rootLayout.findViewById(CloudAlbumConfig.downloadIconId);
        downloadCountText = (TextView)rootLayout.findViewById(CloudAlbumConfig.downloadCountId);

        uploadListView = (ListView)rootLayout.findViewById(CloudAlbumConfig.uploadListId);
        // Separate adapter instances keep upload and download rows apart even though they share
        // the TransportAdapter type.
        uploadAdapter = new TransportAdapter(context);
        uploadListView.setAdapter(uploadAdapter);

        downloadListView = (ListView)rootLayout.findViewById(CloudAlbumConfig.downloadListId);
        downloadAdapter = new TransportAdapter(context);
        downloadListView.setAdapter(downloadAdapter);

        uploadTabText = (TextView)rootLayout.findViewById(CloudAlbumConfig.uploadTabTextId);
        downloadTabText = (TextView)rootLayout.findViewById(CloudAlbumConfig.downloadTabTextId);

        uploadIndicator = rootLayout.findViewById(CloudAlbumConfig.uploadIndicatorId);
        downloadIndicator = rootLayout.findViewById(CloudAlbumConfig.downloadIndicatorId);

        // Tapping the upload tab makes its text opaque white and dims the download text to alpha
        // 0x7f, which is 127 of 255, about half opacity. It also hides uploadIndicator and shows
        // downloadIndicator.
        uploadTabText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTabText.setTextColor(0x7fffffff);
                uploadTabText.setTextColor(0xffffffff);
                uploadIndicator.setVisibility(GONE);
                downloadIndicator.setVisibility(VISIBLE);
            }
        });

        // Mirrors the upload tab handler: the download text becomes opaque, the upload text is
        // dimmed to half opacity, and the indicators swap the other way.
        downloadTabText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTabText.setTextColor(0xffffffff);
                uploadTabText.setTextColor(0x7fffffff);
                downloadIndicator.setVisibility(GONE);
                uploadIndicator.setVisibility(VISIBLE);
            }
        });

        // Downloads load before uploads. Both hooks run after every view and adapter above is set
        // up, so implementations can use them directly.
        onLoadDownloads();
        onLoadUploads();
    }

    protected abstract void onLoadUploads();

    protected abstract void onLoadDownloads();


    /**
     * A null drawable falls back to the opaque colour 0xfff7afb2. initView runs only from here, so
     * the page has no content until this is called.
     */
    public void setPageData(Drawable drawable){
        if(drawable != null){
            setBackgroundDrawable(drawable);
        }else{
            this.setBackgroundColor(0xfff7afb2);
        }
        initView();

    }

    /**
     * The Context is passed to the superclass and kept in the context field.
     */
    protected CloudAlbumTransportLayout(Context context) {
        super(context);
        this.context = context;
    }

}
