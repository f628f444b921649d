/*
 * Builds gallery item views that show each contact's icon, looked up in an in-memory bitmap map
 * keyed by the contact's icon id. On a miss, getView shows a default drawable and sends a load
 * command for the icon at a fixed size. The command's result listener decodes the returned local
 * file into a bitmap, stores it under the id and posts a message to the caller's handler so the
 * owner can refresh the gallery. Map entries stay between getView calls, so later redraws of the
 * same contact read from the map.
 */
package com.hs.ttmail.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.ContactVo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Resource id from index 0 of the HelloGallery styled attributes, or 0 when the theme does not
	 * set it.
	 */
	private int mGalleryItemBackground;
	private Context context;
	private List<ContactVo> list;
	private LayoutInflater mInflater;
	private Map<String,Bitmap> imgMap;
	private Map<String,Bitmap> imgErrorMap;
	private Handler handler;
	/**
	 * Message codes posted to the handler: LOAD_HEADER_SUCCESS after a bitmap is stored,
	 * LOAD_HEADER_FAILED when the load command reports failure.
	 */
	public static final int LOAD_HEADER_SUCCESS = 1000;
	public static final int LOAD_HEADER_FAILED = 1001;
	/**
	 * Passed as both width and height of the requested icon.
	 */
	private static final int HEADER_ICON_WIDTH = 33;

	class GalleryHolder {

		// 图片
		public ImageView img;
	}

	public ImageAdapter(Context context,Handler handler,List<ContactVo> list) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		mInflater = LayoutInflater.from(this.context);
		imgMap = new LinkedHashMap<String,Bitmap>();
		imgErrorMap = new LinkedHashMap<String,Bitmap>();
		TypedArray attr = context.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		// The TypedArray must be recycled once the id has been read.
		attr.recycle();
	}

	public int getCount() {
		// A null or empty list gives zero items.
		return list != null && !list.isEmpty() ? list.size() : 0;
	}

	public ContactVo getItem(int position) {
		return list != null && !list.isEmpty() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryHolder holder = new GalleryHolder();
		View view = mInflater.inflate(R.layout.img_gallery_item, null);
		holder.img = (ImageView) view.findViewById(R.id.img_gallery_item);
		ContactVo vo = list.get(position);
		// A key that holds a null bitmap leaves the inflated image as it is and starts no new
		// download.
		if(imgMap.containsKey(vo.getIcon())){
			Bitmap bm = imgMap.get(vo.getIcon());
			if(bm!=null){
				ResourcesUtil.putBitmap(bm, holder.img);
			}
		}else{
			//down icon
			downHeaderIcon(vo.getIcon(), NetworkConstants.IMAGE_HOST + "/rc/geticon?rid=" + vo.getIcon(), imgMap);
			// default icon
			ResourcesUtil.putDrawable(context, R.drawable.head_def_small, holder.img);
		}
		return view;
	}

	/**
	 * Sends an asynchronous load command; the listener fills the map passed in here, not whatever
	 * imgMap holds when the result arrives.
	 */
	private void downHeaderIcon(final String rId, String iconUrl, final Map<String, Bitmap> map) {
		final Command command = Command.create("/ttmail/IResourceModule/loadImage", iconUrl, HEADER_ICON_WIDTH, HEADER_ICON_WIDTH);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					// On success the result is the path of a local file holding the image.
					String localFile = (String) result.getResult();
					Bitmap bitmap = BitmapFactory.decodeFile(localFile);
					// If the file cannot be decoded, nothing is stored and no message is sent, so
					// the next getView for this icon requests it again.
					if (bitmap == null) {
					} else {
						map.put(rId, bitmap);
						handler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
					}
					break;
				case Failed:
					handler.sendEmptyMessage(LOAD_HEADER_FAILED);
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

	public List<ContactVo> getList() {
		return list;
	}

	public void setList(List<ContactVo> list) {
		this.list = list;
	}

	public Map<String, Bitmap> getImgMap() {
		return imgMap;
	}

	/**
	 * Loads already in flight keep writing into the map that was passed to downHeaderIcon.
	 */
	public void setImgMap(Map<String, Bitmap> imgMap) {
		this.imgMap = imgMap;
	}

	public Map<String, Bitmap> getImgErrorMap() {
		return imgErrorMap;
	}

	public void setImgErrorMap(Map<String, Bitmap> imgErrorMap) {
		this.imgErrorMap = imgErrorMap;
	}

	
}
