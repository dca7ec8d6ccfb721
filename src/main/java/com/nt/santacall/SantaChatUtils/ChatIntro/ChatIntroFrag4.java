/*
 * Asks for the user's city as one page of the chat intro. onCreateView inflates the page, keeps
 * the input method manager and prefills the field from the value IronSourceAds holds. onResume
 * schedules the keyboard to open on the field, and onPause writes the trimmed text back and hides
 * the keyboard. Because saving happens on pause, the city is stored whenever the user swipes away
 * or leaves the app; the page has no save button.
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
 * City page. It prefills the stored city and saves a trimmed city whenever the page pauses.
 */
public class ChatIntroFrag4 extends Fragment {

    private static final String TAG = "ChatIntroFrag4TAG";
    private String userCity;
    private EditText etUserCity;
    private InputMethodManager imm;

    public ChatIntroFrag4() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_intro_frag4, container, false);

        etUserCity = view.findViewById(R.id.et_userCity);

        // Kept in a field for the delayed keyboard runnable in onResume, which runs after
        // onCreateView has returned.
        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must come after etUserCity is assigned, because it writes the stored city into that
        // field.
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
                etUserCity.requestFocus();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause:<---UserCityFrag---> ");
        // Blank or whitespace-only input leaves the stored value unchanged.
        if (!etUserCity.getText().toString().trim().isEmpty())
            IronSourceAds.setUserCity(requireActivity(), etUserCity.getText().toString().trim());
        hideSoftKeyboard(this.requireActivity());
    }

    private void getStoredValue() {
        userCity = IronSourceAds.getUserCity(requireActivity());

        // With no stored city the field stays empty. Otherwise the cursor goes after the prefilled
        // text, so typing appends: a stored "Paris" puts it at index 5.
        if (userCity != null) {
            etUserCity.setText(userCity);
            etUserCity.setSelection(userCity.length());
        }
    }

    /**
     * The window token comes from the activity's focused view, so with nothing focused there is no
     * token and nothing is hidden. A null activity is ignored.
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
