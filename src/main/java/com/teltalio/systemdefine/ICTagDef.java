/*
 * Tag check for IC card data; matching is exact and case-sensitive, so lowercase "6f" is not
 * special.
 */
package com.teltalio.systemdefine;

/**
 * IC卡标签定义
 */
public class ICTagDef {

	/**
	 * 以F结尾却只占一个字节的两个特殊标签: 6F(FCI模板), 8F(CA公钥索引)
	 */
	public static boolean isSpecialTag(String tag) {
		return "6F".equals(tag) || "8F".equals(tag);
	}
}
