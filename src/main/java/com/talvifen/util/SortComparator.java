/*
 * Orders ServiceOrder objects by creation date, newest first: when the left date is earlier the
 * result is 1, so the left order sorts after the right one. Pairs with equal dates, or where
 * either object is not a ServiceOrder, compare as 0.
 */
package com.talvifen.util;

import com.talvifen.model.ServiceOrder;

import java.util.Comparator;
import java.util.Date;

/**
 * 自定义比较大小 的规则
 */
public class SortComparator implements Comparator<Object> {
	@Override
	public int compare(Object lo, Object ro) {
		int result ;
		
		if (!(lo instanceof ServiceOrder && ro instanceof ServiceOrder )) {
			result =0;
		}else{
			
			String  lodate = ((ServiceOrder)lo).getCreateDate(); //获取第一个日期字符串
			String  rodate = ((ServiceOrder)ro).getCreateDate(); //获取第二个日期字符串
			Date ldate = new Date(TimeRender.stringTime2long(lodate));
			Date rdate = new Date(TimeRender.stringTime2long(rodate));

		    result = ldate.before(rdate)?1:(ldate.after(rdate)?-1:0);

		}	
		return result;
	}
}
