/*
 * Gson maps the reply's status keys onto these members through SerializedName. A key missing from
 * the JSON leaves retCode at 0 and the strings null.
 */
package cn.garmevio.api;

import com.google.gson.annotations.SerializedName;

/**
 * The ret_code, ret_msg and ret_notice of a reply; subclasses add the fields of ret_data.
 */
public class BaseRespInfo {
    @SerializedName("ret_code")
    protected int retCode;
    @SerializedName("ret_msg")
    protected String retMsg;
    @SerializedName("ret_notice")
    protected String retNotice;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getRetNotice() {
        return retNotice;
    }

    public void setRetNotice(String retNotice) {
        this.retNotice = retNotice;
    }

    /**
     * Strings print in quotes, and null prints as 'null'. An empty reply gives
     * BaseRespInfo{retCode=0, retMsg='null', retNotice='null'}.
     */
    @Override
    public String toString() {
        return "BaseRespInfo{retCode=" + retCode + ", retMsg='" + retMsg + "', retNotice='" + retNotice + "'}";
    }
}
