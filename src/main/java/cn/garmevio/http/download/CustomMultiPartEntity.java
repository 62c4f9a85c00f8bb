/*
 * Multipart request body that reports upload progress: writeTo wraps the target stream in a
 * CountingOutputStream, which passes each write straight through and then gives the listener the
 * running byte total. A new counter is made per writeTo call, so the total starts from 0 each time
 * the entity is written.
 */
package cn.garmevio.http.download;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomMultiPartEntity extends org.apache.http.entity.mime.MultipartEntity {

    private final CustomProgressListener listener;

    public CustomMultiPartEntity(final CustomProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    /**
     * All three write overloads go directly to out rather than through super, because
     * FilterOutputStream's default bulk writes funnel into the other overloads and would count the
     * same bytes more than once.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final CustomProgressListener listener;
        private long count;

        public CountingOutputStream(final OutputStream out,
                final CustomProgressListener listener) {
            super(out);
            this.listener = listener;
            this.count = 0;
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
            out.write(buffer, offset, length);
            // The count and callback change only after out.write returns, so a write that throws
            // leaves both untouched.
            this.count += length;
            if (this.listener != null) {
                this.listener.onProgress(this.count);
            }
        }

        @Override
        public void write(final byte[] buffer) throws IOException {
            out.write(buffer);
            this.count += buffer.length;
            if (this.listener != null) {
                this.listener.onProgress(this.count);
            }
        }

        @Override
        public void write(final int oneByte) throws IOException {
            out.write(oneByte);
            this.count ++;
            if (this.listener != null) {
                this.listener.onProgress(this.count);
            }
        }

    }

    public static interface CustomProgressListener {
        void onProgress(long copyedSize);
    }

}
