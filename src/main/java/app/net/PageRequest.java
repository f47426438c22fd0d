/*
 * Holds the settings for fetching one page: the target href, the method normalized to GET or POST,
 * one post field name and value, and an optional referer with a flag saying whether to send it.
 * Fields are set only by the constructors and read through getters, so an instance does not change
 * after construction. Defaults are GET, empty post field strings, and null href and referer.
 */
package app.net;

/**
 * 用来请求待处理的页面的类
 */
final class PageRequest {
	/** 是否需发送Referer */
	private boolean sendReferer = false;
	private String referer = null;
	/** 请求方法 */
	private String method = "GET";
	private String postFieldName = "";
	private String postFieldValue = ""; 
	/** 请求页面的 URL */
	private String href = null;
	
	/**
	 * construction
	 */
	public PageRequest(boolean sendReferer, String method, String postFieldName, 
			String postFieldValue, String href, String referer) {
		super();
		this.sendReferer = sendReferer;
		// Any method other than a case-insensitive "get" becomes POST, so "put" yields POST; a
		// null method throws NullPointerException.
		if (method.toLowerCase().equals("get"))
			this.method = "GET";
		else
			this.method = "POST";
		this.postFieldName = postFieldName;
		this.postFieldValue = postFieldValue;
		this.href = href;
		this.referer = referer;
	}
	
	/**
	 * construction
	 */
	public PageRequest(String href) {
		super();
		this.href = href;
	}
	
	/**
	 * construction
	 */
	public PageRequest() {
		super();
	}

	/**
	 * @return Returns the href.
	 */
	public final String getHref() {
		return href;
	}
	
	/**
	 * @return Returns the method.
	 */
	public final String getMethod() {
		return method;
	}

	/**
	 * @return Returns the postFieldName.
	 */
	public final String getPostFieldName() {
		// A GET request reports an empty field name even when one was given, so callers need not
		// check the method.
		if (!method.toLowerCase().equals("post"))
			return "";
		else
			return postFieldName;
	}
	
	/**
	 * @return Returns the postFieldValue.
	 */
	public final String getPostFieldValue() {
		if (!method.toLowerCase().equals("post"))
			return "";
		else
			return postFieldValue;
	}
	
	/**
	 * @return Returns the sendReferer.
	 */
	public final boolean isSendReferer() {
		return sendReferer;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		String tmp = "";
		
		tmp += "\n";
		tmp += "方法 : " + method + "\n";
		tmp += "是否需要发送Referer : " + sendReferer + "\n";
		tmp += "href : " + href + "\n";
		if (postFieldName != null)
			tmp += "postField属性名 : " + postFieldName + "\n";
		if (postFieldValue != null)
			tmp += "postField属性值 : " + postFieldValue + "\n";
		if (referer != null)
			tmp += "Referer = " + referer + "\n";
		
		return tmp;
	}

	/**
	 * @return Returns the referer.
	 */
	public final String getReferer() {
		return referer;
	}
}
