package com.hs.ttmail.net;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;

import java.io.InputStream;

/**
 * Uploads take a stream plus an ext file type and return a String result.
 */
public interface IResourceModule extends IModule {

	/**
	 * 上传头像
	 * 
	 * @param userId
	 *            要设置的头像的用户ID
	 * @param in
	 *            上传文件流
	 * @param ext
	 *            文件类型(word, image, etc...)
	 * @return
	 * @throws TTException
	 */
	public String uploadIcon(String userId, InputStream in, String ext)
			throws TTException;

	/**
	 * 文件上传
	 * 
	 * @param in
	 * @param ext
	 * @return
	 * @throws TTException
	 */
	public String uploadResource(InputStream in, String ext) throws TTException;

	public String loadResource(String path, String ext) throws TTException;

	/**
	 * Like loadResource, but with width and height in place of ext.
	 */
	public String loadImage(String path, int width, int height)
			throws TTException;
}
