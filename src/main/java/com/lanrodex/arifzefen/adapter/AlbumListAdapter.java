/*
 * Binds albums into the shared detail-cell layout, showing each album's name, a song count and its
 * art. A tap publishes an event that presents the album's songs. When the adapter is built with
 * the flag set, a hide-modal event is published first, so the modal closes before the songs
 * fragment is presented.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.helper.AlbumCellHelper;
import com.lanrodex.arifzefen.data.Album;
import com.lanrodex.arifzefen.event.EventHideModalFragment;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.fragment.AZSongsFragment;

import java.util.List;

public class AlbumListAdapter extends ArrayAdapter<Album> {

	private LayoutInflater inflater = null;
	private boolean hidesModalOnAction = false;

	public AlbumListAdapter(Context context, List<Album> albums, LayoutInflater inflater) {
		// The list is copied into a new array for the superclass, so later changes to the passed
		// list do not reach this adapter.
		super(context, R.layout.az_detail_cell, R.id.title, albums.toArray(new Album[albums.size()]));
		this.inflater = inflater;
	}

	public AlbumListAdapter(Context context, List<Album> albums, LayoutInflater inflater, boolean hidesModalOnAction) {
		this(context, albums, inflater);
		this.hidesModalOnAction = hidesModalOnAction;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Album album = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.az_detail_cell, null);
		}

		// A fresh helper is built on every bind, even for a recycled view, and the tag is replaced
		// with it.
		final AlbumCellHelper helper = new AlbumCellHelper(convertView, album);
		convertView.setTag(helper);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hidesModalOnAction) {
					EventHideModalFragment.Instance().publish();
				}
				EventPresentFragment.Instance(AZSongsFragment.newInstance(album.getName(), album.getSongs())).publish();
			}
		});

		int size = album.getSongs().size();
		helper.setTitle(album.getName());
		// Only counts above one take the plural: 1 gives "1 song", 3 gives "3 songs" and 0 gives
		// "0 song".
		helper.setSubtitle(size + " song" + (size > 1 ? "s" : ""));
		helper.setImage(album.getAlbumArt(), getContext());

		return convertView;
	}
}
