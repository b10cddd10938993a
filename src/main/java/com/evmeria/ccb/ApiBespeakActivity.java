/*
 * Shows a booking request form prefilled with mobile, name, branch and manager from the CMGlobal
 * singleton, with the branch name and id optionally overridden by the launching intent. Submitting
 * requires a mobile number and a name. It then maps the intent's tag to a product code, type and
 * name and hands everything to CMApiBespeak. The request object was built with this activity as
 * its listener, so the outcome comes back through OnNotify(int). That method reports the outcome,
 * closes the screen on success and removes the progress indicator.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmeria.ccb.business.CMApiBespeak;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.widget.TitleBar;

public class ApiBespeakActivity extends BaseActivity implements IMNotify.IMCommon {
    /**
     * Passing this registers the activity to receive the request result through OnNotify.
     */
    CMApiBespeak mApiBespeak = new CMApiBespeak(this);
    private TitleBar mTitleBar = null;
    private EditText mmobile = null;
    private EditText mname = null;
    private EditText mnetname = null;
    private EditText mmanager = null;
    private Button mButton;
    /**
     * Branch id from the launching intent, used only when the global branch id is empty.
     */
    private String mNetId;


    // 用来ListView的
    AdapterView.OnItemClickListener onitemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apibespeak);

        initTitleBar();

        Intent intent = this.getIntent();
        mmobile = (EditText)this.findViewById(R.id.mobile);
        mmobile.setText(CMGlobal.GetInstance().msmobile);
        mname = (EditText)this.findViewById(R.id.name);
        mname.setText(CMGlobal.GetInstance().msname);
        mnetname = (EditText)this.findViewById(R.id.net);
        mnetname.setText(CMGlobal.GetInstance().msNetName);
        mmanager = (EditText)this.findViewById(R.id.manager);
        mmanager.setText(CMGlobal.GetInstance().msManagerName);
        mButton = (Button)this.findViewById(R.id.button1);

        // The netid extra is read only when a netname extra is present, so a caller must send both
        // together.
        if(intent.getStringExtra("netname") != null){
            mnetname.setText(intent.getStringExtra("netname"));
            mNetId = intent.getStringExtra("netid");
        }

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String smobile = mmobile.getText().toString();
                // Mobile is checked before name, and only the first missing one is reported.
                if(smobile.length() <= 0){
                    Toast.makeText(ApiBespeakActivity.this, "手机号码不能为空.", Toast.LENGTH_SHORT).show();
                    mmobile.setFocusable(true);
                }
                else{
                    String sname = mname.getText().toString();
                    if(sname.length() <= 0){
                        Toast.makeText(ApiBespeakActivity.this, "姓名不能为空.", Toast.LENGTH_SHORT).show();
                        mname.setFocusable(true);
                    }
                    else{
                        String stag = intent.getStringExtra("tag");
                        // Without a tag extra nothing is sent and no message is shown.
                        if(stag != null && stag.length() > 0){
                            String code = "";
                            String type = "";
                            String name = "";
                            // Tag matching ignores case. For GJS the code and name come from the
                            // pctcode and pctname extras and the type stays empty; any other tag
                            // leaves all three empty.
                            if (stag.equalsIgnoreCase("ZFAJDK")) {
                                code = "ZFAJDK";
                                type = "ZFAJDK";
                                name = "住房按揭贷款";
                            }else if(stag.equalsIgnoreCase("XWQYDK")){
                                code = "XWQYDK";
                                type = "XWQYDK";
                                name = "小微企业贷款";
                            }else if(stag.equalsIgnoreCase("GJS")){
                                code = intent.getStringExtra("pctcode");
                                name = intent.getStringExtra("pctname");
                            }
                            System.out.println(stag);
                            // With no manager id yet, the mobile number is stored in its place in
                            // the shared global, so it persists for later screens.
                            if(CMGlobal.GetInstance().msManagerid.length() <= 0){
                                CMGlobal.GetInstance().msManagerid = smobile;
                            }
                            // A non-empty global branch id takes priority over the one passed in
                            // the intent.
                            if(CMGlobal.GetInstance().msNetid == null || CMGlobal.GetInstance().msNetid.equals("")){
                                if(mApiBespeak.sendBespeak(CMGlobal.GetInstance().msUserNo, sname, smobile, code, type, name, mNetId, CMGlobal.GetInstance().msManagerid, stag)){
                                    // The progress indicator appears only when sendBespeak reports
                                    // the request as started; OnNotify removes it.
                                    initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
                                }
                            } else {
                                if(mApiBespeak.sendBespeak(CMGlobal.GetInstance().msUserNo, sname, smobile, code, type, name, CMGlobal.GetInstance().msNetid, CMGlobal.GetInstance().msManagerid, stag)){
                                    initProgressBar(mTitleBar, mTitleBar.getBackButton(), mTitleBar.getOptionButton(), "正在加载...");
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    //----------------------------------------------------------------------
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_apibespeak);
        mTitleBar.setTextTitle("预约申请");
        mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
        mTitleBar
                .setOnLeftClickListener(new TitleBar.OnLeftClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    //----------------------------------------------------------------------
    @Override
    public void OnNotify(int nResult) {
        // A result of 0 means success: the server message, if any, is shown and the screen closes.
        // Any other result keeps the form open for another try.
        if (nResult == 0) {
            if(mApiBespeak.msmsg != null && !mApiBespeak.msmsg.equals("")){
                Toast.makeText(ApiBespeakActivity.this, mApiBespeak.msmsg, Toast.LENGTH_SHORT).show();
            }
            finish();
        } else {
            Toast.makeText(ApiBespeakActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
        }
        if (isShowing()) {
            dismissProgressbar();
        }
        
        // 延迟一秒后再次检查进度对话框
        new Handler().postDelayed(new Runnable() {
            // 开启延迟, 去除进度对话框
            @Override
            public void run() {
                if (isShowing()) {
                    dismissProgressbar();
                }
            }
        }, 1000);
    }

    //----------------------------------------------------------------------
    @Override
    public void OnNotify(int nResult, int no) {
    }
}
