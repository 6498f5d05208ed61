/*
 * Shows the activity_pruebauser layout and, on creation, calls Util.showFacebookKeyhashOnLog with
 * this activity and the app's package name.
 */
package com.welnevio.spobby.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welnevio.common.Util;
import com.welnevio.spobby.R;

public class PruebauserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pruebauser);


        // Runs once per creation of this activity, after the layout is set.
        Util util = new Util();
        util.showFacebookKeyhashOnLog(PruebauserActivity.this, "com.welnevio.spobby");

    }
}
