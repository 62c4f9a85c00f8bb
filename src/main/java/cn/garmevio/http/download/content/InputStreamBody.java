/*
 * Wraps an InputStream as a binary multipart part whose length is unknown. writeTo copies the
 * stream to out in 4096-byte chunks and flushes. The finally block closes the stream even on
 * failure, so the body can be written only once.
 */
package cn.garmevio.http.download.content;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamBody extends AbstractContentBody {

    private InputStream inputStream;
    private String filename;

	@Override
	public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = inputStream.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            out.flush();
        } finally {
            inputStream.close();
        }
    }

	@Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public long getContentLength() {
        // -1 tells callers the length is unknown.
        return -1;
    }

    @Override
    public String getFilename() {
        return filename;
    }
	/**
	 * Builds a body with no mime type, stream or filename.
	 */
	protected InputStreamBody() {
		super((String)null);
	}

	public InputStreamBody(final InputStream inputStream, final String filename) {
		// DEFAULT_BINARY gives the part the application/octet-stream type.
		super(ContentType.DEFAULT_BINARY);
		this.inputStream = inputStream;
		this.filename = filename;
	}
}
