/*
 * Runs a four-page intro in a full-screen ViewPager, with a circular progress bar showing 25, 50,
 * 75 or 100 for pages 0 to 3. The next button moves forward one page. On the last page, next ends
 * the intro, as skip does on earlier pages: it stores that the intro was shown, opens SantaLoading
 * and finishes this activity so back does not return here. The next button's click listener is
 * replaced on every page change, so its behaviour depends on which listener was set last.
 */
package com.nt.santacall.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nt.santacall.BaseActivity;
import com.nt.santacall.IronSourceUtils.IronSourceAds;
import com.nt.santacall.R;
import com.nt.santacall.SantaLoading;

public class IntroScreen extends BaseActivity {
    CircularProgressBar progressBar;
    ViewPager pagerIntro;
    ImageView next;
    TextView skip;
    PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView at 363, which is why this
        // comes first.
        requestWindowFeature(1);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro_screen);
        init();
    }

    public void init() {
        progressBar = findViewById(R.id.progressBarIntro);
        pagerIntro = findViewById(R.id.pagerIntro);
        next = findViewById(R.id.nextBtnIntro);
        skip = findViewById(R.id.skipTextIntro);
        // The page listener runs only on page changes, so page 0's progress is set here for the
        // start.
        progressBar.setProgressWithAnimation(25, 500L);
        adapter = new PagerAdapter(getSupportFragmentManager());
        // The order of addFragment sets the page indices 0 to 3 that onPageSelected and the next
        // button use.
        adapter.addFragment(new Intro1());
        adapter.addFragment(new Intro2());
        adapter.addFragment(new Intro3());
        adapter.addFragment(new Intro4());
        pagerIntro.setAdapter(adapter);
        pagerIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    progressBar.setProgressWithAnimation(25, 500L);
                    skip.setVisibility(View.VISIBLE);
                    next.setOnClickListener(v -> {
                        pagerIntro.setCurrentItem(1);
                    });
                    // pauseFragment is passed index 1, the Intro2 page, when page 0 or page 2 is
                    // selected.
                    adapter.pauseFragment(1);
                } else if (position == 1) {
                    progressBar.setProgressWithAnimation(50, 500L);
                    skip.setVisibility(View.VISIBLE);
                    next.setOnClickListener(v -> {
                        pagerIntro.setCurrentItem(2);
                    });
                } else if (position == 2) {
                    progressBar.setProgressWithAnimation(75, 500L);
                    skip.setVisibility(View.VISIBLE);
                    next.setOnClickListener(v -> {
                        pagerIntro.setCurrentItem(3);
                    });
                    adapter.pauseFragment(1);
                } else if (position == 3) {
                    progressBar.setProgressWithAnimation(100, 500L);
                    // Skip is hidden on the last page, where next already ends the intro.
                    skip.setVisibility(View.GONE);
                    next.setOnClickListener(v -> {
                        IronSourceAds.setIntroShown(IntroScreen.this, true);
                        startActivity(new Intent(IntroScreen.this, SantaLoading.class));
                        finish();
                    });
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This listener is used until the first page change replaces it. For example, on page 2 it
        // smooth-scrolls to page 3, and on page 3 it ends the intro.
        next.setOnClickListener(v -> {
            int currentItem = pagerIntro.getCurrentItem();
            if (currentItem < 3) {
                pagerIntro.setCurrentItem(currentItem + 1, true);
            } else {
                IronSourceAds.setIntroShown(IntroScreen.this, true);
                startActivity(new Intent(IntroScreen.this, SantaLoading.class));
                finish();
            }
        });
        skip.setOnClickListener(v -> {
            IronSourceAds.setIntroShown(IntroScreen.this, true);
            startActivity(new Intent(IntroScreen.this, SantaLoading.class));
            finish();
        });
    }
}
