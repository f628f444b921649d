/*
 * Shows one place, read from the "LocaltionVo" intent extra, as a marker on a map centred on it. A
 * popup view attached to the map displays a fixed title and the place's address. The focus
 * listener positions and fills that popup when an overlay item gains focus, and a touch listener
 * hides it while the user presses or drags. The header's left button just finishes the activity.
 */
package com.hs.ttmail.ui.style;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.util.map.MyItemizedOverlay;
import com.hs.ttmail.vo.LocaltionVo;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.OverlayItem;

import java.util.List;

public class MobileDetailsMapActivity extends MapActivity {
    private double longitude;
    private double latitude;
    private MapController mMapController;
    private MapView mMapView;
    private GeoPoint point;
    private View popView;
    private LocaltionVo glv;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details_map_layout);
        initHead();
        
        // Assumes the caller always supplies this extra; it is dereferenced immediately below.
        glv = this.getIntent().getParcelableExtra("LocaltionVo");
        longitude = glv.getLongitude();
        latitude = glv.getLatitude();
        // GeoPoint takes integer micro-degrees, and the cast truncates: latitude 39.9123456
        // becomes 39912345.
        point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
        
        popView = View.inflate(this, R.layout.current_local_layout, null);
        mMapView = (MapView) findViewById(R.id.mapView);
        // The popup is added with no map point and stays hidden until the focus listener assigns
        // it the focused item's point.
        mMapView.addView(popView, new MapView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT,null,81));
        popView.setVisibility(View.GONE);
        
        Drawable drawable = getResources().getDrawable(R.drawable.location);
        // Bounds sized to the drawable's intrinsic width and height are set here before the
        // drawable goes to the overlay.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		// Returning false leaves panning and zooming to the map. The listener only toggles the
		// popup: hidden on press and drag, shown again on release or cancel.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					popView.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					popView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					popView.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_CANCEL:
					popView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				return false;
			}
		});
        MyItemizedOverlay overlay = new MyItemizedOverlay(this, drawable);
        overlay.setOnFocusChangeListener(onFocusChangeListener);
        // The address becomes the item's snippet, which the focus listener shows as the popup
        // description.
        OverlayItem overlayItem = new OverlayItem(point, "我的位置",glv.getAddress());
        overlay.addOverlay(overlayItem);
        overlay.onTap(0);
        List<Overlay> mapOverlays = mMapView.getOverlays();
        mapOverlays.add(overlay);
        mMapView.setBuiltInZoomControls(true);
        mMapView.getController().setCenter(point);
        mMapView.getController().setZoom(13);
	}
	/**
	 * Moves the popup onto the newly focused item and fills its title and description. When focus
	 * becomes null, the popup is left as it was.
	 */
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
        public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
        	if(newFocus!=null){
        		MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
        		geoLP.point = newFocus.getPoint();
        		TextView title =(TextView) popView.findViewById(R.id.current_tip_textview);
        		SpannableString spannableString = new SpannableString("我的位置");
        		// The span covers only index 0 to 1, so just the first character of the title is
        		// coloured.
        		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_current_tip_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		title.setText(spannableString);
        		TextView desc =(TextView) popView.findViewById(R.id.current_local_textview);
        		// An empty or null snippet hides the description line instead of showing a blank
        		// row.
        		if(newFocus.getSnippet()==null||newFocus.getSnippet().length()==0){
        			desc.setVisibility(View.GONE);
        		}else{
        			desc.setVisibility(View.VISIBLE);
        			desc.setText(newFocus.getSnippet());
        		}
        		// Reapplies the layout params so the new point takes effect before the popup is
        		// shown.
        		mMapView.updateViewLayout(popView, geoLP);
        		popView.setVisibility(View.VISIBLE);
        	}
        }
    };
	
	private void initHead(){
		MobileHeader header = (MobileHeader)findViewById(R.id.main_header);
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setLeftButtonMarging(10, 0, 0, 0);
        header.setLeftButtonText(getResources().getString(R.string.returnto));
        header.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        header.setTitleText( getResources().getString(R.string.local_info_tip));
        header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}
}
