/*
 * Plays one video at a time on a MediaPlayer that is created with this object and reused by every
 * play call until release. The prepared flag is cleared by play and set by onPrepared. It gates
 * every forwarded controller call that the MediaPlayer would reject before it is prepared. Callers
 * set the display before play, give getPlayerControl to a MediaController, and call release when
 * done, after which the MediaPlayer cannot be used.
 */
package com.welnevio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Reproductor de vídeo sobre un único MediaPlayer. play prepara la URL de forma asíncrona y la
 * reproducción empieza en onPrepared. Hasta entonces el control informa duración y posición 0, porque
 * el MediaPlayer no admite esas llamadas antes de estar preparado.
 */
public class DemoPlayer implements MediaPlayer.OnPreparedListener {
    private static final String TAG = DemoPlayer.class.getSimpleName();
    private Context context;
    private MediaPlayer mediaPlayer;
    private MediaController.MediaPlayerControl playerControl;
    private SurfaceHolder holder;
    /**
     * False from play until onPrepared. start, seekTo, getDuration, getCurrentPosition and stop
     * all check it.
     */
    private boolean prepared;

    public DemoPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        playerControl = new PlayerControl();
    }

    /**
     * Superficie donde se pinta el vídeo; play la pasa al MediaPlayer tras setDataSource.
     */
    public void setDisplay(SurfaceHolder holder) {
        // Only stored here: the holder takes effect at the next play, not on a video that is
        // already playing.
        this.holder = holder;
    }

    /**
     * Carga la URL en el reproductor y lo prepara; reset lo devuelve a Idle aunque estuviera
     * reproduciendo otro vídeo, y suelta la superficie, así que se vuelve a pasar tras
     * setDataSource.
     */
    public void play(String url) {
        // Cleared before reset, so controller calls made while the player is preparing see an
        // unprepared player.
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            // A null holder plays the audio with no picture.
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // After a failed open, prepared stays false, so the controller calls that check it do
            // nothing.
            Log.e(TAG, "Could not open file " + url + " for playback.", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Starts as soon as the player is ready. A controller pause sent before this point is
        // skipped, because isPlaying is still false then.
        mp.start();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void stop() {
        // Guarded because stop is not allowed in the Idle or Initialized states.
        if (prepared) {
            mediaPlayer.stop();
        }
    }

    public void release() {
        // Frees the native player; play, stop and the controller calls cannot be used on it
        // afterwards.
        mediaPlayer.release();
    }

    /**
     * Pasa las llamadas del MediaController al MediaPlayer, como AudiosActivity.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            // The inner class is non-static, so it shares prepared and mediaPlayer with the
            // enclosing player.
            if (prepared) {
                mediaPlayer.start();
            }
        }

        @Override
        public void pause() {
            // Solo mientras reproduce: pausar un reproductor que se está preparando lanza
            // IllegalStateException.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public int getDuration() {
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            if (prepared) {
                mediaPlayer.seekTo(pos);
            }
        }

        @Override
        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            // Always 0, so the controller's secondary progress never shows a buffered part.
            return 0;
        }

        @Override
        public boolean canPause() {
            // canPause and both seek checks report true, so the MediaController shows every
            // button.
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer.getAudioSessionId();
        }
    }
}
