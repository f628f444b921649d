/*
 * Shows a list of nearby places for the device's current position and returns the one the user
 * picks to the calling activity. onCreate shows a loading dialog and starts location updates. The
 * first non-null fix is stored, updates are stopped, and a
 * "/ttmail/IMailModule/getLocationPoiList" command is sent. Its result is posted to the handler,
 * which fills the list and dismisses the dialog. A second header lets the user filter the loaded
 * places by text, and every list and view change goes through the handler.
 */
package com.hs.ttmail.ui.style;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.ui.adapter.LBSAdapter;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.util.ListViewUtility;
import com.hs.ttmail.util.map.LocationListenerProxy;
import com.hs.ttmail.vo.LocaltionVo;
import com.mapabc.mapapi.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

public class LBSSearchResultActivity extends BaseActivity  implements LocationListener {
	private EditText searchEditText;
	private ListView lbsListView;
	/**
	 * Full, unfiltered result of the last successful query; filtering reads it and cancel/clear
	 * restore it, but only GET_LOCAL_LIST_SUCC replaces it.
	 */
	private List<LocaltionVo> list = new ArrayList<LocaltionVo>();
	private LBSAdapter adapter;
	private Location location;
	private LinearLayout header2 ;
	private MobileHeader header;
	private View listTopView;
	private View listHeadView;
	private Button editTextButton;
	private final static float mLocationUpdateMinDistance = 300;
	/**
	 * 10 * 1000 = 10000, passed with the minimum distance to startListening as the update
	 * thresholds.
	 */
	private final static long mLocationUpdateMinTime = 10 * 1000;
	private final static int GET_CURRENT_LOCAL_FAILED = 2;
	private final static int GET_LOCAL_LIST_SUCC = 3;
	private final static int RESET_LIST_VIEW=5;
	private final static int SHOW_SOFT_INPUT=6;
	private final static int HIDDEN_SOFT_INPUT=7;
	private  LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity;
	 * command callbacks post here so that views are touched only from that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HIDDEN_SOFT_INPUT:
					listHeadView.requestFocus();
					listHeadView.setFocusable(true);
					listHeadView.setFocusableInTouchMode(true);
					hiddenKeyboard();
					break;
				case SHOW_SOFT_INPUT:
					searchEditText.requestFocus();
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				case RESET_LIST_VIEW:
					// Shows the given list without assigning it to list, so the unfiltered results
					// survive any number of filter passes.
					List<LocaltionVo> tempList=(List<LocaltionVo>) msg.obj;
					adapter=new LBSAdapter(LBSSearchResultActivity.this, tempList);
					lbsListView.setAdapter(adapter);
					ListViewUtility.setListViewHeightBasedOnChildren(lbsListView);
					// falls through: the loading dialog is dismissed as well
				case GET_CURRENT_LOCAL_FAILED:
					ProgressDialogUtil.dismiss(LBSSearchResultActivity.this);
					break;
				case GET_LOCAL_LIST_SUCC:
					// Unlike RESET_LIST_VIEW, this replaces the base list that getMatchList
					// filters and that cancel/clear restore.
					list=(List<LocaltionVo>) msg.obj;
					adapter=new LBSAdapter(LBSSearchResultActivity.this, list);
					lbsListView.setAdapter(adapter);
					ListViewUtility.setListViewHeightBasedOnChildren(lbsListView);
					ProgressDialogUtil.dismiss(LBSSearchResultActivity.this);
					break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lbs_search_result_activity);
		initHeader();
		initListView();
		// The dialog must be up before location starts, because a failed start posts
		// GET_CURRENT_LOCAL_FAILED, which dismisses it at once.
		showLoading();
		if (!enableMyLocation()) {
			handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
		}
	}
	@Override
	public void finish() {
		// Stops location updates on every exit path, whether the back button, an item pick or the
		// header button, so the listener does not outlive the screen.
		disableMyLocation();
		super.finish();
	}
	private void getCurrentLocal() {
		if(mLocationListener==null){
			mLocationListener = new LocationListenerProxy(locationManager);
			if(!mLocationListener.startListening(LBSSearchResultActivity.this,
					mLocationUpdateMinTime,mLocationUpdateMinDistance)){
				handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
			}
		}
	}
	
	/**
	 * Builds a new LocationManagerProxy on each call, but starts listening only when no listener
	 * exists; if one already exists, it returns true without starting anything.
	 */
	public boolean enableMyLocation() {
		boolean started=true;
		locationManager = new LocationManagerProxy(this, getString(R.string.maps_api_key));
		if(mLocationListener==null){
			mLocationListener = new LocationListenerProxy(locationManager);
			started = mLocationListener.startListening(LBSSearchResultActivity.this,
					mLocationUpdateMinTime,mLocationUpdateMinDistance);
		}
		return started;
	}

	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		// Clearing the field lets a later enableMyLocation start a fresh listener.
		mLocationListener = null;
	}
	
	private void showLoading(){
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancels every command whose path matches this pattern, which includes the
				// pending POI query.
				CommandCenter.getInstance()
				.cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}
	
	
	private void initListView(){
		lbsListView=(ListView)findViewById(R.id.lbs_listview);
		listTopView=findViewById(R.id.listTopView);
		listHeadView=findViewById(R.id.lbs_edit_layout_id);
		lbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's own list is used, so position maps to the visible row whether the
				// list is filtered or not. The item's coordinates are then overwritten with the
				// device fix stored by onLocationChanged.
				LocaltionVo selectVo=adapter.getList().get(position);
				Intent intent=new Intent();
				selectVo.setLongitude(location.getLongitude());
				selectVo.setLatitude(location.getLatitude());
				intent.putExtra("LocaltionVo", selectVo);
				setResult(39,intent);
				finish();
			}
		});
		listTopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping the overlay shown during a search leaves search mode on finger-up.
				// Returning true consumes every touch, so the list underneath gets none while the
				// overlay is visible.
				int action=event.getAction();
				if(action==MotionEvent.ACTION_UP){
					listTopView.setVisibility(View.GONE);
					header.setVisibility(View.VISIBLE);
					listHeadView.setVisibility(View.VISIBLE);
					header2.setVisibility(View.GONE);
					handler.sendEmptyMessage(HIDDEN_SOFT_INPUT);
				}
				return true;
			}
		});
		// Enters search mode: swaps the normal header for the search header, shows the touch
		// overlay and asks for the keyboard.
		Button button=(Button)listHeadView.findViewById(R.id.search_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				header.setVisibility(View.GONE);
				listHeadView.setVisibility(View.GONE);
				header2.setVisibility(View.VISIBLE);
				listTopView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(SHOW_SOFT_INPUT);
			}
		});
	}
	
	private void initHeader(){
		header2  = (LinearLayout)findViewById(R.id.mobile_header_2);
		searchEditText = (EditText)header2.findViewById(R.id.search_edit);
		Button cancelButton=(Button)header2.findViewById(R.id.cancel_btn);
		editTextButton=(Button)header2.findViewById(R.id.edit_del_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				header.setVisibility(View.VISIBLE);
				header2.setVisibility(View.GONE);
				listTopView.setVisibility(View.GONE);
				listHeadView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(HIDDEN_SOFT_INPUT);
				// Leaving search mode always restores the full result list, whatever filter was
				// typed.
				sendMessage(list,RESET_LIST_VIEW);
			}
		});
		editTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which resets the list again; the
				// explicit reset here makes no difference to the outcome.
				searchEditText.setText("");
				sendMessage(list,RESET_LIST_VIEW);
				listTopView.setVisibility(View.VISIBLE);
			}
		});
		searchEditText.setOnKeyListener(new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				// Consumes Enter on key-down, so the single-line search box never acts on it; all
				// other keys pass through.
				return ( action == KeyEvent.ACTION_DOWN &&	keyCode == KeyEvent.KEYCODE_ENTER);
			}
		});
		searchEditText.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text=s.toString();
				// Whitespace-only input counts as empty: "  " becomes "" after removing \s, so the
				// full list is shown and the clear button is hidden.
				if(text==null||"".equals(text.replaceAll("\\s", ""))){
					sendMessage(list,RESET_LIST_VIEW);
					listTopView.setVisibility(View.VISIBLE);
					editTextButton.setVisibility(View.GONE);
					return ;
				}
				editTextButton.setVisibility(View.VISIBLE);
				List<LocaltionVo> matchList=getMatchList(text);
				// With no match, the full list is shown again with the overlay, rather than an
				// empty list.
				if(matchList==null||matchList.isEmpty()){
					sendMessage(list,RESET_LIST_VIEW);
					listTopView.setVisibility(View.VISIBLE);
					return;
				}
				sendMessage(matchList,RESET_LIST_VIEW);
				listTopView.setVisibility(View.GONE);
			}
		});
		// The search header starts hidden; the search button reveals it.
		header2.setVisibility(View.GONE);
		header = (MobileHeader)findViewById(R.id.mobile_header);
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
        header.setLeftButtonText(getResources().getString(R.string.dialog_edittext_cancel));
        header.setLeftButtonMarging(10, 0, 0, 0);
        header.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        header.setTitleText( getResources().getString(R.string.lbs_search_result_title));
        header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}
	
	/**
	 * Does a case-sensitive substring match on address or name, in the base list's order. "Park"
	 * matches "Central Park" but not "central park". It returns an empty list when nothing has
	 * been loaded yet.
	 */
	public List<LocaltionVo> getMatchList(String match){
		List<LocaltionVo> mathList=new ArrayList<LocaltionVo>();
		if(list==null||list.isEmpty()){
			return mathList;
		}
		for (LocaltionVo vo:list) {
			if(vo.getAddress().contains(match)||vo.getName().contains(match)){
				mathList.add(vo);
			}
		}
		return mathList;
	}

	@Override
	public void onLocationChanged(Location location) {
		if(location!=null){
			// Stored for the item click, which copies these coordinates into the chosen place.
			this.location=location;
			getLocationList(location);
		}else{
			handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
		}
	}
	private void getLocationList(Location location) {
		// Listening stops at the first fix, so one screen sends only one query, and later movement
		// does not refresh the list.
		disableMyLocation();
		getLocationListByThread(location);
	}
	/**
	 * Blocking variant of the query: it runs the command on the calling thread and treats a null
	 * or empty result as a failure.
	 */
	private void getLocationListByCurrentThread(Location location){
		try {
			List<LocaltionVo> list =
				(List<LocaltionVo>)CommandCenter.getInstance().executeCommand(
						"/ttmail/IMailModule/getLocationPoiList",location.getLongitude(), location.getLatitude(),20,500);
			if(list==null||list.isEmpty()){
				handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
				return ;
			}
			Message msg=handler.obtainMessage();
			msg.what=GET_LOCAL_LIST_SUCC;
			msg.obj=list;
			handler.sendMessage(msg);
			
		} catch (TTException e) {
			handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
			e.printStackTrace();
		}
	}
	private void getLocationListByThread(Location location){
		// The same command path and arguments are sent asynchronously. On Success, the result is
		// posted as is, with no emptiness check, and it replaces list. On Failed, the failure
		// message is posted. Other result types post nothing.
		Command command = Command.create("/ttmail/IMailModule/getLocationPoiList", location.getLongitude(), location.getLatitude(),20,500);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success: {
					List<LocaltionVo> tempList=(List<LocaltionVo>)result.getResult();
					Message msg=handler.obtainMessage();
					msg.what=GET_LOCAL_LIST_SUCC;
					msg.obj=tempList;
					handler.sendMessage(msg);
					break;
				}
				case Failed: 
					handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
					break;
				default:
					break;
				}
			}	
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			// A send failure is reported like a failed query, so the loading dialog is dismissed.
			handler.sendEmptyMessage(GET_CURRENT_LOCAL_FAILED);
			e.printStackTrace();
		}
	}

	/**
	 * Provider status and enable/disable events are ignored; only fixes arriving through
	 * onLocationChanged matter.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	/**
	 * Wraps the list as the message object so the handler can cast it back in RESET_LIST_VIEW or
	 * GET_LOCAL_LIST_SUCC.
	 */
	private void sendMessage(List<LocaltionVo> list,int what) {
		Message msg=handler.obtainMessage();
		msg.what=what;
		msg.obj=list;
		handler.sendMessage(msg);
	}
	private void hiddenKeyboard(){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null. The resulting exception is
			// swallowed, and the keyboard is left as it is.
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		
	}
}
