/*
 * Reports one fixed front camera, id "0", where Android's CameraManager lists the device's real
 * cameras; it is added on the first id-list or characteristics query, and only while the shadow
 * lists none.
 */
package stubhost;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's camera (Robolectric's camera service has none): one front camera, LIMITED
 * hardware level, backward compatible, with preview, YUV and JPEG streams no larger than the display.
 */
@Implements(CameraManager.class)
public class FrontCamera extends ShadowCameraManager {

    private static final String ID = "0";

    @Implementation
    @Override
    protected String[] getCameraIdList() throws CameraAccessException {
        install();
        return super.getCameraIdList();
    }

    @Implementation
    @Override
    protected String[] getCameraIdListNoLazy() throws CameraAccessException {
        install();
        return super.getCameraIdListNoLazy();
    }

    @Implementation
    @Override
    protected CameraCharacteristics getCameraCharacteristics(String cameraId) {
        install();
        return super.getCameraCharacteristics(cameraId);
    }

    private void install() {
        try {
            if (super.getCameraIdList().length > 0) {
                return;
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(camera);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // A fixed 320x240 active array, unlike a device, whose sensor sets it.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 320, 240));
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        // Internal formats: 0x22 implementation-defined (preview), 0x23 YUV_420_888, 0x21 BLOB (JPEG).
        for (int format : new int[]{0x22, ImageFormat.YUV_420_888, 0x21}) {
            streams.addOutputSize(format, new Size(320, 240)).addOutputSize(format, new Size(160, 120));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        addCamera(ID, camera);
    }
}
