/*
 * Draws a line chart: setData stores the points, date labels, y-axis labels and a reference
 * fraction, and onDraw plots them inside fixed pixel margins. The view's measured size is captured
 * once by a pre-draw listener registered in each constructor, and onDraw scales every point
 * against that size. Points are joined in list order by red segments, and then each gets a red
 * dot, its text above it and its date label under the x axis.
 */
package com.prileto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;

import com.prileto.bean.PointModel;

import java.util.ArrayList;
import java.util.List;

public class UITrendView extends View {
	/**
	 * Set on the first pre-draw pass. Until then width and height are 0, and they are not updated
	 * if the view is later resized.
	 */
	private boolean isGetWidthAndHeight = false;
	private int width;
	private int height;
	private float avg_value = (float) 0.5; // 正常值 
	/**
	 * Divisor for pointX; at 1 it leaves pointX as is, so pointX acts as a fraction of the plot
	 * width.
	 */
	public static final int max_value = 1;
	private List<PointModel> dataList= new ArrayList<PointModel>();
	private List<String> dateList= new ArrayList<String>();
	private List<String> yDataList= new ArrayList<String>();
	/**
	 * Set by setData; the reference line is drawn at this fraction of 80% of the plot height.
	 */
	float avg = (float) 0.0;
	Paint paint = new Paint();
	Paint pointPaint ;
	Paint dushuPaint;
	Paint datePaint;
	/**
	 * Used when inflated from XML. It starts paint at stroke 1 with no anti-aliasing, unlike the
	 * other constructor; onDraw overrides both settings.
	 */
	public UITrendView(Context context, AttributeSet attr) {
		super(context, attr);

		paint.setColor(Color.GRAY);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(1);
		
		pointPaint = new Paint();
		pointPaint.setColor(Color.RED);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setStrokeWidth(2);
		pointPaint.setAntiAlias(true);
		
		dushuPaint=new Paint();
		dushuPaint.setStyle(Style.FILL_AND_STROKE);
		dushuPaint.setAntiAlias(true);
		dushuPaint.setColor(Color.GRAY);
		dushuPaint.setTextSize(27);
		
		datePaint = new Paint();
		datePaint.setStyle(Style.FILL_AND_STROKE);
		datePaint.setAntiAlias(true);
		datePaint.setColor(Color.GRAY);
		datePaint.setTextSize(22);
		// Captures the measured size just before the first draw so onDraw gets non-zero
		// dimensions; returning true lets each draw go ahead.
		ViewTreeObserver vto = getViewTreeObserver(); 
	    vto.addOnPreDrawListener(new OnPreDrawListener() {  
	        @Override  
	        public boolean onPreDraw() {  
	            if (!isGetWidthAndHeight) {  
	                width = getMeasuredWidth();  
	                height = getMeasuredHeight();  
	                isGetWidthAndHeight = true;  
	            }  
	            return true;  
	        }  
	    });  
	}
	public UITrendView(Context context) {
		super(context);
		
		paint.setColor(Color.GRAY);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth((float) 2.0);
		paint.setAntiAlias(true);

		pointPaint = new Paint();
		pointPaint.setColor(Color.RED);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setStrokeWidth((float) 2.0);
		pointPaint.setAntiAlias(true);
		
		dushuPaint = new Paint();
		dushuPaint.setStyle(Style.FILL_AND_STROKE);
		dushuPaint.setAntiAlias(true);
		dushuPaint.setColor(Color.GRAY);
		dushuPaint.setTextSize(27);
		
		datePaint = new Paint();
		datePaint.setStyle(Style.FILL_AND_STROKE);
		datePaint.setAntiAlias(true);
		datePaint.setColor(Color.GRAY);
		datePaint.setTextSize(22);
		ViewTreeObserver vto = getViewTreeObserver(); 
	    vto.addOnPreDrawListener(new OnPreDrawListener() {  
	        @Override  
	        public boolean onPreDraw() {  
	            if (!isGetWidthAndHeight) {  
	                width = getMeasuredWidth();  
	                height = getMeasuredHeight();  
	                isGetWidthAndHeight = true;  
	            }
	            return true;  
	        }  
	    });  
	}

	/**
	 * Keeps the given list references, and the view draws them on its next onDraw. dataList and
	 * dateList must be non-null; yDataList may be null.
	 */
	public void setData(List<PointModel> dataList,List<String> dateList,List<String> yDataList,float avg) {
		this.dataList = dataList;
		this.dateList = dateList;
		this.yDataList = yDataList;
		this.avg = avg;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// 左，上，右，下留白
		int maginX = 50;
		int maginY = 50;
		int maginEndX = 10;
		// With width 500 and height 400, the plot width below is 500-10-50-40 = 400 and the plot
		// height lineH is 400-50-10 = 340.
		int maginEndY = 10;
		
		// X轴的最大数值
		int maxVauleX = width - maginEndX - maginX -40;
		// Y轴的最大数值
		float lineH = height - maginY - maginEndY;

		// Reset because the previous onDraw left paint red with stroke 3 from the data lines.
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		
		// X轴
		canvas.drawLine(maginX, height - maginY, width - maginEndX, height - maginY,
				paint);
		// Y轴
		canvas.drawLine(maginX, height - maginY, maginX, maginEndY, paint);
		if (yDataList!=null) {
			// Label i sits i*lineH/5 above the x axis, so six labels span the whole plot height;
			// the +8 moves each baseline 8 px down.
			float f = lineH/5;
			for (int i = 0; i < yDataList.size(); i++) {
				String data = yDataList.get(i);
				canvas.drawText(data, 10, height - maginY - i*f +8,datePaint);
			}
		}
		// 画横标尺
		float startY = avg_value / max_value * height;
		startY = height - startY + maginEndY;
		float f = (float) 0.8;
		// Points and this line use 80% of lineH. With lineH 340 and avg 0.5, endY = 350 -
		// 340*0.8*0.5 = 214.
		float endY = height - maginY - lineH*f*avg;

		canvas.drawLine(maginX, endY, width - maginEndX, endY, paint);
		paint.setColor(Color.RED);
		paint.setStrokeWidth((float) 3.0);

		// One segment per adjacent pair, so with fewer than two points nothing is drawn.
		for (int i = 0; i < dataList.size()-1; i++) {
			PointModel point = dataList.get(i);
			PointModel anthoerPoint = dataList.get(i+1);
			// With the example size, pointX 0.5 gives x = 50 + 0.5*400 = 250, and pointY 0.5 gives
			// y = 350 - 0.5*272 = 214.
			float x = point.pointX / max_value * maxVauleX;
			x = (float) maginX + x;
			float y = point.pointY*(lineH*f);
			y = (float) height - maginY - y;
			
			float x2 = anthoerPoint.pointX / max_value * maxVauleX;
			x2 = (float) maginX + x2;
			float y2 = anthoerPoint.pointY*(lineH*f);
			y2 = (float) height - maginY- y2;
			
			canvas.drawLine(x, y, x2, y2, paint);
		}
		for (int i = 0; i < dataList.size(); i++){
			PointModel point2 = dataList.get(i);
			float x = point2.pointX / max_value * maxVauleX;
			x = (float) maginX + x;
			float y = point2.pointY*(lineH*f);
			y = (float) height - maginY - y;
			canvas.drawCircle(x, y, 8, pointPaint);
			canvas.drawText(point2.point, x-20, y-20, dushuPaint);
			// Date i is drawn 40 px below the x axis under point i, so dateList needs at least as
			// many entries as dataList.
			canvas.drawText(dateList.get(i), x-40, height - maginY + 40,datePaint);
		}
		
		
	}

}
