package com.welnevio.spobby;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.welnevio.spobby.activities.EventoActivity;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.NoticiaActivity;

import java.util.Random;

/**
 * Receives GCM push messages and turns each one into a system notification. onMessageReceived
 * reads four string fields from the data bundle, logs them and passes them on. sendNotification
 * picks the target activity from entId, attaches the content id, and posts a notification that
 * opens that activity when tapped.
 */
public class MyGcmListenerService extends GcmListenerService {

  private static final String TAG = "MyGcmListenerService";

  /**
   * Called when message is received.
   *
   * @param from SenderID of the sender.
   * @param data Data bundle containing message data as key/value pairs.
   *             For Set of keys use data.keySet().
   */
  @Override
  public void onMessageReceived(String from, Bundle data) {

	    String entId = data.getString("entId");
	    String message = data.getString("message");
	    String cont_id = data.getString("_id");
	    String descripcion = data.getString("descripcion");
	    
	    Log.d(TAG, "From: " + from);
	    Log.d(TAG, "Message: " + message);
	    Log.d(TAG, "entId: " + entId);
	    Log.d(TAG, "cont_id: " + cont_id);
	    Log.d(TAG, "descripcion: " + descripcion);
	    
	    sendNotification(entId,message,cont_id,descripcion);
    
  }

  /**
   * Create and show a simple notification containing the received GCM message.
   */
  private void sendNotification(String entId,String message,String cont_id,String descripcion) {
	  
	// this will be used as notification ID  
    Random generator = new Random();
    // The id is a random number from 1 to 1000. A new notification replaces a shown one only when
    // the two ids happen to match.
    int notification_id = generator.nextInt(1000) + 1;
    Log.d("notification_id", String.valueOf(notification_id));
    Intent intent = new Intent();
    // "noticias" opens the news screen and "eventos" the event screen. "notificaciones" opens the
    // home screen and also passes the title and description. Any other value matches no case, so
    // the intent has extras but no target class.
    switch (entId) {
	    case "noticias":  
          intent.setClass(this, NoticiaActivity.class );
          break;
	    case "eventos":  
          intent.setClass(this, EventoActivity.class );
          break;
	    case "notificaciones":  
          intent.setClass(this, HomexActivity.class );
          intent.putExtra("titulo", message);
          intent.putExtra("descripcion", descripcion);
          break;
    }
    // The content id and the push marker are added for every case, after the switch.
    intent.putExtra("id", cont_id);
    intent.putExtra("from_push", true);
	
	// If the target activity is already in the task, the activities above it are cleared.
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	// A unique action makes each intent differ under Intent.filterEquals. Without it, request code
	// 0 with FLAG_UPDATE_CURRENT would reuse one PendingIntent, and every earlier notification
	// would open with the newest extras.
	intent.setAction(Long.toString(System.currentTimeMillis()));

    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // The notification is auto-cancelled on tap and plays the default notification sound.
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.title_notificador))
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    notificationManager.notify(notification_id  /* ID of notification */, notificationBuilder.build());
  	
  }

}
