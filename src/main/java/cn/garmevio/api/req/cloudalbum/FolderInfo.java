/*
 * Response type that adds no fields to BaseRespInfo.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

public class FolderInfo extends BaseRespInfo {
}
