/*
 * Base reply holder; subclasses inherit its public status field, which starts at -1.
 */
package cn.garmevio.login;

public class BaseMsg {
    public int status = -1;
}
