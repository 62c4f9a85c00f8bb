/*
 * Three constants that name which piece of user info changed.
 */
package cn.garmevio.EventBusEvent;

public enum UserInfoChangeEvent {
    CHANGE_HEAD_ICON,
    CHANGE_NICK_NAME,
    CHANGE_UN_READ_MESSAGE_COUNT
}
