/*
 * Response type that adds no fields to BaseRespInfo.
 */
package cn.garmevio.api.req.common;

import cn.garmevio.api.BaseRespInfo;

public class AvatarTokenInfo extends BaseRespInfo {
}
