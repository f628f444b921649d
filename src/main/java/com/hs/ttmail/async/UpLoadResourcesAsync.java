/*
 * Uploads mail attachments on a background thread and reports to the given Handler. doInBackground
 * takes the first list passed in and walks it. For each item without a resource id, it opens the
 * item's url as a stream, passes the stream and the name to the upload command, and stores the
 * returned id on the item. The list is kept in a field so that onPostExecute can send it in
 * message 12. An exception stops the loop and sends message 13, and onPostExecute still sends
 * message 12 afterwards.
 */
package com.hs.ttmail.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.hs.tt.command.CommandCenter;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 上传文件的异步类
 */
public class  UpLoadResourcesAsync extends AsyncTask<List<MailAttachmentVo>, Integer, Integer> {

	private Handler handler;
	private List<MailAttachmentVo> list;
	
	public UpLoadResourcesAsync(Handler handler) {
		this.handler = handler;
	}

	 @Override
     protected Integer doInBackground(List<MailAttachmentVo>... params) {
		 list = params[0];
    	 try {
    		 for (int i = 0; i < list.size(); i++) {
    			 InputStream ins = null;
    			 MailAttachmentVo vo = list.get(i);
    			 // Items that already have a non-blank rid are skipped, so only items without an
    			 // id are uploaded.
    			 if(vo.getRid() == null || "".equals(vo.getRid().trim())){
    				 ins = getConfigInputStream(vo.getUrl());
	    			 String rid = (String) CommandCenter.getInstance()
	    					 .executeCommand("/ttmail/IResourceModule/uploadResource",ins,vo.getName());
	    			 vo.setRid(rid);
    			 }
    			 // The stream is closed after each upload, and ins stays null for skipped items.
    			 if(ins != null){
                     try {
                    	 ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                 }
    		 }
    	 }catch(Exception e) {
    		 Message mssage = new Message();
    		 mssage.what = 13;
    		 handler.sendMessage(mssage);
    	 }
    	 return null;
     }

	 private InputStream getConfigInputStream(String m_sConfigFile)
				throws IOException {
		 File file = new File(m_sConfigFile);
		 InputStream is;
		 // Only an absolute path to an existing file is read from disk; any other value is looked
		 // up as a class-path resource.
		 if (file.isAbsolute() && file.exists()) {
			 is = new FileInputStream(m_sConfigFile);
		 }  else {
			 is = getClass().getClassLoader().getResourceAsStream(m_sConfigFile);
		 }
			return is;
	 }
	 
     @Override
     protected void onPostExecute(Integer result) {
             super.onPostExecute(result);
    		 Message mssage = new Message();
    		 mssage.obj = list;
    		 mssage.what = 12;
    		 handler.sendMessage(mssage);
     }
	
}
