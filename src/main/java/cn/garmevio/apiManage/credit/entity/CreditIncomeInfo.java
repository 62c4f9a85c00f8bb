/*
 * Parses the credit income reply. Unlike the other parsers it returns null for an empty string or
 * any outer code other than 200, reads mMsg from the outer "message" and never sets mNotice. When
 * ret_code is 0 it reads credit_total and picks entries out of credit_detail only for the action
 * ids the caller requested, in the caller's order.
 */
package cn.garmevio.apiManage.credit.entity;

import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreditIncomeInfo extends BaseResponseInfo
{
    /**
     * Always non-null after a successful parse; empty when ret_code is nonzero or no requested id
     * matched.
     */
    public List<CreditBodyInfo> credits;//虚拟币收取结果，其中包括一个或多个请求行为的收取结果
    public int totalCredit;//用户总数的虚拟币数量

    @Override
    public String toString()
    {
        String str = "";
        // Assumes credits is set, as parseIncomeInfo always does before returning an object.
        for (CreditBodyInfo bodyInfo : credits)
        {
            str += (bodyInfo.toString() + " -- ");
        }
        return "CreditIncomeInfo{" +
                "mCredits = [" + str + "]"  +
                ", mTotalCredit=" + totalCredit +
                '}';
    }

    public static CreditIncomeInfo parseIncomeInfo(String jsonStr, String actionIdString)
    {
        CreditIncomeInfo info = null;
        // Skips parsing entirely for a null or empty reply, returning null.
        if(TextUtils.isEmpty(jsonStr) == false)
        {
            try
            {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int httpCode = jsonObj.getInt("code");
                if (httpCode == 200)
                {
                    info = new CreditIncomeInfo();
                    info.credits = new ArrayList<>();

                    // "message" is required at the outer level; a missing one throws and the
                    // result becomes null.
                    info.mMsg = jsonObj.getString("message");
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    info.mCode = dataObj.getInt("ret_code");

                    // For a nonzero ret_code the object is returned with an empty list and
                    // totalCredit 0.
                    if (info.mCode == 0)
                    {
                        // Unlike credit_total and credit_detail, ret_data is required here; if it
                        // is missing the catch returns null.
                        JSONObject dataBody = dataObj.getJSONObject("ret_data");
                        if (dataBody.has("credit_total"))
                        {
                            info.totalCredit = dataBody.getInt("credit_total");
                        }

                        if(dataBody.has("credit_detail"))
                        {
                            JSONObject creditDetail = dataBody.getJSONObject("credit_detail");
                            // Example: "3, 5,7" splits into "3", " 5", "7", trimmed to 3, 5, 7; if
                            // credit_detail holds only "3" and "7", credits gets those two entries
                            // in that order, and a repeated id would be added twice.
                            String[] actionIds = actionIdString.split(",");
                            for(int i = 0; i < actionIds.length; i++)
                            {
                                String itemActionId = actionIds[i].trim();
                                if(creditDetail.has(itemActionId))
                                {
                                    JSONObject item = creditDetail.getJSONObject(itemActionId);
                                    CreditBodyInfo creditBodyInfo = new CreditBodyInfo();
                                    creditBodyInfo.actionId = itemActionId;
                                    creditBodyInfo.code = item.getInt("ret_code");
                                    creditBodyInfo.msg = item.getString("ret_msg");
                                    // When an item succeeded, its ret_data with credit_value and
                                    // credit_message is required; missing either throws and the
                                    // whole result becomes null.
                                    if(item.getInt("ret_code") == 0 )
                                    {
                                        creditBodyInfo.value = item.getJSONObject("ret_data").getInt("credit_value");
                                        creditBodyInfo.creditMsg = item.getJSONObject("ret_data").getString("credit_message");
                                    }
                                    info.credits.add(creditBodyInfo);
                                }
                            }
                        }

                    }
                }
                else
                {
                    // A non-200 outer code yields null, so callers cannot see which code the
                    // server returned.
                    info = null;
                }
            }
            catch(Throwable e)
            {
                info = null;
                e.printStackTrace();
            }

            // Logs every parse outcome, printing "null" for a failed one.
            Log.d("CreditIncomeInfo", "decodeInfo: the decode info -> " + (info == null ? "null" : info.toString()));
        }
        return info;
    }
}
