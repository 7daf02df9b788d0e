package com.talvifen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvifen.fragment.MallBusinessmenFrag;
import com.talvifen.fragment.MallCartFrag;
import com.talvifen.fragment.MallCategoryFarg;
import com.talvifen.fragment.MallRecommentFrag;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.MainActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

/**
 * The mall: four tabs (recommended goods, categories, merchants, cart) in R.id.mall_content, and the
 * cart tab's badge with the number of goods in the local cart.
 */
public class MallActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private final Fragment[] mTabs = { new MallRecommentFrag(), new MallCategoryFarg(),
            new MallBusinessmenFrag(), new MallCartFrag() };
    private Fragment mCurrent;
    private TextView mCartNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built afresh below, so the old tab fragments are not restored.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        mCartNum = (TextView) findViewById(R.id.mall_cart_num);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.mall_tabs);
        tabs.setOnCheckedChangeListener(this);
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setShopCarNumber();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) {
                showTab(i);
            }
        }
    }

    // The shown tab also gets the title bars' clicks.
    private void showTab(int index) {
        mCurrent = mTabs[index];
        MainActivity.showTab(getSupportFragmentManager(), R.id.mall_content, mTabs, index);
    }

    /** The title bars' android:onClick land here: handed on to the shown tab. */
    @Override
    public void onLeftClicked(View v) {
        if (mCurrent instanceof MallRecommentFrag) {
            ((MallRecommentFrag) mCurrent).onLeftClicked(v);
        } else if (mCurrent instanceof MallCategoryFarg) {
            ((MallCategoryFarg) mCurrent).onLeftClicked(v);
        } else if (mCurrent instanceof MallBusinessmenFrag) {
            ((MallBusinessmenFrag) mCurrent).onLeftClicked(v);
        } else if (mCurrent instanceof MallCartFrag) {
            ((MallCartFrag) mCurrent).onLeftClicked(v);
        } else {
            finish();
        }
    }

    public void onRightClicked(View v) {
        if (mCurrent instanceof MallRecommentFrag) {
            ((MallRecommentFrag) mCurrent).onRightClicked(v);
        } else if (mCurrent instanceof MallCartFrag) {
            ((MallCartFrag) mCurrent).onRightClicked(v);
        }
    }

    /** Counts the goods of the local cart (this user, this project) onto the cart tab's badge. */
    public void setShopCarNumber() {
        int count = PublicFunction.getShoppingCartCount(this);
        mCartNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mCartNum.setText(count >= 10 ? "10+" : String.valueOf(count));
    }
}
