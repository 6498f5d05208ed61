/*
 * Binds a list of Perfiles items to list_row_perfiles rows for an AdapterView. getView shows the
 * title, subtitle and date and loads a thumbnail through the ImageLoader held by the
 * HssClientSingleton. Tapping the row opens PerfilActivity with the item's id. The thumbnail
 * height and requested image width come from the activity's R.id.perfil layout, which must be
 * present and measured for a non-zero size.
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
import com.welnevio.spobby.activities.PerfilActivity;

import java.util.List;

public class PerfilesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<Perfiles>  perfilesList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;

    public PerfilesListAdapter(Activity activity, List<Perfiles> perfilesList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.perfilesList = perfilesList;
        // Read once at construction; getView retries only if this gave null.
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    @Override
    public int getCount() {
        return perfilesList.size();
    }

    @Override
    public Object getItem(int location) {
        return perfilesList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Perfiles item = perfilesList.get(position);

        // A new listener bound to this position's item is built and attached on every call, so
        // recycled rows open the right profile.
        View.OnClickListener goToPerfil = new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(activity, PerfilActivity.class);
                i.putExtra("id", item.getId());
                activity.startActivity(i);
            }};

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; only a null convertView is inflated.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_perfiles, null);

        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();
        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);
        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);
        LinearLayout item_perfil = (LinearLayout) convertView.findViewById(R.id.item_perfil);

        item_perfil.setOnClickListener(goToPerfil);

        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.perfil);
        // Integer division before ceil: a width of 720 gives ancho 240, alto floor(156.0) = 156
        // and a thumbnail height of 150.
        int ancho = (int) Math.ceil( layout.getWidth() / 3);
        int alto = (int) Math.floor(ancho * 0.65);

        String imgsize = "cparp100x65:w"+ancho;

        thumbNail.getLayoutParams().height = alto - 6;
        // Shown while the image loads and whenever the URL is null.
        thumbNail.setDefaultImageResId(R.drawable.avatar_default_rectangle);

        // getThumbnailName() must be non-null. default passes a null URL, which makes the view
        // fall back to the avatar drawable instead of a recycled image.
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
        subtitulo.setTypeface(raleway_light);

        fecha.setText(item.getFechaPublicacion());

        return convertView;
    }
}
