/*
 * Binds a list of NoticiasFavoritos items to list_row_noticias_favoritos rows, reusing a recycled
 * row when one is given. getView fills in the title, subtitle and date, loads a thumbnail through
 * the Volley ImageLoader held by the HssClientSingleton, and makes the row open NoticiaActivity
 * with the item's id. The thumbnail size comes from the width of the activity's R.id.home layout.
 * That layout must exist in the activity, and it should already be measured when rows are drawn.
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

public class NoticiasFavoritosListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<NoticiasFavoritos>  noticiasFavoritosList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;

    public NoticiasFavoritosListAdapter(Activity activity, List<NoticiasFavoritos> noticiasFavoritosList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.noticiasFavoritosList = noticiasFavoritosList;
        // Taken once here; getView asks for it again only if this returned null.
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    @Override
    public int getCount() {
        return noticiasFavoritosList.size();
    }

    @Override
    public Object getItem(int location) {
        return noticiasFavoritosList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered or edited.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener below captures this row's item; a fresh listener is built on
        // every call.
        final NoticiasFavoritos item = noticiasFavoritosList.get(position);

        View.OnClickListener goToNoticia = new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, NoticiaActivity.class);
                i.putExtra("id", item.getId());
                activity.startActivity(i);
            }};

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Light.ttf");
        Typeface raleway_semibold = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-SemiBold.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Only a brand-new row is inflated; a recycled convertView keeps its child views and is
        // rebound below.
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

        // Set on every bind so that a recycled row opens its current item, not the one it showed
        // before.
        item_noticia.setOnClickListener(goToNoticia);

        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.home);
        // getWidth()/3 is integer division, so ceil has nothing to round. A width of 1000 gives
        // ancho 333, alto floor(216.45) = 216, a thumbnail height of 210 and imgsize
        // cparp100x65:w333; before layout the width is 0.
        int ancho = (int) Math.ceil( layout.getWidth() / 3);
        int alto = (int) Math.floor(ancho * 0.65);

        String imgsize = "cparp100x65:w"+ancho;

        thumbNail.getLayoutParams().height = alto - 6;
        thumbNail.setDefaultImageResId(R.drawable.noticia2);

        // getThumbnailName() must not be null. For the value default, a null URL makes the
        // NetworkImageView show the default drawable rather than a picture left over from a
        // recycled row.
        if (item.getThumbnailName().equals("default"))
        {
            thumbNail.setImageUrl(null, imageLoader);
        }else{
            String thumbNailUrl = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/"+imgsize+"/" + item.getThumbnailName() + ".jpg";
            Log.d("urlImagen",thumbNailUrl);

            thumbNail.setImageUrl(thumbNailUrl, imageLoader);

        }

        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);

        subtitulo.setText(item.getSubtitulo());
        subtitulo.setTypeface(raleway_semibold);

        fecha.setText(item.getFechaPublicacion());

        return convertView;
    }
}
