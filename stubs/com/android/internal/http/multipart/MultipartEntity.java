// Stand-in for com.android.internal.http.multipart.MultipartEntity (hidden Android framework
// class, absent from the Robolectric android-all jar); the real class is not served here. A
// multipart/form-data request entity; the body is built by httpmime's MultipartEntityBuilder.
// An unset (null) part makes writing fail with an IOException.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.params.HttpParams;

public class MultipartEntity implements HttpEntity {

    /** The built body, or null when a part is not set. */
    private final HttpEntity entity;
    private final int unsetPart;

    /**
     * Here params is ignored and may be null; the framework class rejects a null params and takes
     * the boundary from it when one is set.
     */
    public MultipartEntity(Part[] parts, HttpParams params) {
        if (parts == null) {
            throw new IllegalArgumentException("Parts may not be null");
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        int unset = -1;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) {
                unset = i;
                break;
            }
            builder.addPart(parts[i].getName(), parts[i].toContentBody());
        }
        this.unsetPart = unset;
        this.entity = unset < 0 ? builder.build() : null;
    }

    private HttpEntity entity() throws IOException {
        if (entity == null) {
            throw new IOException("Multipart part " + unsetPart + " is not set");
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        return entity != null && entity.isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity != null && entity.isChunked();
    }

    @Override
    public long getContentLength() {
        return entity != null ? entity.getContentLength() : -1;
    }

    @Override
    public Header getContentType() {
        return entity != null ? entity.getContentType() : null;
    }

    @Override
    public Header getContentEncoding() {
        return entity != null ? entity.getContentEncoding() : null;
    }

    @Override
    public InputStream getContent() throws IOException {
        // httpmime's built entity throws UnsupportedOperationException here, while the framework
        // class returns the encoded body as a stream.
        return entity().getContent();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        entity().writeTo(outstream);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    @Deprecated
    public void consumeContent() throws IOException {
    }
}
