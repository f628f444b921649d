/*
 * A plain holder for one file-system entry's name, path, parent path, type, size, creation time,
 * directory flag and child count. Callers fill and read these values through the setters and
 * getters; the class does no file access itself.
 */
package com.hs.ttmail.vo;

public class LocalFileVo {
	
	private long fileSize;
	
	private String fileName;
	
	private String filePath;
	
	private String fileType;
	
	/**
	 * Stored as given; this class never counts children itself.
	 */
	private int fileChildConut;
	
	private long file_create_time;
	
	/**
	 * isDirectory() and setDirectory() follow the bean naming for a boolean property, so tools see
	 * a property named directory.
	 */
	private boolean isDirectory;
	
	private String fileParentPath;
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}


	public int getFileChildConut() {
		return fileChildConut;
	}

	public void setFileChildConut(int fileChildConut) {
		this.fileChildConut = fileChildConut;
	}

	public String getFileParentPath() {
		return fileParentPath;
	}

	public void setFileParentPath(String fileParentPath) {
		this.fileParentPath = fileParentPath;
	}


	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFile_create_time() {
		return file_create_time;
	}

	public void setFile_create_time(long file_create_time) {
		this.file_create_time = file_create_time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
}
