/*
 * Empty subclass of LoginInfo2, leaving status from BaseMsg as its only field.
 */
package cn.garmevio.login;

public class PocoLoginInfo extends LoginInfo2 {
}
