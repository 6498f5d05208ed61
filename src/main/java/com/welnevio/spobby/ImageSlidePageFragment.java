package com.welnevio.spobby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.activities.VisualizadorActivity;

/**
 * Fragment that shows one image of the slide, taken from {@link ImagenesSingleton}.
 */
public class ImageSlidePageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;
    
	/**
	 * Copied from ApiSingleton in onCreate and passed on to HssClientSingleton.
	 */
	public  String host;
	public  String app;
	public  String apikey;
	public  String apisid;
	private HssClientSingleton hssClientSingleton;
	private ImageLoader imageLoader;
	
    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ImageSlidePageFragment create(int pageNumber) {
        ImageSlidePageFragment fragment = new ImageSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

	/**
     * Reads the page number and sets up the API client and image loader.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires the fragment to be built through create(). Otherwise getArguments() returns
		// null and this line throws.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		
		ApiSingleton apiSingleton = ApiSingleton.getInstance();
		this.host = apiSingleton.getHost();
		this.app = apiSingleton.getApp();
		this.apikey = apiSingleton.getApikey();
		this.apisid = apiSingleton.getApisid();
	    
		
        // The application context is passed so the long-lived singleton does not hold on to the
        // activity.
        hssClientSingleton = HssClientSingleton.getInstance(getActivity().getApplicationContext(), host, app, apikey, apisid);
        imageLoader = hssClientSingleton.getImageLoader();
	}

	/**
	 * Inflate the layout resource that defines the UI for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   ViewGroup rootView = (ViewGroup) inflater.inflate( R.layout.fragment_image_slide_page, container, false);

       Util util = new Util();
       int ancho = util.getDeviceWidth(getActivity().getApplicationContext());
       int alto = (int) Math.floor(ancho * 0.6);       
       // A 1080-pixel-wide device gives the size segment "w1080:cparp100x60".
       String imgsize = "w"+ancho+":cparp100x60";
       ImagenesSingleton imagenesSingleton = ImagenesSingleton.getInstance();
       // Returns an empty string when the page number is out of range or the entry has no "id".
       final String idImagen = imagenesSingleton.getIdImagen(mPageNumber); 
       // The result is the base URL plus "cdn/media/get/fotos2/w1080:cparp100x60/" plus the id and
       // ".jpg".
       String urlImagen = hssClientSingleton.getUrlBaseApi()+"cdn/media/get/fotos2/"+imgsize+"/"+idImagen+".jpg";       
       NetworkImageView thumbNail = (NetworkImageView) rootView.findViewById(R.id.thumbnail2);
       Log.d("urlImagen", urlImagen);
       thumbNail.setImageUrl(urlImagen, imageLoader);
       
       View.OnClickListener goToVisualizador = new View.OnClickListener(){
    			 
   			@Override
   			public void onClick(View v) {
   				Intent i = new Intent(getActivity(), VisualizadorActivity.class);
   		        // Same "nombreImg" key that ImagenesListAdapter uses for the thumbnail name.
   		        i.putExtra("nombreImg", idImagen);
   		        getActivity().startActivity(i);
   			}
           	
       };
       
	   ImageView maximize = (ImageView) rootView.findViewById(R.id.maximize);
	   maximize.setOnClickListener(goToVisualizador);       
       
	   return rootView;
	}


    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
