package com.alibaba.mobileim.channel.http.mime.body;

/**
 * Abstract superclass for {@link ContentBody} classes.
 */
public abstract class AbstractContentBody implements ContentBody {

    private final String mimeType;
    private final String mediaType;
    private final String subType;

    /**
     * Initializes new instance of this class.
     * 
     * @param mimeType
     *            MIME type. Parameter may not be <code>null</code>
     */
    public AbstractContentBody(final String mimeType) {
        // A null MIME type is rejected before anything is parsed, so the fields are always set for
        // a constructed instance.
        super();
        if (mimeType == null) {
            throw new IllegalArgumentException("MIME type may not be null");
        }
        this.mimeType = mimeType;
        // A type with no slash keeps the whole string as media type and leaves the subtype null;
        // "image/png" splits into "image" and "png".
        int slashIdx = mimeType.indexOf('/');
        if (slashIdx != -1) {
            this.mediaType = mimeType.substring(0, slashIdx);
            this.subType = mimeType.substring(slashIdx + 1);
        } else {
            this.mediaType = mimeType;
            this.subType = null;
        }
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

}
