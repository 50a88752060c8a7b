/*
 * Shows a four-page intro in a ViewPager. The adapter builds a TourPageFragment with an image for
 * each position. One page-change listener, shared by the pager and the circle indicator, updates
 * the title and text and swaps the next arrow for the ready button on the last page. The prev and
 * next arrows and the back key move one page at a time, and the ready button, the close menu item
 * and the up arrow all return to MainActivity. Creating the options menu marks the tour as seen in
 * Storage, which SplashScreen reads to decide whether to open the tour.
 */
package com.qualeren.zebrataxi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.fragments.TourPageFragment;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.ui.ExActivity;
import com.qualeren.zebrataxi.ui.ExButton;
import com.qualeren.zebrataxi.ui.ExTextView;
import com.viewpagerindicator.CirclePageIndicator;

public class TourActivity extends ExActivity implements View.OnClickListener {

    /**
     * The case labels in onPageSelected and getDrawableByPosition assume exactly 4 pages.
     */
    private final static int NUM_PAGES = 4;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator indicator;

    private ImageView prev;
    private ImageView next;
    private ExTextView pageTitle, pageText;
    private ExButton readyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        mViewPager = (ViewPager) findViewById(R.id.at_pager);
        mPagerAdapter = new ExPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // indicator.setViewPager makes the indicator the pager's own listener, so the same
        // listener is also given to the indicator, which passes page events on to it.
        mViewPager.setOnPageChangeListener(onPageChangeListener);

        indicator = (CirclePageIndicator)findViewById(R.id.titles);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(onPageChangeListener);

        prev = (ImageView)findViewById(R.id.at_prev);
        prev.setOnClickListener(this);

        next = (ImageView)findViewById(R.id.at_next);
        next.setOnClickListener(this);

        pageTitle = (ExTextView)findViewById(R.id.at_slide_title);
        pageText = (ExTextView)findViewById(R.id.at_slide_text);

        readyBtn = (ExButton)findViewById(R.id.at_ready_btn);
        readyBtn.setOnClickListener(this);

        // onPageSelected does not fire for the first page shown, so the texts for page 0 are set
        // here.
        pageTitle.setText(getString(R.string.text_chhose_tariff));
        pageText.setText(getString(R.string.text_slide_about_tariff));
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the tour from page 0; on any other page it goes back one page.
        if (mViewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is read before the flag is set below. So the first time the tour runs it shows the
        // close item, and later it shows an up arrow instead.
        if (!Storage.getInstance().isUserLearnedTour())
            getMenuInflater().inflate(R.menu.tour, menu);
        else
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tour counts as seen once the menu is built, even if the user leaves with the back
        // key.
        Storage.getInstance().setUserLearnedTour(true);
        return super.onCreateOptionsMenu(menu);
    }

    private void closeTour() {
        // Like the splash, single-top and clear-top bring back a MainActivity already open.
        startActivity(new Intent(TourActivity.this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeTour();
                break;
            case R.id.close_tour:
                closeTour();
                break;
        }
        // Both handled items still return the result of super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.at_prev:
                if (mViewPager.getCurrentItem() != 0)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
                break;
            case R.id.at_next:
                // On page 3, the last page, next does nothing. That arrow is also hidden there by
                // onPageSelected.
                if (mViewPager.getCurrentItem() != NUM_PAGES - 1)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                break;
            case R.id.at_ready_btn:
                closeTour();
                break;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With NUM_PAGES = 4, only position 3 shows the ready button in place of the next
            // arrow.
            if (position == NUM_PAGES - 1) {
                next.setVisibility(View.GONE);
                readyBtn.setVisibility(View.VISIBLE);
            } else {
                readyBtn.setVisibility(View.GONE);
                next.setVisibility(View.VISIBLE);
            }

            switch (position) {
                case 0:
                    pageTitle.setText(getString(R.string.text_chhose_tariff));
                    pageText.setText(getString(R.string.text_slide_about_tariff));
                    break;
                case 1:
                    pageTitle.setText(getString(R.string.text_geolocation));
                    pageText.setText(getString(R.string.text_slide_about_geolocation));
                    break;
                case 2:
                    pageTitle.setText(getString(R.string.text_favorites));
                    pageText.setText(getString(R.string.text_slide_about_favorites));
                    break;
                case 3:
                    pageTitle.setText(getString(R.string.text_tell_about_app));
                    pageText.setText(getString(R.string.text_slide_tell_about_app));
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class ExPagerAdapter extends FragmentStatePagerAdapter {

        public ExPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter can destroy fragments and call getItem again, so each call
            // builds a new fragment from the position.
            return TourPageFragment.newInstance(getDrawableByPosition(position));
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        private int getDrawableByPosition(int position) {
            // tour_page_1 is the default, so position 0 and any position outside 0 to 3 get the
            // first image.
            int drawableRes = R.drawable.tour_page_1;

            switch (position) {
                case 0:
                    break;
                case 1:
                    drawableRes = R.drawable.tour_page_2;
                    break;
                case 2:
                    drawableRes = R.drawable.tour_page_3;
                    break;
                case 3:
                    drawableRes = R.drawable.tour_page_4;
                    break;

            }
            return drawableRes;
        }
    }

}
