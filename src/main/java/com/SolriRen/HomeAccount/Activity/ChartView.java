/*
 * Custom view that draws money amounts either as one bar per month or as one coloured line per
 * category per day, from a list of category-to-amount maps. MakeHistogram or MakeLineGraph store
 * the data, start date and fee caption. getMaxMinValue then derives the value range, per-key
 * colours and pixel grid into shared fields that onDraw reads. onSizeChanged reruns the same
 * derivation with the new client size, so layout and data may arrive in either order. Each list
 * index is one time step counted from the start date.
 */
package com.SolriRen.HomeAccount.Activity;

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

public class ChartView extends View {

	public static final int HISTOGRAM = 1;// 直方图
	public static final int BROKEN_LINE_GRAPH = 2;// 折线图
	private static final int OFFSET_HEIGHT = 25;// 垂直偏移值
	private static final int OFFSET_WIDTH = 25;// 水平偏移值
	/**
	 * Tick count used when all values share one sign; mixed signs derive their own counts.
	 */
	private static final int SPAN_CNT_H = 5;// 柱状图垂直方向格数
	private final Paint mPaint = new Paint();
	private int miChartType;// 图种类别
	private Date mdtStart;
	private float mfMaxData;
	private float mfMinData;
	private int miMaxH;
	private int miMinH;
	/**
	 * Pixel y of the zero line; ticks are laid out above and below it.
	 */
	private int miOriginH;
	private int miSpanH;
	private int miSpanCntUpH;
	private int miSpanCntDownH;
	private int miSpanW;
	private int miSpanCntW;// 格数
	private int miClientW;// 图表实际宽度
	private int miClientH;// 图表实际高度
	/**
	 * Money per tick, derived from a multiple of 100 divided by five, so it is a multiple of 20.
	 */
	private int miSpanValueH;// 刻度单位
	private String msFeeType;// 支出、收入
	/**
	 * One map per time step; keys are categories, values are amounts.
	 */
	private List<Map<String, Float>> mData;
	/**
	 * Filled by getMaxMinValue with a colour for every key in mData, which the line graph relies
	 * on.
	 */
	private Map<String, Integer> mTypeColor;// 支出、收入项目的颜色
	private List<Integer> mColorList;

	/**
	 * Chart type comes from the XML attribute and defaults to histogram; the palette order decides
	 * which colour each new key gets.
	 */
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChartView);
		miChartType = a.getInt(R.styleable.ChartView_chartType, HISTOGRAM);
		a.recycle();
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
	 * Same initialisation as the two-argument constructor.
	 */
	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChartView);
		miChartType = a.getInt(R.styleable.ChartView_chartType, HISTOGRAM);
		a.recycle();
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
		// The client area excludes a 25-pixel margin on each side.
		miClientW = w - OFFSET_WIDTH * 2;
		miClientH = h - OFFSET_HEIGHT * 2;
		// Step width and tick height depend on the client size, so the grid is rebuilt here.
		getMaxMinValue();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画 坐标轴
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(2);
		// The vertical axis always spans the full client height, while the horizontal axis sits at
		// the zero line wherever that falls.
		canvas.drawLine(OFFSET_WIDTH, 15, OFFSET_WIDTH, miClientH + OFFSET_HEIGHT + 5, mPaint);// 高
		canvas.drawLine(20, miOriginH, miClientW + OFFSET_WIDTH + 10,
				miOriginH, mPaint);// 长

		// Two short strokes form the arrowhead at the top of the vertical axis.
		canvas.drawLine(OFFSET_WIDTH, 15, OFFSET_WIDTH - 3, 15 + 7, mPaint);
		canvas.drawLine(OFFSET_WIDTH, 15, OFFSET_WIDTH + 3, 15 + 7, mPaint);

		// Arrowhead at the right end of the horizontal axis.
		canvas.drawLine(miClientW + OFFSET_WIDTH + 10, miOriginH,
				miClientW + OFFSET_WIDTH + 5, miOriginH - 3, mPaint);
		canvas.drawLine(miClientW + OFFSET_WIDTH + 10, miOriginH,
				miClientW + OFFSET_WIDTH + 5, miOriginH + 3, mPaint);

		// 画 刻度尺
		mPaint.setStrokeWidth(1);
		mPaint.setTextSize(10);
		canvas.drawText("0", OFFSET_WIDTH - 12, miOriginH + 5, mPaint);

		String sTmp;
		// The fee type appears in parentheses only when it is non-empty.
		sTmp = "金额"
				+ (msFeeType.length() > 0 ? "(" + msFeeType + ")" : "")
				+ " 单位：元";
		canvas.drawText(sTmp, 2, OFFSET_HEIGHT - 16, mPaint);
		canvas.drawText("日期", miClientW + OFFSET_WIDTH - 5, miOriginH + 15,
				mPaint);

		mPaint.setTextSize(8);
		int i;
		// Ticks above the zero line carry positive multiples of the tick value.
		for (i = 0; i < miSpanCntUpH; i++) {
			canvas.drawLine(OFFSET_WIDTH, miOriginH - (i + 1) * miSpanH,
					OFFSET_WIDTH - 3, miOriginH - (i + 1) * miSpanH, mPaint);
			canvas.drawText(String.valueOf(miSpanValueH * (i + 1)), 2,
					miOriginH - (i + 1) * miSpanH + 5, mPaint);
		}

		// Ticks below the zero line carry negative multiples.
		for (i = 0; i < miSpanCntDownH; i++) {
			canvas.drawLine(OFFSET_WIDTH, miOriginH + (i + 1) * miSpanH,
					OFFSET_WIDTH - 3, miOriginH + (i + 1) * miSpanH, mPaint);
			canvas.drawText(String.valueOf(0 - miSpanValueH * (i + 1)), 2,
					miOriginH + (i + 1) * miSpanH + 5, mPaint);
		}

		// 画数据
		int iLeft = OFFSET_WIDTH;
		if (mData != null) {
			switch (miChartType) {
			case HISTOGRAM:
				for (i = 0; i < mData.size(); i++) {
					Calendar dtDate = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("yyMM");
					// Bar i belongs to the start month plus i months.
					dtDate.setTime(mdtStart);
					dtDate.add(Calendar.MONTH, i);

					Map<String, Float> element = mData.get(i);
					// 每个月只画第一项
					for (Iterator<Map.Entry<String, Float>> it = element
							.entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, Float> entry = it.next();
						float value = entry.getValue();
						// Height in pixels is value divided by the tick value, times the tick
						// height: 150 with a tick of 60 and 40-pixel ticks gives 100 pixels.
						int iHeight = (int) ((value / miSpanValueH) * miSpanH);
						mPaint.setColor(Color.RED);
						// The bar fills the middle three fifths of its step.
						Rect rect = new Rect(iLeft + miSpanW * 1 / 5, miOriginH,
								iLeft + miSpanW * 4 / 5, miOriginH - iHeight);
						canvas.drawRect(rect, mPaint);
						mPaint.setColor(Color.BLACK);
						mPaint.setTextSize(10);
						// Labels go above a positive bar and just below the end of a negative one.
						if (value >= 0) {
							canvas.drawText(String.valueOf(value), iLeft + miSpanW * 1 / 5,
									miOriginH - iHeight - 5, mPaint);
						} else {
							canvas.drawText(String.valueOf(value), iLeft + miSpanW * 1 / 5,
									miOriginH - iHeight + 10, mPaint);
						}

						mPaint.setTextSize(9);
						canvas.drawText(df.format(dtDate.getTime()), iLeft
								+ miSpanW * 1 / 5, miOriginH + 12, mPaint);

						iLeft += miSpanW;
						break;
					}
				}
				break;
			case BROKEN_LINE_GRAPH:
				float fPreHeight;
				Map<String, Float> mapPrePoints = new HashMap<String, Float>();
				for (i = 0; i < mData.size(); i++) {
					Calendar dtDate = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("MMdd");
					dtDate.setTime(mdtStart);
					// Point i is the start date plus i days.
					dtDate.add(Calendar.DATE, i);

					Map<String, Float> element = mData.get(i);
					for (Iterator<Map.Entry<String, Float>> it = element
							.entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, Float> entry = it.next();
						String sConsumeType = entry.getKey();// 类型消费用的地方
						float value = entry.getValue();
						float fHeight = value / miSpanValueH * miSpanH;
						mPaint.setColor(mTypeColor.get(sConsumeType));
						// The first day sits one full step right of the vertical axis.
						canvas.drawCircle(miSpanW * (i + 1) + iLeft, miOriginH
								- fHeight, 2, mPaint);
						// Joins to the same key's point from the previous day; a key absent that
						// day is joined from the zero line.
						if (i > 0) {
							fPreHeight = 0;
							if (mapPrePoints.containsKey(sConsumeType))
								fPreHeight = mapPrePoints.get(sConsumeType)
										/ miSpanValueH * miSpanH;
							canvas.drawLine(miSpanW * (i + 1) + iLeft, miOriginH
									- fHeight, miSpanW * i + iLeft, miOriginH
									- fPreHeight, mPaint);
						}
					}
					// Date ticks appear only on every tenth day and the last day, to keep labels
					// from crowding.
					if (i % 10 == 0 || i + 1 == mData.size()) {
						mPaint.setColor(Color.BLACK);
						canvas.drawLine(miSpanW * (i + 1) + iLeft, miOriginH,
								miSpanW * (i + 1) + iLeft, miOriginH + 5,
								mPaint);
						mPaint.setTextSize(9);
						canvas.drawText(df.format(dtDate.getTime()), miSpanW
								* (i + 1) + iLeft - miSpanW / 2, miOriginH + 12,
								mPaint);
					}
					// Keeps only this day's values as the previous points for the next day.
					mapPrePoints.clear();
					mapPrePoints.putAll(element);
				}
				break;
			}
		}
	}// end onDraw()

	/**
	 * Max and min start at zero, so the range always includes zero: max is at least 0 and min at
	 * most 0.
	 */
	private void getMaxMinValue() {
		mfMaxData = 0;
		mfMinData = 0;
		miSpanCntW = 0;
		if (mData != null) {
			mTypeColor.clear();
			int iColorIndex = 0;
			miSpanCntW = mData.size();
			for (int i = 0; i < mData.size(); i++) {
				Map<String, Float> element = mData.get(i);
				for (Iterator<Map.Entry<String, Float>> it = element
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Float> entry = it.next();
					String sKey = entry.getKey();
					float value = entry.getValue();
					if (value > mfMaxData) {
						mfMaxData = value;
					} else if (value < mfMinData) {
						mfMinData = value;
					}
					if (!mTypeColor.containsKey(sKey)) {
						// After all seven colours are used the index restarts at 1, so red is
						// given only to the first key and an eighth key gets blue.
						if (iColorIndex >= mColorList.size())
							iColorIndex = 1;
						mTypeColor.put(sKey, mColorList
								.get(iColorIndex++));
					}
				}
			}
		}
		// At least six steps are used, so short data sets don't get very wide bars.
		if (miSpanCntW < 6)
			miSpanCntW = 6;
		miSpanW = miClientW / miSpanCntW;

		int iMaxTmp = 0;
		// Given min at most 0, this branch means no negatives. Max rounds up to a hundred: 230
		// becomes 300, giving a tick value of 60. Zero becomes 100 so the tick value is never
		// zero.
		if (mfMinData >= 0 && mfMaxData >= 0) {
			miMaxH = OFFSET_HEIGHT;
			miMinH = miClientH + OFFSET_HEIGHT;
			miOriginH = miClientH + OFFSET_HEIGHT;
			iMaxTmp = (int) (mfMaxData / 100) * 100
					+ (mfMaxData % 100 > 0 ? 100 : 0);
			if (iMaxTmp == 0)
				iMaxTmp = 100;
			miSpanH = miClientH / SPAN_CNT_H;
			miSpanValueH = iMaxTmp / SPAN_CNT_H;
			miSpanCntUpH = SPAN_CNT_H;
			miSpanCntDownH = 0;
		} else if (mfMinData <= 0 && mfMaxData <= 0) {
			miMaxH = OFFSET_HEIGHT;
			miMinH = miClientH + OFFSET_HEIGHT;
			miOriginH = OFFSET_HEIGHT;
			iMaxTmp = (int) ((0 - mfMinData) / 100) * 100
					+ ((0 - mfMinData) % 100 > 0 ? 100 : 0);
			miSpanH = miClientH / SPAN_CNT_H;
			miSpanValueH = iMaxTmp / SPAN_CNT_H;
			miSpanCntDownH = SPAN_CNT_H;
			miSpanCntUpH = 0;
		} else {
			miMaxH = OFFSET_HEIGHT;
			miMinH = miClientH + OFFSET_HEIGHT;
			iMaxTmp = (int) ((mfMaxData - mfMinData) / 100) * 100
					+ ((mfMaxData - mfMinData) % 100 > 0 ? 100 : 0);
			miSpanValueH = iMaxTmp / SPAN_CNT_H;
			miSpanCntUpH = (int) (mfMaxData / miSpanValueH)
					+ ((mfMaxData % miSpanValueH) > 0 ? 1 : 0);
			miSpanCntDownH = (int) ((0 - mfMinData) / miSpanValueH)
					+ ((0 - mfMinData) % miSpanValueH > 0 ? 1 : 0);
			miSpanH = miClientH / (miSpanCntUpH + miSpanCntDownH);
			miOriginH = miSpanCntUpH * miSpanH + OFFSET_HEIGHT;

		}
	}

	/**
	 * Bars, one per month, using only the first entry of each map.
	 */
	public void MakeHistogram(List<Map<String, Float>> data, Date dtStart,
			int iFeeType) {
		MakeChart(HISTOGRAM, data, dtStart, iFeeType);
	}

	/**
	 * Lines, one per key, with one point per day.
	 */
	public void MakeLineGraph(List<Map<String, Float>> data, Date dtStart,
			int iFeeType) {
		MakeChart(BROKEN_LINE_GRAPH, data, dtStart, iFeeType);
	}

	/**
	 * Fee codes map to an expense, income or net caption; any other code keeps the previous
	 * caption. The grid is rebuilt before invalidate so the redraw uses it.
	 */
	private void MakeChart(int iChartType, List<Map<String, Float>> data,
			Date dtStart, int iFeeType) {
		miChartType = iChartType;
		mdtStart = dtStart;
		mData = data;
		switch (iFeeType) {
		case Account.ACCOUNTTYPE_OUT:
			msFeeType = "支出";
			break;
		case Account.ACCOUNTTYPE_IN:
			msFeeType = "收入";
			break;
		case 2:
			msFeeType = "净值";
			break;
		}
		getMaxMinValue();
		this.invalidate();
	}
}
