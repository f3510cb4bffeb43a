package com.alibaba.mobileim.channel.http.mime.body;

import java.io.OutputStream;

/**
 * Abstract definition of a MIME message member.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Writes the content body to the specified output stream.
     * 
     * @param out
     *            The output stream.
     */
    void writeTo(OutputStream out);

    /**
     * Gets the filename of this part.
     * 
     * @return the filename
     */
    String getFilename();

}
