/*
 * Shows the account from preferences and the name and phone from the first row of the local user
 * table, and signs out on the button. Signing out clears the stored account and user id, empties
 * the user table, sends a broadcast and returns RESULT_OK to the caller.
 */
package com.talvifen.owner.ui.me;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.provider.OProvider;
import com.talvifen.provider.TableCollumns;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

/** The signed-in user's data (account, name, phone) and sign-out; the me tabs start it for a result. */
public class PersonalDataActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.personal_data);
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		// Name and phone default to empty, so a null cursor or an empty user table shows blank
		// fields.
		String account = PublicFunction.getPrefString("userAccount", ""), name = "", phone = "";
		Cursor c = getContentResolver().query(OProvider.USER_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndex(TableCollumns.REAL_NAME));
				phone = c.getString(c.getColumnIndex(TableCollumns.CONPHONE));
			}
			// The cursor is closed as soon as the two values are read.
			c.close();
		}
		((TextView) findViewById(R.id.tv_account)).setText(account);
		((TextView) findViewById(R.id.tv_name)).setText(name);
		((TextView) findViewById(R.id.tv_phone)).setText(phone);
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signOut();
			}
		});
	}

	/**
	 * The stored ids and the user row are cleared before the broadcast, so receivers that reload
	 * see the signed-out state. RESULT_OK lets the caller tell a sign-out from a back press, which
	 * returns RESULT_CANCELED.
	 */
	private void signOut() {
		logout();
		PublicFunction.setPrefString("userAccount", "");
		PublicFunction.setPrefString("userId", "");
		getContentResolver().delete(OProvider.USER_URI, null, null);
		sendBroadcast(new Intent("LOGOUT_AND_REFRESH_PERSON_DATA"));
		setResult(RESULT_OK);
		finish();
	}
}
