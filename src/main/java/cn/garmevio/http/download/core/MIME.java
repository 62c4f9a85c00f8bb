/*
 * Holds the US-ASCII charset, looked up once when the class loads.
 */
package cn.garmevio.http.download.core;

import java.nio.charset.Charset;

public final class MIME {
    public final static Charset ASCII = Charset.forName("US-ASCII");

}
