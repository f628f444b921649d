/*
 * Shows the mails exchanged with one contact and lets the user switch to another contact by typing
 * a name. onCreate reads the contact id and display name from the intent, fills the views and runs
 * getSearchResult right away. getSearchResult sends a command whose callback fills the shared list
 * and passes the outcome to the handler, which updates the screen. Typing replaces the mail list
 * with contact suggestions, and tapping a suggestion sets a new key and queries again. The result
 * list, the suggestion list and the empty-result text are toggled so that no more than one of them
 * is visible at a time.
 */
package com.hs.ttmail.ui.style;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.ui.adapter.MailListAdapter;
import com.hs.ttmail.ui.util.AutoMatchAdapter;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 其它搜索界面的弹出页面
 */
public class TTMailSearchResultActivity extends BaseActivity {

	/**
	 * Holds the same list object as the app-wide TTMailApp.searchContactList, so clearing it in
	 * finish also empties the suggestion source.
	 */
	private List<ContactVo> ttAllContacts;
	/**
	 * Filled by the command callback and read by the mail adapter and the item click. It is
	 * cleared only when a non-empty result arrives, so an empty or failed search leaves the
	 * previous mails in it.
	 */
	private List<MailExtVo> list = new ArrayList<MailExtVo>();
	private ListView listview, searchListview;
	/**
	 * key is the contact user id sent in the command, and keyName is the text shown in the search
	 * box.
	 */
	private String key, keyName;
	private MailListAdapter adapter;
	private TextView noSearchTextView;
	//取得搜索结果
	private static final int GET_SEARCH_RESULT_SUCC = 1;
	//标题栏的取消按钮
	private Button searchBTN;
	private EditText searchEditText;
	//模糊匹配
	private AutoMatchAdapter<ContactVo> searchAdapter;
	private static final int GET_SEARCH_RESULT_FAIL = 2;
	private static final int HIDE_SOFTINPUT_FROMWINDOW = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttmail_search_result_activity);
		initView();
		getSearchResult();
	}

	private void initView(){
		Intent intent = getIntent();
		ttAllContacts = TTMailApp.searchContactList;
		key = intent.getStringExtra("key");
		keyName = intent.getStringExtra("keyName");
		listview = (ListView) findViewById(R.id.result_listview);
		searchListview = (ListView)findViewById(R.id.edit_result_listview);
		searchEditText = (EditText)findViewById(R.id.search_editText);
		searchEditText.setText(keyName);
		// Puts the cursor after the prefilled name.
		Selection.setSelection(searchEditText.getEditableText(), searchEditText.length());
		noSearchTextView = (TextView)findViewById(R.id.no_search_result);
		searchBTN = (Button)findViewById(R.id.search_result_btn);
		searchBTN.bringToFront();
		// The suggestion adapter gets the full contact list as its source.
		searchAdapter = new AutoMatchAdapter<ContactVo>(this,R.layout.new_mail_whisper_member_item1, ttAllContacts);
		searchListview.setAdapter(searchAdapter);
		searchListview.setVisibility(View.GONE);
		noSearchTextView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		initListener();
	}

	@Override
	public void finish() {
		// Empties the shared contact list when the screen closes, so the caller's list does not
		// stay filled after the search.
		if(TTMailApp.searchContactList!=null&&!TTMailApp.searchContactList.isEmpty()){
			TTMailApp.searchContactList.clear();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(searchAdapter!=null){
			searchAdapter.recyleBitmap();
		}
		super.onDestroy();
	}
	
	private void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.setClass(TTMailSearchResultActivity.this,TTMailDetailActivity.class);
				// The position indexes into list, which the mail adapter also displays.
				MailVo selectVo = list.get(position).getMail();
				intent.putExtra("Pmid", selectVo.getPmid());
				intent.putExtra("createrPhoneNum",selectVo.getAuthor().getPhoneNum());
				intent.putExtra("count", (list.get(position).getMcount()));
				intent.putExtra("dTime", (list.get(position).getDtime()));
				intent.putExtra("unRead", (list.get(position).getNewMc()));
				intent.putExtra("isStarMail", selectVo.isStarMail());
				intent.putExtra("isTrashMail", selectVo.isTrashMail());
				intent.putExtra("title", selectVo.getTitle());
				startActivity(intent);			
			}
		});
		searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter's own objects, not from ttAllContacts, because the
				// position refers to the matched suggestions.
				ContactVo selectedVo = searchAdapter.getmObjects().get(position);
				searchEditText.setText(selectedVo.getNickName());
				Selection.setSelection(searchEditText.getText(), searchEditText.getText().length());
				// A new key replaces the old one, and the query runs again with it.
				key = selectedVo.getContactUserId();
				getSearchResult();
				searchListview.setVisibility(View.GONE);
				noSearchTextView.setVisibility(View.GONE);
			}
		});
		
		searchBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = searchEditText.getText().toString();
				// The first tap clears a non-empty field, and a tap on an empty field closes the
				// screen. Clearing the text goes through afterTextChanged, which hides all three
				// views.
				if (content != null && !"".equals(content.trim())){
					searchEditText.setText("");
				}else{
					finish();
				}
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if(content != null && !"".equals(content)){
					searchListview.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					noSearchTextView.setVisibility(View.GONE);
					searchListview.bringToFront();
					searchListview.invalidate();
					// Passes the full contact list and the typed text to the adapter before it is
					// refreshed.
					searchAdapter.GetSame(ttAllContacts, content, searchListview);
					searchAdapter.notifyDataSetChanged();
				}else{
					searchListview.setVisibility(View.GONE);
					noSearchTextView.setVisibility(View.GONE);
					// With an empty box all three views are hidden, leaving a blank area until a
					// new result arrives.
					listview.setVisibility(View.GONE);
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void getSearchResult() {
		// Queries the mails between the current user and the contact in key.
		Command command = Command.create("/ttmail/IMailModule/getMailsBetween2Users",key, 0, 0);
		// The loading dialog is dismissed only by the SUCC or FAIL messages. Any other result
		// type, or a send error, leaves it open until the user cancels it.
		showLoading();
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					// The result is cast without a check to a list of MailExtVo.
					List<MailExtVo> tempList = (List)result.getResult();
					if(tempList!=null&&!tempList.isEmpty()){
						list.clear();
						list.addAll(tempList);
						// Screen updates are passed to the handler instead of being done here.
						handler.sendEmptyMessage(GET_SEARCH_RESULT_SUCC);
					}else{
						handler.sendEmptyMessage(GET_SEARCH_RESULT_FAIL);
					}
					break;
				case Failed:
					handler.sendEmptyMessage(GET_SEARCH_RESULT_FAIL);
					break;
				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			// The error is only printed, so no FAIL message is sent and the loading dialog stays
			// up.
			e.printStackTrace();
		}
	}

	/**
	 * A Handler made with no arguments uses the looper of the thread that creates it. This field
	 * is set while the activity is constructed, so its messages run on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_SEARCH_RESULT_SUCC:
				ProgressDialogUtil.dismiss(TTMailSearchResultActivity.this);
				// The adapter is created once around list. Later results refill that same list, so
				// a count update and a refresh are enough.
				if(adapter==null){
					adapter = new MailListAdapter(TTMailSearchResultActivity.this, list);
					adapter.setListCount(list.size());
					listview.setAdapter(adapter);
				}else{
					adapter.setListCount(list.size());
					adapter.notifyDataSetChanged();
				}
				searchListview.setVisibility(View.GONE);
				noSearchTextView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				listview.bringToFront();
				// Hiding the keyboard is posted as its own message and runs after this update
				// finishes.
				handler.sendEmptyMessage(HIDE_SOFTINPUT_FROMWINDOW);
				break;
			case GET_SEARCH_RESULT_FAIL:
				handler.sendEmptyMessage(HIDE_SOFTINPUT_FROMWINDOW);
				noSearchTextView.setVisibility(View.VISIBLE);
				searchListview.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				noSearchTextView.bringToFront();
				ProgressDialogUtil.dismiss(TTMailSearchResultActivity.this);
				break;
			case HIDE_SOFTINPUT_FROMWINDOW:
				// Sets the window's soft input mode to always hidden.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				break;
			default:
				break;
			}
		}
	};
	
	private void showLoading() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels every command whose path matches the "/ttmail/" pattern, not only this
				// search.
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}
}
