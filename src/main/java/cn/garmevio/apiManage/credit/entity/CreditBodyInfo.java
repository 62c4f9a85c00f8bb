/*
 * One action's outcome inside an income reply, created only by CreditIncomeInfo.parseIncomeInfo;
 * value and creditMsg stay 0 and null when code is nonzero.
 */
package cn.garmevio.apiManage.credit.entity;

public class CreditBodyInfo
{
    public String actionId;//传入的actionID
    public int code;//收取虚拟币的结果，code 0:收取成功，非0:收取失败
    public int value;//如果调用成功，表示该请求应该增加的虚拟币数量
    public String msg;//返回的结果msg
    public String creditMsg;//虚拟币增加的msg

    @Override
    public String toString()
    {
        // Labels use m-prefixed names that differ from the field names.
        return "CreditBodyInfo{" +
                "mActionId='" + actionId + '\'' +
                ", mCode='" + code + '\'' +
                ", mValue='" + value + '\'' +
                ", mMsg='" + msg + '\'' +
                ", mCreditMsg='" + creditMsg + '\'' +
                '}';
    }
}
