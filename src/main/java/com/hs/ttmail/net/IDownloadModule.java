/*
 * Declares download operations for a module. A resized image or a URL resource can be returned as
 * bytes or saved to a path with an int result, and an attachment download reports progress through
 * an Android Handler.
 */
package com.hs.ttmail.net;

import android.os.Handler;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;
import com.hs.ttmail.vo.MailAttachmentVo;

public interface IDownloadModule extends IModule {

	public int downloadResizedImage(String imageUrl, String savePath,
			int width, int height) throws TTException;

	public byte[] downloadResizedImage(String imageUrl, int width, int height)
			throws TTException;

	public int downloadUrlResourceByProgress(MailAttachmentVo attachVo,
			Handler handler) throws TTException;

	public byte[] downloadUrlResource(String url) throws TTException;

	public int downloadUrlResource(String url, String savePath)
			throws TTException;

}
