/*
 * Builds a title bar in code: a hidden 48dp square image on the left and a title that takes the
 * rest of the width. setLeftImageVewRes supplies the image and its click handler, and only then
 * makes the image visible.
 */
package cellcom.com.cn.sytenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Title bar of the door module's screens: a left image button and a title. */
public class Header extends LinearLayout {
    private final ImageView left;
    private final TextView title;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 48dp to pixels, for example 96 px at density 2.0.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        left = new ImageView(context);
        left.setVisibility(GONE);
        addView(left, new LayoutParams(size, size));
        title = new TextView(context);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // A width of zero with weight 1 lets the title fill whatever the left image leaves.
        addView(title, new LayoutParams(0, size, 1));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftImageVewRes(int drawableRes, View.OnClickListener listener) {
        left.setImageResource(drawableRes);
        left.setOnClickListener(listener);
        left.setVisibility(VISIBLE);
    }
}
