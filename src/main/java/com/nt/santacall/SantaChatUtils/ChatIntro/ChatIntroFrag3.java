/*
 * Shows an age picker whose entries are the strings of the ageArray resource. The picker value is
 * an index into that array; it is restored when the view is created and saved back to
 * IronSourceAds on every pause.
 */
package com.nt.santacall.SantaChatUtils.ChatIntro;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;

public class ChatIntroFrag3 extends Fragment {

    private static final String TAG = "ChatIntroFrag3TAG";
    NumberPicker agePicker;
    String[] mValues;

    public ChatIntroFrag3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_intro_frag3, container, false);

        agePicker = view.findViewById(R.id.agePicker);
        mValues = requireActivity().getResources().getStringArray(R.array.ageArray);
        setNumberPicker(agePicker, mValues);
        // The stored value is an index, not an age: with a three-entry array, 1 selects and
        // displays the second string.
        int storedAge = getStoredValue();
        agePicker.setValue(storedAge);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause:<---User Age--->" + agePicker.getValue());
        IronSourceAds.setUserAge(requireActivity(), agePicker.getValue());

    }

    private void setNumberPicker(NumberPicker picker, String[] NumArray) {
        // The range 0 to length-1 gives each index exactly one label, and with wrapping off the
        // wheel stops at the first and last entries.
        picker.setMinValue(0);
        picker.setMaxValue(NumArray.length - 1);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(NumArray);

    }

    /**
     * Returns the stored user age picker value.
     */
    private int getStoredValue() {
        return IronSourceAds.getUserAge(requireActivity());
    }
}
