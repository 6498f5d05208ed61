/*
 * Binds a list of NoticiasPerfiles items to rows for an AdapterView, using the same row layout as
 * the favourites list. getView fills in the title, subtitle and date, loads a Volley thumbnail
 * through the HssClientSingleton, and makes the row open NoticiaActivity with the item's id.
 * Thumbnail size is taken from the width of the activity's R.id.perfil layout, so that view must
 * be present in the activity showing this list.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Intent;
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
import com.welnevio.spobby.activities.NoticiaActivity;

import java.util.List;

public class NoticiasPerfilesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<NoticiasPerfiles>  noticiasPerfilesList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;

    public NoticiasPerfilesListAdapter(Activity activity, List<NoticiasPerfiles> noticiasPerfilesList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.noticiasPerfilesList = noticiasPerfilesList;
        // Fetched once here; getView fetches it again only if this was null.
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    @Override
    public int getCount() {
        return noticiasPerfilesList.size();
    }

    @Override
    public Object getItem(int location) {
        return noticiasPerfilesList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final by the listener, which is rebuilt on each call so a recycled row opens
        // its new item.
        final NoticiasPerfiles item = noticiasPerfilesList.get(position);

        View.OnClickListener goToNoticia = new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, NoticiaActivity.class);
                i.putExtra("id", item.getId());
                activity.startActivity(i);
            }};

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_noticias_favoritos, null);

        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();
        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);
        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);
        LinearLayout item_noticia = (LinearLayout) convertView.findViewById(R.id.item_noticia);

        item_noticia.setOnClickListener(goToNoticia);

        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.perfil);
        // Integer division happens before ceil, so a width of 900 gives ancho 300, alto
        // floor(195.0) = 195 and a view height of 189; the image is requested at w300.
        int ancho = (int) Math.ceil( layout.getWidth() / 3);
        int alto = (int) Math.floor(ancho * 0.65);

        String imgsize = "cparp100x65:w"+ancho;

        thumbNail.getLayoutParams().height = alto - 6;
        thumbNail.setDefaultImageResId(R.drawable.noticia2);

        // A non-null thumbnail name is required. The value default sends a null URL, so the
        // default drawable replaces any image from a recycled row.
        if (item.getThumbnailName().equals("default"))
        {
            thumbNail.setImageUrl(null, imageLoader);
        }else{
            // The URL is the API base, the fotos2 path, the size segment, the name and .jpg, e.g.
            // base + cdn/media/get/fotos2/cparp100x65:w300/abc.jpg.
            String thumbNailUrl = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/"+imgsize+"/" + item.getThumbnailName() + ".jpg";
            Log.d("urlImagen",thumbNailUrl);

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
