/*
 * A ListView whose rows can be swiped sideways to remove them. dispatchTouchEvent records the
 * touched row on each down, then decides during moves whether the gesture is a horizontal slide
 * and cancels the list's own press handling if so. From then on, onTouchEvent drags that row's
 * content and, on release, either snaps it back or starts a Scroller animation that carries it off
 * screen. computeScroll plays that animation and, when it ends, resets the row and reports its
 * position to the IRemoveListener. All of these methods share the state of the current gesture:
 * the down point, the row position and view, the slide flag and the velocity tracker.
 */
package com.renbetor.apps.xlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class XSlideDelListView extends ListView {

    /**
     * 滑动速率阈值.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * 屏幕的宽度.
     */
    private int mScreenWidth;

    /**
     * 判断拖动是否有效(点击或者滑动).
     */
    private int mTouchSlop;

    /**
     * 手指按下的Y坐标.
     */
    private int mDownY;

    /**
     * 手指按下的X坐标.
     */
    private int mDownX;

    /**
     * 手指按下的位置.
     */
    private int mSlidePosition;

    /**
     * 滑动类.
     */
    private Scroller mScroller;

    /**
     * 追踪手指响应的速率.
     */
    private VelocityTracker mTracker;

    /**
     * 选中的item.
     */
    private View mItemView;

    /**
     * 是否响应滑动.
     */
    private boolean mSlide = false;

    /**
     * 删除项目接口.
     */
    private IRemoveListener mRemoveListener;

    /**
     * @Description 构造函数
     * @param context 上下文
     * @param attrs 属性集合
     */
    public XSlideDelListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // 获取屏幕宽度
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The Scroller only computes offsets; computeScroll applies them to the touched row, not
        // to the list itself.
        mScroller = new Scroller(context);
        // Scaled touch slop in pixels, used to tell a sideways swipe from a tap or a vertical
        // scroll.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @Description 构造函数
     * @param context 上下文
     * @param attrs 属性集合
     */
    public XSlideDelListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @Description 构造函数
     * @param context 上下文
     */
    public XSlideDelListView(final Context context) {
        this(context, null);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean res;
        // Only a gesture that dispatchTouchEvent has marked as a slide over a real row is handled
        // here; anything else gets ListView's normal scrolling and clicks.
        if (mSlide && mSlidePosition != AdapterView.INVALID_POSITION) {
            addVelocityTracker(ev);
            final int action = ev.getAction();
            final int x = (int) ev.getX();

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // The step is measured from the previous event, not from the down point. A
                    // finger moving 30 px left gives deltaX +30, so scrollX grows and the content
                    // shifts left.
                    int deltaX = mDownX - x;
                    mDownX = x;
                    mItemView.scrollBy(deltaX, 0);
                    break;
                case MotionEvent.ACTION_UP:
                    // Velocity is positive when the finger moves right. Above 600 px/s the row
                    // flies out right and below −600 it flies out left, however far it has already
                    // been dragged.
                    int velocityX = getScrollVelocity();
                    if (velocityX > SNAP_VELOCITY) { // 向右快速滑动
                        scrollRight();
                    } else if (velocityX < -SNAP_VELOCITY) { // 向左快速滑动
                        scrollLeft();
                    } else {
                        // 根据滑动的距离决定滚动方向或弹回
                        scrollByDistanceX();
                    }
                    releaseVelocityTracker();
                    mSlide = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled slide puts the row back at once, with no animation and no
                    // removal.
                    mItemView.scrollTo(0, 0);
                    releaseVelocityTracker();
                    mSlide = false;
                    break;
                default:
                    break;
            }
            // Consuming every event of a slide stops the list from scrolling vertically while the
            // row moves.
            res = true;
        } else {
            res = super.onTouchEvent(ev);
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mItemView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            // 滚动结束
            if (mScroller.isFinished()) {
                mItemView.scrollTo(0, 0);
                if (mRemoveListener != null) {
                    mRemoveListener.removeItem(mSlidePosition);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                addVelocityTracker(ev);
                // While a slide-out is still animating, a new down is passed on without recording
                // a new row, so the animating row stays the target.
                if (!mScroller.isFinished()) {
                    return super.dispatchTouchEvent(ev);
                }
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mSlidePosition = pointToPosition(mDownX, mDownY);
                if (mSlidePosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                // pointToPosition returns an adapter position, and subtracting the first visible
                // position gives the child index. For example, position 12 with first visible 9 is
                // child 3.
                mItemView = getChildAt(mSlidePosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                // A slide starts on a fast horizontal fling, or once the finger passes the slop
                // sideways while staying within it vertically. With slop 24, dx 30 and dy 10
                // starts a slide, but dx 30 and dy 30 does not.
                if (!mSlide && (Math.abs(getScrollVelocity()) > SNAP_VELOCITY
                        || (Math.abs(ev.getX() - mDownX) > mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop))) {
                    mSlide = true;
                    if (mSlidePosition != AdapterView.INVALID_POSITION) {
                        // A cancel copy of this event makes ListView drop any press, click or
                        // long-press it began for this gesture.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // ListView handles the up first, which calls onTouchEvent while the tracker still
                // exists. The null check in releaseVelocityTracker makes this second release
                // harmless.
                boolean handled = super.dispatchTouchEvent(ev);
                releaseVelocityTracker();
                return handled;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @Description 根据滑动距离决定item的滚动方向
     */
    private void scrollByDistanceX() {
        // Without a fling, the row leaves only if dragged at least a third of the screen width. On
        // a 1080 px screen that means scrollX ≥ 360 exits left, ≤ −360 exits right, and anything
        // between snaps back.
        if (mItemView.getScrollX() >= mScreenWidth / 3) {
            scrollLeft();
        } else if (mItemView.getScrollX() <= -mScreenWidth / 3) {
            scrollRight();
        } else {
            mItemView.scrollTo(0, 0);
        }
    }

    /**
     * @Description item向左滚动
     */
    private void scrollLeft() {
        // The animation runs scrollX up to mScreenWidth, with a duration in milliseconds equal to
        // the distance. For example, width 1080 from scrollX 400 gives dx 680 over 680 ms.
        int dx = mScreenWidth - mItemView.getScrollX();
        mScroller.startScroll(mItemView.getScrollX(), 0, dx, 0, Math.abs(dx));
        postInvalidate(); // 刷新
    }

    /**
     * @Description item向右滚动
     */
    private void scrollRight() {
        // Mirror of scrollLeft with a target of −mScreenWidth. From scrollX −400 on a 1080 px
        // screen, dx is 680 and the row moves by −680 over 680 ms.
        int dx = mScreenWidth + mItemView.getScrollX();
        mScroller.startScroll(mItemView.getScrollX(), 0, -dx, 0, Math.abs(dx));
        postInvalidate(); // 刷新
    }

    /**
     * @Description 添加用户的速率跟踪器.
     * @param event
     */
    private void addVelocityTracker(final MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
    }

    /**
     * @Description 移除用户速率跟踪器.
     */
    private void releaseVelocityTracker() {
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }

    /**
     * @Description 获取X方向的滑动速度,大于0向右滑动，小于0向左滑动.
     * @return velocity
     */
    public int getScrollVelocity() {
        // computeCurrentVelocity(1000) gives pixels per second. mTracker must exist, so this is
        // valid only between a down and the tracker's release.
        mTracker.computeCurrentVelocity(1000);
        int velocity = (int) mTracker.getXVelocity();
        return velocity;
    }

    /* 移除item列表项的回调接口 */
    public interface IRemoveListener {
        /**
         * Called from computeScroll when a slide-out ends, with the adapter position recorded at
         * that gesture's down.
         */
        void removeItem(int index);
    }

    /**
     * @Description 设置删除项目接口
     * @param rl 删除项目接口
     */
    public void setRemoveListener(final IRemoveListener rl) {
        this.mRemoveListener = rl;
    }
}
