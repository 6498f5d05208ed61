/*
 * Shows news items as rows with a thumbnail, a title and a date. Tapping a row opens the news
 * screen with the item's id. The last position uses a different layout that also has a "ver mas"
 * button leading to the full news list. Each bind inflates a new view. The thumbnail size is
 * derived from the width of the activity's home layout, and items whose thumbnail name is
 * "default" show a bundled drawable instead of a network image.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.activities.ActualidadesActivity;
import com.welnevio.spobby.activities.NoticiaActivity;

import java.util.List;

public class NoticiasActualidadesListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<NoticiasActualidades> noticiasActualidadesList;
	private ImageLoader imageLoader;
	private HssClientSingleton hssClientSingleton;
 
    public NoticiasActualidadesListAdapter(Activity activity, List<NoticiasActualidades> noticiasActualidadesList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.noticiasActualidadesList = noticiasActualidadesList;
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;        
    }
 
    @Override
    public int getCount() {
        return noticiasActualidadesList.size();
    }
 
    @Override
    public Object getItem(int location) {
        return noticiasActualidadesList.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// The item is final so the row listener below can capture it and pass its id as the "id"
    	// extra.
    	final NoticiasActualidades item = noticiasActualidadesList.get(position);
       
       View.OnClickListener goToNoticia = new View.OnClickListener(){
           @Override
         
           public void onClick(View v) {

               Intent i = new Intent(activity, NoticiaActivity.class);
               i.putExtra("id", item.getId());
               activity.startActivity(i);
           }
          
       };       
        
        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(),  "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(),  "fonts/Raleway-Light.ttf");
 
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not used; a fresh view is inflated on every call. This lets the last
        // position use its own layout without a recycled view of the other type being passed in.
        View v;
        
        // the last row shows the "ver mas" button
        if ( (getCount() - 1)  == position){
			// The "ver mas" layout is also searched below for the thumbnail, title, date and row
			// ids, so it must contain them as well.
			v = inflater.inflate(R.layout.list_row_vermas_actualidades, null);
			ImageView vermas_actualidades = (ImageView) v.findViewById(R.id.vermas_actualidades);
			View.OnClickListener verMas = new View.OnClickListener(){
			
				@Override
				public void onClick(View v) {
					Intent intentActualidades = new Intent(activity,ActualidadesActivity.class);
					activity.startActivity(intentActualidades);
				}
			};
			vermas_actualidades.setOnClickListener(verMas);
        } else {
	        v = inflater.inflate(R.layout.list_row_noticias_actualidades, null);
        }
                 
        if (imageLoader == null)
        	imageLoader = hssClientSingleton.getImageLoader();
        
        NetworkImageView thumbNail = (NetworkImageView) v.findViewById(R.id.thumbnail);
        TextView titulo = (TextView) v.findViewById(R.id.titulo);
        TextView fecha = (TextView) v.findViewById(R.id.fecha_publicacion);
        LinearLayout item_noticia = (LinearLayout) v.findViewById(R.id.item_noticia);
         
        item_noticia.setOnClickListener(goToNoticia);
        
    	LinearLayout layout = (LinearLayout) activity.findViewById(R.id.home);
        // The width is divided as an int before Math.ceil, so the division truncates. For a width
        // of 1080, ancho is 360, alto is floor(360 * 0.65) = 234, the image height becomes 228 and
        // imgsize is "cparp100x65:w360".
        int ancho = (int) Math.ceil(layout.getWidth() / 3);
        int alto = (int) Math.floor(ancho * 0.65);
        String imgsize = "cparp100x65:w"+ancho;
        
        thumbNail.getLayoutParams().height = alto - 6;
        // The default drawable is set before the URL, so it shows while loading and is the image
        // used for "default" items.
        thumbNail.setDefaultImageResId(R.drawable.noticia2);
        // getThumbnailName must not be null, since equals is called on it.
        if (item.getThumbnailName().equals("default")){
        	thumbNail.setImageUrl( null , imageLoader);
        } else {
	        String thumbNailUrl = hssClientSingleton.getUrlBaseApi()+"cdn/media/get/fotos2/"+ imgsize + "/"+item.getThumbnailName()+".jpg";
	        Log.d("urlImagen", thumbNailUrl);
	        thumbNail.setImageUrl(thumbNailUrl, imageLoader);
        }
        
 
        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);
        
        // The publication date is set as the item's string, with no formatting here.
        fecha.setText(item.getFechaPublicacion());
        fecha.setTypeface(raleway_light);

        
        return v;
    }
 
}
