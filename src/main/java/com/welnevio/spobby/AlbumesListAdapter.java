/*
 * Binds a list of Albumes to album rows. Each row shows a thumbnail fetched through
 * HssClientSingleton's Volley ImageLoader, plus the title, subtitle and date, and wires its
 * clicks. Tapping the row opens the album's images in ImagenesActivity or in the given
 * ImagenesFragment and sends a click statistic through Analytics. Share is wired on every row,
 * edit only for the saved user who owns the album, and like and comments only when the host is
 * HomexActivity, which also loads the like state.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.ImagenesActivity;
import com.welnevio.spobby.fragments.ImagenesFragment;
import com.welnevio.spobby.utils.Utils;

import java.util.List;

/**
 * Adaptador para listas de albumes
 */
public class AlbumesListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Albumes> albumesList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;
    /**
     * Used only when activity is not an ImagenesActivity, and in that case it must be an
     * ImagenesFragment or the cast in the click handler throws.
     */
    private Fragment fragment;

    public AlbumesListAdapter(Activity activity, List<Albumes> albumesList, HssClientSingleton hssClientSingleton, Fragment fragment)
    {
        this.activity = activity;
        this.albumesList = albumesList;
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
        this.fragment = fragment;

    }


    @Override
    public int getCount() {
        return albumesList.size();
    }

    @Override
    public Object getItem(int location) {
        return albumesList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Albumes item = albumesList.get(position);

        View.OnClickListener cargarSlide = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity instanceof ImagenesActivity)
                    ((ImagenesActivity) activity).mostrarImagenes(item.getId());
                else
                    ((ImagenesFragment) fragment).mostrarImagenes(item.getId());
                // App.getUser must return a saved user here; its email is sent along with the
                // album id and the type imagenes.
                Analytics.sendContentClick(activity.getApplicationContext(), App.getUser(activity).user_email, item.id, "imagenes");
            }
        };

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Light.ttf");
        Typeface raleway_semibold = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-SemiBold.ttf");

        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            // Views are reused through convertView. A reused row keeps the listeners set on it by
            // an earlier bind; the edit button's visibility is set again on every bind.
            convertView = inflater.inflate(R.layout.list_row_albumes, null);
        }

        // The loader taken in the constructor is fetched again if it is null.
        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();
        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);
        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);
        LinearLayout item_album = (LinearLayout) convertView.findViewById(R.id.item_album);

        item_album.setOnClickListener(cargarSlide);

        // Obtener dimensiones del contenedor
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.videos);

        // Dimensiones de la imagen
        int ancho = (int) Math.ceil(layout.getWidth() / 3);
        // Example: a container 1000 px wide gives 1000 / 3 = 333 (integer division, so ceil has
        // nothing left to round) and alto = floor(333 × 0.65) = 216. The thumbnail is then 210 px
        // high and imgsize reads cparp100x65:w333.
        int alto = (int) Math.floor(ancho * 0.65);

        // This size string becomes a path segment of the thumbnail URL built below from the API
        // base, the size and the thumbnail name plus .jpg.
        String imgsize="cparp100x65:w"+ancho;

        // set image height
        thumbNail.getLayoutParams().height=alto-6;

        // Se obtiene la url de la imagen miniatura
        String thumbNailUrl = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/"+imgsize+"/"+ item.getThumbnailName()+".jpg";
        Log.d("urlImagen", thumbNailUrl);

        // Thumbnail image
        thumbNail.setImageUrl(thumbNailUrl, imageLoader);

        // title
        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);

        // subtitulo
        subtitulo.setText(item.getSubtitulo());
        subtitulo.setTypeface(raleway_semibold);

        // fecha_publicacion
        fecha.setText(item.getFechaPublicacion());

        // The buttons are looked up inside item_album, while the like counter text is looked up in
        // the whole row.
        final ImageButton imageButtonLike = (ImageButton) item_album.findViewById(R.id.boton_like);
        final ImageButton imageButtonComments = (ImageButton) item_album.findViewById(R.id.boton_comment);
        final ImageButton imageButtonShare = (ImageButton) item_album.findViewById(R.id.boton_compartir);
        final ImageButton imageButtonEdit = (ImageButton) item_album.findViewById(R.id.boton_edit);
        final TextView textView = (TextView) convertView.findViewById(R.id.text_like);

        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shareContent(activity, "imagenes", item.id);
            }
        });

        // App.getUser must return a user here too; the bundle passes the id, title, description
        // and image id list to Utils.editContent.
        if(App.getUser(activity).user_id.equals(item.owner)){
            final Bundle extras = new Bundle();
            imageButtonEdit.setVisibility(View.VISIBLE);
            extras.putString("_id", item.id);
            extras.putString("title", item.titulo);
            extras.putString("description", item.subtitulo);
            extras.putStringArrayList("images", item.imagesIds);

            imageButtonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.editContent(activity, "imagenes", extras);
                }
            });
        } else {
            imageButtonEdit.setVisibility(View.GONE);
        }

        // Likes are fetched, and like and comment listeners are set, only in HomexActivity; in
        // other hosts these buttons keep the listeners they were inflated with or last bound with.
        if(activity instanceof HomexActivity) {

            ((HomexActivity) activity).getLikes(item, imageButtonLike, textView);

            imageButtonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomexActivity) activity).sendLike(item, "imagenes", imageButtonLike, textView);
                }
            });

            imageButtonComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomexActivity) activity).openComments(item.getId());
                }
            });
        }

        return convertView;
    }
}
