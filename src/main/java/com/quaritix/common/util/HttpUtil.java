/*
 * Static front end for UniversalImageLoaderUtil that supplies one shared cache directory,
 * hash-code keys and isUpdate true. Each GET or POST therefore both checks and overwrites the ETag
 * file for its url. Call setCachePath before requesting, since every ETag read, write and delete
 * uses that directory.
 */
package com.quaritix.common.util;

import com.quaritix.common.bean.HttpBean;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpUtil {
	
	private static String cachePath = "";
	
	/**
	 * true makes the derived cache key url.hashCode() rather than the MD5 of the url.
	 */
	private static boolean iskeyhashCode = true;
	
	public static HttpBean getGet(String url,int timeout,boolean isBody)throws Exception{
		  try {
			  // With isUpdate true and a null key, a first fetch reports new and stores the ETag;
			  // a second fetch returning the same ETag reports not new.
			  return UniversalImageLoaderUtil.getGet(url,timeout,isBody, iskeyhashCode, cachePath, true, null);
		  } catch (Exception e) {
			   e.printStackTrace();
			  throw e;
		  }
	}
	
	public static HttpBean getPost(String url,List<NameValuePair> params,int timeout,boolean isBody)throws Exception{
		try {
			  return UniversalImageLoaderUtil.getPost(url, params,timeout,isBody, iskeyhashCode, cachePath, true, null);
		  } catch (Exception e) {
			   e.printStackTrace();
			  throw e;
		  }
	}
	
	private static boolean updateEtag(String key,String currETag){
		return UniversalImageLoaderUtil.updateEtag(cachePath,key, currETag);
	}
	
	/**
	 * Goes through the same cache directory as the requests, so uKey must be the key a request
	 * derived, such as the url hash-code text.
	 */
	public static boolean delEtag(String uKey){
		return UniversalImageLoaderUtil.delEtag(cachePath,uKey);
	}
	
	public static String getETag(String key){
		return UniversalImageLoaderUtil.getETag(cachePath,key);
	}
	
	public static void setCachePath(String cachePath){
		HttpUtil.cachePath = cachePath;
	}
	
	
	/**
	 * Manual check: one GET with a 500 ms timeout and no body, then prints the newness flag and
	 * the ETag.
	 */
	public static void main(String[] args){
		System.out.println("########################");
		setCachePath("D:\\data\\test");
		try {
			// The url comes from the first argument; the media server is the default.
			String url = args.length > 0 ? args[0] : "http://192.168.0.12:8180/cms/res/2/thumbnail/Piccolo_Kids_Club_bg_TV.jpg";
			HttpBean httpBean = getGet(url, 500,false);
			System.out.println("#####"+httpBean.isNew());
			System.out.println("#####"+httpBean.getCurrentETag());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
