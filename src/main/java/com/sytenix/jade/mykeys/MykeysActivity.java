/*
 * Shows the user's saved keys in a list screen. onCreate sets the layout and status bar, then
 * calls initView to bind the header and list, and initData to load the data. initData reads the
 * stored string from SpConstant, decodes it with Des3, parses it with Gson into KeyInfo objects
 * and passes them to MykeysAdapter. initView must run first because initData uses both views.
 */
package com.sytenix.jade.mykeys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cellcom.com.cn.sytenix.bean.KeyInfo;
import cellcom.com.cn.sytenix.constant.SpConstant;
import cellcom.com.cn.sytenix.utils.SytenixUtil;
import cellcom.com.cn.sytenix.utils.SystemBarHelper;
import cellcom.com.cn.sytenix.widget.Header;

import com.sytenix.jade.Api.ApiUtils.Des3;
import com.sytenix.jade.FragmentActivityBase;
import com.sytenix.jade.mykeys.adapter.MykeysAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velmetec.xjwyowner.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MykeysActivity extends FragmentActivityBase {
	public static final String TAG = MykeysActivity.class.getSimpleName();
	
	private Header header;
	private ListView listview;
	private MykeysAdapter adapter;
	/**
	 * Stays empty when nothing is stored or when decoding or parsing fails, and the adapter is
	 * then given an empty list.
	 */
	private List<KeyInfo> keyInfos = new ArrayList<KeyInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mykeys_new);
		SystemBarHelper.setCustomStatusBar(R.drawable.shape_adver_btn_orange_nomal_bg);
		SystemBarHelper.tintStatusBar(getWindow(), Color.BLACK);
		initView();
		initData();
		
	}
	private Handler handler;
	
	private void initData() {
		header.setTitle("我的钥匙");
		header.setLeftImageVewRes(R.drawable.main_nav_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		adapter = new MykeysAdapter(MykeysActivity.this);
		String keylist = SpConstant.getKeyList();
		// A null or empty stored value skips decoding entirely, so the screen shows no rows.
		if (!TextUtils.isEmpty(keylist)) {
			try {
				// The stored key list is 3DES-encrypted JSON
				keylist = Des3.decode(keylist, "DES3_KEY_PLACEHOLDER_24B");
				SytenixUtil.log(TAG, "取keylist");
				Type type = new TypeToken<ArrayList<KeyInfo>>() {}.getType();
				List<KeyInfo> l = new Gson().fromJson(keylist, type);
				// Gson returns null for empty input, so this check leaves the list unchanged
				// instead of adding nothing from a null.
				if (l != null) {
					keyInfos.clear();
					keyInfos.addAll(l);
				}
				
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// The adapter is filled before it is attached to the list view.
		adapter.addAllData(keyInfos);
		listview.setAdapter(adapter);
	}
	
	private void initView() {
		header = (Header) findViewById(R.id.header);
		listview = (ListView) findViewById(R.id.listview);
	}
	
}
