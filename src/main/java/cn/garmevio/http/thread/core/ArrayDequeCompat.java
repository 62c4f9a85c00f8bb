/*
 * A growable ring buffer of non-null elements whose array length is always a power of two, so an
 * index wraps with a bitmask instead of a modulo. head marks the first element and tail the next
 * free slot, and a null slot means empty, which is how the poll methods detect an empty deque.
 * addLast stores at tail and doubles the array as soon as tail catches up with head, so tail never
 * rests on an occupied slot.
 */
package cn.garmevio.http.thread.core;

public class ArrayDequeCompat<E> {
    /**
     * Backing ring whose null slots are empty. Its length stays a power of two, so i & (length -
     * 1) wraps any index.
     */
    private transient E[] elements;
    /**
     * Index of the first element. It equals tail when the deque is empty.
     */
    private transient int head;
    /**
     * Slot where addLast stores next. It holds null whenever a method returns.
     */
    private transient int tail;

    public ArrayDequeCompat() {
        this.elements = (E[]) new Object[16];
    }

    public ArrayDequeCompat(int numElements) {
        this.allocateElements(numElements);
    }

    /**
     * The smallest capacity is 8. From 8 upward the request is rounded to the next power of two
     * strictly above it, so 8 becomes 16 and 20 becomes 32.
     */
    private void allocateElements(int numElements) {
        int initialCapacity = 8;
        if (numElements >= initialCapacity) {
            // round up to the next power of two
            initialCapacity = numElements;
            // Smearing the top set bit into every lower bit gives all ones below it: 20 (10100)
            // becomes 31 (11111), and the ++ then gives 32.
            initialCapacity |= (initialCapacity >>> 1);
            initialCapacity |= (initialCapacity >>> 2);
            initialCapacity |= (initialCapacity >>> 4);
            initialCapacity |= (initialCapacity >>> 8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;
            // A request near Integer.MAX_VALUE overflows to 2^31, which is negative, and halving
            // it gives 2^30.
            if (initialCapacity < 0) {
                initialCapacity >>>= 1;
            }
        }
        this.elements = (E[]) new Object[initialCapacity];
    }

    /**
     * Runs only when the ring is full, that is when head == tail after an add. The r elements from
     * head to the end are copied first and the p wrapped ones after them, so order is kept: with n
     * 8 and head 3, slots 3..7 land at 0..4 and slots 0..2 at 5..7, then head becomes 0 and tail
     * 8.
     */
    private void doubleCapacity() {
        assert this.head == this.tail;
        int p = this.head;
        int n = this.elements.length;
        int r = n - p;
        int newCapacity = n << 1;
        // Doubling past 2^30 goes negative, so the ring cannot grow any further.
        if (newCapacity < 0) {
            throw new IllegalStateException("Sorry, deque too big");
        }
        Object[] a = new Object[newCapacity];
        System.arraycopy(this.elements, p, a, 0, r);
        System.arraycopy(this.elements, 0, a, r, p);
        this.elements = (E[]) a;
        this.head = 0;
        this.tail = n;
    }

    /**
     * Null is refused because a null slot is how the deque marks empty.
     */
    public void addLast(E e) {
        if (e == null) {
            throw new NullPointerException("e == null");
        }
        this.elements[this.tail] = e;
        this.tail = (this.tail + 1) & (this.elements.length - 1);
        // The slot tail now points at held the first element, so the ring is full and grows at
        // once, before the next add.
        if (this.tail == this.head) {
            doubleCapacity();
        }
    }

    public boolean add(E e) {
        addLast(e);
        return true;
    }

    /**
     * An empty deque has null at head, so null is returned and head does not move.
     */
    public E pollFirst() {
        E result = null;
        int h = this.head;
        E e = this.elements[h];
        if (e != null) {
            this.elements[h] = null;
            this.head = (this.head + 1) & (this.elements.length - 1);
            result = e;
        }
        return result;
    }

    public E pollLast() {
        E result = null;
        // The mask makes a tail of 0 wrap to the last slot.
        int t = (this.tail - 1) & (this.elements.length - 1);
        E e = this.elements[t];
        if (e != null) {
            this.elements[t] = null;
            this.tail = t;
            result = e;
        }
        return result;
    }

    public int size() {
        // The mask also covers the wrapped case: with length 16, head 14 and tail 2, (2 - 14) & 15
        // gives 4.
        return (this.tail - this.head) & (this.elements.length - 1);
    }
}
