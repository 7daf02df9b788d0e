/*
 * Builds a rating form on FormActivity, with a five-star bar that starts at five and a comment
 * field. On submit it posts the score and comment with the goods, order and user ids through
 * FormActivity.post, whose outcome comes back in done.
 */
package com.talvifen.owner.ui.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talvifen.owner.ui.me.FormActivity;
import com.talvifen.util.PublicFunction;

import java.util.HashMap;
import java.util.Map;

/** Rate one goods of an order ("goodsId", "orderId"): stars and a comment. */
public class GoodsEvaluateActivity extends FormActivity {
	private RatingBar mStars;
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("商品评价");
		mStars = new RatingBar(this);
		mStars.setNumStars(5);
		// A step of 1 keeps ratings whole, so the int cast on submit sends the exact star count.
		mStars.setStepSize(1);
		mStars.setRating(5);
		mBody.addView(mStars);
		mContent = input("说说你的使用感受");
		button("提交评价", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> form = new HashMap<String, String>();
				form.put("goodsId", getIntent().getStringExtra("goodsId"));
				form.put("orderId", getIntent().getStringExtra("orderId"));
				form.put("userId", PublicFunction.getPrefString("userId", ""));
				form.put("score", String.valueOf((int) mStars.getRating()));
				form.put("content", mContent.getText().toString());
				post("http://owner.example/qpi/rest/goodsModuleInfo/uploadGoodsEvaluation", form);
			}
		});
	}

	@Override
	protected void done(int result) {
		showCustomToast(result == 1 ? "评价成功" : "评价失败");
		if (result == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
