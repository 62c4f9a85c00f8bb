/*
 * Lets callers query open state and closed state as two separate booleans.
 */
package cn.garmevio.pageModelList;

public interface OpenCloseListener {
	boolean isOpen();

	boolean isClosed();
}
