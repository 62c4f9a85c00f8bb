/*
 * Turns the linked blocking deque into a stack for these two calls: offer inserts at the head and
 * remove takes from the head, so the newest element offered comes out first.
 */
package cn.garmevio.http.okhttpdownload.deque;

import java.util.concurrent.LinkedBlockingDeque;

public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
    private static final long serialVersionUID = -4114786347960826192L;

    @Override // java.util.concurrent.LinkedBlockingDeque, java.util.Queue
    public boolean offer(T object) {
        return super.offerFirst(object);
    }

    @Override // java.util.concurrent.LinkedBlockingDeque, java.util.concurrent.BlockingDeque
    public T remove() {
        return super.removeFirst();
    }
}
