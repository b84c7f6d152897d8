/*
 * Copies an input stream fully into a byte array, and wraps a string's bytes in a stream.
 */
package com.prileto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtil {
	/**
	 * 读取输入流中的数据
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int i;
		// Reads in 1024-byte chunks until end of stream, then closes the input, so callers cannot
		// reuse it.
		while((i = in.read(buff)) != -1 ) {
			bOut.write(buff, 0, i);
		}
		bOut.flush();
		bOut.close();
		in.close();
		return bOut.toByteArray();
	}
	
	/**
	 * 将字符串对象转换成流对象   
	 */
	public static InputStream str2Stream(String string) {
		InputStream in = null;
		if(string != null) {
		  // getBytes uses the platform default charset; a null string returns null.
		  byte[] buff = string.getBytes();
		  in = new ByteArrayInputStream(buff, 0, buff.length);
		}
		return in;
	}
}
