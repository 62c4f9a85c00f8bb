package cn.garmevio.login2;

/**
 * Marks a string that holds a verify code type.
 */
public @interface VerifyCodeType {
}
