/*
 * Edits a contact name and phone number, prefilled from intent extras, and returns them to the
 * caller. Tapping the contact icon opens the system contact picker with request code 0;
 * onActivityResult reads the chosen contact's display name and id, then queries that contact's
 * phone rows and fills both fields. The right header button returns both values with RESULT_OK
 * only when isMobileNO accepts the phone text.
 */
package com.talvifen.owner.ui.homepage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvTitle;
	private EditText mTvContactName;
	private EditText mTvTelephone;
	private ImageView mIvContact;
	private String name;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		Intent intent = getIntent();
		name = intent.getStringExtra("contactName");
		phone = intent.getStringExtra("telephone");
		// init has to run first so the edit fields exist before the prefill below.
		init();
		// A null or empty extra leaves the field as the layout defines it.
		if (!PublicFunction.isStringNullOrEmpty(name)) {
			mTvContactName.setText(name);
		}
		if (!PublicFunction.isStringNullOrEmpty(phone)) {
			mTvTelephone.setText(phone);
		}
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(getString(R.string.contact));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.rightLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.imageRight).setVisibility(View.GONE);
		TextView mBtnTextRight = (TextView) findViewById(R.id.textRight);
		mBtnTextRight.setVisibility(View.VISIBLE);
		mBtnTextRight.setText(R.string.text_confirm2);
		mIvContact = (ImageView) findViewById(R.id.contact_iv);
		mIvContact.setOnClickListener(this);
		mTvContactName = (EditText) findViewById(R.id.contactName_et);
		mTvTelephone = (EditText) findViewById(R.id.telephone_et);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick never reaches this code, so the fields keep their values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				ContentResolver reContentResolverol = getContentResolver();
				// 获得联系人的信息
				Uri contactData = data.getData();
				// A null projection returns every column; moveToFirst is used on the assumption
				// that the picked URI yields exactly one row.
				Cursor cursor = reContentResolverol.query(contactData, null,
						null, null, null);
				cursor.moveToFirst();
				// 获得联系人姓名
				String username = cursor.getString(cursor.getColumnIndex(
						ContactsContract.Contacts.DISPLAY_NAME));
				// 获取ID
				String contactId = cursor
						.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// The first cursor is closed before the phone query opens a second one.
				cursor.close();
				// 查看该联系人拥有电话
				Cursor phone = reContentResolverol
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);
				// With several numbers each row overwrites the fields, so the last row's number
				// stays; with none, neither field changes, not even the name.
				while (phone.moveToNext()) {
					String usernumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					mTvContactName.setText(username);
					mTvTelephone.setText(usernumber);
				}
				phone.close();
				break;
			default:
				break;
			}

		}
	}

	public void onClick(View v) {
		if (v == mIvContact) { // 获取联系人
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 0 matches the only case handled in onActivityResult.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onLeftClicked(View view) {
		// No setResult is called, so the caller receives RESULT_CANCELED.
		finish();
	}

	public void onRightClicked(View view) {
		// Only the phone is checked; an empty name is still returned.
		if (!PublicFunction.isMobileNO(mTvTelephone.getText().toString())) {
			showCustomToast(R.string.please_input_ok_usernum);
		} else {
			Intent intent = new Intent();
			// The returned keys are "name" and "telephone", while the incoming name extra is
			// "contactName".
			intent.putExtra("name", mTvContactName.getText().toString());
			intent.putExtra("telephone", mTvTelephone.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
