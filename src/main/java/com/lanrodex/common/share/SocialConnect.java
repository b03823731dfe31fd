/*
 * Shares songs through Android's ACTION_SEND chooser. shareSong and shareSongs each show a
 * non-cancelable progress dialog, build a map of Header keys to strings on a background thread
 * through AsyncHelper, then on the UI thread pass that map to push and dismiss the dialog. push
 * turns each map entry into an intent extra named by Header.getExtra and sets the type given by
 * MIME. A null map skips the chooser, and the dialog is dismissed either way.
 */
package com.lanrodex.common.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanrodex.arifzefen.Build;
import com.lanrodex.arifzefen.data.Server;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.rpc.RPCServiceHelper;
import com.lanrodex.common.util.AsyncHelper;
import com.lanrodex.common.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialConnect
{
	private static final String TAG = "com.lanrodex.zikister.SOCIAL_CONNECT";

	/**
	 * The map comes straight from song.getShare. If that call throws, AsyncHelper swallows the
	 * exception and shareBlob stays null, so no chooser opens but the dialog still closes.
	 */
	public static void shareSong(final Context context, final Song song)
	{
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Sharing...");
		pd.setMessage("Please wait");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		AsyncHelper.perform(new AsyncHelper.AsyncTaskAdapter()
		{
			Map<Header, String> shareBlob;

			@Override
			public void doInBackgroundThread()
			{
				shareBlob = song.getShare();
			}

			@Override
			public void onPostExecuteUIThread()
			{
				if (shareBlob != null)
					push(context, "Sharing " + song.getName() + ", by " + song.getArtistName(), shareBlob, MIME.TEXT_PLAIN);
				pd.dismiss();
			}
		});
	}

	/**
	 * A null or empty list returns at once and a single song is routed to shareSong. The code
	 * below therefore always has at least two songs, which the popup title and
	 * getShareBlobForSongs rely on.
	 */
	public static void shareSongs(final Context context, final List<Song> songs)
	{
		if (songs == null || songs.size() == 0)
		{
			Logger.w(TAG, "SocialConnect.shareSongs called with no songs");
			return;
		}
		else if (songs.size() == 1)
		{
			Logger.w(TAG, "SocialConnect.shareSongs called with just one song");
			shareSong(context, songs.get(0));
			return;
		}

		final ProgressDialog pd = new ProgressDialog(context);
		pd.setTitle("Sharing...");
		pd.setMessage("Please wait");
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		AsyncHelper.perform(new AsyncHelper.AsyncTaskAdapter()
		{
			Map<Header, String> shareBlob;

			@Override
			public void doInBackgroundThread()
			{
				shareBlob = getShareBlobForSongs(songs);
			}

			@Override
			public void onPostExecuteUIThread()
			{
				// For three songs the title reads "Sharing <first name> and 2 other songs".
				if (shareBlob != null)
					push(context, "Sharing " + songs.get(0).getName() + " and " + (songs.size() - 1) + " other songs", shareBlob, MIME.TEXT_PLAIN);
				pd.dismiss();
			}
		});
	}

	/**
	 * Returns false after showing a long toast if starting the chooser throws; otherwise returns
	 * true.
	 */
	private static boolean push(Context context, String popupTitle, Map<Header, String> values, MIME mime)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType(mime.getType());

		// First generic headers
		for (Map.Entry<Header, String> e : values.entrySet())
		{
			sendIntent.putExtra(e.getKey().getExtra(), e.getValue());
		}

		// Specifically set text to be used in case of SMS
		String text = values.get(Header.TEXT);
		// TEXT is copied under the sms_body key as well as EXTRA_TEXT, which the loop already set.
		if (text != null)
			sendIntent.putExtra("sms_body", text);

		// Specifically set stream Uri
		String link = values.get(Header.STREAM);
		// This replaces the plain string the loop stored under EXTRA_STREAM with a parsed Uri,
		// because the same key is written twice and the later value wins.
		if (link != null)
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(link));

		boolean success = false;
		try
		{
			context.startActivity(Intent.createChooser(sendIntent, popupTitle));
			success = true;
		}
		catch (Exception e)
		{
			Toast.makeText(context, "Share failed. Please try again and make sure you have configured your Android device to allow social media sharing.",
					Toast.LENGTH_LONG).show();
		}

		return success;
	}

	private static String getShortWebPlayerUrlForSongs(List<Song> songs)
	{
		return Server.getShortURL(RPCServiceHelper.getSocialOpenSongsUrl(songs));
	}

	private static Map<Header, String> getShareBlobForSongs(List<Song> songs)
	{
		final String subject = String.format("Listening to \"%s\" by %s on %s", songs.get(0).getName(), songs.get(0).getArtistName(), Build.APP_DISPLAY_NAME);
		// The count is size minus one, and the suffix is "s" only when that count is above one:
		// three songs give "2 other songs", two give "1 other song". The short link is fetched
		// while building this text, inside doInBackgroundThread.
		final String text = String.format("Listening to \"%s\" by %s and %d other song%s on the %s Android app by #LanroDex, %s", songs.get(0).getName(), songs.get(0)
				.getArtistName(), (songs.size() - 1), (songs.size() - 1) > 1 ? "s" : "", Build.APP_DISPLAY_NAME, getShortWebPlayerUrlForSongs(songs));
		Map<Header, String> result = new HashMap<Header, String>();
		result.put(Header.SUBJECT, subject);
		result.put(Header.TEXT, text);

		Logger.i(TAG, "sharing: subject/text = " + subject + "/" + text);
		return result;
	}

	/**
	 * Each constant supplies the MIME type string that push sets on the intent.
	 */
	public enum MIME
	{
		TEXT_PLAIN
		{
			@Override
			public String getType()
			{
				return "text/" + "plain";
			}
		},
		TEXT_HTML
		{
			@Override
			public String getType()
			{
				return "text/" + "html";
			}
		};

		public abstract String getType();
	}

	/**
	 * Each constant names the Intent extra key that push stores its value under.
	 */
	public enum Header
	{
		SUBJECT
		{
			@Override
			public String getExtra()
			{
				return android.content.Intent.EXTRA_SUBJECT;
			}
		},
		TITLE
		{
			@Override
			public String getExtra()
			{
				return Intent.EXTRA_TITLE;
			}
		},
		TEXT
		{
			@Override
			public String getExtra()
			{
				return Intent.EXTRA_TEXT;
			}
		},
		STREAM
		{
			@Override
			public String getExtra()
			{
				return Intent.EXTRA_STREAM;
			}
		};

		public abstract String getExtra();
	}
}
