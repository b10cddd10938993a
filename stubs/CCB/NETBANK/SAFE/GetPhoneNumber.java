/* Stand-in for the eSafe SDK's GetPhoneNumber (a device service): reports the line number that
 * TelephonyManager gives. */
package CCB.NETBANK.SAFE;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GetPhoneNumber {
	private final Context mContext;
	private String mUserinfo = "";

	public interface GetPhoneNumCallBack {
		void getResult(String result, long id);

		void getRemark(String remark);

		void getProtectmobile(String protectmobile);

		void getCryptymobile(String cryptymobile);

		void getCur_time(String cur_time);

		void getUpdate_time(String update_time);
	}

	public GetPhoneNumber(Context con) {
		mContext = con;
	}

	public void setUserinfo(String userinfo) {
		mUserinfo = userinfo;
	}

	/** The SDK's binding SMS goes through its own gateway, which can't be had here: nothing is sent. */
	public void SendSms() {
	}

	public void getPhoneNum(GetPhoneNumCallBack callback) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		callback.getProtectmobile(number == null ? "" : number);
		callback.getResult(number == null ? "1" : "0", 0);
	}
}
