/*
 * Sends credit income and credit consume requests. Each synchronous method puts the user id,
 * access token and action id into JSON, joins any extra string parts and adds their MD5 as
 * unique_code, posts it and parses the reply. Each Async variant reads its URL, version and
 * platform from APIConfig, runs the synchronous call on a new thread, and passes the result,
 * possibly null, to the callback through the handler or directly on that thread. A null callback
 * makes an Async call do nothing, and started calls cannot be cancelled.
 */
package cn.garmevio.apiManage.credit;

import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.apiManage.credit.entity.CreditIncomeInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONObject;

public class CreditRequest
{
    /**
     * 调用成功后返回的解析结果
     *   mCode: 返回值的code
     *   mMsg: 返回值的信息
     *   mTotalCredit: 用户的虚拟币总数
     *   List<CreditBodyInfo>： 请求行为的虚拟币收取结果
     */
    public static CreditIncomeInfo requestCreditIncome(String url, String version, String platform, String userId, String accessToken, String actionId, String ... args)
    {
        //请求不能为空
        if (TextUtils.isEmpty(actionId))
        {
            // A null or empty action id returns null without any network call, so an async caller
            // receives null.
            return null;
        }

        JSONObject parameter = new JSONObject();
        String unique = "";
        try
        {
            parameter.put("user_id", userId);
            parameter.put("access_token", accessToken);
            // Spaces are removed, so "1, 2" is sent as "1,2"; the parser instead gets the
            // unmodified actionId and trims each comma-separated item itself.
            parameter.put("action_id", actionId.replace(" ", ""));
            if (args.length > 0)
            {
                for (String temp : args)
                {
                    // Parts are joined with no separator, so ("ab","c") and ("a","bc") produce the
                    // same unique_code.
                    unique += temp;
                }
                // If every part is empty the joined string stays empty, no hash is made and
                // unique_code is left out.
                if (!TextUtils.isEmpty(unique))
                {
                    unique = CommonUtils.digestString("MD5", unique);
                    //unique_code 为拼接参数的md5
                    parameter.put("unique_code", unique);
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        // parseIncomeInfo needs the requested action ids to pick matching entries out of the
        // reply's credit_detail.
        String str = ServerJsonUtil.httpPost(url, version, platform, parameter);
        return CreditIncomeInfo.parseIncomeInfo(str, actionId);
    }

    public static void requestCreditIncomeAsync(Handler handler, final RequestCallback<CreditIncomeInfo> callback, final String userId, final String accessToken, final String actionId, final String ... uniqueParts)
    {
        if(callback != null)
        {
            final APIConfig config = APIConfig.getInstance();

            // Each call starts its own thread; there is no pool or queue, so parallel calls run
            // concurrently.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final CreditIncomeInfo info = requestCreditIncome(config.getCreditIncomeUrl(), config.getVersion(), config.getPlatform(), userId, accessToken, actionId, uniqueParts);

                    // Without a handler the callback runs on the background thread created above.
                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(info);
                            }
                        });
                    }
                    else
                    {
                        callback.onResult(info);
                    }
                }
            }).start();
        }
    }
    /**
     * 调用成功后返回三个参数的解析结果
     * mCode 为 0 代表成功
     * mMsg 为 返回信息
     */
    public static CreditConsumerInfo requestCreditConsume(String url, String version, String platform, String userId, String accessToken, int actionId, String ... args)
    {
        JSONObject parameter = new JSONObject();
        //待转MD5字符串
        String unique = "";
        try
        {
            parameter.put("user_id", userId);
            parameter.put("access_token", accessToken);
            // The action id here is a single int, unlike the comma-separated string accepted by
            // the income request.
            parameter.put("action_id", actionId);
            if (args.length > 0)
            {
                for (String temp : args)
                {
                    unique += temp;
                }

                // Logs the joined string before hashing, or "empty" when all parts were empty.
                PLog.logVerbose("creditIncome: the unique_code before MD5 -> " + (unique.isEmpty() ? "empty" : unique));

                // An empty join skips hashing, so the request carries no unique_code.
                if (!unique.isEmpty())
                {
                    unique = CommonUtils.digestString("MD5", unique);

                    PLog.logVerbose("creditIncome: the unique_code after MD5 -> " + unique);
                    parameter.put("unique_code", unique);
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        String str = ServerJsonUtil.httpPost(url, version, platform, parameter);

        return CreditConsumerInfo.parseConsumerInfo(str);
    }

    public static void requestCreditConsumeAsync(Handler handler, final RequestCallback<CreditConsumerInfo> callback, final String userId, final String accessToken, final int actionId, final String ... uniqueParts)
    {
        if(callback != null)
        {
            final APIConfig config = APIConfig.getInstance();

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Uses the consume URL from config; the result is null when the reply cannot
                    // be parsed.
                    final CreditConsumerInfo info = requestCreditConsume(config.getCreditConsumerUrl(), config.getVersion(), config.getPlatform(), userId, accessToken, actionId, uniqueParts);

                    if(handler != null)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onResult(info);
                            }
                        });
                    }
                    else
                    {
                        callback.onResult(info);
                    }
                }
            }).start();
        }
    }
}
