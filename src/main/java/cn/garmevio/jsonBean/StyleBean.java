/*
 * Holds one template style as loaded from JSON: cover and thumbnail images, picture count limits,
 * background and foreground images, text, watermark, QR code and card layout maps, plus resolved
 * paths and the linked TemplatePreview. Every field starts null and stays null when its data is
 * absent, so readers must null-check each one.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.dao.TemplatePreview;

import java.util.HashMap;
import java.util.List;

public class StyleBean {
    public String coverThumb = null;
    /**
     * Picture count limits are kept as strings, so numeric use needs parsing first.
     */
    public String minPicNum = null;
    public String maxPicNum = null;
    public HashMap<String, String> thumbs = null;
    public String bgcolor = null;
    public HashMap<String, String> fgpic = null;
    public String bgpic = null;
    public String bgEffect = null;
    public String watermarkPic = null;  // 版权水印
    public HashMap<String, List<HashMap<String, String>>> textDic = null;
    public HashMap<String, HashMap<String, String>> watermark = null;
    public HashMap<String, HashMap<String, String>> QRCodes = null;
    public String QRCodesPic = null;
    public HashMap<String, VisitCardBean> visitCardMap = null;
    public HashMap<String, List<VariableFgBean>> variableFgMap = null;
    public HashMap<String, String> sizeRatio = null;
    public HashMap<String, List<String>> point = null;
    public UserHeader userHeader = null;
    public String bgpicPath = null;
    public String fgpicPath = null;
    public String stylePath = null;
    public String imgEff = null;
    public HashMap<String,String> maskFgPic = null;

    public TemplatePreview templatePreview; // 模板预览信息


    /**
     * Lists most fields for logging; QRCodes, QRCodesPic, visitCardMap and variableFgMap are left
     * out, and imgEff prints under the label imageEffect.
     */
    @Override
    public String toString() {
        return "StyleBean [coverThumb=" + coverThumb + ", minPicNum=" + minPicNum + ", maxPicNum=" + maxPicNum
                + ", thumbs=" + thumbs + ", bgcolor=" + bgcolor + ", fgpic=" + fgpic + ", bgpic=" + bgpic
                + ", bgEffect=" + bgEffect + ", watermarkPic=" + watermarkPic + ", textDic=" + textDic + ", watermark="
                + watermark + ", sizeRatio=" + sizeRatio + ", point=" + point + ", userHeader=" + userHeader
                + ", bgpicPath=" + bgpicPath
                + ", fgpicPath=" + fgpicPath + ", templatePreview=" + templatePreview + ", stylePath=" + stylePath +", imageEffect=" +imgEff+", maskFgPic="+maskFgPic+ "]";
    }

}
