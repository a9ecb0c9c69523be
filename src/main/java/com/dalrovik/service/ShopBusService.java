/*
 * Keeps a shopping cart in the userInfo SharedPreferences as one string under shopBusInfo, made of
 * skuid,qty entries joined by underscores, such as 12,1_7,3. Each method reads that string,
 * searches or splits it, and writes the rebuilt string back with commit().
 */
package com.dalrovik.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalrovik.form.ShopBusProdForm;
import com.dalrovik.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShopBusService {

	public static boolean isExist(Context context,String skuid){
		SharedPreferences sharedPreferences=context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		String shopbusstr=sharedPreferences.getString("shopBusInfo", "");
		// The leading underscore lets the first entry match like the rest: for 12,1_7,3 the text
		// searched is _12,1_7,3, so skuid 7 finds _7, while skuid 2 does not match inside 12.
		int exist=("_"+shopbusstr).indexOf("_"+skuid+",");
		return exist==-1?false:true;
	}
	
	/**
	 * Always appends a new entry with quantity 1 and does not check isExist, so adding a SKU twice
	 * stores two entries.
	 */
	public static void addShopBus(Context context,String skuid){
		
		SharedPreferences sharedPreferences=context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		String shopbusstr=sharedPreferences.getString("shopBusInfo", "");
		Editor editor=sharedPreferences.edit();
		if(shopbusstr.trim().equals("")){
			editor.putString("shopBusInfo",skuid+",1");
		}else{
			editor.putString("shopBusInfo",shopbusstr+"_"+skuid+",1");
		}
		editor.commit();
	}
	
	/**
	 * Quantities come back as strings; an empty cart gives null, not an empty list.
	 */
	public static List<ShopBusProdForm> listShopBus(Context context){
		List<ShopBusProdForm> splist=new ArrayList<ShopBusProdForm>();
		SharedPreferences sharedPreferences=context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		String shopbusstr=sharedPreferences.getString("shopBusInfo", "");
		if(!shopbusstr.trim().equals("")){
			int pos=shopbusstr.indexOf("_");
			if(pos!=-1){
				String[] prodstrarr=shopbusstr.split("_");
				for (int i = 0; i < prodstrarr.length; i++) {
					String[] prodarr=prodstrarr[i].split(",");
					ShopBusProdForm sb=new ShopBusProdForm();			
					sb.setSkuid(prodarr[0]);
					sb.setQty(prodarr[1]);
					splist.add(sb);
				}
			}else{
				String[] prodarr=shopbusstr.split(",");
				ShopBusProdForm sb=new ShopBusProdForm();			
				sb.setSkuid(prodarr[0]);
				sb.setQty(prodarr[1]);
				splist.add(sb);
			}
		}else{
			splist=null;
		}
		return splist;
	}
	
	public static void delShopBus(Context context,String skuid){
		SharedPreferences sharedPreferences=context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		String shopbusstr=sharedPreferences.getString("shopBusInfo", "");
		StringBuffer shopbusstrnew=new StringBuffer();
		if(!shopbusstr.trim().equals("")){
			int pos=shopbusstr.indexOf("_");
			if(pos!=-1){
				String[] prodstrarr=shopbusstr.split("_");
				for (int i = 0; i < prodstrarr.length; i++) {
					String[] prodarr=prodstrarr[i].split(",");
					// Every matching entry is dropped, duplicates included; kept entries get a
					// trailing underscore that is cut off before saving.
					if(!prodarr[0].equals(skuid)){
						shopbusstrnew.append(prodstrarr[i]+"_");
					}
				}
			}else{
				// A lone entry has no underscore, and the null buffer leaves str empty, so the
				// stored cart is cleared.
				shopbusstrnew=null;				
			}
		}
		String str="";
		if(shopbusstrnew!=null&&shopbusstrnew.lastIndexOf("_")!=-1){
			str=shopbusstrnew.toString().substring(0,shopbusstrnew.lastIndexOf("_"));
		}
		Editor editor=sharedPreferences.edit();
		editor.putString("shopBusInfo",str);
		editor.commit();
	}
	
	public static void editShopBus(Context context,String skuid,int qty){
		SharedPreferences sharedPreferences=context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
		String shopbusstr=sharedPreferences.getString("shopBusInfo", "");
		StringBuffer shopbusstrnew=new StringBuffer();
		if(!shopbusstr.trim().equals("")){
			int pos=shopbusstr.indexOf("_");
			if(pos!=-1){
				String[] prodstrarr=shopbusstr.split("_");
				for (int i = 0; i < prodstrarr.length; i++) {
					String[] prodarr=prodstrarr[i].split(",");
					if(!prodarr[0].equals(skuid)){
						shopbusstrnew.append(prodstrarr[i]+"_");
					}else{
						// For 12,1_7,3 with skuid 7 and qty 5 the buffer becomes 12,1_7,5_, and
						// the trailing underscore is then cut to give 12,1_7,5.
						shopbusstrnew.append(prodarr[0]+","+qty+"_");
					}
				}
			}else{
				// A single entry keeps its skuid and takes the new quantity without comparing the
				// skuid.
				String[] prodarr=shopbusstr.split(",");
				shopbusstrnew.append(prodarr[0]+","+qty);		
			}
		}
		String str="";
		if(shopbusstrnew!=null&&shopbusstrnew.toString().indexOf("_")!=-1){
			str=shopbusstrnew.toString().substring(0,shopbusstrnew.lastIndexOf("_"));
		}else if(shopbusstrnew!=null){
			// a single entry carries no trailing separator
			str=shopbusstrnew.toString();
		}
		Editor editor=sharedPreferences.edit();
		editor.putString("shopBusInfo",str);
		editor.commit();
	}
	
	public static void clearShopBus(Context context){
		
		SharedPreferences sharedPreferences=context.getSharedPreferences(Constants.userInfo, Context.MODE_PRIVATE);
	
		Editor editor=sharedPreferences.edit();
		// The key is kept with an empty value, which every other method reads as an empty cart.
		editor.putString("shopBusInfo","");
		editor.commit();
	}
	
}
