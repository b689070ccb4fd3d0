package com.lanvirel.mywebcam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvirel.mywebcam.asynctasks.GetBroadcasterSettingAsyncTask;
import com.lanvirel.mywebcam.asynctasks.LoginAsyncTask;
import com.lanvirel.mywebcam.asynctasks.MyCamsLoginAsyncTask;
import com.lanvirel.mywebcam.asynctasks.ParseBroadcasterListAsyncTask;
import com.lanvirel.mywebcam.asynctasks.PasswordLoginAsyncTask;
import com.lanvirel.mywebcam.fragments.ErrorDialogFragment;
import com.lanvirel.mywebcam.fragments.InfoDialogFragment;
import com.lanvirel.mywebcam.fragments.LiveListFragment;
import com.lanvirel.mywebcam.fragments.MyCamsFragment;
import com.lanvirel.mywebcam.fragments.PasswordDialogFragment;
import com.lanvirel.mywebcam.fragments.ProgressDialogFragment;
import com.lanvirel.mywebcam.fragments.SettingsFragment;
import com.lanvirel.mywebcam.model.CameraData;
import com.lanvirel.mywebcam.model.DataController;
import com.lanvirel.mywebcam.utilities.Constants;
import com.lanvirel.mywebcam.utilities.SharedPrefs;
import com.lanvirel.mywebcam.utilities.TabsAdapter;
import com.lanvirel.mywebcam.utilities.Utils;

public class ActionBarTabsPager extends SherlockFragmentActivity implements TabsAdapter.OnTabChangedListener,
																			LiveListFragment.OnCameraListSelectedListener, 
																			LiveListFragment.OnLoadLiveListListener, 
																			MyCamsFragment.OnVerifyLoginDetailsListener,
																			PasswordDialogFragment.OnPasswordDialogListener,
																			ErrorDialogFragment.OnErrorDialogListener,
																			PasswordLoginAsyncTask.OnPasswordLoginListener,
																			InfoDialogFragment.OnInfoDialogListener, 
																			LoginAsyncTask.OnLoginListener,
																			MyCamsLoginAsyncTask.OnMyCamsLoginListener,
																			ParseBroadcasterListAsyncTask.OnParseBroadcasterListListener,
																			GetBroadcasterSettingAsyncTask.OnGetSettingsListener{

	private static final String TAG = ActionBarTabsPager.class.getSimpleName();
	/** 
	 *  This is the ActionBar tabs pager. It is set up to give the user access to the 3 tabs (Live
	 *  List, My Cams and Settings) via swipe gestures and the ActionBars tab indicators.
	 *  
	 *  The swipe gestures are implemented using a ViewPager and the tab indicators are handled by 
	 *  the ActionBar.
	 * 
	 *  **********************************************************************
	 *  ************************* ActionBar Fragment tag ******************** 
	 *  **********************************************************************
	 *	The fragments of the pager are looked up by a tag built from this prefix,
	 *  the ViewPager container resource ID and the tab index.
	 */
	/** Fragment tag prefix for each fragment within the pager */
	private static final String PAGER_ADAPTER_ID = "android:switcher:";
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private Intent mBrowserIntent;
	/** LiveList from server used for LiveView page scrolling */
	private String[] mCameralist;
	/** This is used to filter and refresh the LiveList according to the 
	 *  filter mode (i.e. All cams, Unlocked cams and Pan/Tilt cams) */
	private LiveListFragment mLiveListFragment;
	/** This is used to read the check status of the PanTilt and 
	 *  DefaultTab checkboxes when menu_save is clicked. */ 
	private SettingsFragment mSettingsFragment;
	/** The MyCams tab fragment */
	private MyCamsFragment mMyCamsFragment;
	/** This CameraData object is used by the Login AsyncTasks (i.e. PasswordLoginAsyncTask
	 *  and LoginAsyncTask). */
	private CameraData mCameraData;
	/** Handler used to schedule hiding dialogs and cancelling AsyncTasks. */
	private final Handler mHandler = new Handler();
	/** Filter menu items (i.e. All Cams, Unlocked Cams, Pan/Tilt Cams) */
	private final String[] mFilterItems = new String[] {"All Cams","Unlocked Cams","Pan/Tilt Cams"};
	/** Menu item id of the filter menu items */
	private final int MENU_FILTER_ITEMS = -1;
	/** Saved Pan/Tilt and Default tab check states and MyCams login details */
	private SharedPrefs mSharedPrefs;
	/** AsyncTask for logging in to the selected camera */
	private LoginAsyncTask mLoginAsyncTask;
	/** AsyncTask for logging in to MyCams */
	private MyCamsLoginAsyncTask mMyCamsLoginAsyncTask;
	/** AsyncTask for handling login when a locked camera entry is selected */
	private PasswordLoginAsyncTask mPasswordLoginAsyncTask;
	/** AsyncTask for handling the parsing of the broadcaster list when there is only one */
	private ParseBroadcasterListAsyncTask mParseBroadcasterAsyncTask;
	/** AsyncTask used to get the broadcaster settings (showOnLiveList, PasswordProtect) */
	private GetBroadcasterSettingAsyncTask mGetBroadcasterSettingAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		final  ActionBar ab;
		setContentView(R.layout.main);
		// Set up the ViewPager
		mViewPager = (ViewPager)this.findViewById(R.id.pager);
		// Three tabs with a limit of 2 keeps every page alive, so findFragmentByTag can still
		// reach the LiveList and Settings fragments from any tab.
		mViewPager.setOffscreenPageLimit(2);  // set to menu page limit so fragments state is retained for smooth tab switching
		// Set up the ActionBar
		ab = this.getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		// Set up the TabsAdapter which is extended from Fragment Pager Adapter
        mTabsAdapter = new TabsAdapter(this, mViewPager);
        mTabsAdapter.addTab(ab.newTab().setIcon(R.drawable.ic_live_list_tab), LiveListFragment.class, null);
        mTabsAdapter.addTab(ab.newTab().setIcon(R.drawable.ic_my_cam_tab), MyCamsFragment.class, null);
        mTabsAdapter.addTab(ab.newTab().setIcon(R.drawable.ic_settings_tab), SettingsFragment.class, null);
        mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/help/android/index.html"));
        mSharedPrefs = new SharedPrefs(this.getApplicationContext());
        
        // Open the My Cams tab if it is set as the default tab
        if (mSharedPrefs.isDefaultTabSettingChecked()){
        	// Index 1 is the MyCams tab, the second one added below.
        	mViewPager.setCurrentItem(1);
        	hideProgressDialog();
        }
        // Every new pager starts logged out of MyCams; only onMyCamsLoginSuccessful sets this back
        // to true.
        mSharedPrefs.setMyCamLoggedIn(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		/** Inflate the menu_tabs_pager menu and show the items for the selected tab */
		Log.d(TAG, "onCreateOptionsMenu");
		// Items start out as the menu resource defines them; the switch below shows only those for
		// the selected tab.
		this.getSupportMenuInflater().inflate(R.menu.menu_tabs_pager, menu);
		int selectedTab = getSupportActionBar().getSelectedNavigationIndex();
		
		switch (selectedTab){
		case 0: // LiveList Tab
			MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
			menuItemRefresh.setVisible(true);
			// Adds the "All Cams, Unlocked Cams, Pan/Tilt Cams" filter menu items.
			for (String filterItem : this.mFilterItems){
				// All three filter items share one id, so onOptionsItemSelected tells them apart
				// by title alone.
				menu.add(Menu.NONE, MENU_FILTER_ITEMS, Menu.NONE, filterItem);
			}
			break;
			
		case 1: // MyCams Tab
			break;
			
		case 2: // Settings Tab
			MenuItem menuItemSave = menu.findItem(R.id.menu_save);
			MenuItem menuItemHelp = menu.findItem(R.id.menu_help);
			menuItemSave.setVisible(true);
			menuItemHelp.setVisible(true);
			break;
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/** Method called when a menu item in the overflow menu is selected*/
		Log.d(TAG, "onOptionsItemSelected");
		
		// This is looked up again on every selection because the fragment instance can change; it
		// depends on the tag format from getFragmentTagForIndex.
		mLiveListFragment = (LiveListFragment)this.getSupportFragmentManager().findFragmentByTag(getFragmentTagForIndex(0));
		
		switch (item.getItemId()){
	    case android.R.id.home:
	    	this.finish();
	        return true;
	        
		case MENU_FILTER_ITEMS: 
			// The titles must match mFilterItems exactly, since the id gives no other way to tell
			// the items apart.
			if (item.getTitle().equals(mFilterItems[0])){
				DataController.getInstance(this.getApplicationContext()).setFilterMode(Constants.FilterMode.ALL);
			}
			else if (item.getTitle().equals(mFilterItems[1])){
				DataController.getInstance(this.getApplicationContext()).setFilterMode(Constants.FilterMode.UNLOCKED);
			}
			else if (item.getTitle().equals(mFilterItems[2])){
				DataController.getInstance(this.getApplicationContext()).setFilterMode(Constants.FilterMode.PAN_TILT);
			}
			// Update the list
			mLiveListFragment.filterList();
			break;
			
		case R.id.menu_refresh:
			mLiveListFragment.restartLoader();
			break;
			
		case R.id.menu_save:
			// Save the state of the check boxes
			mSharedPrefs.setPanTiltSetting(mSettingsFragment.getPanTiltSettingCheckedState());
			mSharedPrefs.setDefaultTabSetting(mSettingsFragment.getDefaultTabSettingCheckedState());
			showInfoDialog("Save Settings", "Your settings have been saved.");
			break;
			
		case R.id.menu_help:
			this.startActivity(mBrowserIntent);
			break;
		}
	
		return true;
	}
	
	@Override
	public void onTabChanged(){
		/** Method called when a tab is selected */
		Log.d(TAG, "onTabChanged");
		// Rebuilding the menu here is what swaps the per-tab items in onCreateOptionsMenu.
		this.invalidateOptionsMenu(); // Redraws the menu items, calls onCreateOptionsMenu() of the activity
		int selectedTab = this.getSupportActionBar().getSelectedNavigationIndex();
		
		switch (selectedTab){
		case 0: // LiveList tab is selected
			this.setTitle("Live List");
			hideSoftKeyboard();
			break;
			
		case 1:	//MyCams tab is selected	
			this.setTitle("My Cams");
			// This is kept so later code can reach the MyCams form after the tab has been shown at
			// least once.
			mMyCamsFragment = (MyCamsFragment)this.getSupportFragmentManager().findFragmentByTag(getFragmentTagForIndex(1));
			break;
			
		case 2:	// Settings tab is selected
			this.setTitle("Settings");
			hideSoftKeyboard();
			// Get the Default tab settings form
			mSettingsFragment = (SettingsFragment)this.getSupportFragmentManager().findFragmentByTag(getFragmentTagForIndex(2));
			// The form is refreshed on every visit so it reflects the saved preferences.
			mSettingsFragment.updateFormFields();
			break;
		}
	}

	@Override
	public void onCameraListSelected(int position){
		/** Method called when a camera entry is selected on the LiveList */
		Log.d(TAG, "onCameraListSelected");
		// A choice on the Live List is not a My Cams login
		mSharedPrefs.setMyCamLoggedIn(false);
		// Get the current camera list selected
		switch (DataController.getInstance(this.getApplicationContext()).getFilterMode())
		{
		case ALL:
			// The position refers to the list as currently filtered, so the lookup must use the
			// same filter mode the list was drawn with.
			mCameraData = DataController.getInstance(this.getApplicationContext()).getCameraDataAtIndex(position);
			break;
		case UNLOCKED:
			mCameraData = DataController.getInstance(this.getApplicationContext()).getUnlockedCameraDataAtIndex(position);
			break;
		case PAN_TILT:
			mCameraData = DataController.getInstance(this.getApplicationContext()).getPanTiltCameraDataAtIndex(position);
			break;
		}

		// Locked cameras need a password check first; the login then continues from
		// onPasswordLoginSuccessful.
		if (mCameraData.isLocked()){	// Show password dialog
			showPasswordDialog(mCameraData.getCameraName(), "Login", "Cancel", mCameraData.isPanTilt());
		}
		else{	// Start the login async task with the current camera
			showProgressDialog();
			startLoginAsyncTask(mCameraData);
		}
	}
	
	@Override
	public void onLoadLiveListFailed(String failMessage){
		/** This is a callback method from the LiveListFragment */
		Log.d(TAG, "onLoadLiveListFailed");
		showErrorDialog("Load Live List Failed", failMessage);
	}
	
	@Override
	public void onValidLoginDetails(String myCamsUsername, String myCamsPassword, boolean savePassword){
		/** This is a callback method from the MyCamsFragment, called when the 
		 *  entered login details are valid. 
		 *  It starts the MyCamsLoginAsyncTask and saves the login details.
		 */
		Log.d(TAG, "onValidLoginDetails");
		showProgressDialog();
		// The credentials are stored in DataController before the task starts, so later steps can
		// read them.
		setUsernameAndPassword(myCamsUsername, myCamsPassword);
		startMyCamsLoginAsyncTask(myCamsUsername, myCamsPassword);
		// The details are saved before the result is known, so failed logins are saved as well.
		mSharedPrefs.saveMyCamsLoginDetails(myCamsUsername, myCamsPassword, savePassword);
	}
	
	@Override
	public void onInvalidLoginDetails(){
		/** This is a callback method from the MyCamsFragment, called when the 
		 *  entered login details are not valid. It shows an error dialog 
		 *  explaining to the user that their login details are not correct */
		Log.d(TAG, "onInvalidLoginDetails");
		showErrorDialog("Invalid Details", "Please enter a valid username and password.");
	}
	
	@Override
	public void onCancelPasswordDialog(){
		/** This is a callback method from the PasswordDialogFragment, which is 
		 *  called when the "cancel" button is clicked on the PasswordDialog 
		 *  fragment. It just hides the password dialog */
		Log.d(TAG, "onCancelPasswordDialog");
		hidePasswordDialog();
	}
	
	@Override
	public void onOkPasswordDialog(String enteredPassword){
		/** This is a callback method from the PasswordDialogFragment, which is 
		 *  called when the "ok" button is clicked on the PasswordDialog 
		 *  fragment. It starts the password login if a password was entered */
		Log.d(TAG, "onOkPasswordDialog");
		// A password that is only whitespace would pass this check, but it is trimmed before use.
		if (Utils.isNotEmpty(enteredPassword)){ // One or more characters has been typed in the password field
			showProgressDialog();
			startPasswordLoginAsyncTask(enteredPassword.trim());
		}
		else // No character has been typed in the password field
		{
			showErrorDialog("Invalid Password", "Please enter a valid password.");
		}	
	}
	
	@Override
	public void onPasswordLoginSuccessful(String password){
		/** This is a callback method from the PasswordLoginAsyncTask, called when 
		 *  the password was accepted. It stores the credentials and starts the login. */
		Log.d(TAG, "onPasswordLoginSuccessful");
		// The camera's own user name is paired with the password that was just accepted.
		setUsernameAndPassword(mCameraData.getUserName(),password);
		// This reuses the camera selected in onCameraListSelected.
		startLoginAsyncTask(mCameraData);
	}
	
	@Override
	public void onPasswordLoginFailed(){
		/** This is a callback method from the PasswordLoginAsyncTask, which failed 
		 *  to log in with the new password. */
		Log.d(TAG, "onPasswordLoginFailed");
		hideProgressDialog();
		cancelPasswordLoginAsyncTask();
		
		showErrorDialog("Login Failed", "Incorrect password, please re-enter.");
	}
	
	@Override
	public void onOkErrorDialog(){
		/** This is a callback method from the ErrorDialogFragment, which is 
		 *  called when the "ok" button is clicked on the ErrorDialog 
		 *  fragment. This just hides the error dialog */
		Log.d(TAG, "onOkErrorDialog");
		hideErrorDialog();
	}
	
	@Override
	public void onOkInfoDialog(){
		/** This is a callback method from the InfoDialogFragment and is called
		 *  when its OK button is pressed and releases the dialog. */
		Log.d(TAG, "onOkInfoDialog");
		hideInfoDialog();	
	}
	
	@Override
	public void onLoginWithCameraList(String[] cameralist){
		/** This is a callback method from the LoginAsyncTask. If the user logs in
		 *  successfully, it cancels the LoginAsyncTask and starts the LiveViewController. */
		Log.d(TAG, "onLoginLiveViewWithCameraList");
		// The list is kept for startLiveViewController, which runs later from the broadcaster
		// settings callback.
		mCameralist = cameralist;
		hideProgressDialog();
		cancelLoginAsyncTask();
		// After a My Cams login the live view is started from onGetBroadcasterSettingSuccess, so
		// that it carries the broadcaster's settings.
		if (mSharedPrefs.isMyCamLoggedIn()){
			startGetBroadcasterSettingsAsyncTask(mCameraData);
		}
		else{
			startLiveViewControllerFromLiveListSelection(cameralist);
		}
	}
	
	@Override
	public void onLogin(){
		/** This is a callback method from the LoginAsyncTask. If the user logs in
		 *  successfully, it cancels the LoginAsyncTask and starts the LiveViewController. */
		Log.d(TAG, "onLoginLiveView");
		// No camera list is passed in this case; LiveViewController gets only the CameraData.
		onLoginWithCameraList(null);
	}
	
	@Override
	public void onLoginFailed(String errorMessage){
		/** This is a callback method from the LoginAsyncTask and is called
		 *  if the users login details failed. */
		Log.d(TAG, "onLoginFailed");
		hideProgressDialog();
		cancelLoginAsyncTask();
		showErrorDialog("Login Failed", errorMessage);
	}
	
	@Override
	public void onMyCamsLoginSuccessful(String result){
		/** This is a callback method from the MyCamsLoginAsyncTask. If the user logs in
		 *  successfully, it cancels the MyCamsLoginAsyncTask. It then starts a new AsyncTask
		 *  to parse the broadcaster list if just one is returned, or a new Activity otherwise.*/
		Log.d(TAG, "onMyCamsLoginSuccessful");
		cancelMyCamsLoginAsyncTask();
		// Get the number of broadcaster lists returned
		String[] broadcasterList = Utils.split(result.trim(), "||");
		
		// The first part is not a broadcaster list, so more than 2 parts means at least two lists.
		if (broadcasterList.length > 2){
			// More than one broadcaster list has been return, so start a new Activity for the user to choose one
			hideProgressDialog();
			startBroadcasterViewController(broadcasterList);
		}
		else{
			// Just one broadcaster list has been return, so start a AsyncTask to parse it
			startParseBroadcasterAsyncTask(broadcasterList[1]);
		}
		// This is set on both paths, before the parse or the chosen broadcaster has finished.
		mSharedPrefs.setMyCamLoggedIn(true);
	}
	
	@Override
	public void onMyCamsLoginFailed(String errorMsg){
		/** This is a callback method from the MyCamsLoginAsyncTask and is called
		 *  if the users login details failed. */
		Log.d(TAG, "onMyCamsLoginFailed");
		hideProgressDialog();
		cancelMyCamsLoginAsyncTask();
		showErrorDialog("Login Failed", errorMsg);
	}
	
	@Override
	public void onParseBroadcasterListSuccessful(CameraData cameraData){
		/** This is a callback method from the ParseBroadcasterListAsyncTask and is called
		 *  if the broadcaster list is successfully parsed */
		Log.d(TAG, "onParseBroadcasterListComplete");
		cancelParseBroadcasterAsyncTask();
		// The parsed camera replaces the current one so that the login and LiveViewController both
		// use it.
		mCameraData = cameraData;
		startLoginAsyncTask(mCameraData);
	}
	
	@Override
	public void onParseBroadcasterFailed(String errorMsg){
		/** This is a callback method from the ParseBroadcasterListAsyncTask and is called
		 *  if the broadcaster list fails to be parsed */
		Log.d(TAG, "onParseBroadcasterFailed");
		hideProgressDialog();
		cancelParseBroadcasterAsyncTask();
		showErrorDialog("Login Failed", errorMsg);
	}

	@Override
	public void onBackPressed() {
	/** Called when back button is pressed. Here it is overridden to finish this activity. */
		Log.d(TAG, "onBackPressed");
		// This closes the activity directly instead of paging back through the tabs.
		this.finish();
	}
	
	/** ========================= Progress Dialog ==================================*/
	private void showProgressDialog(){
		Log.d(TAG, "showProgressDialog");
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // Any old dialog with the same tag is removed in the same transaction, so only one
        // progress dialog is shown at a time.
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag("progressDialog");
        if (prev != null) {
            ft.remove(prev);
        }
		DialogFragment newFragment = new ProgressDialogFragment();
		newFragment.show(ft, "progressDialog");
		}
	
	private void hideProgressDialog(){
		Log.d(TAG, "hideProgressDialog");
		// Schedule the hiding of the progress dialog on the handler
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				FragmentTransaction ft = ActionBarTabsPager.this.getSupportFragmentManager().beginTransaction();
		        Fragment prev = ActionBarTabsPager.this.getSupportFragmentManager().findFragmentByTag("progressDialog");
		        if (prev != null) {
		            // This removal is committed only when a dialog exists; with no dialog the
		            // empty transaction is never committed.
		            ft.remove(prev).commit();
		        }
			}
		});
	}
	
	/** ========================= Password Dialog ==================================*/
	/** Displays a password dialog to allow the user enters a password */
	private void showPasswordDialog(String cameraName, String positiveBtnText, String negativeBtnText, boolean isPanTilt){
		Log.d(TAG, "showPasswordDialog");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("passwordDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The dialog takes the camera name and button labels from the caller; the Pan/Tilt flag is
        // passed through unchanged.
        DialogFragment passwordDialogFragment = PasswordDialogFragment.newInstance(cameraName, positiveBtnText, negativeBtnText, isPanTilt);
        passwordDialogFragment.show(ft, "passwordDialog");
	}
	
	private void hidePasswordDialog(){
		Log.d(TAG, "hidePasswordDialog");
		// Schedule the hiding of the password dialog
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				FragmentTransaction ft = ActionBarTabsPager.this.getSupportFragmentManager().beginTransaction();
		        // This uses the same tag as showPasswordDialog; the two must stay in step.
		        Fragment prev = ActionBarTabsPager.this.getSupportFragmentManager().findFragmentByTag("passwordDialog");
		        if (prev != null) {
		            ft.remove(prev).commit();
		        }
			}
		});
	}
	
	/** ========================= Error Dialog ======================================*/
	private void showErrorDialog(String errorTitle, String errorMessage){
		Log.d(TAG, "showErrorDialog");
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // The tag must match the one used in hideErrorDialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("errorDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment errorDialog = ErrorDialogFragment.newInstance(errorTitle, errorMessage);
        errorDialog.show(ft, "errorDialog");
	}
	
	private void hideErrorDialog(){
		Log.d(TAG, "hideErrorDialog");
		// Schedule the hiding of the error dialog
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				FragmentTransaction ft = ActionBarTabsPager.this.getSupportFragmentManager().beginTransaction();
		        Fragment prev = ActionBarTabsPager.this.getSupportFragmentManager().findFragmentByTag("errorDialog");
		        if (prev != null) {
		            ft.remove(prev).commit();
		        }
			}
		});
		
	}

	/** ========================= Login AsyncTask ===================================*/
	private void startLoginAsyncTask(CameraData cameraData){
		Log.d(TAG, "startLoginAsyncTask");
		// A new task is created on every call because an AsyncTask can only be executed once.
		mLoginAsyncTask = new LoginAsyncTask(this, cameraData);
		mLoginAsyncTask.execute();
	}
	
	private void cancelLoginAsyncTask(){
		Log.d(TAG, "cancelLoginAsyncTask");
		// Schedule the cancelling of the login task if it is still running
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				if (mLoginAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					mLoginAsyncTask.cancel(true);
				}
			}
		});	
	}
	
	/** ========================= PasswordLogin AsyncTask ===========================*/
	private void startPasswordLoginAsyncTask(String password){
		Log.d(TAG, "startPasswordLoginAsyncTask");
		// This uses mCameraData, which was set by the last call to onCameraListSelected.
		mPasswordLoginAsyncTask = new PasswordLoginAsyncTask(this, mCameraData);
		mPasswordLoginAsyncTask.execute(password);
	}
	
	private void cancelPasswordLoginAsyncTask(){
		Log.d(TAG, "cancelPasswordLoginAsyncTask");
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				// This check requires that startPasswordLoginAsyncTask has already run and set the
				// field.
				if (mPasswordLoginAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					mPasswordLoginAsyncTask.cancel(true);
				}
			}
		});
	}

	/** ========================= Information Dialog ================================*/
	private void showInfoDialog(String infoTitle, String infoMessage){
		Log.d(TAG, "showInfoDialog");
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // The tag must match the one used in hideInfoDialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("infoDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment infoDialog = InfoDialogFragment.newInstance(infoTitle, infoMessage);
        infoDialog.show(ft, "infoDialog");
	}
	
	private void hideInfoDialog(){
		Log.d(TAG, "hideInfoDialog");
		// Schedule the hiding of the info dialog
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				FragmentTransaction ft = ActionBarTabsPager.this.getSupportFragmentManager().beginTransaction();
		        Fragment prev = ActionBarTabsPager.this.getSupportFragmentManager().findFragmentByTag("infoDialog");
		        if (prev != null) {
		            ft.remove(prev).commit();
		        }
			}
		});
	}
	
	/** ========================= MyCamsLogin AsyncTask =============================*/
	private void startMyCamsLoginAsyncTask(String user, String password){
		Log.d(TAG, "startMyCamsLoginAsyncTask");
		// A new task is created on each login because an AsyncTask can only be executed once.
		mMyCamsLoginAsyncTask = new MyCamsLoginAsyncTask(this, user, password);
		mMyCamsLoginAsyncTask.execute();
	}
	
	private void cancelMyCamsLoginAsyncTask(){
		Log.d(TAG, "cancelMyCamsLoginAsyncTask");
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				// This check requires that startMyCamsLoginAsyncTask has already run.
				if (mMyCamsLoginAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					mMyCamsLoginAsyncTask.cancel(true);
				}
			}
		});
	}
	
	/** =========================ParseBroadcasterList AsyncTask =======================*/
	private void startParseBroadcasterAsyncTask(String broadcaster){
		Log.d(TAG, "startParseBroadcasterAsyncTask");
		// The broadcaster string is passed to execute, not to the constructor.
		mParseBroadcasterAsyncTask = new ParseBroadcasterListAsyncTask(this);
		mParseBroadcasterAsyncTask.execute(broadcaster);
	}
	
	private void cancelParseBroadcasterAsyncTask(){
		Log.d(TAG, "cancelParseBroadcasterAsyncTask");
		mHandler.post(new Runnable(){
			@Override
			public void run(){
				// This check requires that startParseBroadcasterAsyncTask has already run.
				if (mParseBroadcasterAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					mParseBroadcasterAsyncTask.cancel(true);
				}
			}
		});
	}
	
	
	/** ======================== Start Activity ===================================*/
	private void setUsernameAndPassword(String username, String password){
		Log.d(TAG, "setUsernameAndPassword");
		// DataController is a per-application instance, so the values stay after this activity is
		// gone.
		DataController.getInstance(getApplicationContext()).setUsername(username);
		DataController.getInstance(getApplicationContext()).setPassword(password);
	}

	private void startLiveViewController(String[] cameralist, String cameraName, String showOnLiveList, String passwordProtect){
		Log.d(TAG, "startLiveViewController");
		// This carries the broadcaster settings as well as the camera and the list.
		Intent i = new Intent(this, LiveViewController.class);
		i.putExtra("CameraData", mCameraData);
		i.putExtra("CameraList", cameralist);
		i.putExtra("CameraName", cameraName);
		i.putExtra("ShowOnLiveList", showOnLiveList);
		i.putExtra("PasswordProtect", passwordProtect);
		startActivity(i);
	}
	
	private void startLiveViewControllerFromLiveListSelection(String[] cameralist){
		Log.d(TAG, "startLiveViewControllerFromLiveListSelection");
		Intent i = new Intent(this, LiveViewController.class);
		// The CameraList extra is null when the login produced no list.
		i.putExtra("CameraData", mCameraData);
		i.putExtra("CameraList", cameralist);
		startActivity(i);
	}
	
	private void startBroadcasterViewController(String[] broadcasters){
		Log.d(TAG, "startBroadcasterViewController");
		Intent i = new Intent(this, BroadcasterViewController.class);
		// mCameraData may still hold the last camera selected on the LiveList.
		i.putExtra("CameraData", mCameraData);
		i.putExtra("BroadcasterList", broadcasters);
		startActivity(i);
	}
	
	/** =================== Get the android tab fragment tag's ====================================*/
	private String getFragmentTagForIndex(int index){
		Log.d(TAG, "getFragmentTagForIndex");
		// This builds "android:switcher:" + pager id + ":" + index. For example, index 2 gives
		// "android:switcher:<pager id>:2", matching the tags FragmentPagerAdapter gives its pages.
		StringBuilder sb = new StringBuilder();
		sb.append(PAGER_ADAPTER_ID);
		sb.append(R.id.pager).append(":").append(index);
		return sb.toString();
	}
	
	public void hideSoftKeyboard(){
		/** Hides the soft keyboard if it's visible */
		Log.d(TAG, "hideSoftKeyboard");
		InputMethodManager imm = (InputMethodManager)getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The pager's window token is used because the keyboard may belong to any page inside it.
		imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
	}

	
	/** ================== Get the broadcaster settings from server ==============================*/
	private void startGetBroadcasterSettingsAsyncTask(CameraData cameraData){
		// Start the get broadcaster setting AsyncTask
		Log.d(TAG, "startGetBroadcasterAsyncTask");
		// The password comes from the saved MyCams details, not from DataController.
		String pass = mSharedPrefs.getMyCamsPassword();
		mGetBroadcasterSettingAsyncTask = new GetBroadcasterSettingAsyncTask(this, cameraData, pass);
		mGetBroadcasterSettingAsyncTask.execute();
	}

	@Override
	public void onGetBroadcasterSettingSuccess(String cameraName, String showOnLiveList, String passwordProtect) {
	/** Start the Live View activity with the broadcaster settings */
		Log.d(TAG, "Username : " + cameraName);
		// mCameralist is the list of the login that has just completed, and may be null.
		startLiveViewController(mCameralist, cameraName, showOnLiveList, passwordProtect);
		
	}

	@Override
	public void onGetBroadcasterSettingsFailed(String failString) {
	/** Called when the broadcaster settings could not be fetched; the progress dialog is already hidden */
		Log.d(TAG, "broadcast settings failure");
		showErrorDialog("Login Failed", failString);
	}

}
