/*
 * Builds a credit result by hand from JSON text with org.json instead of Gson.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditInfo extends BaseRespInfo {
    private int total;
    private int retCode;
    private int creditValue;
    /**
     * total is left unset by parse and is filled in afterwards through setTotal.
     */
    private int creditMessage;

    /**
     * Returns null if any of the three keys is missing or not an integer.
     */
    public static CreditInfo parse(String json) {
        try {
            CreditInfo info = new CreditInfo();
            JSONObject jsonObject = new JSONObject(json);
            info.retCode = jsonObject.getInt("ret_code");
            info.creditValue = jsonObject.getInt("credit_value");
            info.creditMessage = jsonObject.getInt("credit_message");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
