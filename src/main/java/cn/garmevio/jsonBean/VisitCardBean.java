/*
 * Layout settings for one card area: rectangle text, option limit, text color, CardInfo options
 * and thumbnail style.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.cardpage.CardInfo;

import java.util.List;

public class VisitCardBean {
    public String rect;
    public int maxOptionCount;
    public String textColor;
    public List<CardInfo> autoOptionKey;
    public String thumbImageType;
    public String thumbImageColor;
}
