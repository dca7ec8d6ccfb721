package com.nt.santacall.Intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;

public class Intro2 extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private final ArrayList<String> timerItemList = new ArrayList<>();
    PowerSpinnerView timerSpinner;
    View view;
    /**
     * timerInMs and timerArray are parallel arrays of 11 entries each, and index i of one matches
     * index i of the other. For example, index 4 is 60000 ms, which is "After 1 minute". Keep both
     * arrays in the same order and length.
     */
    int[] timerInMs = {
            3000,
            5000,
            10000,
            30000,
            60000,
            180000,
            300000,
            600000,
            1800000,
            3600000,
            7200000,
    };

    String[] timerArray = {
            "After 3 seconds",
            "After 5 seconds",
            "After 10 seconds",
            "After 30 seconds",
            "After 1 minute",
            "After 3 minute",
            "After 5 minute",
            "After 10 minute",
            "After 30 minute",
            "After 1 hour",
            "After 2 hour",
    };
    /**
     * Stays -1 when the stored timer matches none of the entries in timerInMs.
     */
    int currentSelectedTime = -1;


    public Intro2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Intro2.
     */
    // TODO: Rename and change types and number of parameters
    public static Intro2 newInstance(String param1, String param2) {
        Intro2 fragment = new Intro2();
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
        view = inflater.inflate(R.layout.fragment_intro2, container, false);
        timerSpinner = view.findViewById(R.id.timer_spinner_intro);

        // Items are appended every time the view is created. onPause clears the list so that a
        // later onCreateView does not list each item twice.
        timerItemList.addAll(Arrays.asList(timerArray));
        timerSpinner.setItems(timerItemList);

        // The stored value is compared by its exact millisecond value. If it matches no entry,
        // nothing is preselected.
        int iDontKnow = IronSourceAds.getSelectedTimer(requireActivity());
        for (int i = 0; i < timerInMs.length; i++) {
            if (timerInMs[i] == iDontKnow) {
                currentSelectedTime = iDontKnow;
                timerSpinner.selectItemByIndex(i);
            }
        }

        timerSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, Object oldItem, int newIndex, Object newItem) {
                // newIndex indexes timerInMs, and each selection is saved straight away.
                currentSelectedTime = timerInMs[newIndex];
                IronSourceAds.saveTimerInShared(requireActivity(), currentSelectedTime);

            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dropdown so it does not stay open once this page is left.
        timerSpinner.dismiss();
        timerItemList.clear();
    }
}
