/*
 * Wraps the portfolio-related server calls: each operation packs its arguments into a JSONObject
 * and sends it through ServerJsonUtil as a GET or POST with a URL, API version and app key. The
 * reply string then goes to a typed parser, except in postComment, which checks the code field
 * itself. Short overloads take the endpoint URL, version and platform from the APIConfig
 * singleton. Async variants run the same call in a RequestTask on a new thread, check cancellation
 * before the request and again before delivery, and hand the result to the callback through a
 * Handler or directly on the worker thread. The class holds no state, and every method is static.
 */
package cn.garmevio.apiManage.Portfolio;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPlazaPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetPortfolioInfo;
import cn.garmevio.apiManage.Portfolio.entity.GetSquareCategoryInfo;
import cn.garmevio.apiManage.Portfolio.entity.PortfolioInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

/**
 * 作品相关ajp通信协议
 *
 */
public class PortfolioRequest {

    /**
     * 创建作品
     *
     * @param user_id           用户ID
     * @param access_token      验证token
     * @param portfolio_url     作品url
     * @param portfolio_url_nocdn 作品原始URL
     * @param prefix            产品线标
     * @param portfolio_name    作品名称
     * @param cover_img_url     封面图
     * @param cat_id            分类ID
     * @param is_private        是否私密
     * @param is_apply          是否申请入广场
     */
    public static PortfolioInfo createPortfolio(String url, String api_ver, String app_key,
                                                String user_id, String access_token,
                                                String portfolio_url,
                                                String portfolio_url_nocdn, String prefix,
                                                String portfolio_name, String cover_img_url,
                                                int cat_id, int is_private, int is_apply) {
        String result = null;
        // The request body is a single JSONObject. With Android's JSONObject, putting a null
        // String removes the key instead of storing null, so a null argument means the field is
        // absent from the request.
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", user_id);
            data.put("access_token", access_token);
            data.put("portfolio_url", portfolio_url);
            data.put("portfolio_url_nocdn", portfolio_url_nocdn);
            data.put("prefix", prefix);
            data.put("portfolio_name", portfolio_name);
            data.put("cover_img_url", cover_img_url);
            data.put("cat_id", cat_id);
            data.put("is_private", is_private);
            // cat_id, is_private and is_apply are sent as JSON numbers, not strings, exactly as
            // the caller passes them, with no range check.
            data.put("is_apply", is_apply);
        } catch (Throwable e) {
            // A failure while building the body is only logged. The request below still goes out
            // with whatever keys were added before the failing put.
            e.printStackTrace();
        }
        // Sent as POST. The raw reply text goes straight to PortfolioInfo.parseResponse, so how a
        // null or malformed reply is reported depends on that parser.
        result = ServerJsonUtil.httpPost(url, api_ver, app_key, data);
        return PortfolioInfo.parseResponse(result);
    }

    /**
     * Synchronous convenience form: it reads the add-portfolio URL, version and platform from
     * APIConfig at call time and returns only after the request finishes on the calling thread.
     * getPlatform() fills the app_key parameter.
     */
    public static PortfolioInfo createPortfolio(String user_id, String access_token,
                                                String portfolio_url,
                                                String portfolio_url_nocdn, String prefix,
                                                String portfolio_name, String cover_img_url,
                                                int cat_id, int is_private, int is_apply) {
        APIConfig apiConfig = APIConfig.getInstance();
        return createPortfolio(apiConfig.getAddPortfolioUrl(), apiConfig.getVersion(),
                apiConfig.getPlatform(), user_id, access_token, portfolio_url, portfolio_url_nocdn,
                prefix, portfolio_name, cover_img_url, cat_id, is_private, is_apply);
    }

    /**
     * Asynchronous form of createPortfolio. It returns at once with a started RequestTask, and the
     * result reaches callback later, on handler's thread or on the worker thread if handler is
     * null.
     */
    public static RequestTask createPortfolioAsync(final String user_id, final String access_token,
                                                   final String portfolio_url,
                                                   final String portfolio_url_nocdn, final String prefix,
                                                   final String portfolio_name, final String cover_img_url,
                                                   final int cat_id, final int is_private, final int is_apply,
                                                   final Handler handler,
                                                   final RequestCallback<PortfolioInfo> callback) {
        // Stays null when callback is null. In that case no thread starts and no request is made,
        // so callers must null-check the returned task before cancelling it.
        RequestTask task = null;
        if (callback != null) {
            // The singleton is fetched here, but its URL, version and platform getters are called
            // on the worker thread when run() executes. Configuration changed between this call
            // and thread start is therefore picked up.
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    // First cancellation check: a task cancelled before its thread reaches this
                    // point makes no network call at all.
                    if (!isCancelled()) {
                        // The blocking request runs on the new thread; result can be whatever
                        // parseResponse yields for a failed call, and is handed to the callback
                        // unchanged.
                        final PortfolioInfo result = PortfolioRequest.createPortfolio(apiConfig.getAddPortfolioUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                user_id, access_token, portfolio_url, portfolio_url_nocdn, prefix,
                                portfolio_name, cover_img_url, cat_id, is_private, is_apply);
                        if (handler != null) {
                            // Posting moves delivery to the Handler's Looper thread. For example,
                            // a Handler on the main looper lets the callback update views.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Second check, made when the posted Runnable finally runs. A
                                    // cancel that arrives after the reply but before the Handler
                                    // processes the message still suppresses the callback.
                                    // isCancelled resolves to the enclosing RequestTask, since
                                    // Runnable has no such method.
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            // With no handler the callback runs on this worker thread, right after
                            // the request, so it must not touch UI objects.
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            // Each call creates its own unpooled thread. The task is returned after start(), so
            // cancel() can race with run(); only the two isCancelled checks above stop the request
            // or the delivery.
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }

    /**
     * 提交评论
     *
     * @param user_id   用户id
     * @param nickname  用户昵称
     * @param content   评论内容
     * @return  是否提交成功
     */
    public static boolean postComment(String url, String api_ver, String app_key, String user_id, String nickname, String content) {
        // Starts false; only a reply parsed as JSON whose code is 200 sets it to true.
        boolean isSuccess = false;
        String result = null;
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", user_id);
            data.put("nickname", nickname);
            data.put("content", content);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Posted to the endpoint given by url; the short overload supplies getUserReportUrl.
        result = ServerJsonUtil.httpPost(url, api_ver, app_key, data);
        // A null result skips parsing and returns false.
        if (result != null) {
            try {
                JSONObject temp = new JSONObject(result);
                // getInt throws when code is missing or not numeric, and the empty catch turns
                // that into false. Example: {"code":200} gives true, {"code":500} gives false, and
                // plain text gives false via the exception.
                int code = temp.getInt("code");
                if (code == 200) {
                    isSuccess = true;
                }
            } catch (Throwable e) {
            }
        }
        return isSuccess;
    }

    /**
     * Short form that takes the endpoint from APIConfig.getUserReportUrl, with version and
     * platform as for the other requests.
     */
    public static boolean postComment(String user_id, String nickname, String content) {
        APIConfig apiConfig = APIConfig.getInstance();
        return postComment(apiConfig.getUserReportUrl(), apiConfig.getVersion(),
                apiConfig.getPlatform(), user_id, nickname, content);
    }

    /**
     * 删除作品
     *
     * @param user_id      用户ID
     * @param access_token 验证token
     * @param portfolio_id 作品ID
     */
    public static BaseResponseInfo deletePortfolio(String url, String api_ver, String app_key,
                                                   String user_id, String access_token, String portfolio_id) {
        String result = null;
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", user_id);
            data.put("access_token", access_token);
            // portfolio_id goes out as a JSON number. Example: "42" is sent as 42; "abc" or null
            // makes parseInt throw, the catch logs it, and the request is sent without
            // portfolio_id.
            data.put("portfolio_id", Integer.parseInt(portfolio_id));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This operation uses httpGet with the same kind of JSON body that the POST calls carry.
        result = ServerJsonUtil.httpGet(url, api_ver, app_key, data);
        // The reply is turned into the generic BaseResponseInfo rather than an operation-specific
        // type.
        return BaseResponseInfo.parse(result);
    }


    /**
     * Same task pattern as createPortfolioAsync, against getDelPortfolioUrl. It is picked over the
     * later four-string overload by its three String arguments before the handler.
     */
    public static RequestTask deletePortfolioAsync(final String user_id,
                                                   final String access_token,
                                                   final String portfolio_id,
                                                   final Handler handler,
                                                   final RequestCallback<BaseResponseInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        // Any parse failure of portfolio_id happens here on the worker thread and
                        // shows only as a logged stack trace; the callback still receives the
                        // parsed reply.
                        final BaseResponseInfo result = PortfolioRequest.deletePortfolio(apiConfig.getDelPortfolioUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                user_id, access_token, portfolio_id);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }

    /**
     * 获取精选作品
     *
     * @param cat_id    分类ID
     * @param page_no   页码
     * @param page_size 页码大小
     */
    public static GetPlazaPortfolioInfo getPlazaPortfolios(String url, String api_ver, String app_key, int cat_id, int page_no, int page_size) {
        // Paging arguments are passed through unchanged, with no check, so a page_no or page_size
        // of zero or below is sent as given.
        String result = null;
        JSONObject data = new JSONObject();
        try {
            data.put("cat_id", cat_id);
            data.put("page_no", page_no);
            data.put("page_size", page_size);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent as POST, and the reply is parsed by GetPlazaPortfolioInfo.parseResponse.
        result = ServerJsonUtil.httpPost(url, api_ver, app_key, data);
        return GetPlazaPortfolioInfo.parseResponse(result);
    }

    /**
     * Short form that uses getPlazaPortfolioUrl from APIConfig.
     */
    public static GetPlazaPortfolioInfo getPlazaPortfolios(int cat_id, int page_no, int page_size) {
        APIConfig apiConfig = APIConfig.getInstance();
        return getPlazaPortfolios(apiConfig.getPlazaPortfolioUrl(), apiConfig.getVersion(), apiConfig.getPlatform(), cat_id, page_no, page_size);
    }

    /**
     * The three ints are captured as finals, so the task sends the values passed at call time even
     * if the caller's variables change later.
     */
    public static RequestTask getPlazaPortfoliosAsync(final int cat_id, final int page_no, final int page_size,
                                                      final Handler handler,
                                                      final RequestCallback<GetPlazaPortfolioInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        // The blocking request runs on the worker thread; the result is delivered
                        // only if the task is still not cancelled.
                        final GetPlazaPortfolioInfo result = PortfolioRequest.getPlazaPortfolios(apiConfig.getPlazaPortfolioUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                cat_id, page_no, page_size);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }


    /**
     * 获取我的作品
     *
     * @param user_id      用户ID
     * @param access_token 验证token
     */
    public static GetPortfolioInfo getPortfolio(String url, String api_ver, String app_key, String user_id, String access_token) {
        // The body holds only user_id and access_token; as above, a null argument leaves its key
        // out.
        String result = null;
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", user_id);
            data.put("access_token", access_token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent with httpGet, and the reply is parsed by GetPortfolioInfo.parseResponse.
        result = ServerJsonUtil.httpGet(url, api_ver, app_key, data);
        return GetPortfolioInfo.parseResponse(result);
    }

    /**
     * Short form that uses getPortfolioUrl from APIConfig.
     */
    public static GetPortfolioInfo getPortfolio(String user_id, String access_token) {
        APIConfig apiConfig = APIConfig.getInstance();
        return getPortfolio(apiConfig.getPortfolioUrl(), apiConfig.getVersion(), apiConfig.getPlatform(), user_id, access_token);
    }

    /**
     * Task wrapper around the same endpoint; the handler decides on which thread the callback
     * runs.
     */
    public static RequestTask getPortfolioAsync(final String user_id, final String access_token,
                                                final Handler handler,
                                                final RequestCallback<GetPortfolioInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        final GetPortfolioInfo result = PortfolioRequest.getPortfolio(apiConfig.getPortfolioUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                user_id, access_token);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }


    /**
     * 修改作品
     *
     * @param user_id           用户ID
     * @param action_id         操作类型
     * @param portfolio_id      作品ID
     * @param portfolio_url     作品url
     * @param portfolio_url_nocdn 作品原始URL
     * @param portfolio_name    作品名称
     * @param cat_name          分类名称
     * @param cover_img_url     封面图
     */
    public static BaseResponseInfo updatePortfolio(String url, String api_ver, String app_key,
                                                   String user_id, String action_id,
                                                   String portfolio_id, String portfolio_url,
                                                   String portfolio_url_nocdn,
                                                   String portfolio_name, String cat_name,
                                                   String cover_img_url) {
        String result = null;
        JSONObject data = new JSONObject();
        try {
            // Unlike create and delete, this body carries no access_token; user_id is the only
            // caller field sent.
            data.put("user_id", user_id);
            data.put("action_id", action_id);
            // The key is spelled portfolioId here, whereas deletePortfolio and
            // updatePortfolioStatus use portfolio_id, so changing either spelling changes what the
            // server receives.
            data.put("portfolioId", portfolio_id);
            data.put("portfolio_url", portfolio_url);
            data.put("portfolio_url_nocdn", portfolio_url_nocdn);
            data.put("portfolio_name", portfolio_name);
            data.put("cat_name", cat_name);
            data.put("cover_img_url", cover_img_url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent as POST; the id stays a String here, not an int as in deletePortfolio.
        result = ServerJsonUtil.httpPost(url, api_ver, app_key, data);

        return BaseResponseInfo.parse(result);
    }

    /**
     * The only route in this class that fills the URL from APIConfig for this operation: it uses
     * getUpdatePortfolioUrl on the worker thread.
     */
    public static RequestTask updatePortfolioAsync(final String user_id, final String action_id,
                                                   final String portfolio_id, final String portfolio_url,
                                                   final String portfolio_url_nocdn,
                                                   final String portfolio_name, final String cat_name,
                                                   final String cover_img_url,
                                                   final Handler handler,
                                                   final RequestCallback<BaseResponseInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        // All eight string fields are forwarded in the same order as the
                        // updatePortfolio parameters. Reordering parameters of the same type would
                        // silently swap their values.
                        final BaseResponseInfo result = PortfolioRequest.updatePortfolio(apiConfig.getUpdatePortfolioUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                user_id, action_id, portfolio_id, portfolio_url, portfolio_url_nocdn,
                                portfolio_name, cat_name, cover_img_url);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }

    /**
     * 获取广场分类
     *
     */
    public static GetSquareCategoryInfo getSquareCategory(String url, String api_ver, String app_key) {
        String result = null;
        // No fields are needed, so an empty JSONObject is sent as the body of the GET.
        JSONObject data = new JSONObject();
        result = ServerJsonUtil.httpGet(url, api_ver, app_key, data);
        return GetSquareCategoryInfo.parseResponse(result);
    }

    /**
     * Short form that uses getSquareCategoryUrl from APIConfig.
     */
    public static GetSquareCategoryInfo getSquareCategory() {
        APIConfig apiConfig = APIConfig.getInstance();
        return getSquareCategory(apiConfig.getSquareCategoryUrl(), apiConfig.getVersion(), apiConfig.getPlatform());
    }

    /**
     * Takes no request arguments, so every call starts a fresh thread and a fresh request; the
     * returned task is the only way to cancel that call.
     */
    public static RequestTask getSquareCategoryAsync(final Handler handler,
                                                     final RequestCallback<GetSquareCategoryInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        final GetSquareCategoryInfo result = PortfolioRequest.getSquareCategory(apiConfig.getSquareCategoryUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform());
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }

    /**
     * 验证Access Token是否有效
     *
     */
    public static BaseResponseInfo verifyAccessToken(String url, String api_ver, String app_key,
                                                     String user_id, String accessToken) {
        String result = null;
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", user_id);
            // The accessToken parameter is sent under the key access_token, matching the key used
            // by the other calls.
            data.put("access_token", accessToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent as POST, and the reply is parsed by BaseResponseInfo.parse.
        result = ServerJsonUtil.httpPost(url, api_ver, app_key, data);
        return BaseResponseInfo.parse(result);
    }

    public static RequestTask verifyAccessTokenAsync(final String user_id, final String accessToken,
                                                     final Handler handler,
                                                     final RequestCallback<BaseResponseInfo> callback) {
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        // The endpoint comes from APIConfig.getVerifyPasswordUrl.
                        final BaseResponseInfo result = PortfolioRequest.verifyAccessToken(apiConfig.getVerifyPasswordUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                user_id, accessToken);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }

    /**
     * 更新作品属性
     *
     * @param user_id      用户ID
     * @param access_token 验证token
     * @param portfolio_id 作品ID
     * @param status       作品状态
     */
    public static BaseResponseInfo updatePortfolioStatus(String url, String api_ver, String app_key,
                                                         String user_id, String access_token, String portfolio_id, String status) {
        String result = null;
        JSONObject data = new JSONObject();
        try {
            data.put("user_id", user_id);
            data.put("access_token", access_token);
            // portfolio_id and status go as JSON strings, unlike deletePortfolio, which converts
            // the id to an int first.
            data.put("portfolio_id", portfolio_id);
            data.put("status", status);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Sent with httpGet, like the delete call.
        result = ServerJsonUtil.httpGet(url, api_ver, app_key, data);
        return BaseResponseInfo.parse(result);
    }

    /**
     * 更新作品属性
     * @param user_id      用户ID
     * @param access_token 验证token
     * @param portfolio_id 作品ID
     * @param status       作品状态
     * @param handler      回调所在线程的Handler，为空时在工作线程回调
     * @param callback     结果回调
     */
    public static RequestTask deletePortfolioAsync(final String user_id, final String access_token,
                                                   final String portfolio_id, final String status,
                                                   final Handler handler,
                                                   final RequestCallback<BaseResponseInfo> callback) {
        // The task stays null when callback is null, in which case nothing is started.
        RequestTask task = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            task = new RequestTask() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        // This overload calls updatePortfolioStatus against
                        // getChangeIsPublicStatusUrl. The four-string form reaches this endpoint,
                        // while the three-string deletePortfolioAsync reaches the delete endpoint,
                        // so the argument count decides which request is made.
                        final BaseResponseInfo result = PortfolioRequest.updatePortfolioStatus(apiConfig.getChangeIsPublicStatusUrl(),
                                apiConfig.getVersion(), apiConfig.getPlatform(),
                                user_id, access_token, portfolio_id, status);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        callback.onResult(result);
                                    }
                                }
                            });
                        } else {
                            if (!isCancelled()) {
                                callback.onResult(result);
                            }
                        }
                    }
                }
            };
            // One thread per call, as in the other async methods; cancellation only takes effect
            // at the isCancelled checks.
            Thread thread = new Thread(task);
            thread.start();
        }
        return task;
    }
}
