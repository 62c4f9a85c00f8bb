/*
 * Empty BaseMsg subtype, so it carries only the inherited status field.
 */
package cn.garmevio.login;

public class LoginInfo extends BaseMsg {
}
