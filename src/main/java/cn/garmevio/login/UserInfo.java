/*
 * Empty BaseMsg subtype, distinct from the login2.entity UserInfo, holding only status.
 */
package cn.garmevio.login;

public class UserInfo extends BaseMsg {
}
