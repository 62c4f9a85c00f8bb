package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

/**
 * Adds no fields; only what BaseRespInfo maps is parsed into it.
 */
public class VolumeInfo extends BaseRespInfo {
}
