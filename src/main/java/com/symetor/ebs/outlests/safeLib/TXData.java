package com.symetor.ebs.outlests.safeLib;

import java.util.Map;

/**
 * 一个交易的定义: 交易码、说明、接口属性和参数表 (参数名 → URIParam).
 */
public class TXData {
	private String TXCode;
	private String Description;
	private String Type;
	private String Version;
	private String Method;
	private String Url;
	private String Charset;
	private String Format;
	private Map<String, URIParam> Parameters;

	public void setTXCode(String txCode) {
		TXCode = txCode;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public void setType(String type) {
		Type = type;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public void setMethod(String method) {
		Method = method;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public void setCharset(String charset) {
		Charset = charset;
	}
	public void setFormat(String format) {
		Format = format;
	}
	public void setParameters(Map<String, URIParam> parameters) {
		// Keeps the given map itself, not a copy, so later changes to it show through
		// getParameters.
		Parameters = parameters;
	}
	/** 参数表; 没有参数的交易为 null. */
	public Map<String, URIParam> getParameters() {
		return Parameters;
	}
}
