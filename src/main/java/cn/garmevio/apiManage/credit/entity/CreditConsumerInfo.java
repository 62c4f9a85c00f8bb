/*
 * Parses the credit consume reply. An outer "code" of 200 leads into "data", whose ret_code,
 * ret_msg and ret_notice fill the inherited fields; when ret_code is 0, credit_total and
 * credit_message are copied from "ret_data" if present. Any other outer code gives an object
 * holding only that code, and any parse failure gives null.
 */
package cn.garmevio.apiManage.credit.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class CreditConsumerInfo extends BaseResponseInfo
{
    /**
     * Kept as text, read with getString even though the income reply reads its total as an int.
     */
    public String creditTotal;//用户的虚拟币总数
    public String creditMsg;//提示字符串

    @Override
    public String toString()
    {
        return "CreditConsumerInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ",mCreditMsg='" + creditMsg + "'" +
                "mCreditTotal='" + creditTotal + "'}";

    }

    public static CreditConsumerInfo parseConsumerInfo(String jsonStr)
    {
        CreditConsumerInfo info = null;
        try
        {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Example: {"code":401} returns an object with mCode 401 and both credit fields null,
            // so mCode can hold either the outer code or ret_code.
            int httpCode = jsonObj.getInt("code");
            if (httpCode == 200)
            {
                JSONObject dataObj = jsonObj.getJSONObject("data");
                info = new CreditConsumerInfo();
                info.mCode = dataObj.getInt("ret_code");
                // ret_msg and ret_notice are required; a missing one throws and the result becomes
                // null.
                info.mMsg = dataObj.getString("ret_msg");
                info.mNotice = dataObj.getString("ret_notice");

                if (info.mCode == 0)
                {
                    // With ret_code 0 but no ret_data, the object is still returned with both
                    // credit fields null.
                    if (dataObj.has("ret_data"))
                    {
                        JSONObject dataBody = dataObj.getJSONObject("ret_data");

                        if (dataBody.has("credit_total"))
                        {
                            info.creditTotal = dataBody.getString("credit_total");
                        }
                        if (dataBody.has("credit_message"))
                        {
                            info.creditMsg = dataBody.getString("credit_message");
                        }

                    }
                }
            }
            else
            {
                info = new CreditConsumerInfo();
                info.mCode = jsonObj.getInt("code");
            }
        }
        catch(Throwable e)
        {
            // Drops any half-filled object so callers see only complete results or null.
            info = null;
            e.printStackTrace();
        }
        return info;
    }
}
