/*
 * Binds Song objects to song-cell rows through SongCellHelper and keeps at most one row's context
 * menu open at a time. A new helper is made on every getView and stored as the row's tag. It fills
 * the image, title, artist name and like count, and resets the context menu. The adapter remembers
 * the helper whose menu was toggled last, and opening a menu for a different song closes that one
 * first.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.helper.SongCellHelper;
import com.lanrodex.arifzefen.data.Song;

import java.util.List;

public class SongListAdapter extends ArrayAdapter<Song> {

    private LayoutInflater inflater;

    /**
     * Helper of the row whose menu was toggled last; null until the first click.
     */
    private SongCellHelper contextMenu = null;

    public SongListAdapter(Context context, List<Song> objects, LayoutInflater inflater) {
        super(context, R.layout.az_song_cell, R.id.title, objects.toArray(new Song[objects.size()]));
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Song song = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.az_song_cell, null);
        }

        final SongCellHelper holder = new SongCellHelper(getContext(), convertView, song);

        convertView.setTag(holder);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean visible = holder.isContextMenuVisible();
                holder.toggleContextMenu();
                // Only when this click opened a menu, and the last toggled row holds a different
                // song id, is that row's menu closed; two rows for the same song id do not close
                // each other.
                if (!visible)
                    if (contextMenu != null && contextMenu.song.getId() != holder.getSong().getId())
                        contextMenu.hideContextMenu();
                contextMenu = holder;
            }
        });

        holder.setImage(song.getIconUrl(), getContext());
        holder.setTitle(song.getName());
        holder.setSubtitle(song.getArtistName());
        holder.setLikeCount(song.getLikesCount());
        holder.resetContextMenu();

        return convertView;
    }
}
