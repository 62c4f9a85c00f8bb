/*
 * Marker interface for activities that host a framework.
 */
package cn.garmevio.framework2;

public interface IFramework {
}
