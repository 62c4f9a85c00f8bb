/*
 * Callback for a login outcome; LoginPage passes it unchanged to HomeLoginPage.
 */
package cn.garmevio.myShare;

public interface OnShareLoginListener
{
    void onLoginSuccess();
    void onLoginFailed();
}
