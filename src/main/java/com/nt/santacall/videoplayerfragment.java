/*
 * Full-screen player fragment for the video whose URI string is passed in the arguments under
 * videoUri. It starts playback with a MediaController and stretches the view after preparation so
 * the video covers it. On completion or Back, it stops playback, removes itself and hides
 * VideoListActivity's static frameLayout that holds it.
 */
package com.nt.santacall;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

public class videoplayerfragment extends Fragment {

    VideoView videoView;
    ImageView back;

    public videoplayerfragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videoplayerfragment, container, false);
        videoView = view.findViewById(R.id.videoView_Fragment);
        back = view.findViewById(R.id.back_fragment);
        // The arguments must hold a videoUri string; without arguments, getArguments returns null
        // and this line throws.
        String videoUri = getArguments().getString("videoUri");
        videoView.setVideoURI(Uri.parse(videoUri));


        MediaController mediaController = new MediaController(getContext());

        videoView.setMediaController(mediaController);

        // Scales the view so the video fills it: a 1920 by 1080 video (ratio 1.78) in a 1080 by
        // 1920 view (0.5625) gives scale 3.16, applied as scaleX. A portrait video in a landscape
        // view gives 0.316 and stretches the height by 1 / 0.316.
        videoView.setOnPreparedListener(mediaPlayer -> {
            float ratio = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
            float screenRatio = (float) videoView.getWidth() / (float) videoView.getHeight();
            float scale = ratio / screenRatio;
            if (scale >= 1f) {
                videoView.setScaleX(scale);
            } else {
                videoView.setScaleY(1f / scale);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion and Back both stop playback and remove this fragment, then clear and
                // hide VideoListActivity's shared container, which closes this player.
                videoView.stopPlayback();
                getParentFragmentManager().beginTransaction().remove(videoplayerfragment.this).commit();
                VideoListActivity.frameLayout.removeAllViews();
                VideoListActivity.frameLayout.setVisibility(View.GONE);
            }
        });
        // VideoView holds a start request made before preparation and begins playing once the
        // prepared listener above has run.
        videoView.start();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                getParentFragmentManager().beginTransaction().remove(videoplayerfragment.this).commit();
                VideoListActivity.frameLayout.removeAllViews();
                VideoListActivity.frameLayout.setVisibility(View.GONE);


            }
        });
        return view;
    }

    /**
     * Builds an android.resource URI with this app's package as authority and the resource id as
     * path, a form setVideoURI accepts for raw videos; getActivity must be non-null, so the
     * fragment has to be attached.
     */
    private Uri getUriFromRawFileFragment(videoplayerfragment activity,int rawResourceId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(getActivity().getPackageName())
                .path(String.valueOf(rawResourceId))
                .build();
    }
    }
