/*
 * Static helpers turn JSON text from the server into lists of maps or model objects, and read an
 * integer result code from a response object. Each list parser builds a fresh list and walks a
 * JSON array element by element, copying named keys into one map or model per element. They differ
 * on bad input: the ticket and goods parsers throw JSONException to the caller, the result reader
 * falls back to 0, the recent-search parser returns null and the mall parser returns an empty
 * list.
 */
package com.talvifen.util;

import com.talvifen.model.Mall;
import com.talvifen.model.RecentSearchModel;
import com.talvifen.model.goodsBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * json字符串解析成ArrayList<Map<String, String>>
	 * @param jsonString json字符串
	 * @return 解析成功返回ArrayList<Map<String, String>>
	 */
	public static ArrayList<Map<String, String>> parseJsonList(String jsonString) throws JSONException {
		
		// Entries keep the array order, and an empty array gives an empty list.
		ArrayList<Map<String, String>> tickets = new ArrayList<Map<String, String>>();
		JSONArray arr = new JSONArray(jsonString);
		for (int i = 0; i < arr.length(); i++) {
			
			// Each element must be a JSON object or the cast throws ClassCastException, and
			// getString throws JSONException when any of the four keys is absent, which ends the
			// whole parse with no partial list.
			JSONObject   temp         = (JSONObject) arr.get(i);
			String       ticketNo     = temp.getString("ticketNo");
			String       ticketId     = temp.getString("ticketId");
			String       isRefundTicket     = temp.getString("isRefundTicket");
			String       ticketStatus     = temp.getString("ticketStatus");
			// A new map per element keeps the entries independent of each other.
			Map<String, String> ticketsInfo = new HashMap<String, String>();
			ticketsInfo.put("ticketNo", ticketNo);
			ticketsInfo.put("ticketId", ticketId);
			ticketsInfo.put("isRefundTicket", isRefundTicket);
			ticketsInfo.put("ticketStatus", ticketStatus);
			tickets.add(ticketsInfo);
		}
		
		return tickets;
	}

	/**
	 * 解析商品列表
	 * @param jsonString json字符串
	 * @return 返回 ArrayList<goodsBeans>
	 */
	public static ArrayList<goodsBeans> parseGoodsList(String jsonString) throws JSONException {
		
		ArrayList<goodsBeans> list = new ArrayList<goodsBeans>();
		JSONArray arr = new JSONArray(jsonString);
		for (int i = 0; i < arr.length(); i++) {
			 
			// All fifteen keys are read with getString, which throws JSONException for an absent
			// key, so every element must carry all of them or the method exits with that exception
			// and returns no list.
			JSONObject   temp                 = (JSONObject) arr.get(i);
			goodsBeans						   good =new goodsBeans();
			if (temp.getString("goodsId")!=null) {
				good.setGoodsId(temp.getString("goodsId"));
			}if (temp.getString("moduleType")!=null) {
				good.setModuleType(temp.getString("moduleType"));
			}if (temp.getString("newGoods")!=null) {
				good.setNewGoods(temp.getString("newGoods"));
			}if (temp.getString("supportCoupons")!=null) {
				good.setSupportCoupons(temp.getString("supportCoupons"));
			}if (temp.getString("standardModel")!=null) {
				good.setStandardModel(temp.getString("standardModel"));
			}if (temp.getString("goodsActualPrice")!=null) {
				good.setGoodsActualPrice(temp.getString("goodsActualPrice"));
			}if (temp.getString("goodsUrl")!=null) {
				good.setGoodsUrl(temp.getString("goodsUrl"));
			}if (temp.getString("sgBrand")!=null) {
				good.setSgBrand(temp.getString("sgBrand"));
			}if (temp.getString("sellerId")!=null) {
				good.setSellerId(temp.getString("sellerId"));
			}if (temp.getString("sellerName")!=null) {
				good.setSellerName(temp.getString("sellerName"));
			}if (temp.getString("totalNumber")!=null) {
				good.setTotalNumber(temp.getString("totalNumber"));
			}if (temp.getString("salesGoods")!=null) {
				good.setSalesGoods(temp.getString("salesGoods"));
			}if (temp.getString("goodsPrice")!=null) {
				good.setGoodsPrice(temp.getString("goodsPrice"));
			}if (temp.getString("goodsName")!=null) {
				good.setGoodsName(temp.getString("goodsName"));
			}if (temp.getString("deliveryType")!=null) {
				good.setDeliveryType(temp.getString("deliveryType"));
			}
			list.add(good);
		}
		return list;
	}

	/**
	 * Returns the integer under "result", or 0 when the text is null or empty, has no such key, or
	 * fails to parse, so a stored 0 and these cases look the same to the caller; for example
	 * {"result":2} gives 2 and {"code":2} gives 0.
	 */
	public static int pareResult(String jsonStr) {
		int result = 0;
		if (PublicFunction.isStringNullOrEmpty(jsonStr)) {
			result = 0;
		} else {
			try {
				JSONObject object = new JSONObject(jsonStr);
				if (object.has("result")) {
					// A value that cannot be read as an int throws JSONException, which the catch
					// below turns into the default 0.
					result = object.getInt("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 解析最近搜索的内容
	 * @param jsonData
	 * @return
	 */
	public static ArrayList<RecentSearchModel> parseRecentSearch(String jsonData) {
		// Null or empty input yields null rather than an empty list, so callers must check for
		// null before iterating.
		ArrayList<RecentSearchModel> arrayList = null;
		if (PublicFunction.isStringNullOrEmpty(jsonData)) {
			arrayList = null;
		} else {
			arrayList = new ArrayList<RecentSearchModel>();
			// On a parse error null is returned instead of the items read before the failure.
			try {
				JSONArray array = new JSONArray(jsonData);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					RecentSearchModel model = new RecentSearchModel();
					// Keys are optional: a missing key leaves that field at the model's default,
					// and optString turns a present non-string value into its text.
					if (object.has("recordId")) {
						model.setRecordId(object.optString("recordId"));
					}
					if (object.has("state")) {
						model.setState(object.optString("state"));
					}
					if (object.has("userId")) {
						model.setUserId(object.optString("userId"));
					}
					if (object.has("projectId")) {
						model.setProjectId(object.optString("projectId"));
					}
					if (object.has("searchContent")) {
						model.setSearchContent(object.optString("searchContent"));
					}
					arrayList.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}
	
	/**
	 * 解析商场列表
	 * @param json
	 * @return
	 */
	public static ArrayList<Mall> parseMallList(String json) {
		// The returned list is never null; the clear() in the catch drops malls added before a
		// failure, so callers get all elements or none.
		ArrayList<Mall> malls = new ArrayList<Mall>();
		if (PublicFunction.isStringNullOrEmpty(json)) {
			malls.clear();
		} else {
			// On a parse error an empty list is returned and no exception reaches the caller.
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Mall mall = new Mall();
					// Each of the nine keys is copied only when present, so a sparse object still
					// yields a Mall in the list.
					if (object.has("sortId")) {
						mall.setSortId(object.optString("sortId"));
					}
					if (object.has("sortName")) {
						mall.setSortName(object.optString("sortName"));
					}
					if (object.has("parentId")) {
						mall.setParentId(object.optString("parentId"));
					}
					if (object.has("phone")) {
						mall.setPhone(object.optString("phone"));
					}
					if (object.has("logoFilePath")) {
						mall.setLogoFilePath(object.optString("logoFilePath"));
					}
					if (object.has("clientShow")) {
						mall.setClientShow(object.optString("clientShow"));
					}
					if (object.has("address")) {
						mall.setAddress(object.optString("address"));
					}
					if (object.has("sellerId")) {
						mall.setSellerId(object.optString("sellerId"));
					}
					if (object.has("name")) {
						mall.setName(object.optString("name"));
					}
					malls.add(mall);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				malls.clear();
			}
		}
		
		return malls;
	}
	
}
