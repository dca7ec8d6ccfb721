/*
 * Lets the user pick a gender on the second intro page by tapping one of two images. Each tap
 * selects that image and deselects the other. It colours the chosen label theme red and the other
 * grey, and stores "Male" or "Female" through IronSourceAds immediately rather than on pause. On
 * creation the stored value is read back and the same visual state is restored.
 */
package com.nt.santacall.SantaChatUtils.ChatIntro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;

public class ChatIntroFrag2 extends Fragment {
    ImageView ivMale, ivFemale;
    TextView tvMale, tvFemale;
    String userGender;
    private static final String TAG = "ChatIntroFrag2TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_intro_frag2, container, false);
        ivMale = view.findViewById(R.id.iv_male);
        ivFemale = view.findViewById(R.id.iv_female);
        tvMale = view.findViewById(R.id.tv_male);
        tvFemale = view.findViewById(R.id.tv_female);

        ivMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set on every tap, so at most one image is selected at a time.
                ivMale.setSelected(true);
                ivFemale.setSelected(false);
                tvMale.setTextColor(getResources().getColor(R.color.theme_Red));
                tvFemale.setTextColor(getResources().getColor(R.color.grey_chat_intro));
                IronSourceAds.setUserGender(requireActivity(), "Male");
            }
        });
        ivFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivFemale.setSelected(true);
                ivMale.setSelected(false);
                tvFemale.setTextColor(getResources().getColor(R.color.theme_Red));
                tvMale.setTextColor(getResources().getColor(R.color.grey_chat_intro));
                IronSourceAds.setUserGender(requireActivity(), "Female");
            }
        });

        // Runs after the listeners are attached; restoring only changes views and does not call
        // setUserGender again.
        getStoredValue();

        return view;
    }

    private void getStoredValue() {
        userGender = IronSourceAds.getUserGender(requireActivity());
        if (userGender != null) {
            // Matching ignores case, so a stored "male" restores the male choice. Null or any
            // other value leaves both images unselected and the label colours as the layout
            // defines them.
            if (userGender.equalsIgnoreCase("Male")) {
                ivMale.setSelected(true);
                tvMale.setTextColor(getResources().getColor(R.color.theme_Red));
                tvFemale.setTextColor(getResources().getColor(R.color.grey_chat_intro));
            } else if (userGender.equalsIgnoreCase("Female")) {
                ivFemale.setSelected(true);
                tvFemale.setTextColor(getResources().getColor(R.color.theme_Red));
                tvMale.setTextColor(getResources().getColor(R.color.grey_chat_intro));
            }
        }
    }
}
