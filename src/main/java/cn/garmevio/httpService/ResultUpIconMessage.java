/*
 * Holds the upload result code, -1 by default, and the icon address that postUserIcon fills in.
 */
package cn.garmevio.httpService;

//上传头像
public class ResultUpIconMessage {
    public int code = -1;
    public String userIconUrl;
}
