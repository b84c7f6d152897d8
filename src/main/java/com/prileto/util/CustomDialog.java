/*
 * Builds and shows a centered progress dialog from a fixed style and layout. The show overloads
 * funnel into the five-argument form, which fills the message, sets the cancel flags and listener,
 * shows the dialog and stores it in a static field. onWindowFocusChanged starts the frame
 * animation of the dialog held in that field, so it acts on the most recently shown one.
 */
package com.prileto.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.activity.R;

public class CustomDialog extends Dialog{
	private static CustomDialog custom;
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static CustomDialog createDialog(Context cont) {
		CustomDialog custom = new CustomDialog(cont,R.style.CustomProgressDialog);
		custom.setContentView(R.layout.custom_dialog_layout);
		Window win = custom.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.CENTER;
		return custom;
	}
	
	/**
	 * The indeterminate flag is passed to setCanceledOnTouchOutside, so it decides whether a touch
	 * outside cancels; the shorter overloads use false for it and true for cancelable.
	 */
	public static CustomDialog show(Context cont,String message,boolean indeterminate,boolean cancleabl,
			DialogInterface.OnCancelListener cancleListener) {
		custom = createDialog(cont);
		// A null or empty message keeps the layout's own text.
		if(message!=null&&!"".equals(message)) {
			TextView tip = (TextView) custom.findViewById(R.id.progress_message);
			tip.setText(message);
		}
		custom.setCancelable(cancleabl);
		custom.setCanceledOnTouchOutside(indeterminate);
		if(cancleListener!=null) {
			custom.setOnCancelListener(cancleListener);
		}
		custom.show();
		return custom;
	}
	
	public static CustomDialog show(Context cont,String message,boolean indeterminate,boolean cancleabl) {
		return show(cont,message,indeterminate,cancleabl,null);
	}
	
	public static CustomDialog show(Context cont,String message) {
		return show(cont,message,false,true,null);
	}
	
	public static CustomDialog show(Context cont) {
		return show(cont,null,false,true,null);
	}
	
	public void onWindowFocusChanged(boolean hasFocues){
		if(custom==null) {
			return;
		}
		
		ImageView img = (ImageView) custom.findViewById(R.id.progress_img);
		AnimationDrawable ad = (AnimationDrawable) img.getBackground();
		ad.start();
	}

}
