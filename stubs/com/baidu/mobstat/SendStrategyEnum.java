/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no registry serves: the send
 * strategy named by MainActivity's statistics setup.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
