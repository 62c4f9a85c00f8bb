/*
 * Sends one blocking HTTP GET or POST through the Apache HttpClient and returns the response body
 * as text, or null on failure. Each call builds its own client and shuts down that client's
 * connection manager once the response is read. An HTTPS client uses a TLS socket factory with a
 * hostname check, and any other URL gets a default client. A POST body is either a URL-encoded
 * form or a multipart body of text fields, files and in-memory byte blocks. It is wrapped so that
 * every write reports the running byte count to an optional progress listener.
 */
package cn.garmevio.httpService;

import android.util.Pair;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpExecutor {

    /**
     * Receives upload progress in bytes. total is the body's content length cast to int, which is
     * -1 when the entity cannot report its length.
     */
    public interface HttpProgressListener {
        /**
         * 简易的上传进度
         * @param total 总长度
         * @param curLength 当前上传的长度
         */
        public void onProgress(int total, int curLength);
    }

    /**
     * Internal bridge from CountingOutputStream to HttpProgressListener. Each POST builds one that
     * closes over the body length.
     */
    private interface OnUploadListener {
        /**
         * Called after bytes are written to the stream. This method is called by {@link CountingOutputStream}
         * (FilterOutputStream).
         *
         * @param bytesWritten numbers of bytes written so far
         */
        public void onUpload(long bytesWritten);
    }

    /**
     * One file part for a multipart POST. An empty fileName falls back to the last segment of the
     * path, and an empty mimeType falls back to application/octet-stream.
     */
    public static class PostFile
    {
        public String filePath; //要上传的文件路径
        public String fieldName; //上传的字段
        public String fileName; //文件新名字
        public String mimeType; //文件类型
    }

    /**
     * One in-memory part. An entry that is null or has no bytes is skipped, and without a mimeType
     * the bytes are sent as a part with no file name.
     */
    public static class PostData

    {
        public byte[] bytes; //要上传的文件内容
        public String fieldName; //上传的字段
        public String fileName; //文件名字
        public String mimeType; //文件类型
    }

    /**
     * Turns each (field, path) pair into a PostFile with no name or type, so each part carries the
     * file's own name and application/octet-stream. No cookie and no byte parts are sent, and the
     * fixed 30 s limits of executeRequest apply.
     */
    public String request(String url, String method, ArrayList<Pair<String, String>> params,
                          ArrayList<Pair<String, String>> pathArrayList, boolean isMultipart, HttpProgressListener listener) {
        ArrayList<PostFile> files = new ArrayList<>();
        if (pathArrayList != null) {
            for (int i = 0; i < pathArrayList.size(); i++) {
                Pair<String, String> pathPair = pathArrayList.get(i);
                PostFile postFile = new PostFile();
                postFile.fieldName = pathPair.first;
                postFile.filePath = pathPair.second;

                files.add(postFile);
            }
        }

        return executeRequest(url, method, params, files, null, null, isMultipart, listener);
    }

    /**
     * Always multipart and never sends byte parts. With method "GET" the files are ignored and
     * only params go into the query.
     */
    public String requestWithTimeout(String url, String method, int timeout, ArrayList<Pair<String, String>> params,
                                     ArrayList<PostFile> pathArrayList, final String userData, HttpProgressListener listener) {
        return executeRequestWithTimeout(url, method, timeout, params, pathArrayList, null, userData, true, listener);
    }


    /**
     * @param isMultipart   是否为multipart协议
     */
    public String executeRequest(String url, String method, ArrayList<Pair<String, String>> params,
                                 ArrayList<PostFile> pathArrayList, ArrayList<PostData> postDataList, final String userData, boolean isMultipart, HttpProgressListener listener) {

        // The read timeout grows with the number of files at 30 s each, so three files allow 90 s
        // between reads, and with no files it stays at 30 s. Connecting and waiting for a pooled
        // connection stay at 30 s.
        int socketOutTime = 30000;
        if (pathArrayList != null && pathArrayList.size() > 0) {
            socketOutTime = 30000 * pathArrayList.size();
        }
        HttpClient httpClient;
        String rawResult = null;
        // The prefix check is case-sensitive, so only a lowercase "https" gets the custom TLS
        // client, and "HTTPS" takes the plain branch.
        if (url.startsWith("https")) {
            try {
                // An empty key store of the default type, loaded from nothing. It is passed to the
                // superclass constructor, while the overridden createSocket methods take their
                // sockets from SSLSocketFactoryEx's own SSLContext.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sslFactory = new SSLSocketFactoryEx(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
                // Requests with a body send Expect: 100-continue and wait for the server's
                // go-ahead before sending the body.
                HttpProtocolParams.setUseExpectContinue(httpParams, true);
                // Limit, in milliseconds, on waiting for a free connection from the pool, separate
                // from the connect timeout below.
                ConnManagerParams.setTimeout(httpParams, 30000);
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, socketOutTime);

                SchemeRegistry schReg = new SchemeRegistry();
                // URLs without an explicit port use 80 for http and 443 for https.
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schReg.register(new Scheme("https", sslFactory, 443));

                ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

                httpClient = new DefaultHttpClient(conMgr, httpParams);
                // The timeouts are set again on the client's own params, with the same values as
                // in httpParams.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketOutTime);
            } catch (Exception e) {
                e.printStackTrace();
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketOutTime);
            }
        } else {
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketOutTime);
        }

        HttpRequestBase httpRequestBase = null;
        // Only the exact string "GET" builds a GET. Every other method, including "get" and "PUT",
        // is sent as POST, and a null method throws before any request is made.
        if (method.equals("GET")) {
            /**
             * 拼接URL参数
             */
            if (params != null) {
                // Adds "?" only when the URL has none. Each pair is then URL-encoded, so ("q", "a
                // b") becomes "q=a+b".
                url += url.contains("?") ? "" : "?";
                for (int i = 0; i < params.size(); i++) {
                    Pair<String, String> pair = params.get(i);
                    url += (i != 0) ? "&" : "";
                    url += encodeParam(pair.first) + "=" + encodeParam(pair.second);
                }
            }
            HttpGet get = new HttpGet(url);
            httpRequestBase = get;
            // userData is sent verbatim as the Cookie header, and only when it is non-empty.
            if (userData != null && userData.length() > 0) {
                get.addHeader("Cookie", userData);
            }
        } else {
            HttpEntity httpEntity = null;
            if (isMultipart) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                /**
                 * 设置Multipart消息体内容
                 */
                if (params != null && params.size() > 0) {
                    for (int i = 0; i < params.size(); i++) {
                        Pair<String, String> pair = params.get(i);
                        // Each text field goes out as a byte part encoded with the platform
                        // default charset, so every value must be non-null.
                        builder.addBinaryBody(pair.first, pair.second.getBytes());
                    }
                }

                // Parts follow list order. The file is opened only when the body is written during
                // execute, and a failure there is caught below, so the call returns null.
                if (pathArrayList != null && pathArrayList.size() > 0) {
                    for (int i = 0; i < pathArrayList.size(); i++) {
                        PostFile postFile = pathArrayList.get(i);
                        // A path such as "/sdcard/a/p.jpg" with no fileName is sent under the name
                        // "p.jpg".
                        if (postFile.fileName != null && postFile.fileName.length() > 0) {
                            if (postFile.mimeType != null && postFile.mimeType.length() > 0) {
                                // A given MIME type gets a UTF-8 charset parameter attached, as in
                                // "image/jpeg; charset=UTF-8".
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.create(postFile.mimeType, Consts.UTF_8), postFile.fileName);
                            } else {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.APPLICATION_OCTET_STREAM, postFile.fileName);
                            }
                        } else {
                            if (postFile.mimeType != null && postFile.mimeType.length() > 0) {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.create(postFile.mimeType, Consts.UTF_8), new File(postFile.filePath).getName());
                            } else {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.APPLICATION_OCTET_STREAM, new File(postFile.filePath).getName());
                            }
                        }

                    }
                }

                if (postDataList != null && postDataList.size() > 0) {
                    for (int i = 0; i < postDataList.size(); i++) {
                        PostData postData = postDataList.get(i);
                        if(postData != null && postData.bytes !=null && postData.bytes.length > 0) {
                            if (postData.mimeType != null && postData.mimeType.length() > 0) {
                                builder.addBinaryBody(postData.fieldName, postData.bytes, ContentType.create(postData.mimeType, Consts.UTF_8), postData.fileName);
                            } else {
                                builder.addBinaryBody(postData.fieldName, postData.bytes);
                            }
                        }
                    }
                }

                httpEntity = builder.build();
            } else {
                String content = "";
                if (params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        Pair<String, String> pair = params.get(i);
                        content += (i != 0) ? "&" : "";
                        content += encodeParam(pair.first) + "=" + encodeParam(pair.second);
                    }
                }
                // Form body is key=value pairs joined by "&", URL-encoded as UTF-8. A null params
                // list gives an empty body.
                httpEntity = new ByteArrayEntity(content.getBytes());
            }

            // The length is taken before sending. It is the byte count of a form body, and for
            // multipart it can be -1 when a part cannot report its size.
            final long length = httpEntity.getContentLength();
            // Forwards the running byte count together with the fixed total. A null listener turns
            // progress reporting off.
            final OnUploadListener uploadListener = new OnUploadListener() {
                @Override
                public void onUpload(long bytesWritten) {
                    if (listener != null) {
                        listener.onProgress((int) length, (int) bytesWritten);
                    }
                }
            };

            // Wrapping the entity routes its writeTo through CountingOutputStream, which is where
            // progress is counted.
            ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, uploadListener);
            HttpPost post = new HttpPost(url);
            httpRequestBase = post;
            post.setEntity(progressHttpEntity);
            if (userData != null && userData.length() > 0) {
                post.addHeader("Cookie", userData);
            }
            // Multipart bodies keep the Content-Type that the builder sets with its boundary. Only
            // form bodies get the form type here.
            if (!isMultipart) {
                post.setHeader("Charset", HTTP.UTF_8);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }
        }

        try {
            // Blocking call. Any exception here, including a response with no entity, is caught
            // and yields null.
            HttpResponse resp = httpClient.execute(httpRequestBase);
            InputStream is = resp.getEntity().getContent();
            int code = resp.getStatusLine().getStatusCode();
            // A non-200 body is printed to standard output and still returned, so the result alone
            // does not show the status.
            if (code == 200) {
                rawResult = readStream(is);
            } else {
                String result = readStream(is);
                System.out.println("" + result);
                rawResult = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rawResult = null;
        } finally {
            // Closes this call's connections whether the request succeeded or threw.
            if (httpClient != null) {
                if (httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        // Null only when an exception was thrown or the response had no content stream.
        return rawResult;
    }

    /**
     * @param postDataList  提交文件二进制流
     * @param isMultipart   是否为multipart协议
     */
    public String executeRequestWithTimeout(String url, String method, int timeout, ArrayList<Pair<String, String>> params,
                                            ArrayList<PostFile> pathArrayList, ArrayList<PostData> postDataList, final String userData, boolean isMultipart, HttpProgressListener listener) {

        // Same scheme as executeRequest but with the caller's timeout in milliseconds: a timeout
        // of 20000 with two files gives a 40000 ms read timeout. timeout also sets the connect and
        // pool-wait limits.
        int socketOutTime = timeout;
        if (pathArrayList != null && pathArrayList.size() > 0) {
            socketOutTime = timeout * pathArrayList.size();
        }
        HttpClient httpClient;
        String resultStr = null;
        // The client setup mirrors executeRequest, with timeout in place of the fixed 30 s.
        if (url.startsWith("https")) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);

                SSLSocketFactory sslFactory = new SSLSocketFactoryEx(trustStore);
                sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                BasicHttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
                HttpProtocolParams.setUseExpectContinue(httpParams, true);
                ConnManagerParams.setTimeout(httpParams, timeout);
                HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
                HttpConnectionParams.setSoTimeout(httpParams, socketOutTime);

                SchemeRegistry schReg = new SchemeRegistry();
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schReg.register(new Scheme("https", sslFactory, 443));

                ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

                httpClient = new DefaultHttpClient(conMgr, httpParams);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketOutTime);
            } catch (Exception e) {
                e.printStackTrace();
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketOutTime);
            }
        } else {
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketOutTime);
        }

        HttpRequestBase httpRequestBase = null;
        if (method.equals("GET")) {
            /**
             * 拼接URL参数
             */
            if (params != null) {
                // Same encoded query building as executeRequest.
                url += url.contains("?") ? "" : "?";
                for (int i = 0; i < params.size(); i++) {
                    Pair<String, String> pair = params.get(i);
                    url += (i != 0) ? "&" : "";
                    url += encodeParam(pair.first) + "=" + encodeParam(pair.second);
                }
            }
            HttpGet get = new HttpGet(url);
            httpRequestBase = get;
            if (userData != null && userData.length() > 0) {
                get.addHeader("Cookie", userData);
            }
        } else {
            HttpEntity httpEntity = null;
            // The body is built exactly as in executeRequest.
            if (isMultipart) {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                /**
                 * 设置Multipart消息体内容
                 */
                if (params != null && params.size() > 0) {
                    for (int i = 0; i < params.size(); i++) {
                        Pair<String, String> pair = params.get(i);
                        builder.addBinaryBody(pair.first, pair.second.getBytes());
                    }
                }

                if (pathArrayList != null && pathArrayList.size() > 0) {
                    for (int i = 0; i < pathArrayList.size(); i++) {
                        PostFile postFile = pathArrayList.get(i);
                        if (postFile.fileName != null && postFile.fileName.length() > 0) {
                            if (postFile.mimeType != null && postFile.mimeType.length() > 0) {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.create(postFile.mimeType, Consts.UTF_8), postFile.fileName);
                            } else {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.APPLICATION_OCTET_STREAM, postFile.fileName);
                            }
                        } else {
                            if (postFile.mimeType != null && postFile.mimeType.length() > 0) {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.create(postFile.mimeType, Consts.UTF_8), new File(postFile.filePath).getName());
                            } else {
                                builder.addBinaryBody(postFile.fieldName, new File(postFile.filePath), ContentType.APPLICATION_OCTET_STREAM, new File(postFile.filePath).getName());
                            }
                        }

                    }
                }

                if (postDataList != null && postDataList.size() > 0) {
                    for (int i = 0; i < postDataList.size(); i++) {
                        PostData postData = postDataList.get(i);
                        if(postData != null && postData.bytes !=null && postData.bytes.length > 0) {
                            if (postData.mimeType != null && postData.mimeType.length() > 0) {
                                builder.addBinaryBody(postData.fieldName, postData.bytes, ContentType.create(postData.mimeType, Consts.UTF_8), postData.fileName);
                            } else {
                                builder.addBinaryBody(postData.fieldName, postData.bytes);
                            }
                        }
                    }
                }

                httpEntity = builder.build();
            } else {
                String content = "";
                if (params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        Pair<String, String> pair = params.get(i);
                        content += (i != 0) ? "&" : "";
                        content += encodeParam(pair.first) + "=" + encodeParam(pair.second);
                    }
                }
                httpEntity = new ByteArrayEntity(content.getBytes());
            }

            final long length = httpEntity.getContentLength();
            final OnUploadListener uploadListener = new OnUploadListener() {
                @Override
                public void onUpload(long bytesWritten) {
                    if (listener != null) {
                        listener.onProgress((int) length, (int) bytesWritten);
                    }
                }
            };

            ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, uploadListener);
            HttpPost post = new HttpPost(url);
            httpRequestBase = post;
            post.setEntity(progressHttpEntity);
            if (userData != null && userData.length() > 0) {
                post.addHeader("Cookie", userData);
            }
            if (!isMultipart) {
                post.setHeader("Charset", HTTP.UTF_8);
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }
        }

        // Unlike executeRequest, only a 200 reply returns its body. Any other status prints the
        // body and falls through to null, as an exception does.
        try {
            HttpResponse resp = httpClient.execute(httpRequestBase);
            InputStream is = resp.getEntity().getContent();
            int code = resp.getStatusLine().getStatusCode();
            if (code == 200) {
                resultStr = readStream(is);
                // Returning from inside try still runs finally, so the connection manager is shut
                // down after the body has been read.
                return resultStr;
            } else {
                String result = readStream(is);
                System.out.println("" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                if (httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        // Reached for every non-200 status and every exception.
        return null;
    }

    /**
     * Form-encodes in UTF-8, with spaces as "+" and reserved characters as %XX, so "a b&c" gives
     * "a+b%26c". String.valueOf turns null into the text "null" instead of failing.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Reads with the platform default charset and appends "\n" after every line. So "a\r\nb" comes
     * back as "a\nb\n", an empty body as "", and a null stream as null.
     */
    private String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

            if (br != null) {
                br.close();
            }
        } catch (IOException e) {
            // A read error is logged and rethrown, so partial text is never returned.
            PLog.logThrowable(e, "IOException inputStream2String");
            throw e;
        }
        return sb.toString();
    }

    /**
     * Counts bytes on their way to the real stream and reports the running total after every
     * write. The count belongs to one instance, so each new wrapper starts from zero.
     */
    private class CountingOutputStream extends FilterOutputStream {
        private OnUploadListener listener;
        private long bytesWritten = 0L;

        CountingOutputStream(OutputStream out, OnUploadListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            bytesWritten += length;
            if (listener != null) {
                listener.onUpload(bytesWritten);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            if(listener != null) {
                listener.onUpload(bytesWritten);
            }
        }
    }

    private class ProgressOutHttpEntity extends HttpEntityWrapper {
        private OnUploadListener listener;

        public ProgressOutHttpEntity(final HttpEntity entity, OnUploadListener uploadListener) {
            super(entity);
            this.listener = uploadListener;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // A stream that already counts is used as it is, so nested wrappers do not count the
            // same bytes twice.
            wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, listener));
        }
    }

    /**
     * Apache SSLSocketFactory that builds its sockets from its own TLS SSLContext rather than from
     * the superclass's.
     */
    class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Field initializers run after super(truststore) returns and before the constructor body,
         * so the context exists when init is called. getInstance can throw
         * NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // use the platform's default trust managers so server certificates are verified
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
