/*
 * Shows the camera list from a background download, as rows with a per-camera type icon and an
 * alphabetical section index for fast scrolling. onActivityCreated starts loader 0, whose
 * background task calls DataController's clearLists and then ApiCalls.loadLiveListData.
 * onLoadFinished then hides the progress dialog and builds an AlphabeticalAdapter from whichever
 * DataController list matches the current filter mode. The hosting activity must implement both
 * listener interfaces: it gets row clicks and load failures through them. Callers use
 * restartLoader to download again, and filterList to rebuild only the adapter.
 */
package com.lanvirel.mywebcam.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.lanvirel.mywebcam.R;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.network.ApiCalls;
import com.lanvirel.mywebcam.utilities.ImageCacheManager;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LiveListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Void> {

	private static final String TAG = LiveListFragment.class.getSimpleName();
	
	/**
	 * Created with the fragment on the main thread, so posted runnables run there; the
	 * load-failure callback and dialog removal depend on this.
	 */
	private final Handler mHandler = new Handler();
	
	private AlphabeticalAdapter mAlphabeticalAdapter;
	private OnCameraListSelectedListener mCameraListSelectedCallback;
	private OnLoadLiveListListener mOnLoadLiveListCallback;
	private ImageCacheManager mImageCacheManager;
	private SharedPrefs mSharedPrefs;
	/**
	 * Overwritten by every getView call with that row's item, so it only holds the row most
	 * recently bound.
	 */
	private CameraData mCameraData;
	private Context mContext;
	
	public interface OnCameraListSelectedListener {
		/**
		 * The position indexes the adapter's current list, which depends on the filter mode, so
		 * the receiver must read the same DataController list.
		 */
		public void onCameraListSelected(int position);
	}
	
	public interface OnLoadLiveListListener {
		public void onLoadLiveListFailed(String errorMessage);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
		
		// The activity is checked once per attach; one that lacks either interface fails here, not
		// later on a click or an error.
		try {
			mCameraListSelectedCallback = (OnCameraListSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCameraListSelectedListener");
		}
		
		try {
			mOnLoadLiveListCallback = (OnLoadLiveListListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLoadLiveListListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.list_view, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		
		// The instance survives configuration changes, so the adapter, cache and callbacks persist
		// and the loader is not recreated.
		setRetainInstance(true);
		mContext = getActivity().getApplicationContext();
		mImageCacheManager = new ImageCacheManager(mContext);
		mSharedPrefs = new SharedPrefs(mContext);
		
		// With the default-tab setting checked no dialog is shown; hide still runs so a dialog
		// left over from an earlier attach is removed.
		if (mSharedPrefs.isDefaultTabSettingChecked()) {
			hideProgressDialog();
		} else {
			showProgressDialog();
		}
		
		// Initialize loader
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.d(TAG, "onListItemClick");
		
		mCameraListSelectedCallback.onCameraListSelected(position);
	}
	
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader");
		// Its result is Void; data reaches the UI only through DataController's lists, which
		// onLoadFinished reads.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

			@Override
			public Void loadInBackground() {
				// Download list data from API.
				try {
					DataController.getInstance(mContext).clearLists();
					ApiCalls.loadLiveListData(mContext);
				} catch (final Exception e) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mOnLoadLiveListCallback.onLoadLiveListFailed(e.getMessage());
						}
					});
				}
				return null;
			}
			
		};
		// The loader has no cached result, so forceLoad is needed or nothing would start.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		Log.d(TAG, "onLoadFinished");
		
		hideProgressDialog();
		setListAdapter();
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		Log.d(TAG, "onLoaderReset");
	}
	
	/**
	 * Shows the dialog before restarting loader 0, which discards the old loader and calls
	 * onCreateLoader again; onLoadFinished hides the dialog once the new download ends.
	 */
	public void restartLoader() {
		Log.d(TAG, "restartLoader");
		showProgressDialog();
		getListView().invalidateViews();
		getLoaderManager().restartLoader(0, null, LiveListFragment.this);
	}
	
	public void filterList() {
		Log.d(TAG, "filterList");
		setListAdapter();
	}
	
	private void setListAdapter() {
		Log.d(TAG, "setListAdapter");
		// A filter mode outside these three cases leaves the previous adapter, possibly null, in
		// place.
		switch (DataController.getInstance(mContext).getFilterMode()) {
			case ALL:
				mAlphabeticalAdapter = new AlphabeticalAdapter(mContext, R.layout.list_row_item, DataController.getInstance(mContext).getAllCameraList());
				Log.d(TAG, "Camera Count: " + DataController.getInstance(mContext).getAllCameraList().size());
				break;
			case UNLOCKED:
				mAlphabeticalAdapter = new AlphabeticalAdapter(mContext, R.layout.list_row_item, DataController.getInstance(mContext).getUnlockedCameraList());
				Log.d(TAG, "Camera Count: " + DataController.getInstance(mContext).getUnlockedCameraList().size());
				break;
			case PAN_TILT:
				mAlphabeticalAdapter = new AlphabeticalAdapter(mContext, R.layout.list_row_item, DataController.getInstance(mContext).getPanTiltCameraList());
				Log.d(TAG, "Camera Count: " + DataController.getInstance(mContext).getPanTiltCameraList().size());
				break;
		}
		setListAdapter(mAlphabeticalAdapter);
	}
	
	/**
	 * Backs the list's fast-scroll index: each section is an upper-cased first letter, mapped to
	 * the first position whose name starts with it.
	 */
	class AlphabeticalAdapter extends ArrayAdapter<CameraData> implements SectionIndexer {
		private String[] mSections;
		private HashMap<String, Integer> mAlphaIndexer;
		private List<CameraData> items;
		
		public AlphabeticalAdapter(Context c, int resource, List<CameraData> data) {
			super(c, resource, data);
			this.items = data;
			this.mAlphaIndexer = new HashMap<String, Integer>();
			
			// Initialize indexer hash map
			for (int i=0; i<data.size(); i++) {
				String s = data.get(i).getCameraName().substring(0, 1).toUpperCase();
				if (!mAlphaIndexer.containsKey(s)) {
					mAlphaIndexer.put(s, i);
				}
			}
			
			Set<String> sectionLetters = mAlphaIndexer.keySet();
			
			// Create a list from the set to sort
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Natural String order, so sections run in character-code order, with digits before
			// letters. For the example this gives ["A", "B"].
			Collections.sort(sectionList);
			
			mSections = new String[sectionList.size()];
			
			for (int i=0; i<sectionList.size(); i++) {
				mSections[i] = sectionList.get(i);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycled rows reuse the ViewHolder in their tag, so findViewById runs only when a
			// row is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_row_item, null);
				holder = new ViewHolder();
				holder.row = (LinearLayout) convertView.findViewById(R.id.listRow);
				holder.txtViewCameraName = (TextView) convertView.findViewById(R.id.text);
				holder.imageViewCameraType = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			mCameraData = items.get(position);
			holder.txtViewCameraName.setText(mCameraData.getCameraName());
			
			// A camera type outside these four cases keeps whatever icon the recycled row last
			// showed.
			switch (Utils.getCameraType(mCameraData)) {
			case UNLOCKED:
				holder.imageViewCameraType.setImageDrawable(mImageCacheManager.getDrawable(R.drawable.ic_unlocked));
				break;
			case LOCKED:
				holder.imageViewCameraType.setImageDrawable(mImageCacheManager.getDrawable(R.drawable.ic_locked));
				break;
			case PAN_TILT_UNLOCKED:
				holder.imageViewCameraType.setImageDrawable(mImageCacheManager.getDrawable(R.drawable.ic_ptz_unlocked));
				break;
			case PAN_TILT_LOCKED:
				holder.imageViewCameraType.setImageDrawable(mImageCacheManager.getDrawable(R.drawable.ic_ptz_locked));
				break;
			}
			
			return convertView;
		}
		
		@Override
		public int getPositionForSection(int section) {
			Log.d(TAG, "getPositionForSection");
			// Section 1 in the example is "B", so this returns 2. The section must be within
			// mSections or the lookup throws.
			return mAlphaIndexer.get(mSections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.d(TAG, "getSectionForPosition");
			// The section of the letter that the camera's name starts with
			return Arrays.asList(mSections).indexOf(items.get(position).getCameraName().substring(0, 1).toUpperCase());
		}

		@Override
		public Object[] getSections() {
			Log.d(TAG, "getSections");
			return mSections;
		}
	}
	
	static class ViewHolder {
		LinearLayout row;
		TextView txtViewCameraName;
		ImageView imageViewCameraType;
	}

	/**
	 * Any existing "progressDialog" is removed in the same transaction as the new one is shown, so
	 * at most one stays under that tag; show commits the transaction.
	 */
	private void showProgressDialog() {
		Log.d(TAG, "showProgressDialog");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("progressDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.show(ft, "progressDialog");
	}
	
	private void hideProgressDialog() {
		Log.d(TAG, "hideProgressDialog");
		// Posted to the main thread so the removal runs after the current callback returns, even
		// when called from onLoadFinished or onActivityCreated.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag(
						"progressDialog");
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}
		});
		
	}
}
