package stubhost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import androidx.core.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for the host starting each run of the app in a new process: FileProvider caches the
 * roots it reads in a static map, which Robolectric keeps from test to test while each test gets
 * new folders. So the roots are read afresh each time, as in a new process on a device.
 */
@Implements(FileProvider.class)
public class FreshFileProvider {

    @Implementation
    protected static Object getPathStrategy(Context context, String authority, int resourceId)
            throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return reflector(FileProviderReflector.class).getPathStrategy(context, authority, resourceId);
    }

    @ForType(FileProvider.class)
    interface FileProviderReflector {
        @Direct
        Object getPathStrategy(Context context, String authority, int resourceId);
    }
}
