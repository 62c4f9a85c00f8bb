/*
 * Multipart entity that counts bytes as the body is written and reports the running total to a
 * listener after every write; a null listener just means counting with no reports.
 */
package cn.garmevio.http.download;

import org.apache.http.entity.mime.MultipartEntity;

import android.util.Log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MyCustomMultiPartEntity  extends MultipartEntity {


    private final CustomProgressListener listener;

    public MyCustomMultiPartEntity(final CustomProgressListener listener) {
        super();
        this.listener = listener;
    }
    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each writeTo call wraps the stream in a new counter, so writing the entity again starts
        // counting from zero.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream
    {
        private final CustomProgressListener listener;
        private long bytesWritten;

        public CountingOutputStream(OutputStream out, CustomProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        /**
         * Overridden so bulk writes reach the wrapped stream in one call; FilterOutputStream's
         * default would route each byte through write(int) and report once per byte.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.bytesWritten += len;
            if(this.listener !=null)
            { this.listener.onProgress(bytesWritten);}
        }

        /**
         * Writes directly rather than through the three-argument overload, so the bytes are
         * counted once here, along with a debug log of the total.
         */
        @Override
        public void write(byte[] b) throws IOException {
            out.write(b);
            this.bytesWritten += b.length;
            Log.d("AAAAA", "transferred=>" + this.bytesWritten);
            if(this.listener !=null)
            { this.listener.onProgress(bytesWritten);}
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.bytesWritten++;
            if(this.listener !=null)
            { this.listener.onProgress(bytesWritten);}
        }
    }

    public static interface CustomProgressListener{
        void onProgress(long transferred);
    }
}
