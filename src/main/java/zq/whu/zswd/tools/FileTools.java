/*
 * Reads and writes whole files as UTF-8 text, closing each stream in finally even when the read or
 * write throws.
 */
package zq.whu.zswd.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTools {
    public static String readTextFile(File file) throws IOException {
        // The buffer is sized from file.length() cast to int. The loop stops at end of stream or
        // when the buffer is full, and only the bytes actually read are decoded. An empty file
        // gives "".
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeTextFile(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
