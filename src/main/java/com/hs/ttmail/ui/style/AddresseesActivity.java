/*
 * Shows the followers of one mail. On every resume it requests the list through the getFollowers
 * command, with a progress dialog showing. It trims the result by join and delete times relative
 * to the current user or to the dTime extra. The result is then handed to the handler, which
 * builds the adapter, sets the add button's visibility and sets the title. Row icons load lazily
 * through the loadImage command; a success triggers a redraw, and a failure is remembered so that
 * row falls back to the default image. Leaving by the back key or by return2Before returns the
 * current list to the caller as the "mailFollower" extra.
 */
package com.hs.ttmail.ui.style;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.util.BitmapCache;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.ContactVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Add Follower 
 */
public class AddresseesActivity extends BaseActivity {

    private Button addFollowerBTN;

    private TextView titleView;

    private LayoutInflater inflater;

    private ListView lvAddressees;

    private MyAdapter adapter;

    /**
     * Replaced wholesale by each successful load. The adapter is built on whatever list this field
     * holds at that moment.
     */
    private List<ContactVo> addressees = new ArrayList<ContactVo>();

    private String mailID;

    private String createrPhoneNum;
    /**
     * When greater than zero, the list is limited to the followers present at this time, and the
     * add button stays hidden.
     */
    private long dTime;

    /**
     * Registered in init and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    /** The Constant ADDRESSEES_DOWNLOADED. */
    private final int ADDRESSEES_DOWNLOADED = 1;

    /** The Constant ADDRESSEES_DOWNLOAD_FAILED. */
    private final int ADDRESSEES_DOWNLOAD_FAILED = 2;

    /** The Constant IMAGE_DOWNLOADED. */
    private final int IMAGE_DOWNLOADED = 3;

    /** The Constant HEAD_ICON_SIZE. */
    private final int HEAD_ICON_SIZE = 43;
    private Map<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
    /**
     * Icon keys whose download failed. getView shows the default head for these instead of
     * requesting them again.
     */
    private Map<String, String> errorImgMap = new HashMap<String, String>();
    /**
     * The current user's own entry in the loaded list. It is reset on each resume and used by the
     * time-based filters.
     */
    private ContactVo userContactVo;
    /**
     * Set when viewing at dTime or when the user's own entry was deleted. It hides the add button
     * and pads the title.
     */
    private boolean isRemoved;

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in init, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
        setContentView(R.layout.addressees);
        addFollowerBTN = (Button) findViewById(R.id.btn_addressees_select);
        titleView = (TextView) findViewById(R.id.title_addressees);
        initListener();
        createrPhoneNum = getIntent().getStringExtra("createrPhoneNum");
        lvAddressees = (ListView) findViewById(R.id.lvAddressees);
        lvAddressees.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Redraws once scrolling stops, so icons that arrived during a fling show up.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        inflater = getLayoutInflater();
        mailID = getIntent().getStringExtra("mailID");
        dTime = getIntent().getLongExtra("dTime", 0);
        if (dTime > 0) {
            addFollowerBTN.setVisibility(View.GONE);
        }
        
        receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter.notifyDataSetChanged();
			}
		};
		
		// Any broadcast with this action redraws the visible rows.
		IntentFilter filter = new IntentFilter("com.hs.ttmail.ui.style.addressees");
		registerReceiver(receiver, filter);
    }

    /**
     * Inits the listener.
     */
    private void initListener() {
        addFollowerBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressees();
            }
        });

    }

    /**
     * The count is appended unless the list is empty or holds only the logged-in user. For
     * example, three followers give the follow_number text followed by "(3)".
     */
    private void setTitle() {
        if (addressees == null || addressees.isEmpty()) {
            titleView.setText(getResources().getString(R.string.follow_number));
        } else {
            if (1 == addressees.size() && addressees.get(0).equals(MobileLoginActivity.getUserContactVo())) {
                titleView.setText(getResources().getString(R.string.follow_number));
            } else {
                titleView.setText(getResources().getString(R.string.follow_number) + "(" + addressees.size() + ")");
            }
        }
        if (isRemoved) {
            titleView.setPadding(0, 0, 40, 0);
        }
    }

    /**
     * 
     * <p>
     * 返回上一个页面
     * </p>
     * 
     * @param target
     */
    public void return2Before(View target) {
        // Clears the app-wide copy and passes the list back under ADD_CONTACT_RESULT_CODE.
        TTMailApp.addressees = null;
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("mailFollower", (ArrayList<ContactVo>) addressees);
        setResult(TTMailDetailActivity.ADD_CONTACT_RESULT_CODE, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; it ends the screen the same way as return2Before.
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            TTMailApp.addressees = null;
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("mailFollower", (ArrayList<ContactVo>) addressees);
            setResult(TTMailDetailActivity.ADD_CONTACT_RESULT_CODE, intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Passes the current list as "selectContact". The onResume reload picks up any change after
     * the selector returns.
     */
    public void addAddressees() {
        Intent intent = new Intent(AddresseesActivity.this, AddresseesSelectActivity.class);
        intent.putExtra("mailID", mailID);
        intent.putExtra("createrPhoneNum", createrPhoneNum);
        intent.putParcelableArrayListExtra("selectContact", (ArrayList<ContactVo>) addressees);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets per-load state and keeps the add button hidden until the handler decides, after
        // the fresh load, whether to show it.
        isRemoved = false;
        userContactVo = null;
        addFollowerBTN.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadAddressees();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        if (imageMap != null && !imageMap.isEmpty()) {
            imageMap.clear();
        }
        super.finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
    	// Pairs with registerReceiver in init.
    	unregisterReceiver(receiver);

        recycleBitmap();
        super.onDestroy();
    }

    /**
     * Recycles each cached bitmap and then drops the map. A later call returns at once because of
     * the null check.
     */
    private void recycleBitmap() {
        if (imageMap == null || imageMap.isEmpty()) {
            return;
        }

        for (String key : imageMap.keySet()) {
            Bitmap b = imageMap.get(key);
            b.recycle();
        }
        imageMap.clear();
        imageMap = null;
    }

    /**
     * The dialog is shown before the command is sent and dismissed in the callback. View changes
     * go through the handler.
     */
    private void loadAddressees() {
        Command cmd = Command.create("/ttmail/IMailModule/getFollowers", mailID);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            @SuppressWarnings("unchecked")
            public void onCommandResult(CommandResult message) {
                ProgressDialogUtil.dismiss(AddresseesActivity.this);
                CommandResult.ResultType type = message.getResultType();
                switch (type) {
                    case Success:
                        addressees = (List<ContactVo>) message.getResult();
                        // Looked up before any filtering, so the search covers the full server
                        // list.
                        userContactVo = getUserContact();
                        if (dTime > 0) {
                            isRemoved = true;
                            removeAfterDtimeAddressees();
                        } else {
                            removeDeletedAddressees();
                        }
                        // the current user is not listed among several followers
                        if (addressees != null && addressees.size() > 1) {
                            // The phone number is loaded once here rather than once per element.
                            String userPhoneNum = getUserPhoneNum();
                            Iterator<ContactVo> iterator = addressees.iterator();
                            while (iterator.hasNext()) {
                                ContactVo tmp = iterator.next();
                                // Only with more than one entry: [user, A] becomes [A], while
                                // [user] alone stays.
                                if (userPhoneNum.equals(tmp.getPhoneNum())) {
                                    iterator.remove();
                                }
                            }
                        }
                        // Runs after the other filters, using userContactVo as found or as updated
                        // by removeDeletedAddressees.
                        removeOldAddContact();
                        // Publishes the same list object, not a copy, app-wide. The back and
                        // return paths clear it.
                        TTMailApp.addressees = addressees;
                        handler.sendEmptyMessage(ADDRESSEES_DOWNLOADED);
                        break;
                    case Failed:
                        handler.sendEmptyMessage(ADDRESSEES_DOWNLOAD_FAILED);
                        break;
                    default:
                        break;
                }
            }
        });
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (TTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored privacy data on every call and uses the registered account as the phone
     * number for comparison.
     */
    public String getUserPhoneNum() {
        IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
        UserPrivacyHandler handler = UserPrivacyModule.getUserPrivacyHandler();
        UserPrivacy privacy = handler.load();
        return privacy.getRegisteAccount();
    }

    /**
     * Does nothing when the user was never deleted (dtime 0). For example, with the user's dtime
     * at 100, a contact with jtime 150 is dropped and one with jtime 80 stays.
     */
    private void removeOldAddContact() {
        if (userContactVo == null || addressees == null || addressees.size() <= 0) {
            return;
        }
        // drop contacts that joined after the current user was removed
        Iterator<ContactVo> iterator = addressees.iterator();
        while (iterator.hasNext()) {
            ContactVo temp = iterator.next();
            if (userContactVo.getDtime() > 0 && userContactVo.getDtime() < temp.getJtime()) {
                iterator.remove();
            }
        }
    }

    /**
     * For example, with dTime 100: jtime 50 and dtime 0 is kept; jtime 50 and dtime 100 is
     * dropped, because dtime must exceed dTime; jtime 120 is dropped.
     */
    private void removeAfterDtimeAddressees() {
        if (addressees == null || addressees.size() <= 0) {
            return;
        }
        // keep only contacts that were followers at dTime
        Iterator<ContactVo> iterator = addressees.iterator();
        while (iterator.hasNext()) {
            ContactVo temp = iterator.next();

            long tmpDtime = temp.getDtime();
            long tmpJtime = temp.getJtime();
            if ((tmpDtime == 0 || tmpDtime > dTime) && tmpJtime <= dTime) {
                continue;
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Entries whose dtime does not exceed their jtime, such as dtime 0, count as current and are
     * always kept. Deleted entries are judged against the user's own deletion time.
     */
    private void removeDeletedAddressees() {
        if (addressees == null || addressees.size() <= 0) {
            return;
        }
        Iterator<ContactVo> iterator = addressees.iterator();
        while (iterator.hasNext()) {
            ContactVo temp = iterator.next();
            boolean removed = false;
            long tmpDtime = temp.getDtime();
            long tmpJtime = temp.getJtime();
            if (tmpDtime <= tmpJtime) {
                continue;
            } else {
                // Finding the user's own deleted entry marks the screen as removed.
                if (getUserPhoneNum().equals(temp.getPhoneNum())) {
                    userContactVo = temp;
                    isRemoved = true;
                }
                // A deleted contact is dropped if the user is not listed, was never deleted or was
                // deleted before that contact joined.
                if (userContactVo == null || userContactVo.getDtime() == 0 || userContactVo.getDtime() < tmpJtime) {
                    removed = true;
                }
                if (removed) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * An empty list falls back to the login contact. Otherwise the last entry matching the user's
     * phone is returned, or null if none matches.
     */
    private ContactVo getUserContact() {
        if (addressees == null || addressees.size() <= 0) {
            return MobileLoginActivity.getUserContactVo();
        }
        ContactVo tmpContact = null;
        Iterator<ContactVo> iterator = addressees.iterator();
        while (iterator.hasNext()) {
            ContactVo temp = iterator.next();
            if (getUserPhoneNum().equals(temp.getPhoneNum())) {
                tmpContact = temp;
            }
        }
        return tmpContact;
    }

    private static class AddresseeHolder {
        /** The tv name. */
        private TextView tvName;

        /** The tv phone. */
        private TextView tvPhone;

        /** The iv icon. */
        private ImageView ivIcon;
    }

    /**
     * Rows are read from the activity's addressees field, not from the list passed to the
     * constructor. getItem returns null when that field is empty.
     */
    private class MyAdapter extends ArrayAdapter<ContactVo> {
        /**
         * Holds the item for the row currently being bound.
         */
        private ContactVo data;

        public MyAdapter(Context context, int resource, int textViewResourceId, List<ContactVo> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * {@inheritDoc}
         * 
         * @see android.widget.ArrayAdapter#getItem(int)
         */
        @Override
        public ContactVo getItem(int position) {
            if (addressees == null || addressees.isEmpty()) {
                return null;
            }
            return addressees.get(position);
        }

        /**
         * {@inheritDoc}
         * 
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddresseeHolder holder;
            if (convertView == null) {
                convertView = (RelativeLayout) inflater.inflate(R.layout.addressees_item, null);
                holder = new AddresseeHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.addressee_name);
                holder.tvPhone = (TextView) convertView.findViewById(R.id.addressee_phone);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.addressee_icon);
                convertView.setTag(holder);
            } else {
                holder = (AddresseeHolder) convertView.getTag();
            }

            data = getItem(position);
            // Entries without a nickname are drawn blank.
            if (data != null && data.getNickName() != null && !"".equals(data.getNickName())) {
                holder.tvName.setText(data.getNickName());
                holder.tvPhone.setText(data.getPhoneNum());
                String iconUrl = data.getIcon();
                // The cache is keyed by the raw icon value, not by the full URL.
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(iconUrl);
                if (bitmap != null) {
                    ResourcesUtil.putBitmap(bitmap, holder.ivIcon);
                } else {
                    if (errorImgMap.containsKey(iconUrl)) {
                        ResourcesUtil
                                .putDrawable(AddresseesActivity.this, R.drawable.head_def_small, holder.ivIcon);
                    } else {
                        // The default head shows until IMAGE_DOWNLOADED triggers a redraw. That
                        // redraw comes back through getView and finds the cached bitmap.
                        loadAddresseeIcon(iconUrl, NetworkConstants.IMAGE_HOST + "/rc/geticon?rid="
                                + data.getIcon(), HEAD_ICON_SIZE, HEAD_ICON_SIZE);
                        ResourcesUtil
                                .putDrawable(AddresseesActivity.this, R.drawable.head_def_small, holder.ivIcon);
                    }
                }
            } else {
                // A recycled row shows nothing of the contact it showed before.
                holder.tvName.setText("");
                holder.tvPhone.setText("");
                ResourcesUtil.putDrawable(AddresseesActivity.this, R.drawable.head_def_small, holder.ivIcon);
            }
            return convertView;
        }

    }

    /**
     * icon is the key used for the cache and for errorImgMap, and iconUrl is the address actually
     * fetched.
     */
    public void loadAddresseeIcon(String icon, String iconUrl, int preferedWidth, int preferedHeight) {
        Command cmd = Command.create("/ttmail/IResourceModule/loadImage", iconUrl, preferedWidth,
                preferedHeight);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult message) {
                CommandResult.ResultType type = message.getResultType();
                switch (type) {
                    case Success:
                        String localFile = (String) message.getResult();
                        // Called with the key and the local file path returned by the command,
                        // before the redraw message is posted.
                        BitmapCache.getInstance().getBitmap(icon, localFile);
                        handler.sendEmptyMessage(IMAGE_DOWNLOADED);
                        break;
                    case Failed:
                        // Recording the key stops getView from requesting this icon again.
                        errorImgMap.put(icon, icon);
                        break;
                    default:
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (TTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every view change after a command result is made here, in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESSEES_DOWNLOADED:
                    // A new adapter is built on every successful load, bound to the freshly
                    // filtered list.
                    adapter = new MyAdapter(AddresseesActivity.this, R.layout.addressees_item,
                            R.id.addressee_phone, addressees);
                    lvAddressees.setAdapter(adapter);
                    if (!isRemoved) {
                        addFollowerBTN.setVisibility(View.VISIBLE);
                    } else {
                        addFollowerBTN.setVisibility(View.GONE);
                    }
                    setTitle();
                    adapter.notifyDataSetChanged();
                    break;
                case IMAGE_DOWNLOADED:
                    // Redraws the rows so that newly cached icons replace the default head.
                    adapter.notifyDataSetChanged();
                    break;
                case ADDRESSEES_DOWNLOAD_FAILED:
                    Toast.makeText(AddresseesActivity.this, R.string.getMailFollowersFailed, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };
}
