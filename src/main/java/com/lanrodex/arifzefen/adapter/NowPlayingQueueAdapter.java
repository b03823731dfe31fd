/*
 * Shows the player's queue as rows numbered from 1, shading alternate rows and marking the row the
 * shared Player reports as current. Each row's cell routes touches through a GestureDetector. A
 * tap plays that track, and a horizontal swipe reveals a remove sheet. The sheet's button removes
 * the entry, and tapping the sheet elsewhere hides it. Player calls run through
 * AsyncHelper.perform. QueueListViewContainer is the view holder kept in the row's tag, looking up
 * each child view on first use.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.common.event.GestureHandler;
import com.lanrodex.common.util.AsyncHelper;

import java.util.List;

public class NowPlayingQueueAdapter extends ArrayAdapter<Song> {

	Context context;
	private LayoutInflater inflater = null;

	public NowPlayingQueueAdapter(Context context, int usersLayoutId, int rowId, List<Song> songsList, LayoutInflater inflater) {
		// getView always inflates az_song_queue_cell, whatever usersLayoutId is.
		super(context, usersLayoutId, rowId, songsList.toArray(new Song[songsList.size()]));
		this.inflater = inflater;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Song song = getItem(position);

		// A holder is made only for a newly inflated row. Recycled rows reuse the one in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.az_song_queue_cell, null);
			final QueueListViewContainer holder = new QueueListViewContainer(convertView);
			convertView.setTag(holder);
		}

		final QueueListViewContainer holder = (QueueListViewContainer)convertView.getTag();
		// The index is refreshed on every bind, so the remove button acts on the row's current
		// position rather than the one it was first bound to. A recycled row's remove sheet is
		// hidden.
		holder.index = position;
		holder.setRemoveButtonVisibility(false);
		
		// Odd positions get the light shade and even ones the dark: position 0 is dark_dark and
		// position 1 is dark_light.
		holder.getCellView().setBackgroundResource( position%2 != 0 ? R.xml.az_background_dark_light : R.xml.az_background_dark_dark );

		// The cell's tag holds the bound position, which the tap handler reads back to pick the
		// track.
		holder.getCellView().setTag(position);
		// The display is 1-based: position 0 shows "1".
		holder.getSongCountTextView().setText("" + (position + 1));
		// The marker is visible only when the player's current track index equals this row's
		// position.
		holder.getCurrentTrackIndicatorImageView().setVisibility(Player.sharedPlayer().getCurrentTrack() == position ? View.VISIBLE : View.INVISIBLE);
		holder.getSongNameTextView().setText(song.getName());
		holder.getArtistNameTextView().setText(song.getArtistName());
		holder.getPlaytimeTextView().setText(song.getPlaytimeText());

		// setup the touch detection for the cell view
		final GestureDetector gd = new GestureDetector(new GestureHandler(holder.getCellView()) {

			// callback to show the "remove" sheet
			@Override
			public void onHorizontalSwipe(View view) {
				holder.setRemoveButtonVisibility(true);
			}

			// callback to play the song
			@Override
			public void onClick(View view) {
				// The track is read from the tag at tap time, so a rebound row plays its current
				// position.
				final int trackToPlay = ((Integer) view.getTag()).intValue();
				
				AsyncHelper.perform(new Runnable() {
					public void run() {
						Player.sharedPlayer().playTrack(trackToPlay);
					}
				});
			}
		});

		holder.getCellView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The detector's result decides whether the cell consumes the touch.
				return gd.onTouchEvent(event);
			}
		});

		holder.getRemoveButton().setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The remove sheet is hidden before the queue entry is removed. The index is read
				// at the tap, before a rebind can change it.
				holder.setRemoveButtonVisibility(false);
				final int index = holder.index;

				AsyncHelper.perform(new Runnable() {
					public void run() {
						Player.sharedPlayer().remove(index);
					}
				});
			}
		});

		// setup the remove view
		holder.getRemoveView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holder.setRemoveButtonVisibility(false);
			}
		});

		return convertView;
	}

	static class QueueListViewContainer {

		protected View rowView = null, cell = null;
		protected TextView songCountTextView = null;
		protected View currentTrackIndicatorImageView = null;
		protected TextView songNameTextView = null, artistNameTextView = null, playtimeTextView = null;
		protected View removeView = null;
		protected Button removeButton = null;

		/**
		 * Position from the latest bind, read by the remove button when tapped.
		 */
		public int index;
		
		public QueueListViewContainer(View rowView) {
			this.rowView = rowView;
		}

		public View getRowView() {
			return rowView;
		}

		public View getCellView() {
			// Looked up once per holder. Dithering is set on the background the first time only.
			if (cell == null) {
				cell = rowView.findViewById(R.id.cell);
				cell.getBackground().setDither(true);
			}
			return cell;
		}

		public TextView getSongCountTextView() {
			if (songCountTextView == null) {
				songCountTextView = (TextView) rowView.findViewById(R.id.songCountTextView);
			}

			return songCountTextView;
		}

		public View getCurrentTrackIndicatorImageView() {
			if (currentTrackIndicatorImageView == null) {
				currentTrackIndicatorImageView = rowView.findViewById(R.id.currentTrackIndicatorImageView);
			}

			return currentTrackIndicatorImageView;
		}

		public TextView getSongNameTextView() {
			if (songNameTextView == null) {
				songNameTextView = (TextView) rowView.findViewById(R.id.songNameTextView);
			}

			return songNameTextView;
		}

		public TextView getArtistNameTextView() {
			if (artistNameTextView == null) {
				artistNameTextView = (TextView) rowView.findViewById(R.id.artistNameTextView);
			}

			return artistNameTextView;
		}

		public TextView getPlaytimeTextView() {
			if (playtimeTextView == null) {
				playtimeTextView = (TextView) rowView.findViewById(R.id.playtimeTextView);
			}

			return playtimeTextView;
		}

		public View getRemoveView() {
			if (removeView == null) {
				removeView = rowView.findViewById(R.id.removeView);
				removeView.getBackground().setDither(true);
			}

			return removeView;
		}

		public Button getRemoveButton() {
			if (removeButton == null) {
				removeButton = (Button) rowView.findViewById(R.id.removeButton);
			}

			return removeButton;
		}

		public void setRemoveButtonVisibility(boolean visible) {
			// Both getters are called so that the removeView field is filled before it is used
			// directly below.
			getCellView();	// make sure the cell and remove views are initialized
			getRemoveView();

			if (visible) {
				removeView.setVisibility(View.VISIBLE);
			} else {
				removeView.setVisibility(View.GONE);
			}
		}
	}
}
