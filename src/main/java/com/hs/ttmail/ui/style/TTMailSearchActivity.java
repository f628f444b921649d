/*
 * Searches the user's contacts as they type. onCreate starts a command that loads all contacts,
 * and when the list arrives a Handler builds an AutoMatchAdapter over it for the result ListView.
 * Each text change posts the typed text to the same handler, which asks the adapter to match it
 * against the full list and shows the list; emptying the field hides it. Picking a contact stores
 * the full list in TTMailApp.searchContactList, opens the result screen with that contact's id and
 * nickname, and closes this screen.
 */
package com.hs.ttmail.ui.style;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.ui.util.AutoMatchAdapter;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.vo.ContactVo;

import java.util.ArrayList;

public class TTMailSearchActivity extends BaseActivity {
	
	private EditText searchEditText;//内容输入框
	private Button searchBTN;//搜索按钮
	private ListView listview;//搜索结果集列表
	/**
	 * Full list from the load command; null until loading succeeds, and handed whole to each
	 * matching pass and to the result screen.
	 */
	private ArrayList<ContactVo> ttAllContacts;//联系人
	private AutoMatchAdapter<ContactVo> adapter;
	
	private static final int GET_CONTACT_SUCC = 1;//获取联系人成功
	private static final int GET_CONTACT_FAIL = 2;//获取联系人失败
	private static final int GET_SEARCH_RESULT = 3;//获取搜索结果
	/**
	 * Message codes handled by the handler below; the load listener and the text watcher post
	 * them.
	 */
	private static final int REFRESH_LIST_VIEW = 4;//刷新所匹配的列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ttmail_search_activity);
		initView();
		loadAllTTContacts();
	}

	@Override
	public void finish() {
		// getCurrentFocus() can be null when no view has focus; that or any other exception is
		// swallowed so the screen still closes.
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The adapter exists only after contacts loaded, so it is checked before calling
		// recyleBitmap.
		if (adapter != null) {
			adapter.recyleBitmap();
		}
		super.onDestroy();
	}
	 /**
	  * 初始化控件
	  */
	 private void initView() {
		searchEditText = (EditText) findViewById(R.id.search_editText);
		listview = (ListView) findViewById(R.id.result_listview);
		searchBTN = (Button) findViewById(R.id.search_result_btn);
		searchBTN.bringToFront();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the contact from the adapter's own object list, the set it currently
				// shows, at the tapped position.
				ContactVo selectVo = adapter.getmObjects().get(position);
				listview.setVisibility(View.INVISIBLE);
				jumpToResultActivity(selectVo);
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// If contacts are loaded but the adapter is not built yet, asks the handler to
				// build it; the message is queued, so afterTextChanged for this same edit still
				// sees no adapter.
				if (adapter == null && ttAllContacts != null
						&& !ttAllContacts.isEmpty()) {
					handler.sendEmptyMessage(GET_CONTACT_SUCC);
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if (content == null || "".equals(content)) {//当输入框为空时，清除listview显示
					listview.setVisibility(View.INVISIBLE);
				} else {
					// Without an adapter, because loading is unfinished or failed, typing shows no
					// matches.
					if (adapter != null) {
						Message msg = handler.obtainMessage();
						msg.what = REFRESH_LIST_VIEW;
						msg.obj = content;
						handler.sendMessage(msg);
					}
				}
			}
		});
		
		searchBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = searchEditText.getText().toString();
				
				// A blank field closes the screen; otherwise the button clears the text, which
				// fires afterTextChanged with empty content and hides the list.
				if (content == null || "".equals(content.trim())) {
					finish();
				} else {
					searchEditText.setText("");
				}
			}
		});
	 }
	 private Handler handler = new Handler() {
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_CONTACT_SUCC:
				// Builds the adapter over the full contact list and attaches it, then closes the
				// loading dialog opened in loadAllTTContacts.
				adapter = new AutoMatchAdapter<ContactVo>(TTMailSearchActivity.this, 
						R.layout.new_mail_whisper_member_item1, ttAllContacts);
				
				listview.setAdapter(adapter);
				ProgressDialogUtil.dismiss(TTMailSearchActivity.this);
				break;
			case GET_CONTACT_FAIL:
				ProgressDialogUtil.dismiss(TTMailSearchActivity.this);
				Toast.makeText(TTMailSearchActivity.this, "获取匹配列表失败", Toast.LENGTH_SHORT).show();
				break;
				
			case REFRESH_LIST_VIEW:
				String keyC = (String)msg.obj;
				// Passes the full contact list, the typed key and the list view to GetSame on
				// every refresh, then shows the list in front and redraws it.
				adapter.GetSame(ttAllContacts,keyC,listview);
				listview.setVisibility(View.VISIBLE);
				listview.bringToFront();
				listview.invalidate();
				adapter.notifyDataSetChanged();
				break;
			case GET_SEARCH_RESULT:
				ContactVo vo = (ContactVo)msg.obj;
				listview.setVisibility(View.INVISIBLE);
				jumpToResultActivity(vo);
			break;
			default:
				break;
			}
		}
	};
	
	 /**
	  * 跳转到搜索结果页面
	  * @param vo
	  */
	protected void jumpToResultActivity(ContactVo vo) {
		// A null contact is ignored and the screen stays open.
		if (vo!=null) {
			Intent intent = new Intent();
			intent.setClass(TTMailSearchActivity.this, TTMailSearchResultActivity.class);
			// The whole contact list goes through a static field on TTMailApp; only the chosen
			// contact's id and nickname go in the intent.
			TTMailApp.searchContactList = ttAllContacts;
			intent.putExtra("key", vo.getContactUserId());
			intent.putExtra("keyName", vo.getNickName());
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 获取所有的联系人接口
	 */
	private void loadAllTTContacts() {
		// Requests group and mail contacts with fixed arguments; the loading dialog shown next
		// stays up until the handler receives success or failure.
		Command command = Command.create(
				"/ttmail/IMailModule/getGroupContactAndMailContact", 3,1,1,1,0);
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels every pending command whose path matches
				// "/ttmail/.*", not only this one.
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					// Unchecked cast of the result; the list is stored before the message is
					// posted so the handler finds it when building the adapter.
					ttAllContacts = (ArrayList<ContactVo>) result.getResult();
					handler.sendEmptyMessage(GET_CONTACT_SUCC);
					break;

				case Failed:
					handler.sendEmptyMessage(GET_CONTACT_FAIL);
					break;

				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}
}
