/*
 * Starts LoginActivity and finishes at once, so Back from the login screen does not return to this
 * screen.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Pantalla de arranque: abre el login y se cierra. It has no layout.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }
}
