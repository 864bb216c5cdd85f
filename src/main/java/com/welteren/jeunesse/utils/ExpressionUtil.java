/*
 * Holds one lazily created instance with a page size of 20, an emoji list and a name-to-ID map.
 * All of them start empty, and nothing shown here fills them.
 */
package com.welteren.jeunesse.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 表情工具类
 */

public class ExpressionUtil {
	private static ExpressionUtil intense;
	/**
	 * 每页返回数据条数
	 */
	private int pageSize = 20;

	/**
	 * 提供一个表情的List
	 */
	private List<Map<String, Object>> expresslist = new ArrayList<Map<String, Object>>();
	/**
	 * 表情的HashMap，以表情名字为key,ID为value
	 */
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	/**
	 * The private constructor leaves getIntense as the only way to get an instance.
	 */
	private ExpressionUtil() {

	}

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static ExpressionUtil getIntense() {
		if (null == intense) {
			intense = new ExpressionUtil();
		}
		return intense;
	}

}
