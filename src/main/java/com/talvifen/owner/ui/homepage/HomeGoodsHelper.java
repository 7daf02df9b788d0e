/*
 * Refreshes three home-page goods tables in the content provider from the server on one background
 * thread, then broadcasts "refresh_home_goods" on success or "load_home_goods_fail" when offline
 * or on any exception. load fetches three lists one after another, addOps turns each list into a
 * delete of its whole table followed by one insert per item, and all the operations are applied in
 * a single batch after the last fetch, so nothing is written unless all three fetches parse.
 * mLoadThread is non-null while a load runs, and load returns early in that case; the thread
 * clears it in finally.
 */
package com.talvifen.owner.ui.homepage;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.talvifen.application.OApplication;
import com.talvifen.model.Goods;
import com.talvifen.provider.OProvider;
import com.talvifen.util.Log;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeGoodsHelper {

	/**
	 * The application-wide context serves the network check, the provider and the broadcasts.
	 */
	private Context mContext = OApplication.context;
	private volatile Thread mLoadThread;
	public static HomeGoodsHelper mLoadHelper;
	
	public static HomeGoodsHelper getInstance() {
		if (mLoadHelper == null) {
			mLoadHelper = new HomeGoodsHelper();
		}
		return mLoadHelper;
	}
	
	public void load() {
		if (!PublicFunction.isNetworkAvailableNoShow(mContext)) {
			Intent intent = new Intent("load_home_goods_fail");
			mContext.sendBroadcast(intent);
			return;
		}
		System.out.println("mLoginThread == null?" + (mLoadThread == null));
		// A call made while a load runs returns without any broadcast, so the caller gets only the
		// running load's broadcast.
		if (mLoadThread != null) {
			Log.i("a loading thead is still goign on!");
			return;
		}
		mLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ParseTool tool = new ParseTool();
					// First list: a single goods item of the first page, stored with isLimit 1 in
					// the buying table together with its limit times.
					String url = "http://shop.example/qpi/rest/goodsModuleInfo/getGoodsModuleList?projectId="+PublicFunction.getPrefString("default_project_id", "")+"&moduleType=3&pageNum=1&isCover=1&perSize=1";
					Log.i("load buying goods url:"+url);
					InputStream is = tool.getUrlDataOfGet(url, false);
					List<Goods> mGoods = tool.getGoodsList(is);
					Log.i("buying goods size:"+mGoods.size());
					ArrayList<ContentProviderOperation> goodsOps = new ArrayList<ContentProviderOperation>();
					addOps(mGoods, goodsOps, 1);
					
					url = "http://shop.example/qpi/rest/goodsModuleInfo/getHomepageRem?projectId="+PublicFunction.getPrefString("default_project_id", "")+"&type=3";
					Log.i("load boutique goods url:"+url);
					android.util.Log.e("限时购url",url);
					is = tool.getUrlDataOfGet(url, false);
					mGoods = tool.getGoodsList(is);
					Log.i("boutique goods size:"+mGoods.size());
					addOps(mGoods, goodsOps, 0);
					// Taken after the second fetch and saved as home_goods_load_time only once the
					// batch has been applied.
					long time = System.currentTimeMillis();
					
					//请求团购的数据
					url = "http://shop.example/qpi/rest/goodsModuleInfo/getHomepageRem?projectId="+PublicFunction.getPrefString("default_project_id", "")+"&type=4";
					android.util.Log.e("限时购url",url);
					is = tool.getUrlDataOfGet(url, false);
					mGoods = tool.getGoodsList(is);
					android.util.Log.e("mGoods的值",mGoods.toString()+"");
					Log.i("boutique goods size:"+mGoods.size());
					addOps(mGoods, goodsOps, 2);
					mContext.getContentResolver().applyBatch("com.velmetec.xjwyowner.provider.ownerprovider", goodsOps);
					goodsOps.removeAll(goodsOps);
					System.currentTimeMillis();
					PublicFunction.setPrefLong("home_goods_load_time", time);

					Intent intent = new Intent("refresh_home_goods");
					mContext.sendBroadcast(intent);
				} catch (Exception e) {
					Intent intent = new Intent("load_home_goods_fail");
					mContext.sendBroadcast(intent);
				} finally {
					Log.i("login finally");
					// Clearing the reference lets the next call to load start a new thread.
					if (mLoadThread != null) {
						synchronized (HomeGoodsHelper.this) {
							mLoadThread = null;
							System.out.println("mLoginThread = null");
						}
					}
				}

			}
		});

		// A freshly built Thread is not alive yet, so this starts it.
		if (!mLoadThread.isAlive()) {
			mLoadThread.start();
		}
	}

	/**
	 * isLimit picks the table: 1 for buying goods with limit times, 0 for boutique, 2 for team
	 * buying. Example: two goods with isLimit 0 add three operations, one delete and two inserts.
	 */
	private void addOps(List<Goods> goods, ArrayList<ContentProviderOperation> ops, int isLimit) {
		if (isLimit == 1) {
			ops.add(
					ContentProviderOperation.newDelete(OProvider.HOME_BUYING_GOODS_URI)
					.build());
		}else if (isLimit == 0) {
			ops.add(
					ContentProviderOperation.newDelete(OProvider.HOME_BOUTIQUE_GOODS_URI)
					.build());
		} else if(isLimit == 2){
			android.util.Log.e("添加数据","newDelete");
			ops.add(
					ContentProviderOperation.newDelete(OProvider.HOME_TEAM_BUYING_GOODS_URI)
					.build());
		}
		for (Goods goodsItem : goods) {
			ContentValues values = new ContentValues();
			values.put("goods_id", goodsItem.getGoodsId());
			values.put("goods_name", goodsItem.getGoodsName());
			values.put("goods_url", goodsItem.getPicUrl());
			values.put("market_price", Double.valueOf(goodsItem.getMarketPrice()));
			values.put("sale_price", Double.valueOf(goodsItem.getSalePrice()));
			
			
			if (isLimit == 1) {
				values.put("limit_start_time", goodsItem.getLimitStartTime());
				values.put("limit_end_time", goodsItem.getLimitEndTime());
			}
			
			if (isLimit == 1) {
				ops.add(
						ContentProviderOperation.newInsert(OProvider.HOME_BUYING_GOODS_URI)
						.withValues(values)
						.build());
			}else if (isLimit == 0) {
				ops.add(
						ContentProviderOperation.newInsert(OProvider.HOME_BOUTIQUE_GOODS_URI)
						.withValues(values)
						.build());
			} else if(isLimit == 2){
				android.util.Log.e("添加数据","newInsert");
				ops.add(
						ContentProviderOperation.newInsert(OProvider.HOME_TEAM_BUYING_GOODS_URI)
						.withValues(values)
						.build());
			}
		}

	}
}
