/*
 * Collects a star rating, a comment text and an average price for the entry whose id comes in the
 * launching Intent, and submits them through CMComment. The submit click checks the three inputs
 * in order and shows a toast for the first one that is missing; otherwise it sends the comment and
 * shows a progress bar if the send started. CMComment reports back through OnNotify. On result 0
 * it closes the screen, other codes go to HitError, and the progress bar is hidden at once and
 * checked again a second later.
 */
package com.evmeria.ccb;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.ccb.business.CMComment;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

public class CommentActivity extends BaseActivity implements IMNotify.IMCommon{
	
	private String id = "";
	private TitleBar mTitleBar;
	/**
	 * Built with this activity as its listener, so the result of SendComment comes back through
	 * OnNotify.
	 */
	private CMComment mCMComment = new CMComment(this);
	
	private Button mButtonSubmit;
	private RatingBar mRatingBar;
	private EditText mEditTextContent;
	private EditText mEditTextPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Null when the extra is absent; the value is passed as it is to SendComment.
		id = this.getIntent().getStringExtra("id");
		
		initTitleBar();
		initView();
	}

	private void initView() {
		mButtonSubmit = (Button)findViewById(R.id.button_comment_submit);
		mRatingBar = (RatingBar)findViewById(R.id.ratingBar_comment);
		mEditTextContent = (EditText)findViewById(R.id.editText_comment_content);
		mEditTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// swallow the enter key
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		mEditTextPrice = (EditText)findViewById(R.id.editText_comment_price);
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String scontent = mEditTextContent.getText().toString();
				String saverage = mEditTextPrice.getText().toString();
				float fscore = mRatingBar.getRating();
				// Checks run in this order, so only the first failing one shows a toast; a rating
				// of 0 means no star is selected.
				if (scontent.equals(""))
					Toast.makeText(CommentActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				else if (saverage.equals(""))
					Toast.makeText(CommentActivity.this, "人均不能为空", Toast.LENGTH_SHORT).show();
				else if (fscore == 0)
					Toast.makeText(CommentActivity.this, "您还未给商户评分！",Toast.LENGTH_SHORT).show();
				else{
					// The float score becomes text by string concatenation, e.g. a rating of 3.5
					// is sent as "3.5" and 4 as "4.0".
					boolean bflag = mCMComment.SendComment(id, fscore+"", scontent, saverage);
					// The progress bar is shown only when SendComment returns true; OnNotify
					// dismisses it later.
					if (bflag) {
						initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
					}
				}
			}
		});
	}
	
	private void initTitleBar(){
		mTitleBar = (TitleBar)findViewById(R.id.titleBar_comment);
		mTitleBar.setTextTitle("添加评论");
		mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
		mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
			
			@Override
			public void onClick() {
				CommentActivity.this.finish();
			}
		});
		mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
			
			@Override
			public void onClick() {
			}
		});
	}

	@Override
	public void OnNotify(int nResult) {
		// Result 0 is success: a toast, then finish(). Any other code goes to HitError and the
		// form stays open for another try.
		if (nResult == 0) {
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
			HitError(nResult);
		if (isShowing()) {
			dismissProgressbar();
		}
		// Checks once more after one second and hides the bar if it is still showing at that
		// point.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isShowing())
                	dismissProgressbar();
            }
        }, 1000);
	}

	/**
	 * The two-argument callback is not used by this screen.
	 */
	@Override
	public void OnNotify(int nResult, int no) {
		
	}

}
