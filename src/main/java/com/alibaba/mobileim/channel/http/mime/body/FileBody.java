package com.alibaba.mobileim.channel.http.mime.body;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A binary body part backed by a file.
 */
public class FileBody extends AbstractContentBody {

    private final File file;
    private final String filename;
    private final String charset;

    /**
     * @param file
     *            The File
     * @param filename
     *            The name of the file
     * @param mimeType
     *            Mime type
     * @param charset
     *            The character set
     */
    public FileBody(final File file, final String filename, final String mimeType,
            final String charset) {
        // The MIME type is checked by the superclass before the file null check, so a null type
        // fails first.
        super(mimeType);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        // A null filename falls back to the file's own name, so getFilename never returns null.
        if (filename != null) {
            this.filename = filename;
        } else {
            this.filename = file.getName();
        }
        this.charset = charset;
    }

    /**
     * @param file
     *            The File
     * @param mimeType
     *            Mime type
     * @param charset
     *            The character set
     */
    public FileBody(final File file, final String mimeType, final String charset) {
        this(file, null, mimeType, charset);
    }

    @Override
    public void writeTo(final OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in;
        try {
            in = new FileInputStream(this.file);
            try {
                // Copies in 4096-byte chunks; only the bytes actually read are written, so a short
                // final read is not padded.
                byte[] tmp = new byte[1024 * 4];
                int l;
                while ((l = in.read(tmp)) != -1) {
                    out.write(tmp, 0, l);
                }
                out.flush();
            } finally {
                // The input stream is closed even when a write fails; the output stream is flushed
                // but left open for the caller.
                in.close();
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked because writeTo declares no checked
            // exceptions.
            sneakyThrow(e);
        }
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    /**
     * This returns the charset passed to the constructor, not the subtype parsed from the MIME
     * type, and may be null.
     */
    @Override
    public String getSubType() {
        return this.charset;
    }

    @Override
    public long getContentLength() {
        // Read at call time, so the length reflects the file as it is now; a missing file reports
        // 0.
        return this.file.length();
    }

    @Override
    public String getFilename() {
        return this.filename;
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
