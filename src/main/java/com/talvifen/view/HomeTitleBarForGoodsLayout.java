/*
 * A LinearLayout title bar whose title and more text views are looked up among its children once
 * inflation finishes. Both views report clicks through the single OnTitleClickListener, and
 * nothing is called while no listener is set.
 */
package com.talvifen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.xjwyowner.R;

@SuppressLint("NewApi")
public class HomeTitleBarForGoodsLayout extends LinearLayout {
    private TextView mTvTitle, mTvMore;
    private OnTitleClickListener mListener;
    private Context mContext;

    public HomeTitleBarForGoodsLayout(Context context) {
        super(context);
        mContext = context;
    }
    
    public HomeTitleBarForGoodsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public HomeTitleBarForGoodsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    private void init() {
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTitleClickListener();
                }
            }
        });
        mTvMore = (TextView) findViewById(R.id.more);
        mTvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTitleClickListener();
                }
            }
        });
    }
    
    @Override
    protected void onFinishInflate() {
        init();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
    
    public void setTitleBackground(Drawable drawable) {
        // View.setBackground needs API level 16, which the class-level NewApi lint suppression
        // covers.
        mTvTitle.setBackground(drawable);
    }
    
    public void setMoreBackground(int resid) {
        mTvMore.setBackgroundResource(resid);
    }
    
    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }
    
    /**
     * Neither click passes an argument, so a listener cannot tell whether the title or the more
     * view was tapped.
     */
    public interface OnTitleClickListener {
        public void onTitleClickListener();
    }

}
