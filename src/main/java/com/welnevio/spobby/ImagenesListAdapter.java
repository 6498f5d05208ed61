/*
 * Shows a list of images, one network thumbnail per row, with a maximize icon that opens the
 * full-screen viewer. The viewer receives the item's thumbnail name as the "nombreImg" extra. Rows
 * are recycled when the list offers a view, and the image URL is rebuilt on every bind from the
 * client's API base URL.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.activities.VisualizadorActivity;

import java.util.List;

public class ImagenesListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Imagenes> imagenesList;
	private ImageLoader imageLoader;
	private HssClientSingleton hssClientSingleton;
 
    public ImagenesListAdapter(Activity activity, List<Imagenes> imagenesList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.imagenesList = imagenesList;
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;        
    }
 
    @Override
    public int getCount() {
        return imagenesList.size();
    }
 
    @Override
    public Object getItem(int location) {
        return imagenesList.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	final Imagenes item = imagenesList.get(position);
        
        // The listener is rebuilt on each bind so that a recycled row's icon opens the image now
        // at this position.
        View.OnClickListener goToVisualizador = new View.OnClickListener(){
 
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, VisualizadorActivity.class);
		        i.putExtra("nombreImg", item.getThumbnailName());
		        activity.startActivity(i);
			}
        	
        };
 
        
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when there is no recycled view; a reused row gets its listener
        // and URL replaced below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_imagenes, null);
 
        if (imageLoader == null)
        	imageLoader = hssClientSingleton.getImageLoader();
        
        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        
        
        ImageView maximize = (ImageView) convertView.findViewById(R.id.maximize);
        maximize.setOnClickListener(goToVisualizador);
         
    	// The width comes from the activity's imagenes layout, not from this row, and is read
    	// again on each bind.
    	LinearLayout layout = (LinearLayout) activity.findViewById(R.id.imagenes);
        String w =  "w" + layout.getWidth();
        Log.d("ancho de layout ", w);
        // For a width of 720 and the name "abc", the URL ends in
        // "cdn/media/get/fotos2/w720/abc.jpg" after the base URL.
        String thumbNailUrl = hssClientSingleton.getUrlBaseApi()+"cdn/media/get/fotos2/"+ w + "/"+ item.getThumbnailName()+".jpg";
        Log.d("urlImagen", thumbNailUrl);
        thumbNail.setImageUrl(thumbNailUrl, imageLoader);
        
        
              
        return convertView;
    }
 
}
