/*
 * Holds one image for the surface view at a horizontal offset xmove, drawn either whole and
 * centered or as a zoomed crop stretched over the full view. The constructor shows a placeholder,
 * then decodes a local "/sdcard/" path at once or sends a load command whose result replaces the
 * bitmap and may start GIF animation. Centering and zoom use the view's static width and height,
 * and each change ends with myview.paint(). GIF animation needs both a GIF decode (animated) and
 * tostart() (running); whichever comes second starts the frame thread.
 */
package com.hs.ttmail.ui.surfaceView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.util.GIFDecode;
import com.hs.ttmail.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

//surfaceview图片的自定义   （单个图片对象     主要是 当前图片.  ）
public class MysmallBitmap {
 
	private Context context;
	public Bitmap bitmap;  //图片的bitmap对象
	private int baseX = 0;    //图片居中显示时的横坐标
	public int baseY = 0;   //图片居中显示时的纵坐标
	private boolean fitToScreen = true;  //bitmap的图片是否已经自适应可屏
	private double scale = 1.0;  //放大缩小的大小
	private boolean animated = false;  //gif图片是否读取成功
	private int gifcount;
	private GIFDecode gif;   //gif解码器
	private int delay;  //gif图片的每帧之间的时间间隔
	private String path;     //图片的存放路径
	private boolean running = false;  //gif图片是否已运行
	private Rect rect;   
	private Rect rst;
	private int centerx; //当前中心点的 横坐标
	private int centery; //当前中心点的 纵坐标
	MysecondsurfaceView myview;
	//x轴的移动距离  
	public int xmove;   

	public MysmallBitmap( Context context, String url, int index,int xmovel,MysecondsurfaceView myview) { 
		this.xmove=xmovel;
		this.context=context;
		this.myview=myview;
		// The placeholder shows until a remote image arrives, or instead of a file that does not
		// decode. Paths containing "/sdcard/" are decoded at once, scaled to the view size.
		bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.album_loading_bg);
		if(url.contains("/sdcard/")) {
			Bitmap decoded = ImageUtil.compressImgWithWH(url, MysecondsurfaceView.width, MysecondsurfaceView.height);
			if (decoded != null) bitmap = decoded;
		}else {
			downloadIcon(url, index);
		} 
		set();   
		myview.paint();
	}  

	public void set() {
		if (bitmap!=null) { 
		// The halving is integer division before scaling. For example, a 480-wide view, a 200-wide
		// bitmap and a scale of 1 give baseX = 240 - 100 = 140.
		baseX=(int) (MysecondsurfaceView.width/2-bitmap.getWidth()/2*scale);   //计算X偏移量  开始出现在中间位置  
		baseY=(int) (MysecondsurfaceView.height/2-bitmap.getHeight()/2*scale);  //计算Y偏移量  开始出现在中间位置  
		}
	}
	//图片放大缩小
	public void big(double v) { 
		// On the first zoom, the crop is centered on the bitmap and is width/scale by
		// height/scale. For example, a 480x800 view, a 400-wide bitmap and v = 1.2 give a crop
		// from x 0 to 400, stretched into rect.
		if (fitToScreen) {    //判断图片是否自适应过屏幕
			fitToScreen = false;    
		  	rect = new Rect(0, 0, MysecondsurfaceView.width, MysecondsurfaceView.height);    //加载一块  自然屏大小的图片
		  	centerx=bitmap.getWidth()/2;
		  	centery=bitmap.getHeight()/2;
		  	scale=v;
	    	rst = new Rect((int)(centerx-MysecondsurfaceView.width/2/scale),
	    			(int)(centery-MysecondsurfaceView.height/2/scale),
	    			(int)(centerx+MysecondsurfaceView.width/2/scale),
	    			(int)(centery+MysecondsurfaceView.height/2/scale)); 	    
		}else{
			// A factor of 0 is skipped so that scale never becomes 0; big(1) rebuilds the crop
			// after a pan without zooming.
			if(v!=0)scale=scale*v; 
			int d=(int) ((bitmap.getWidth()-centerx)*scale);
			int dx=(int) (centerx-MysecondsurfaceView.width/2/scale);
			int dx2=(int) (centerx+MysecondsurfaceView.width/2/scale);
			rst = new Rect(dx,
	    			(int)(centery-MysecondsurfaceView.height/2/scale),
	    			dx2,
	    			(int)(centery+MysecondsurfaceView.height/2/scale)); 
			// d < 0 means the center has moved past the bitmap's right edge. The view then moves
			// on with an offset of -width/2-1, which is below -width/3, so startMove() goes to the
			// next image.
			if (d<0&&dx>0) {
				scale=1;
				reset();
				if (myview.nextbitmap!=null)myview.resetBitmap(-MysecondsurfaceView.width/2-1); 
			}else if(d>bitmap.getWidth()*scale&&dx2<bitmap.getWidth()/2){
				scale=1;
				reset();
				if (myview.upbitmap!=null)myview.resetBitmap(MysecondsurfaceView.width/2+1); 
			}
		}
	}
	public void reset() {
		fitToScreen= true; 
		set();
		scale = 1.0;
	}

	public void bigmove(float x, float y) {
		// Jitter of up to one pixel is ignored. Screen pixels are divided by scale to get bitmap
		// pixels, and the subtraction makes the image follow the finger.
		if (x>1||x<-1)centerx=(int) (centerx-x/scale);
        if (y>1||y<-1)centery=(int) (centery-y/scale);
        big(1);
	}
  
	private void start() throws FileNotFoundException { 
		gif = new GIFDecode();
		File file = new File(path);
		InputStream is =  new  FileInputStream(file);
		// A result of 0 marks the file as a GIF. The delay comes from frame 1, and 0 falls back to
		// 100 ms.
		int i = gif.read(is);
		if (i==0) { 
			animated = true;
		} else {
			return;  // not a GIF: the decoded still stays
		}
		delay = gif.getDelay(1);
		if (delay == 0) delay = 100; 
		bitmap = gif.getFrame(0);
		// If tostart() has already run, for example because the download finished after the image
		// became current, animation starts here.
		if (running) {
			startNewThread();
		} 
	}

	public void tostart() {
		running = true;
		if (animated) {
			startNewThread();
		}
	}

	public void startNewThread() {
		new Thread(new Runnable() {
			int index;
			@Override
			public void run() {
				// The loop ends only when stop() clears running; errors in a frame are swallowed
				// and the loop goes on.
				while (running ) {
					try {
						bitmap = gif.next();
						myview.paint();
						Thread.sleep(delay);
					} catch (Exception e) {}
				}
			}
		}).start();
		
	}

	public void stop() {
		running = false;
	}

	public void finish() {
		 
	}
	public void move(float v) { 
		// The offset is used only in fit-to-screen drawing; zoomed drawing ignores it.
		xmove+= v; 
	}

	//画出图片
	public void paint(Canvas canvas) {
		if (fitToScreen && null != bitmap && !bitmap.isRecycled()) {    //判断图片是否自适应过屏幕
			canvas.drawBitmap(bitmap, xmove + baseX , baseY ,null);
		} else if (null != bitmap && !bitmap.isRecycled()) {    //判断图片是否自适应过屏幕
			canvas.drawBitmap(bitmap, rst, rect,null);
		}
	}

	//加载图片  并且返回成功或者失败
	private void downloadIcon(String rid, final int index) { 
		int width=MysecondsurfaceView.width;
		int hight=MysecondsurfaceView.height;
		// Asks for the image scaled to the view size; the reply arrives asynchronously in the
		// listener.
		final Command cmd = Command.create("/ttmail/IResourceModule/loadImage",rid,width,hight);   
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult cmdResult) {   //下载是否成功
				switch (cmdResult.getResultType()) {
				case Success: 
					// On success the result is a local file path.
					path=(String) cmdResult.getResult();
					//画bitmap图片
					// a file that does not decode keeps the placeholder
					Bitmap decoded = BitmapFactory.decodeFile(path);
					if (decoded != null) bitmap = decoded;
					try {
						start();  // a GIF animates from here
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					set();  //计算图片出现的偏移量
					myview.paint();
					break;
				case Failed: 
					set();  //计算图片出现的偏移量
					myview.paint();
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
	//将图片左旋
	public void rotatol() { 
		// Rotation swaps width and height, so the centered position is recomputed.
		bitmap=ImageUtil.rotateBitmap(bitmap,-90); 
		set();  //计算图片出现的偏移量
		myview.paint();
	}
	//将图片右旋
	public void rotator() { 
    	bitmap=ImageUtil.rotateBitmap(bitmap,90);  
		set();  //计算图片出现的偏移量
		myview.paint();
	}
}
