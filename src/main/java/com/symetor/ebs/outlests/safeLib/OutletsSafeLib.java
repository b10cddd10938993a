/*
 * Builds an encrypted POST request string from a parameter map. addRequestURL takes TXCODE out of
 * the map. getRequestURLParam checks the remaining keys against the XMLMap definition for that
 * code and replaces the M_SIGN value with the encrypted join of the fields it lists. The native
 * getRequestURL then combines that chain with the package name and signing certificate. Errors
 * come back as strings starting with "ERROR".
 */
package com.symetor.ebs.outlests.safeLib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @function 为POST提交的URI进行加密
 *
 */
public class OutletsSafeLib {

	private String TAG = "OutletsSafeLib";
	/**
	 * ERROR_1: no definition or null map. ERROR_2: required values missing, followed by their
	 * names. ERROR_3: parameter count mismatch.
	 */
	private static String ERROR1 = "ERROR_1";
	private static String ERROR2 = "ERROR_2";
	private static String ERROR3 = "ERROR_3";
	/**
	 * @function 获取签名
	 * @param packagename 包名
	 * @return 签名
	 */
	public String getSign(Context context,String packagename)
	{
		PackageManager mPackageManager = context.getPackageManager();
		List<PackageInfo> apps = mPackageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> it = apps.iterator();
		while (it.hasNext()) {
			PackageInfo p = it.next();
			String pkgname = p.packageName;
			if(pkgname.equals(packagename))
			{
				String sign = p.signatures[0].toCharsString();
				return sign;
			}
		}
		return null;
	}

	/**
	 * @function 校验URI请求参数并对签名字段列表中的参数加密，最终返回参数链
	 * （TXCODE=...&...），若错误（如请求参数不完整）则返回字符串"ERROR_" + 错误号
	 * @param txcode 交易码
	 * @param requestParams 请求参数（不包含TXCODE）
	 * @param context 应用程序上下文
	 * @return 加密后的参数串
	 */
	private String getRequestURLParam(String txcode,Map<String,String> requestParams,Context context){

		TXData txdata = XMLMap.getTxData().get(txcode);
		StringBuffer strbuff = new StringBuffer();
		// The chain starts as "TXCODE=<code>&"; the trailing "&" is trimmed before every
		// successful return.
		strbuff.append("TXCODE").append("=").append(txcode).append("&");
		if(txdata == null) return ERROR1;
		//签名参数
		String signParam = null;
		//请求参数不完整
		StringBuffer occurNullParam = new StringBuffer();
		boolean occurNull = false;
		Map<String,URIParam> params = txdata.getParameters();
		if(params == null)
		{
			// With no parameter definitions, the result is just "TXCODE=<code>".
			strbuff.deleteCharAt(strbuff.length() - 1);
			return strbuff.toString();
		}
		Iterator<Map.Entry<String,URIParam>> iterator = params.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String,URIParam> entry = iterator.next();
			//如果是request参数
			if("YES".equalsIgnoreCase(entry.getValue().getRequiredFields()))
			{
				//请求对应的字段为空或者不存在
				String val = requestParams.get(entry.getKey());
				// A required key is tried as given, then in lower case. Each missing name is
				// appended after a backslash, so missing ACC and PWD give "ERROR_2\ACC\PWD".
				if(val == null || "".equals(val))
				{	
					//将key值改为小写
					val = requestParams.get(entry.getKey().toLowerCase());
					//小写
					if(val == null || "".equals(val))
					{
						occurNullParam.append("\\" + entry.getKey());
						occurNull = true;
					}
				}
			}else if("HIDDEN".equalsIgnoreCase(entry.getValue().getRequiredFields()) && "M_SIGN".equalsIgnoreCase(entry.getKey()))
			{
				// For the hidden M_SIGN entry, the request value is the list of field names joined
				// by "&".
				String val = requestParams.get(entry.getKey());
				if(val != null && ! "".equals(val))
				{
					signParam = requestParams.get(entry.getKey());
				}
			}
		}
		StringBuffer signBuff = null;
		//获得加密串
		if(signParam != null && !"".equals(signParam))
		{
			// For the list "TXCODE&AMT" with AMT=5 and code T1, this builds "TXCODE=T1&AMT=5".
			// TXCODE is substituted because it was removed from the map, and a name absent from
			// the map appends "null".
			String[] param = signParam.split("&");
			signBuff = new StringBuffer();
			for(int i = 0,len = param.length;i < len;i++)
			{
				String val = requestParams.get(param[i]);
				if("TXCODE".equalsIgnoreCase(param[i]))
					val = txcode;
				signBuff.append(param[i] + "=" + val);
				if(i != len - 1)
					signBuff.append("&");
			}
		}
		String sign = null;
		//签名字段不为空
		if(!("".equals(signBuff)) && signBuff != null){
			// The signed string is encrypted even when missing parameters later make the method
			// return an error.
			sign = secString(signBuff.toString(), context);
		}
		//组装URI
		if(occurNull)
			return ERROR2 + occurNullParam.toString();
		/*請求參數個數為0*/
		if(params.keySet().size() == 0)
		{
			strbuff.deleteCharAt(strbuff.length() - 1);
			return strbuff.toString();
		}
		// Only the counts are compared: one extra or one fewer request key gives ERROR_3, and the
		// key names are not matched.
		if(params.keySet().size() != requestParams.keySet().size())
			return ERROR3;
		// Output order follows requestParams' iteration order. M_SIGN's value becomes the
		// encrypted sign, which is null when there was no field list.
		Iterator<String> iterator2 = requestParams.keySet().iterator();
		while(iterator2.hasNext())
		{
			String key = iterator2.next();
			String value = requestParams.get(key);
			if("M_SIGN".equalsIgnoreCase(key)){
				value = sign;
			}
			strbuff.append(key + "=" + value+ "&");
		}
		if(strbuff.length() > 0)
			strbuff.deleteCharAt(strbuff.length() - 1);
		return strbuff.toString();

	}

	/**
	 * @function 对URI参数加密
	 * @param str 待加密字符串
	 * @param context 应用程序上下文
	 * @return 加密后的字符串
	 */
	private String secString(String str,Context context)
	{
		return SecUtil.encrypt(str,context);
	}

	private native String getRequestURL(String param,String packagename,String sign);

	/**
	 * @function 对POST提交的URL进行加密处理
	 * @param context 应用程序上下文
	 * @param requestParam 请求参数（包含txcode）
	 * @return 加密后的URI,如果参数存在错误会返回error前缀错误串
	 */
	public String addRequestURL(Context context, Map<String,String> requestParam)
	{
		// A null map returns ERROR_1 before anything else.
		if(requestParam == null)
			return ERROR1; 
		String txcode = null;
		// Removes the first key equal to TXCODE ignoring case, then the exact key as well, so the
		// map that goes on holds only request parameters.
		Iterator<Map.Entry<String,String>> iterator = requestParam.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String,String> entry = iterator.next();
			if("TXCODE".equalsIgnoreCase(entry.getKey()))
			{
				txcode = entry.getValue();
				iterator.remove();
				break;
			}
		}
		requestParam.remove("TXCODE");
		/*txcode择取出后，此时request中包含的是request参数*/
		String paramChain = getRequestURLParam(txcode, requestParam, context);
		// Error strings are returned without calling the native method.
		if(paramChain.startsWith("ERROR"))
			return paramChain;
		String pkgNmStr = context.getPackageName();
		String sign = getSign(context, pkgNmStr);
		return getRequestURL(paramChain, pkgNmStr, sign);
	}
	static{
		// Loads the native library when the class is initialised, before getRequestURL can be
		// called.
		System.loadLibrary("getRequestURL");
	}
}
