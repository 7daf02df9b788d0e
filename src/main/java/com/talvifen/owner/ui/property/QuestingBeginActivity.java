package com.talvifen.owner.ui.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvifen.model.QuestingInvest;
import com.talvifen.owner.ui.BaseActivity;
import com.velmetec.xjwyowner.R;

/**
 * The start page of a questionnaire (Bundle "propertyobj"): its title and description, and a button that opens
 * the questions (QuestingContentListActivity, extra "quest"). Their result is handed back to the list.
 */
public class QuestingBeginActivity extends BaseActivity implements View.OnClickListener {
	private QuestingInvest invest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questing_begin_layout);
		invest = (QuestingInvest) getIntent().getSerializableExtra("propertyobj");
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.quest_invest_title);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.quest_name)).setText(invest.getTitle());
		((TextView) findViewById(R.id.quest_content_value)).setText(invest.getDescription());
		findViewById(R.id.quest_begin_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(this, QuestingContentListActivity.class).putExtra("quest", invest), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
