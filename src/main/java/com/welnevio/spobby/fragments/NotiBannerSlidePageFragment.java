/*
 * Shows one banner of a slider, chosen by the page number stored by create, which selects the
 * banner's image URL and link from BannersSingleton. onCreate reads that number and takes the
 * shared client's image loader, which onCreateView needs to load the image into a
 * NetworkImageView. Tapping the image opens PaginaExternaActivity with the link.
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

public class NotiBannerSlidePageFragment extends Fragment {
    /**
     * The fragment argument representing the page number for this
     * fragment.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Taken from the client in onCreate, so onCreateView, which runs after it, can load the banner
     * image.
     */
    private ImageLoader imageLoader;

    private int mPageNumber;
    public String host;
    public String app;
    public String apikey;
    public String apisid;

    private HssClientSingleton hssClientSingleton;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static NotiBannerSlidePageFragment create(int pageNumber) {
        // The page number travels in the arguments and onCreate reads it back; with the bare
        // constructor alone getArguments is null and onCreate throws.
        NotiBannerSlidePageFragment fragment = new NotiBannerSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }



    public NotiBannerSlidePageFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host = apiSingleton.getHost();
        this.app = apiSingleton.getApp();
        this.apikey = apiSingleton.getApikey();
        this.apisid = apiSingleton.getApisid();

        hssClientSingleton = HssClientSingleton.getInstance(getActivity().getApplicationContext(), host, app, apikey, apisid);
        imageLoader = hssClientSingleton.getImageLoader();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


            // asociamos un listener onClick para abrir el enlace del banner en una pagina externa
        BannersSingleton bannersSingleton = BannersSingleton.getInstance();
        // Both lookups use the same page number, so the image and the link come from the same
        // banner entry.
        final String imgUrlBanner = bannersSingleton.getNoticiaImgUrl(mPageNumber);
        final String linkUrlBanner = bannersSingleton.getNoticiaLinkUrl(mPageNumber);

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_banner_slide_page, container, false);

        View.OnClickListener goToPaginaExterna = new View.OnClickListener() {
            public void onClick(View v) {
                // The link is passed under the extra key link for PaginaExternaActivity to open.
                Intent i = new Intent(getActivity(), PaginaExternaActivity.class);
                // send link url to the next screen on intent extras
                i.putExtra("link",linkUrlBanner);
                getActivity().startActivity(i);
            }
        };

        NetworkImageView thumbNail = (NetworkImageView) rootView.findViewById(R.id.thumbnail2);
        Log.d("urlImagen",imgUrlBanner);
        thumbNail.setImageUrl(imgUrlBanner, imageLoader);
        thumbNail.setOnClickListener(goToPaginaExterna);

        return rootView;
    }

    /**
     * Returns the banner index this page shows.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
