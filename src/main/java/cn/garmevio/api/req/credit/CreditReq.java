package cn.garmevio.api.req.credit;

/**
 * Declares no members, so nothing can be called through it.
 */
public class CreditReq {
}
