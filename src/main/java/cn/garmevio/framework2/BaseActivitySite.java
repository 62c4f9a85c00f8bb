/*
 * Serializable base for activity site descriptors, built with a no-argument constructor.
 */
package cn.garmevio.framework2;

import java.io.Serializable;

public abstract class BaseActivitySite implements Serializable {

    public BaseActivitySite() {

    }

}
