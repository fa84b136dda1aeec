/*
 * Draws a money chart inside a custom View: axes with arrows, a labelled Y scale, and either
 * monthly bars or daily lines with one line per type. Callers pass a list of time slots through
 * MakeHistogram or MakeLineGraph, where each slot maps a type name to an amount. MakeChart stores
 * the list, and getMaxMinValue turns the data range and the view size into shared scale fields and
 * a color for each type. onSizeChanged runs that computation again, and onDraw only reads the
 * fields, so the scale must be recomputed whenever the data or the size changes.
 */
package com.ellatix.xitongc.Activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.SolriRen.HomeAccount.domain.Account;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChartView extends View{
	/**
	 * Margin in pixels left on each side of the plot area; the arrows and axis labels are drawn
	 * inside this margin.
	 */
	private static final int OFFSET_WIDTH = 25;
	private static final int OFFSET_HEIGHT = 25;
	/**
	 * Number of Y tick spans used when all values have the same sign; mixed-sign data works out
	 * its own tick counts.
	 */
	private static final int SPAN_CNT_H = 5;
	public static final int HISTOGRAM = 1;
	public static final int BROKEN_LINE_GRAPH = 2;
	
	/**
	 * One paint shared by every drawing step, so onDraw sets the color, stroke width and text size
	 * again before each part.
	 */
	private final Paint mPaint = new Paint(); 
	
	/**
	 * Plot area in pixels (view size minus both margins), set in onSizeChanged and 0 until the
	 * first layout.
	 */
	private int miClientW = 0, miClientH = 0;
	/**
	 * Data extremes; both start at 0, so the scaled range always includes zero.
	 */
	private float mfMaxData = 0, mfMinData = 0;
	private int miChartType, miMaxH, miMinH, miOriginH;
	/**
	 * Scale computed by getMaxMinValue: slot count and slot width on X, pixels per tick, amount
	 * per tick, and tick counts above and below the origin.
	 */
	private int miSpanCntW, miSpanW, miSpanH, miSpanValueH, miSpanCntUpH, miSpanCntDownH;
	/**
	 * One entry per time slot (a month for bars, a day for lines), each mapping a type name to an
	 * amount; while it is null, only the axes and ticks are drawn.
	 */
	private List<Map<String, Float>> mData;
	private Date mdtStart;
	/**
	 * Color for each type name, taken from mColorList in the order the types first appear.
	 */
	private Map<String, Integer> mTypeColor;
	private List<Integer> mColorList;
	private String msFeeType;
	
	/**
	 * Reads chartType from XML and falls back to the histogram; the start date defaults to now and
	 * the label to the expense text until MakeChart replaces them.
	 */
	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray defAttrs=context.obtainStyledAttributes
    		(attrs,R.styleable.ChartView);
		miChartType =  defAttrs.getInt(R.styleable.ChartView_chartType, HISTOGRAM);
		defAttrs.recycle();

		mdtStart = Calendar.getInstance().getTime();
		msFeeType = "支出";
		
		mTypeColor = new HashMap<String, Integer>();
		mColorList = new ArrayList<Integer>();
		mColorList.add(Color.RED);
		mColorList.add(Color.BLUE);
		mColorList.add(Color.GREEN);
		mColorList.add(Color.YELLOW);
		mColorList.add(Color.LTGRAY);
		mColorList.add(Color.CYAN);
		mColorList.add(Color.MAGENTA);
	}
	
	/**
	 * Does the same setup as the three-argument constructor, without a default style.
	 */
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray defAttrs=context.obtainStyledAttributes
	    		(attrs,R.styleable.ChartView);
		miChartType =  defAttrs.getInt(R.styleable.ChartView_chartType, HISTOGRAM);
		defAttrs.recycle();

		mdtStart = Calendar.getInstance().getTime();
		msFeeType = "支出";
		
		mTypeColor = new HashMap<String, Integer>();
		mColorList = new ArrayList<Integer>();
		mColorList.add(Color.RED);
		mColorList.add(Color.BLUE);
		mColorList.add(Color.GREEN);
		mColorList.add(Color.YELLOW);
		mColorList.add(Color.LTGRAY);
		mColorList.add(Color.CYAN);
		mColorList.add(Color.MAGENTA);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, a 350x250 view gives a 300x200 plot area.
		miClientW = w - OFFSET_WIDTH*2;
		miClientH = h - OFFSET_HEIGHT*2;
		
		// The scale depends on the plot size, so it is rebuilt here; data passed before layout was
		// scaled against a zero size.
		getMaxMinValue();
	}

	@Override   
	public void onDraw(Canvas canvas) {   
		super.onDraw(canvas);   
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(2);
		// draw Y axis.
		canvas.drawLine(OFFSET_WIDTH, OFFSET_HEIGHT-10, OFFSET_WIDTH, 
				miClientH+OFFSET_HEIGHT+5, mPaint);
		// draw X axis.
		canvas.drawLine(OFFSET_WIDTH-5, miOriginH, 
				miClientW+OFFSET_WIDTH+10, miOriginH, mPaint);
		// draw arrow.
		canvas.drawLine(OFFSET_WIDTH, OFFSET_HEIGHT-10, 
				OFFSET_WIDTH-3, OFFSET_HEIGHT-3, mPaint);
		canvas.drawLine(OFFSET_WIDTH, OFFSET_HEIGHT-10, 
				OFFSET_WIDTH+3, OFFSET_HEIGHT-3, mPaint);
		canvas.drawLine(miClientW+OFFSET_WIDTH+10, miOriginH, 
				miClientW+OFFSET_WIDTH+5, miOriginH-3, mPaint);
		canvas.drawLine(miClientW+OFFSET_WIDTH+10, miOriginH, 
				miClientW+OFFSET_WIDTH+5, miOriginH+3, mPaint);
		
		// This stroke width applies to the tick marks and labels drawn after it.
		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(10);
		// draw 0.
		canvas.drawText("0", OFFSET_WIDTH-12, miOriginH+5, mPaint);
		// draw Text.
		String sTmp = "金额";
		// Adds the fee type in parentheses only when the label is not empty.
		sTmp += msFeeType.length() > 0 ? "("+msFeeType+")":"";
		sTmp +=" 单位：元";
		canvas.drawText(sTmp, OFFSET_WIDTH-23, OFFSET_HEIGHT-16, mPaint);
		canvas.drawText("日期", miClientW+OFFSET_WIDTH-5, miOriginH+15, mPaint);
		// draw mark.
		mPaint.setTextSize(8);
		int i;
		// Positive ticks go upward from the origin, labelled with multiples of the tick value; a
		// tick value of 80 gives 80, 160, 240 and so on.
		for (i = 0; i < miSpanCntUpH; i++){
			canvas.drawLine(OFFSET_WIDTH, miOriginH-(i+1)*miSpanH, 
					OFFSET_WIDTH-3, miOriginH-(i+1)*miSpanH, mPaint);
			
			canvas.drawText(String.valueOf(miSpanValueH*(i+1)), 
					OFFSET_WIDTH-23, miOriginH-(i+1)*miSpanH+5, mPaint);	
		}
		// Negative ticks go below the origin and carry negated multiples of the tick value.
		for (i = 0; i < miSpanCntDownH; i++){
			canvas.drawLine(OFFSET_WIDTH, miOriginH+(i+1)*miSpanH, 
					OFFSET_WIDTH-3, miOriginH+(i+1)*miSpanH, mPaint);
			
			canvas.drawText(String.valueOf(0-miSpanValueH*(i+1)), 
					OFFSET_WIDTH-23, miOriginH+(i+1)*miSpanH+5, mPaint);	
		}
		if (mData == null)
			return;
		
		// X of the current slot; the histogram moves it on after each bar, while the line graph
		// keeps it fixed and adds (i+1) spans.
		int iLeft = OFFSET_WIDTH;
		switch(miChartType){
		case HISTOGRAM:
			// Slot i is the month i months after mdtStart, labelled as two-digit year and month.
			for (i = 0; i < mData.size(); i++){
				Calendar dtDate = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyMM");
				dtDate.setTime(mdtStart);
				dtDate.add(Calendar.MONTH, i);

				Map<String, Float> element =  mData.get(i);
				Iterator<Map.Entry<String, Float>> it = 
					element.entrySet().iterator(); 
				// Only the first entry of each map is drawn, so one bar stands for one value; an
				// empty map draws nothing and does not move iLeft.
				if(it.hasNext()) 
				{   
					Map.Entry<String, Float> entry = it.next();   
					float value = entry.getValue();
					// Converts the amount into pixels using pixels per tick over amount per tick:
					// 200 with 80 per tick and 50 px per tick gives 125 px; a negative amount
					// gives a negative height below the origin.
					int iHeight = (int) ((value/miSpanValueH)*miSpanH);
	            
					mPaint.setColor(Color.RED);
					// The bar fills the middle three fifths of its slot; in a 50 px slot it runs
					// from 10 to 40 px.
					Rect rect = new Rect(iLeft+miSpanW*1/5, miOriginH, iLeft+miSpanW*4/5,  miOriginH-iHeight);  
					canvas.drawRect(rect, mPaint);
	            
					mPaint.setColor(Color.BLACK);
					mPaint.setTextSize(10);
					// The value label sits above a positive bar and under the end of a negative
					// one.
					if (value >= 0)
						canvas.drawText(String.valueOf(value), iLeft+miSpanW*1/5, miOriginH-iHeight-5, mPaint);
					else 
						canvas.drawText(String.valueOf(value), iLeft+miSpanW*1/5, miOriginH-iHeight+10, mPaint);
					mPaint.setTextSize(9);
					canvas.drawText(df.format(dtDate.getTime()), iLeft+miSpanW*1/5, miOriginH+12, mPaint);
					iLeft += miSpanW;
				}   
			}
			break;
		case BROKEN_LINE_GRAPH:
			// Amounts of the previous day by type, used to join each type's point to the point
			// before it.
			Map<String, Float> mapPrePoints = new HashMap<String, Float>();
			for (i = 0; i < mData.size(); i++){
				Calendar dtDate = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("MMdd");
				dtDate.setTime(mdtStart);
				// Slot i is the day i days after mdtStart, labelled as month and day.
				dtDate.add(Calendar.DAY_OF_MONTH, i);

				Map<String, Float> element =  mData.get(i);
				Iterator<Map.Entry<String, Float>> it = 
					element.entrySet().iterator(); 
				while(it.hasNext()) { // draw point stroke by stroke   
					Map.Entry<String, Float> entry = it.next();   
					String sConsumeType = entry.getKey();
					float value = entry.getValue();
					float fHeight = (value/miSpanValueH)*miSpanH;
	            
					// getMaxMinValue gave every key in this same list a color when MakeChart ran.
					mPaint.setColor(mTypeColor.get(sConsumeType));
					// Points start one span to the right of the Y axis, at iLeft plus (i+1) spans.
					canvas.drawCircle(iLeft+miSpanW*(i+1), miOriginH-fHeight, 2, mPaint);
					
					if (i > 0){
						float fPreHeight = 0;
						// A type missing on the previous day is joined from the origin height.
						if (mapPrePoints.containsKey(sConsumeType))
							fPreHeight = (mapPrePoints.get(sConsumeType)/miSpanValueH)*miSpanH;
						canvas.drawLine(iLeft+miSpanW*(i+1), miOriginH-fHeight,
								iLeft+miSpanW*(i), miOriginH-fPreHeight, mPaint);
					}
					
				}
				// Dates are marked only on days 0, 10, 20 and so on, and on the last day, so the
				// labels stay readable when there are many slots.
				if ((i%10 == 0) || (i+1 ==mData.size())) {
					mPaint.setColor(Color.BLACK);
					canvas.drawLine(iLeft+miSpanW*(i+1), miOriginH, iLeft+miSpanW*(i+1), miOriginH+5, mPaint);
					mPaint.setTextSize(9);
					canvas.drawText(df.format(dtDate.getTime()), iLeft+miSpanW*(i+1)-miSpanW/2, miOriginH+12, mPaint);
				}
				
				// The previous day's amounts are replaced, not merged, so a type missing today
				// starts from zero tomorrow.
				mapPrePoints.clear();
				mapPrePoints.putAll(element); // save all points on same date
			}
			break;
		}
	}
	
	/**
	 * Builds the scale fields from mData and the plot size and gives each type a color;
	 * onSizeChanged and MakeChart both call it.
	 */
	private void getMaxMinValue(){
		mfMaxData = 0;
		mfMinData = 0;
		miSpanCntW = 0;
	
		if (mData != null) {
			int iColorIndex = 0;
			mTypeColor.clear();
			miSpanCntW = mData.size();
			for (int i = 0; i < mData.size(); i++) {
				Map<String, Float> element =  mData.get(i);
				Iterator<Map.Entry<String, Float>> it = 
					element.entrySet().iterator(); 
				while(it.hasNext()) {   
					Map.Entry<String, Float> entry= it.next();   
					float value = entry.getValue();
					if (value > mfMaxData)
						mfMaxData = value;
					else if (value < mfMinData)
						mfMinData = value;
				}
				
				String sKey;
				Iterator<Map.Entry<String, Float>> itType = 
					element.entrySet().iterator(); 
				// allot color to every type
				while (itType.hasNext()) {
					Map.Entry<String, Float> entry = itType.next();
					sKey = entry.getKey();

					// A type gets the next palette color the first time it appears; later slots
					// reuse that color.
					if (!mTypeColor.containsKey(sKey)){
						if (iColorIndex >= mColorList.size())
							iColorIndex = 1;
						mTypeColor.put(sKey, mColorList.get(iColorIndex++));
					}
				}
			}
		}
		
		// Uses at least six slots so that a few data points do not give very wide bars; for
		// example, 3 slots over 300 px give 50 px each.
		if (miSpanCntW < 6)
			miSpanCntW = 6;
		miSpanW = miClientW/miSpanCntW;

		// All values are 0 or more: the origin is at the bottom with five ticks upward. The
		// maximum is rounded up to a hundred, so 340 becomes 400 with 80 per tick; all-zero data
		// uses 100.
		if ((mfMinData >= 0) && (mfMaxData >= 0)) {
			miMaxH = OFFSET_HEIGHT;
			miMinH = miClientH+OFFSET_HEIGHT;
			miOriginH = miMinH;
			int iMaxTmp = ((int)(mfMaxData/100))*100
				+ (mfMaxData%100 > 0 ? 100 : 0) ;
			if (iMaxTmp == 0)
				iMaxTmp = 100;
			miSpanH = miClientH/SPAN_CNT_H;
			miSpanValueH = iMaxTmp/SPAN_CNT_H;
			miSpanCntUpH = SPAN_CNT_H;
			miSpanCntDownH = 0;
		}
		else if ((mfMinData <= 0) && (mfMaxData <= 0)) {
			miMaxH = OFFSET_HEIGHT;
			miMinH = miClientH+OFFSET_HEIGHT;
			miOriginH = miMaxH;
			int iMaxTmp = ((int) ((0-mfMinData)/100))*100
				+ ((0-mfMinData)%100 > 0 ? 100 : 0);
			miSpanH = miClientH/SPAN_CNT_H;
			miSpanValueH = iMaxTmp/SPAN_CNT_H;
			miSpanCntDownH = SPAN_CNT_H;
			miSpanCntUpH = 0;
		}
		else {
			miMaxH = OFFSET_HEIGHT;
			miMinH = miClientH+OFFSET_HEIGHT;
			int iMaxTmp = ((int)((mfMaxData-mfMinData)/100))*100
				+ ((mfMaxData-mfMinData)%100 > 0 ? 100 : 0);
			miSpanValueH = iMaxTmp/SPAN_CNT_H;
			miSpanCntUpH = (int)(mfMaxData/miSpanValueH)
			+ (mfMaxData%miSpanValueH > 0 ? 1 :0);
			miSpanCntDownH = (int)((0-mfMinData)/miSpanValueH)
			+ ((0-mfMinData)%miSpanValueH > 0 ? 1 :0);
			miSpanH = miClientH/(miSpanCntUpH+miSpanCntDownH);
			miOriginH = miSpanCntUpH*miSpanH + OFFSET_HEIGHT;
		}
	}
	
	/**
	 * Bars, one month per slot.
	 */
	public void MakeHistogram(List<Map<String, Float>> data, Date dtStart, int iFeeType) {
		MakeChart(HISTOGRAM, data, dtStart, iFeeType);
	}
	
	/**
	 * Lines, one day per slot with one line per type.
	 */
	public void MakeLineGraph(List<Map<String, Float>> data, Date dtStart, int iFeeType) {
		MakeChart(BROKEN_LINE_GRAPH, data, dtStart, iFeeType);
	}
	
	/**
	 * Unknown fee type codes keep the previous label; the scale is rebuilt before invalidate so
	 * the next onDraw sees values that match the new data.
	 */
	private void MakeChart(int iChartType, List<Map<String, Float>> data, Date dtStart, int iFeeType) {
		miChartType = iChartType;
		mdtStart = dtStart;
		mData = data;
		switch (iFeeType){
		case Account.ACCOUNTTYPE_OUT:
			msFeeType = "支出";
			break;
		case Account.ACCOUNTTYPE_IN:
			msFeeType = "收入";
			break;
		case 2:
			msFeeType = "净值";
		}

		getMaxMinValue();
		this.invalidate();
	}
	
}
