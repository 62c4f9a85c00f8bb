/*
 * Package-level wrapper that passes the request details unchanged to
 * ReqParamHelper.buildRequestParams and returns its map.
 */
package cn.garmevio.net.api;

import cn.garmevio.api.ReqParamHelper;

import java.util.Map;

public class APIReqParamHelper {

    static Map<String, String> buildParams(ReqParamHelper.HttpMethod method,
                                           String appName, String apiVersion, int fileCount, Map<String, String> params) {
        return ReqParamHelper.buildRequestParams(method, appName, apiVersion, fileCount, params);
    }

}
