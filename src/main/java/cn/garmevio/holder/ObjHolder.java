/*
 * Holds one value of T for subclasses to set; getValue reads it under the instance lock.
 */
package cn.garmevio.holder;

public class ObjHolder<T> implements IHolder<T> {

    protected T value;

    public synchronized T getValue(){
        return value;
    }

}
