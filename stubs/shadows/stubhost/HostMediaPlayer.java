package stubhost;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for the device's media player (Robolectric's ShadowMediaPlayer plays nothing it is not told
 * the length of): each data source the app plays gets the real duration of its audio, read from the
 * file, so a clip ends when its audio ends. The device's default ringtone is stubs/resources/ringtone.wav.
 * A missing file fails in setDataSource, as on Android.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        addMediaInfo(DataSource.toDataSource(path), mediaInfo(new FileInputStream(path)));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        InputStream audio = RingtoneManager.getDefaultType(uri) == -1
                ? context.getContentResolver().openInputStream(uri)
                : HostMediaPlayer.class.getResourceAsStream("/ringtone.wav");
        addMediaInfo(DataSource.toDataSource(context, uri), mediaInfo(audio));
        super.setDataSource(context, uri);
    }

    private static MediaInfo mediaInfo(InputStream audio) throws IOException {
        try (InputStream in = new BufferedInputStream(audio)) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
            return new MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("not a playable audio file", e);
        }
    }
}
