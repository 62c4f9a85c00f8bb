/*
 * Plain holder for a user's tokens and some profile fields, with status starting at -2.
 */
package cn.garmevio.httpService;

public class TokenInfo {
    public String accessToken;
    public String expiresAt;
    public String refreshToken;
    public String nickName;
    public String limitInfo;
    public String userId;
    public int status = -2;
}
