/*
 * A title bar that inflates widget_title_bar into itself and holds its left image button, title
 * text and option button. Clicks on the two buttons are passed to optional listeners that can be
 * set at any time after construction. The left button always starts invisible, and the option
 * button starts invisible unless isShow is true. setLeftImageButton, setOptionSrc and
 * setOptionText make their button visible again. The one- and two-argument constructors start with
 * no title and a hidden option button.
 */
package com.evmeria.ccb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeria.ccb.R;

/**
 * <dl>
 * <dt>TitleBar</dt>
 * <dd>Description:封装回退按钮和名称，可以根据需要隐藏回退按钮，并可在此基础上添加选项按钮 </dd>
 * </dl>
 * 
 */
public class TitleBar extends RelativeLayout {

    /**
     * 点击选项按钮监听器
     */
    public interface OnOptionClickListener {

        public void onClick();
    }

    /**
     * 点击后退按钮监听器
     */
    public interface OnLeftClickListener {

        public void onClick();
    }

    private Button mButtonOption;
    private ImageButton mImageButtonLeft;
    private TextView mTextViewTitle;
    private Context mContext;
    private OnOptionClickListener mOnOptionClickListener = null;
    private OnLeftClickListener mOnLeftClickListener = null;
    /**
     * Applied to the inflated view only once, inside initView, which every constructor calls;
     * later calls to setLayoutHeight or setLayoutWidth only change these stored values.
     */
    private int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public TitleBar(Context context) {
        super(context);
        this.mContext = context;
        initView(null, null, false);
    }

    /**
     * Used when the bar is declared in layout XML; the title starts null, so callers set it with
     * setTextTitle.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(null, null, false);
    }

    /**
     * 创建标题栏
     * 
     * @param title 标题
     * @param isShow 是否显示选项按钮
     */
    public TitleBar(Context context, String back, String title, boolean isShow) {
        super(context);
        this.mContext = context;
        initView(back, title, isShow);
    }

    private void initView(String back, String title, boolean isShow) {
        // In the layout editor preview it returns before inflating, which leaves the child view
        // fields null.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // With attachToRoot true the children are added to this layout, and the returned view is
        // this TitleBar itself. The layout params set next therefore apply to the bar.
        View view = layoutInflater.inflate(R.layout.widget_title_bar, this, true);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(mLayoutWidth,
                mLayoutHeight);
        view.setLayoutParams(rlParams);
        mButtonOption = (Button) view.findViewById(R.id.button_title_bar_option);
        mImageButtonLeft = (ImageButton) view.findViewById(R.id.imageButton_title_bar_left);
        mTextViewTitle = (TextView) view.findViewById(R.id.textView_title_bar_name);
        if (!isInEditMode()) {
            mButtonOption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still
                    // takes effect; if none is set, the click is ignored.
                    if (mOnOptionClickListener != null) {
                        mOnOptionClickListener.onClick();
                    }
                }
            });
            mImageButtonLeft.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnLeftClickListener != null) {
                        mOnLeftClickListener.onClick();
                    }
                }
            });

            // INVISIBLE keeps a hidden button's space in the layout.
            if (!isShow) {
                mButtonOption.setVisibility(View.INVISIBLE);
            }
            mImageButtonLeft.setVisibility(View.INVISIBLE);
            // 设置标题
            setTextTitle(title);
        }
    }

    /**
     * 设置布局高度
     * 
     * @param height
     */
    public void setLayoutHeight(int height) {
        mLayoutHeight = height;
    }

    /**
     * 设置布局宽度
     * 
     * @param width
     */
    public void setLayoutWidth(int width) {
        mLayoutWidth = width;
    }

    /**
     * 设置标题
     * 
     * @param s
     */
    public void setTextTitle(String s) {
        mTextViewTitle.setText(s);
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return mTextViewTitle.getText().toString();
    }

    /**
     * 设置选项按钮的背景并显示
     * 
     * @param resid
     */
    public void setOptionSrc(int resid) {
        mButtonOption.setVisibility(View.VISIBLE);
        mButtonOption.setBackgroundResource(resid);
    }

    /**
     * 设置选项按钮显示文本并显示
     * 
     * @param s
     */
    public void setOptionText(String s) {
        mButtonOption.setVisibility(View.VISIBLE);
        mButtonOption.setText(s);
    }

    /**
     * 设置左边按钮的图片并显示
     * 
     * @param resid
     */
    public void setLeftImageButton(int resid) {
        mImageButtonLeft.setVisibility(View.VISIBLE);
        mImageButtonLeft.setImageResource(resid);
    }

    /**
     * 设置左边按钮是否显示
     * 
     * @param flag true显示，false隐藏
     */
    public void setLeftImageButtonShow(boolean flag) {
        if (!flag) {
            mImageButtonLeft.setVisibility(View.INVISIBLE);
        }
        else {
            mImageButtonLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取左边ImageButton
     * 
     * @return
     */
    public View getBackButton() {
        return mImageButtonLeft;
    }

    /**
     * 获取选项按钮，未显示时返回null
     * 
     * @return
     */
    public View getOptionButton() {
        // Any visibility other than VISIBLE gives null, so a bar built with isShow false returns
        // null until setOptionSrc or setOptionText shows the button.
        if (mButtonOption.getVisibility() == View.VISIBLE) {
            return mButtonOption;
        }
        else {
            return null;
        }
    }

    /**
     * 设置选项按钮的背景图片
     * 
     * @param resId
     */
    public void setBackgroundOption(int resId) {
        // Unlike setOptionSrc, this changes the background without making the button visible.
        mButtonOption.setBackgroundResource(resId);
    }

    /**
     * 设置选项按钮监听器
     * 
     * @param onOptionClickListener
     */
    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.mOnOptionClickListener = onOptionClickListener;
    }

    /**
     * 设置左边按钮监听器
     * 
     * @param onLeftClickListener
     */
    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        this.mOnLeftClickListener = onLeftClickListener;
    }
}
