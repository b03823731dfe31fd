/*
 * Lists artists in the detail-cell layout and serves as a section indexer for fast scrolling.
 * There is one section for each distinct upper-cased first letter of the trimmed artist names,
 * kept sorted. The constructor builds that section array once. getPositionForSection and
 * getSectionForPosition then scan the items against it. Tapping a row publishes an event that
 * presents the artist's detail, or shows a short toast when the row's artist is null.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.adapter.helper.ArtistCellHelper;
import com.lanrodex.arifzefen.data.Artist;
import com.lanrodex.arifzefen.event.EventPresentFragment;
import com.lanrodex.arifzefen.fragment.AZArtistDetailFragment;
import com.lanrodex.common.util.AZToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArtistListAdapter extends ArrayAdapter<Artist> implements SectionIndexer {

	private LayoutInflater inflater = null;
	private Context context;
	private List<Artist> artists = null;
	private String[] sections = null;

	public ArtistListAdapter(Context context, List<Artist> artists, LayoutInflater inflater) {
		super(context, R.layout.az_detail_cell, R.id.title, artists.toArray(new Artist[artists.size()]));
		this.inflater = inflater;
		this.artists = artists;
		this.context = context;

		// create a unique set of the sections
		Set<String> uniqueSections = new HashSet<String>();
		for (Artist artist : this.artists) {
			String name = artist.getName();
			if (name != null && name.trim().length() > 0) {
				uniqueSections.add(name.trim().substring(0, 1).toUpperCase());
			}
		}
		sections = uniqueSections.toArray(new String[uniqueSections.size()]);
		// String sorting compares UTF-16 code units, so a section such as "7" comes before "A".
		Arrays.sort(sections);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Artist artist = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.az_detail_cell, null);
		}

		final ArtistCellHelper helper = new ArtistCellHelper(convertView, artist);
		convertView.setTag(helper);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (artist == null) {
					AZToast.presentShort(context, "Sorry, no additional detail found for this artst.");
				} else {
					EventPresentFragment.Instance(AZArtistDetailFragment.newInstance(artist)).publish();
				}
			}
		});

		helper.setImage(artist.getIconUrl(), getContext());
		helper.setTitle(artist.getName());

		int songs = artist.songsCount();
		// Zero or fewer songs leave the subtitle empty. For example, 1 gives "1 song" and 4 gives
		// "4 songs".
		helper.setSubtitle(songs < 1 ? "" : (songs == 1 ? songs + " song" : songs + " songs"));

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// An out-of-range section is clamped first: with sections A, B and C, 7 becomes 2 (C) and
		// -1 becomes 0. The result is the first item whose trimmed first letter matches, ignoring
		// case. With no match, or no sections at all, the result is 0.
		if (sections != null && sections.length != 0) {
			if (section >= this.sections.length) {
				section = this.sections.length - 1;
			} else if (section < 0) {
				section = 0;
			}

			String sectionStr = this.sections[section];
			for (int i = 0; i < artists.size(); i++) {
				String name = getItem(i).getName();
				if (name != null && name.trim().length() > 0 && sectionStr.equalsIgnoreCase(name.trim().substring(0, 1))) {
					return i;
				}
			}
		}
		
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A null or blank name leaves section null, which equalsIgnoreCase never matches, so such
		// rows fall back to section 0. For other names, case is ignored, so "adele" maps to the
		// index of "A".
		String name = getItem(position).getName();
		String section = null;
		if (name != null && name.trim().length() > 0) {
			section = name.trim().substring(0, 1);
		}

		for (int i = 0; i < this.sections.length; i++) {
			if (this.sections[i].equalsIgnoreCase(section)) {
				return i;
			}
		}

		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
