/*
 * Displays one home-screen banner image chosen by the page number stored in the fragment's
 * arguments, and opens its link when tapped. onCreate reads the page number and obtains the image
 * loader from HssClientSingleton, configured from ApiSingleton. onCreateView then looks up that
 * page's image and link URLs in BannersSingleton. Tapping the image starts PaginaExternaActivity
 * with the link passed under the extra key "link".
 */
package com.welnevio.spobby.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.BannersSingleton;
import com.welnevio.spobby.R;
import com.welnevio.spobby.activities.PaginaExternaActivity;

public class HomeBannerSlidePageFragment extends Fragment {

    public String host;
    public String app;
    public String apikey;
    public String apisid;
    public static final String ARG_PAGE = "page";
    private HssClientSingleton hssClientSingleton;
    private ImageLoader imageLoader;

    private int mPageNumber;

    /**
     * Factory that stores the page number under ARG_PAGE; onCreate requires those arguments to be
     * present.
     */
    public static HomeBannerSlidePageFragment create(int pageNumber) {
        HomeBannerSlidePageFragment fragment = new HomeBannerSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();
        // Must run while attached, because getActivity() is dereferenced to obtain the application
        // context.
        hssClientSingleton = HssClientSingleton.getInstance(getActivity().getApplicationContext(),host,app,apikey,apisid);
        imageLoader = hssClientSingleton.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BannersSingleton bannersSingleton = BannersSingleton.getInstance();
        // Both URLs are looked up once when the view is created, so the click listener opens the
        // link that was current at that moment.
        final String imgUrlBanner = bannersSingleton.getHomeImgUrl(mPageNumber);
        final String linkUrlBanner = bannersSingleton.getHomeLinkUrl(mPageNumber);
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_banner_slide_page, container, false);
        View.OnClickListener goToPaginaExterna = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                i = new Intent(getActivity(), PaginaExternaActivity.class);
                // The receiving activity reads the URL back under the key "link".
                i.putExtra("link", linkUrlBanner);
                getActivity().startActivity(i);
            }
        };
        NetworkImageView thumbNail = (NetworkImageView) rootView.findViewById(R.id.thumbnail2);
        Log.d("urlImagen", imgUrlBanner);
        thumbNail.setImageUrl(imgUrlBanner, imageLoader);
        thumbNail.setOnClickListener(goToPaginaExterna);
        return rootView;
    }

    /**
     * Returns the banner index this fragment was created with.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

}
