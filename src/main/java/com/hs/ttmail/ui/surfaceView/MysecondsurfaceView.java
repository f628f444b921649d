package com.hs.ttmail.ui.surfaceView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.hs.ttmail.R;
import com.hs.ttmail.ui.style.PhotoViewerActivity;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

// 附件查看的控制器  是最重要的控制器  （包含 左边 或者 右边附件的修改和绘制）
public class MysecondsurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	/**
	 * Side images sit at xmove = ±(width + distance), and the settle loops in startMove run until
	 * offsetX reaches that same value, so changing this moves both together.
	 */
	private int distance = 200 ;   // 左边 或者 右边 的 图片的移动距离    防止滑动中出现中间空白的部分
	/**
	 * Static so that MysmallBitmap can read the view size. They stay 0 until surfaceChanged has
	 * run.
	 */
	public static int width,height;  //  附件显示的区域的宽度和高度
	private MysmallBitmap currentbitmap;   //图片  当前显示图片
	public MysmallBitmap nextbitmap;      //下一个图片
	public MysmallBitmap upbitmap; //上一个图片
	private int currentIndex;  // 当前图片的 查找下标
	private int distanceX,distanceX1;  //当前手指在 x轴方向 的位置
	private int bigmovex,bigmovey;  //当图片显示比较大的时候 上一次触摸点的坐标
	public  boolean canmoreevent=true;   //是否可以操作 控制  （主要用于滑动的时候不能触摸图片）
	public static List<MailAttachmentVo> mylist;   //所有图片列表
	private double lastPinchDistance = -1;   //缩放的时候保存 上一次两指之间的距离
	private boolean singleTouchMode = true;  //是单触还是多触方式
	PhotoViewerActivity photoviewactivity;  //PhotoViewerActivity的上下文 
	Context context;
	SurfaceHolder holder;
	int offsetX; // 滚动对横向偏移量
	public MysecondsurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context; 
		holder =getHolder();
		holder.addCallback(this);
	}
	public MysecondsurfaceView(Context context) {
		super(context);
		this.context = context; 
		holder =getHolder();
		holder.addCallback(this);
	}

	 
	//设置这个surfaceview的 要查看  photoviewactivity 和 下标   
	public void set(int index,PhotoViewerActivity photoviewactivity){
		currentIndex = index;
		this.photoviewactivity=photoviewactivity;
	}   
	//手指离开屏幕事件   稳定的过程的方法（主要完成必要的移动）  offsetx2当前屏幕的偏移量   主要是  负数
	public void resetBitmap(int offsetx2){
		// MysmallBitmap.big calls this with ±(width/2 + 1). That is past the width/3 threshold, so
		// startMove always commits to the neighbour.
		offsetX=offsetx2;
		move(offsetx2);
		singleTouchMode = true;
		// Touches are ignored from here until the settle thread sets this back to true.
		canmoreevent=false;
		startMove();     //开始移动并且稳定图片  
	}  
	//surface的大小改变的时候   主要放时初始化内容
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 this.width=width;
		 this.height=height; 
		 mylist=PhotoViewerActivity.list;
		 // The images built before stop first.
		 finish();
		 // Rebuilds the three images around currentIndex, so set() must have been called first.
		 myset(0);    //调用myset第一次  完成MysecondsurfaceView的中bitmap的设置
		 paint();    //绘制图片
	}
	
	//surface的创造和剥夺  不用管
	@Override
	public void surfaceCreated(SurfaceHolder holder) { 
	} 
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { 
	} 


	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		//当图片  滑动还没停的时候  不能进行其他操作
		 if(canmoreevent){  
			 int action = motionevent.getAction();
		      switch (action) {
		      case MotionEvent.ACTION_DOWN: //点击事件   手指第一次按下屏幕
		    	  distanceX = (int) motionevent.getX();
		    	  bigmovex= (int) motionevent.getX();
		    	  bigmovey = (int) motionevent.getY();
		    	  break;
		      case MotionEvent.ACTION_UP://手指抡起屏幕
		    	  if (singleTouchMode) {
		    		 // canmoreevent is always true here because it was checked above, so a release
		    		 // starts one settle run. While zoomed, singleTouchMode is false and nothing
		    		 // settles.
		    		 if(canmoreevent)startMove();  //稳定图片
		    		  canmoreevent=false;
		          }
		    	  // -1 means "no previous pinch". The next two-finger move only records the
		    	  // spread.
		    	  lastPinchDistance = -1;
		    	  break;
		      case MotionEvent.ACTION_MOVE://手指滑动事件
		    	  if (motionevent.getPointerCount() <= 1) {
		    		  if (singleTouchMode) { // 单触方式  左右滑动图片
		    			  distanceX1 = (int) motionevent.getX();   //获取当前手指的位置
		    			  // Delta since the previous MOVE event, not since DOWN. A left drag
		    			  // (negative) is applied only when a next image exists, and a right drag
		    			  // only when a previous one exists.
		    			  int tempXOffset = distanceX1 - distanceX;
		    			  distanceX = distanceX1; 
		    			  if ((tempXOffset < 0 && nextbitmap!=null)||(tempXOffset > 0 && upbitmap!=null)) { 
		    					  offsetX += tempXOffset;
		    					  move(tempXOffset);  //图片的移动事件
		    			  } 
		    		  }else {         //通过放大的图片移动   移动图片
		    			  int xmove= (int) motionevent.getX();
		    			  int ymove = (int) motionevent.getY();
		    			  // After a pinch both are -1, so the first one-finger move only records
		    			  // the position instead of jumping.
		    			  if (bigmovex != -1 && bigmovey != -1) {
		    				  currentbitmap.bigmove(xmove - bigmovex, ymove- bigmovey);  //调用当前放大图片的移动方式
		    			  }
		    			  bigmovex = xmove;
		    			  bigmovey = ymove;
		    		  } 
		    	  }else { // 多触方式   图片的放大缩小    
		    		  // Stays false until resetBitmap sets it back. Until then a one-finger drag
		    		  // pans the zoomed image instead of swiping.
		    		  singleTouchMode = false; 
		    		  double pinchDistance = Math.sqrt(Math.pow(motionevent.getX(1) - motionevent.getX(0), 2) + Math.pow(motionevent.getY(1) - motionevent.getY(0), 2));
		    		  // The zoom factor is the ratio of successive finger spreads, e.g. 200 px
		    		  // then 220 px gives 1.1. A stored 0 is skipped so it is never a divisor.
		    		  if (lastPinchDistance != -1 && lastPinchDistance != 0) { // 多点有效触控的情况下、
		    					double change = pinchDistance/ lastPinchDistance;
				    		  	currentbitmap.big(change);    //当前显示的图片的放大 缩小
				    	   } 
		    		  bigmovex = -1;    //x移动距离 初始化
			    	  bigmovey = -1;    //y移动距离  初始化
			    	  lastPinchDistance = pinchDistance;
		    	  } 
		    	  break;  
		      }   
		  }
		// Runs even while canmoreevent is false, so touches during a settle still redraw.
		paint();   //绘制 只要触屏就绘制图片
		return super.onTouchEvent(motionevent);
	}
	
	//开始移动图片   主要是 一些数值的改变（主要添加移动事件 和 设置currentbitmap） 同时 每移动一步 绘制图片
	public void startMove() { 
		// Example: width 900. Past +300 it commits to the previous image, past -300 to the next
		// one. Anything smaller springs back (30 px steps rightward, 15 px leftward).
		if (offsetX>width/3) {
			new Thread(new Runnable() { 
				@Override
				public void run() {
					while (offsetX< width+distance) {   //当左边的图片正好偏移到可视区域外面的时候 终止移动
						offsetX+=30;
						move(30);    //开始移动图片
						paint();    //绘制图片
						 
					}
					// The loop overshoots by up to 29 px. Example: width 900, distance 200, target
					// 1100. If offsetX ends at 1110, this moves by -10 so the old previous image
					// lands exactly at 0.
					move(-offsetX+width+distance);   // 由于之前为了不出现空白所以左边放了一张图片现在回归原位  
					offsetX=0;  
					// Called only after the correction, so the new previous image is created at
					// -width - distance, one slot left of the new current one.
					myset(-1);   //MysecondsurfaceView的中bitmap的设置   （一个图片出左边可见区域 则 其他的都要回道原先的位置）
					paint();   //绘制图片
					canmoreevent=true;   //上一个动作执行完毕 可以执行下一个动作
				}
			}).start();
		}else if (offsetX<-width/3) {
			new Thread(new Runnable() { 
				@Override
				public void run() {
					while (offsetX>-width-distance) {    //当右边的图片正好偏移到可视区域的时候 终止移动
						offsetX-=30;
						move(-30); 
						paint(); 
					}
					move(-offsetX-width-distance); // 由于之前为了不出现空白所以右边放了一张图片现在回归原位  
					offsetX=0;
					myset(1);  //MysecondsurfaceView的中bitmap的设置  （一个图片出右边可见区域 则 其他的都要回道原先的位置）
					paint(); 
					canmoreevent=true;
				}
  
			}).start();
		}else if(offsetX>0){
			new Thread(new Runnable() { 
				@Override
				public void run() {
					while (offsetX>0) {
						offsetX-=30;
						move(-30);
						paint();
					}
					move(-offsetX);  // 当前显示图片回归原位  
					offsetX=0;
					paint();
					canmoreevent=true;
				}
			}).start();
		}else{
			new Thread(new Runnable() { 
				@Override
				public void run() {
					while (offsetX<0) {
						offsetX+=15;
						move(15);
						paint();
					}
					move(-offsetX);  // 当前显示图片回归原位 
					offsetX=0;
					paint();
					canmoreevent=true;
				}
			}).start();

		 
		}
	}
	//绘制方法
	public void paint() {
		// lockCanvas gives null when the surface is not ready, and the frame is then skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			myPaint(canvas);   //具体的绘制事件
			holder.unlockCanvasAndPost(canvas);

		}
	}

	//绘制图片
	public void myPaint(Canvas canvas) { 
		canvas.drawColor(Color.BLACK);     //绘制黑色背景
		if (currentbitmap!=null)currentbitmap.paint(canvas);   //绘制当前图片
		if (nextbitmap!=null)nextbitmap.paint(canvas);   //绘制 最右图片
		if (upbitmap!=null)upbitmap.paint(canvas);   //绘制最左边图片
	}
	//MysecondsurfaceView的中bitmap的设置  （一个图片离开可见区域 则 其他的都要回道原先的位置）
	//flag -1 过度到左边图片显示  flag 1 过度到右边图片显示      flag 0 初始化 当前显示的图片 和 左边 右边的图片
	public void myset(int flag) {
		switch (flag) {
		// Relies on upbitmap being non-null. A drag and resetBitmap build a positive offset only
		// when it exists. The old current image is reset to fit-to-screen and stopped, which ends
		// its GIF thread.
		case -1:  //如果 当前图片离开 可见区域 则 currentbitamp 交给 nextbitmap   原nexttbitmap变回upbitmap（初始化像素） 由 upbitamp（初始化） 取地址给 currentbitmap （初始化）         upbitmap 获取 MysecondsurfaceView<<<第一个图片
			currentIndex--;
			if (nextbitmap!=null)nextbitmap.finish();
			if (currentbitmap!=null){
				currentbitmap.reset();
				currentbitmap.stop();
			}
			nextbitmap = currentbitmap;
			currentbitmap = upbitmap;
			currentbitmap.tostart();
			if (currentIndex - 1 >= 0) {  //currentIndex-1 如果越界 则证明当前图片是最前面的图片 则由于最左边是空白但是当前页面不用放东西
				upbitmap = new MysmallBitmap(photoviewactivity,
						mylist.get(currentIndex - 1).getRid(), currentIndex - 1,
						-width - distance, this);
			}else{
				upbitmap=null;
			}
			break;
		case 0:       //当第一次加载MysecondsurfaceView时 获取中间 左边 右边 的mysmallbitmap参数
			// On an out-of-range index nothing is built and only the toast shows.
			if(currentIndex>=0&&currentIndex<mylist.size()){   //判断currentindex是不是越界   （currentindex 是计数器）
				currentbitmap = new MysmallBitmap(photoviewactivity,
						mylist.get(currentIndex).getRid(), currentIndex, 0,
						this);
				currentbitmap.tostart(); 
				if (currentIndex - 1 >= 0) {  //currentIndex-1 如果越界 则证明当前图片是最前面的图片 则由于最左边是空白但是当前页面不用放东西
					upbitmap = new MysmallBitmap(photoviewactivity,
							mylist.get(currentIndex - 1).getRid(), currentIndex - 1,
							-width - distance, this);
				}
				if (currentIndex + 1 < mylist.size()) { //currentIndex+1 如果越界 则证明当前图片是最后面的图片 则由于最右边是空白但是当前页面不用放东西
					nextbitmap = new MysmallBitmap(photoviewactivity,
							mylist.get(currentIndex + 1).getRid(), currentIndex + 1,
							width + distance, this);
				}
			}else{
				Toast.makeText(context, "读取资源错误,请重试", Toast.LENGTH_SHORT).show(); 
			}
			break;  
		// Mirror of case -1. Relies on nextbitmap being non-null.
		case 1:  //如果 当前图片离开 可见区域 则 currentbitamp 交给 upbitmap  原upbitmap变回nextbitmap（初始化像素） 由 nextbitamp （初始化） 取地址给 currentbitmap （初始化）upbitmap 获取第二个图片  >>>>>>>>> 最后一个图
			currentIndex++;
			if (upbitmap!=null)upbitmap.finish();
			if (currentbitmap!=null){ 
				currentbitmap.reset();
				currentbitmap.stop();
			}
			upbitmap = currentbitmap;
			currentbitmap = nextbitmap;
			currentbitmap.tostart();
			if (currentIndex + 1 < mylist.size()) {   //currentIndex+1 如果越界 则证明当前图片是最后面的图片 则由于最右边是空白但是当前页面不用放东西
				nextbitmap = new MysmallBitmap(photoviewactivity,
						mylist.get(currentIndex + 1).getRid(), currentIndex + 1,
						width + distance, this);
			}else{
				nextbitmap=null;
			}
			break;
		}
	}
	//滚动事件  是中间图片 和关联的左右图片的移动  (会判断时候存在图片 是不是为空)
	public void move(int xoffset) {
		// All three shift by the same amount, so their spacing of width + distance is kept.
		if (currentbitmap!=null)currentbitmap.move(xoffset); 
		if (upbitmap!=null)upbitmap.move(xoffset);
		if (nextbitmap!=null)nextbitmap.move(xoffset);
	}
	//变大图片
	public void bigger() {
		// Zoom mode disables swiping. On the first call big() sets the scale to the factor
		// directly.
		singleTouchMode=false;
		currentbitmap.big(1.2);
		paint();
	}
	//缩小图片
	public void smaller() {
		singleTouchMode=false; 
		currentbitmap.big(0.8);
		paint();
	}
	//保存bitmap图片到本地
	public  void save() {
		String st=mylist.get(currentIndex).getName();
		saveBitmap(st, currentbitmap.bitmap);
	}  
	private void saveBitmap(String bitName, Bitmap mBitmap) { 
		int i  = bitName.lastIndexOf(".");
		// Example: "a.gif" becomes "a.png", "a" becomes "a.png" and ".jpg" names are kept. The
		// data is always PNG-encoded whatever the name.
		String suffixal = i < 0 ? "" : bitName.subSequence(i, bitName.length())+"";
		if(!".jpg".equals(suffixal)) {
			bitName = i < 0 ? bitName + ".png" : bitName.replace(suffixal, ".png");
		}
		File dir = new File("/sdcard/");
		File f = new File("/sdcard/" + bitName);
		// Rejects names that resolve outside /sdcard/, for example ones containing "../".
		if(!isInsideDir(dir, f)){
			Toast.makeText(context, context.getString(R.string.image_save_failed), Toast.LENGTH_SHORT).show();
		} else if(f.exists()){
			Toast.makeText(context, "图片已经存在", Toast.LENGTH_SHORT).show();
		} else {
			FileOutputStream fOut = null; 
			try {
				fOut = new FileOutputStream(f);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} catch (FileNotFoundException e) {
				Toast.makeText(context, context.getString(R.string.image_save_failed), Toast.LENGTH_SHORT).show();
			} finally {
				if(fOut != null){
					try {
						fOut.flush();
						fOut.close();
						// Reached only when the stream was opened and flush/close threw nothing.
						Toast.makeText(context, context.getString(R.string.image_save_succeed), Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}
		}
	} 
	private static boolean isInsideDir(File dir, File f) {
		try {
			// Canonical paths resolve ".." and links. An IOException counts as outside.
			String base = dir.getCanonicalPath();
			// The trailing separator stops "/sdcard2/x" from matching the base "/sdcard".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	//图片左旋
	public void rotatol() {
		currentbitmap.rotatol();
		
	}
	//图片右旋
	public void rotator() {
		currentbitmap.rotator();
		
	}
	//当surface删除的时候 所有图片图片停止工作  回收内存
	public void finish() {
		// Any exception is ignored.
		try {
			currentbitmap.stop();
			currentbitmap.finish();
			upbitmap.finish();
			nextbitmap.finish(); 
		} catch (Exception e) {
		}
		
	}

}
