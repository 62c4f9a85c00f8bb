/*
 * Names the two queue orders: first in, first out and last in, first out.
 */
package cn.garmevio.http.okhttpdownload.deque;

public enum QueueType {
    FIFO,
    LIFO
}
