/*
 * Sets the shared drawer frame with the gallery header, styles the tab labels, and wires the
 * images and audios tabs to replace this screen. It hosts a VideosFragment for the list and
 * player. Because the host is not HomexActivity, the fragment loads its first page itself and
 * releases its own player in onDestroy.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnevio.spobby.R;
import com.welnevio.spobby.fragments.VideosFragment;

/**
 * Third tab of the multimedia gallery. The list and the player are the home's VideosFragment,
 * added into contenedor_videos.
 */
public class VideosActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before mostrarAtrasMenu and the lookups below, because it builds the frame
        // that holds those views.
        setContentView(R.layout.videos_layout);
        super.mostrarAtrasMenu();

        // Both typefaces are created from assets on every creation of this screen.
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");

        TextView texto_opcion_imagenes = (TextView) findViewById(R.id.texto_opcion_imagenes);
        texto_opcion_imagenes.setTypeface(raleway_light);
        TextView texto_opcion_audios = (TextView) findViewById(R.id.texto_opcion_audios);
        texto_opcion_audios.setTypeface(raleway_light);
        TextView texto_opcion_videos = (TextView) findViewById(R.id.texto_opcion_videos);
        texto_opcion_videos.setTypeface(raleway_light);
        TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
        galeria_multimedia_titulo.setTypeface(raleway_extra_bold);

        // fullLayout also contains the screen layout, so this finds the same views as the
        // activity's findViewById.
        LinearLayout opcion_imagenes = (LinearLayout) fullLayout.findViewById(R.id.opcion_imagenes);
        View.OnClickListener goToImagenes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(getApplicationContext(), ImagenesActivity.class);
                // Finishing before starting the next tab makes tabs replace each other, so Back
                // leaves the gallery instead of stepping through earlier tabs.
                finish();
                startActivity(i);
            }
        };
        opcion_imagenes.setOnClickListener(goToImagenes);

        LinearLayout opcion_audios = (LinearLayout) fullLayout.findViewById(R.id.opcion_audios);
        View.OnClickListener goToAudios = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(getApplicationContext(), AudiosActivity.class);
                finish();
                startActivity(i);
            }
        };
        opcion_audios.setOnClickListener(goToAudios);

        // On a recreation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            // The fragment goes into contenedor_videos from videos_layout and receives 1 as its
            // ARG_PAGE argument.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contenedor_videos, VideosFragment.newInstance(1))
                    .commit();
        }
    }
}
