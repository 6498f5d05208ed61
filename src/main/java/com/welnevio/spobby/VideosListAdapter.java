/*
 * Binds a list of Videos to list rows, each inflated from list_row_videos, and fills in a
 * thumbnail sized to a third of the container width, plus the title, subtitle and date. Each row
 * wires its clicks: tapping the row plays the video through the hosting VideosFragment, sharing
 * and owner-only editing go through Utils, and the like and comment buttons are wired only when
 * the activity is a HomexActivity. Video and image URLs are built from the HssClientSingleton's
 * API base URL, and images load through its ImageLoader. The list is kept by reference, so callers
 * change it and then notify the adapter.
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
import com.welnevio.spobby.fragments.VideosFragment;
import com.welnevio.spobby.utils.Utils;

import java.util.List;

public class VideosListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Videos> videosList;
    private HssClientSingleton hssClientSingleton;
    private ImageLoader imageLoader;
    /**
     * Null when the three-argument constructor is used, yet row clicks cast it to VideosFragment,
     * so tapping a row needs the four-argument constructor.
     */
    private Fragment fragment;

    public VideosListAdapter(Activity activity, List<Videos> videosList,
                             HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.videosList = videosList;
        // Taken once here; getView fetches it again only if it is still null.
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    public VideosListAdapter(Activity activity, List<Videos> videosList,
                             HssClientSingleton hssClientSingleton,
                             Fragment fragment) {
        this.activity = activity;
        this.videosList = videosList;
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
        this.fragment = fragment;
    }


    @Override
    public int getCount() {
        return videosList.size();
    }

    @Override
    public Object getItem(int location) {
        return videosList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows list order rather than the item itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Videos item = videosList.get(position);

        // Looks the item up again by the captured position when clicked, so it plays whatever sits
        // at that index at click time.
        View.OnClickListener showVideo = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Videos item = videosList.get(position);
                // For example, videoName clip1 gives the base URL followed by
                // cdn/media/get/videos2/video/clip1.mp4.
                String url = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/videos2/video/" + item.videoName + ".mp4";
                String nombre = item.getTitulo();
                String preview = item.getThumbnailName();
                Log.d("uri video", url);
                ((VideosFragment) fragment).cargarVideoExo(url, nombre, preview);

                // Records the click with the current user's email, the item id and the content
                // type videos.
                Analytics.sendContentClick(activity.getApplicationContext(),
                        App.getUser(activity).user_email, item.id, "videos");
            }
        };

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Light.ttf");
        Typeface raleway_semibold = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-SemiBold.ttf");

        // Created on first use and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, so every view below is set again on each bind to clear
        // the previous item's values.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_videos, null);

        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();

        NetworkImageView thumbNail = (NetworkImageView) convertView
                .findViewById(R.id.thumbnail);

        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);

        LinearLayout item_video = (LinearLayout) convertView.findViewById(R.id.item_video);
        item_video.setOnClickListener(showVideo);

        // thumbnail image
        LinearLayout contenedor = (LinearLayout) activity.findViewById(R.id.videos);
        // Width of the activity's R.id.videos container; it is 0 until that view has been laid
        // out.
        int contWidth = contenedor.getWidth();
        int cantidadPorFila = 3;
        // The division is integer division done before ceil, so a width of 900 gives ancho 300 and
        // alto floor(195.0) = 195.
        int ancho = (int) Math.ceil((contWidth / cantidadPorFila));
        int alto = (int) Math.floor(ancho * 0.65);

        // The computed width goes into the size segment of the image path, for example w300.
        String imgsize = "cparp100x65:w" + ancho;
        // With alto 195 the thumbnail height becomes 189.
        thumbNail.getLayoutParams().height = alto-6;

        thumbNail.setDefaultImageResId(R.drawable.video_default);

        // "default" marks an item with no thumbnail; a null URL makes NetworkImageView show the
        // video_default resource.
        if (item.getThumbnailName().equals("default")) {
            thumbNail.setImageUrl(null, imageLoader);
        } else {
            String thumbNailUrl = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/" + imgsize + "/" + item.getThumbnailName() + ".jpg";
            Log.d("urlImagen", thumbNailUrl);
            thumbNail.setImageUrl(thumbNailUrl, imageLoader);
        }

        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);

        subtitulo.setText(item.getSubtitulo());
        subtitulo.setTypeface(raleway_semibold);

        fecha.setText(item.getFechaPublicacion());

        // Adaptamos botones

        final ImageButton imageButtonLike = (ImageButton) item_video.findViewById(R.id.boton_like);
        ImageButton imageButtonComments = (ImageButton) item_video.findViewById(R.id.boton_comment);
        final ImageButton imageButtonShare = (ImageButton) item_video.findViewById(R.id.boton_compartir);
        final ImageButton imageButtonEdit = (ImageButton) item_video.findViewById(R.id.boton_edit);

        // The like count label; HomexActivity updates it together with the like button.
        TextView textView = (TextView) item_video.findViewById(R.id.text_like);

        // Captures this bind's item, so a recycled row shares the item it currently shows.
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shareContent(activity, "videos", item.id);
            }
        });

        // Definir evento para el click de edición
        if(App.getUser(activity).user_id.equals(item.owner)) {
            // Built once per bind and captured by the edit listener, carrying the id, title,
            // description, preview and video name for the edit screen.
            final Bundle bundle = new Bundle();
            // Visibility is set in both branches because a recycled row may still carry the other
            // state.
            imageButtonEdit.setVisibility(View.VISIBLE);

            bundle.putString("_id", item.id);
            bundle.putString("title", item.titulo);
            bundle.putString("description", item.subtitulo);
            bundle.putString("videoPreview", item.thumbnailName);
            bundle.putString("video", item.videoName);

            imageButtonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.editContent(activity, "videos", bundle);
                }
            });
        } else {
            imageButtonEdit.setVisibility(View.GONE);
        }

        // Likes are loaded and the like and comment clicks are wired only inside this block; for
        // any other activity this method sets no listener on those buttons.
        if(activity instanceof HomexActivity) {
            ((HomexActivity)activity).getLikes(item, imageButtonLike, textView);

        imageButtonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomexActivity)activity).sendLike(item,"videos",imageButtonLike,textView);
            }
        });
            imageButtonComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomexActivity)activity).openComments(item.getId());

                }
            });}
        // Returns the same view object it was given when a recycled row was passed in.
        return convertView;
    }

}
