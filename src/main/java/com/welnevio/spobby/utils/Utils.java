/*
 * Builds the intents behind the share and edit buttons: shareContent sends a plain-text link
 * through the system chooser and then records the share for the signed-in user, and editContent
 * hands the content's bundle and type to EditarContenidoActivity, waiting for a result under
 * request code 8.
 */
package com.welnevio.spobby.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnevio.spobby.Analytics;
import com.welnevio.spobby.App;
import com.welnevio.spobby.activities.EditarContenidoActivity;

/**
 * Acciones comunes de los botones de compartir y editar de noticias, vídeos y álbumes.
 */
public class Utils {

    /**
     * Abre el selector de apps para compartir el contenido con un enlace a la web, y registra la
     * estadística de compartir.
     */
    public static void shareContent(Activity activity, String type, String id) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The link ends with the type and then the id as path segments, so type "videos" and id
        // "vi02" give a text ending in "/videos/vi02".
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Mira este contenido:\nhttp://www.sportapp.example/" + type + "/" + id);
        activity.startActivity(Intent.createChooser(shareIntent, "Compartir usando:"));

        Analytics.sendContentShare(activity.getApplicationContext(), App.getUser(activity).user_email, id, type);
    }

    /**
     * Abre el editor con el tipo y los datos del contenido. El código 8 lo atienden HomexActivity y
     * NoticiaActivity en onActivityResult.
     */
    public static void editContent(Activity activity, String type, Bundle bundle) {
        Intent intent = new Intent(activity, EditarContenidoActivity.class);
        intent.putExtras(bundle);
        // This is set after putExtras, so the type argument replaces any "type" key the bundle
        // carried.
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 8);
    }
}
