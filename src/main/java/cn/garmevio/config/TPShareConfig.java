/*
 * Declares an empty interface with no constants or methods.
 */
package cn.garmevio.config;

public interface TPShareConfig {
}
