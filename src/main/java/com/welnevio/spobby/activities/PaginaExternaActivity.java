/*
 * Shows an external web page inside the app, taking its address from the "link" extra of the
 * starting intent, with back and forward controls and a label for the current address. The drawer
 * and loading bar come from DrawerActivity. The inner client shows the loading bar when each page
 * starts. When each page finishes, it hides the bar, shows the address without its scheme and
 * shows or hides the back and forward buttons. The hardware back key walks the page history before
 * it leaves the activity.
 */
package com.welnevio.spobby.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnevio.spobby.R;

import java.net.URL;

public class PaginaExternaActivity extends DrawerActivity {

    public String link;
    public WebView webViewEnlaceExterno;
    public LinearLayout atras_webview;
    public LinearLayout siguiente_webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Content View
        setContentView(R.layout.pagina_externa_layout);
        super.mostrarAtrasMenu();

        // The address comes from the "link" string extra, so the caller must put it in the intent
        // before starting this activity.
        link = this.getIntent().getExtras().getString("link");
        Log.d("link externo",link);
        //Cargando Loading
        mostrarLoadingBar();

        //cargar Webview
        webViewEnlaceExterno = (WebView) findViewById(R.id.webViewEnlaceExterno);
        // The client is set before loadUrl so the page callbacks also fire for the first page
        // loaded here.
        webViewEnlaceExterno.setWebViewClient(new myWebClient()); // need this to prevent webview from
        // launching another browser when a url
        // redirection occurs
        webViewEnlaceExterno.getSettings().setJavaScriptEnabled(true);
        webViewEnlaceExterno.loadUrl(link);

        // The view starts transparent while the first page loads; onPageFinished switches it to
        // opaque white.
        webViewEnlaceExterno.setBackgroundColor(0x00000000);

        // These two layouts are first used in onPageFinished, which runs after onCreate has
        // assigned them.
        atras_webview = (LinearLayout) findViewById(R.id.atras_pagina);
        siguiente_webview = (LinearLayout) findViewById(R.id.siguiente_pagina);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView history first; only when there is no earlier page does
        // the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewEnlaceExterno.canGoBack()) {
            webViewEnlaceExterno.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            ocultarLoadingBar();

            String urlLimpia = url;
            try
            {
                URL urlpag = new URL(urlLimpia);
                String protocol = urlpag.getProtocol();
                urlLimpia = urlLimpia.replaceFirst(protocol + ":", "");
                if (urlLimpia.startsWith("//")) {
                    urlLimpia = urlLimpia.substring(2);
                }
            } catch (Exception e) { /* do nothing */ }

            //fuentes
            Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
            TextView link_pagina = (TextView) findViewById(R.id.link_pagina);
            link_pagina.setText(urlLimpia);
            link_pagina.setTypeface(raleway_regular);

            webViewEnlaceExterno.setBackgroundColor(0xFFFFFFFF);

            // Both buttons are checked again after every page, and their listeners are set again
            // each time, so their visibility follows the current history.
            if(webViewEnlaceExterno.canGoBack()) {

                atras_webview.setVisibility(View.VISIBLE);

                View.OnClickListener goBack = new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        webViewEnlaceExterno.goBack();
                    }
                };

                atras_webview.setOnClickListener(goBack);
            } else {
                atras_webview.setVisibility(View.GONE);
            }

            if(webViewEnlaceExterno.canGoForward()) {

                siguiente_webview.setVisibility(View.VISIBLE);

                View.OnClickListener goNext = new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        webViewEnlaceExterno.goForward();
                    }
                };

                siguiente_webview.setOnClickListener(goNext);
            } else {
                siguiente_webview.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            mostrarLoadingBar();
        }

        /**
         * Loading the new address in this same view and returning true keeps link clicks and
         * redirects inside the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * These two methods pass straight through to DrawerActivity's loading bar, so the inner client
     * can call them.
     */
    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }
}
