/*
 * Lets the user pick audio or video call mode during the intro and keeps that choice in three
 * places: the stored selection read and written through IronSourceAds (0 for audio, 1 for video),
 * the static splash.currentSelectedID, and the Intro4 page, whose static title, description and
 * images are rewritten on each change. The stored value is read first to check the matching
 * button, and only then is the change listener attached.
 */
package com.nt.santacall.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.nt.santacall.splash;

public class Intro3 extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    View view;
    RadioGroup radioGroup_change_mode;
    RadioButton rb_audio,rb_video;

    public Intro3() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Intro3.
     */
    // TODO: Rename and change types and number of parameters
    public static Intro3 newInstance(String param1, String param2) {
        Intro3 fragment = new Intro3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_intro3, container, false);

        radioGroup_change_mode = view.findViewById(R.id.radioGroup_call_mode_intro);
        rb_audio = view.findViewById(R.id.audioSelectionIntro);
        rb_video = view.findViewById(R.id.videoSelectionIntro);
        // Only 0 and 1 are recognised; any other stored value leaves both buttons unchecked until
        // the user taps one. The button is checked before the listener is set at 206, so restoring
        // the saved mode neither saves it again nor touches Intro4.
        if (IronSourceAds.getRadioSelectionId(requireActivity()) == 0) {
            // setSelected sets the view's selected state used by its drawables, which is separate
            // from setChecked, the call that checks it within the group.
            rb_audio.setSelected(true);
            rb_audio.setChecked(true);
        } else if (IronSourceAds.getRadioSelectionId(requireActivity()) == 1) {
            rb_video.setSelected(true);
            rb_video.setChecked(true);
        }
        radioGroup_change_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; RadioGroup passes -1 when the check is
                // cleared, which matches neither branch, so nothing changes.
                if (i == rb_audio.getId()) {
                    // The in-memory choice and the stored one are set to the same value together,
                    // so they stay equal.
                    splash.currentSelectedID = 0;
                    IronSourceAds.saveRadioSelectionId(requireActivity(), 0);
                    // Intro4's static views are set in its onCreateView and cleared in its
                    // onDestroy, so this relies on that page's view existing when the mode
                    // changes.
                    Intro4.title.setText(requireActivity().getString(R.string.intro4_h_0));
                    Intro4.disc.setText(requireActivity().getString(R.string.intro4_0));
                    Intro4.phone.setImageResource(R.drawable.intro_4_phone_0);
                    Intro4.innerImg.setImageResource(R.drawable.intro_4_demo_0);
                } else {
                    if (i == rb_video.getId()) {
                        splash.currentSelectedID = 1;
                        IronSourceAds.saveRadioSelectionId(requireActivity(), 1);
                        Intro4.title.setText(requireActivity().getString(R.string.intro4_h_1));
                        Intro4.disc.setText(requireActivity().getString(R.string.intro4_1));
                        Intro4.phone.setImageResource(R.drawable.intro_4_phone_1);
                        Intro4.innerImg.setImageResource(R.drawable.intro_4_demo_1);
                    }
                }
            }
        });
        return view;
    }
}
