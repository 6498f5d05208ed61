/*
 * Wraps each subclass's screen layout in a shared drawer frame that holds a top bar, a loading bar
 * and a side menu, and offers helpers to toggle those bar views, build HTML wrappers and read the
 * display size. setContentView must run before any helper, because the helpers look up views that
 * exist only once the frame has been inflated and set as the window content. That call also sets
 * fullLayout, which subclasses use to find their own views.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welnevio.spobby.MenuAdapter;
import com.welnevio.spobby.R;

/**
 * Base de las pantallas con menú lateral. setContentView mete el layout de la pantalla dentro de
 * drawer_layout (barra superior, barra de carga y lista del menú), así que los helpers de abajo
 * sirven justo después de setContentView.
 */
public class DrawerActivity extends AppCompatActivity {

    // Entradas del menú: etiqueta, nombre del drawable del icono y pantalla que abre, por índice
    private static final String[] MENU_ETIQUETAS = {"Inicio", "Noticias", "Favoritos", "Eventos", "Perfiles",
            "Perfiles COC", "Galería", "Enlaces", "Redes sociales", "Configuración", "Contacto", "Ayuda"};
    /**
     * MenuAdapter gets the drawable names together with the labels. All three arrays must keep the
     * same length and order, because one list position indexes each of them.
     */
    private static final String[] MENU_ICONOS = {"menu_inicio", "menu_noticias", "menu_favoritos",
            "menu_eventos", "menu_perfiles", "menu_perfiles_cop", "menu_galeria", "menu_enlaces", "menu_redes",
            "menu_configuracion", "menu_contacto", "menu_ayuda"};
    /**
     * The click listener picks the screen by row position, so index 0 (Inicio) starts
     * HomexActivity and index 11 (Ayuda) starts AyudaActivity.
     */
    private static final Class<?>[] MENU_PANTALLAS = {HomexActivity.class, HomeActivity.class,
            FavoritosActivity.class, EventosActivity.class,
            PerfilesActivity.class, PerfilesCopActivity.class, ImagenesActivity.class,
            EnlacesActivity.class, RedesSocialesActivity.class, ConfiguracionActivity.class,
            ContactoActivity.class, AyudaActivity.class};

    /**
     * Raíz de drawer_layout; contiene también las vistas del layout de la pantalla.
     */
    protected DrawerLayout fullLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent because it becomes the whole window content. The screen's own
        // layout is then attached inside content_frame, so the activity's findViewById reaches
        // both the bar views and the screen's views.
        fullLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.drawer_layout, null);
        FrameLayout contentFrame = (FrameLayout) fullLayout.findViewById(R.id.content_frame);
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        // Calling super avoids re-entering this override. From here on, the helpers below can find
        // the menu bar views.
        super.setContentView(fullLayout);

        // Final so the anonymous listeners below can pass this list to closeDrawer and openDrawer
        // as the drawer child.
        final ListView menuLista = (ListView) fullLayout.findViewById(R.id.menu_lista);
        menuLista.setAdapter(new MenuAdapter(this, MENU_ETIQUETAS, MENU_ICONOS));
        menuLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before the new screen starts. This activity is not finished,
                // so Back returns to it.
                fullLayout.closeDrawer(menuLista);
                // position indexes MENU_PANTALLAS directly, so it is valid only while the adapter
                // shows one row per array entry.
                Intent i = new Intent(DrawerActivity.this, MENU_PANTALLAS[position]);
                startActivity(i);
            }
        });

        ImageButton menuAbrir = (ImageButton) fullLayout.findViewById(R.id.menu_abrir);
        menuAbrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullLayout.openDrawer(menuLista);
            }
        });

        // The back arrow's click is wired here even while the arrow is hidden; mostrarAtrasMenu
        // only changes its visibility.
        ImageButton menuAtras = (ImageButton) fullLayout.findViewById(R.id.menu_atras);
        menuAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Muestra la flecha de volver; su click cierra la pantalla.
     */
    public void mostrarAtrasMenu() {
        ImageButton menuAtras = (ImageButton) findViewById(R.id.menu_atras);
        menuAtras.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden arrow gives up its space in the bar.
     */
    public void ocultarAtrasMenu() {
        ImageButton menuAtras = (ImageButton) findViewById(R.id.menu_atras);
        menuAtras.setVisibility(View.GONE);
    }

    /**
     * Also uses GONE, so the bar's other views take the logo's space.
     */
    public void ocultarLogoMenu() {
        ImageView menuLogo = (ImageView) findViewById(R.id.menu_logo);
        menuLogo.setVisibility(View.GONE);
    }

    /**
     * Botón vacío que ocupa el lugar de la flecha; empieza oculto y sin acción.
     */
    public View getBotonAtrasVacio() {
        return findViewById(R.id.menu_atras_vacio);
    }

    /**
     * This only toggles the bar; the container around it is hidden separately by
     * hideLoadingContainer.
     */
    public void showLoadingBar() {
        ProgressBar loadingBar = (ProgressBar) findViewById(R.id.menu_loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBar() {
        ProgressBar loadingBar = (ProgressBar) findViewById(R.id.menu_loading_bar);
        loadingBar.setVisibility(View.GONE);
    }

    public void hideLoadingContainer() {
        FrameLayout loadingContainer = (FrameLayout) findViewById(R.id.menu_loading_container);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Cabecera del HTML que envuelve los cuerpos del CMS mostrados en WebViews.
     */
    public String getHtmlHeader() {
        // The viewport meta tag sizes the page to the device width. Callers concatenate this
        // header, their body and getHtmlFooter, in that order.
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:'Raleway', sans-serif; }</style>"
                + "</head><body>";
    }

    /**
     * Closes the body and html tags opened by getHtmlHeader.
     */
    public String getHtmlFooter() {
        return "</body></html>";
    }

    /**
     * Ancho de la pantalla en píxeles; sirve antes del primer layout.
     */
    public int getLayoutWidth() {
        // Reads the default display's metrics, so the value is the display size, not the measured
        // size of this activity's views.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Alto de la pantalla en píxeles; sirve antes del primer layout.
     */
    public int getLayoutHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
