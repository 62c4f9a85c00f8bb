package cn.garmevio.http.download.content;

import org.apache.http.entity.mime.content.ContentDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart part body that writes its own bytes to a stream. Its filename may be null.
 */
public interface ContentBody extends ContentDescriptor {
  /**
   * This method is invoked to write the contents of this entity to the
   * output stream.
   *
   * @param out the output stream to write entity contents to
   *
   * @throws java.io.IOException if an I/O error occurs
   */
  void writeTo(OutputStream out) throws IOException;

  /**
   * Returns the name of the file containing this content body.
   * Filename may be <code>null</code>.
   *
   * @return filename
   */
  String getFilename();
}
