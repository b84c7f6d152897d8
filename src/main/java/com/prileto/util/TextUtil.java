/*
 * Scales sizes from a 640 by 1136 design to the real screen size read from UIScreen. The
 * two-argument overloads multiply by width/640 or height/1136, the single-argument ones also
 * divide by screen density, and the get methods apply the same ratios to lengths.
 */
package com.prileto.util;

import com.prileto.screen.UIScreen;

public class TextUtil {
    /**
     * 对字体大小在不同分辨率手机上缩放的处理
     * @param formate 表示是按照宽度适配还是按照高度适配
     * @return
     */
    public static float formateTextSize(float orgSize,String formate) {
    	int wWidth = UIScreen.screenWidth;
    	int wHeight = UIScreen.screenHeight;
    	double scale = 1.0;
    	if(formate==null) {
    		formate = "WIDTH";
    	}
    	// A null mode means WIDTH, and any other unknown mode leaves the scale at 1.0; on a
    	// 1080-wide screen, 24 becomes 24 * 1080 / 640 = 40.5.
    	if("WIDTH".equals(formate)) {
    		scale = wWidth/640.0;
    	}else if("HEIGHT".equals(formate)) {
    		scale = wHeight/1136.0;
    	}
        return (float)(orgSize * scale);
    }
    
    public static int formateTextSize(int orgSize,String formate) {
    	int wWidth = UIScreen.screenWidth;
    	int wHeight = UIScreen.screenHeight;
    	double scale = 1.0;
    	if(formate==null) {
    		formate = "WIDTH";
    	}
    	if("WIDTH".equals(formate)) {
    		scale = wWidth/640.0;
    	}else if("HEIGHT".equals(formate)) {
    		scale = wHeight/1136.0;
    	}
        // Casting truncates, so 40.5 becomes 40.
        return (int)(orgSize * scale);
    }
    
    /**
     * 对字体大小在不同分辨率手机上缩放的处理(按照高度)
     * @return
     */
    public static float formateTextSize(int orgSize) {
    	// On a 1920-high screen with density 3, 24 gives 24 * 1920 / 1136 / 3, about 13.5.
    	return (formateTextSize(Float.parseFloat(String.valueOf(orgSize)),"HEIGHT")/UIScreen.density);
    }
    
    /**
     * 对字体大小在不同分辨率手机上缩放的处理(按照宽度)
     * @param size
     * @return
     */
    public static float formateTextSize(String size) {
    	int mSize = Integer.parseInt(size);
    	return formateTextSize((float)mSize,"WIDTH")/UIScreen.density;
    }
    
    /**
     * 对字体大小在不同分辨率手机上缩放的处理
     * @param size
     * @param formate -WIDTH:表示按照宽度适配,HEIGHT:表示按照高度适配
     * @return
     */
    public static int formateTextSize(String size,String formate) {
    	int mSize = Integer.parseInt(size);
    	return formateTextSize(mSize,formate);
    }
    
    /** 按比例的长度 
     *   
     * @return 
     */  
    public static float getWindowScale() {  
    	
    	float normal = 640;  //此处640为设计师设计时标准图的宽度  
    	float fact = 0; //宽度  
    	float scale = 0;
		fact = UIScreen.screenWidth; //获取实际屏幕宽度  
    	scale = fact / normal;  
    	return scale;  
    }  
    
    public static int getWidthSize(int size) {
    	return (int)(size*getWindowScale());
    }
    
    public static int getHightSize(int size) {
    	return (int)((double)UIScreen.screenHeight/1136*size);
    }
    
    public static int getImgHightSize(int width,float scale) {
    	// A scale of 0 selects the default ratio 0.29375, so a width of 640 gives 188.
    	return (int)(width*(scale==0?0.29375f:scale));
    }
    public static int getImgWidthSize(int height,float scale) {
    	return (int)(height*scale);
    }
}
