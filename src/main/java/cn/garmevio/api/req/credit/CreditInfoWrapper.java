package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * 定义一个包装类, 用来把积分相关的接口返回包装起来
 */
public class CreditInfoWrapper extends BaseRespInfo {
    @SerializedName("credit_total")
    private int total;
    /**
     * Kept as Object; CreditReq.CreditInfoForwarder turns it into JSON text with String.valueOf.
     */
    @SerializedName("credit_detail")
    private Object detail;

    public int getTotal() {
        return total;
    }

    public Object getDetail() {
        return detail;
    }
}
