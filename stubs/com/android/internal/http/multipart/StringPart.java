// Stand-in for com.android.internal.http.multipart.StringPart (hidden Android framework class,
// absent from the Robolectric android-all jar); the real class is not served here. A text field
// of a multipart/form-data body (UTF-8).
package com.android.internal.http.multipart;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

public class StringPart extends Part {

    private final String value;

    public StringPart(String name, String value) {
        super(name);
        if (value == null) {
            throw new IllegalArgumentException("Value may not be null");
        }
        this.value = value;
    }

    @Override
    ContentBody toContentBody() {
        // Always UTF-8 in this stub, while the framework class's two-argument constructor uses
        // US-ASCII.
        return new StringBody(value, ContentType.create("text/plain", Consts.UTF_8));
    }
}
