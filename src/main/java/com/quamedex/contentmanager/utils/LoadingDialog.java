/*
 * A dialog with no title whose whole content is a spinning, indeterminate ProgressBar.
 */
package com.quamedex.contentmanager.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Diálogo de carga con una barra de progreso indeterminada.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context){
        super(context);
        // requestWindowFeature has to run before setContentView, or the window rejects the
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
    }
}
