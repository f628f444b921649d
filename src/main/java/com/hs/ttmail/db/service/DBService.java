/*
 * Android service that owns one database adapter, opened when the service is created and closed
 * when it is destroyed. Bound clients get the service through the binder and use the adapter
 * directly. Start intents carry a parcelable list under one of two actions. Each list goes to its
 * own AsyncTask, which on a background thread empties the matching table and inserts the list.
 * Both insert methods are synchronized on the service, so a mail load and a contact load never
 * overlap.
 */
package com.hs.ttmail.db.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.MailExtVo;

import java.util.List;

import org.json.JSONException;

/**
 * 数据接口服务，有关数据库的操作交给这个服务来完成。
 *
 */
public class DBService extends Service {
	private DBBinder dbBinder = new DBBinder();
	/**
	 * Public so bound clients can use it directly; it is only open between onCreate and onDestroy.
	 */
	public TTMailDbAdapter db;
	/**
	 * Holds the action of the most recent start request and is overwritten on every start.
	 */
	private String serviceAction;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		db = new TTMailDbAdapter(getApplicationContext());
    	db.open();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return dbBinder;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	
    @Override
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }
	
	public class DBBinder extends Binder {
		/**
		 * Callers in the same process cast the IBinder from onBind to DBBinder and call this to
		 * get the running service instance.
		 */
		public DBService getDBService() {
			return DBService.this;
		}
	}
	
	/**
	 * 启动数据入库的操作，数据在后台线程中处理
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent == null || intent.getAction() == null){
			return;
		}
		
		serviceAction = intent.getAction();
		
		if("com.hs.ttmail.insert_mailExt".equals(serviceAction)){//把邮件数据放入数据库
			// The extra key is the element class's full name, so the sender must use the same key;
			// a missing extra yields null.
			List<MailExtVo> tempList = intent.getParcelableArrayListExtra(MailExtVo.class.getName());
			new InsertMailExtTast().execute(tempList);
		} else if("com.hs.ttmail.insert_contacts".equals(serviceAction)) {//从联系人载入进数据库
			List<ContactVo> contactList= intent.getParcelableArrayListExtra(ContactVo.class.getName());
			new InsertContactVoTast().execute(contactList);
		}
	}
	
	/**
	 * 把联系人插入数据表
	 */
	private synchronized void insertContactVo(List<ContactVo> list) {
		try {
			long startTime = System.currentTimeMillis();
			Log.i("ttmail", "start insert contact " );
			// The contact table is replaced, not merged, and any exception from the clear or the
			// insert is swallowed without a log.
			db.clearData(TTMailDbAdapter.TABLE_NAME_OF_CONTACT);
			db.insertContact(list);
		} catch (Exception e) {
		}
	}

	private synchronized void insertMailExt(List<MailExtVo> list) {
		try {
			// Returning before the clear keeps the existing mail rows when no new list arrived.
			if(list == null || list.isEmpty()) {
				return;
			}
			long startTime = System.currentTimeMillis();
			Log.i("ttmail", "start insert mail list " );
 
			db.clearData(TTMailDbAdapter.TABLE_NAME_OF_MAILEXTVO);
			db.insertMailExtvo(list);
			
			
			long endTime = System.currentTimeMillis();
			Log.i("ttmail", "end insert total time " + (endTime - startTime) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 服务销毁后，数据库要断开
	 */
	@Override
	public void onDestroy() {
		db.close();
		super.onDestroy();
	}
	private class InsertMailExtTast extends AsyncTask<List<MailExtVo>, Integer, Integer> {
		@Override
		protected Integer doInBackground(List<MailExtVo>... params) {
			// Only the first list passed to execute is used.
			List<MailExtVo> list = params[0];
			insertMailExt(list);
			return null;
		}
	}
	

	private class InsertContactVoTast extends AsyncTask<List<ContactVo>, Integer, Integer> {
		@Override
		protected Integer doInBackground(List<ContactVo>... params) {
			List<ContactVo> list = params[0];
			try {
				insertContactVo(list);
			} catch (Exception e) {
			}
			return null;
		}
	}
}
