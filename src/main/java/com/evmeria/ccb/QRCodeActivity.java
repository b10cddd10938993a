/*
 * Shows text passed in the launching intent as one or more QR code images, stacked in a vertical
 * layout. onCreate reads the screen metrics and the business title. splitStr then measures the
 * text in UTF-8 bytes, picks the image count, has makeHead build a shared prefix and cuts the text
 * into chunks. createImageView renders each prefixed chunk at two thirds of the screen width, with
 * a numbered caption above it.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.evmeria.ccb.utils.EncodingHandler;
import com.evmeria.ccb.utils.SplitChinese;
import com.evmeria.ccb.widget.TitleBar;

import java.io.UnsupportedEncodingException;

public class QRCodeActivity extends BaseActivity {
	LinearLayout mLinearLayout;
	private TitleBar mTitleBar;
	private int byteSize = 0; //数据的UTF-8字节长度
	private int mCount = 0; //二维码分割数量
	private String mTitle = ""; //业务名字
	private String[] mHead, mCodes; //数据前缀，切割的数据
	private float density; //屏幕密度
	private int widthPx; //屏幕宽度
	private ImageView[] mImageViews;
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * An entry's position here, counted from 1, is the business number written into every chunk's
	 * prefix; the title extra must equal one entry exactly.
	 */
	private final String[] TEXT_LIST_ITEM = {"个人开户与电子银行申请", "私人银行卡申请","个人同城转账/异地汇款","龙卡信用卡申请", "个人特殊业务申请",
			                                "理财卡申请","个人挂失业务申请","公积金住房消费提取"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		// Runs first because createImageView takes bitmap size and margins from widthPx and
		// density.
		screenInformation();
		Intent intent = getIntent();
		// Must be set before initTitleBar and splitStr, since makeHead matches it against
		// TEXT_LIST_ITEM.
		mTitle=intent.getStringExtra("title");
		initTitleBar();
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_qrcode);
		try {
			String code = intent.getStringExtra("data");
			// splitStr must finish before createImageView, which reads mCount and mCodes.
			splitStr(code);
			createImageView();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		TextView textView = (TextView) findViewById(R.id.textView_count);
		// mCount is set in splitStr, so the count is shown even when image creation fails.
		textView.setText("共生成"+mCount+"张二维码图片,如下:");
	}
	//生成数据前缀,总数+选择的业务
	private void makeHead() {
		mHead = new String[mCount];
		// Every index gets the same prefix, since it depends only on the count and the title.
		for(int i = 0;i<mCount;i++){
			for(int j = 0;j<TEXT_LIST_ITEM.length;j++){
				if(mTitle.equals(TEXT_LIST_ITEM[j])){
					// Two-digit count plus four-digit item number, e.g. 3 images for 理财卡申请, the
					// sixth entry, gives 030006; if no entry matches, the element stays null.
					mHead[i] = String.format("%02d", mCount)+String.format("%04d", j+1);
					System.out.println(mHead);
				}
			}
		}
	}
	//生成二维码图片
	private void createImageView() throws WriterException {
		mImageViews = new ImageView[mCount];
		for (int i = 0; i < mCount; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLinearLayout.setGravity(Gravity.CENTER);
			// A negative top margin of 10 dp, converted to pixels with density, pulls each image
			// up toward its caption.
			params.setMargins(0, (int) (-10 * density), 0, 0);
			imageView.setLayoutParams(params);
			// Square edge is two thirds of the screen width, e.g. 720 px on a 1080 px screen; a
			// WriterException here ends the loop, and views already added stay.
			Bitmap bitmap = EncodingHandler.createQRCode(mCodes[i], widthPx*2/3);
			TextView textView = new TextView(this);
			textView.setTextSize(15);
			textView.setText("第"+(i+1)+"张");
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			mImageViews[i] = imageView;
			mImageViews[i].setImageBitmap(bitmap);
			// The caption is added before its image, so each 第n张 label sits above its code.
			mLinearLayout.addView(textView);
			mLinearLayout.addView(mImageViews[i]);
		}
	}

	//	 切割数据，每个二维码690字节
	private void splitStr(String str) {
		try {
			byteSize = str.getBytes("UTF-8").length;
			System.out.println("length=="+byteSize);
			// One more chunk than whole 690-byte blocks: 1500 bytes gives 3, and exactly 690 bytes
			// gives 2.
			mCount = byteSize / 690 + 1;
			makeHead();
			mCodes = new String[mCount];
			System.out.println(byteSize+","+str.length());
			int size = 0;
			for (int i = 0; i < mCount; i++) {
				// The test does not depend on i, so with several chunks every pass takes this
				// branch, and with one chunk only the else branch runs.
				if (mCount-1 != 0) {// 判断截一次还是多次 
					// Byte budget is the remaining bytes over the remaining chunks, e.g. 1500
					// bytes in 3 chunks asks for 500, then what is left over 2, and the last chunk
					// gets all the rest.
					mCodes[i] = SplitChinese.splitString(str, byteSize/(mCount-i));
					// The byte count and the string are advanced by what the chunk actually took,
					// so later budgets follow the real cut.
					byteSize -= mCodes[i].getBytes("UTF-8").length;
					size += mCodes[i].length(); 
					str = str.substring(mCodes[i].length());
					// Final payload is a two-digit sequence number, then the shared prefix, then
					// the text, e.g. 02 + 030006 + chunk.
					mCodes[i] = String.format("%02d",i + 1) +mHead[i]+ mCodes[i];
					System.out.println(mCodes[i]);
				} else {
					// size is still 0 here, so the single chunk is the whole text.
					mCodes[i] = str.substring(size);
					mCodes[i] = String.format("%02d",i + 1) +mHead[i]+ mCodes[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	// 屏幕信息
	private void screenInformation() {
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		widthPx = dm.widthPixels;
		System.out.println(dm.widthPixels+",,"+dm.xdpi);
	}
	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titleBar_qrcode);
		mTitleBar.setTextTitle(mTitle+"二维码");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			@Override
			public void onClick() {
			}
		});
	}

}
