/*
 * Response type that adds no fields to BaseRespInfo.
 */
package cn.garmevio.api.req.credit;

import cn.garmevio.api.BaseRespInfo;

public class CreditConsumerInfo extends BaseRespInfo {
}
