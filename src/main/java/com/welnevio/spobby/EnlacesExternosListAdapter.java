/*
 * Binds a list of EnlacesExternos items to rows of the list_row_enlaces_externos layout, one row
 * per element in list order, showing title, subtitle and publication date. A tap anywhere on a
 * row's item_enlace layout starts PaginaExternaActivity with that item's link in the "link" extra.
 * Title and subtitle get Raleway heavy and light fonts from assets, while the date keeps the
 * layout's font.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.activities.PaginaExternaActivity;

import java.util.List;

public class EnlacesExternosListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getView read it at each call, and positions must be
     * within its current size.
     */
    private List<EnlacesExternos> enlacesExternosList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;

    public EnlacesExternosListAdapter(Activity activity, List<EnlacesExternos> enlacesExternosList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.enlacesExternosList = enlacesExternosList;
        imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    @Override
    public int getCount() {
        return enlacesExternosList.size();
    }

    @Override
    public Object getItem(int location) {
        return enlacesExternosList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EnlacesExternos item = enlacesExternosList.get(position);

        // Built on every getView call and captures this position's final item, so each row opens
        // its own link.
        View.OnClickListener goToPaginaExterna = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //inicializar el intent
                Intent i = new Intent(activity,PaginaExternaActivity.class);

                //se agregan propiedad de extra al intent
                i.putExtra("link",item.getLink());

                //indicarle que vaya hacia el activity de la pagina externa
                activity.startActivity(i);
            }
        };

        // Both typefaces are loaded from assets again on each call.
        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(),"fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(),"fonts/Raleway-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused, and its texts and click listener are all overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_enlaces_externos, null);

        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();


        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);
        LinearLayout item_enlace = (LinearLayout) convertView.findViewById(R.id.item_enlace);

        // Replaces the listener a recycled row carried for its previous item; without this, a tap
        // would open the old link.
        item_enlace.setOnClickListener(goToPaginaExterna);
        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);

        subtitulo.setText(item.getSubtitulo());
        subtitulo.setTypeface(raleway_light);

        fecha.setText(item.getFechaPublicacion());

        return convertView;
    }
}
