/*
 * Binds a list of Audios items to rows of the list_row_audios layout, one row per element in list
 * order. Each getView call reuses or inflates a row and sizes its thumbnail from the width of the
 * activity's audios layout. It then loads the image through the ImageLoader from
 * HssClientSingleton, or shows the default drawable when the thumbnail name is "default". Title
 * and subtitle get Raleway heavy and light fonts from assets, while the date keeps the layout's
 * font.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welnevio.common.HssClientSingleton;

import java.util.List;

public class AudiosListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getView read its current contents, and positions must be
     * within its size.
     */
    private List<Audios> audiosList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;

    public AudiosListAdapter(Activity activity, List<Audios> audiosList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.audiosList = audiosList;
        imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    @Override
    public int getCount() {
        return audiosList.size();
    }

    @Override
    public Object getItem(int location) {
        return audiosList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Audios item = audiosList.get(position);

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(),"fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(),"fonts/Raleway-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, and its image and all three texts are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_audios, null);

        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();


        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);

        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);

        //thumbnail
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.audios);
        // The thumbnail width is a third of the audios layout width and its height is 65 percent
        // of that. For example, a width of 900 gives ancho 300, alto 195, a view height of 189 and
        // the size segment "w300:cparp100x65".
        int ancho = (int)Math.ceil(layout.getWidth()/3);
        int alto = (int)Math.floor(ancho*0.65);
        String imgsize = "w"+ancho+":cparp100x65";;
        thumbNail.getLayoutParams().height = alto-6;

        // Set before setImageUrl so that a null URL, used for "default" thumbnails, shows this
        // drawable.
        thumbNail.setDefaultImageResId(R.drawable.video_default);
        //si tiene thumbnail lo muestra sino una imagen por defecto
        if(item.getThumbnailName().equals("default")){
            thumbNail.setImageUrl(null, imageLoader);
        }else{
            // The URL joins the API base, the CDN path, the size segment and the thumbnail name,
            // followed by .jpg.
            String thumbNailUrl = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/"+imgsize+"/"+item.getThumbnailName()+".jpg";
            Log.d("urlImagen", thumbNailUrl);
            thumbNail.setImageUrl(thumbNailUrl, imageLoader);
        }


        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);

        subtitulo.setText(item.getSubtitulo());
        subtitulo.setTypeface(raleway_light);

        fecha.setText(item.getFechaPublicacion());

        return convertView;
    }
}
