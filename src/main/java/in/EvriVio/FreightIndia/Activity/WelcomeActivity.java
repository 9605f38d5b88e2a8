/*
 * Runs a three-page introduction in a ViewPager before login and goes straight to LoginActivity
 * once a stored flag says the intro was already completed. Skip, or Next on the last page, sets
 * that flag and opens LoginActivity. The page change listener keeps the dot indicator and the Next
 * label in step with the current page. layoutIds sets the page count, the dot count and the
 * last-page index.
 */
package in.EvriVio.FreightIndia.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;

public class WelcomeActivity extends AppCompatActivity {

    public ViewPager viewPager;
    private LinearLayout dotsLayout;
    public Button skipButton, nextButton;

    /**
     * Page order: side3 is shown first, then side1, then side2.
     */
    public int[] layoutIds;
    boolean loggedIn = false;

    static {
        // Loaded once when the class is initialised.
        System.loadLibrary("native-lib");
    }


    // === Status Bar Transparent
    private void makeStatusBarTransparent() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw under the status bar; makeStatusBarTransparent supplies the matching
        // transparent color.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        PrefsManager prefs = new PrefsManager(this);
        // True once the user has finished or skipped the intro, set by either button below.
        loggedIn = prefs.getIsFirstWelcomeUser();
        if (loggedIn) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        AppUtil.setLocale(this);
        setContentView(R.layout.welcome_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        layoutIds = new int[]{
                R.layout.activity_welcome_side3,
                R.layout.activity_welcome_side1,
                R.layout.activity_welcome_side2};

        // bottom dots
        updateDots(0);

        // Make status bar transparent
        makeStatusBarTransparent();

        // Set Adapter for ViewPager
        WelcomePagerAdapter adapter = new WelcomePagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener fires only on page changes, so the first page's dots come from the earlier
        // updateDots(0) call.
        viewPager.addOnPageChangeListener(pageChangeListener);

        //=== Button click listeners
        skipButton.setOnClickListener(v -> {
            prefs.setIsFirstWelcomeUser(true);
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            closeWelcome();
        });

        nextButton.setOnClickListener(v -> {
            // On page 1 this gives 2, which is below 3, so the pager moves on; on page 2 it gives
            // 3, which equals the length, so the intro ends.
            int current = getPageOffset(1);
            if (current < layoutIds.length) {
                viewPager.setCurrentItem(current);
            } else {
                prefs.setIsFirstWelcomeUser(true);
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                closeWelcome();
            }
        });
    }

    /**
     * Adds the offset to the current page without clamping; the Next handler checks the range.
     */
    public int getPageOffset(int i) {
        return viewPager.getCurrentItem() + i;
    }

    public void closeWelcome() {
        finish();
    }

    public class WelcomePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each page is inflated from layoutIds and the view itself is returned as the key
            // object, which isViewFromObject matches by identity.
            View view = layoutInflater.inflate(layoutIds[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            // Only the last page labels the button "start"; the skip button stays visible in both
            // branches.
            if (position == layoutIds.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    // == Bottom dots indicator
    public void updateDots(int selectedIndex) {
        TextView[] dots = new TextView[layoutIds.length];
        // Both color arrays are indexed by selectedIndex, so each needs at least layoutIds.length
        // entries; all unselected dots take the inactive color chosen for the selected page.
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        // The dots are rebuilt on every call, so old ones are removed first to avoid piling up.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Each dot is a bullet character rendered from its HTML entity.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColors[selectedIndex]);
            dotsLayout.addView(dots[i]);
        }
        // Skips the highlight when there are no pages, since dots[selectedIndex] would then be out
        // of range.
        if (dots.length > 0) {
            dots[selectedIndex].setTextColor(activeColors[selectedIndex]);
        }
    }
}
