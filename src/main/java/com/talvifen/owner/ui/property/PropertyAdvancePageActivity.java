/*
 * Lets the user enter an advance payment for a building and submit it. As the amount is typed, the
 * watcher mirrors it into a yuan label. The confirm button opens a loading dialog and starts a
 * worker thread that posts the building id and the amount, reads an integer result and hands it to
 * a Handler on the main thread. The Handler closes the dialog and shows a success or failure
 * toast. On success it opens a screen for result, and a RESULT_OK reply with SUBMIT_REQUEST_CODE
 * ends this page with RESULT_OK as well.
 */
package com.talvifen.owner.ui.property;

import android.content.Intent;
import com.talvifen.util.FileTool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PropertyAdvancePageActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private TextView currentBalance;
	private EditText advanceNumber;
	private TextView number;
	private Button confirmButton;
	/**
	 * Links the screen opened after a successful submit to the check in onActivityResult.
	 */
	private static final int SUBMIT_REQUEST_CODE = 19;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_advance_page_layout);
		init();
		// This must come after init, which looks up currentBalance.
		currentBalance.setText("￥123.6");
	}
	
	private void init(){
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(com.baidu.navisdk.R.id.bnav_rg_tv_item_name));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		currentBalance = (TextView)findViewById(R.id.current_balance_number);
		advanceNumber = (EditText)findViewById(R.id.advance_number);
		advanceNumber.addTextChangedListener(textWatcher);
		number = (TextView)findViewById(R.id.number);
		confirmButton = (Button)findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void refreshData(){

	}

	@Override
	public void onClick(View v) {
		if(v == confirmButton){
			showLoadingDialog(getResources().getString(R.string.submit_data_text));
			Thread thread = new Thread(new SubmitDataThread());
			thread.start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (RESULT_OK == resultCode	&& SUBMIT_REQUEST_CODE == requestCode) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private class SubmitDataThread implements Runnable{

		@Override
		public void run() {
			ParseTool parsetool = new ParseTool();
			// rs stays 0 when any of the caught exceptions occurs, so the Handler shows the
			// failure toast.
			int rs = 0;
			InputStream is = null;
			try {
				String url = "http://billing.example/qpi/rest/chargeRecordInfo/prepaid";
				Map<String, String> map = new HashMap<String, String>();
				// The building id comes from the "buildid" extra, and the amount is sent as the
				// text the user typed.
				map.put("buildingId", getIntent().getStringExtra("buildid"));
				map.put("money", advanceNumber.getText().toString());				
				Log.i("url:" + url);
				is = parsetool.getUrlDataOfPost(url, map, -1);
				rs = parsetool.getResult(is);
			} catch (IOException e) {
				Log.i("analysis xml exception:" + e.getMessage());
				e.printStackTrace();
			} catch (URISyntaxException e) {
				Log.i("analysis xml exception:" + e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.i("analysis xml exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				// This runs whether the request succeeded or threw.
				FileTool.closeQuietly(is);
			}
			Message message = new Message();
			message.what = rs;
			// The result goes through the Handler because the toast and dialog calls must run on
			// the main thread, not on this worker.
			handler.sendMessage(message);
		}
		
	}
	
	/**
	 * The no-argument constructor runs while the activity is being constructed, so the Handler is
	 * bound to the main thread's Looper.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if (isLoadingDialogShow()) {
				dismissLoadingDialog();
			}
			
			// Only codes 1 and 0 are handled; any other code just closes the dialog.
			switch (msg.what) {
			case 1:
				showCustomToast(getResources().getString(R.string.submit_success_text));
				Intent intent = new Intent();
				startActivityForResult(intent, SUBMIT_REQUEST_CODE);
				break;
			case 0:
				showCustomToast(getResources().getString(R.string.submit_fail));
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// The field is read directly rather than through s. An empty field shows ￥0; otherwise
        	// the text appears as typed, so 12.5 gives ￥12.5.
        	String record = advanceNumber.getText().toString();
        	if(PublicFunction.isStringNullOrEmpty(record)){
        		number.setText("￥" + 0);
        	}else{
        		number.setText("￥" + record);
        	}
        }  
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
          
        @Override  
        public void afterTextChanged(Editable s) {}  
    };  

}
