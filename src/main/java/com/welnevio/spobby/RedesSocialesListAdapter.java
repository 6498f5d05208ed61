/*
 * Binds a list of RedesSociales items to list_row_redes_sociales rows. Each row shows a bundled
 * icon and title colour chosen by the item's thumbnail name, plus title, subtitle and date text.
 * Tapping a row hands the item's link to any app that handles ACTION_VIEW if URLUtil accepts it as
 * a URL, and otherwise shows a short toast. Rows are recycled, so every visible property is set
 * again on each bind.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.welnevio.common.HssClientSingleton;

import java.util.List;

public class RedesSocialesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<RedesSociales>  redesSocialesList;
    private ImageLoader imageLoader;
    private HssClientSingleton hssClientSingleton;

    public RedesSocialesListAdapter(Activity activity, List<RedesSociales> redesSocialesList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.redesSocialesList = redesSocialesList;
        // Kept for parity with the other adapters; the icons below come from local drawables, not
        // the network.
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;
    }

    @Override
    public int getCount() {
        return redesSocialesList.size();
    }

    @Override
    public Object getItem(int location) {
        return redesSocialesList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RedesSociales item = redesSocialesList.get(position);

        View.OnClickListener goToRed = new View.OnClickListener() {
            public void onClick(View v) {

                // The link is checked when the row is tapped, not when it is bound, so an empty or
                // malformed link leads only to the toast.
                if (URLUtil.isValidUrl(item.getLink())) {
                    // An implicit intent with no target class, so the system picks whichever app
                    // handles the URL.
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse(item.getLink()));
                    activity.startActivity(i);
                }else{
                    // The application context is used for the toast, so it does not depend on this
                    // activity's window.
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "Enlace no Disponible", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }};

        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Raleway-Light.ttf");

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_redes_sociales, null);

        if (imageLoader == null)
            imageLoader = hssClientSingleton.getImageLoader();
        // A plain ImageView, since each icon is a bundled drawable rather than a downloaded image.
        ImageView thumbNail = (ImageView) convertView
                .findViewById(R.id.thumbnail);
        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);
        LinearLayout item_red = (LinearLayout) convertView.findViewById(R.id.item_red);

        item_red.setOnClickListener(goToRed);

        // The activity must contain R.id.redes, because its width is read right away.
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.redes);
        int ancho = (int) Math.ceil( layout.getWidth() / 4);

        // Icons and colours are resolved from resources on each bind, e.g. twitter gives
        // icon_twitter and color_twitter for the title.
        Resources res = activity.getResources();

        Drawable draw;

        // getThumbnailName() must be non-null, since a switch on a null String throws. Other names
        // get no icon and the title the subtitle's (default) colour, so a recycled row does not keep
        // the previous row's.
        switch (item.getThumbnailName()) {
            case "facebook":
                draw = res.getDrawable(R.drawable.icon_facebook);
                thumbNail.setImageDrawable(draw);
                titulo.setTextColor(res.getColor(R.color.color_facebook));
                break;
            case "twitter":
                draw = res.getDrawable(R.drawable.icon_twitter);
                thumbNail.setImageDrawable(draw);
                titulo.setTextColor(res.getColor(R.color.color_twitter));
                break;
            case "instagram":
                draw = res.getDrawable(R.drawable.icon_instagram);
                thumbNail.setImageDrawable(draw);
                titulo.setTextColor(res.getColor(R.color.color_instagram_brown));
                break;
            case "youtube":
                draw = res.getDrawable(R.drawable.icon_youtube);
                thumbNail.setImageDrawable(draw);
                titulo.setTextColor(res.getColor(R.color.color_youtube));
                break;
            default:
                thumbNail.setImageDrawable(null);
                titulo.setTextColor(subtitulo.getTextColors());
                break;
        }

        titulo.setText(item.getTitulo());
        titulo.setTypeface(raleway_heavy);

        subtitulo.setText(item.getSubtitulo());
        subtitulo.setTypeface(raleway_light);

        fecha.setText(item.getFechaPublicacion());

        return convertView;
    }
}
