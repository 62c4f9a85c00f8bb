package cn.garmevio.api.req.credit;

/**
 * 积分相关的URI
 */
public interface CreditUri {
}
