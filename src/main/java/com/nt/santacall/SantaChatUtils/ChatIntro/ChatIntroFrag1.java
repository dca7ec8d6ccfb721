/*
 * Collects the user's name on the first intro page. The field is filled from the name stored
 * through IronSourceAds, and the soft keyboard is raised shortly after each resume. On pause a
 * non-blank trimmed name is written back and the keyboard is hidden, so the value is stored
 * whenever the user leaves the page, not on each keystroke.
 */
package com.nt.santacall.SantaChatUtils.ChatIntro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;

public class ChatIntroFrag1 extends Fragment {


    private static final String TAG = "ChatIntroFrag1TAG";
    private String userName;
    private EditText etUserName;
    private InputMethodManager imm;

    public ChatIntroFrag1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_intro_frag1, container, false);

        etUserName = view.findViewById(R.id.et_userName);

        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must run after etUserName is bound, since it writes into the field.
        getStoredValue();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runnable runs 500 ms after resume on the thread that created the Handler, here the
        // main thread, then forces the keyboard up and focuses the name field.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                etUserName.requestFocus();

            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause:<---UserNameFrag---> ");
        // Blank or whitespace-only input is not saved, so an earlier stored name survives an
        // emptied field; "  Ann " is stored as "Ann".
        if (!etUserName.getText().toString().trim().isEmpty())
            IronSourceAds.setUserName(requireActivity(), etUserName.getText().toString().trim());
        hideSoftKeyboard(this.requireActivity());

    }

    private void getStoredValue() {

        userName = IronSourceAds.getUserName(requireActivity());

        if (userName != null) {
            etUserName.setText(userName);
            etUserName.setSelection(userName.length());
        }

    }

    private void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        }
    }
}
