/*
 * Asks for the user's interests as one page of the chat intro, in the same way as the city page.
 * onCreateView inflates the layout, keeps the input method manager and fills the field from what
 * IronSourceAds holds. onResume schedules the keyboard for the field, and onPause stores the
 * trimmed text and hides the keyboard. The answer is saved whenever the page loses the screen,
 * whether the user swipes to another page or leaves the app, since the page has no save button of
 * its own.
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

/**
 * Interests page. It prefills the stored interests and saves them trimmed whenever the page pauses.
 */
public class ChatIntroFrag5 extends Fragment {

    private static final String TAG = "ChatIntroFrag5TAG";
    private String userInterests;
    private EditText etUserInterests;
    private InputMethodManager imm;

    public ChatIntroFrag5() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_intro_frag5, container, false);

        etUserInterests = view.findViewById(R.id.et_userInterests);

        // Stored in a field because the runnable posted from onResume uses it after this method
        // has returned.
        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs only after etUserInterests is found, since it sets that field's text.
        getStoredValue();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like the name page: 500 ms after every resume the keyboard opens on the field.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                etUserInterests.requestFocus();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause:<---UserInterestsFrag---> ");
        // Blank or whitespace-only input leaves the stored value unchanged.
        if (!etUserInterests.getText().toString().trim().isEmpty())
            IronSourceAds.setUserInterests(requireActivity(), etUserInterests.getText().toString().trim());
        hideSoftKeyboard(this.requireActivity());
    }

    private void getStoredValue() {
        userInterests = IronSourceAds.getUserInterests(requireActivity());

        // A null stored value leaves the field blank. Otherwise the cursor is placed at the end so
        // new text is appended: stored "music, games" has length 12, so the cursor goes to index
        // 12.
        if (userInterests != null) {
            etUserInterests.setText(userInterests);
            etUserInterests.setSelection(userInterests.length());
        }
    }

    /**
     * The keyboard is hidden through the window token of whichever view currently has focus. If no
     * view is focused, the method does nothing, and a null activity returns at once.
     */
    private void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    0);
        }
    }
}
