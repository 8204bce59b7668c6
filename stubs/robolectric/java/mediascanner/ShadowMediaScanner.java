/*
 * Stand-in for the device's media scanner, which Robolectric lacks. The platform hands it the
 * camera's file:// output; each file scanned gets an id in the external media collection, the
 * same id each time, and its content:// URI is the answer.
 */
package mediascanner;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaStore.class)
public class ShadowMediaScanner {
    private static final Map<String, Long> ids = new HashMap<>();

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        // Ids run 1, 2, 3 by first scan; unlike the platform's scanner, this adds no media row.
        Long id = ids.computeIfAbsent(file.getAbsolutePath(), path -> ids.size() + 1L);
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }
}
