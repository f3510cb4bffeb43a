package com.alibaba.mobileim.channel.http.mime.body;

/**
 * Interface describing the content details provided by a MIME message or body
 * part.
 */
public interface ContentDescriptor {

    /**
     * Returns the MIME type.
     */
    String getMimeType();

    /**
     * Implementations may return something other than the part after the slash; FileBody returns
     * its charset here.
     */
    String getSubType();

    /**
     * Returns the transfer encoding.
     */
    String getTransferEncoding();

    /**
     * Returns the content length.
     */
    long getContentLength();

}
