/*
 * Draws a waveform of the byte buffer passed to setVisualizer, using a paint whose colour and
 * stroke that call sets. On each draw it takes the absolute value of every byte and scales it
 * against a fixed dimension height. It then emits two line lists: a zigzag joining neighbouring
 * samples on opposite sides of the centre line, and one vertical bar per sample. The buffer is
 * held by reference, and each setVisualizer call triggers invalidate, so callers redraw by passing
 * new data.
 */
package com.iflytek.ui.create;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.essentialring.R;

public class VisualizerView extends View {
	
	int length = 100;
	int index = 20;

    /** Used to draw the visualizer */
    protected byte[] mBytes;
    protected float[] mPoints;
    protected float[] mUpPoints;
    protected Paint mForePaint = new Paint();
    protected int mWidth = 0;

    /** Context */
    protected Context mContext;

    public VisualizerView(final Context context) {
        this(context, null, 0);
    }

    public VisualizerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        mContext = context;
    }

    private void init() {
    	
        Shader shader = new LinearGradient(0, 0, 0, 400,
				   new int[] {0xffffffff, 0xFF00FF00},
				   null, Shader.TileMode.MIRROR); 

        mBytes = null;
        mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setShader(shader);
    }

    

	public byte[] getData(){
    	return mBytes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	setPadding(1,1,1,1);
    	
        // Fewer than three samples produce no lines at all.
        if (mBytes == null || mBytes.length < 3)
        	return;
        
        byte[] data = new byte[mBytes.length];
        for (int i = 0; i < mBytes.length; ++i) {
        	data[i] = (byte) Math.abs(mBytes[i]);
        }

        // Four floats per sample hold one segment's start and end points, the layout drawLines
        // reads; both arrays are nulled after drawing, so they are rebuilt every frame.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
            mUpPoints = new float[mBytes.length * 4];
        }
        
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.visualizer_height);
        
        // One sample per pixel column, capped by the data length; e.g. a 300 px view with 1 px
        // padding on each side and 1024 bytes draws 298 columns.
        int width = Math.min(getWidth()-getPaddingLeft()-getPaddingRight(), mBytes.length);
        for (int i = 0; i < width; i++) {
        	{
        		// The last column has no right neighbour, so it gets no zigzag segment.
        		if (i != width - 1) {
		            mPoints[i * 4] = getPaddingLeft()+i;
		            // Integer maths: with height 90 the centre is 45 and the scale is 30, so a
		            // sample of 64 lies 64*30/128 = 15 px from centre, at y 30 above and y 60
		            // below.
		            mPoints[i * 4 + 1] = height/2 - data[i]*(height/3)/128;
		            mPoints[i * 4 + 2] = i + 1+getPaddingLeft();
		            mPoints[i * 4 + 3] = height/2 + data[i+1]*(height/3)/128;
        		}
            }
        	
        	// Column 0 gets no vertical bar, so its four slots stay zero.
        	if (i > 0) {
        		mUpPoints[i * 4] =getPaddingLeft()+ i;
	            mUpPoints[i * 4 + 1] = height/2 + data[i]*(height/3)/128;
	            mUpPoints[i * 4 + 2] = getPaddingLeft()+i;
	            mUpPoints[i * 4 + 3] = height/2 - data[i]*(height/3)/128;
        	}
        }

        canvas.drawLines(mPoints, mForePaint);
        canvas.drawLines(mUpPoints, mForePaint);
        
        mPoints = null;
        mUpPoints = null;
    }

    public void setVisualizer(final byte[] bytes, int color, int width) {

    	// A negative colour selects a fixed opaque ARGB default; any other value is read as a
    	// colour resource id.
    	if (color < 0) {
    		color = 0xFF00FFFF;
    		
    	} else {
    		color = getResources().getColor(color);
    	}
    	
    	mForePaint.setColor(color);
    	mForePaint.setStrokeWidth(1f);
        mForePaint.setAntiAlias(true);
        mForePaint.setStyle(Paint.Style.STROKE);
    	mBytes = bytes;
    	mWidth = width;
        invalidate();
    }
}
