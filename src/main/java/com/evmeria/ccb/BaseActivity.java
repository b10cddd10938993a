/*
 * Base screen for the app's activities: it checks for an app update on every start, runs the APK
 * download and install, and hosts a shared progress popup, a login check and error toasts. Update
 * state lives in the CMGlobal singleton (msVerUrl, mbDowning, saved through SaveVer), so it
 * carries across screens. CMDownApk reports back through OnDownApk to whichever activity last
 * called SetNotify. Subclasses must call initProgressBar before setTextTitle, while
 * dismissProgressbar and isShowing tolerate a popup that was never created.
 */
package com.evmeria.ccb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.evmeria.ccb.business.CMDownApk;
import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.business.TResult;
import com.evmeria.ccb.popupwindow.ProgressBarPopupWindow;

import java.io.File;

public class BaseActivity extends Activity implements IMNotify.IMDownApk {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		// Because the check runs in onStart, every screen that becomes visible again repeats it,
		// including after the user returns from another activity.
		CheckVerUpdate();
	}

	@SuppressLint("NewApi")
	public void CheckVerUpdate() {
		String sverurl = CMGlobal.GetInstance().msVerUrl;
		if (CMGlobal.GetInstance().mbDowning && sverurl.length() > 0) {
			CMDownApk.GetInstance().SetNotify(this);
			CMDownApk.GetInstance().DownUrl(sverurl);
			return;
		}
		if (!CMGlobal.GetInstance().HasNewVersion())
			return;
		if (CMDownApk.GetInstance().IsDowning())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("发现新的版本，是否更新？");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CMDownApk.GetInstance().SetNotify(BaseActivity.this);
				// The flag is set and saved before the download starts, so a later onStart takes
				// the resume branch instead of prompting again.
				CMGlobal.GetInstance().mbDowning = true;
				CMGlobal.GetInstance().SaveVer();
				CMGlobal.GetInstance().DelDirFile(CMGlobal.GetInstance().GetFileDownPath());
				CMDownApk.GetInstance().DownUrl(CMGlobal.GetInstance().msVerUrl);
				Toast.makeText(BaseActivity.this, "正在后台下载..", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining clears the stored URL and saves it. After that the resume branch
				// cannot fire, because it needs a non-empty URL.
				CMGlobal.GetInstance().msVerUrl = "";
				CMGlobal.GetInstance().SaveVer();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		// The dialog cannot be dismissed by tapping outside it, so the user has to choose one of
		// the two buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Zero means success. On any other result the download flag stays as it was, so if it was set,
	 * the next onStart resumes the download.
	 */
	public void OnDownApk(int nResult) {
		if (nResult != 0) {
			Toast.makeText(this, "下载失败.", Toast.LENGTH_SHORT).show();
			return;
		}

		String sPathName = CMDownApk.GetInstance().GetDownloadPath();
		Intent result = new Intent(Intent.ACTION_VIEW);
		// The installer is launched with a file URI built from the path CMDownApk reports. The
		// update state is then cleared and saved, and this screen finishes.
		result.setDataAndType(Uri.fromFile(new File(sPathName)),
				"application/vnd.android.package-archive");
		startActivity(result);
		CMGlobal.GetInstance().mbDowning = false;
		CMGlobal.GetInstance().msVerUrl = "";
		CMGlobal.GetInstance().SaveVer();
		finish();
		return;
	}

	/**
	 * These fields are filled by initProgressBar. back is the view whose touches close the popup
	 * in onTouchEvent, and option is only stored.
	 */
	ProgressBarPopupWindow mProgressBarPopupWindow = null;
	View back;
	View option;

	public void initProgressBar(final View view, final View back,
			final View option, String title) {
		this.back = back;
		this.option = option;
		mProgressBarPopupWindow = new ProgressBarPopupWindow(this, title);
		mProgressBarPopupWindow.setOutsideTouchable(false);
		// Posting to the anchor view delays showAsDropDown until the view's message queue runs,
		// after the view has been attached and laid out.
		view.post(new Runnable() {

			@Override
			public void run() {
				mProgressBarPopupWindow.showAsDropDown(view);
			}
		});
	}

	/**
	 * The check is inclusive on all four edges. For example, with the view at (10, 20) and size
	 * 100×50, a point at (110, 70) still counts as inside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y
				|| ev.getY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	public void dismissProgressbar() {
		if (mProgressBarPopupWindow == null) {
			return;
		}
		// Exceptions thrown by dismiss are caught and printed, so callers can dismiss again
		// without checking state first.
		try {
			mProgressBarPopupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTextTitle(String title) {
		// This requires initProgressBar to have run; otherwise mProgressBarPopupWindow is null.
		mProgressBarPopupWindow.setTextTitle(title);
	}
	public boolean isShowing() {
		return mProgressBarPopupWindow != null && mProgressBarPopupWindow.isShowing();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch inside back dismisses the popup. Either way the event is reported as not
		// handled.
		if (back != null && inRangeOfView(back, event)) {
			dismissProgressbar();
			return false;
		}
		return false;
	}

	public boolean NeedLogin() {
		boolean isNeedLogin = false;
		// An empty msloginmobile opens the login screen and returns true, and callers return
		// straight away in that case.
		if (CMGlobal.GetInstance().msloginmobile.length() <= 0) {
			startActivity(new Intent(this, LoginActivity.class));
			isNeedLogin = true;
		}
		return isNeedLogin;
	}

	public void HitError(int errno) {
		// This default message is shown for any code that matches no case, including those covered
		// by the two literal cases below.
		String serr = "未知的错误";
		switch (errno) {
		case TResult.ERR_FAILBESPEAK:
			serr = "预约失败";
			break;
		case TResult.ERR_FAILCOMMENT:
			serr = "点评失败";
			break;
		case TResult.ERR_SIGNUP:
			serr = "报名失败";
			break;
		case TResult.ERR_USERNAMEEXISTS:
			serr = "用户名已存在";
			break;
		case TResult.ERR_MOBILEVERIFY:
			serr = "手机验证码错误";
			break;
		case TResult.ERR_CANCELBESPEAK:
			serr = "取消预约失败";
			break;
		case TResult.ERR_COMMENT:
			serr = "不允许评论";
			break;

		case TResult.ERR_REPEATLIKE:
			serr = "不允许重复喜欢";
			break;
		case TResult.ERR_USERDISABLED:
			serr = "该用户己被禁用";
			break;
		case TResult.ERR_USERNAMEPWD:
			serr = "登录账号不正确";
			break;
		case TResult.ERR_SERVICENO:
			serr = "错误的服务号";
			break;
		case TResult.ERR_VERSION:
			serr = "客户端版本太低";
			break;
		case TResult.ERR_NEEDLOGIN:
			serr = "用户未登录";
			break;
		case TResult.ERR_SERVER:
			serr = "服务器内部错误";
			break;

		case TResult.ERR_CONN_REFUSED:
			serr = "网络连接失败";
			break;
		case 701:
			serr = "网络部可达";
			break;
		case TResult.ERR_HOST_NO_FOUND:
			serr = "主机不可达";
			break;
		case TResult.ERR_SOCKET_TIMEOUT:
			serr = "网络超时";
			break;
		case TResult.ERR_ERROR:
			serr = "网络错误";
			break;
		case TResult.ERR_NOT_CONNECTED:
			serr = "未连接";
			break;
		case TResult.ERR_SENDING:
			serr = "正在发送";
			break;
		case TResult.ERR_RECVING:
			serr = "正在接收";
			break;

		case TResult.ERR_CONNECTED:
			serr = "连接成功";
			break;
		case TResult.ERR_WRONG_PARAM:
			serr = "参数错误";
			break;
		case TResult.ERR_PART:
			serr = "部分数据";
			break;
		case 711:
			serr = "无可用网络";
			break;
		case TResult.ERR_WRONG_RSP:
			serr = "错误的响应";
			break;
		case TResult.ERR_NOT_REQ:
			serr = "尚未请求";
			break;
		case TResult.ERR_RECV_FAILED:
			serr = "接收失败";
			break;

		case TResult.ERR_FILEOPEN:
			serr = "文件打开错误";
			break;
		case TResult.ERR_DATA:
			serr = "数据格式错误";
			break;
		case TResult.ERR_PROTOCOL:
			serr = "协议错误";
			break;
		case TResult.ERR_PARSE:
			serr = "解析错误";
			break;

		case TResult.ERR_UNKNOWN:
			serr = "未知的错误";
			break;

		}

		Toast.makeText(this, serr, Toast.LENGTH_SHORT).show();
	}

}
