/*
 * Wraps device-info, location, encryption, hashing and signing calls behind one static pass flag,
 * which only verify() sets. The constructor stores the app's signing certificate string in the
 * static sign field and builds a GetPhoneNumber helper. verify() must run first. Until it returns
 * true, each gated method returns an empty string, null or FAIL, sends placeholder callbacks, or
 * does nothing. Crypto work goes to SafeUtils. getLocation starts mapService and registers
 * MapReceiver, which reports one fix and then tears both down. The flag is static, so one verify
 * result holds for every instance in the process.
 */
package CCB.NETBANK.SAFE;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.symetor.safe.killservice.KillingBaiService;
import com.symetor.safe.killservice.KillingBlackService;
import com.symetor.safe.killservice.ScanProcess;
import com.symetor.safe.location.mapService;
import com.symetor.safe.phone.HardwareInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * eSafe API调用文件
 *
 */
public class eSafeLib {

	/**
	 * Context used for services, receivers, package lookups and the failure dialog.
	 */
	private Context con;

	private String pkgvername = "";

	private String function = "";

	private byte[] bytes;
	
	private VerifyCallBack callback;

	private Handler mHandler;

	static final int BUFFER_SIZE = 4096;

	/**
	 * Shared static map that getPkgInfo fills under keys "1" to "4": SDK version, version name,
	 * version code and package name.
	 */
	static HashMap pkginfo = new HashMap();

	static final String verNo = "1.0";

	private String subpkginfo = "";

	/**
	 * Written only by verify(); being static, it is shared by all instances.
	 */
	private static boolean flag;

	public static final String SUCCESS = "success";

	public static final String FAIL = "fail";

	public static final String NETERR = "net_error";

	public static final String EncryptError = "error";

	/**
	 * The app's signing certificate as a char string, set in the constructor; its length bounds
	 * the random offsets in get3DesEncryptString.
	 */
	private static String sign = "";

	private GetPhoneNumber phonenum = null;
	private MapReceiver receiver;
	private MapLocationCallback mapcallback;
	/**
	 * The only action MapReceiver is registered for in getLocation.
	 */
	final String MAP_LOCATION_ACTION = "MAP_LOCATION_ACTIOIN";

	/**
	 * Offsets picked by the latest get3DesEncryptString call and read back through
	 * get3DesKey/get3Desivs; each encrypt call overwrites them.
	 */
	private int keyStart = 0, ivsStart = 0;// 保存3DES加密KEY起始位置

	/**
	 * @param con
	 *            上下文
	 */
	public eSafeLib(Context con) {
		this.con = con;
		// getSign compares against con.getPackageName(), so con must be assigned before this call.
		sign = this.getSign(con);
		phonenum = new GetPhoneNumber(con);

	}

	private static final boolean getFlag() {
		return flag;

	}

	/**
	 * 功能：获取本手机号码相关信息
	 * 
	 * @param callback
	 *            回调
	 */
	public void GetPhoneNumber(final GetPhoneNumCallback callback) {
		// When not verified, the callback still gets all six calls, each with a single space, so
		// callers never wait on a missing field.
		if (flag) {
			phonenum.getPhoneNum(new GetPhoneNumber.GetPhoneNumCallBack() {

				public void getUpdate_time(String update_time) {
					callback.getUpdate_time(update_time);
				}

				// The id from the helper is dropped; callers see only the result string.
				public void getResult(String result, long id) {
					callback.getResult(result);
				}

				public void getRemark(String remark) {
					callback.getRemark(remark);
				}

				public void getProtectmobile(String protectmobile) {
					callback.getProtectmobile(protectmobile);

				}

				public void getCur_time(String cur_time) {
					callback.getCur_time(cur_time);
				}

				public void getCryptymobile(String cryptymobile) {
					callback.getCryptymobile(cryptymobile);
				}
			});
		} else {
			callback.getRemark(" ");
			callback.getCryptymobile(" ");
			callback.getCur_time(" ");
			callback.getProtectmobile(" ");
			callback.getUpdate_time(" ");
			callback.getResult(" ");
		}
	}

	/**
	 * 功能：设置用户相关信息
	 * 
	 * @param Userinfo
	 *            用户相关信息
	 */
	public void setUserinfo(String Userinfo) {
		// Not gated by flag; it only needs the helper to exist.
		if (phonenum != null)
			phonenum.setUserinfo(Userinfo);

	}

	/**
	 * 功能：发送短信
	 */
	public void sendSms() {

		if (phonenum != null && flag) {
			phonenum.SendSms();
		}
	}

	/**
	 * 申请后台查杀服务
	 * 
	 */
	public void startKillService() {
		
		if (flag) {
			ScanProcess scan=new ScanProcess(con);
			// ScanProcess.isKillBlack picks which service runs; stopKillService makes the same
			// check, so it stops the matching service while that answer stays the same.
			if (scan.isKillBlack()) {
				con.startService(new Intent(con,KillingBlackService.class));
			}else {
				con.startService(new Intent(con,KillingBaiService.class));
			}
		}
	}

	/**
	 * 销毁后台查杀服务
	 * 
	 */
	public void stopKillService() {

		if (flag) {
			ScanProcess scan=new ScanProcess(con);
			if (scan.isKillBlack()) {
				con.stopService(new Intent(con,KillingBlackService.class));
			}else {
				con.stopService(new Intent(con,KillingBaiService.class));
			}
		}

	}

	/**
	 * 功能：返回当前手机硬件信息
	 * 
	 * @return
	 *            当前手机信息
	 */
	public String GetHardwareInfo() {
		String info = "";
		if (flag) {
			// Returns an empty string when not verified.
			info = HardwareInfo.GetHardwareInfo(con);
		}

		return info;
	}

	/**
	 * 获取手机卡IMSI
	 * 
	 * @return String IMSI号
	 */
	public String GetPhoneSimId() {
		String PhoneSim = "";
		if (flag) {
			PhoneSim = HardwareInfo.GetPhoneSimId(con);
		}
		return PhoneSim;
	}

	/**
	 * 获取IMEI
	 * 
	 * @return String IMEI号
	 */
	public String GetDeviceId() {
		String DeviceId = "";
		if (flag) {
			DeviceId = HardwareInfo.GetDeviceId(con);
		}
		return DeviceId;
	}

	public String GetMacadd() {
		String Macadd = "";
		if (flag) {
			Macadd = HardwareInfo.GetMacadd(con);
		}
		return Macadd;
	}

	/**
	 * 功能：解密文件
	 * 
	 * @param filePath
	 *            加密文件路径
	 * @return byte[] 解密后的数据
	 */
	public byte[] getDecryptFileBuf(String filePath) {

		byte[] data = null;
		if (flag) {
			// Returns null, not an empty array, when not verified.
			data = SafeUtils.getDecryptFileBuf(filePath);
		}
		return data;

	}

	/**
	 * 功能：密码控件加密
	 * 
	 * @param data
	 *            明文
	 * @param callback
	 *            此处callback为CallbackBundle实例或派生类实例
	 */

	public void getEncryptString(byte[] data, final CallbackBundle callback) {

		if (flag) {
			// When not verified the callback is never invoked.
			SafeUtils.getEncryptString(data, con, callback);
		}
	}

	/**
	 * 功能：加密密钥设置
	 * 
	 * @param key
	 *            密钥
	 */
	private void setStringEncryptKey(int key) {
		SafeUtils.setStringEncryptKey(key);
	}

	/**
	 * 功能：获取经纬度接口
	 * 
	 * @param map
	 *            回调
	 */
	public void getLocation(MapLocationCallback map) {
		if (flag) {
			mapcallback = map;
			// Drops any receiver and service from an earlier request first, so at most one
			// receiver is registered at a time.
			endLocation();
			con.startService(new Intent(con, mapService.class));
			receiver = new MapReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(MAP_LOCATION_ACTION);
			con.registerReceiver(receiver, filter);
		} else {
			// When not verified, 0 is reported at once for both values, latitude first.
			mapcallback = map;
			mapcallback.getLatitude(0);
			mapcallback.getLongitude(0);
		}
	}

	private void endLocation() {
		// A null receiver means no request is pending; unregistering a receiver that isn't
		// registered throws IllegalArgumentException.
		if (receiver == null)
			return;
		con.unregisterReceiver(receiver);
		receiver = null;
		con.stopService(new Intent(con, mapService.class));
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return String 版本号
	 */
	public static String getVersion() {
		return SafeUtils.getVersion();
	}

	/**
	 * 获取apk版本名称
	 * 
	 */
	private void getPkgInfo() {
		// Any exception is swallowed, leaving the static map with whatever it already held.
		try {
			PackageInfo pkginfo = con.getPackageManager().getPackageInfo(
					con.getPackageName(), 0);
			pkgvername = pkginfo.versionName;
			eSafeLib.pkginfo.put("1", verNo.toString());
			eSafeLib.pkginfo.put("2", pkgvername);
			int vcode = pkginfo.versionCode;
			eSafeLib.pkginfo.put("3", vcode);
			String pgname = pkginfo.packageName;
			subpkginfo = pgname;
			eSafeLib.pkginfo.put("4", pgname);

		} catch (Exception e) {
		}

	}

	/**
	 * 功能：安全校验，校验失败时提示并退出程序
	 * 
	 * @return boolean true: 验证通过,false: 验证失败
	 */
	public boolean verify() {
		// Any status other than 1 fails. The dialog cannot be cancelled, so its only exit is the
		// button that calls finishProgram. The method returns false right away, before the user
		// responds.
		int status = SafeUtils.initByteNoFp(con);
		if (status != 1) {
			flag = false;
			AlertDialog.Builder bu = new AlertDialog.Builder(con);
			bu.setTitle("提示");
			bu.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					eSafeLib.this.finishProgram();
				}
			});
			bu.setCancelable(false);
			bu.setIcon(android.R.drawable.ic_dialog_info);

			bu.setMessage("尊敬的客户，经检测您正在使用的客户端存在安全风险，请立即关闭");
			bu.show();
			return false;
		} else {
			flag = true;
			return true;
		}
	}

	/**
	 * 功能：获取签名
	 * 
	 * @param context
	 *            上下文
	 * @return String 该应用程序签名
	 */
	private String getSign(Context context) {
		// Scans all installed packages for the one matching con's package and returns its first
		// signature; returns null if none matches.
		PackageManager mPackageManager = context.getPackageManager();
		List<PackageInfo> apps = mPackageManager.getInstalledPackages(
				PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> it = apps.iterator();
		while (it.hasNext()) {
			PackageInfo p = it.next();
			String packagename = p.packageName;
			if (packagename.equals(con.getPackageName())) {
				String sign = p.signatures[0].toCharsString();
				return sign;
			}
		}
		return null;
	}

	/**
	 * 功能：退出程序
	 */
	private void finishProgram() {
		// Sends the user to the home screen, then kills this process.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * 功能：判断是否为主线程
	 * 
	 * @return boolean true：为主线程,false:非主线程
	 * 暂时无用
	 */
	private boolean isMainThread() {
		return Thread.currentThread().getId() == con.getApplicationContext()
				.getMainLooper().getThread().getId();
	}

	private void getResult() {
		// Encrypts bytes only when function is "encrypt" and passes the cipher text to callback.
		if (function.equals("encrypt")) {
			String cypher = SafeUtils.getEncryptString(bytes, 0);
			callback.VerifyCallBack(cypher);
		}
	}

	/**
	 * 功能：密码控件加密
	 * 
	 * @param data
	 *            明文
	 * @return String 加密值
	 */
	public static String getEncryptString(byte[] data) {
		// Static and not gated by flag; SafeUtils' "-1000" result is mapped to "fail".
		String encryptdata = SafeUtils.getEncryptString(data, 0);
		if (encryptdata.equals("-1000")) {
			encryptdata = "fail";
		}
		return encryptdata;
	}

	/**
	 * 功能：RSA加密，超过117个字符时分段加密
	 * 
	 * @param plaintext
	 *            明文
	 * @return String 加密值
	 */
	public String encryptByRSA(String plaintext) {
		String cypher = "";
		if (!flag || TextUtils.isEmpty(plaintext)) {
			return FAIL;
		}
		// Longer text is cut into 117-char pieces, each encrypted on its own, and the results are
		// joined. For 300 chars, timeCount is 2, giving pieces 0-117 and 117-234, and then 234-300
		// as the remainder.
		if (plaintext.length() > 117) {
			
			int blockSize = plaintext.length();
			int timeCount = blockSize / 117;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < timeCount; i++) {
				String cypher_temp = SafeUtils.encryptByRSA(plaintext
						.substring(i * 117, (i + 1) * 117));
				sb.append(cypher_temp);
			}
			if(blockSize % 117 != 0){
				sb.append(SafeUtils.encryptByRSA(plaintext.substring(blockSize / 117 * 117)));
			}
			return sb.toString();
		} else {
			cypher = SafeUtils.encryptByRSA(plaintext);
		}

		return cypher;
	}

	/**
	 * 功能：RSA解密
	 * 
	 * @param ciphertext
	 *            密文
	 * @return String 解密值
	 */
	public String decryptByRSA(String ciphertext) {
		String cypher = "";
		// Length must be a multiple of 256. For 768 chars, three 256-char blocks are decrypted and
		// joined. An empty string passes the check and goes to the single-block branch.
		if (!flag || ciphertext.length() % 256 != 0) {
			return FAIL;
		}
		if (ciphertext.length() > 256) {
			int blockSize = ciphertext.length();
			int timeCount = blockSize / 256;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < timeCount; i++) {
				cypher = SafeUtils.decryptByRSA(ciphertext.substring(i * 256,
						(i + 1) * 256));
				sb.append(cypher);
			}
			return sb.toString();
		} else {
			cypher = SafeUtils.decryptByRSA(ciphertext);
		}

		return cypher;
	}

	/**
	 * 功能：RSA签名
	 * 
	 * @param data
	 *            明文
	 * @return String 签名值
	 */
	public String sign(String data) {
		String sign = "";
		// An empty or null input returns FAIL without calling SafeUtils.
		if (!flag || TextUtils.isEmpty(data)) {
			return FAIL;
		}
		sign = SafeUtils.sign(data);
		return sign;
	}

	/**
	 * 功能：3DES加密
	 * 
	 * @param data
	 *            明文
	 * @return String 加密值
	 */
	public String get3DesEncryptString(String data) {
		String result = FAIL;
		if (!flag)
			return result;
		try {
			int l = sign.length();
			if (sign == null)
				return FAIL;
			// keyStart falls in [0, l-25) and ivsStart in [0, l-9); for l = 1000, keyStart is 0 to
			// 974. The caller must read get3DesKey/get3Desivs after this call and pass them to
			// get3DesDecrypt.
			keyStart = (int) (Math.random() * (l - 25));
			ivsStart = (int) (Math.random() * (l - 9));
			result = new String(SafeUtils.CCEncrypt(data.getBytes("UTF-8"), keyStart, ivsStart));
		} catch (Exception e) {
			result = FAIL;
		}

		return result;
	}

	/**
	 * 功能：3DES解密
	 * 
	 * @param data
	 *            加密的3DES串
	 * @param key
	 *            加密的3DESkey
	 * @param iverd
	 *            加密的iv串
	 * @return String 解密结果
	 */
	public String get3DesDecrypt(String data, int key, int iverd) {
		String result = FAIL;
		if (!flag)
			return result;
		try {
			// Input is encoded with the platform default charset, output decoded as UTF-8 and
			// trimmed; any exception gives FAIL.
			result = new String(SafeUtils.CCDecrypt(data.getBytes(), key, iverd), "utf-8");
			result = result.trim();
		} catch (Exception e) {
			result = FAIL;
		}
		return result;
	}

	public int get3DesKey() {

		return keyStart;
	}

	public int get3Desivs() {

		return ivsStart;
	}

	/**
	 * 功能：获取加密后密码控件数据 * @param plaintext 明文
	 * @return String 输出加密结果
	 */
	public String getEncryptPWD(String plaintext) {
		String result = FAIL;
		if (!flag) {
			return FAIL;
		}
		// Returns FAIL when not verified; otherwise SafeUtils' result is returned as is.
		result = SafeUtils.getEncryptPwd(plaintext);

		return result;
	}

	/**
	 * 功能：获取文件Hash
	 * 
	 * @param path
	 *            文件路径
	 * @return String 输出文件HASH值
	 */
	public String getFileHash(String path) {
		String hash = FAIL;
		if (!flag) {
			return FAIL;
		}
		// Returns FAIL when not verified; otherwise SafeUtils' result is returned as is.
		hash = SafeUtils.getFileHash(path);
		return hash;
	}

	/**
	 * 功能：获取字符串Hash
	 * 
	 * @param input
	 *            待Hash字符串
	 * @return String 输出字符串HASH值
	 */
	public String getStringHash(String input) {
		String hash = FAIL;
		if (!flag) {
			return FAIL;
		}
		// Returns FAIL when not verified; otherwise SafeUtils' result is returned as is.
		hash = SafeUtils.getStringHash(input);
		return hash;
	}

	/**
	 * 电话号码相关信息回调接口
	 * 
	 * 
	 */
	public interface GetPhoneNumCallback {

		public void getUpdate_time(String update_time);

		public void getResult(String result);

		public void getRemark(String remark);

		public void getProtectmobile(String protectmobile);

		public void getCur_time(String cur_time);

		public void getCryptymobile(String cryptymobile);

	}

	/**
	 * Reads "jingdu" as longitude and "weidu" as latitude and reports latitude first. It then
	 * calls endLocation, so each getLocation yields one fix.
	 */
	private class MapReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Bundle mBundle = intent.getExtras();
			double jingdu = mBundle.getDouble("jingdu");
			double weidu = mBundle.getDouble("weidu");
			mapcallback.getLatitude(weidu);
			mapcallback.getLongitude(jingdu);

			endLocation();
		}

	}

	
	/**
	 * Receives the values from getLocation: real ones via MapReceiver, or 0 when not verified.
	 */
	public interface MapLocationCallback {
		public void getLongitude(double jingdu);

		public void getLatitude(double weidu);
	}
	
	/**
	 * 功能：回调接口
	 */
	public interface VerifyCallBack {
		/**
		 * Receives the cipher text produced in getResult.
		 */
		void VerifyCallBack(String result);
	}
	
}
