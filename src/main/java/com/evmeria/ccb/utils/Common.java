package com.evmeria.ccb.utils;

import com.evmeria.ccb.R;

public class Common {

	public final static String FILE_NAME_HOME = "home.idx";
	public final static String FILE_NAME_HOME_IMAGE = "homeimage.idx";
	public final static String FILE_PATH_HOME = "/ccb/homedata/";
	
	/**
	 * Parallel to HOME_IMAGES: entry i here is the label for the icon at index i there, so both
	 * arrays must keep the same order and length (18).
	 */
	public final static String[] HOME_NAMES = {
		"手机填单",
		"取现预约",
		"外汇预约",
		"黄金预约",
		"业务预约",
		"短信金融",
		"客户经理",
		"特惠商户",
		"汽车分期",
		"养生信息",
		"教育服务",
		"洗车网点",
		"信用卡",
		"生活缴费",
		"电影票",
		"现金分期",
		"最新资讯",
		"添加按钮",
	};

	public final static int[] HOME_IMAGES = {
		R.drawable.icon_sjtd,
		R.drawable.icon_qxyy,
		R.drawable.icon_whyy,
		R.drawable.icon_hjyy,
		R.drawable.icon_ywyy,
		R.drawable.icon_dxjr,
		R.drawable.icon_khjl,
		R.drawable.icon_thsh,
		R.drawable.icon_qcfq,
		R.drawable.icon_ys,
		R.drawable.icon_jy,
		R.drawable.icon_xc,
		R.drawable.icon_xyk,
		R.drawable.icon_shjf,
		R.drawable.icon_dyp,
		R.drawable.icon_xjfq,
		R.drawable.icon_zx,
		R.drawable.icon_tj
	};
	
	/**
	 * Parallel to GENDER_NAME by index: "M" pairs with the first name and "F" with the second.
	 */
	public final static String[] GENDER_CODE = {"M", "F"};
	public final static String[] GENDER_NAME = {"男性", "女性"};
}
