/*
 * Adds nothing to LoginInfo; instances hold just the status inherited from BaseMsg.
 */
package cn.garmevio.login;

public class LoginInfo2 extends LoginInfo
{
}
