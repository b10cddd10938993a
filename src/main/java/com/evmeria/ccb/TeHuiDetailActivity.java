/*
 * Shows the details of one business chosen from a list passed in the launching intent.
 * getIntentInfo reads the type, the chosen index, the caller's location and the serialized list,
 * and copies the selected item's fields into string fields. initTitleBar and initView then fill
 * the views from those fields, so both must run after getIntentInfo; initView also wires taps to
 * comments, the map, the phone and, for some types, a request screen. The title-bar option opens
 * login when CMGlobal holds no logged-in mobile, otherwise the comment editor.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMWebImageWithCache;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TBusinessItem;
import com.evmeria.ccb.popupwindow.PhonePopupWindow;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;

public class TeHuiDetailActivity extends BaseActivity implements IMNotify.IMGetImageListener {
    private TitleBar mTitleBar;
    private ImageView mImageView;
    private TextView mTextViewName;
    private TextView mTextViewPrice;
    private TextView mTextViewChangqi;
    private TextView mTextViewXianshi;
    private TextView mTextViewAddr;
    private TextView mTextViewPhone;
    private TextView mTextViewContent;
    private RelativeLayout mRelativeLayoutAddr;
    private RelativeLayout mRelativeLayoutPhone;
    private CMWebImageWithCache mWebImageWithCache;
    private Button mButtonComment;
    private Button mButtonRequest;
    private RatingBar mRatingBar;
    /**
     * Index of the shown item in mListBusiness; 0 when the intent has no "item" extra.
     */
    private int mItem = 0;
    /**
     * Caller's location, forwarded unchanged to MapActivity; each stays 0 when its extra is
     * absent.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    private float accuracy = 0;
    /**
     * The string fields below start empty and keep these defaults when the intent carries no list,
     * which initView shows as blank text, a price of 0 and no stars.
     */
    private String id = "";
    private String name = "";
    private String branchname = "";
    private String introduce = "";
    private String contact = "";
    private String address = "";
    private String range = "";
    private String rangediscount = "";
    private String ratediscount = "";
    private String rangestart = "";
    private String rangeend = "";
    private String discount = "";
    private String end = "";
    private String image = "";
    private String score = "";
    private String price = "";
    private String commentcount = "";
    private ArrayList<TBusinessItem> mListBusiness = new ArrayList<TBusinessItem>();
    /**
     * Business category from the intent, default 1. Types 3 and 5 reveal the request button; the
     * value is also forwarded to RequestActivity and MapActivity.
     */
    private int mType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tehui_detail);
        getIntentInfo();
        mWebImageWithCache = new CMWebImageWithCache(this);
        initTitleBar();
        initView();
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 1);
        mItem = intent.getIntExtra("item", 0);
        mLatitude = intent.getDoubleExtra("latitude", mLatitude);
        mLongitude = intent.getDoubleExtra("longitude", mLongitude);
        accuracy = intent.getFloatExtra("accuracy", accuracy);
        // Unchecked cast of the serialized list; it is null when the "list" extra is missing, and
        // then every detail field keeps its default.
        mListBusiness = (ArrayList<TBusinessItem>) intent.getSerializableExtra("list");
        if (mListBusiness == null) {
            return;
        }

        // mItem must be a valid index: with a 3-item list, an "item" of 3 makes get throw
        // IndexOutOfBoundsException.
        id = mListBusiness.get(mItem).id;
        name = mListBusiness.get(mItem).name;
        branchname = mListBusiness.get(mItem).branchname;
        introduce = mListBusiness.get(mItem).introduce;
        contact = mListBusiness.get(mItem).contact;
        address = mListBusiness.get(mItem).address;
        range = mListBusiness.get(mItem).range;
        rangediscount = mListBusiness.get(mItem).rangediscount;
        ratediscount = mListBusiness.get(mItem).ratediscount;
        rangestart = mListBusiness.get(mItem).rangestart;
        rangeend = mListBusiness.get(mItem).rangeend;
        discount = mListBusiness.get(mItem).discount;
        end = mListBusiness.get(mItem).end;
        // The detail image comes from the item's thumb field.
        image = mListBusiness.get(mItem).thumb;
        score = mListBusiness.get(mItem).score;
        price = mListBusiness.get(mItem).price;
        commentcount = mListBusiness.get(mItem).commentcount;
    }

    private void initView() {
        mButtonComment = (Button) findViewById(R.id.button_tehui_comment);
        mButtonComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeHuiDetailActivity.this, CommentListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        mImageView = (ImageView) findViewById(R.id.imageView_tehui_icon);
        mTextViewName = (TextView) findViewById(R.id.textView_tehui_store_name);
        mTextViewPrice = (TextView) findViewById(R.id.textView_tehui_price);
        mTextViewChangqi = (TextView) findViewById(R.id.textView_tehui_changqi);
        mTextViewXianshi = (TextView) findViewById(R.id.textView_tehui_xianshi);
        mTextViewAddr = (TextView) findViewById(R.id.textView_tehui_add);
        mTextViewPhone = (TextView) findViewById(R.id.textView_tehui_phone);
        mTextViewContent = (TextView) findViewById(R.id.textView_tehui_content);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar_tehui);
        // The bitmap is set once from the web image cache, with the decoded tehui_image_nor
        // resource passed along as the second argument.
        mImageView.setImageBitmap(mWebImageWithCache.getBitmap(image,
                BitmapFactory.decodeResource(getResources(), R.drawable.tehui_image_nor)));

        // A non-empty branch name wins over the business name; a branchname of "" or null shows
        // name instead.
        if (branchname != null && !branchname.equals("")) {
            mTextViewName.setText(branchname);
        } else {
            mTextViewName.setText(name);
        }

        // A count of "0" shows the no-comments label; any other value, say "12", is shown in
        // parentheses on the button.
        if (commentcount.equals("0")) {
            mButtonComment.setText("暂无评论");
        } else {
            mButtonComment.setText("评论（" + commentcount + "）");
        }

        // An empty price is displayed as 0 per person.
        mTextViewPrice.setText("人均￥" + (price.equals("") ? "0" : price));
        mTextViewAddr.setText(address);
        // With no end time only the discount text is shown; otherwise an end-time line is added
        // after a blank line.
        if (end.equals("")) {
            mTextViewChangqi.setText(discount);
        } else {
            mTextViewChangqi.setText(discount + "\n\n结束时间:" + end);
        }

        // Only a range of "1" shows the time-limited section, in three forms: no start gives
        // discount and rate; a start but no end adds the start time; both add "start to end". Any
        // other range hides the whole section.
        if (range.equals("1")) {
            if (rangestart.equals("")) {
                mTextViewXianshi.setText(rangediscount + "\n\n折扣率:" + ratediscount);
            } else if (rangeend.equals("")) {
                mTextViewXianshi.setText(rangediscount + "\n\n折扣率:" + ratediscount + "\n\n开始时间:" + rangestart);
            } else {
                mTextViewXianshi.setText(rangediscount + "\n\n折扣率:" + ratediscount + "\n\n" + rangestart + "至"
                        + rangeend);
            }
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout_tehui_xianshi);
            layout.setVisibility(View.GONE);
        }
        mTextViewPhone.setText(contact);
        mTextViewContent.setText(introduce);
        // An empty score shows no stars, as an empty price shows 0; Float.parseFloat throws
        // NumberFormatException on any other non-numeric score.
        mRatingBar.setRating(score.equals("") ? 0 : Float.parseFloat(score));

        // Types 3 and 5 make the request button visible; for other types its visibility is left as
        // the layout sets it.
        if (mType == 3 || mType == 5) {
            mButtonRequest = (Button) findViewById(R.id.button_request);
            mButtonRequest.setVisibility(View.VISIBLE);

            mButtonRequest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeHuiDetailActivity.this, RequestActivity.class);
                    intent.putExtra("type", mType);
                    intent.putExtra("binfoid", id);
                    startActivity(intent);
                }
            });
        }

        mRelativeLayoutAddr = (RelativeLayout) findViewById(R.id.relativeLayout_tehui_add);
        mRelativeLayoutAddr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeHuiDetailActivity.this, MapActivity.class);
                intent.putExtra("type", mType);
                // The whole list plus this item's index, sent as "tag", lets the map find this
                // business, and the caller's location goes along with it.
                intent.putExtra("list", mListBusiness);
                intent.putExtra("tag", mItem);
                intent.putExtra("latitude", mLatitude);
                intent.putExtra("longitude", mLongitude);
                intent.putExtra("accuracy", accuracy);
                startActivity(intent);
            }
        });

        mRelativeLayoutPhone = (RelativeLayout) findViewById(R.id.relativeLayout_tehui_phone);
        mRelativeLayoutPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone text is split on commas. Fewer than two parts dials at once with
                // ACTION_CALL, which needs the CALL_PHONE permission; empty text also gives one
                // part, so the call becomes "tel:". Two or more, such as "123,456" giving 2, open
                // a popup to pick one.
                final String iphones[] = mTextViewPhone.getText().toString().split(",");
                if (iphones.length < 2) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + mTextViewPhone.getText().toString()));
                    startActivity(intent);
                } else {
                    PhonePopupWindow phonePopupWindow = new PhonePopupWindow(TeHuiDetailActivity.this, iphones);
                    phonePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    phonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {

                        }
                    });
                }

            }
        });

    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_tehui_detail);
        mTitleBar.setTextTitle(name);
        mTitleBar.setOptionSrc(R.drawable.selection_comment);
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

                // An empty msloginmobile means no user is logged in, so login comes before writing
                // a comment.
                if (CMGlobal.GetInstance().msloginmobile.equals("")) {
                    Intent intent = new Intent(TeHuiDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TeHuiDetailActivity.this, CommentActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Image-load callback from IMGetImageListener; it does nothing here.
     */
    @Override
    public void OnFinish(int nResult) {

    }
}
