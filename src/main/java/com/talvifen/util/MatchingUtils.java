/*
 * Maps an after-sales state code from 1 to 5 to a string read through the application-wide
 * context; any other code gives an empty string. The branches are not in numeric order, so 5 is
 * tested before 2.
 */
package com.talvifen.util;

import android.content.Context;

import com.baidu.navisdk.R;
import com.talvifen.application.OApplication;

/**
 * 
 * 匹配的的类
 */
public class MatchingUtils {
	
	/**
	 * 获取售后单的状态
	 */
	public static String getAfterSalesStateName(int name){
		Context   context   = OApplication.context;
		String str = "";
		
		if (name == 1) {
			str = context.getString(R.id.pickpoint_title_layout);
		}else if (name == 5) {
			str = context.getString(R.id.pickpoint_title_tv);
		}else if (name == 2) {
			str = context.getString(R.id.nsdk_rg_space_search_layout_resume_nav);
		}else if (name == 4) {
			str = context.getString(R.id.nsdk_rg_space_search_btn_back);
		}else if (name == 3) {
			str = context.getString(R.id.tv_start_navi);
		}
		return str;
	}
	
}
