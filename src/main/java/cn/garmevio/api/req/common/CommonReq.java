/*
 * Final class with no members; it cannot be subclassed.
 */
package cn.garmevio.api.req.common;

public final class CommonReq {
}
