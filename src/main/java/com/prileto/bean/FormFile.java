/*
 * Describes one file to upload as a multipart form part: the form field name plus the file, from
 * which the file name and an input stream are read.
 */
package com.prileto.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传的文件（UpLoadRequest 以 multipart 发送）
 */
public class FormFile {
	private File file;
	private String parameterName;//表单字段名

	public FormFile(File file, String parameterName, String contentType) {
		this.file = file;
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getFilname() {
		return file.getName();
	}

	/**
	 * Opens a new stream on every call, and the caller is responsible for closing it.
	 */
	public InputStream getInStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}
}
