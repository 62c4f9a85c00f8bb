/*
 * Reacts to one template download by updating the grid cell that shows it. Each callback walks the
 * GridView's attached children and acts on the first ThumbItem whose getTemplatePreview() is the
 * same object as templatePreview. onStart swaps in a spinning loading icon, and onSuccess shows a
 * done mark and awards points for viewType 3 or 1. onFailure shows a toast and a retry badge or
 * icon. onSuccess and onFailure also unhook the preview's mStyleResDownLoad from its callback.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.ModelManage.ModelTheme;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.download.DownCallback;
import cn.garmevio.janeplus.R;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.Utils;

public class DownCallbackAction implements DownCallback {
    private Context context;
    /**
     * Only its viewType is read, in onSuccess when no attached cell matched.
     */
    private ThumbItem thumbItem;
    /**
     * Set to null once a success, or a failure with an attached downloader, has been handled.
     */
    private TemplatePreview templatePreview;
    private GridView gridView;

    public DownCallbackAction(Context context, ThumbItem thumbItem, TemplatePreview templatePreview, GridView gridView) {
        this.context = context;
        this.thumbItem = thumbItem;
        this.templatePreview = templatePreview;
        this.gridView = gridView;
    }

    @Override
    public void onStart() {
        // The loop bound is the adapter count, but getChildAt only covers attached children, so
        // indices past them give null and fail the instanceof test; matching is by reference, not
        // equals.
        if (gridView != null && gridView.getAdapter() != null) {
            int c = gridView.getAdapter().getCount();
            for (int i = 0; i < c; i++) {
                View v = gridView.getChildAt(i);
                if (v != null && v instanceof ThumbItem) {
                    ThumbItem child = (ThumbItem) v;
                    if (child != null && child.downloadIcon != null && child.downloadBadge != null && child.getTemplatePreview() == templatePreview) {
                        child.downloadBadge.setVisibility(View.GONE);
                        child.downloadIcon.setVisibility(View.VISIBLE);
                        child.downloadIcon.setImageResource(R.drawable.loading_image);

                        // One turn about the icon's center every 800 ms, repeating until onSuccess
                        // or onFailure calls clearAnimation.
                        RotateAnimation ra = new RotateAnimation(0, 359,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                0.5f);
                        ra.setDuration(800);
                        ra.setRepeatCount(Animation.INFINITE);
                        child.downloadIcon.startAnimation(ra);
                        child.postInvalidate();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Progress updates are ignored; the cell keeps the spinner until success or failure.
     */
    @Override
    public void onProgress(int currentposition) {
    }

    @Override
    public void onSuccess() {
        if (gridView != null && gridView.getAdapter() != null) {
            int c = gridView.getAdapter().getCount();
            for (int i = 0; i < c; i++) {
                View v = gridView.getChildAt(i);
                if (v != null && v instanceof ThumbItem) {
                    ThumbItem child = (ThumbItem) v;
                    if (child != null && child.downloadIcon != null && child.downloadBadge != null && child.getTemplatePreview() == templatePreview) {
                        // The spinner is stopped and both views hidden first, so a viewType other
                        // than 3 or 1 ends with neither shown.
                        child.downloadIcon.clearAnimation();
                        child.downloadIcon.setAnimation(null);
                        child.downloadIcon.setImageDrawable(null);
                        child.downloadIcon.setVisibility(View.INVISIBLE);
                        child.downloadBadge.setVisibility(View.GONE);
                        if (templatePreview != null) {
                            templatePreview.setDownedSuccess(true);
                            // viewType 3 shows the done mark in downloadIcon; needReload is raised
                            // when the preview's theme is 4 or maps through indexToSelection to
                            // the theme selected in ModelListPage.
                            if ((child.viewType == 3)) {
                                child.downloadBadge.setVisibility(View.GONE);
                                child.downloadIcon.setImageResource(R.drawable.materail_downed_success);
                                child.downloadIcon.setVisibility(View.VISIBLE);
                                if (templatePreview.getTheme().intValue() == 4 || ModelListPage.selectedThemeIndex == ModelTheme.indexToSelection.get(templatePreview.getTheme()).intValue()) {
                                    ModelListPage.needReload = true;
                                }
                                // The award passes the preview's file tracking id along with fixed
                                // app and category strings.
                                UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.UseNewMaterial, "janeplus", "JPSTemplate", templatePreview.getFile_tracking_id());
                            } else if ((child.viewType == 1)) {
                                // viewType 1 instead shows the done mark as a badge sized by
                                // getRealPixel(46) in the top-right corner, leaving the icon
                                // invisible.
                                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) child.downloadBadge.getLayoutParams();
                                rlParams.width = Utils.getRealPixel(46);
                                rlParams.height = Utils.getRealPixel(46);
                                rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                child.downloadBadge.setLayoutParams(rlParams);
                                child.downloadBadge.setImageResource(R.drawable.materail_downed_success_new);
                                child.downloadBadge.setVisibility(View.VISIBLE);
                                child.downloadIcon.setVisibility(View.INVISIBLE);
                                UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.UseNewMaterial, "janeplus", "JPSTemplate", templatePreview.getFile_tracking_id());
                            }
                            // Unhooking the downloader and nulling templatePreview makes the
                            // fallback block below skip, so points are awarded once per successful
                            // callback.
                            if (templatePreview.mStyleResDownLoad != null) {
                                templatePreview.mStyleResDownLoad.setCallback(null);
                                templatePreview.mStyleResDownLoad = null;
                            }
                            templatePreview = null;
                        }
                        child.postInvalidate();
                        break;
                    }
                }
            }
        }
        // No attached cell showed this preview, so record the result without touching the views.
        if (templatePreview != null) {
            templatePreview.setDownedSuccess(true);
            // With no cell found, the constructor's thumbItem viewType decides whether points are
            // awarded.
            if (thumbItem != null && (thumbItem.viewType == 3 || thumbItem.viewType == 1)) {
                UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.UseNewMaterial, "janeplus", "JPSTemplate", templatePreview.getFile_tracking_id());
            }
            if (templatePreview.mStyleResDownLoad != null) {
                templatePreview.mStyleResDownLoad.setCallback(null);
                templatePreview.mStyleResDownLoad = null;
            }
            templatePreview = null;
        }
    }

    @Override
    public void onFailure() {
        // The toast shows even when templatePreview is already null.
        Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();
        // failed keeps the preview so the cell search still has something to compare after
        // templatePreview is cleared.
        TemplatePreview failed = templatePreview;
        if (templatePreview != null) {
            // The preview is marked as needing a download again and as not downloaded.
            templatePreview.setNeedDown(true);
            templatePreview.setDownedSuccess(false);
            if (templatePreview.mStyleResDownLoad != null) {
                templatePreview.mStyleResDownLoad.setCallback(null);
                templatePreview.mStyleResDownLoad = null;
                // templatePreview is set to null here only when a downloader was attached. The
                // loop below looks for the cell of the failed preview.
                templatePreview = null;
            }
        }
        if (gridView != null && gridView.getAdapter() != null) {
            int c = gridView.getAdapter().getCount();

            for (int i = 0; i < c; i++) {
                View v = gridView.getChildAt(i);
                if (v != null && v instanceof ThumbItem) {
                    ThumbItem child = (ThumbItem) v;
                    if (child != null && child.downloadIcon != null && child.downloadBadge != null && child.getTemplatePreview() == failed) {
                        // viewType 3 goes back to a getRealPixel(32) top-right badge with the
                        // material download drawable and drops the icon; viewType 1 hides the
                        // badge and shows the download drawable in the icon.
                        if ((child.viewType == 3)) {
                            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) child.downloadBadge.getLayoutParams();
                            rlParams.width = Utils.getRealPixel(32);
                            rlParams.height = Utils.getRealPixel(32);
                            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            child.downloadBadge.setImageResource(R.drawable.downloader_yindao_material);
                            child.downloadBadge.setVisibility(View.VISIBLE);
                            child.downloadIcon.clearAnimation();
                            child.downloadIcon.setVisibility(View.GONE);
                        } else if ((child.viewType == 1)) {
                            child.downloadBadge.setVisibility(View.GONE);
                            child.downloadIcon.clearAnimation();
                            child.downloadIcon.setImageResource(R.drawable.downloader_yindao);
                            child.downloadIcon.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }
    }
}
