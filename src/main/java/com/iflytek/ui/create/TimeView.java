/*
 * Draws a time ruler: a baseline spanning mPageCount screen widths, with LENGTH ticks per screen
 * width, a longer tick every fifth one and a label "10s", "20s" and so on every tenth. update sets
 * the page count and redraws.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.essentialring.R;
import com.iflytek.utility.ScreenUtils;

public class TimeView extends View {
    private Context mContext;
    private float[] mPoints;
    private Paint mForePaint = new Paint();
    private Paint mTextPaint = new Paint();
    /**
     * Ticks per screen width; the labels make tick i stand for i seconds.
     */
    public static final float LENGTH = 30f;
    private int mPageCount = 1; // 默认为1页

    public TimeView(Context context) {
        this(context, null, 0);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);

        int color = mContext.getResources().getColor(R.color.white);
        mForePaint.setColor(color);
        mForePaint.setFakeBoldText(true);

        int textColor = mContext.getResources().getColor(R.color.time_text_color);
        mTextPaint.setStrokeWidth(1f);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offsetY = mContext.getResources().getDimension(R.dimen.time_line_offsety);
        float smallLenY = mContext.getResources().getDimension(R.dimen.time_line_small_height);
        float lengY = mContext.getResources().getDimension(R.dimen.time_line_large_height);
        float textOffsetX = mContext.getResources().getDimension(R.dimen.time_line_text_offset);
        float textSize = mContext.getResources().getDimension(R.dimen.time_line_text_size);

        // Casts the context to Activity, so the view must be inflated with an Activity context.
        int width = ScreenUtils.createHelper((Activity) mContext).width;
        // For a 1080 px wide screen this gives 36 px between ticks.
        float interval = width / LENGTH;
        canvas.drawLine(0, 0, width * mPageCount, 0, mForePaint);
        // 顺序为:起始点坐标x1、y1，终点坐标x2、y2
        int pointCount = (int) (LENGTH * mPageCount);
        mPoints = new float[pointCount * 2 * 4];
        // 十个间隔加一个数字
        int count = 1;
        for (int i = 0; i < pointCount; i++) {
            int ch = i % 5;
            // Tick 0 stays short; ticks 5 and 15 are long; ticks 10 and 20 are long and labelled
            // "10s" and "20s", because count rises after each label.
            if (i > 0 && ch == 0) {
                // 长刻度线
                mPoints[i * 4] = i * interval;
                mPoints[i * 4 + 1] = offsetY;
                mPoints[i * 4 + 2] = mPoints[i * 4];
                mPoints[i * 4 + 3] = lengY;
                if (i % 10 == 0) {
                    mTextPaint.setTextSize(textSize);
                    canvas.drawText(count * 10 + "s", mPoints[i * 4], lengY + textOffsetX,
                            mTextPaint);
                    count++;
                }
            } else {
                mPoints[i * 4] = i * interval;
                mPoints[i * 4 + 1] = offsetY;
                mPoints[i * 4 + 2] = mPoints[i * 4];
                mPoints[i * 4 + 3] = smallLenY;
            }
        }
        canvas.drawLines(mPoints, mForePaint);
    }

    public void update(int pageCount) {
        mPageCount = pageCount;
        // A count of 1 becomes 2, so the ruler always spans at least two screen widths after
        // update.
        if(mPageCount == 1) {
            mPageCount ++;
        }
        invalidate();
    }
}
