/*
 * Binds a list of event objects to list rows, one row per item. The caller supplies the activity,
 * the list and the shared client, whose image loader is taken in the constructor and fetched again
 * in getView if it is still null. Each row shows the event date split into a zero-padded day, an
 * abbreviated month and a time, then the title, the subtitle and the publication date, each in a
 * Raleway face loaded from assets. Tapping a row starts the event screen with the item's id as the
 * "id" extra.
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
import com.welnevio.common.Util;
import com.welnevio.spobby.activities.EventoActivity;

import java.sql.Timestamp;
import java.util.List;

public class EventosListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Eventos> eventosList;
	private ImageLoader imageLoader;
	private HssClientSingleton hssClientSingleton;
 
    public EventosListAdapter(Activity activity, List<Eventos> eventosList, HssClientSingleton hssClientSingleton) {
        this.activity = activity;
        this.eventosList = eventosList;
        this.imageLoader = hssClientSingleton.getImageLoader();
        this.hssClientSingleton = hssClientSingleton;        
    }
 
    @Override
    public int getCount() {
        return eventosList.size();
    }
 
    @Override
    public Object getItem(int location) {
        return eventosList.get(location);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// The item is final so the anonymous listener can capture it. The listener is rebuilt and
    	// reattached on every call, so a recycled row always opens the event now at this position,
    	// not the one it showed before.
    	final Eventos item = eventosList.get(position);
        
        View.OnClickListener goToEvento = new View.OnClickListener(){
 
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, EventoActivity.class);
		        i.putExtra("id", item.getId());
		        activity.startActivity(i);
			}
        	
        };        
        
        // All four faces are read from assets on every getView call, so once per row shown.
        // Extra-bold is used for the day and month, light for the hour and subtitle, and heavy for
        // the title.
        Typeface raleway_extra_bold = Typeface.createFromAsset(activity.getAssets(),  "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(activity.getAssets(),  "fonts/Raleway-Bold.ttf");
        Typeface raleway_heavy = Typeface.createFromAsset(activity.getAssets(),  "fonts/Raleway-Heavy.ttf");
        Typeface raleway_light = Typeface.createFromAsset(activity.getAssets(),  "fonts/Raleway-Light.ttf");
        
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when the list has no view to recycle. Otherwise the old row is
        // reused and each field below overwrites its earlier value, so a field left unset here
        // would keep the previous item's text.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_eventos, null);
 
        if (imageLoader == null)
        	imageLoader = hssClientSingleton.getImageLoader();
        
        LinearLayout item_evento = (LinearLayout) convertView.findViewById(R.id.item_evento);
        item_evento.setOnClickListener(goToEvento);
        
        Util utiles = new Util();
        
        // dia
        int dia = utiles.getDayFromTimestamp(item.getFechaEvento());
        TextView dia_evento = (TextView) convertView.findViewById(R.id.dia_evento);
        dia_evento.setTypeface(raleway_extra_bold);
        // Days below ten get a leading zero so the badge always shows two digits. For example, day
        // 7 becomes "07" and day 23 stays "23".
        if (dia < 10){
        	dia_evento.setText("0"+String.valueOf(dia));
        } else {
        	dia_evento.setText(String.valueOf(dia));
        }
        // mes
        String mes = 	utiles.getNombreMesAbreviado(item.getFechaEvento());
		TextView mes_evento = (TextView) convertView.findViewById(R.id.mes_evento);
		mes_evento.setTypeface(raleway_extra_bold);
		mes_evento.setText(mes);
        // hora Evento
        String hora = 	utiles.getHoraFromTimestamp(item.getFechaEvento())+"  hs";
        TextView hora_evento = (TextView) convertView.findViewById(R.id.hora_evento);
        hora_evento.setTypeface(raleway_light);
        // The text is the util's hour string followed by two spaces and "hs".
        hora_evento.setText(hora);
        
        // Titulo
        TextView titulo = (TextView) convertView.findViewById(R.id.titulo);
        titulo.setTypeface(raleway_heavy);
        titulo.setText(item.getTitulo());
        
        // Subtitulo
        TextView subtitulo = (TextView) convertView.findViewById(R.id.subtitulo);
        subtitulo.setTypeface(raleway_light);
        subtitulo.setText(item.getSubtitulo());
        
        // Publicacion
        TextView fecha = (TextView) convertView.findViewById(R.id.fecha_publicacion);
        
        // The publication timestamp is separate from the event date used above. It is shown as
        // "Publicado el " plus the util's date text, and this view keeps the layout's own
        // typeface.
        Timestamp timestamp = item.getFechaPublicacion();
        String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);
        fecha.setText(fechaPublicacion);
                
        return convertView;
    }
 
}
