/*
 * Holds a private comparator that orders File objects by last-modified time, oldest first.
 */
package cn.garmevio.ImageEffect;

import java.io.File;
import java.util.Comparator;

public class FileCache
{
    private class FileLastModifiedSort implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLastModified((File) lhs, (File) rhs);
        }

        public int compareLastModified(File file1, File file2) {
            // File.lastModified returns 0 for a missing file, so such files compare as oldest.
            return file1.lastModified() > file2.lastModified() ? 1
                    : (file1.lastModified() == file2.lastModified() ? 0 : -1);
        }
    }


}
