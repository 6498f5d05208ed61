/*
 * Shows a swipeable sequence of help pages, with a circle indicator beneath them. onCreate sizes
 * the title, pager and indicator as fractions of the parent layout height, then calls
 * mostrarImagenes to attach the pager adapter. numPages is read from app data before the adapter
 * is attached, and the adapter's getCount returns it, so that order must hold.
 */
package com.welnevio.spobby.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnevio.spobby.AppDataSingleton;
import com.welnevio.spobby.R;
import com.welnevio.spobby.fragments.AyudaSlidePageFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class AyudaActivity extends DrawerActivity {
    private static final String TAG = AyudaActivity.class.getSimpleName();
    public int numPages;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); //llamada al onCreate de la clase padre o "superclass"
        setContentView(R.layout.ayuda_layout);

        super.mostrarAtrasMenu();

        // The heights below are fractions of this value: with 1000 px, the title gets 100, the
        // pager 650 and the indicator 100.
        int alto = super.getLayoutHeight();

        LinearLayout contenedor_titulo = (LinearLayout) findViewById(R.id.contenedor_titulo);
        contenedor_titulo.getLayoutParams().height = (int) Math.floor(alto * 0.1);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.getLayoutParams().height = (int) Math.floor(alto * 0.65);

        CirclePageIndicator indicator = (CirclePageIndicator)  findViewById(R.id.indicator);
        indicator.getLayoutParams().height = (int) Math.floor(alto * 0.10);


        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText("Como usar la App");
        titulo.setTypeface(raleway_extra_bold);

        mostrarImagenes();
    }

    public void mostrarImagenes(){
        AppDataSingleton appDataSingleton = AppDataSingleton.getInstance();
        // Must be set before setAdapter, because the pager reads getCount from the adapter as soon
        // as it is attached.
        numPages = appDataSingleton.getAyudaImgsCount();

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });


        final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };

        // ViewPager keeps one listener set this way, so each call replaces the previous one.
        mPager.setOnPageChangeListener(mOnPageChangeListener);

        final float density = getResources().getDisplayMetrics().density;

        //Set circle indicator radius
        mIndicator = (CirclePageIndicator)  findViewById(R.id.indicator);
        // The radius is 8 dp turned into pixels; at density 2.0 that is 16 px.
        mIndicator.setRadius(8 * density);
        mIndicator.setStrokeWidth(0);
        mIndicator.setViewPager(mPager);
    }


    /**
     * Builds one help fragment per position; the state-pager base class can drop pages that are
     * off screen and rebuild them on demand.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AyudaSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            return numPages;
        }
    }

}
