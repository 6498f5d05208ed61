/*
 * Builds a navigation menu from two parallel arrays: entry names and drawable resource names. Each
 * row shows the name in Raleway Regular and the icon found by name in this package's drawables.
 */
package com.welnevio.spobby;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter{
	
	ArrayList <MenuRow> menuList;
	Context context;
	
	class MenuRow{
		String nombre;
		String icono_id;
		MenuRow(String nombre, String icono_id){
			this.nombre = nombre;
			this.icono_id = icono_id;
		}
	}
	
	/**
	 * The two arrays are paired by index. iconsIds must have at least as many entries as
	 * menuArray, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public MenuAdapter(Context c, String[] menuArray, String[] iconsIds){
		context = c;
		menuList = new ArrayList<MenuRow>();
		for(int i=0; i < menuArray.length; i++){
			menuList.add(new MenuRow(menuArray[i],iconsIds[i]));
		}
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// A fresh row is inflated on every call and convertView is not reused.
		View row = inflater.inflate(R.layout.menu_row_layout, parent, false); 
		
		TextView tituloMenu =(TextView) row.findViewById(R.id.texto);
		ImageView icono = (ImageView)row.findViewById(R.id.icono);
		
		Typeface raleway_regular = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Regular.ttf");
		@SuppressWarnings("unused")
		Typeface raleway_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Bold.ttf");
		@SuppressWarnings("unused")
		Typeface raleway_light = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Light.ttf");
		
		MenuRow temp = menuList.get(position);
		tituloMenu.setText(temp.nombre);
		tituloMenu.setTypeface(raleway_regular);
		
		// The icon is looked up at runtime by its drawable name, so each string in iconsIds must
		// match a drawable file name in this package.
		icono.setImageResource(context.getResources().getIdentifier(temp.icono_id, "drawable", context.getPackageName()));
		
		return row;
		
	}

}
