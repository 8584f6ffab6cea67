/*
 * Draws a bar chart of traffic or cost values: two solid axes, dashed horizontal grid rows with y
 * labels, dashed vertical lines at the middle and right edge, x labels under the axis, and one
 * filled bar per data entry in alternating colors. Callers supply the y range and its labels
 * through setNodeY, x labels through setNodeX, entries through setData and the field to plot
 * through setKind. countParam derives the plot size and axis coordinates from the view size on
 * every size change or refreshData call, and all drawing methods read those shared fields. Nothing
 * is drawn until both label arrays are set.
 */
package com.norvolin.wirelessmonitor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norvolin.wirelessmonitor.MonitorCurveActivity;
import com.norvolin.wirelessmonitor.MonitorUtil;
import com.norvolin.wirelessmonitor.R;

import java.util.ArrayList;

public class MonitorCurveView extends View
{
    /**
     * Turns a y-axis value into its label text; setNodeY calls it once per label and passes the
     * application context.
     */
    public interface ShowNodeNameInterface
    {
	public String changeNodeName(Context context, float value);
    }

    /**
     * These sizes are static, so every instance shares them and each init overwrites them from
     * dimension resources; drawNodeYStr starts at the default size and steps down by the unit
     * toward the minimum.
     */
    private static int mDefaultXYStrTextSize = 18;
    private static int mMinimumXYStrTextSize = 12;
    private static int mDynamicXYStrTextSizeUnit = 2;
    private Paint mFrameLinePaint, mNodeLinePaint, mNodeStrPaint_x,
	    mNodeStrPaint_y, mDataPaint_odd, mDataPaint_even;
    /**
     * mNodeYStr is indexed bottom-up, with index 0 at the x axis; mNodeXStr is the caller's array
     * held by reference, and its length picks the x label layout.
     */
    private String[] mNodeYStr, mNodeXStr;
    private int mPadding_left = 10, mPadding_right = 15, mPadding_top = 0,
	    mPadding_bottom = 10;
    private int mAreaPadding_height = 3, mAreaPadding_width = 2;
    private int mLine_space = 2;
    /**
     * Plot area size in pixels; countDrawParam replaces these starting values whenever the view is
     * sized or refreshData runs.
     */
    private int mDrawWidth = 400, mDrawHeight = 330;
    private int mFrameLineY_start_x = 0, mFrameLineY_start_y = 0,
	    mFrameLineY_end_x = 0, mFrameLineY_end_y = 0;
    private int mFrameLineX_start_x = 0, mFrameLineX_start_y = 0,
	    mFrameLineX_end_x = 0, mFrameLineX_end_y = 0;
    private int mFrameLineWidth = 1;
    private int mNodeX_Num = 8, mNodeY_Num = 8, mNodeY_width = 80,
	    mNodeX_height = 30;
    private int mNodeXStateSpaceLine = 10, mNodeYStateSpaceLine = 10;
    /**
     * The y range mapped onto the plot height; entries at or below the minimum get no bar.
     */
    private float mNodeY_Value_Max = 0, mNodeY_Value_Min = 0;
    private ShowNodeNameInterface mNodeY_change = null;
    private ArrayList<MonitorCurveActivity.CurveData> mData = new ArrayList<MonitorCurveActivity.CurveData>();
    /**
     * 1 plots each entry's mCost, and any other value plots its mData.
     */
    private int mKind = 0;

    public MonitorCurveView(Context context)
    {
	super(context);
	init();
    }

    public MonitorCurveView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    public MonitorCurveView(Context context, AttributeSet attrs, int defStyle)
    {
	super(context, attrs, defStyle);
	init();
    }

    private void init()
    {
	// getDimension returns pixels as a float, and the int casts drop any fraction.
	mDefaultXYStrTextSize = (int) getResources().getDimension(R.dimen.curve_def_text_size);
	mMinimumXYStrTextSize = (int) getResources().getDimension(R.dimen.curve_min_text_size);
	mDynamicXYStrTextSizeUnit = (int) getResources().getDimension(R.dimen.curve_dynamic_text_size);
	mNodeY_width = (int) getResources().getDimension(R.dimen.curve_y_width);
	mNodeX_height = (int) getResources().getDimension(R.dimen.curve_x_height);
	mAreaPadding_height = (int) getResources().getDimension(R.dimen.curve_area_padding_height);
	mAreaPadding_width = (int) getResources().getDimension(R.dimen.curve_area_padding_width);
	mLine_space = (int) getResources().getDimension(R.dimen.curve_line_space);
	mFrameLinePaint = new Paint();
	mFrameLinePaint.setColor(0xff7b7b7b);
	mFrameLinePaint.setStrokeWidth(mFrameLineWidth);
	mFrameLinePaint.setFilterBitmap(true);
	mFrameLinePaint.setDither(true);
	mFrameLinePaint.setAntiAlias(true);
	mNodeLinePaint = new Paint();
	mNodeLinePaint.setColor(0xff8a8a8a);
	mNodeLinePaint.setStrokeWidth(1);
	mNodeLinePaint.setFilterBitmap(true);
	mNodeLinePaint.setDither(true);
	mNodeLinePaint.setAntiAlias(true);
	mNodeLinePaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5 }, 0));
	mNodeStrPaint_x = new Paint();
	mNodeStrPaint_x.setColor(0xff000000);
	mNodeStrPaint_x.setStrokeWidth(4);
	mNodeStrPaint_x.setFilterBitmap(true);
	mNodeStrPaint_x.setDither(true);
	mNodeStrPaint_x.setAntiAlias(true);
	mNodeStrPaint_x.setTextSize(mDefaultXYStrTextSize);
	mNodeStrPaint_y = new Paint();
	mNodeStrPaint_y.setColor(0xff000000);
	mNodeStrPaint_y.setStrokeWidth(4);
	mNodeStrPaint_y.setFilterBitmap(true);
	mNodeStrPaint_y.setDither(true);
	mNodeStrPaint_y.setAntiAlias(true);
	mNodeStrPaint_y.setTextSize(mDefaultXYStrTextSize);
	mDataPaint_odd = new Paint();
	mDataPaint_odd.setColor(0xff54d79a);
	mDataPaint_odd.setFilterBitmap(true);
	mDataPaint_odd.setDither(true);
	mDataPaint_odd.setAntiAlias(true);
	mDataPaint_odd.setStyle(Paint.Style.FILL);
	mDataPaint_even = new Paint();
	mDataPaint_even.setColor(0xff9dfcd0);
	mDataPaint_even.setFilterBitmap(true);
	mDataPaint_even.setDither(true);
	mDataPaint_even.setAntiAlias(true);
	mDataPaint_even.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes effect on the next draw; this method does not request one.
     */
    public void setKind(int kind)
    {
	mKind = kind;
    }

    /**
     * Copies the entries into this view's own list, so later changes to the caller's list do not
     * alter what is drawn; the entry objects themselves are shared.
     */
    public void setData(ArrayList<MonitorCurveActivity.CurveData> data)
    {
	mData.clear();
	mData.addAll(data);
    }

    /**
     * Labels are stored bottom-up: index 0 holds min and the last index holds max. Values are
     * truncated to whole bytes before formatting.
     */
    public void setNodeY(long min, long max, int part,
	    ShowNodeNameInterface inter)
    {
	// The threshold compares max after MonitorUtil.formatTrafficInKB; below 0.65 the axis gets
	// five fixed rows, part is ignored, and only the top row is labeled while every lower label is
	// empty.
	float maxTraffic = MonitorUtil.formatTrafficInKB(max);
	if (maxTraffic < 0.65)
	{
	    mNodeY_Value_Max = max;
	    mNodeY_Value_Min = min;
	    mNodeY_Num = 5;
	    mNodeY_change = inter;
	    String[] str = new String[mNodeY_Num];
	    for (int i = 0; i < (mNodeY_Num - 1); i++)
	    {
		str[i] = "";
	    }
	    str[mNodeY_Num - 1] = (mNodeY_change != null ? mNodeY_change
		    .changeNodeName(this.getContext()
			    .getApplicationContext(), (int) max)
		    : ("" + (int) max));
	    mNodeYStr = str;
	} else
	{
	    mNodeY_Value_Max = max;
	    mNodeY_Value_Min = min;
	    mNodeY_Num = part;
	    mNodeY_change = inter;
	    String[] str = new String[mNodeY_Num];
	    // Step between neighbouring labels: min 0, max 100 and part 5 give 25, so labels read 0,
	    // 25, 50, 75, 100 bottom-up. part must be at least 2, since 1 makes this float division by
	    // zero yield an infinite or NaN step.
	    float space = (mNodeY_Value_Max - mNodeY_Value_Min)
		    / (mNodeY_Num - 1);
	    for (int i = 0; i < mNodeY_Num; i++)
	    {
		if (mNodeY_change != null)
		{
		    // Each label value is truncated to a long before formatting, so 12.5 becomes 12.
		    str[i] = mNodeY_change.changeNodeName(this.getContext()
			    .getApplicationContext(), (long) (mNodeY_Value_Min + i
			    * space));
		} else
		{
		    str[i] = ("" + (long) (mNodeY_Value_Min + i * space));
		}
	    }
	    mNodeYStr = str;
	}
    }

    /**
     * Same stepping as the long overload but without the small-range branch; the formatter
     * receives the exact float value and only the fallback text truncates to int.
     */
    public void setNodeY(float min, float max, int part,
	    ShowNodeNameInterface inter)
    {
	mNodeY_Value_Max = max;
	mNodeY_Value_Min = min;
	mNodeY_Num = part;
	mNodeY_change = inter;
	String[] str = new String[mNodeY_Num];
	float space = (mNodeY_Value_Max - mNodeY_Value_Min) / (mNodeY_Num - 1);
	for (int i = 0; i < mNodeY_Num; i++)
	{
	    if (mNodeY_change != null)
	    {
		str[i] = mNodeY_change.changeNodeName(this.getContext()
			.getApplicationContext(), mNodeY_Value_Min + i * space);
	    } else
	    {
		str[i] = ("" + (int) (mNodeY_Value_Min + i * space));
	    }
	}
	mNodeYStr = str;
    }

    /**
     * Stores the caller's array itself; drawNodeXYParam picks the label layout from that array's
     * length.
     */
    public void setNodeX(String[] array, int part)
    {
	mNodeX_Num = part;
	mNodeXStr = array;
    }

    private void countDrawParam()
    {
	// The plot area is the view minus the fixed paddings, the y label column on the left and the x
	// label row at the bottom; a 500 x 400 view with the default paddings, a y label width of 80
	// and an x label height of 30 gives 395 x 360.
	mDrawWidth = getWidth() - mPadding_left - mPadding_right - mNodeY_width;
	mDrawHeight = getHeight() - mPadding_top - mPadding_bottom
		- mNodeX_height;
    }

    /**
     * Both axes meet at the plot's lower-left corner: the y axis runs from the top padding down to
     * that corner and the x axis runs mDrawWidth to the right; with a frame width of 1 the integer
     * halving adds nothing.
     */
    private void countFrameParam()
    {
	mFrameLineY_start_x = mPadding_left + mNodeY_width;
	mFrameLineY_start_y = mPadding_top;
	mFrameLineY_end_x = mFrameLineY_start_x;
	mFrameLineY_end_y = mPadding_top + mDrawHeight + mFrameLineWidth / 2;
	mFrameLineX_start_x = mFrameLineY_end_x;
	mFrameLineX_start_y = mFrameLineY_end_y - mFrameLineWidth / 2;
	mFrameLineX_end_x = mFrameLineX_start_x + mDrawWidth;
	mFrameLineX_end_y = mFrameLineX_start_y;
    }

    /**
     * Returns the bar's top edge in view pixels, measured up from a baseline mAreaPadding_height
     * above the plot bottom. With top padding 0, height 300, area padding 3, range 0 to 100 and
     * ratio 2.97, a value of 50 gives 297 - 148.5 = 148.5, and 100 reaches 0, the top of the plot.
     * Values at or below the minimum sit one more padding above the baseline.
     */
    private float countDataToHeight(long data, float ratio)
    {
	float value = mPadding_top + mDrawHeight - mAreaPadding_height;
	if (data > mNodeY_Value_Min)
	{
	    value = value - (data - mNodeY_Value_Min) * ratio;
	} else
	{
	    value = value - mAreaPadding_height;
	}
	return value;
    }

    /**
     * Float twin of the long version; the overload is picked by the type of the entry field passed
     * in.
     */
    private float countDataToHeight(float data, float ratio)
    {
	float value = mPadding_top + mDrawHeight - mAreaPadding_height;
	if (data > mNodeY_Value_Min)
	{
	    value = value - (data - mNodeY_Value_Min) * ratio;
	} else
	{
	    value = value - mAreaPadding_height;
	}
	return value;
    }

    /**
     * Size must come first because the frame coordinates are built from mDrawWidth and
     * mDrawHeight.
     */
    private void countParam()
    {
	countDrawParam();
	countFrameParam();
    }

    /**
     * Recomputes layout only; the caller must still request a redraw for new data or labels to
     * appear.
     */
    public void refreshData()
    {
	countParam();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
	super.onSizeChanged(w, h, oldw, oldh);
	countParam();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);
	// Both label arrays are indexed while drawing the frame, so drawing waits until setNodeY and
	// setNodeX have run.
	if (mNodeYStr == null || mNodeXStr == null)
	{
	    return;
	}
	drawFrameLine(canvas);
	drawDataLine(canvas);
    }

    private void drawDataLine(Canvas canvas)
    {
	// Each entry gets an equal slot: a width of 400, area padding 2 and 4 entries give 99.5
	// pixels. With no entries the division gives infinity, but the loop below never runs.
	float space_x = (mDrawWidth - mAreaPadding_width) / (float) mData.size();
	float width = space_x;
	// Pixels per value unit, chosen so the range maximum reaches the plot top in
	// countDataToHeight.
	float ratio_height = (mDrawHeight - mAreaPadding_height)
		/ (mNodeY_Value_Max - mNodeY_Value_Min);
	if (mData.size() > 0)
	{
	    for (int i = 0; i < mData.size(); i++)
	    {
		// kind 1 draws the cost, any other kind the traffic data
		if (mKind == 1)
		{
		    // Entries not above the minimum get no bar. Each bar spans from its slot start plus
		    // mLine_space to the slot end, leaving a gap on its left, and from the baseline up to
		    // the computed height; even and odd indices use different paints so neighbours stay
		    // distinct.
		    if (mData.get(i).mCost > mNodeY_Value_Min)
		    {
			if (i % 2 == 0)
			{
			    canvas.drawRect((float) i
				    * space_x
				    + (mFrameLineX_start_x
					    + mAreaPadding_width / 2 + mLine_space),
				    mPadding_top + mDrawHeight
					    - mAreaPadding_height,
				    (float) mFrameLineX_start_x
					    + mAreaPadding_width
					    / 2
					    + (float) i
					    * space_x + width, countDataToHeight(
					    mData.get(i).mCost, ratio_height),
				    mDataPaint_even);
			} else
			{
			    canvas.drawRect((float) i
				    * space_x
				    + (mFrameLineX_start_x
					    + mAreaPadding_width / 2 + mLine_space),
				    mPadding_top + mDrawHeight
					    - mAreaPadding_height,
				    (float) mFrameLineX_start_x
					    + mAreaPadding_width
					    / 2
					    + (float) i
					    * space_x + width, countDataToHeight(
					    mData.get(i).mCost, ratio_height),
				    mDataPaint_odd);
			}
		    }
		} else
		{
		    // Same bar layout as the cost branch, using each entry's mData.
		    if (mData.get(i).mData > mNodeY_Value_Min)
		    {
			if (i % 2 == 0)
			{
			    canvas.drawRect((float) i
				    * space_x
				    + (mFrameLineX_start_x
					    + mAreaPadding_width / 2 + mLine_space),
				    mPadding_top + mDrawHeight
					    - mAreaPadding_height,
				    (float) mFrameLineX_start_x
					    + mAreaPadding_width
					    / 2
					    + (float) i
					    * space_x + width, countDataToHeight(
					    mData.get(i).mData, ratio_height),
				    mDataPaint_even);
			} else
			{
			    canvas.drawRect((float) i
				    * space_x
				    + (mFrameLineX_start_x
					    + mAreaPadding_width / 2 + mLine_space),
				    mPadding_top + mDrawHeight
					    - mAreaPadding_height,
				    (float) mFrameLineX_start_x
					    + mAreaPadding_width
					    / 2
					    + (float) i
					    * space_x + width, countDataToHeight(
					    mData.get(i).mData, ratio_height),
				    mDataPaint_odd);
			}
		    }
		}
	    }
	}
    }

    private void drawFrameLine(Canvas canvas)
    {
	// draw frame lines, then node lines and node strings
	canvas.drawLine(mFrameLineY_start_x, mFrameLineY_start_y,
		mFrameLineY_end_x, mFrameLineY_end_y, mFrameLinePaint);
	canvas.drawLine(mFrameLineX_start_x, mFrameLineX_start_y,
		mFrameLineX_end_x, mFrameLineX_end_y, mFrameLinePaint);
	drawNodeXYParam(canvas);
    }

    private void drawNodeXYParam(Canvas canvas)
    {
	// Row spacing divides the full height into mNodeY_Num - 1 gaps: a height of 300 with 5 rows
	// gives 75, so dashed lines sit at 0, 75, 150 and 225 from the top and the x axis serves as
	// the last row. Because the loop stops before the bottom row, the label at index 0 is not
	// drawn.
	float y_space = (float) mDrawHeight / (mNodeY_Num - 1);
	// draw node_y line
	for (int i = 0; i < (mNodeY_Num - 1); i++)
	{
	    canvas.drawLine(mFrameLineY_start_x, i * y_space + mFrameLineY_start_y,
		    mFrameLineX_start_x + mDrawWidth, i * y_space
			    + mFrameLineY_start_y, mNodeLinePaint);

	    // draw node_y string
	    drawNodeYStr(canvas, i, y_space);
	}

	// Dashed vertical markers at the horizontal midpoint of the x axis and at its right end, each
	// spanning the plot height.
	canvas.drawLine(mFrameLineX_start_x + (mFrameLineX_end_x - mFrameLineX_start_x)
		/ 2, mFrameLineX_start_y, mFrameLineX_start_x
		+ (mFrameLineX_end_x - mFrameLineX_start_x) / 2,
		mFrameLineX_start_y - mDrawHeight, mNodeLinePaint);
	canvas.drawLine(mFrameLineX_end_x, mFrameLineX_start_y, mFrameLineX_end_x,
		mFrameLineX_start_y - mDrawHeight, mNodeLinePaint);

	// draw node_x string
	int totalNodeXStr = mNodeXStr.length, totalData = mData.size();
	// With one label per entry, each label is centred under its bar. With three labels and up to
	// seven entries, the ends go under the first and last bars, plus the middle label under the
	// centre bar when the count is odd, so 3 labels and 5 entries put label 1 under bar 2. With
	// eight entries only the ends are drawn at the axis ends; with more, the middle label is added
	// at the axis centre. Any other label count draws only the ends at the axis ends.
	if (totalData == totalNodeXStr)
	{
	    drawNodeXParamAlignToDataLine(canvas, Option.ALL);
	} else if (totalNodeXStr == 3)
	{
	    if (totalData <= 7)
	    {
		drawNodeXParamAlignToDataLine(canvas, totalData % 2 == 0 ? Option.TWO : Option.THREE);
	    } else if (totalData <= 8)
	    {
		drawNodeXParamAlignToTwoSides(canvas, Option.TWO);
	    } else
	    {
		drawNodeXParamAlignToTwoSides(canvas, Option.THREE);
	    }
	} else
	{
	    drawNodeXParamAlignToTwoSides(canvas, Option.TWO);
	}
    }

    /**
     * Shrinks the text in unit steps until its width fits the y label column, then draws it
     * right-aligned mNodeYStateSpaceLine left of the y axis with its baseline one text height
     * below the grid line. With default 18, minimum 12 and unit 2, sizes 18, 16, 14 and 12 are
     * tried. The unit must be positive whenever the default exceeds the minimum, or the loop never
     * ends.
     */
    private void drawNodeYStr(Canvas canvas, int i, float y_space)
    {
	// The shared paint keeps whatever size the previous label shrank to, so each call resets it
	// first.
	mNodeStrPaint_y.setTextSize(mDefaultXYStrTextSize);
	boolean hasDrew = false;
	// shrink the text until it fits the y axis label width
	while (true)
	{
	    Rect bounds = new Rect();
	    mNodeStrPaint_y.getTextBounds(mNodeYStr[mNodeYStr.length - 1 - i], 0,
		    mNodeYStr[mNodeYStr.length - 1 - i].length(), bounds);
	    int w = bounds.right - bounds.left, h = bounds.bottom - bounds.top;
	    if (w <= mNodeY_width)
	    {
		canvas.drawText(mNodeYStr[mNodeYStr.length - 1 - i],
			mFrameLineY_start_x - w - mNodeYStateSpaceLine,
			mFrameLineY_start_y + h + i * y_space, mNodeStrPaint_y);
		hasDrew = true;
		break;
	    }
	    float paintTextSize = mNodeStrPaint_y.getTextSize();
	    if (paintTextSize > mMinimumXYStrTextSize)
	    {
		mNodeStrPaint_y.setTextSize(paintTextSize
			- mDynamicXYStrTextSizeUnit);
	    } else
	    {
		break;
	    }
	}
	// If even the minimum size is too wide, the label is drawn at that size from the left padding
	// instead of right-aligned against the axis.
	if (!hasDrew)
	{
	    Rect bounds = new Rect();
	    mNodeStrPaint_y.getTextBounds(mNodeYStr[mNodeYStr.length - 1 - i], 0,
		    mNodeYStr[mNodeYStr.length - 1 - i].length(), bounds);
	    int h = bounds.bottom - bounds.top;
	    canvas.drawText(mNodeYStr[mNodeYStr.length - 1 - i], mPadding_left,
		    mFrameLineY_start_y + h + i * y_space, mNodeStrPaint_y);
	}
    }

    /**
     * Which x labels to draw: ALL for one per entry, TWO for first and last, THREE adding the
     * middle; THREE_MIDDLE_SHIFE differs only in drawNodeXParamAlignToTwoSides, where the middle
     * label starts at the axis midpoint instead of being centred on it.
     */
    private enum Option
    {
	ALL, THREE, THREE_MIDDLE_SHIFE, TWO
    }

    /**
     * Centres labels on bar slots: x = axis start + half the area padding + half a slot + index ×
     * slot − half the label width.
     */
    private void drawNodeXParamAlignToDataLine(Canvas canvas, Option option)
    {
	int totalNodeXStr = mNodeXStr.length, totalData = mData.size();
	float space_x = (mDrawWidth - mAreaPadding_width) / (float) totalData;
	if (option == Option.ALL)
	{
	    // ALL needs exactly one label per entry.
	    if (totalData != totalNodeXStr)
	    {
		throw new IllegalArgumentException(
			"incorrect data and node x size");
	    }
	    Rect bounds = new Rect();
	    StringBuilder sb = new StringBuilder("");
	    for (String str : mNodeXStr)
	    {
		sb.append(str);
	    }
	    // All labels share one baseline, placed below the x axis by the gap plus the height of the
	    // joined labels, so the tallest glyph decides it.
	    mNodeStrPaint_x.getTextBounds(sb.toString(), 0, sb.length(), bounds);

	    int y = mFrameLineX_start_y + mNodeXStateSpaceLine
		    + (bounds.bottom - bounds.top);
	    for (int i = 0; i < totalNodeXStr; i++)
	    {
		mNodeStrPaint_x.getTextBounds(mNodeXStr[i], 0,
			mNodeXStr[i].length(), bounds);
		int w = bounds.right - bounds.left;
		canvas.drawText(mNodeXStr[i], mFrameLineX_start_x
			+ mAreaPadding_width
			/ 2
			+ space_x
			/ 2
			+ (float) i
			* space_x - w / 2, y, mNodeStrPaint_x);
	    }
	} else
	{
	    Rect bounds = new Rect();
	    // Only the labels that will be drawn are measured for the shared baseline.
	    String tmp = new StringBuilder()
		    .append(mNodeXStr[0])
		    .append(mNodeXStr[totalNodeXStr - 1])
		    .append(option == Option.THREE ? mNodeXStr[totalNodeXStr / 2]
			    : "").toString();
	    mNodeStrPaint_x.getTextBounds(tmp, 0, tmp.length(), bounds);

	    int y = mFrameLineX_start_y + mNodeXStateSpaceLine
		    + (bounds.bottom - bounds.top);
	    int nodeIndex = 0, dataIndex = 0;

	    mNodeStrPaint_x.getTextBounds(mNodeXStr[nodeIndex], 0,
		    mNodeXStr[nodeIndex].length(), bounds);
	    int w = bounds.right - bounds.left;
	    canvas.drawText(mNodeXStr[nodeIndex], mFrameLineX_start_x
		    + mAreaPadding_width / 2 + space_x
		    / 2 + (float) dataIndex * space_x - w / 2, y, mNodeStrPaint_x);

	    if (option == Option.THREE)
	    {
		nodeIndex = totalNodeXStr / 2;
		// The middle label goes under bar totalData / 2; for odd counts that is the centre bar,
		// such as bar 3 of 7.
		dataIndex = totalData / 2;
		mNodeStrPaint_x.getTextBounds(mNodeXStr[nodeIndex], 0,
			mNodeXStr[nodeIndex].length(), bounds);
		w = bounds.right - bounds.left;
		canvas.drawText(mNodeXStr[nodeIndex], mFrameLineX_start_x
			+ mAreaPadding_width / 2 + space_x
			/ 2 + (float) dataIndex * space_x - w / 2, y, mNodeStrPaint_x);
	    }

	    nodeIndex = totalNodeXStr - 1;
	    dataIndex = totalData - 1;
	    mNodeStrPaint_x.getTextBounds(mNodeXStr[nodeIndex], 0,
		    mNodeXStr[nodeIndex].length(), bounds);
	    w = bounds.right - bounds.left;
	    canvas.drawText(mNodeXStr[nodeIndex], mFrameLineX_start_x
		    + mAreaPadding_width / 2 + space_x
		    / 2 + (float) dataIndex * space_x - w / 2, y, mNodeStrPaint_x);
	}
    }

    /**
     * Spreads labels over the axis length rather than bar slots: the first starts at the axis
     * start, the last ends at the axis end, and the middle one is centred on (THREE) or starts at
     * (THREE_MIDDLE_SHIFE) the axis midpoint.
     */
    private void drawNodeXParamAlignToTwoSides(Canvas canvas, Option option)
    {
	// ALL depends on bar alignment, so it is rejected here.
	if (option == Option.ALL)
	{
	    throw new IllegalArgumentException("Unsupported option "
		    + option.name() + " in drawNodeXParamAlignToTwoSides()");
	}
	int totalNodeXStr = mNodeXStr.length;
	Rect bounds = new Rect();
	String tmp = new StringBuilder()
		.append(mNodeXStr[0])
		.append(mNodeXStr[totalNodeXStr - 1])
		.append(option == Option.THREE
			|| option == Option.THREE_MIDDLE_SHIFE ? mNodeXStr[totalNodeXStr / 2]
			: "").toString();
	mNodeStrPaint_x.getTextBounds(tmp, 0, tmp.length(), bounds);
	int y = mFrameLineX_start_y + mNodeXStateSpaceLine
		+ (bounds.bottom - bounds.top);
	int index = 0;
	mNodeStrPaint_x.getTextBounds(mNodeXStr[index], 0,
		mNodeXStr[index].length(), bounds);
	int w;
	canvas.drawText(mNodeXStr[index], mFrameLineX_start_x, y,
		mNodeStrPaint_x);

	if (option == Option.THREE || option == Option.THREE_MIDDLE_SHIFE)
	{
	    index = totalNodeXStr / 2;
	    mNodeStrPaint_x.getTextBounds(mNodeXStr[index], 0,
		    mNodeXStr[index].length(), bounds);
	    w = bounds.right - bounds.left;
	    canvas.drawText(mNodeXStr[index], mFrameLineX_start_x
		    + (mFrameLineX_end_x - mFrameLineX_start_x) / 2
		    - (option == Option.THREE ? w / 2 : 0), y, mNodeStrPaint_x);
	}

	index = totalNodeXStr - 1;
	mNodeStrPaint_x.getTextBounds(mNodeXStr[index], 0,
		mNodeXStr[index].length(), bounds);
	w = bounds.right - bounds.left;
	canvas.drawText(mNodeXStr[index], mFrameLineX_end_x - w, y,
		mNodeStrPaint_x);
    }
}
