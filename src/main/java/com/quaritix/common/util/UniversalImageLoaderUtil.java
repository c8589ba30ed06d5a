/*
 * Makes blocking HTTP GET and POST requests and reports in an HttpBean whether the resource
 * changed since the ETag last stored on disk. Each public request wraps a TaskGet or TaskPost in a
 * FutureTask, runs it on a new thread and waits in get(), so the caller blocks for the whole
 * request. A task sends the request with its own DefaultHttpClient and derives a cache key: the
 * given key, else the url hash code or MD5. It compares the response ETag with the one in the file
 * cachePath/key and can overwrite it. Failures are printed and returned as null.
 */
package com.quaritix.common.util;

import com.quaritix.common.bean.HttpBean;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UniversalImageLoaderUtil {
	
	/**
	 * Settings for one GET; a non-empty pkey replaces the key derived from the url.
	 */
	private static class TaskGet implements Callable<HttpBean>{
	    
		private String url; //文件的url
		private int timeout;
		private boolean isBody;
		private boolean iskeyhashCode;
		private boolean isUpdate;
		private String cachePath;
		private String pkey;
	   
		public TaskGet(String url,int timeout,boolean isBody,boolean iskeyhashCode,String cachePath,boolean isUpdate,String key){
			this.url = url;
			this.timeout = timeout;
			this.cachePath = cachePath;
			this.isBody = isBody;
			this.iskeyhashCode = iskeyhashCode;
			this.isUpdate = isUpdate;
			this.pkey = key;
	   }
		@Override
	    public HttpBean call() throws Exception {
            try 
            {
            	 // The timeout, in milliseconds, bounds both connecting and each wait for data on
            	 // the socket.
            	 HttpParams httpParameters = new BasicHttpParams();
                 HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                 HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                 HttpClient httpclient = new DefaultHttpClient(httpParameters);
                 HttpGet get = new HttpGet(url);
                 get.addHeader("accept","*/*");
                 get.addHeader("connection", "Keep-Alive");
                 HttpResponse response = httpclient.execute(get);
                 int code=response.getStatusLine().getStatusCode();
                 // Only the first ETag header is used; without one, eTag stays null and isNew
                 // reports the resource as new.
                 Header eTagHeader = response.getFirstHeader("ETag");
                 String eTag = eTagHeader != null ? eTagHeader.getValue() : null;
                 String key = pkey;
                 if(key==null || "".equals(key)){
                	 key = getkey(url, iskeyhashCode);
                 }
                 HttpBean httpBean = new HttpBean();
                 httpBean.setKey(key);
                 // Runs for every status code, so with isUpdate an ETag from an error response
                 // also overwrites the stored one.
                 boolean is = isNew(cachePath,eTag,key,isUpdate);
                 httpBean.setHeaderFields(response.getAllHeaders());
                 httpBean.setNew(is);
                 httpBean.setCurrentETag(eTag);
                 httpBean.setCode(code);
                 httpBean.setUrl(url);
                 // The body is attached only for 200 or 304 and is not read here; the caller
                 // consumes the entity. Without it the connection is shut down here.
                 if(isBody && (code == HttpStatus.SC_OK || code == HttpStatus.SC_NOT_MODIFIED )){
                	 httpBean.setBody(response.getEntity());
                 }else{
                	 httpclient.getConnectionManager().shutdown();
                 }
                 return httpBean;
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            	// Any failure here, such as a timeout or an unreachable host, becomes a null
            	// result rather than an exception.
            	return null;
            }
	    }

	}
	
	/**
	 * Same flow as TaskGet, except it sends params as a UTF-8 form body and adds no accept or
	 * connection headers.
	 */
	private static class TaskPost implements Callable<HttpBean>{
	   	private String url; //文件的url
		private int timeout;
		private boolean isBody;
		private String cachePath ;
		private String pkey;
		private boolean iskeyhashCode;
		private boolean isUpdate;
		private List<NameValuePair> params;
	   
		public TaskPost(String url,List<NameValuePair> params,int timeout,boolean isBody,boolean iskeyhashCode,String cachePath,boolean isUpdate,String key){
			this.url = url;
			this.timeout = timeout;
			this.cachePath = cachePath;
			this.isBody = isBody;
			this.iskeyhashCode = iskeyhashCode;
			this.params = params;
			this.isUpdate = isUpdate;
			this.pkey = key;
	   }
		@Override
	    public HttpBean call() throws Exception {
            try 
            {
            	 HttpParams httpParameters = new BasicHttpParams();
                 HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                 HttpConnectionParams.setSoTimeout(httpParameters, timeout);
                 HttpClient httpClient = new DefaultHttpClient(httpParameters);
                 HttpPost postMethod=new HttpPost(url);
                 // With a null params list the POST is sent with no entity.
                 if(params!=null){
                     postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8")); 
                 }
                 HttpResponse response = httpClient.execute(postMethod);
                 int code=response.getStatusLine().getStatusCode();
                 Header eTagHeader = response.getFirstHeader("ETag");
                 String eTag = eTagHeader != null ? eTagHeader.getValue() : null;
                 String key = pkey;
                 if(key==null || "".equals(key)){
                	 key = getkey(url, iskeyhashCode);
                 }
                 HttpBean httpBean = new HttpBean();
                 httpBean.setKey(key);
                 boolean is = isNew(cachePath,eTag,key,isUpdate);
                 httpBean.setHeaderFields(response.getAllHeaders());
                 httpBean.setNew(is);
                 httpBean.setCurrentETag(eTag);
                 httpBean.setCode(code);
                 httpBean.setUrl(url);
                 if(isBody && (code == HttpStatus.SC_OK || code == HttpStatus.SC_NOT_MODIFIED )){
                	 httpBean.setBody(response.getEntity());
                 }else{
                	 httpClient.getConnectionManager().shutdown();
                 }
                 return httpBean;
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            	return null;
            }
	    }
	}
	
	private static int poolSize = 4;
	
	/**
	 * HttpGet网络 通讯方式
	 * @param url : 实际的下载地址
	 * @return HttpBean 请求结果，失败时返回null
	 * @throws Exception 
	 */
	public static HttpBean getGet(String url,int timeout,boolean isBody,boolean iskeyhashCode,String cachePath,boolean isUpdate,String key)throws Exception{
		 // Each call starts a fresh thread and blocks in futureTask.get(), which has no timeout of
		 // its own; only the HTTP timeouts bound the wait.
		 TaskGet task = new TaskGet(url,timeout,isBody,iskeyhashCode,cachePath,isUpdate,key);
		 try {
			 FutureTask<HttpBean> futureTask = new FutureTask<HttpBean>(task);
			  Thread t = new Thread( futureTask );
			  t. start();
			  if(futureTask==null) return null;
			 return futureTask.get();
		  } catch (Exception e) {
		    // An interrupt or execution failure during the wait also returns null.
		    e.printStackTrace();
		    return null;
		  }
	}
	
	
	
	/**
	 * HttpPost网络 通讯方式
	 * @param url : 实际的下载地址
	 * @return HttpBean 请求结果，失败时返回null
	 * @throws Exception 
	 */
	public static HttpBean getPost(String url,List<NameValuePair> params,int timeout,boolean isBody,boolean iskeyhashCode,String cachePath,boolean isUpdate,String key)throws Exception{
		 // Same threading and waiting as getGet.
		 TaskPost task = new TaskPost(url,params,timeout,isBody,iskeyhashCode,cachePath,isUpdate,key);
		 try {
			 FutureTask<HttpBean> futureTask = new FutureTask<HttpBean>(task);
			  Thread t = new Thread( futureTask );
			  t. start();
			 if(futureTask==null) return null;
			 return futureTask.get();
		  } catch (Exception e) {
		    e.printStackTrace();
		    return null;
		  }
	}
	
	/**
	 * By default the key is the url's String.hashCode as decimal text, which can be negative; for
	 * example "a" gives "97". With iskeyhashCode false, MD5Util.generate(url) is used instead.
	 */
	private static String getkey(String url,boolean  iskeyhashCode){
		String key = String.valueOf(url.hashCode());
		if(!iskeyhashCode){
			key = MD5Util.generate(url);
		}
		return key; 
	}
	
	/**
	 * Expects a "responseCode" entry; a status containing "304 OK" means not new.
	 */
	private static boolean isNew(String cachePath,Map<String,String> mValue,String key,boolean isUpdate){
		
		if(mValue.get("responseCode").indexOf("304 OK")!=-1){
			return false;
		}
		
		if(mValue==null || !mValue.containsKey("eTag") ){
			return true;
		}
		
		// The stored ETag is read before any update, so the comparison is against the previous
		// value.
		String pETag = getETag(cachePath,key);
		String currETag = mValue.get("eTag");
		
		if(isUpdate){
			updateEtag(cachePath,key,currETag);
		}
		
		return !currETag.equals(pETag);
	}
	
	/**
	 * Returns true when the response carries no ETag or nothing was stored; otherwise it returns
	 * true only if the two differ. For example, stored "A" and response "A" gives false. Stored
	 * "A" and response "B" gives true, and with isUpdate "B" replaces "A" first.
	 */
	private static boolean isNew(String cachePath,String eTag,String key,boolean isUpdate){
		
		if(eTag==null || "".equals(eTag) ){
			return true;
		}
		
		String pETag = getETag(cachePath,key);
		String currETag = eTag;
		
		// The write comes after the read but before the stored-empty check, so a first sighting is
		// both saved and reported new.
		if(isUpdate){
			updateEtag(cachePath,key,currETag);
		}
		
		if(pETag==null || "".equals(pETag)){
			return true;
		}
		
		return !currETag.equals(pETag);
		
	}
	
	/**
	 * Writes the ETag as the whole content of cachePath/key. A null or empty ETag writes nothing
	 * and returns false, and true only reports that saveFile was called.
	 */
	public static boolean updateEtag(String cachePath,String key,String currETag){
		if(currETag!=null && !"".equals(currETag)){
			FilesUtil.saveFile(cachePath + File.separator+ key, currETag);//保存ETag
			return true;
		}
		return false;
	}
	
	/**
	 * Deletes the ETag stored under uKey; false when none was stored.
	 */
	public static boolean delEtag(String cachePath,String uKey){
		// The file is read before deleting, so an existing but empty file is left in place and
		// false is returned.
		String key = FilesUtil.getFileStreamToString(cachePath+File.separator+uKey);
		if(key==null || "".equals(key)){
			return false;
		}
		
		return FilesUtil.delete(cachePath+File.separator+uKey);
	}
	
	/**
	 * The file name is the cache key, so every caller using the same key reads the same file.
	 */
	public static String getETag(String cachePath,String key){
		return  FilesUtil.getFileStreamToString(cachePath+File.separator+key);
	}
	
	/**
	 * Reduces a multi-valued header map to a status line, taken from the entry with a null or
	 * empty name, and the first ETag value. Both are stored only when the status contains "200 OK"
	 * or "304 OK"; otherwise the map is empty. A null or empty input returns null.
	 */
	private static Map<String, String> getUrlETag(Map<String, List<String>> map){
	
		if(map==null || map.isEmpty()) return null;
		
		String responseCode = null;
		
		String eTag = null;
		
		Map<String, String> value =new HashMap<String, String>();
		  for (Iterator<Entry<String, List<String>>> it = map.entrySet().iterator(); it.hasNext();) {
		   Entry<String, List<String>> entry = it.next();
		   // If several entries lack a name, the last one visited sets responseCode.
		   if((entry.getKey()==null || "".equals(entry.getKey())) && entry.getValue()!=null && entry.getValue().size()>0){
			   responseCode = entry.getValue().get(0);
		   }else{
			   if("ETag".equals(entry.getKey()) && entry.getValue()!=null && entry.getValue().size()>0){
				   eTag = entry.getValue().get(0);
			   }
		   }
		  }	  
		  
		  if(responseCode!=null && (responseCode.indexOf("304 OK")!=-1 || responseCode.indexOf("200 OK")!=-1)){
			  value.put("responseCode", responseCode);
			  // eTag is put even when null, when the status matched but no ETag header was seen.
			  value.put("eTag", eTag);
		  }

		  
		return value;
	}
	
	
	public static void setPoolSize(int poolSize){
		// Stores twice the argument; for example, 3 becomes 6.
		UniversalImageLoaderUtil.poolSize = poolSize * 2;
	}
	
	
	/**
	 * Manual check: two GETs with MD5 keys, a 300 ms timeout and isUpdate false. The stored ETag
	 * never changes, so both rounds compare against the same file.
	 */
	public static void main(String[] args){
		try {
				// The url comes from the first argument; the media server is the default.
				String url = args.length > 0 ? args[0] : "http://develop.media-host.example:8080/basicinfo/res/8/launcher_bg.jpg";
				for(int i=0;i<2;i++){
					HttpBean httpBean = getGet(url, 300,true,false,"D:\\data\\test",false,null);
					System.out.println("##="+httpBean.getCurrentETag());
					System.out.println("##="+httpBean.isNew());
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
