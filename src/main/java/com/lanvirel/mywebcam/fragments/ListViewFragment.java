package com.lanvirel.mywebcam.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.lanvirel.mywebcam.utilities.Constants;
import com.lanvirel.mywebcam.utilities.Utils;

/**
 * Lists the broadcasters of a My Cams login by name
 */
public class ListViewFragment extends SherlockListFragment {

	public interface OnListSelectedListener {
		public void onListSelected(int position);
	}

	private OnListSelectedListener mOnListSelectedCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnListSelectedListener, or attaching throws
		// ClassCastException.
		mOnListSelectedCallback = (OnListSelectedListener) activity;
	}

	/**
	 * Shows a row for each broadcaster in the login answer; its first entry is the count, so row i
	 * is entry i + 1, named by the entry's first field
	 */
	public void initialise(String[] broadcasterList) {
		// The array must hold at least the count entry; one entry alone gives no rows. For {count,
		// A, B} the rows are the names of A and B.
		String[] names = new String[broadcasterList.length - 1];
		for (int i = 0; i < names.length; i++) {
			names[i] = Utils.split(broadcasterList[i + 1], Constants.DELIM_TWO)[0];
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position is the row, so it matches entry position + 1 of the array given to initialise.
		mOnListSelectedCallback.onListSelected(position);
	}
}
