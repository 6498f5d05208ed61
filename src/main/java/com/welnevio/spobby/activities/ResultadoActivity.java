/*
 * Shows the results screen: it inflates resultado_layout and sets its title in the ExtraBold asset
 * font, with everything else left to DrawerActivity.
 */
package com.welnevio.spobby.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.welnevio.spobby.R;

public class ResultadoActivity extends DrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultado_layout);

        TextView titulo_resultados = (TextView) findViewById(R.id.resultados_titulo);
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        titulo_resultados.setTypeface(raleway_extra_bold);

    }
}
