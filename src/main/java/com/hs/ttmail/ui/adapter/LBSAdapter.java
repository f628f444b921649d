/*
 * Builds list rows for location entries, each showing a name and, when it has one, an address.
 * getView reuses the recycled row and reads its text views from a holder stored in the row's tag,
 * so findViewById runs only when a row is first inflated. setList only swaps the list reference
 * that getCount, getItem and getView read from.
 */
package com.hs.ttmail.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.vo.LocaltionVo;

import java.util.List;

public class LBSAdapter extends BaseAdapter {

	private Context context;
	private List<LocaltionVo> list;
	private LayoutInflater mInflater;

	/**
	 * Stored as the row's tag so a recycled row gives back its two text views.
	 */
	class LbsHolder {

		public TextView name;
		public TextView address;
	}

	public LBSAdapter(Context context,List<LocaltionVo> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return list != null && !list.isEmpty() ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null when the list is null or empty.
		return list != null && !list.isEmpty() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		LbsHolder holder;
		if (convertView == null) {
			holder = new LbsHolder();
			convertView = mInflater.inflate(R.layout.lbs_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.localName);
			holder.address = (TextView) convertView.findViewById(R.id.localAddress);
			convertView.setTag(holder);
		} else {
			holder = (LbsHolder) convertView.getTag();
		}
		LocaltionVo vo = list.get(position);
		holder.name.setText(vo.getName());
		String add = vo.getAddress();
		// A null or empty address hides the field. The else branch makes it visible again, because
		// a recycled row may have been hidden by an earlier entry.
		if(add==null||"".equals(add)){
			holder.address.setText("");
			holder.address.setVisibility(View.GONE);
		}else{
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(add);
		}
		return convertView;
	}

	public List<LocaltionVo> getList() {
		return list;
	}

	public void setList(List<LocaltionVo> list) {
		this.list = list;
	}

}
