/*
 * Feeds contact suggestions to an auto-complete field. The constructor starts one icon download
 * per contact that has an icon id, then keeps the given list as the source that ArrayFilter
 * searches. Each filter pass replaces mObjects, and getCount, getItem and the row views read from
 * that list. Downloaded icons are rounded and cached by contact id, and each success refreshes the
 * list so visible rows pick up the picture. getItem returns the nickname as the completion text
 * and also records the contact in the app-wide ttContactMap under its phone number.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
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
import com.hs.ttmail.util.TTUtil;
import com.hs.ttmail.util.TextViewUtils;
import com.hs.ttmail.vo.ContactVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiAutoMatchAdapter extends BaseAdapter implements Filterable {

	/**
	 * Currently shown, filtered contacts; stays null until the first filter result is published,
	 * so getCount reports 0 before any filtering.
	 */
	private List<ContactVo> mObjects;
	private int mResource;
	private ArrayFilter mFilter;
	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * Rounded icons keyed by contact user id, filled from command callbacks; recyleBitmap sets it
	 * to null.
	 */
	HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	/**
	 * Contact ids whose icon load failed, used as a set (value equals key).
	 */
	HashMap<String, String> errorImageMap = new HashMap<String, String>();

	/**
	 * Full list that the filter searches; it holds the list passed to the constructor itself, not
	 * a copy.
	 */
	private List<ContactVo> mOriginalValues;
	/**
	 * Guards the copies of the original values made in performFiltering, which runs on the
	 * filter's worker thread.
	 */
	private final Object mLock = new Object();

	public MultiAutoMatchAdapter(Context context, int textViewResourceId, List<ContactVo> objects) {
	    // A null objects list throws here, before init runs.
	    initImageThead(objects);
		init(context, textViewResourceId, objects);
	}

	/**
	 * Sends a loadImage command for the URL and target size. On Success the result is read as a
	 * local file path, decoded, rounded, cached under contactId, and the list is refreshed. On
	 * Failed the id goes into errorImageMap, and other result types are ignored. If sending throws
	 * TTException, it is only printed and neither map gets an entry, so the row keeps the default
	 * head.
	 */
	public void initHeaderIcon(final String contactId, String headerIconUrl, int width, int height) {
	    Command command = Command.create("/ttmail/IResourceModule/loadImage", headerIconUrl, width, height);
	    command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                case Success:
                    String localFile = (String)result.getResult();
                    Bitmap bmg = BitmapFactory.decodeFile(localFile);
                    // A file that does not decode gives null and nothing is cached; after
                    // recyleBitmap has nulled imageMap, late results are dropped.
                    if (bmg != null && imageMap != null) {
                        Bitmap round_bmp = ImageUtil.createRoundcornerBitmap(bmg);
                        imageMap.put(contactId, round_bmp);
                        notifyDataSetChanged();
                    }
                    break;
                case Failed:
                    errorImageMap.put(contactId, contactId);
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
	 * Skips null contacts and contacts without an icon id; the icon id becomes the rid query value
	 * and is requested at 150 by 150.
	 */
	private void initImageThead(List<ContactVo> objects) {
	    for (int i = 0; i < objects.size(); i++) {
            final ContactVo vo = objects.get(i);
            if (vo == null || vo.getIcon() == null) {
                continue;
            }
            final String headerIconUrl = vo.getIcon();
            final String contactId = vo.getContactUserId();
            initHeaderIcon(contactId, NetworkConstants.IMAGE_HOST + "/rc/geticon?rid=" + headerIconUrl, 150, 150);
        }
	}
	
	private void init(Context context, int textViewResourceId, List<ContactVo> objects) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = textViewResourceId;
		mOriginalValues = objects;
	}

	@Override
	public int getCount() {
		return (mObjects == null || mObjects.isEmpty()) ? 0 : mObjects.size();
	}

	/**
	 * Has the same ttContactMap side effect as getItem but returns the phone number; position must
	 * lie within mObjects.
	 */
	public String getItemPhoneNum(int position) {
		String result = null;
		if (mObjects != null && !mObjects.isEmpty()) {

			ContactVo matchContact = mObjects.get(position);
			result = matchContact.getPhoneNum();
			
			TTMailApp mailApp = TTMailApp.getInstance();
			// The contact is stored only if the number is absent, so the first contact seen for a
			// phone number stays.
			if (!mailApp.ttContactMap.containsKey(result)) {
				mailApp.ttContactMap.put(result, matchContact);
			}
		}

		return result;
	}

	@Override
	public String getItem(int position) {
		String result = null;
		if (mObjects != null && !mObjects.isEmpty()) {

			ContactVo matchContact = mObjects.get(position);
			String mobile = matchContact.getPhoneNum();

			TTMailApp mailApp = TTMailApp.getInstance();
			if (!mailApp.ttContactMap.containsKey(mobile)) {
				mailApp.ttContactMap.put(mobile, matchContact);
			}
			// The nickname is the text the auto-complete inserts into the field.
			result = matchContact.getNickName();
		}

		return result;
	}

	
	/**
	 * Turns chosen text into a spannable drawn by a WidgetDrawableSpan built from that same text;
	 * for "Ann" the span runs from 0 to 3.
	 */
	public SpannableString getSpannableString(String source) {
		SpannableString spannable = new SpannableString(source);
		int length = spannable.length();
		String imageText = spannable.toString();
		WidgetDrawableSpan widgetImageSpan = new WidgetDrawableSpan(
				mContext, imageText);
		// The span covers the whole string, so it is drawn as one image.
		spannable.setSpan(widgetImageSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/**
	 * A fresh row is inflated only when there is no convertView; recycled rows reuse the
	 * ViewHolder stored as their tag. The layout must contain the three member ids.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		ViewHolder vh = null;
		View view = null;
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
			vh = new ViewHolder();
			vh.tvName = (TextView) view.findViewById(R.id.new_mail_whisper_member_name);
			vh.tvPhone = (TextView) view.findViewById(R.id.new_mail_whisper_member_phone);
			vh.ivIcon = (ImageView) view.findViewById(R.id.new_mail_whisper_member_icon);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) convertView.getTag();
		}
		ContactVo vo = mObjects.get(position);
		
		TextViewUtils.setBoldText(vh.tvName, TTUtil.getMemberName(vo));
		
		TextViewUtils.setBoldText(vh.tvPhone, vo.getPhoneNum());
		
		String contactId = vo.getContactUserId();
		// The cached bitmap is used only when the contact has an id that is in imageMap and a
		// non-empty icon; failed loads, pending loads and contacts without an icon all show
		// head_def_small.
		if (contactId != null && imageMap.containsKey(contactId)) {
            if (vo.getIcon() == null || "".equals(vo.getIcon())) {
                ResourcesUtil.putDrawable(mContext, R.drawable.head_def_small, vh.ivIcon);
            } else {
                Bitmap bmp = imageMap.get(contactId);
                if (bmp != null) {
                    ResourcesUtil.putBitmap(bmp, vh.ivIcon);
                }
            }
        } else if (errorImageMap.containsKey(contactId)) {
            ResourcesUtil.putDrawable(mContext, R.drawable.head_def_small, vh.ivIcon);
        } else {
            ResourcesUtil.putDrawable(mContext, R.drawable.head_def_small, vh.ivIcon);
        }

		return view;
	}

	/**
	 * Holds the row's views so getView avoids repeated findViewById lookups.
	 */
	public class ViewHolder {
		TextView tvName;
		TextView tvPhone;
		ImageView ivIcon;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Falls back to a copy of the currently shown list when there is no original list.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ContactVo>(mObjects);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<ContactVo> list = new ArrayList<ContactVo>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				final List<ContactVo> values = mOriginalValues;
				final int count = values.size();

				final List<ContactVo> newValues = new ArrayList<ContactVo>();

				for (int i = 0; i < count; i++) {
					final ContactVo item = values.get(i);
					if (item.getNickName().toLowerCase().contains(prefixString)
					        || item.getInitialsName().toLowerCase().contains(prefixString)
					        || item.getSpellingName().toLowerCase().contains(prefixString)) {
						newValues.add(item);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; zero matches invalidate the data set so the drop-down closes,
			// and any other count just redraws.
			mObjects = (List<ContactVo>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use the same layout and binding as normal rows.
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
	
	/**
	 * Recycles every cached bitmap, then clears the map and sets it to null, after which
	 * initHeaderIcon discards any further icon results.
	 */
	public void recyleBitmap() {
		if (imageMap == null || imageMap.isEmpty()) {
			return;
		}
		
		for (String key : imageMap.keySet()) {
		    imageMap.get(key).recycle();
		}
		imageMap.clear();
		imageMap = null;
	}
}
