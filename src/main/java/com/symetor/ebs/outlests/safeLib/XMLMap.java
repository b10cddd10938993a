/*
 * Builds a static table of twenty transaction definitions, keyed by transaction code, when the
 * class is loaded. Each entry is a TXData that fillData first gives shared defaults. Most entries
 * then get their own map of URIParam entries keyed by parameter name. getTxData hands the same map
 * instance to every caller. Within each entry the order of calls matters: fillData runs first, and
 * any later setFormat or setUrl replaces the default that fillData wrote.
 */
package com.symetor.ebs.outlests.safeLib;

import java.util.HashMap;
import java.util.Map;

public class XMLMap {
	/**
	 * Shared by every caller of getTxData. It is assigned by initTxData, so a second call to
	 * initTxData puts a fresh map here, and anyone still holding the earlier map keeps the old
	 * one.
	 */
	private static Map<String, TXData> txmap;
	static {
		// Runs once during class initialization, so txmap is already filled before any caller can
		// reach getTxData.
		initTxData();
	}

	/**
	 * Returns the live map, not a copy, so a put or remove by any caller changes what every later
	 * caller sees. The else branch rebuilds the whole table, but once the static block has run it
	 * is reached only if txmap has become null.
	 */
	public static Map<String, TXData> getTxData() {
		if (txmap != null) {
			return txmap;
		} else {
			return initTxData();
		}
	}

	/**
	 * Creates a new map and assigns it to txmap before filling it, then returns it. Each block
	 * below builds one TXData and stores it under a key equal to its TXCode. All twenty keys are
	 * distinct, so no put overwrites an earlier entry.
	 */
	private static Map<String, TXData> initTxData() {
		txmap = new HashMap<String, TXData>();
		TXData tx100119 = new TXData();
		tx100119.setTXCode("100119");
		tx100119.setDescription("获取接口访问权");
		fillData(tx100119);
		// This must stay after fillData. fillData writes JSON as the format, and this line
		// replaces it with HTML for this code only.
		tx100119.setFormat("HTML");
		// This is the only definition with no setParameters call, so its parameters are whatever
		// TXData holds by default. ZX5001 and ZX2005 differ: each gets an explicitly empty map.
		txmap.put("100119", tx100119);

		TXData txZX0012 = new TXData();
		txZX0012.setTXCode("ZX0012");
		txZX0012.setDescription("获取周边数据");
		fillData(txZX0012);
		// Every parameter map is keyed by the same string given as the URIParam's first argument.
		// When a parameter is renamed, the key and that argument have to change together.
		Map<String, URIParam> paramsZX0012 = new HashMap<String, URIParam>();
		paramsZX0012.put("X_COORDINATE", new URIParam("X_COORDINATE", "X坐标", "",
				"YES"));
		paramsZX0012.put("Y_COORDINATE", new URIParam("Y_COORDINATE", "Y坐标", "",
				"YES"));
		paramsZX0012
				.put("RADIUS", new URIParam("RADIUS", "距离", "", "YES"));
		paramsZX0012.put("NET_FLAG",
				new URIParam("NET_FLAG", "查找类型", "", "YES"));
		// The map is attached only after all of its entries are added. Later edits must still put
		// new parameters into this map before the txmap.put that follows.
		txZX0012.setParameters(paramsZX0012);
		txmap.put("ZX0012", txZX0012);

		TXData txZX0002 = new TXData();
		txZX0002.setTXCode("ZX0002");
		txZX0002.setDescription("获取指定网点详情");
		fillData(txZX0002);
		Map<String, URIParam> paramsZX0002 = new HashMap<String, URIParam>();
		paramsZX0002.put("NET_ID",
				new URIParam("NET_ID", "网点ID", "", "YES"));
		paramsZX0002.put("NET_FLAG",
				new URIParam("NET_FLAG", "网点类型", "", "YES"));
		txZX0002.setParameters(paramsZX0002);
		txmap.put("ZX0002", txZX0002);

		TXData  txZX0001 = new TXData();
		txZX0001.setTXCode("ZX0001");
		txZX0001.setDescription("网点与ATM列表查询");
		fillData(txZX0001);
		Map<String, URIParam> paramsZX0001 = new HashMap<String, URIParam>();
		paramsZX0001.put("AREA_NAME",
				new URIParam("AREA_NAME", "区域名称", "", "YES"));
		paramsZX0001.put("NET_KEYWORD", new URIParam("NET_KEYWORD", "网点名称关键字",
				"", "YES"));
		paramsZX0001.put("CURRENT_PAGE",
				new URIParam("CURRENT_PAGE", "当前页", "", "YES"));
		paramsZX0001
				.put("NET_FLAG", new URIParam("NET_FLAG", "网点类型", "", "YES"));
		txZX0001.setParameters(paramsZX0001);
		txmap.put("ZX0001", txZX0001);

		TXData txZX2001 = new TXData();
		txZX2001.setTXCode("ZX2001");
		txZX2001.setDescription("查询兴趣点附近周边网点列表");
		fillData(txZX2001);
		Map<String, URIParam> paramsZX2001 = new HashMap<String, URIParam>();
		paramsZX2001.put("POI_MAPID", new URIParam("POI_MAPID", "兴趣点空间图层",
				"", "YES"));
		paramsZX2001.put("POI_OBJID", new URIParam("POI_OBJID", "兴趣点ObjectID",
				"", "YES"));
		paramsZX2001.put("RADIUS", new URIParam("RADIUS", "半径", "", "YES"));
		paramsZX2001.put("NET_FLAG",
				new URIParam("NET_FLAG", "网点类型", "", "YES"));
		txZX2001.setParameters(paramsZX2001);
		txmap.put("ZX2001", txZX2001);

		TXData txZX0011 = new TXData();
		txZX0011.setTXCode("ZX0011");
		txZX0011.setDescription("查询网点坐标");
		fillData(txZX0011);
		Map<String, URIParam> paramsZX0011 = new HashMap<String, URIParam>();
		paramsZX0011.put("NET_ID",
				new URIParam("NET_ID", "网点ID", "", "YES"));
		paramsZX0011.put("NET_FLAG",
				new URIParam("NET_FLAG", "网点类型", "", "YES"));
		txZX0011.setParameters(paramsZX0011);
		txmap.put("ZX0011", txZX0011);

		TXData txZX0017 = new TXData();
		txZX0017.setTXCode("ZX0017");
		txZX0017.setDescription("网点排队查询");
		fillData(txZX0017);
		Map<String, URIParam> paramsZX0017 = new HashMap<String, URIParam>();
		paramsZX0017.put("BRANCH_NO",
				new URIParam("BRANCH_NO", "网点编号", "", "YES"));
		txZX0017.setParameters(paramsZX0017);
		txmap.put("ZX0017", txZX0017);

		TXData txZX5001 = new TXData();
		txZX5001.setTXCode("ZX5001");
		txZX5001.setDescription("省份查询");
		fillData(txZX5001);
		Map<String, URIParam> paramsZX5001 = new HashMap<String, URIParam>();
		// The parameter map is empty but not null, so code reading this entry gets a map with no
		// entries rather than TXData's default.
		txZX5001.setParameters(paramsZX5001);
		txmap.put("ZX5001", txZX5001);

		TXData txZX5002 = new TXData();
		txZX5002.setTXCode("ZX5002");
		txZX5002.setDescription("城市查询");
		fillData(txZX5002);
		Map<String, URIParam> paramsZX5002 = new HashMap<String, URIParam>();
		paramsZX5002.put("REGION_CODE", new URIParam("REGION_CODE", "省份代码",
				"", "YES"));
		txZX5002.setParameters(paramsZX5002);
		txmap.put("ZX5002", txZX5002);

		TXData txZXC003 = new TXData();
		txZXC003.setTXCode("ZXC003");
		txZXC003.setDescription("远程取号网点查询请求");
		fillData(txZXC003);
		Map<String, URIParam> paramsZXC003 = new HashMap<String, URIParam>();
		// SYSTEM is built with a non-empty third argument and the flag NO. The other entries in
		// this map pass an empty string and YES.
		paramsZXC003.put("SYSTEM", new URIParam("SYSTEM", "系统类型", "0060",
				"NO"));
		paramsZXC003.put("BRANCH_NO", new URIParam("BRANCH_NO", "网点编号", "",
				"YES"));
		txZXC003.setParameters(paramsZXC003);
		txmap.put("ZXC003", txZXC003);

		TXData txZXC004 = new TXData();
		txZXC004.setTXCode("ZXC004");
		txZXC004.setDescription("实时取号请求");
		fillData(txZXC004);
		Map<String, URIParam> paramsZXC004 = new HashMap<String, URIParam>();
		paramsZXC004.put("SYSTEM", new URIParam("SYSTEM", "系统类型", "0060",
				"NO"));
		paramsZXC004.put("BRANCH_NO", new URIParam("BRANCH_NO", "网点机构号", "",
				"YES"));
		paramsZXC004.put("CUST_TYPE", new URIParam("CUST_TYPE", "客户身份", "",
				"YES"));
		paramsZXC004.put("PHONE_NO", new URIParam("PHONE_NO", "手机号码", "",
				"YES"));
		paramsZXC004.put("BUSI_TYPE", new URIParam("BUSI_TYPE", "业务类型", "",
				"YES"));
		paramsZXC004.put("M_TIME", new URIParam("M_TIME", "服务器时间", "", "YES"));
		// M_SIGN's third argument is an ampersand-joined list of names rather than a plain value.
		// TXCODE in it is not a key of this map, while the other names refer to fields set above.
		// HIDDEN is a third flag value in use besides YES and NO.
		paramsZXC004.put("M_SIGN", new URIParam("M_SIGN", "加密签名",
				"TXCODE&M_TIME&cust_type&phone_no&busi_type", "HIDDEN"));
		txZXC004.setParameters(paramsZXC004);
		txmap.put("ZXC004", txZXC004);

		TXData txZX2003 = new TXData();
		txZX2003.setTXCode("ZX2003");
		txZX2003.setDescription("网点预约资源查询");
		fillData(txZX2003);
		Map<String, URIParam> paramsZX2003 = new HashMap<String, URIParam>();
		paramsZX2003.put("SYSTEM", new URIParam("SYSTEM", "系统类型", "0060",
				"NO"));
		paramsZX2003.put("BRANCH_NO", new URIParam("BRANCH_NO", "网点机构号", "",
				"YES"));
		txZX2003.setParameters(paramsZX2003);
		txmap.put("ZX2003", txZX2003);

		TXData txZX2002 = new TXData();
		txZX2002.setTXCode("ZX2002");
		txZX2002.setDescription("网点预约取号");
		fillData(txZX2002);
		Map<String, URIParam> paramsZX2002 = new HashMap<String, URIParam>();
		paramsZX2002.put("CUST_TYPE", new URIParam("CUST_TYPE", "客户身份", "",
				"YES"));
		paramsZX2002.put("BUSI_TYPE", new URIParam("BUSI_TYPE", "业务类型", "",
				"YES"));
		paramsZX2002.put("PHONE_NO", new URIParam("PHONE_NO", "手机号码", "",
				"YES"));
		paramsZX2002.put("BUSI_DATE", new URIParam("BUSI_DATE", "预约日期", "",
				"YES"));
		paramsZX2002.put("BUSI_END_TIME", new URIParam("BUSI_END_TIME", "结束时间",
				"", "YES"));
		paramsZX2002.put("SYSTEM", new URIParam("SYSTEM", "系统类型", "0060",
				"NO"));
		paramsZX2002.put("BRANCH_NO", new URIParam("BRANCH_NO", "网点机构号", "",
				"YES"));
		// BRANCH_NAME is flagged NO and, unlike SYSTEM, has an empty third argument.
		paramsZX2002.put("BRANCH_NAME", new URIParam("BRANCH_NAME", "机构名", "",
				"NO"));
		paramsZX2002.put("M_TIME", new URIParam("M_TIME", "服务器时间", "", "YES"));
		// This list names only three items, far fewer than the ten parameters in this map. Adding
		// a parameter here does not add it to the list.
		paramsZX2002.put("M_SIGN", new URIParam("M_SIGN", "加密签名",
				"TXCODE&PHONE_NO&M_TIME", "HIDDEN"));
		txZX2002.setParameters(paramsZX2002);
		txmap.put("ZX2002", txZX2002);
		
		TXData txZX2005 = new TXData();
		txZX2005.setTXCode("ZX2005");
		txZX2005.setDescription("获取服务器时间");
		fillData(txZX2005);
		Map<String, URIParam> paramsZX2005 = new HashMap<String, URIParam>();
		// This is the second definition with an empty, non-null parameter map.
		txZX2005.setParameters(paramsZX2005);
		txmap.put("ZX2005", txZX2005);

		TXData txZX4104 = new TXData();
		txZX4104.setTXCode("ZX4104");
		txZX4104.setDescription("(vip取号)验证账号和手机后四位");
		fillData(txZX4104);
		Map<String, URIParam> paramsZX4104 = new HashMap<String, URIParam>();
		paramsZX4104.put("ACCNO", new URIParam("ACCNO", "账号（具体按照上送的账号规则）", "",
				"YES"));
		paramsZX4104.put("PHONEFOUR", new URIParam("PHONEFOUR", "手机后四位", "",
				"YES"));
		// The description of this parameter itself gives the values it documents, 1 and 0.
		paramsZX4104.put("SEND_SMS", new URIParam("SEND_SMS",
				"是否发送短信标志（1为是，0为否）", "", "YES"));
		paramsZX4104.put("DEVICE_ID", new URIParam("DEVICE_ID", "手机唯一串", "",
				"YES"));
		paramsZX4104.put("M_TIME", new URIParam("M_TIME", "服务器时间", "", "YES"));
		// The list repeats the order of the entries above, after TXCODE and M_TIME. Adding or
		// renaming a parameter means editing this string by hand.
		paramsZX4104.put("M_SIGN", new URIParam("M_SIGN", "加密签名",
				"TXCODE&M_TIME&ACCNO&PHONEFOUR&SEND_SMS&DEVICE_ID", "HIDDEN"));
		txZX4104.setParameters(paramsZX4104);
		txmap.put("ZX4104", txZX4104);

		TXData txZX9002 = new TXData();
		txZX9002.setTXCode("ZX9002");
		txZX9002.setDescription("(vip取号)校验手机验证码是否正确");
		fillData(txZX9002);
		// setUrl runs after fillData, so it replaces the shared default endpoint for this code.
		// Moving it above fillData would quietly bring back the default.
		txZX9002
				.setUrl("https://portal.bank.example/tran/WCCMainB1L1?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainB1L1&isAjaxRequest=true");
		Map<String, URIParam> paramsZX9002 = new HashMap<String, URIParam>();
		paramsZX9002.put("DEVICE_ID", new URIParam("DEVICE_ID", "手机唯一串", "",
				"YES"));
		paramsZX9002.put("PHONE_NO", new URIParam("PHONE_NO", "手机号码", "", "YES"));
		paramsZX9002.put("APP_NO", new URIParam("APP_NO", "账号", "", "YES"));
		paramsZX9002.put("CHECKCODE", new URIParam("CHECKCODE", "短信验证码", "",
				"YES"));
		paramsZX9002.put("SMSID", new URIParam("SMSID", "短信流水号", "", "YES"));
		paramsZX9002.put("APP_ID", new URIParam("APP_ID",
				"客户端标示（01表示网点导航，02表示悦生活）", "", "YES"));
		paramsZX9002.put("APP_OS",
				new URIParam("APP_OS", "客户端系统（11表示IOS,12 表示android）", "",
						"YES"));
		paramsZX9002.put("APP_VERSION",
				new URIParam("APP_VERSION", "客户端版本号", "", "YES"));
		paramsZX9002.put("M_TIME", new URIParam("M_TIME", "服务器时间", "", "YES"));
		// This list is the longest in the table with a flag-YES field in every slot after TXCODE
		// and M_TIME. CHECKCODE is the one YES entry of this map that is left out of it.
		paramsZX9002.put(
				"M_SIGN",
				new URIParam(
						"M_SIGN",
						"加密签名",
						"TXCODE&M_TIME&PHONE_NO&SMSID&DEVICE_ID&APP_NO&APP_ID&APP_OS&APP_VERSION",
						"HIDDEN"));
		txZX9002.setParameters(paramsZX9002);
		txmap.put("ZX9002", txZX9002);

		TXData txZX0009 = new TXData();
		txZX0009.setTXCode("ZX0009");
		txZX0009.setDescription("查询实时取号排队");
		fillData(txZX0009);
		// This has the same override as ZX9002 and needs the same ordering after fillData.
		txZX0009
				.setUrl("https://portal.bank.example/tran/WCCMainB1L1?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainB1L1&isAjaxRequest=true");
		Map<String, URIParam> paramsZX0009 = new HashMap<String, URIParam>();
		paramsZX0009.put("SYSTEM", new URIParam("SYSTEM", "系统标识", "0060",
				"NO"));
		paramsZX0009.put("PHONE_NO", new URIParam("PHONE_NO", "手机号码", "",
				"YES"));
		paramsZX0009.put("BRANCH_NO", new URIParam("BRANCH_NO", "网点机构号", "",
				"YES"));
		paramsZX0009.put("TICKET_NO", new URIParam("TICKET_NO", "票号", "", "NO"));
		// CUST_TYPE is the only entry in this map flagged YES that also has a non-empty third
		// argument, 1. The same pairing appears in ZX0010.
		paramsZX0009.put("CUST_TYPE", new URIParam("CUST_TYPE", "客户身份", "1",
				"YES"));
		paramsZX0009.put("IDENTITY_NO",
				new URIParam("IDENTITY_NO", "身份证", "", "NO"));
		paramsZX0009.put("ACCT_NO", new URIParam("ACCT_NO", "账号", "", "NO"));
		paramsZX0009.put("VERIF_CODE",
				new URIParam("VERIF_CODE", "验证码", "", "YES"));
		paramsZX0009.put("M_TIME", new URIParam("M_TIME", "服务器时间", "", "YES"));
		// The list names TICKET_NO, IDENTITY_NO and ACCT_NO, which are flagged NO above. Both NO
		// and YES fields feed into it.
		paramsZX0009.put("M_SIGN", new URIParam("M_SIGN", "加密签名",
				"TXCODE&PHONE_NO&BRANCH_NO&TICKET_NO&CUST_TYPE&IDENTITY_NO&ACCT_NO&M_TIME",
				"HIDDEN"));
		txZX0009.setParameters(paramsZX0009);
		txmap.put("ZX0009", txZX0009);

		TXData txZX0010 = new TXData();
		txZX0010.setTXCode("ZX0010");
		txZX0010.setDescription("查询预约取号");
		fillData(txZX0010);
		// This is the third endpoint override, again placed after fillData so that it takes
		// effect.
		txZX0010
				.setUrl("https://portal.bank.example/tran/WCCMainB1L1?CCB_IBSVersion=V5&SERVLET_NAME=WCCMainB1L1&isAjaxRequest=true");
		Map<String, URIParam> paramsZX0010 = new HashMap<String, URIParam>();
		paramsZX0010.put("SYSTEM", new URIParam("SYSTEM", "系统标识", "0060",
				"NO"));
		paramsZX0010.put("PHONE_NO", new URIParam("PHONE_NO", "手机号码", "",
				"YES"));
		paramsZX0010.put("BRANCH_NO", new URIParam("BRANCH_NO", "网点机构号", "",
				"YES"));
		paramsZX0010.put("TICKET_NO", new URIParam("TICKET_NO", "票号", "", "NO"));
		paramsZX0010.put("CUST_TYPE", new URIParam("CUST_TYPE", "客户身份", "1",
				"YES"));
		paramsZX0010.put("IDENTITY_NO",
				new URIParam("IDENTITY_NO", "身份证", "", "NO"));
		paramsZX0010.put("ACCT_NO", new URIParam("ACCT_NO", "账号", "", "NO"));
		paramsZX0010.put("BUSI_DATE",
				new URIParam("BUSI_DATE", "预约日期", "", "YES"));
		paramsZX0010.put("VERIF_CODE",
				new URIParam("VERIF_CODE", "验证码", "", "YES"));
		paramsZX0010.put("M_TIME", new URIParam("M_TIME", "服务器时间", "", "YES"));
		// Unlike ZX0009, this list includes SYSTEM, BUSI_DATE and VERIF_CODE. Changing any of
		// those entries also means checking this string.
		paramsZX0010
				.put("M_SIGN",
						new URIParam(
								"M_SIGN",
								"加密签名",
								"TXCODE&M_TIME&SYSTEM&PHONE_NO&BRANCH_NO&TICKET_NO&CUST_TYPE&IDENTITY_NO&ACCT_NO&BUSI_DATE&VERIF_CODE",
								"HIDDEN"));
		txZX0010.setParameters(paramsZX0010);
		txmap.put("ZX0010", txZX0010);

		TXData txZX5003 = new TXData();
		txZX5003.setTXCode("ZX5003");
		txZX5003.setDescription("区域查询");
		fillData(txZX5003);
		Map<String, URIParam> paramsZX5003 = new HashMap<String, URIParam>();
		// The key REGION_CODE is the same as in ZX5002 but with a different description. Each
		// definition owns its own URIParam instances, so editing one does not change the other.
		paramsZX5003.put("REGION_CODE", new URIParam("REGION_CODE", "城市代码",
				"", "YES"));
		txZX5003.setParameters(paramsZX5003);
		txmap.put("ZX5003", txZX5003);

		TXData txZX2000 = new TXData();
		txZX2000.setTXCode("ZX2000");
		txZX2000.setDescription("查询兴趣点列表");
		fillData(txZX2000);
		Map<String, URIParam> paramsZX2000 = new HashMap<String, URIParam>();
		paramsZX2000
				.put("AREA_NAME", new URIParam("AREA_NAME", "区域名称", "", "YES"));
		paramsZX2000.put("AREA_KEYWORD", new URIParam("AREA_KEYWORD",
				"地点名称关键字(地址或周边环境名称)", "", "YES"));
		paramsZX2000.put("CURRENT_PAGE",
				new URIParam("CURRENT_PAGE", "当前页", "", "YES"));
		txZX2000.setParameters(paramsZX2000);
		txmap.put("ZX2000", txZX2000);

		// Returns the same instance just stored in txmap, which is what the else branch of
		// getTxData relies on.
		return txmap;
	}

	/**
	 * Writes the six defaults that every definition starts from. A null argument is ignored rather
	 * than rejected. Every call site in this class passes a newly created TXData, so the null
	 * check never skips work here.
	 */
	private static void fillData(TXData data) {
		if (data != null) {
			data.setType("CTP");
			data.setVersion("1.0");
			data.setMethod("GET");
			// This is the default endpoint for every code except ZX9002, ZX0009 and ZX0010, which
			// replace it after this method returns.
			data.setUrl("https://portal.bank.example/tran/WCCMainPlatV5?CCB_IBSVersion=V5&isAjaxRequest=true&SERVLET_NAME=WCCMainPlatV5");
			data.setCharset("UTF8");
			data.setFormat("JSON");
		}
	}
}
