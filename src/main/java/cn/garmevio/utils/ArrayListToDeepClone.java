/*
 * Deep-copies a list by writing it to an in-memory Java serialization stream and reading it back,
 * so the elements and everything they reference are copied. The three methods differ only in the
 * type they cast the result to.
 */
package cn.garmevio.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 使用IO流的方式进行arrayList的拷贝
 */

public class ArrayListToDeepClone {

    /**
     * 传入List 返回List
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopyList(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        // Every element, and every object it reaches, must be Serializable; otherwise writeObject
        // throws NotSerializableException. A null src is written as null, and the method then
        // returns null.
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        // The copy keeps the runtime class of src, so for example a LinkedList comes back as a
        // LinkedList.
        List<T> dest = (List) in.readObject();
        return dest;
    }

    /**
     * 传入List 返回ArrayList
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopyArrayList(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        // The cast only works when src is a java.util.ArrayList. A list from Arrays.asList, for
        // example, comes back as its own class and throws ClassCastException here.
        ArrayList<T> dest = (ArrayList) in.readObject();
        return dest;
    }

    /**
     * The same copy for raw, untyped lists.
     */
    @SuppressWarnings("unchecked")
    public static List deepCopyRawList(List src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List dest = (List) in.readObject();
        return dest;
    }

}
