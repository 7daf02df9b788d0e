/*
 * Lets the user pay part of a building's unpaid fees, optionally for one fee item. onCreate takes
 * the PropertyAccount passed as "accountobj", shows its unpaid amount and balance, and starts
 * loading the fee items for its building and project into types. Tapping the cost info line lists
 * those items in an action sheet, and the chosen item sets fiId. Confirm checks the amount, builds
 * a new PropertyAccount for the order and starts FastPaymentActivity with request code 1. A
 * RESULT_OK reply closes this page with RESULT_OK.
 */
package com.talvifen.owner.ui.property;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.model.PropertyAccount;
import com.talvifen.owner.ui.BaseActivity;
import com.talvifen.owner.ui.homepage.FastPaymentActivity;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;
import com.talvifen.view.ActionSheetDialog;
import com.velmetec.xjwyowner.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyCostPageActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private TextView unpaidNumber;
	private TextView currentMoney;
	private EditText payNumber;
	private TextView number;
	private Button confirmButton;
	private PropertyAccount paccount;
	private TextView mTvCostInfo;
	
	/**
	 * Filled by loadTypeData's onPostExecute on the main thread and read by the action sheet; it
	 * stays empty until a load succeeds.
	 */
	private ArrayList<FiType> types = new ArrayList<FiType>();
	/**
	 * Stays null until an item is picked, and is passed to the order as it is.
	 */
	private String fiId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_cost_page_layout);
		// init reads this object straight away, so the launching Intent must carry it.
		paccount = (PropertyAccount)getIntent().getSerializableExtra("accountobj");
		init();
	}
	
	private void init(){
		title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.pay_cost_text));
		findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
		unpaidNumber = (TextView)findViewById(R.id.unpaid_cost_number);
		currentMoney = (TextView)findViewById(R.id.current_money);
		payNumber = (EditText)findViewById(R.id.pay_number);
		payNumber.addTextChangedListener(textWatcher);
		number = (TextView)findViewById(R.id.number);
		confirmButton = (Button)findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		unpaidNumber.setText(paccount.getUnpaidAmount());
		currentMoney.setText(paccount.getYuShouBalance());
		mTvCostInfo=(TextView) findViewById(R.id.tv_cost_info);
		mTvCostInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//选择费项
				if (types.size() == 0) {
					// An empty list covers a load still running as well as one that failed or
					// returned nothing.
					showCustomToast("没有费项说明");
				}else{
					String[] typeStr = new String[types.size()];
					for (int i = 0; i < types.size(); i++) {
						typeStr[i] = types.get(i).getFiName();
					}
					ActionSheetDialog dialog = new ActionSheetDialog(PropertyCostPageActivity.this).builder();
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.addSheetItems(typeStr, ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The listener's index is treated as 1-based: which 1 selects
							// types[0]. For that reason typeStr and types must keep the same
							// order.
							mTvCostInfo.setText(types.get(which-1).getFiName());
							fiId=types.get(which-1).getFiId();
						}
					}, null);
					dialog.show();
				}
			}
		});
		
		loadTypeData();
	}
	
	@SuppressLint("NewApi")
	private void loadTypeData() {
		AsyncTask<Void, Void, String> aysnc = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// result starts as empty text. With no building id no request is made,
				// onPostExecute parses nothing, and types stays empty.
				String result="";
				String url="http://billing.example/qpi/rest/chargeRecordInfo/getFeeItemsByBuildingId?buildingId="+paccount.getBuildingId()+"&projectId="+paccount.getProjectId();
				if (!PublicFunction.isStringNullOrEmpty(paccount.getBuildingId())) {
					try {
						ParseTool tool=new ParseTool();
						InputStream in=tool.getUrlDataOfGet(url, false);
						result=tool.InputStreamTOString(in);
					} catch (IOException e) {
						e.printStackTrace();
						// Only an I/O failure gives null and the network toast. A URI error leaves
						// the empty text, so no message is shown.
						result = null;
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
			     }
				return result;
				
			}
			@Override
			protected void onPreExecute() {
				showLoadingDialog("正在加载中");
			}
			@Override
			protected void onPostExecute(String result) {
				dismissLoadingDialog();
				if (result == null) {
					showCustomToast("费项加载失败，请检查网络");
					return;
				}
				if (!PublicFunction.isStringNullOrEmpty(result)) {
					try {
						JSONArray array=new JSONArray(result);
						// The list is cleared only after the JSONArray has been built, so
						// malformed text keeps the previous items. Each element must be an object,
						// and optString gives empty text when fiName or fiId is missing.
						types.clear();
						for (int i = 0; i < array.length(); i++) {
							FiType fi=new FiType();
							JSONObject obj=array.getJSONObject(i);
							fi.setFiName(obj.optString("fiName"));
							fi.setFiId(obj.optString("fiId"));
							types.add(fi);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Runs on the shared thread pool instead of the default serial executor, so it does not
		// wait behind other AsyncTasks; this call needs API 11, which is why lint is suppressed.
		aysnc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onLeftClicked(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private TextWatcher textWatcher = new TextWatcher() {
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	String record = payNumber.getText().toString();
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

	@Override
	public void onClick(View v) {
		if(confirmButton == v){
			// The trimmed text rules out blank input, and parseAmount turns both zero and
			// non-numeric text into 0. So 0.00 or abc are rejected while 12.5 passes. The
			// untrimmed text is what goes into the order.
			if (PublicFunction.isStringNullOrEmpty(payNumber.getText().toString().trim()) || parseAmount(payNumber.getText().toString()) == 0) {
				showCustomToast("支付金额不能为空或者为零");
			}else{
				Intent intent = new Intent(PropertyCostPageActivity.this, FastPaymentActivity.class);
				intent.putExtra("come_from", 2);
				// The new object carries only what the payment needs: the current time as the
				// order time, and an order number made from the stored user id.
				PropertyAccount pa = new PropertyAccount();
				pa.setBuildingId(paccount.getBuildingId());
				pa.setUserId(PublicFunction.getPrefString("userId", ""));
				pa.setAlreadyMoney(payNumber.getText().toString());
				pa.setPropertyDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				pa.setPhone(paccount.getPhone());
				pa.setFiId(fiId);
				String no = PublicFunction.getRandomOrder(1, PublicFunction.getPrefString("userId", ""));
				pa.setPaySerNo(no);
				intent.putExtra("extra_prefix", pa);
				startActivityForResult(intent, 1);
			}
		}
	}
	
	/**
	 * Double.valueOf ignores surrounding whitespace, and any text it cannot read counts as 0.
	 */
	private static double parseAmount(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in onClick.
		if (RESULT_OK == resultCode	&& 1 == requestCode) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	
	/**
	 * A plain holder for one fee item's name and id, as read from the JSON.
	 */
	private class FiType{
		private String fiId;

		public String getFiName() {
			return fiName;
		}

		public void setFiName(String fiName) {
			this.fiName = fiName;
		}

		public String getFiId() {
			return fiId;
		}

		public void setFiId(String fiId) {
			this.fiId = fiId;
		}

		private String fiName;
	}
}
