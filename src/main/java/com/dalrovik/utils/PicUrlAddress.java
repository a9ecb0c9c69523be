/*
 * Builds the four home-page banner image URLs from the base domain.
 */
package com.dalrovik.utils;

/**
 * 设置服务器图片地址
 *
 */
public class PicUrlAddress {

	/**
	 * These values are fixed when the class loads, so later changes to Constants.domain do not
	 * reach them.
	 */
	public static String main_index_adv1 = Constants.domain+"/upload/android/main_index_adv1.png";
	public static String main_index_adv2 = Constants.domain+"/upload/android/main_index_adv2.png";
	public static String main_index_adv3 = Constants.domain+"/upload/android/main_index_adv3.png";
	public static String main_index_adv4 = Constants.domain+"/upload/android/main_index_adv4.png";	
	
	

}
