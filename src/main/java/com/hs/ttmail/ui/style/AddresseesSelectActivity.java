/*
 * Lets the user pick contacts from a list and either hands the picks back to the calling screen or
 * sends them to the server as followers of one mail. On creation it shows a loading dialog, reads
 * intent extras, and reads cached contacts from the local database on a worker thread. If the
 * cache is empty it loads the list with a command. The handler then removes the picked contacts
 * and sorts the rest by name, puts the picks back on top, and binds the adapter. The contact list,
 * the picks and the adapter are shared by the handler cases, the row click listener and the search
 * watcher. Avatars are fetched per row on demand, kept in a map keyed by phone number, and
 * recycled on destroy.
 */
package com.hs.ttmail.ui.style;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailActivityGroup;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.PullToRefreshUtil;
import com.hs.ttmail.util.NameSort;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.ContactVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddresseesSelectActivity extends BaseActivity implements PullToRefreshUtil.UpdateHandle{
	
	/**
	 * handler的通知类型值
	 */
	//获取全部通讯录成功，更新页面
	final private int ALLCONTACTS_DOWNLOADED = 1;
	/**
	 * Sent when the first full load fails. The handler does nothing with it, and the load callback
	 * has already closed the loading dialog.
	 */
	final private int ALLCONTACTS_DOWNLOAD_FAILED = 2;
	final private int IMAGE_DOWNLOADED = 3;
	/**
	 * Results of a pull-to-refresh reload; each one ends the refresh animation.
	 */
	final private int REFRESH_CONTACTS_SUCCESS = 4372;
	final private int REFRESH_CONTACTS_FAILED = 4373;

	private static final int MSG_UPDATE_CHECKED_USER = 7;

	/**
	 * Also used as the result code handed to the caller when the picks are returned by intent.
	 */
	private static final int ADD_ADDRESSEE_SUCCESS = 10;
	private static final int ADD_ADDRESSEE_PART_SUCCESS = 11;
	private static final int ADD_ADDRESSEE_FAILED = 12;
	/**
	 * Carries the cached list in msg.obj; the list is null when no database is open.
	 */
	private static final int GET_CATCH_CONTACTS_SUCC =13;

	/**
	 * Binds the adapter in its own message, so it runs after the case that sent it has returned.
	 */
	private static final int INIT_ADAPTER_DATA = 15;
	
	/**************一对一添加联系人**************/
	private static final int ADD_ONEMERBER = 20;
	
	private static final int ADD_ONEOK = 21;
	
	private EditText searchEditText;
	private Button editDeleteBTN;
	
	/**
	 * Created while the activity is constructed, so its cases run on that thread's looper and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The order matters: picks are removed before sorting and inserted at index 0 after
			// it, so each appears once. For example, list [A,B,C] with pick C becomes [A,B], is
			// sorted, then becomes [C,A,B].
			case ALLCONTACTS_DOWNLOADED:

				// 移除已经选中的列表
				removeSelectContact();

				// With no "from" extra, the logged-in user's own contact is dropped; the removal
				// relies on ContactVo equality.
				if(from ==null){
					if (ttAllContacts != null && !ttAllContacts.isEmpty()) {
						ttAllContacts.remove(MobileLoginActivity
								.getUserContactVo());
					}
				}
				
				Collections.sort(ttAllContacts, new NameSort());
				
				addDefaultSelectContacts();
				
				handler.sendEmptyMessage(INIT_ADAPTER_DATA);
				
				break;
			case INIT_ADAPTER_DATA:
				setTTContactsCount();
				// The adapter wraps ttAllContacts itself, so later in-place edits to that list
				// show after notifyDataSetChanged.
				ttContactAdapter = new TTContactAdapter(getApplicationContext(),
						R.layout.addressee_select_tt_item,
						R.id.addressee_select_tt_name, ttAllContacts);
				lv.setAdapter(ttContactAdapter);
				// Closes the dialog opened in onCreate.
				ProgressDialogUtil.dismiss(AddresseesSelectActivity.this);
				break;
			
			case ALLCONTACTS_DOWNLOAD_FAILED:
				break;
			case IMAGE_DOWNLOADED:
				// Redraws rows so getView finds the newly decoded bitmap in contactImageMap.
				ttContactAdapter.notifyDataSetChanged();
				break;
			case ADD_ADDRESSEE_SUCCESS:
				Toast.makeText(getApplicationContext(),
						R.string.addAddressSuccess, Toast.LENGTH_SHORT).show();
				break;
			case ADD_ADDRESSEE_PART_SUCCESS:
				Toast.makeText(getApplicationContext(),
						R.string.addAddressPartSuccess, Toast.LENGTH_SHORT).show();
				break;
			case ADD_ADDRESSEE_FAILED:
				Toast.makeText(getApplicationContext(),
						R.string.addAddressFailed, Toast.LENGTH_SHORT).show();
				break;
			case GET_CATCH_CONTACTS_SUCC:
			    List<ContactVo> tempList = (List<ContactVo>) msg.obj;
			    handleClickRightTab(tempList);
				break;
			case MSG_UPDATE_CHECKED_USER:
				break;
			case REFRESH_CONTACTS_SUCCESS:
				// Repeats the first-load cleanup on the list that refreshContacts filled in place;
				// it relies on the adapter that INIT_ADAPTER_DATA built.
				pullToRefreshUtil.onRefreshComplete();
				if (from == null) {
					if (ttAllContacts != null && !ttAllContacts.isEmpty()) {
						ttAllContacts.remove(MobileLoginActivity
								.getUserContactVo());
					}
				}
				// 移除已经选中的列表
				removeSelectContact();
				Collections.sort(ttAllContacts, new NameSort());
				addDefaultSelectContacts();
				ttContactAdapter.notifyDataSetChanged();
				break;
			case REFRESH_CONTACTS_FAILED:
				pullToRefreshUtil.onRefreshComplete();
				Toast.makeText(AddresseesSelectActivity.this, 
						getString(R.string.refreshContactsFailed), Toast.LENGTH_SHORT).show();
				break;
			case ADD_ONEMERBER:
				ProgressDialogUtil.dismiss(AddresseesSelectActivity.this);
				// The error text travels in the message bundle under "error".
				String st = msg.getData().getString("error");
				Toast.makeText(getApplicationContext(),
						st, Toast.LENGTH_SHORT).show();
				break;
			case ADD_ONEOK:
				Toast.makeText(AddresseesSelectActivity.this, "添加联系人成功", Toast.LENGTH_SHORT).show();
				// Builds the adapter on first use; otherwise the contact is appended to the list
				// already bound.
				if(ttContactAdapter == null){
					ttAllContacts = new ArrayList<ContactVo>();
					ttAllContacts.add((ContactVo) msg.obj);
					ttContactAdapter = new TTContactAdapter(getApplicationContext(),
							R.layout.addressee_select_tt_item,
							R.id.addressee_select_tt_name, ttAllContacts);
					lv.setAdapter(ttContactAdapter);
				}else{
					ttAllContacts.add((ContactVo) msg.obj);
					ttContactAdapter.notifyDataSetChanged();	
				}
				ProgressDialogUtil.dismiss(AddresseesSelectActivity.this);
				break;
			}
		}
	};

	/**
	 * 上下拉刷新
	 */
	private PullToRefreshUtil pullToRefreshUtil;

	private LinearResizeLayout rootLayout;

	/**
	 * 列表控件
	 */
	private ListView lv;



	/**
	 * 用于加载适配器的视图
	 */
	private LayoutInflater inflater;

	/**
	 * 通讯录数据适配器
	 */
	private TTContactAdapter ttContactAdapter;

	/**
	 * 已经选中的数据
	 */
	private List<ContactVo> selectedAddressees = new ArrayList<ContactVo>();
	/**
	 * 默认选中的数据
	 */
	private List<ContactVo> defaultSelectedAddresses = new ArrayList<ContactVo>();

	/**
	 * 全局变量，存放全部联系人
	 */
	private List<ContactVo> addressees = TTMailApp.addressees;

	/**
	 * 邮件ID
	 */
	private String mailID;

	/**
	 * The "from" extra. When it is null, the own contact is removed and incoming picks become
	 * locked defaults. When it is set, incoming picks stay editable, and "NewMailActivity" makes
	 * confirm return the picks instead of sending a command.
	 */
	private String from;

	/**
	 * map集合，根据电话号码获取ContactVo对象
	 */
	private Map<String, ContactVo> addresseesMap = new HashMap<String, ContactVo>();

	/**
	 * 云邮通讯录
	 */
	private ArrayList<ContactVo> ttAllContacts = new ArrayList<ContactVo>();
	
	/**
	 * 云邮联系人的个数
	 */
	private int ttAllContactsCount;

	private String createrPhoneNum;

	private Map<String, Bitmap> contactImageMap = new HashMap<String, Bitmap>();

	/**
	 * 记录下载图像发生异常的联系人
	 */
	private Map<String, String> errorContactImgMap = new HashMap<String, String>();
	//头像大小48边长
	private static final int HEAD_ICON_SIZE = 48;
	/**
	 * Container holding the search field and its clear button.
	 */
	private FrameLayout editLayout;
	
	public AddresseesSelectActivity(){
	}
    /**
     * requestWindowFeature must run before setContentView, which init calls. The dialog covers the
     * cache read and any network load that follows.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showLoadingDialog();
        init();
	}
    
    
    protected void onResume() {
    	super.onResume();
   }



    
    /**
     * Empties the bitmap map without recycling it, then clears the app-wide addressee list. The
     * field addressees was taken from that same static at construction.
     */
    public void finish() {
    	if(contactImageMap != null && !contactImageMap.isEmpty()){
    		contactImageMap.clear();
    	}
    	if(TTMailApp.addressees != null && !TTMailApp.addressees.isEmpty()){
    		TTMailApp.addressees.clear();
    		if(addressees != null && !addressees.isEmpty()){
    			addressees.clear();
    		}
    	}
    	super.finish();
    }

    /**
     * 初始化默认选中
     */
    private void initDefaultSelectedAddresses(){
    	
		// Null when the caller passed no "selectContact" extra, and the empty check then skips
		// everything.
		List<ContactVo> contactList = getIntent()
		.getParcelableArrayListExtra("selectContact");
		
    	if(contactList != null && !contactList.isEmpty()){
    		// Defaults are drawn with their own checkbox style and disabled through isEnabled.
    		// Entries in selectedAddressees can be toggled off.
    		if(from==null){
    			for (int i = 0; i < contactList.size(); i++) {
    				ContactVo vo = contactList.get(i);
    				defaultSelectedAddresses.add(vo);
    			}
    		}else{
    			for (int i = 0; i < contactList.size(); i++) {
    				ContactVo vo = contactList.get(i);
    				selectedAddressees.add(vo);
    			}
    		}
    		
    	}
    }
    
    /**
     * 初始化view
     */
	private void init() {
		setContentView(R.layout.addressee_select);
		initHeaderPart();
		// initDefaultSelectedAddresses branches on from, so from must be read before that call
		// below.
		from = getIntent().getStringExtra("from");
		
		createrPhoneNum = getIntent().getStringExtra("createrPhoneNum");
		
		inflater = getLayoutInflater();
		rootLayout = (LinearResizeLayout) findViewById(R.id.address_root_layout);
		lv = (ListView) findViewById(R.id.lv_addressee_select_tt);
		editLayout = (FrameLayout) findViewById(R.id.editext_layout);
		searchEditText = (EditText)editLayout.findViewById(R.id.search_edit);
		editDeleteBTN = (Button)editLayout.findViewById(R.id.edit_del_button);
		pullToRefreshUtil = (PullToRefreshUtil)findViewById(R.id.address_select_util);
		pullToRefreshUtil.setCurrentActivityName("AddresseesSelectActivity");
		// Registers this activity so a pull gesture calls onUpdate, which reloads through
		// refreshContacts.
		pullToRefreshUtil.setmUpdateHandle(this);
		mailID = getIntent().getStringExtra("mailID");
		initListener();
		initDefaultSelectedAddresses();
		initSearchPartListener();
		// The database read stays off the UI thread; its result goes back through the handler to
		// handleClickRightTab.
		new Thread(new Runnable() {
			public void run() {
				List<ContactVo> tempList = getCatchContacts();
				Message msg = handler.obtainMessage();
				msg.what = GET_CATCH_CONTACTS_SUCC;
				msg.obj = tempList;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void initSearchPartListener(){
		editDeleteBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which restores
				// the full list.
				searchEditText.setText("");
			}
		});
		//回车键的检听
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				// Consumes only the key-down of Enter, so no newline reaches the single search
				// line.
				if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					//屏蔽掉回车键的效果
					return true;
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			// Before the adapter exists, any text only hides the clear button. After that,
			// non-empty text filters and empty text restores ttAllContacts.
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				if (text != null && !"".equals(text) && ttContactAdapter != null) {
					editDeleteBTN.setVisibility(View.VISIBLE);
					// GetSame swaps the adapter's list for a new filtered one; ttAllContacts
					// itself is left intact.
					ttContactAdapter.GetSame(ttAllContacts, text, lv);
					ttContactAdapter.notifyDataSetChanged();
				} else {
					if (ttContactAdapter != null) {
						//如果以前搜索过，删除搜索记录并加载全部通讯录
						ttContactAdapter.setmObjects(ttAllContacts);
						ttContactAdapter.notifyDataSetChanged();
						lv.setVisibility(View.VISIBLE);
					}
					editDeleteBTN.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void showLoading() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The pattern is a regex, so any pending command under /ttmail/ is cancelled.
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}

	/**
	 * 初始化listener
	 */
	private void initListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While pullTookMove is set, a click only clears it and no selection changes.
				if(pullToRefreshUtil.pullTookMove){
					pullToRefreshUtil.pullTookMove = false;
				}else{
					// The position indexes the adapter's current list, so during a search it
					// refers to the filtered entry. Rows disabled by isEnabled never reach this
					// listener.
					ContactVo selectVo = ttContactAdapter.getmObjects().get(position);
					if(selectedAddressees.contains(selectVo)){
						selectedAddressees.remove(selectVo);
					}else{
						selectedAddressees.add(selectVo);
					} 
					ttContactAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 初始化标题栏
	 */
	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.header);
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setLeftButtonMarging(10, 0, 0, 0);
		header.setLeftButtonText(getResources().getString(R.string.returnto));
		header.setRightButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setRightButtonPadding(0, 0, 10, 0);
		header.setRightButtonText(getResources().getString(R.string.image_ok_btn));
		// Left button leaves without a result; right button confirms the picks.
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddresseesSelectActivity.this.finish();
			}
		});
		header.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAddressees();
			}
		});
		header.setTitleText(getResources().getString(R.string.addresseeSelectTitle));
		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}
	
	/**
	 * 添加收件人，增加关注人
	 */
	public void addAddressees(){
		// The picks are returned even when there are none; selectedNum mirrors the list size.
		if (from != null && from.equals("NewMailActivity")) {
			Intent contactIntent = new Intent();
			contactIntent.putParcelableArrayListExtra("contactList",
					(ArrayList<ContactVo>) selectedAddressees);
			contactIntent.putExtra("selectedNum", selectedAddressees.size());
			setResult(ADD_ADDRESSEE_SUCCESS, contactIntent);
			finish();
		} else {
			// Outside the mail-compose case, confirming with no picks does nothing.
			if(selectedAddressees!=null&&!selectedAddressees.isEmpty())
			{
				final int size = selectedAddressees.size();
				String[] phones = new String[size];
				for (int i = 0; i < selectedAddressees.size(); i++) {
					phones[i] = selectedAddressees.get(i).getPhoneNum();
				}
				
				// The phones array keeps the same order as selectedAddressees.
				Command command = Command.create("/ttmail/IMailModule/addFollowers", mailID,
						phones);
				command.addOnCommandResultListener(new Command.OnCommandResultListener() {
					@Override
					public void onCommandResult(CommandResult result) {
						ProgressDialogUtil.dismiss(AddresseesSelectActivity.this);
						CommandResult.ResultType resultType = result.getResultType();
						switch (resultType) {
							case Success: {
								List<ContactVo> contacts = (List<ContactVo>) result.getResult();
								if (contacts != null && contacts.size() > 0) {
									// Compares what came back with what was sent. Sending 3 and
									// getting 3 counts as success, getting 1 as partial, and
									// getting none or null as failure.
									if (contacts.size() >= size) {
										handler.sendEmptyMessage(ADD_ADDRESSEE_SUCCESS);
									} else if (contacts.size() < size) {
										handler.sendEmptyMessage(ADD_ADDRESSEE_PART_SUCCESS);
									}
									addressees.addAll(contacts);
									
									Intent intent = new Intent();
									// Broadcasts this action to listeners after the server accepts
									// followers.
									intent.setAction("com.hs.ttmail.ui.style.addressees");
									ArrayList<String> phones = new ArrayList<String>();
									
									intent.putStringArrayListExtra("phones", phones);
									sendBroadcast(intent);
									
									finish();
								} else {
									handler.sendEmptyMessage(ADD_ADDRESSEE_FAILED);
								}
							}
							break;
							default:
							break;
						}
					}
				});
				
				// Cancelling this dialog only dismisses it; the command keeps running.
				ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				try {
					// A TTException from sending is printed and otherwise ignored.
					CommandCenter.getInstance().sendCommand(command);
				} catch (TTException e) {
					e.printStackTrace();
				}
			}
			
			
		}
	}
	
    /**
     * 这里获取通讯梁目中的全部联系人
     */
    private List<ContactVo> getCatchContacts() {
    	// Returns null when no database is open, and handleClickRightTab then treats it like an
    	// empty cache.
    	List<ContactVo> list = null;
    	if (TTMailActivityGroup.db!=null) {
			list = TTMailActivityGroup.db
					.fetchAllCacheContacts("PHONENUM", false);
		}
    	return list;
    }
    
	/**
	 * A null or empty list counts as zero.
	 */
	private void setTTContactsCount(){
		if (ttAllContacts != null && !ttAllContacts.isEmpty()) {
			ttAllContactsCount = ttAllContacts.size();
		}else{
			ttAllContactsCount = 0;
		}
	}

	private void loadAllTTContacts() {
		// Same query and arguments as refreshContacts.
		Command command = Command.create(
				"/ttmail/IMailModule/getGroupContactAndMailContact", 3, 0, 1, 0, 0);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			public void onCommandResult(CommandResult result) {
				ProgressDialogUtil.dismiss(AddresseesSelectActivity.this);
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success: {
					// Replaces the list object; the handler then removes picks, sorts and binds.
					ttAllContacts = (ArrayList<ContactVo>) result.getResult();
					handler.sendEmptyMessage(ALLCONTACTS_DOWNLOADED);
					// Stores the load time under "AddresseesSelectActivity", the same name given
					// to the pull-to-refresh view.
					TTMailApp.getInstance().storeUpdateTime("AddresseesSelectActivity", TTMailApp.getInstance().initUpdateTime(System.currentTimeMillis()));
					// Hands a copy taken at this point to the database service for caching.
					updateCacheContact(new ArrayList<ContactVo>(ttAllContacts));
				}
					break;

				case Failed: {
					// The dialog was already dismissed above, before the switch.
					handler.sendEmptyMessage(ALLCONTACTS_DOWNLOAD_FAILED);
				}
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
	
	private void showLoadingDialog(){
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The regex cancels every pending /ttmail/ command when the user backs out of
				// loading.
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 更新数据库中的联系人
	 * @param contacts
	 */
	private synchronized void updateCacheContact(ArrayList<ContactVo> contacts) {
		// Caching is delegated to DBService through its insert_contacts action; the list travels
		// as a parcelable extra.
		Intent intent = new Intent("com.hs.ttmail.insert_contacts");
		intent.setClass(this, DBService.class);
		intent.putParcelableArrayListExtra("com.hs.ttmail.vo.ContactVo", contacts);
		startService(intent);
	}
	
	/**
	 * Unlike the first load it leaves the progress dialog alone, and every non-success result ends
	 * the refresh.
	 */
	private void refreshContacts(){
		Command command = Command.create("/ttmail/IMailModule/getGroupContactAndMailContact", 3, 0, 1, 0, 0);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success: {
					List<ContactVo> tempList = (List<ContactVo>) result.getResult();
					// Cleared and refilled in place so the adapter's reference to ttAllContacts
					// stays valid.
					ttAllContacts.clear();
					ttAllContacts.addAll(tempList);
					handler.sendEmptyMessage(REFRESH_CONTACTS_SUCCESS);
					TTMailApp.getInstance().storeUpdateTime("AddresseesSelectActivity", TTMailApp.getInstance().initUpdateTime(System.currentTimeMillis()));
					updateCacheContact(new ArrayList<ContactVo>(tempList));
				}
					break;

				case Failed: {
					handler.sendEmptyMessage(REFRESH_CONTACTS_FAILED);
				}
					break;

				default:
					handler.sendEmptyMessage(REFRESH_CONTACTS_FAILED);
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
	
	/**
	 * 根据电话号码加载其对应的头像
	 * @param phoneNum 电话号码
	 * @param imageUrl 联系人头像的URL
	 */
	public void loadAddresseeIcon(final String phoneNum, String imageUrl,int preferedWidth , int preferedHeight) {
		// The command resolves to a local file path, which is decoded into a bitmap here.
		Command command = Command.create("/ttmail/IResourceModule/loadImage",
				imageUrl, preferedWidth, preferedHeight);
		
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success: {
						String localFile = (String) result.getResult();
						Bitmap bmg = BitmapFactory.decodeFile(localFile);
						// contactImageMap is set to null by recycleBitmap, so late results after
						// destroy are dropped.
						if (bmg != null && contactImageMap != null) {
							contactImageMap.put(phoneNum, bmg);
							handler.sendEmptyMessage(IMAGE_DOWNLOADED);
						}
					}
						break;

					case Failed: {
						// Recording the phone makes getView show the default icon instead of
						// requesting again. Other result types set neither map, so the row asks
						// again on its next draw.
						errorContactImgMap.put(phoneNum, phoneNum);
					}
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

	/**
	 * 把ContactVo实例的List对象转成map
	 * @param list
	 * @return
	 */
	public Map<String, ContactVo> switchList2Map(List<ContactVo> list) {
		// Keys are phone numbers, so a later contact with the same number replaces an earlier one.
		// Null or empty input gives an empty map.
		Map<String, ContactVo> map = new HashMap<String, ContactVo>();
		if (list != null && !list.isEmpty()) {
			for(ContactVo vo : list) {
				map.put(vo.getPhoneNum(), vo);
			}
			return map;
		}
		return map;
	}
	
	public void handleClickRightTab(List<ContactVo> tempList) {
		// A non-empty cache is used directly; otherwise the list comes from the server.
		if(tempList != null && !tempList.isEmpty()){
			if(from==null){
				tempList.remove(MobileLoginActivity.getUserContactVo());
			}
			// Assumes the cached list is an ArrayList.
			ttAllContacts = (ArrayList<ContactVo>) tempList;
			handler.sendEmptyMessage(ALLCONTACTS_DOWNLOADED);
		}else{
			loadAllTTContacts();
		}
	}
	 
    
	/**
	 * 把已选中的联系人排序后放到列表最前面。
	 */
	public void addDefaultSelectContacts() {
		
		// Inserts a name-sorted copy at index 0. For example, picks [Wu, Li] go to the top as [Li,
		// Wu] ahead of the rest.
		if(selectedAddressees != null && !selectedAddressees.isEmpty()) {
			List<ContactVo> tempList = new ArrayList<ContactVo>(selectedAddressees);
			Collections.sort(tempList, new NameSort());
			ttAllContacts.addAll(0, tempList);
		}
	}

	/**
	 * 移除当前已经选中的列表
	 */
	public void removeSelectContact() {
		
		if(ttAllContacts != null && !ttAllContacts.isEmpty() 
				&& selectedAddressees!=null && !selectedAddressees.isEmpty()) 
		{
			
			for(int i = 0; i < selectedAddressees.size(); i++) {
				
				// remove deletes only the first equal entry, so duplicates further down would
				// remain.
				if(ttAllContacts.contains(selectedAddressees.get(i))){
					ttAllContacts.remove(selectedAddressees.get(i));
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Bitmaps are recycled before the base class tears the activity down.
		recycleBitmap();
		super.onDestroy();
	}
	/**
	 * 回收已经下载好的图片
	 */
	private void recycleBitmap() {
		if (contactImageMap != null && !contactImageMap.isEmpty()) {
			for(String key : contactImageMap.keySet()) {
				contactImageMap.get(key).recycle();
			}
			contactImageMap.clear();
			// Set to null so image callbacks that arrive later skip storing.
			contactImageMap = null;
		}
	}

	/**
	 * Row view cache, stored as the row's tag so recycled rows skip findViewById.
	 */
	class AddresseeHolder {
		public TextView tvName;
		public TextView tvPhone;
		public CheckBox checkbox;
		public ImageView ivIcon;
	}
	protected void onStop() {
		super.onStop();
	}

	public void resetTTcontact(){
	}

	/**
	 * Keeps its own mObjects reference. getItem and getCount read it, so GetSame and setmObjects
	 * change what is shown without touching ArrayAdapter's list.
	 */
	private class TTContactAdapter extends ArrayAdapter<ContactVo> {

		private List<ContactVo> mObjects;
		private ContactVo data;
		public TTContactAdapter(Context context, int resource,
				int textViewResourceId, List<ContactVo> objects) {
			super(context, resource, textViewResourceId, objects);
			mObjects = objects;
		}
		
		
		@Override
		public ContactVo getItem(int position) {
			// Returns null for an empty list; getView then blanks the row.
			if(mObjects!= null && !mObjects.isEmpty()){
				return mObjects.get(position);
			}
			return null;
		}
		
		/**
		 * 该项是否可用
		 */
		
		public boolean isEnabled(int position) {
			if(mObjects!= null && !mObjects.isEmpty()){
				// Default picks are disabled, so the ListView delivers no clicks for them.
				return !(defaultSelectedAddresses.contains(mObjects.get(position)));
			}
			return false;
			
		}

		@Override
		public int getCount() {
			if(mObjects!= null && !mObjects.isEmpty()){
				return mObjects.size();
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddresseeHolder holder = null;
			// The view is inflated once and its child views are cached in a holder for reuse.
			if (convertView == null) {
				convertView = (RelativeLayout)inflater.inflate(
						R.layout.addressee_select_tt_item, null);
				holder = new AddresseeHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.addressee_select_tt_name);
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.addressee_select_tt_phone);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.addressee_select_tt_icon);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.addressee_select_tt_check);
				convertView.setTag(holder);
			} else {
				holder = (AddresseeHolder) convertView.getTag();
			}
			data = getItem(position);
				if (data != null && data.getNickName() != null && !"".equals(data.getNickName())) {
					holder.tvName.setText(data.getNickName());
					holder.tvPhone.setText(data.getPhoneNum());
					// Three icon cases: a cached bitmap, a recorded failure that shows the default
					// icon, or none yet, which starts a download.
					if (contactImageMap.containsKey(data.getPhoneNum())) {
						Bitmap bmp = contactImageMap.get(data.getPhoneNum());
						if (bmp != null) {
							ResourcesUtil.putBitmap(bmp, holder.ivIcon);
						}
					} else if (errorContactImgMap.containsKey(data.getPhoneNum())) {
						ResourcesUtil.putDrawable(
								AddresseesSelectActivity.this,
								R.drawable.head_def_small, holder.ivIcon);
					} else {
						// Requests a square avatar of HEAD_ICON_SIZE by icon id. Until it arrives,
						// any redraw of this row sends another request.
						loadAddresseeIcon(data.getPhoneNum(), new StringBuilder(NetworkConstants.IMAGE_HOST)
							.append("/rc/geticon?rid=").append(data.getIcon()).toString(), HEAD_ICON_SIZE, HEAD_ICON_SIZE);
						//设置默认头像
						ResourcesUtil.putDrawable(AddresseesSelectActivity.this, R.drawable.head_def_small, holder.ivIcon);
					}
					
					// A contact that is both picked and a default is drawn with the normal picked
					// style.
					if(selectedAddressees.contains(data)){
						holder.checkbox.setButtonDrawable(R.drawable.checkbox_addressee_selector);
						holder.checkbox.setChecked(true);
					}else if(defaultSelectedAddresses.contains(data)){
						holder.checkbox.setButtonDrawable(R.drawable.checkbox_addressee_default_selector);
						holder.checkbox.setChecked(true);
					}else{
						holder.checkbox.setButtonDrawable(R.drawable.checkbox_addressee_selector);
						holder.checkbox.setChecked(false);
					}
				} else {
					// A recycled row shows nothing of the contact it showed before.
					holder.tvName.setText("");
					holder.tvPhone.setText("");
					ResourcesUtil.putDrawable(AddresseesSelectActivity.this, R.drawable.head_def_small, holder.ivIcon);
					holder.checkbox.setButtonDrawable(R.drawable.checkbox_addressee_selector);
					holder.checkbox.setChecked(false);
				}

			return convertView;
		}
		/**
		 * 从全部通讯录中来匹配到字符相同的
		 * @param father
		 * @param st
		 * @param listView
		 */
		public void GetSame(List<ContactVo> father, String st,ListView listView){
			// Matches case-insensitively on nickname, initials or full spelling; "zh" matches a
			// spelling of "zhangsan". A contact whose name fields throw, such as a null field, is
			// skipped.
			List<ContactVo> son = new ArrayList<ContactVo>();
			if(!"".equals(st) && st!=null){
				String s = st.toLowerCase();
				for(ContactVo vo : father){
					try{
						if(vo.getNickName().toLowerCase().contains(s) 
								|| vo.getInitialsName().toLowerCase().contains(s) 
								|| vo.getSpellingName().toLowerCase().contains(s)){
							son.add(vo);
						}
					}catch(Exception e){
					}
				}
			}else{
				listView.setVisibility(View.GONE);
			}
			// An empty result hides the list view entirely, not just its rows.
			mObjects = son;
			if(mObjects!= null && !mObjects.isEmpty()){
				listView.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.GONE);
			}
			notifyDataSetChanged();

		}
		public List<ContactVo> getmObjects() {
			return mObjects;
		}

		public void setmObjects(List<ContactVo> mObjects) {
			this.mObjects = mObjects;
		}
	}
	@Override
	public void onUpdate() {
		// Called by the pull-to-refresh view when the user pulls.
		refreshContacts();
	}
	
	/**
	 * Removes spaces and keeps at most 10 characters. For example, "Li Ming Hua Wang Xiao" becomes
	 * "LiMingHuaWangXiao", 17 characters, and then "LiMingHuaW". Null or empty input is returned
	 * unchanged.
	 */
	private String format(String name){
		if(name!=null&&!"".equals(name)){
			name = name.replace(" ", "");
			if(name.length()>10){
				name = name.substring(0, 10);
			}
		}
		return name;
	}

}
