/*
 * Backs a menu list with three row layouts picked by each MailTagVo's type. Type 0 shows an icon,
 * name and refresh badge, type 1 an icon and name, and type 2 a name only and cannot be selected.
 * getItemViewType passes the item's type to getView, which inflates the matching layout on each
 * call and ignores the passed-in view. The row whose position equals Constants.SELECT_MENU_ITEM
 * gets the highlight color. setList swaps the backing list.
 */
package com.hs.ttmail.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.vo.MailTagVo;

import java.util.List;

public class MailMenuListAdapter extends BaseAdapter{  
  
      
    private LayoutInflater mInflater;  
    private Context context;
    /**
     * Row types compared with MailTagVo.getType(); values 0, 1 and 2.
     */
    final int TYPE_0 = 0;  
    final int TYPE_1 = 1;  
    final int TYPE_2 = 2; 
	private List<MailTagVo> list;
      
    public MailMenuListAdapter(Context context,List<MailTagVo> list) {  
        this.context=context;
        this.list=list;
        mInflater = LayoutInflater.from(this.context);  
    }  
    
    /**
     * Type 2 rows cannot be selected, and a null or empty list reports every position as disabled.
     * A non-empty list with an out-of-range position throws.
     */
    public boolean isEnabled(int position){
    	if(list != null && !list.isEmpty()){
    		if(list.get(position).getType() == TYPE_2){
    			return false;
    		}else{
    			return true;
    		}
    	}else{
    		return false;
    	}
    }
    
    @Override    
    public int getCount() {  
        return list != null &&!list.isEmpty()?list.size():0;  
    }  
  
    @Override    
    public MailTagVo getItem(int position) {  
        return list!=null&&!list.isEmpty()?list.get(position):null;  
    }  
    
    /**
     * Any exception, such as a null list or a bad position, falls back to type 0.
     */
    @Override    
    public int getItemViewType(int position) {  
    	
    	int result = 0;
    	try{
    		result = list.get(position).getType();        
    	}catch(Exception e){}
    	
    	return result;
    }  
  
    @Override    
    public long getItemId(int position) {  
        return position;    
    }  
    
   
    @Override    
    public View getView(int position, View view, ViewGroup parent) {    
     	HolderType0 holderType0 = null;  
     	HolderType1 holderType1 = null;  
     	HolderType2 holderType2 = null;  
        // A type other than 0, 1 or 2 matches no branch, so the passed-in view is returned
        // unchanged and unbound.
        int type = getItemViewType(position);    
        if (type == TYPE_0) {  
            holderType0 = new HolderType0();   
            view = mInflater.inflate(R.layout.menu_item0, null);  
            holderType0.img = (ImageView) view.findViewById(R.id.menu_icon);
            holderType0.name = (TextView) view.findViewById(R.id.type0_item_name);
            holderType0.refreshCount = (TextView) view.findViewById(R.id.refreshcount_textview);
            view.setTag(holderType0);    
        } else if (TYPE_1 == type) {  
        	holderType1 = new HolderType1();   
            view = mInflater.inflate(R.layout.menu_item1, null);  
            holderType1.img = (ImageView) view.findViewById(R.id.menu_icon);
            holderType1.name = (TextView) view.findViewById(R.id.type1_item_name);
            view.setTag(holderType1);    
        } else if (TYPE_2 == type) {  
        	holderType2 = new HolderType2();   
            view = mInflater.inflate(R.layout.menu_item2, null);  
            holderType2.name = (TextView) view.findViewById(R.id.type2_item_name);
            view.setTag(holderType2);    
        }  
        MailTagVo vo = list.get(position);
        if(type == TYPE_0){
        	holderType0.img.setImageDrawable(context.getResources().getDrawable(vo.getIconId()));
        	// The selected position uses slid_bar_item_selector1 and every other row uses
        	// slid_bar_item_selector.
        	if(com.hs.ttmail.constants.Constants.SELECT_MENU_ITEM == position){
				holderType0.name.setTextColor(context.getResources().getColor(R.color.slid_bar_item_selector1));
			}else{
				holderType0.name.setTextColor(context.getResources().getColor(R.color.slid_bar_item_selector));
			}
        	holderType0.name.setText(vo.getName());
        	// The badge appears only for positive counts, for example 3 shows "3"; zero or less
        	// hides it.
        	if (vo.getRefreshCount() > 0) {
        		holderType0.refreshCount.setVisibility(View.VISIBLE);
        		holderType0.refreshCount.setText(vo.getRefreshCount()+"");
			} else {//加载数为0时隐藏view
				holderType0.refreshCount.setVisibility(View.GONE);
			}
        } else if (TYPE_1 == type) {
        	holderType1.img.setImageResource(vo.getIconId());
        	if(com.hs.ttmail.constants.Constants.SELECT_MENU_ITEM == position){
				holderType1.name.setTextColor(context.getResources().getColor(R.color.slid_bar_item_selector1));
			}else{
				holderType1.name.setTextColor(context.getResources().getColor(R.color.slid_bar_item_selector));
			}
        	holderType1.name.setText(vo.getName());
        } else if (TYPE_2 == type) {
        	holderType2.name.setText(vo.getName());
        	
        }
        return view;    
    }    
  
    
    
    /**
     * One holder class per row type, each with only the views its layout contains.
     */
    class HolderType0 {  
        public TextView name;  
        public ImageView img;  
        public TextView refreshCount;
    }  
    class HolderType1 {  
        public TextView name;  
        public ImageView img;  
    } 
    class HolderType2 {  
        public TextView name;  
    }
	
	public List<MailTagVo> getList() {
		return list;
	}

	public void setList(List<MailTagVo> list) {
		this.list = list;
	}
}
