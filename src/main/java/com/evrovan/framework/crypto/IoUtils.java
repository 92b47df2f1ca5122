package com.evrovan.framework.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Simple IO operation helpers
 */
public class IoUtils {
    /**
     * Close without throwing exception
     *
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and only IOException is swallowed; other exceptions still propagate.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert a stream to a byte array and close the stream.
     *
     * @return The array representation
     */
    public static byte[] readBytes(InputStream from) {
        // Returns null for a null stream or a read error, discarding any bytes already read; the
        // input stream is always closed.
        byte[] ret = null;

        if (from != null) {
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;

                // read returns -1 at the end; a 0 return also ends the loop.
                while ((read = from.read(buffer, 0, buffer.length)) > 0) {
                    os.write(buffer, 0, read);
                }

                ret = os.toByteArray();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.closeQuietly(from);
                IoUtils.closeQuietly(os);
            }
        }

        return ret;
    }

    /**
     * Wrap the given byte array in a memory stream.
     *
     * @param input The byte array to wrap.
     * @return A stream that represents the given array, or null for a null array.
     */
    public static InputStream toInputStream(byte[] input) {
        return (input == null) ? null : new ByteArrayInputStream(input);
    }
}
