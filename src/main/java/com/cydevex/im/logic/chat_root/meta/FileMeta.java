package com.cydevex.im.logic.chat_root.meta;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 文件消息（大文件、短视频）的元数据，以JSON存放于消息text中。
 */
public class FileMeta implements Serializable
{
	private String fileName;
	private String fileMd5;
	private long fileLength;
	private String filePath;

	public FileMeta(String fileName, String fileMd5, long fileLength, String filePath)
	{
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.fileLength = fileLength;
		this.filePath = filePath;
	}

	public String getFileName() { return fileName; }
	public String getFileMd5() { return fileMd5; }
	public long getFileLength() { return fileLength; }
	public String getFilePath() { return filePath; }

	public FileMeta setFilePath(String filePath)
	{
		this.filePath = filePath;
		return this;
	}

	public static FileMeta fromJSON(String json)
	{
		try {
			return new Gson().fromJson(json, FileMeta.class);
		} catch (Exception e) {
			return null;
		}
	}
}
