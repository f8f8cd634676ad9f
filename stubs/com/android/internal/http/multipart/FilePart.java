// Stand-in for com.android.internal.http.multipart.FilePart (hidden Android framework class,
// absent from the Robolectric android-all jar); the real class is not served here. A file field
// of a multipart/form-data body; the part's filename is the file's name.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class FilePart extends Part {

    private final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        if (!file.isFile()) {
            throw new FileNotFoundException("File is not a normal file: " + file);
        }
        if (!file.canRead()) {
            throw new FileNotFoundException("File is not readable: " + file);
        }
        this.file = file;
    }

    @Override
    ContentBody toContentBody() {
        // Sent as application/octet-stream with no charset, while the framework FilePart adds
        // charset ISO-8859-1 to the part's content type.
        return new FileBody(file, ContentType.DEFAULT_BINARY, file.getName());
    }
}
