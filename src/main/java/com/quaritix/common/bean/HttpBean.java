package com.quaritix.common.bean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * The result of one request: what UniversalImageLoaderUtil's TaskGet and TaskPost set.
 */
public class HttpBean {
	
	private String key;
	private Header[] headerFields;
	private boolean isNew;
	private String currentETag;
	private int code;
	private String url;
	private HttpEntity body;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Header[] getHeaderFields() {
		return headerFields;
	}
	public void setHeaderFields(Header[] headerFields) {
		this.headerFields = headerFields;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getCurrentETag() {
		return currentETag;
	}
	public void setCurrentETag(String currentETag) {
		this.currentETag = currentETag;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Set only for 200 or 304 when the body was asked for; the caller consumes it.
	 */
	public HttpEntity getBody() {
		return body;
	}
	public void setBody(HttpEntity body) {
		this.body = body;
	}

}
