/*
 * Loads three Raleway typefaces from the app assets once, in the constructor, and applies the thin
 * one to text views looked up by id in the activity.
 */
package com.welnevio.spobby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class CustomFonts {
    //extra bold
    Typeface raleway_extra_bold;
    //bold
    Typeface raleway_bold;
    //thin
    Typeface raleway_thin;
    //context
    private Context context;

    public CustomFonts(Context currentContext){
        this.context = currentContext;
        raleway_extra_bold = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-ExtraBold.ttf");
        raleway_bold = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-Bold.ttf");
        raleway_thin = Typeface.createFromAsset(context.getAssets(),"fonts/Raleway-Thin.ttf");
    }

    //set text as thin
    public void setThinFonts(int[] textosThin){
        TextView[] textosThinViewBlock = new TextView[textosThin.length];
        for(int i = 0 ; i < textosThin.length ; i++){
            // The context must be an Activity whose current layout holds every id passed in, or
            // the cast or setTypeface fails.
            textosThinViewBlock[i] = (TextView) ((Activity) context).findViewById(textosThin[i]);
            textosThinViewBlock[i].setTypeface(raleway_thin);
        }
    }
}
