/*
 * Publishes the current song's details and playback state to the system's remote media controls
 * through the RemoteControlClient API. The static configure creates one shared instance, registers
 * it with the AudioManager and adds it as a listener on the shared Player; calling configure again
 * first unregisters the previous instance. On each track change the text metadata is written at
 * once with a bundled default cover, then Picasso loads the song's real cover asynchronously and
 * the Target rewrites all the metadata with that image. Player play-mode changes are mapped onto
 * RemoteControlClient playback states.
 */
package com.lanrodex.arifzefen.audio;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Looper;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AZRemoteControlClient extends RemoteControlClient implements Player.PlayerListener {
	private static final String		TAG						= "com.lanrodex.zikister.REMOTE_CONTROL_CLIENT";

	/**
	 * Holds only the instance made by the static configure; instances built directly through a
	 * constructor are not tracked here.
	 */
	private static AZRemoteControlClient	sharedInstance = null;

	// instance variables
	private Song					song = null;
	Context context;
	static int counter = 0;
	AudioManager audioManager;

	/**
	 * Replaces the shared instance, first releasing the old one from the audio manager and the
	 * shared Player.
	 */
	public static void configure(PendingIntent mediaButtonIntent, AudioManager audioManager, Context context) {
		// Removing the old client from both the AudioManager and the Player first means only the
		// new instance receives Player callbacks and controls the remote display.
		if (sharedInstance != null) {
			sharedInstance.audioManager.unregisterRemoteControlClient(sharedInstance);
			Player.sharedPlayer().removePlayerListeners(sharedInstance);
		}
		// The constructor already registers with the AudioManager, so only the Player listener is
		// added here.
		sharedInstance = new AZRemoteControlClient(mediaButtonIntent, audioManager, context);
		Player.sharedPlayer().addPlayerListeners(sharedInstance);
	}

	public AZRemoteControlClient(PendingIntent mediaButtonIntent, AudioManager audioManager, Context context) {
		super(mediaButtonIntent);
		configure(audioManager, context);
	}

	/**
	 * Same setup as the other constructor; the looper is simply handed on to the superclass.
	 */
	public AZRemoteControlClient(PendingIntent mediaButtonIntent, Looper looper, AudioManager audioManager, Context context) {
		super(mediaButtonIntent, looper);
		configure(audioManager, context);
	}

	/**
	 * The client starts out in the playing state before any Player callback arrives, and
	 * registration comes last so the state and flags are already set when the system first sees
	 * it.
	 */
	private void configure(AudioManager audioManager, Context context) {
		this.context = context;
		this.audioManager = audioManager;
        setPlaybackState(PLAYSTATE_PLAYING);

        // Set the flags of the media keys we want to handle!
		setTransportControlFlags(FLAG_KEY_MEDIA_PLAY_PAUSE| FLAG_KEY_MEDIA_NEXT|FLAG_KEY_MEDIA_PLAY| FLAG_KEY_MEDIA_PAUSE| FLAG_KEY_MEDIA_STOP);

		// register our remotecontrolclient
		audioManager.registerRemoteControlClient(this);
	}

	/**
	 * A null song is ignored and leaves the previous song and metadata in place; the song field is
	 * stored because the asynchronous Target reads it later.
	 */
	private void updateMetadata(Song newSong) {
		if(newSong != null){
			song = newSong;

			// editMetadata(true) starts from empty metadata, so every key has to be written again
			// on each update.
			MetadataEditor metadataEditor = this.editMetadata(true)
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, AZUtility.nn(song.getAlbumName()))
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, AZUtility.nn(song.getArtistName()))
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,  AZUtility.nn(song.getName()))
				.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.getPlayTime());
			
			// The bundled default cover is shown until the real cover arrives; if decoding it
			// throws an Exception, that is logged and the text metadata is still applied.
			try{
			    metadataEditor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover_art));
	        }catch (Exception e) {
	            Logger.e(TAG, "Failed to load image to update metadata", e);
	        } catch (Throwable e) {
	        }
            metadataEditor.apply();
			
			// update the song cover
			Picasso.with(context)
	        .load(newSong.getCoverUrl())
	        .noFade()
	        .into(target);
		}
	}
	
	/**
	 * Rebuilds the whole metadata set from the song field, so it shows whichever song
	 * updateMetadata stored last, together with the loaded cover.
	 */
	private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // A recycled bitmap cannot be copied, so it is skipped and the default artwork stays.
            if(! bitmap.isRecycled()){
                MetadataEditor metadataEditor;
                try{
                    // The artwork is a fresh mutable copy, so the client holds its own bitmap
                    // rather than the instance Picasso delivered.
                    metadataEditor = AZRemoteControlClient.this.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, AZUtility.nn(song.getAlbumName()))
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, AZUtility.nn(song.getArtistName()))
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE,  AZUtility.nn(song.getName()))
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.getPlayTime())
                    .putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, bitmap.copy(bitmap.getConfig(), true));
                    
                    metadataEditor.apply();
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to update metadata", e);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };


	@Override
	public void currentTrackChanged(Song t, int currentIndex, Player p) {
		updateMetadata(t);
	}

	@Override
	public void playlistUpdated(List<Song> newPlaylist, Player p) {
	}

	@Override
	public void playModeChanged(Player.PlayModeEnum newPlayMode, Player p) {
		// TRANSITIONING is shown as playing, and any mode not listed leaves the current playback
		// state unchanged.
		switch (newPlayMode) {
		case PLAYING:
					case TRANSITIONING:
						setPlaybackState(PLAYSTATE_PLAYING);
						break;
					case BUFFERING:
						setPlaybackState(PLAYSTATE_BUFFERING);
						break;
					case PAUSED:
						setPlaybackState(PLAYSTATE_PAUSED);
						break;
					case STOPPED:
						setPlaybackState(PLAYSTATE_STOPPED);
						break;
					default:
						break;
				}
	}
	
	@Override
	public void repeatModeChanged(Player.RepeatModeEnum newRepeatMode, Player p) {
	}

	@Override
	public void shuffleModeChanged(boolean newShuffleMode, Player p) {
	}
	
}
