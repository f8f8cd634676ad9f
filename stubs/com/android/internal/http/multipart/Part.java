// Stand-in for com.android.internal.http.multipart.Part (hidden Android framework class, absent
// from the Robolectric android-all jar); the real class is not served here. One named part of a
// multipart/form-data body; MultipartEntity hands the parts on to httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {

    private final String name;

    protected Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The httpmime body that carries this part's content. */
    abstract ContentBody toContentBody();
}
