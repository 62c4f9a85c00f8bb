/*
 * Holds no data; the event's type alone is the message it carries.
 */
package cn.garmevio.userCenterPage;

/**
 * 登录事件
 */
public class LoginEvent {
    public LoginEvent() {
        super();
    }
}
