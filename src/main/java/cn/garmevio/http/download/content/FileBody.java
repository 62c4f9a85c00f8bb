package cn.garmevio.http.download.content;

import org.apache.http.entity.mime.content.AbstractContentBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A self contained, repeatable entity that is used to send the contents of a 
 * file.
 *
 */
public class FileBody extends AbstractContentBody {

    private final File file;
    private final String filename;
    private final String charset;
    
    /**
     * FileBody constructor.
     * @param file where the file is located
     * @param filename to be used instead of using the filename from 
     * the file path
     * @param mimeType mime type
     * @param charset parameter, may be <code>null</code>
     */
    public FileBody(final File file, final String filename, final String mimeType, 
            final String charset) {
        super(mimeType);
        // Rejecting null here means writeTo and getContentLength never have to handle a missing
        // file.
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        // A null filename falls back to the file's own name, e.g. "/sdcard/a.jpg" gives "a.jpg".
        if (filename != null) {
            this.filename = filename;
        } else {
            this.filename  = file.getName();
        }
        this.charset = charset;
    }
    
    /**
     * FileBody constructor.
     * <p>
     * The file name of the <code>File</code> instance will be used as the
     * remote file name.
     * </p>
     * @param file where the file is located
     * @param mimeType mime type
     */
    public FileBody(final File file, final String mimeType, final String charset) {
        this(file, null, mimeType, charset);
    }
    
    /**
     * FileBody constructor.
     * <p>
     * The file name of the <code>File</code> instance will be used as the
     * remote file name.
     * </p>
     * @param file where the file is located
     * @param mimeType mime type
     */
    public FileBody(final File file, final String mimeType) {
        // The charset stays null, so getCharset returns null.
        this(file, mimeType, null);
    }
    
    /**
     * FileBody constructor.
     * <p>
     * The file name of the <code>File</code> instance will be used as the
     * remote file name.
     * A default mime type will be used.
     * </p>
     * @param file where the file is located
     */
    public FileBody(final File file) {
        // With no mime type given, the part is sent as generic binary.
        this(file, "application/octet-stream");
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // Each call opens a fresh stream on the file, so the body can be written more than once.
        InputStream in = new FileInputStream(this.file);
        try {
            byte[] tmp = new byte[4096];
            int l;
            // Only the l bytes actually read are written, since the last chunk is usually short.
            // For example, a 10000-byte file is written as 4096, 4096 and 1808.
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
            // The caller's stream is flushed but left open; only the file stream is closed.
            out.flush();
        } finally {
            in.close();
        }
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public String getCharset() {
        return this.charset;
    }

    @Override
    public long getContentLength() {
        // Read from the file on every call, so it reflects the current size; File.length gives 0
        // for a missing file.
        return this.file.length();
    }

    @Override
    public String getFilename() {
        return this.filename;
    }

}
