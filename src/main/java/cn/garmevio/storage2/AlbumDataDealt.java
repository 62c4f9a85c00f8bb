/*
 * Static helpers wrap AlbumRequest's asynchronous album calls in one shared shape. Each public
 * method creates its own ProgressDialog, shows it (fetchFolderInfos and fetchPhotoInfos only when
 * showPD is true) and posts a task on the caller's Handler that makes it cancelable after 5000 ms.
 * It then returns early with a toast when the network is down or userId or token is null or empty,
 * and otherwise sends the request with a RequestCallback. That callback dismisses the dialog and
 * routes the result by mCode to the caller's AlbumDataCallBack, adding a toast for code 215 and
 * for a null result. setupProgressDialog is the shared helper that configures each dialog before
 * it is shown.
 */
package cn.garmevio.storage2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.StringUtils;

/**
 * Static wrappers around AlbumRequest calls. Each call builds its own loading dialog, checks the
 * network and then userId/token, sends the request, and maps the response code onto
 * AlbumDataCallBack: 0 goes to onSuccess, 205 and 216 go to onStart, and everything else goes to
 * onFinish. No state is shared between calls.
 */
public class AlbumDataDealt {

    /**
     * Sets up the dialog in place and returns the same instance, so callers can chain show() onto
     * the call. A non-null message becomes the dialog text, and a null message leaves the text as
     * it was. Both branches make the dialog non-cancelable and ignore touches outside it, so
     * neither the back key nor an outside tap closes it until setCancelable(true) runs later.
     */
    protected static ProgressDialog setupProgressDialog(ProgressDialog progressDialog, String message) {
        if (message != null) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        return progressDialog;
    }

    /**
     * Requests the folder list through AlbumRequest.getFolderListAsync. When showPD is false the
     * dialog object still exists but is never shown and no delayed task is posted, so the dismiss
     * calls below act on a dialog that was never displayed. The result reaches callBack only
     * through onResult, because this method has no return value.
     */
    public static void fetchFolderInfos(final Context context, final String userId, final String token, final Handler handler, final boolean showPD, final AlbumDataCallBack<FolderInfos> callBack) {
        // Built even when showPD is false, so every dismiss call below has an object to act on.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (showPD) {
            setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
            // The task makes the dialog cancelable after 5000 ms, so the back key can close it if
            // the request has not answered by then. The task is not removed when the dialog is
            // dismissed, so on a fast reply it still runs later against an already dismissed
            // dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 5000);
        }
        // The network check comes before the credential check, so when offline with an empty token
        // only the no-network toast appears. No callback method runs on this return either.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // Only userId and token are checked. A null or empty value for either stops the call
        // before any request is sent and shows the permission toast. No callback method is invoked
        // on this path.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // From here on every outcome is handled in onResult. The Handler passed here is the same
        // one used for the delayed cancelable task.
        AlbumRequest.getFolderListAsync(userId, token, handler, new RequestCallback<FolderInfos>() {
            @Override
            public void onResult(FolderInfos result) {
                // A null result counts as a failed request and is handled in the final else branch
                // with onFinish and the check-network toast.
                if (result != null) {
                    // Code 0 reaches onSuccess only when mFolderInfos is non-null. A code-0 result
                    // with null mFolderInfos goes to onFinish.
                    if (result.mCode == 0) {
                        if (result.mFolderInfos != null && callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            // The dialog is dismissed before the callback runs, so onSuccess
                            // starts with no loading dialog on screen.
                            callBack.onSuccess(result);
                        } else if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Codes 205 and 216 share this branch. For example, mCode 216 dismisses
                        // the dialog and calls onStart, with no toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 is the only non-zero code that adds a toast. onFinish runs
                        // first, then the server-error message.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        // This toast sits outside the callBack null check, so it appears even when
                        // no callback was given.
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Any other code, for example 3 or -1, ends in onFinish with no toast.
                        // This is the same outcome as a code-0 reply with null mFolderInfos.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    // As with code 215, the toast follows onFinish and is shown whether or not
                    // callBack is null.
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Sends an album update through AlbumRequest.updateAlbumAsync. There is no showPD flag here,
     * so show() and the five-second task run on every call. folderId, title, privacy and photoIds
     * reach the request unchecked.
     */
    public static void updateAlbum(final Context context, final String userId, final String token, final String folderId, final int category, final String title, final String privacy, final String photoIds, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The dialog is shown before the network and credential checks, so an early return shows
        // it and then dismisses it within the same call.
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // Returns with the no-network toast and no callback call, so a caller waiting on onFinish
        // gets no notice.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // Only userId and token decide this return. An empty folderId still reaches the request.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // updateAlbumAsync takes title before category, which is the reverse of this method's
        // parameter order. title, privacy and photoIds are all Strings, so a swap among them still
        // compiles.
        AlbumRequest.updateAlbumAsync(userId, token, folderId, title, category, privacy, photoIds, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                if (result != null) {
                    // Code 0 goes straight to onSuccess here with no check on the result's other
                    // fields, unlike fetchFolderInfos and fetchPhotoInfos.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // mCode 205 lands here and calls onStart, the same outcome as 216.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // For mCode 215, onFinish runs and then the server-error toast appears.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Other codes, such as 1, close the dialog and call onFinish with no
                        // toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null reply closes the dialog, calls onFinish and then shows the
                    // check-network toast.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Queries volume information through AlbumRequest.getVolumeInfoAsync, with a dialog shown on
     * every call. The volume string is the only argument besides the credentials, and it is passed
     * on as given.
     */
    public static void fetchVolumeInfo(final Context context, final String userId, final String token, final String volume, final Handler handler, final AlbumDataCallBack<VolumeInfo> callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Shown before any check, so with no network the dialog is opened and dismissed within
        // this same call.
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        // After 5000 ms the dialog becomes cancelable, even if onResult has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // No callback method runs on this early return.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // volume is not checked here and is forwarded as given.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // Once the request has been sent, onResult below is the only place the dialog is
        // dismissed.
        AlbumRequest.getVolumeInfoAsync(userId, token, volume, handler, new RequestCallback<VolumeInfo>() {
            @Override
            public void onResult(VolumeInfo result) {
                if (result != null) {
                    // mCode is the only VolumeInfo field read here. On code 0 the whole object is
                    // passed to onSuccess as is.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // mCode 205 or 216 closes the dialog and calls onStart.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // mCode 215 closes the dialog, calls onFinish, then shows the server-error
                        // toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Any remaining code, for example 2, calls onFinish without a toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null VolumeInfo is reported as a failed request: onFinish runs, then the
                    // check-network toast appears.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Creates an album under a category through AlbumRequest.createAlbumInCategoryAsync, with a
     * dialog shown on every call. Reply routing matches createAlbum, so callers see the same
     * onSuccess, onStart and onFinish outcomes from both.
     */
    public static void createAlbumInCategory(final Context context, final String userId, final String token, final String title, final int category, final String privacy, final String cover, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Shown before any check, so a stop on the next lines shows the dialog and dismisses it
        // within this call.
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // When offline, this returns with a toast and never touches callBack.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // An empty title, privacy or cover does not stop the call here. Only userId and token are
        // tested.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // createAlbumInCategoryAsync takes category before privacy, matching this method's own
        // parameter order.
        AlbumRequest.createAlbumInCategoryAsync(userId, token, title, category, privacy, cover, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                if (result != null) {
                    // On code 0 the BaseResponseInfo goes to onSuccess with nothing else read from
                    // it.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Code 205 or 216 closes the dialog and calls onStart.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 closes the dialog and calls onFinish before the toast below.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        // The server-error toast shows even when callBack is null.
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null reply closes the dialog, calls onFinish and then shows the
                    // check-network toast.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Sends AlbumRequest.createAlbumAsync with an always-shown dialog. There is no category
     * argument, unlike createAlbumInCategory.
     */
    public static void createAlbum(final Context context, final String userId, final String token, final String title, final String privacy, final String cover, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Shown before the checks, so with no network it is dismissed again within this call.
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // When offline, this stops with the no-network toast and calls no callback method.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // Only userId and token are tested. An empty title or cover still reaches
        // createAlbumAsync.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // The argument order is title, privacy, cover. All three are Strings, so a swap still
        // compiles.
        AlbumRequest.createAlbumAsync(userId, token, title, privacy, cover, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                if (result != null) {
                    // Code 0 passes the response to onSuccess after the dialog is dismissed.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Codes 205 and 216 both end in onStart.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 ends in onFinish, followed by the server-error toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Any other code, for example 4, ends in onFinish with no toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null response ends in onFinish, followed by the check-network toast.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Sends AlbumRequest.deleteFolderAsync with an always-shown dialog, passing folderId as the
     * only target argument.
     */
    public static void deleteFolder(final Context context, final String userId, final String token, final String folderId, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The dialog is shown on every call, before the checks below.
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        // Five seconds later the dialog becomes cancelable, whether or not the delete has
        // answered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // No network means a toast, a dismiss and a return, with no callback method invoked.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // folderId is not tested, so a null or empty folderId still goes to deleteFolderAsync.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        AlbumRequest.deleteFolderAsync(userId, token, folderId, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                if (result != null) {
                    // Code 0 reports the delete to onSuccess with the BaseResponseInfo as
                    // received.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Codes 205 and 216 go to onStart rather than onFinish.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 calls onFinish, then the server-error toast appears.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Other codes, such as 2, end in onFinish with no toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null reply calls onFinish and then shows the check-network toast.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Loads one page of photos through AlbumRequest.getPhotoListAsync. The dialog is shown only
     * when showPD is true. folderId, page and type are passed through unchecked.
     */
    public static void fetchPhotoInfos(final Context context, final String userId, final String token, final String folderId, final int page, final int type, final Handler handler, final boolean showPD, final AlbumDataCallBack<PhotoInfos> callBack) {
        // Built whether or not showPD is true, so the dismiss calls below always have a target.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // With showPD false the dialog stays hidden and no delayed task is posted. The callback
        // routing below is unchanged.
        if (showPD) {
            setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setCancelable(true);
                }
            }, 5000);
        }
        // When offline, the no-network toast is shown even if showPD is false, and no callback
        // method runs.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // userId and token are the only arguments that can stop the call here.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // page and type are forwarded as given, with no range check here.
        AlbumRequest.getPhotoListAsync(userId, token, folderId, page, type, handler, new RequestCallback<PhotoInfos>() {
            @Override
            public void onResult(PhotoInfos result) {
                if (result != null) {
                    if (result.mCode == 0) {
                        // As in fetchFolderInfos, code 0 reaches onSuccess only when photoInfos is
                        // non-null. Otherwise it goes to onFinish.
                        if (result.photoInfos != null && callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        } else if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Codes 205 and 216 go to onStart, with the dialog dismissed first.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 goes to onFinish and then the server-error toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Other codes, for example 7, go to onFinish with no toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null PhotoInfos means onFinish plus the check-network toast.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Deletes photos from a folder through AlbumRequest.deletePhotosAsync, with a dialog shown on
     * every call. photoIds is a single String passed on as given, so any list format is left to
     * the caller and AlbumRequest.
     */
    public static void deletePhotos(final Context context, final String userId, final String token, final String folderId, final String photoIds, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Shown before the checks, so an early return opens and dismisses it within this call.
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        // After 5000 ms the back key can close the dialog. Nothing here cancels the delete request
        // when that happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // When offline, only a toast and a dismiss happen. callBack is not called.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // folderId and photoIds are not tested. Only userId and token can stop the call.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // folderId comes before photoIds. Both are Strings, so a swap still compiles.
        AlbumRequest.deletePhotosAsync(userId, token, folderId, photoIds, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                if (result != null) {
                    // Code 0 hands the response to onSuccess once the dialog is closed.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Codes 205 and 216 close the dialog and call onStart.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 calls onFinish, then shows the server-error toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Any other code, for example 9, calls onFinish with no toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null response calls onFinish and then shows the check-network toast.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }

    /**
     * Sends AlbumRequest.movePhotosAsync with an always-shown dialog. Its only difference from
     * deletePhotos is the extra newFolderId argument.
     */
    public static void movePhotos(final Context context, final String userId, final String token, final String oldFolderId, final String newFolderId, final String photoIds, final Handler handler, final AlbumDataCallBack<BaseResponseInfo> callBack) {
        // Created and shown on every call, before the network and credential checks.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        setupProgressDialog(progressDialog, StringUtils.getString(context, R.string.loading)).show();
        // After 5000 ms the back key can close the dialog. The move request itself is not
        // cancelled by that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(true);
            }
        }, 5000);
        // No network means a toast, a dismiss and a return, with no callback method invoked.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.albumdatadealt_no_network));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // userId and token are validated, but newFolderId, oldFolderId and photoIds are not.
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_permission_failed_try_again));
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        // The argument order is oldFolderId, newFolderId, photoIds. All three are Strings, so the
        // compiler will not catch a swap.
        AlbumRequest.movePhotosAsync(userId, token, oldFolderId, newFolderId, photoIds, handler, new RequestCallback<BaseResponseInfo>() {
            @Override
            public void onResult(BaseResponseInfo result) {
                if (result != null) {
                    // On code 0 the move is reported to onSuccess with the BaseResponseInfo as
                    // received.
                    if (result.mCode == 0) {
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onSuccess(result);
                        }
                    } else if (result.mCode == 205 || result.mCode == 216) {
                        // Codes 205 and 216 end in onStart.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onStart();
                        }
                    } else if (result.mCode == 215) {
                        // Code 215 ends in onFinish, then the server-error toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                        ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_failed_server_error));
                    } else {
                        // Other codes, for example 6, end in onFinish with no toast.
                        if (callBack != null) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            callBack.onFinish();
                        }
                    }
                } else {
                    // A null reply ends in onFinish, then the check-network toast. The toast runs
                    // even when there is no callback.
                    if (callBack != null) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        callBack.onFinish();
                    }
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.network_request_failed_check_network));
                }
            }
        });
    }
}
