/*
 * Popup that shows two phone numbers; tapping either one starts a call to that number through the
 * given context. The constructor stores the array, initView binds indices 0 and 1 to two text
 * views with click handlers, and initPopupWindow sets full width, wrapped height, focus and a
 * white background. The array needs at least two entries, because both are read at construction.
 */
package com.evmeria.ccb.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeria.ccb.R;

/**
 * 显示电话 的PopupWindow
 */
public class PhonePopupWindow extends PopupWindow {

	private Context mContext;
	private View mView;

	private String[] phones; // 电话号码

	/**
	 * @param context
	 *            上下文
	 * @param phones
	 *            电话号码数组
	 */
	public PhonePopupWindow(Context context, String[] phones) {
		super(context);
		this.mContext = context;
		this.phones = phones;
		initView();
		initPopupWindow();
	}

	private void initView() {
		// 获取自定义布局文件popupwindow_phone.xml的视图
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popupwindow_phone, null);
		TextView textView1 = (TextView) mView.findViewById(R.id.textView1);
		TextView textView2 = (TextView) mView.findViewById(R.id.textView2);

		textView1.setText(phones[0]);
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, and it
				// needs the CALL_PHONE permission. The URI is "tel:" followed by the number
				// exactly as stored.
				Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phones[0]));
				// Starts from the stored context and leaves the popup open.
				mContext.startActivity(intent);
			}
		});

		textView2.setText(phones[1]);
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + phones[1]));
				mContext.startActivity(intent);
			}
		});
	}

	private void initPopupWindow() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The white drawable fills the window behind the inflated layout.
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		this.setBackgroundDrawable(dw);
	}

}
