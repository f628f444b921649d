/*
 * A list adapter for contact suggestions whose items are treated as ContactVo; each row shows a
 * nickname, a phone number and an avatar. GetSame replaces the shown list with the contacts whose
 * nickname, initials or spelling contain the typed text. Avatars come through CommandCenter,
 * either asynchronously from initHeaderIcon, which stores a round-cornered bitmap and redraws, or
 * synchronously from initImage. Failed loads are recorded in errorImageMap, and
 * createViewFromResource reads both maps when it binds a row. The mutators notify on each change
 * unless setNotifyOnChange(false) was called.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.util.ImageUtil;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.ContactVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AutoMatchAdapter <T>  extends BaseAdapter {
	/**
	 * Avatar bitmaps keyed by contact user id; filled by initHeaderIcon and initImage and read by
	 * createViewFromResource.
	 */
	HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	/**
	 * Contact ids whose avatar load failed; each key is also its value.
	 */
	HashMap<String,String> errorImageMap = new HashMap<String, String>();
	private Context mContext;
	
	private int mDropDownResource;
	
	private int mResource;
	
	/**
	 * Guards originalList in the mutators.
	 */
	private final Object mLock = new Object();
	
	private LayoutInflater mInflater;
	
	/**
	 * The list that getCount, getItem and the row views read; GetSame swaps it for filtered
	 * results.
	 */
	private List<T> mObjects;
	/**
	 * When non-null, add, insert, remove and clear change this list instead of mObjects.
	 */
	private ArrayList<T> originalList;
	
	/**
	 * When false, the mutators skip notifyDataSetChanged; the next notifyDataSetChanged call sets
	 * it back to true.
	 */
	private boolean mNotifyOnChange = true;
	
	private int mFieldId = 0;
	
	public AutoMatchAdapter(Context context, int textViewResourceId) {
		init(context, textViewResourceId, 0, new ArrayList<T>());
	}

	public AutoMatchAdapter(Context context, int resource, int textViewResourceId) {
		init(context, resource, textViewResourceId, new ArrayList<T>());
	}
	
	/**
	 * Sends a loadImage command for url at size_x by size_y. On Success the result is taken as a
	 * local file path, which is decoded, given round corners and stored under contactId, and then
	 * the adapter redraws; a null decode stores nothing. On Failed the id goes into errorImageMap.
	 * A TTException from sending is only printed.
	 */
	public void initHeaderIcon(final String contactId,String url,int size_x,int size_y){
		Command command = 
			Command.create("/ttmail/IResourceModule/loadImage", url, size_x, size_y);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			public void onCommandResult(CommandResult result) {
					CommandResult.ResultType resultType = result.getResultType();
					switch (resultType) {
					case Success:
						String localFile = (String)result.getResult();
						Bitmap bmg = BitmapFactory.decodeFile(localFile);
						if(bmg!=null){
							Bitmap round_bmp = ImageUtil.createRoundcornerBitmap(bmg);
							imageMap.put(contactId, round_bmp);
							notifyDataSetChanged();
						}
						
						break;
					case Failed:
						errorImageMap.put(contactId, contactId);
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
	
	public List<T> getmObjects() {
		return mObjects;
	}

	public void setmObjects(List<T> mObjects) {
		this.mObjects = mObjects;
	}
	
	/**
	 * Requests one asynchronous 150 by 150 avatar load for each ContactVo that has an icon; the
	 * URL is IMAGE_HOST plus the icon value as rid. Every element must be a ContactVo or null, or
	 * the cast throws.
	 */
	private void initImageThead(List<T> objects) {
		for (int i = 0; i < objects.size(); i++) {
			ContactVo vo = (ContactVo) objects.get(i);
			if(vo==null || vo.getIcon()==null)continue;
			String headerIconUrl = vo.getIcon();//联系人头像
			String contactId = vo.getContactUserId();
			initHeaderIcon(contactId,NetworkConstants.IMAGE_HOST+"/rc/geticon?rid="+headerIconUrl, 150, 150);
		}
	}

	public AutoMatchAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		// Arrays.asList gives a fixed-size list, so add, insert, remove and clear throw
		// UnsupportedOperationException on this adapter while originalList is null.
		init(context, resource, textViewResourceId, Arrays.asList(objects));
	}
	
	public AutoMatchAdapter(Context context, int textViewResourceId, List<T> objects) {
		initImageThead(objects);
		init(context, textViewResourceId, 0, objects);
	}

	public AutoMatchAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		initImageThead(objects);
		init(context, resource, textViewResourceId, objects);
	}

	public AutoMatchAdapter(Context context, int textViewResourceId, T[] objects) {
		init(context, textViewResourceId, 0, Arrays.asList(objects));
	}
	
	public void add(T object) {
		if (originalList != null) {
			synchronized (mLock) {
				originalList.add(object);
				if (mNotifyOnChange) notifyDataSetChanged();
			}
		} else {
			mObjects.add(object);
			if (mNotifyOnChange) notifyDataSetChanged();
		}
	}
	
	public void insert(T object, int index) {
		if (originalList != null) {
			synchronized (mLock) {
				originalList.add(index, object);
				if (mNotifyOnChange) notifyDataSetChanged();
			}
		} else {
			mObjects.add(index, object);
			if (mNotifyOnChange) notifyDataSetChanged();
		}
	}
	
	public void remove(T object) {
		if (originalList != null) {
			synchronized (mLock) {
				originalList.remove(object);
			}
		} else {
			mObjects.remove(object);
		}
		if (mNotifyOnChange) notifyDataSetChanged();
	}
	
	public void clear() {
		if (originalList != null) {
			synchronized (mLock) {
				originalList.clear();
			}
		} else {
			mObjects.clear();
		}
		
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	/**
	 * Sorts mObjects in place, whether or not originalList is set.
	 */
	public void sort(Comparator<? super T> comparator) {
		Collections.sort(mObjects, comparator);
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Resetting the flag means setNotifyOnChange(false) holds only until the next
		// notification; this batches several changes into one redraw.
		mNotifyOnChange = true;
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	private void init(Context context, int resource, int textViewResourceId,
			List<T> objects) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows and drop-down rows share one layout until setDropDownViewResource changes the
		// drop-down one.
		mDropDownResource = mResource = resource;
		mObjects = objects;
		mFieldId = textViewResourceId;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public int getCount() {
		if (mObjects == null || mObjects.isEmpty())
			return 0;
		else {
			return mObjects.size();
		}
	}

	/**
	 * Returns the contact's phone number rather than the object, or null when the list is empty.
	 * As a side effect, it registers the contact in the application's ttContactMap under that
	 * number if no entry exists yet.
	 */
	public String getItem(int position) {
		String returnValue = null;
		if (mObjects != null && !mObjects.isEmpty()) {
			ContactVo vo = (ContactVo) mObjects.get(position);
			returnValue = vo.getPhoneNum();
			String contactId = vo.getContactUserId();
			TTMailApp mApp = TTMailApp.getInstance();
			if(!mApp.ttContactMap.containsKey(returnValue)){
				mApp.ttContactMap.put(returnValue, vo);
			}
		}
		return returnValue;
	}

	public int getPosition(T item) {
		return mObjects.indexOf(item);
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
	public class ViewHolder{
		TextView tvName;
		TextView tvPhone;
		ImageView ivIcon;
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		ViewHolder holder;
		// The first use inflates the row and caches its child views in a ViewHolder tag; recycled
		// rows reuse the holder, so findViewById runs once per row view.
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.new_mail_whisper_member_name);
			holder.tvPhone = (TextView) view.findViewById(R.id.new_mail_whisper_member_phone);
			holder.ivIcon = (ImageView)view.findViewById(R.id.new_mail_whisper_member_icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		ContactVo vo = (ContactVo) mObjects.get(position);
		if(vo!=null){
			holder.tvName.setText(vo.getNickName());
			holder.tvPhone.setText(vo.getPhoneNum());
			String contactId = vo.getContactUserId();
			// A cached bitmap is shown only if the contact still has a non-empty icon. Every other
			// case, failed or not yet loaded, shows the default head.
			if(contactId!=null && imageMap.containsKey(contactId)){
				if(vo.getIcon() != null && !"".equals(vo.getIcon())){
					Bitmap bmp = imageMap.get(contactId);
					if(bmp!=null){
						ResourcesUtil.putBitmap(bmp, holder.ivIcon);
					}
				}else{
					ResourcesUtil.putDrawable(mContext, R.drawable.head_def_small, holder.ivIcon);
				}
			}else{
				if(errorImageMap.containsKey(contactId)){
					ResourcesUtil.putDrawable(mContext, R.drawable.head_def_small, holder.ivIcon);
				}else{
					ResourcesUtil.putDrawable(mContext, R.drawable.head_def_small, holder.ivIcon);
				}
			}
		}
		
		
		return view;
	}

	public void setDropDownViewResource(int resource) {
		this.mDropDownResource = resource;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	public static ArrayAdapter<CharSequence> createFromResource(Context context,
			int textArrayResId, int textViewResId) {
		// Builds a plain ArrayAdapter of text from a string-array resource; the result is not an
		// AutoMatchAdapter.
		CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
		return new ArrayAdapter<CharSequence>(context, textViewResId, strings);
	}
	
	/**
	 * Loads each avatar on the calling thread with executeCommand, using the icon value directly
	 * as the URL. Unlike initHeaderIcon, it stores the bitmap without round corners and does not
	 * redraw. A null decode marks the id as failed; a TTException is printed and the loop goes on.
	 */
	public void initImage(List<T> mObjects ) {
		for (int i = 0; i < mObjects.size(); i++) {
			ContactVo vo = (ContactVo) mObjects.get(i);
			String headerIconUrl = vo.getIcon();//联系人头像
			String contactId = vo.getContactUserId();
			try {
				CommandCenter commandCenter = CommandCenter.getInstance();
				String localFile = (String)commandCenter.executeCommand(
						"/ttmail/IResourceModule/loadImage", headerIconUrl, 150, 150);
				Bitmap bmp = BitmapFactory.decodeFile(localFile);
				if(bmp!=null){
					imageMap.put(contactId, bmp);
				}else{
					errorImageMap.put(contactId, contactId);
				}
			}  catch (TTException e) {
				e.printStackTrace();
				
			}
		}
	}
	
	/**
	 * Filters father without regard to case; a contact for which a checked name throws is skipped.
	 * For st "Li", a spelling name "zhangli" matches, because both sides are lowered to "li". An
	 * empty or null st gives an empty result. The filtered list becomes mObjects, listView is
	 * hidden when nothing matched and shown otherwise, and the adapter is notified.
	 */
	public void GetSame(List<ContactVo> father, String st, ListView listView){
		List<ContactVo> son = new ArrayList<ContactVo>();
		if(!"".equals(st) && st !=null){
			String s = st.toLowerCase();
			for (ContactVo vo : father) {
				try {
					if (vo.getNickName().toLowerCase().contains(s)
							|| vo.getInitialsName().toLowerCase().contains(s)
							|| vo.getSpellingName().toLowerCase().contains(s)) {
						son.add(vo);
					}
				} catch (Exception e) {

				}
			}
		}else{
			listView.setVisibility(View.GONE);
		}
		mObjects = (List<T>) son;
		if (son.isEmpty()) {
			listView.setVisibility(View.GONE);
		} else {
			
			listView.setVisibility(View.VISIBLE);
			listView.invalidate();
		}
		notifyDataSetChanged();
	}

	public HashMap<String, Bitmap> getImageMap() {
		return imageMap;
	}

	public void setImageMap(HashMap<String, Bitmap> imageMap) {
		this.imageMap = imageMap;
	}
	
	/**
	 * Recycles every cached avatar bitmap, empties the map and sets imageMap to null.
	 */
	public void recyleBitmap(){
		if(imageMap == null || imageMap.isEmpty()){
			return;
		}
		
		for(String s : imageMap.keySet()){
			imageMap.get(s).recycle();
		}
		
		imageMap.clear();
		imageMap = null;
	}
}
