/*
 * Records every touch event's coordinates and action code in three parallel lists and redraws them
 * as red line segments, 10 pixels wide, over the image. onDraw joins each recorded point to the
 * next unless an ACTION_UP point is followed by an ACTION_DOWN point, so separate strokes stay
 * apart. clean empties all three lists.
 */
package com.talvifen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class GraffitiView extends ImageView {
    private int PAINT_COLOR = Color.RED;
    private int PAINT_STOREWIDTH = 10;
    private Paint mPaint;
    ArrayList<Float> xs = new ArrayList<Float>();
    ArrayList<Float> ys = new ArrayList<Float>();
    ArrayList<Integer> type=new ArrayList<Integer>();
    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(PAINT_COLOR);
        mPaint.setStrokeWidth(PAINT_STOREWIDTH);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < xs.size()-1; i++) {
            if(type.get(i) == MotionEvent.ACTION_UP && type.get(i+1) == MotionEvent.ACTION_DOWN){
                // gap between two strokes: don't connect them
            } else {
                canvas.drawLine(xs.get(i), ys.get(i), xs.get(i+1), ys.get(i+1), mPaint);
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("ACTION_MOVE", "ACTION_MOVE" + (event.getAction() == MotionEvent.ACTION_MOVE));
        float x = event.getX();
        float y = event.getY();

        xs.add(x);
        ys.add(y);
        // All three lists grow together so their indices stay aligned for onDraw; returning true
        // keeps the move and up events of the gesture coming.
        type.add(event.getAction());
        postInvalidate();
        return true;
    }

    public void clean(){
        xs.clear();
        ys.clear();
        type.clear();
        postInvalidate();
    }
    
}
