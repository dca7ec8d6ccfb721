package stubhost;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for Android's media provider, the gallery: Robolectric's FakeMediaProvider keeps the images,
 * but refuses a wildcard MIME type such as "image/*", which Android's takes, reading the type from the
 * file's name. Such an insert goes on without it, so the type comes from the name here too.
 */
@Implements(ContentResolver.class)
public class Gallery extends ShadowContentResolver {

    @Implementation
    @Override
    protected Uri insert(Uri uri, ContentValues values) {
        String type = values == null ? null : values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (MediaStore.AUTHORITY.equals(uri.getAuthority()) && type != null && type.endsWith("/*")) {
            values = new ContentValues(values);
            values.remove(MediaStore.MediaColumns.MIME_TYPE);
        }
        return super.insert(uri, values);
    }
}
