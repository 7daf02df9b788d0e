package com.talvifen.owner.ui.homepage;

import android.os.Bundle;
import android.view.View;

import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

/** The shopping cart screen: hosts ShopCarFragment (with its back arrow) and hands it the title bar's right button. */
public class ShoppingCartActivity extends BaseActivity {
	private ShopCarFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_activity);
		mFragment = new ShopCarFragment(this, this);
		getSupportFragmentManager().beginTransaction().replace(R.id.cart_container, mFragment).commit();
	}

	public void onRightClicked(View v) {
		mFragment.onRightClicked(v);
	}
}
