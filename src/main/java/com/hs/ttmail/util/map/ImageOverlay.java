/*
 * Draws a location marker and a text label on a map for one LocaltionVo. The constructor copies
 * the coordinates and decodes the marker icon once. On each non-shadow draw pass, draw projects
 * the point to screen pixels and draws the icon there. It then renders a label view to a bitmap
 * with getCurrentLocal and draws that bitmap above the icon.
 */
package com.hs.ttmail.util.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.vo.LocaltionVo;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

public class ImageOverlay extends Overlay {
	//图片
	private Bitmap bitmap;
	//经纬坐标
	private double dLong;
	private double dLat;
	private Context context;
	private LocaltionVo vo;
	
	public ImageOverlay(LocaltionVo vo,Context context) {
		this.vo=vo;
		dLong = vo.getLongitude();
		dLat = vo.getLatitude();
		this.context=context;
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.location);
		
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView,
			boolean shadow, long when) {
		if (!shadow) {
			Projection projection = mapView.getProjection();
			// The map API takes integer microdegrees, so degrees are scaled by 1E6 and truncated:
			// a latitude of 39.9 becomes 39900000.
			GeoPoint geoPoint = new GeoPoint((int) (dLat * 1E6),
					(int) (dLong * 1E6));
			Point point = new Point();
			projection.toPixels(geoPoint, point);
			Paint paint = new Paint();  
			// The offsets put the icon's bottom centre on the projected point, so the icon stands
			// on the location.
			canvas.drawBitmap(bitmap, point.x - bitmap.getWidth()/2, point.y - bitmap.getHeight(),  
					paint);
			// 位置标签画在图标上方
			Bitmap b=Bitmap.createBitmap(getCurrentLocal());
			// The label sits directly above the icon, centred on the point and then shifted 12
			// pixels left.
			canvas.drawBitmap(b, point.x - b.getWidth()/2-12, point.y-bitmap.getHeight()-b.getHeight(),  
					paint);
			b.recycle();
		}
		return super.draw(canvas, mapView, shadow, when);
	}
	
	public Bitmap getCurrentLocal(){
        // The layout is inflated afresh on each call, so the label always shows vo's current
        // address; measuring with UNSPECIFIED lets it take its natural size before the drawing
        // cache is built.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.current_local_layout,null);
        TextView tip_tv=(TextView)layout.findViewById(R.id.current_tip_textview);
        SpannableString sp=new SpannableString("我的位置");
        // Only the first character of the tip text gets the colour.
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.my_current_tip_color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        
        tip_tv.setText(sp);
        
        TextView tv=(TextView)layout.findViewById(R.id.current_local_textview);
        tv.setText(vo.getAddress());
        
        layout.setDrawingCacheEnabled(true);  
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, 
                 View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  
                 View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(),  
                layout.getMeasuredHeight());
        layout.buildDrawingCache();
        return layout.getDrawingCache();
	}

}
