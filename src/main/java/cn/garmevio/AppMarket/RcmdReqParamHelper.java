/*
 * Holds a nested enum that lists two HTTP methods, GET and POST.
 */
package cn.garmevio.AppMarket;

public class RcmdReqParamHelper {
    public enum HttpMethod {
        GET, POST,
    }
}
