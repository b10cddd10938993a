/*
 * Full-screen, non-focusable popup holding a progress layout with a title line. The constructor
 * stores the title, initView shows it in the layout's text view, and setTextTitle can change that
 * text later.
 */
package com.evmeria.ccb.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmeria.ccb.R;

/**
 * 带有ProgressBar的Popup Window
 * 
 */
public class ProgressBarPopupWindow extends PopupWindow {

	private Context mContext;
	private View mView;
	private String mTitle;
	TextView mTextView;

	public void setTextTitle(String string) {
		// Updates the text view that initView found, so the title can change while the popup is
		// showing.
		mTextView.setText(string);
	}

	public ProgressBarPopupWindow(Context context, String string) {
		super(context);
		this.mContext = context;
		mTitle = string;

		initView();
		initPopupWindow();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popupwindow_progress, null);
		mTextView = (TextView) mView.findViewById(R.id.textView);
		mTextView.setText(mTitle);
	}

	private void initPopupWindow() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// Not focusable, so key events such as Back still go to the window underneath rather than
		// to this popup.
		this.setFocusable(false);
		// A transparent background over the whole screen, so only the inflated progress layout is
		// visible.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
	}

}
