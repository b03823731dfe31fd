/*
 * Joins several ArrayAdapters into one list, with each section adding a title row followed by its
 * adapter's rows. getIndexPath maps a flat position back to a section and row. getView uses that
 * result either to fill the title layout or to ask the section's adapter for the row view.
 * Sections can be added, replaced in place or cleared, but none of these calls
 * notifyDataSetChanged.
 */
package com.lanrodex.arifzefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrodex.arifzefen.R;
import com.lanrodex.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MultiSectionListAdapter extends BaseAdapter {

	/**
	 * The section and row fields live on the shared enum constants, so each lookup overwrites the
	 * previous result. A result must be read before the next lookup.
	 */
	private enum MultiSectionIndexPath {
		TITLE, CELL, INVALID;
		
		public int section, row;
	}
	
	class Section {
		public ArrayAdapter<?> data = null;
		public String title, subtitle = null;

		public Section(String title, ArrayAdapter<?> listAdapter) {
			data = listAdapter;
			this.title = title;
		}

		public Section(String title, String subtitle, ArrayAdapter<?> listAdapter) {
			data = listAdapter;
			this.title = title;
			this.subtitle = subtitle;
		}
	}
	List<Section> data = new ArrayList<Section>();
	LayoutInflater inflater;
	Context context;
	int titleResourceId;

	public MultiSectionListAdapter(int titleResourceId, LayoutInflater inflater) {
		this.titleResourceId = titleResourceId;
		this.inflater = inflater;
	}

	public void addSection(String name, ArrayAdapter<?> listAdapter) {
		data.add(new Section(name, listAdapter));
	}

	public void addSection(String name, String subtitle, ArrayAdapter<?> listAdapter) {
		data.add(new Section(name, subtitle, listAdapter));
	}

	/**
	 * The index must name an existing section, otherwise remove throws IndexOutOfBoundsException.
	 * The new section takes the same slot.
	 */
	public void replaceSection(int index, String name, ArrayAdapter<?> listAdapter) {
		data.remove(index);
		data.add(index, new Section(name, listAdapter));
	}

	public void replaceSection(int index, String name, String subtitle, ArrayAdapter<?> listAdapter) {
		data.remove(index);
		data.add(index, new Section(name, subtitle, listAdapter));
	}
	
	public void clear() {
		data.clear();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : data) {
			// Each section adds one title row to its own rows. For example, sections of 3 and 0
			// rows give 4 + 1 = 5.
			total += section.data.getCount() + 1;
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		// No combined item is exposed. Row data stays in each section's own adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		MultiSectionIndexPath indexPath = getIndexPath(position);
		if (indexPath == MultiSectionIndexPath.TITLE) {
			Section section = data.get(indexPath.section);
			// Title rows are always inflated fresh, ignoring convertView. The subtitle is written
			// only when non-null, otherwise the layout's own text stays.
			result = inflater.inflate(titleResourceId, null);
			TextView textView = (TextView) result.findViewById(R.id.title);
			textView.setText(section.title);
			if (section.subtitle != null) {
				textView = (TextView) result.findViewById(R.id.subtitle);
				textView.setText(section.subtitle);
			}
		} else if (indexPath == MultiSectionIndexPath.CELL) {
			Section section = data.get(indexPath.section);
			// A null convertView is passed, so the inner adapter inflates a new row instead of
			// reusing a title view.
			result = section.data.getView(indexPath.row, null, parent);
		} else {
			Logger.e("multisectionlistadapater", " error -- no view found");
		}

		return result;
	}

	private MultiSectionIndexPath getIndexPath(int position) {
		int total = 0;
		
		MultiSectionIndexPath state = null;
		
		int sectionCounter = 0;
		for (Section section : data) {
			sectionCounter++;
			
			// Example with sections of 2 and 1 rows: position 0 is title 0, positions 1-2 are rows
			// 0-1 of section 0, position 3 is title 1, position 4 is row 0 of section 1, and
			// position 5 is invalid. For an empty section, lastSectionRow falls below
			// secondSectionRow, so only the title matches.
			int firstSectionRow = total++;
			int titleRow = firstSectionRow;
			int secondSectionRow = titleRow + 1;
			int lastSectionRow = secondSectionRow + (section.data.getCount() - 1);

			if (position == titleRow) {
				state = MultiSectionIndexPath.TITLE;
				state.section = sectionCounter-1;
				break;
			} else if (position >= secondSectionRow && position <= lastSectionRow) {
				state = MultiSectionIndexPath.CELL;
				state.section = sectionCounter-1;
				state.row = position - secondSectionRow;
				break;
			}

			total += section.data.getCount();
		}
		
		// Positions past the last section end here, and getView then logs the miss and returns
		// null.
		if (state == null) {
			state = MultiSectionIndexPath.INVALID;
		}
		
		return state;
	}
}
