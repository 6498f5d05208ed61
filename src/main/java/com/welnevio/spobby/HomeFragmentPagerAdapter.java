/*
 * Supplies a three-page pager with its fragments and tab titles. The titles are read from string
 * resources once, in the constructor. For each page, getItem builds one fragment of each of the
 * three kinds and returns the one at that index.
 */
package com.welnevio.spobby;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welnevio.spobby.fragments.FavoritosFragment;
import com.welnevio.spobby.fragments.ImagenesFragment;
import com.welnevio.spobby.fragments.VideosFragment;

import java.util.ArrayList;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter{

	private String tabTitles[];
	final int PAGE_COUNT = 3;
	private Context context;

	
	public HomeFragmentPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context = context;
		tabTitles =  new String[] { context.getString(R.string.tab_noticias), context.getString(R.string.tab_videos), context.getString(R.string.tab_imagenes) };
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

    @Override
    public Fragment getItem(int position) {

    	// The list order fixes the page order at Favoritos, Videos, Imagenes. Each fragment gets
    	// position + 1, so for position 1 the result is VideosFragment.newInstance(2), and the
    	// other two instances are discarded.
    	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    	// Pager -> Noticias || Videos || Imagenes
    	fragments.add(FavoritosFragment.newInstance(position + 1));
    	fragments.add(VideosFragment.newInstance(position + 1));
    	fragments.add(ImagenesFragment.newInstance(position + 1));

    	Fragment frame = fragments.get(position);
    	Bundle bundle = new Bundle();
    	frame.setArguments(bundle);

    	return frame;

    }

    /**
     * The index must be 0 to 2, matching PAGE_COUNT and the three titles built in the constructor.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        // Generate title based on item position
    	return tabTitles[position];

    }


}
