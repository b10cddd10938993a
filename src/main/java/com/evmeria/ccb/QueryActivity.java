/*
 * Shows one branch's name, address and phone and, for branches whose flag is "1", how many
 * customers wait in the private, public and VIP queues. onCreate reads the branch identifiers from
 * the intent and wires the views. request then builds request URLs through
 * OutletsSafeLib.addRequestURL and starts SearchDataTask. Its background step fetches a cookie
 * URL, the branch detail and, for flagged branches, per-business queue rows. Parse, Parse2 and
 * compute store these in fields, which onPostExecute copies into the views on the main thread.
 */
package com.evmeria.ccb;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetor.ebs.outlests.safeLib.OutletsSafeLib;
import com.evmeria.ccb.business.TQueryBusiness;
import com.evmeria.ccb.business.TQueryList;
import com.evmeria.ccb.popupwindow.PhonePopupWindow;
import com.evmeria.ccb.utils.HttpUtil;
import com.evmeria.ccb.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends BaseActivity {

    private String cookieUrl = "";// 请求cookie的url
    private String detailUrl = "";// 获取明细的url
    private String businessUrl = "";// 获取网点下业务总数的url
    private final String CODE1 = "ZX0002";//获取单个网点明细
    private final String CODE2 = "ZX0017";//查询网点下所有业务的排队人数

    private String netId = "";
    private String netFlag = "";
    private String netDcc = "";
    /**
     * Index taken from the item extra and forwarded to the map screen as tag.
     */
    private int mTag =0; 

    private LinearLayout mLinearLayoutContent;
    private TextView mTextViewName, mTextViewArea, mTextViewPhone,
            mTextViewPublic, mTextViewPrivate, mTextViewVip;
    private Button mButtonBespeak;

    private String netName = "";
    private String netArea = "";
    private String netPhone = "";

    private RelativeLayout mRelativeLayoutArea, mRelativeLayoutPhone;

    /**
     * Waiting-customer totals that compute only adds to, starting from 0.
     */
    private int mPublic = 0, mPrivate = 0, mVip = 0;

    private TitleBar mTitleBar;

    /**
     * list is filled by Parse2 from the queue reply; lists holds the branch list from the
     * launching intent.
     */
    private ArrayList<TQueryBusiness> list = new ArrayList<TQueryBusiness>();
    private ArrayList<TQueryList> lists = new ArrayList<TQueryList>();

    private void initView() {
        mTextViewName = (TextView) findViewById(R.id.textView_query_name);
        mTextViewArea = (TextView) findViewById(R.id.textView_query_add);
        mRelativeLayoutArea  = (RelativeLayout) findViewById(R.id.relativeLayout_query_add);
        mRelativeLayoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryActivity.this, QueryMapActivity.class);
                // Forwards the same list and index received in the launching intent.
                intent.putExtra("list", lists);
                intent.putExtra("tag", mTag);
                startActivity(intent);
            }
        });
        mTextViewPhone = (TextView) findViewById(R.id.textView_query_phone);
        mRelativeLayoutPhone = (RelativeLayout) findViewById(R.id.relativeLayout_query_phone);
        mRelativeLayoutPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拨打电话
                String[] phones = mTextViewPhone.getText().toString().split(",");
                // Numbers are comma-separated: a single entry, including empty text, which splits
                // into one empty element, is dialed directly; more than one opens a chooser popup.
                if (phones.length<2) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTextViewPhone.getText().toString()));
                    startActivity(intent);
                } else {
                    PhonePopupWindow mPhonePopupWindow = new PhonePopupWindow(QueryActivity.this, phones);
                    mPhonePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    mPhonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            }
        });
        // The queue views are only looked up for flag 1, so onPostExecute guards its writes to
        // them with the same test.
        if (netFlag.equals("1")) {
            mLinearLayoutContent = (LinearLayout) findViewById(R.id.linearLayout);
            mLinearLayoutContent.setVisibility(View.VISIBLE);
            mTextViewPrivate = (TextView) findViewById(R.id.textView_private);
            mTextViewPublic = (TextView) findViewById(R.id.textView_public);
            mTextViewVip = (TextView) findViewById(R.id.textView_vip);
        }
        mButtonBespeak = (Button) findViewById(R.id.button_bespeak);
        mButtonBespeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryActivity.this, QueryBespeakActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        Intent intent = getIntent();
        lists = (ArrayList<TQueryList>) intent.getSerializableExtra("list");
        mTag = intent.getIntExtra("item", 0);
        netDcc = intent.getStringExtra("netdcc");
        netId = intent.getStringExtra("netid");
        netFlag = intent.getStringExtra("netflag");
        // Order matters: initView reads netFlag set above, and request uses mTitleBar from
        // initTitleBar for its progress bar.
        initTitleBar();
        initView();
        request();
    }

    private void request() {
        // 网络获取内容
        OutletsSafeLib outSafeLib = new OutletsSafeLib();
        Map<String, String> paramsCookies = new HashMap<String, String>();
        paramsCookies.put("TXCODE", "100119");
        cookieUrl = outSafeLib.addRequestURL(QueryActivity.this,
                paramsCookies);
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("TXCODE", CODE1);
        params1.put("NET_ID", ""+netId);
        params1.put("NET_FLAG", ""+netFlag);
        detailUrl = outSafeLib.addRequestURL(QueryActivity.this,
                params1);
        // Only flagged branches get a queue URL; otherwise businessUrl stays empty and is never
        // fetched.
        if (netFlag.equals("1")) {
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("TXCODE", CODE2);
            params2.put("BRANCH_NO", netDcc);
            businessUrl = outSafeLib.addRequestURL(QueryActivity.this,
                    params2);
        }
        // onPostExecute is posted to the main thread and cannot run before this onCreate returns,
        // so the progress bar set up next exists when it is dismissed.
        new SearchDataTask().execute("");
        initProgressBar(mTitleBar, mTitleBar.getBackButton(),
                mTitleBar.getOptionButton(), "正在加载...");
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar_query);
        mTitleBar.setTextTitle("网点详情");
        mTitleBar.setLeftImageButton(R.drawable.title_bar_back);
        mTitleBar.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override public void onClick() {
                finish();
            }
        });
        mTitleBar.setOnOptionClickListener(new TitleBar.OnOptionClickListener() {
            @Override
            public void onClick() {
            }
        });
    }
    /**
     * Reads the detail reply as one JSON object; getString throws on a missing key, so fields read
     * before it keep their new values and later ones keep their old ones, e.g. a reply without
     * NET_PHONE leaves netPhone empty.
     */
    private void Parse(String result){
        try {
            JSONObject object = new JSONObject(result);
            netName = object.getString("NET_NAME");
            netArea = object.getString("NET_AREA");
            netPhone = object.getString("NET_PHONE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void Parse2(String result){
        try {
            JSONArray array = new JSONArray(result);
            System.out.println("JSONArray size "+ array.length() );
            for(int i = 0;i<array.length();i++){
                JSONObject object = null;
                // An element that is not a JSON object fails the cast and is skipped, and the
                // other rows are still read.
                try {
                    object = (JSONObject) array.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(object!=null){
                    TQueryBusiness entity = new TQueryBusiness();
                    // optString gives an empty string for an absent key.
                    entity.branchNo = object.optString("BRANCH_NO");
                    entity.businessType = object.optString("BUSINESS_TYPE");
                    entity.custTotal = object.optString("CUST_TOTAL");
                    entity.custFinish = object.optString("CUST_FINISH");
                    list.add(entity);
                }
            }
            // Totals are computed only after the whole array is read; if the reply is not a JSON
            // array, compute is skipped and the counts stay 0.
            compute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void compute(){
        System.out.println("list size "+ list.size());
        for(int i = 0;i<list.size();i++){
            TQueryBusiness entity = list.get(i);
            // parseInt throws NumberFormatException on an empty or non-numeric count; that is not
            // a JSONException, so it leaves Parse2 and is caught in doInBackground, with only
            // earlier rows summed.
            int custTotal = Integer.parseInt(entity.custTotal);
            int custFinish = Integer.parseInt(entity.custFinish);
            String businessType = entity.businessType;
            // Types are matched ignoring case, and waiting is total minus finished, e.g. M2 with
            // 12 total and 9 finished adds 3 to mPrivate; types not listed add nothing.
            if(businessType.equalsIgnoreCase("M1") || businessType.equalsIgnoreCase("M2")
                    || businessType.equalsIgnoreCase("M3") || businessType.equalsIgnoreCase("M4")
                    || (businessType.equalsIgnoreCase("M5")&&!businessType.contains("对公"))){
                mPrivate += (custTotal-custFinish);
            }else if(businessType.equalsIgnoreCase("M6") || businessType.equalsIgnoreCase("M10")
                    || (businessType.equalsIgnoreCase("M5")&&businessType.contains("对公"))){
                mPublic += (custTotal-custFinish);
            }else if(businessType.equalsIgnoreCase("M9")){
                mVip += (custTotal-custFinish);
            }
        }
        System.out.println("mPrivate "+mPrivate+",mPublic"+mPublic+",mVip"+mVip);
    }
    /**
     * Does the network work off the main thread and hands results over through the activity's
     * fields, not through the result string.
     */
    class SearchDataTask extends AsyncTask<String, String, String> {
        @Override protected void onPreExecute() { super.onPreExecute(); }
        @Override protected void onPostExecute(String result) {
            mTextViewName.setText(netName);
            mTextViewArea.setText(netArea);
            mTextViewPhone.setText(netPhone);
            if(netFlag.equals("1")){
                mTextViewPrivate.setText(mPrivate+"人正在排队");
                mTextViewPublic.setText(mPublic+"人正在排队");
                mTextViewVip.setText(mVip+"人正在排队");
            }
            // Dismisses now, and once more after one second if a progress bar is still showing.
            if (isShowing()) dismissProgressbar();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { if (isShowing()) dismissProgressbar();
                } }, 1000);
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // This response is overwritten by the next call without being read; only the
                // request itself takes effect here.
                String strDatas = HttpUtil.queryStringWithGet(cookieUrl);
                strDatas = HttpUtil.queryStringWithGet(detailUrl);
                try {
                	// The inner catch lets a failure in Parse still go on to the queue request.
                	Parse(strDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
              if(netFlag.equals("1")){
                strDatas = HttpUtil.queryStringWithGet(businessUrl);
                System.out.println(strDatas);
                Parse2(strDatas);
              }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always null; onPostExecute also runs after a caught failure and shows what the
            // fields hold, which starts as empty strings and zeros.
            return null;
        }
    }
}
