/*
 * Shows short-duration toasts on the given context from either a literal string or a string
 * resource id.
 */
package com.prileto.util;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {
	
	public static void showToast(Context cont,String msg){
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(Context cont,int msgRes){
		Toast.makeText(cont, msgRes, Toast.LENGTH_SHORT).show();
	}
}
