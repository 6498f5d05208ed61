/*
 * Shows the start screen with its favourites title in Raleway ExtraBold and uses inicio_menu as
 * the options menu.
 */
package com.welnevio.spobby.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.TextView;

import com.welnevio.spobby.R;

public class InicioActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio_layout);

        //cambiar a fuente raleway
        TextView titulo_favoritos = (TextView) findViewById(R.id.titulo_favoritos);
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        titulo_favoritos.setTypeface(raleway_extra_bold);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is inflated before the superclass call, so its result covers the items added
        // here.
        getMenuInflater().inflate(R.menu.inicio_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }
}
