package com.nt.santacall.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;

public class Intro4 extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    View view;
    /**
     * These are static so that Intro3 can update this page while the user switches mode. They hold
     * the views from the most recent onCreateView until that page is destroyed.
     */
    static TextView title,disc;
    static ImageView phone,innerImg;

    public Intro4() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Intro4.
     */
    // TODO: Rename and change types and number of parameters
    public static Intro4 newInstance(String param1, String param2) {
        Intro4 fragment = new Intro4();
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
        view = inflater.inflate(R.layout.fragment_intro4, container, false);

        title = view.findViewById(R.id.i4Heading);
        disc = view.findViewById(R.id.i4Disc);
        phone = view.findViewById(R.id.i4PhoneImg);
        innerImg = view.findViewById(R.id.i4InnerImg);
        // Uses the same 0/1 to resource mapping as Intro3's listener, and the two must stay in
        // step. Any other id leaves the layout's own text and images.
        if (IronSourceAds.getRadioSelectionId(requireActivity()) == 0) {
            title.setText(requireActivity().getString(R.string.intro4_h_0));
            disc.setText(requireActivity().getString(R.string.intro4_0));
            phone.setImageResource(R.drawable.intro_4_phone_0);
            innerImg.setImageResource(R.drawable.intro_4_demo_0);
        } else if (IronSourceAds.getRadioSelectionId(requireActivity()) == 1) {
            title.setText(requireActivity().getString(R.string.intro4_h_1));
            disc.setText(requireActivity().getString(R.string.intro4_1));
            phone.setImageResource(R.drawable.intro_4_phone_1);
            innerImg.setImageResource(R.drawable.intro_4_demo_1);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The intro is gone with this page, so the static views must not keep it. A newer page
        // may already have replaced them.
        if (view != null && title == view.findViewById(R.id.i4Heading)) {
            title = null;
            disc = null;
            phone = null;
            innerImg = null;
        }
    }
}
