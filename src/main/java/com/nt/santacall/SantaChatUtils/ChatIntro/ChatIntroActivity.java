/*
 * Hosts a full-screen onboarding pager with five fragment pages, shown in the order they are
 * added, and a dots indicator that follows the current page. One text button drives navigation.
 * Its click listener is replaced on every page change. On pages 0 to 3 it moves to the next page.
 * On page 4 it changes its label and, on click, sets the IronSourceAds profile-screen flag, opens
 * SantaChatActivity and finishes this activity. Swiping and tapping both trigger the same
 * page-change callback.
 */
package com.nt.santacall.SantaChatUtils.ChatIntro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nt.santacall.BaseActivity;
import com.nt.santacall.Intro.PagerAdapter;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.nt.santacall.SantaChatUtils.SantaChatActivity;
import com.nt.santacall.SantaHomeActivity;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class ChatIntroActivity extends BaseActivity {
    private TextView tvNext;
    private ViewPager pagerChatIntro;
    private PagerAdapter chatIntroPagerAdapter;
    private DotsIndicator dotsIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, or the framework
        // throws; the fullscreen flag hides the status bar for this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chat_intro);

        dotsIndicator = findViewById(R.id.dots_indicator);
        pagerChatIntro = findViewById(R.id.pagerChatIntro);
        tvNext = findViewById(R.id.nextBtnChatIntro);
        // Page order is the order of the addFragment calls, and the position checks in
        // onPageSelected depend on it: position 4 must be the last page.
        chatIntroPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        chatIntroPagerAdapter.addFragment(new ChatIntroFrag1());
        chatIntroPagerAdapter.addFragment(new ChatIntroFrag2());
        chatIntroPagerAdapter.addFragment(new ChatIntroFrag3());
        chatIntroPagerAdapter.addFragment(new ChatIntroFrag4());
        chatIntroPagerAdapter.addFragment(new ChatIntroFrag5());

        pagerChatIntro.setAdapter(chatIntroPagerAdapter);
        dotsIndicator.attachTo(pagerChatIntro);

        pagerChatIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch replaces both the listener and the label for the selected page.
                // Pages 0 to 3 reset the label to next, so swiping back from page 4 undoes its
                // final label.
                if (position == 0) {
                    tvNext.setText(getResources().getString(R.string.next));
                    tvNext.setOnClickListener(view -> pagerChatIntro.setCurrentItem(1));
                } else if (position == 1) {
                    tvNext.setOnClickListener(view -> pagerChatIntro.setCurrentItem(2));
                    tvNext.setText(getResources().getString(R.string.next));
                } else if (position == 2) {
                    tvNext.setOnClickListener(view -> pagerChatIntro.setCurrentItem(3));
                    tvNext.setText(getResources().getString(R.string.next));
                } else if (position == 3) {
                    tvNext.setOnClickListener(view -> pagerChatIntro.setCurrentItem(4));
                    tvNext.setText(getResources().getString(R.string.next));
                } else if (position == 4) {
                    // On the last page the button becomes the exit: it sets the flag, opens the
                    // chat screen, and finish removes the intro from the back stack.
                    tvNext.setText(getResources().getString(R.string.chat_with_santa_now));
                    tvNext.setOnClickListener(view -> {
                        IronSourceAds.setProfileScreenShown(ChatIntroActivity.this, true);
                        Intent i = new Intent(ChatIntroActivity.this, SantaChatActivity.class);
                        startActivity(i);
                        finish();
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This listener applies only until the first page change, because the page listener was
        // registered after the adapter and has not fired for page 0. From page 0 it advances one
        // page with smooth scrolling.
        tvNext.setOnClickListener(view -> {
            int currentItem = pagerChatIntro.getCurrentItem(); // Get the current item
            if (currentItem < 6) {
                pagerChatIntro.setCurrentItem(currentItem + 1, true);
            } else {
                IronSourceAds.setProfileScreenShown(this, true);
                Intent i = new Intent(this, SantaHomeActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
