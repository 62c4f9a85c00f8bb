/*
 * Shows an available app update as a dialog built from an AppUpdateInfo. onCreate inflates the
 * layout and makes every part visible, then updateViews hides each part the data does not support
 * and wires the kept ones to one shared click listener. The update button dismisses the dialog and
 * opens the download URL in a browser, and the skip text just dismisses it. The details button
 * hides the dialog behind a web page, which calls it back through goBackListener to show it again.
 * Each of the three handled clicks also records analytics events.
 */
package cn.garmevio.versionUp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VersionUpDialog extends Dialog
{
	private Context context;
	private AppUpdateInfo updateInfo;
	private TextView versionCodeTv;//版本号
	private ListView funtionList;//新增功能列表
	private Button updateNowBtn;//立即更新
	private Button informationBtn;//了解详情
	private TextView skipTv;//跳过
	/**
	 * Both URLs are set only when the matching button passes its checks in updateViews, so each
	 * click branch reads a value starting with "http".
	 */
	private String detailUrl;
	private String downloadUrl;
	
	public VersionUpDialog(Context context, AppUpdateInfo updateInfo) {
		super(context, R.style.version_up_dialog);
		this.context = context;
		this.updateInfo = updateInfo;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_version_up, null);
		// The content size is fixed at 620 by 800, each passed through Utils.getRealPixel.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.getRealPixel(620), Utils.getRealPixel(800));
		setContentView(rootLayout, params);
		
		versionCodeTv = (TextView) rootLayout.findViewById(R.id.version_up_version_code_tv);
		// Every part is made visible here, and updateViews, which needs these lookups done first,
		// hides the ones the update data does not fill.
		versionCodeTv.setVisibility(View.VISIBLE);
		
		funtionList = (ListView) rootLayout.findViewById(R.id.version_up_new_funtion_display);
		funtionList.setVisibility(View.VISIBLE);
		
		updateNowBtn = (Button) rootLayout.findViewById(R.id.version_up_update_now_btn);
		updateNowBtn.setVisibility(View.VISIBLE);
		informationBtn = (Button) rootLayout.findViewById(R.id.version_up_up_for_information_btn);
		informationBtn.setVisibility(View.VISIBLE);
		skipTv = (TextView) rootLayout.findViewById(R.id.version_up_skip_tv);
		skipTv.setVisibility(View.VISIBLE);
		updateViews();
	}

	protected void updateViews(){
		if(updateInfo != null){
			// 显示最新版本
			if (updateInfo.getVersion() != null && updateInfo.getVersion().getValue() != null && !TextUtils.isEmpty(updateInfo.getVersion().getValue())) {
				versionCodeTv.setText("V" + updateInfo.getVersion().getValue());
			} else {
				versionCodeTv.setVisibility(View.GONE);
			}
			// 显示更新说明
			if (updateInfo.getDetails() != null && updateInfo.getDetails().getValues() != null && updateInfo.getDetails().getIsShow() == 1 ) {
				DialogListAdapter dialogListAdapter = new DialogListAdapter(context);
				List<String> items = new ArrayList<>();
				if(updateInfo.getDetails().getValues() != null){
					// Lists of one to five entries are shown as they are, and longer lists are cut
					// to five. For example, eight values give rows 0 to 4, then at i == 5 the
					// ellipsis row and a break, six rows in all. An empty list takes the loop
					// branch, adds nothing and leaves the list visible with no rows.
					if (updateInfo.getDetails().getValues().size() > 0 && updateInfo.getDetails().getValues().size() < 6) {
						items.addAll(updateInfo.getDetails().getValues());
					} else {
						// 最多显示5条,其余以省略号表示
						for (int i = 0; i < updateInfo.getDetails().getValues().size(); i++) {
							if (i == 5) {
								items.add("......");
								break;
							}
							items.add(updateInfo.getDetails().getValues().get(i));
						}
					}
					dialogListAdapter.setItems(items);
				}
				funtionList.setAdapter(dialogListAdapter);
			} else {
				funtionList.setVisibility(View.GONE);
			}
			AppUpdateInfo.DetailsUrlBtnInfo detailsUrlBtn = updateInfo.getDetailsUrlBtn();
			// 显示了解详情
			if (detailsUrlBtn != null && detailsUrlBtn.getIsShow() == 1 && detailsUrlBtn.getValue() != null && !TextUtils.isEmpty(detailsUrlBtn.getValue()) && detailsUrlBtn.getValue().startsWith("http")) {
				detailUrl = detailsUrlBtn.getValue();
				informationBtn.setOnClickListener(clickListener);
			} else {
				informationBtn.setVisibility(View.GONE);
			}
			AppUpdateInfo.DownloadUrlBtnInfo downloadUrlBtn = updateInfo.getDownloadUrlBtn();
			// 显示立即更新
			if (downloadUrlBtn != null && downloadUrlBtn.getIsShow() == 1 && downloadUrlBtn.getValue() != null && !TextUtils.isEmpty(downloadUrlBtn.getValue()) && downloadUrlBtn.getValue().startsWith("http")) {
				this.downloadUrl = downloadUrlBtn.getValue();
				updateNowBtn.setOnClickListener(clickListener);
			} else {
				updateNowBtn.setVisibility(View.GONE);
			}
			// 显示跳过
			AppUpdateInfo.IsIgnoreInfo ignoreInfo = updateInfo.getIsIgnore();
			// The skip text needs only the isShow flag, since it carries no URL.
			if (ignoreInfo != null  && ignoreInfo.getIsShow() == 1) {
				skipTv.setOnClickListener(clickListener);
			} else {
				skipTv.setVisibility(View.GONE);
			}
		}
	}

	
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			if(v == updateNowBtn){
				// 立即更新
				dismiss();
				// The dialog is dismissed first, so it closes whether or not a browser can take
				// the download URL.
				if (Utils.isBrowserAvailable(getContext())) {
					Uri uri = Uri.parse(downloadUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					ToastUtils.showToast(context, "手机还没有安装浏览器");
				}
				TongJi.trackEvent("首页----popup----立即更新");
				TongJi.SensorsData.trackClick(R.string.popup页_主页面_立即更新,context);
			}else if(v == informationBtn){
				// 了解详情
				VersionUpIntroducePage introducePage = new VersionUpIntroducePage(context,detailUrl);
				MainActivity.activity.showPopPage(introducePage);
				introducePage.setGoBackListener(goBackListener);
				// hide() rather than dismiss() keeps the dialog alive, so goBackListener can call
				// show() on it when the user backs out of the introduce page.
				hide();
				TongJi.trackEvent("首页----popup----了解详情");
				TongJi.SensorsData.trackClick(R.string.popup页_主页面_查看详情,context);
			}else if(v == skipTv){
				//跳过
				dismiss();
				TongJi.trackEvent("首页----popup----跳过");
				TongJi.SensorsData.trackClick(R.string.popup页_主页面_跳过,context);
			}
		}
	};

	/**
	 * This is registered on the introduce page, whose onBack calls it once the web view has no
	 * history left, re-showing this hidden dialog.
	 */
	private VersionUpIntroducePage.GoBackListener goBackListener = new VersionUpIntroducePage.GoBackListener()
	{
		@Override
		public void onGoBack()
		{
			show();
		}
	};
}
