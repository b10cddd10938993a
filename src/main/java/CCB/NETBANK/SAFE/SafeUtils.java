/*
 * Loads the native library "SafeUtils" when the class is first used and exposes its functions as
 * static methods: file and byte-array encryption and decryption, RSA encryption and signing, MD5
 * hashes, and a long list of configuration strings, codes and flags held in the library. Most
 * string values come back as byte arrays, and each protected getter turns one into a String with
 * the platform default charset. Only getEncryptString with a callback has real Java logic. It
 * parses a GBK signing payload for fields marked for display and shows them in a confirmation
 * dialog. It hands the natively encrypted payload to the callback only after the user confirms.
 * All members are static, so callers never need an instance of this Activity subclass.
 */
package CCB.NETBANK.SAFE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class SafeUtils extends Activity {
	static {
		// Runs once, when the class is initialized and before any native method here can be
		// called. The path logged first shows where the runtime searches for the library file that
		// loadLibrary maps the name "SafeUtils" to.
		try {
			Log.i("java.library.path", "java.library.path:"
					+ System.getProperty("java.library.path"));
			System.loadLibrary("SafeUtils");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Native entry points whose int results pass straight back to the caller. This class never
	 * checks them, so each caller must interpret the return code itself.
	 */
	protected static native int init(String currDir, String currDirTmp,
			String cardNo);
    protected static native int initByteNoFp(Context c);
    protected static native int initByteNoFp1(byte[] filedata);

    protected static native int initStrNoFp(String currDir, String currDirTmp);

    protected static native int EncryptFile(String _in,String _out);

    /*** 解密文件 **/
    protected static native int DecryptFile(String _in,String _out);

    protected static native byte[] getDecryptFileBuf(String _in);

    protected static native void setFileEncryptKey(int key);

    protected static native void setStringEncryptKey(int key);

	protected static native void SetKeyInfo();

	protected static native byte[] CCEncrypt(byte[] indata, int inlen,
			int _FLAG);

	protected static native byte[] CCDecrypt(byte[] indata, int inlen,
			int _FLAG);

	protected static native String encryptByRSA(String str);

	protected static native String decryptByRSA(String hexStr);

	protected static native String sign(String str);

	/**
	 * Kept private so that callers get the digest only as a String through getFileHash.
	 */
	private native static byte[] getFileMD5(String filePath);

	/**
	 * The native bytes become a String through the default charset, so the result is meaningful
	 * only if the library returns text bytes rather than raw digest bytes.
	 */
	protected static String getFileHash(String filePath) {
		return new String(getFileMD5(filePath));
	}

	private native static byte[] getStringMD5(String s);

	protected static String getStringHash(String s) {
		return new String(getStringMD5(s));
	}

	/**
	 * From here on, each value comes from the library as bytes and is not cached in any field.
	 * Every getter call crosses into native code again and builds a new String.
	 */
	private native static byte[] AppName();

	protected static String getAppName() {
		return new String(AppName());
	}

	private native static byte[] SUCCESS();

	protected static String getSUCCESS() {
		return new String(SUCCESS());
	}

	private native static byte[] ERROR();

	protected static String getERROR() {
		return new String(ERROR());
	}

	private native static byte[] FAIL();

	protected static String getFAIL() {
		return new String(FAIL());
	}

	private native static byte[] POSTER_WIDTH();

	protected static String getPOSTER_WIDTH() {
		return new String(POSTER_WIDTH());
	}

	private native static byte[] POSTER_HEIGHT();

	protected static String getPOSTER_HEIGHT() {
		return new String(POSTER_HEIGHT());
	}

	private native static byte[] CHARTSET_UTF8();

	protected static String getCHARTSET_UTF8() {
		return new String(CHARTSET_UTF8());
	}

	private native static byte[] DIR_DOWNLOAD();

	protected static String getDIR_DOWNLOAD() {
		return new String(DIR_DOWNLOAD());
	}

	private native static byte[] Input_DEFAULT_BUFFER_SIZE();

	protected static String getInput_DEFAULT_BUFFER_SIZE() {
		return new String(Input_DEFAULT_BUFFER_SIZE());
	}

	private native static byte[] Output_DEFAULT_BUFFER_SIZE();

	protected static String getOutput_DEFAULT_BUFFER_SIZE() {
		return new String(Output_DEFAULT_BUFFER_SIZE());
	}

	private native static byte[] USER_AGENT();

	protected static String getUSER_AGENT() {
		return new String(USER_AGENT());
	}

	private native static byte[] ACCEPT();

	protected static String getACCEPT() {
		return new String(ACCEPT());
	}

	private native static byte[] CONNECTION();

	protected static String getCONNECTION() {
		return new String(CONNECTION());
	}

	private native static byte[] ACCEPT_LANGUAGE();

	protected static String getACCEPT_LANGUAGE() {
		return new String(ACCEPT_LANGUAGE());
	}

	private native static byte[] ACCEPT_ENCODING();

	protected static String getACCEPT_ENCODING() {
		return new String(ACCEPT_ENCODING());
	}

	private native static byte[] CMNET();

	protected static String getCMNET() {
		return new String(CMNET());
	}

	private native static byte[] CMWAP();

	protected static String getCMWAP() {
		return new String(CMWAP());
	}

	private native static byte[] WIFI();

	protected static String getWIFI() {
		return new String(WIFI());
	}

	private native static byte[] BUFF_SIZE();

	protected static String getBUFF_SIZE() {
		return new String(BUFF_SIZE());
	}

	private native static byte[] PRINT_LOG();

	protected static String getPRINT_LOG() {
		return new String(PRINT_LOG());
	}

	private native static byte[] IS_SIT_MODE();

	protected static String getIS_SIT_MODE() {
		return new String(IS_SIT_MODE());
	}

	private native static byte[] RECEIVER_HOME_INIT_ACTION();

	protected static String getRECEIVER_HOME_INIT_ACTION() {
		return new String(RECEIVER_HOME_INIT_ACTION());
	}

	private native static byte[] FLAG_MAIN();

	protected static String getFLAG_MAIN() {
		return new String(FLAG_MAIN());
	}

	private native static byte[] FLAG_HOT();

	protected static String getFLAG_HOT() {
		return new String(FLAG_HOT());
	}

	private native static byte[] FLAG_MORE();

	protected static String getFLAG_MORE() {
		return new String(FLAG_MORE());
	}

	private native static byte[] CCBNETBANK();

	protected static String getCCBNETBANK() {
		return new String(CCBNETBANK());
	}

	private native static byte[] CHEERFULLIFE();

	protected static String getCHEERFULLIFE() {
		return new String(CHEERFULLIFE());
	}

	private native static byte[] BASE_CHART_URL();

	protected static String getBASE_CHART_URL() {
		return new String(BASE_CHART_URL());
	}

	private native static byte[] WEIXIN_APP_ID();

	protected static String getWEIXIN_APP_ID() {
		return new String(WEIXIN_APP_ID());
	}

	private native static byte[] TXAK4100Act_KEY_ACC_NO();

	protected static String getTXAK4100Act_KEY_ACC_NO() {
		return new String(TXAK4100Act_KEY_ACC_NO());
	}

	private native static byte[] TXAK4100Act_KEY_ACC_NAME();

	protected static String getTXAK4100Act_KEY_ACC_NAME() {
		return new String(TXAK4100Act_KEY_ACC_NAME());
	}

	private native static byte[] TXAK4100Act_KEY_IS_SEND();

	protected static String getTXAK4100Act_KEY_IS_SEND() {
		return new String(TXAK4100Act_KEY_IS_SEND());
	}

	private native static byte[] TXAK4100Act_KEY_PPHONE();

	protected static String getTXAK4100Act_KEY_PPHONE() {
		return new String(TXAK4100Act_KEY_PPHONE());
	}

	private native static byte[] TXAK4100Act_KEY_AMOUNT();

	protected static String getTXAK4100Act_KEY_AMOUNT() {
		return new String(TXAK4100Act_KEY_AMOUNT());
	}

	private native static byte[] TXAK4100Act_KEY_MSG();

	protected static String getTXAK4100Act_KEY_MSG() {
		return new String(TXAK4100Act_KEY_MSG());
	}

	private native static byte[] TXAK4100Act_KEY_FORMPAYEELIST();

	protected static String getTXAK4100Act_KEY_FORMPAYEELIST() {
		return new String(TXAK4100Act_KEY_FORMPAYEELIST());
	}

	private native static byte[] APP_CHECK_ADDRESS_SIT();

	protected static String getAPP_CHECK_ADDRESS_SIT() {
		return new String(APP_CHECK_ADDRESS_SIT());
	}

	private native static byte[] APP_CHECK_ADDRESS();

	protected static String getAPP_CHECK_ADDRESS() {
		return new String(APP_CHECK_ADDRESS());
	}

	private native static byte[] MENU_DATA_PATH();

	protected static String getMENU_DATA_PATH() {
		return new String(MENU_DATA_PATH());
	}

	private native static byte[] MENU_DATA_NAME();

	protected static String getMENU_DATA_NAME() {
		return new String(MENU_DATA_NAME());
	}

	private native static byte[] DB_DATA_PATH();

	protected static String getDB_DATA_PATH() {
		return new String(DB_DATA_PATH());
	}

	private native static byte[] MD5_DATA_PATH();

	protected static String getMD5_DATA_PATH() {
		return new String(MD5_DATA_PATH());
	}

	private native static byte[] MD5_DATA_NAME();

	protected static String getMD5_DATA_NAME() {
		return new String(MD5_DATA_NAME());
	}

	private native static byte[] MENU_DATA_PATH_WCCM();

	protected static String getMENU_DATA_PATH_WCCM() {
		return new String(MENU_DATA_PATH_WCCM());
	}

	private native static byte[] MENU_DATA_NAME_WCCM();

	protected static String getMENU_DATA_NAME_WCCM() {
		return new String(MENU_DATA_NAME_WCCM());
	}

	private native static byte[] CONFIG_WCMCLIENT();

	protected static String getCONFIG_WCMCLIENT() {
		return new String(CONFIG_WCMCLIENT());
	}

	private native static byte[] APP_CHECK_ADDRESS_WCCM();

	protected static String getAPP_CHECK_ADDRESS_WCCM() {
		return new String(APP_CHECK_ADDRESS_WCCM());
	}

	private native static byte[] CFG_FILE_NETBANK();

	protected static String getCFG_FILE_NETBANK() {
		return new String(CFG_FILE_NETBANK());
	}

	private native static byte[] TXAK4201Act_KEY_ISIN();

	protected static String getTXAK4201Act_KEY_ISIN() {
		return new String(TXAK4201Act_KEY_ISIN());
	}

	/**
	 * Unlike the other byte-returning natives, this one is protected, so subclasses and the
	 * package can read the raw bytes as well as the String form.
	 */
	protected static native byte[] Version();

	protected static String getVersion() {
		return new String(Version());
	}

    private native static byte[] Encrypt(byte[] os,int isshow);

    /**
     * Public, unlike the other wrappers, so code outside this package can encrypt a payload
     * directly. The meaning of isshow is decided by the library.
     */
    public static String getEncryptString(byte[] os,int isshow) {
        return new String(Encrypt(os,isshow));
    }

	private native static byte[] EncryptPwd(String str);
	
	/**
	 * Converts the library's result with the default charset, like the constant getters above.
	 */
	protected static String getEncryptPwd(String str) {
		return new String(EncryptPwd(str));
	}
	
	protected static native String getPWD_ADDRESS();
	protected static native String getPWDBACK();

	/**
	 * Shows the fields of a signing payload to the user before releasing the encrypted payload.
	 * The result always reaches the caller through callbackBundle under the key "safestring",
	 * never as a return value. The callback gets Encrypt(os, 0) on confirm and an empty string on
	 * cancel. If no field is marked for display, it gets Encrypt(os, 0) at once. The context must
	 * be able to host a dialog, such as an Activity.
	 */
	protected static void getEncryptString(byte[] os,Context context, final CallbackBundle callbackBundle) {

		// Declared final so the cancel handler below can refer to it from its anonymous class.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Encryption happens only when this button is tapped, so the payload is never encrypted if
		// the user declines.
		builder.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Bundle bd = new Bundle();
				bd.putString("safestring", new String(Encrypt(os, 0)));
				dialog.dismiss();
				callbackBundle.callback(bd);
			}
		});
		// An empty "safestring" is how the caller tells a declined confirmation from a confirmed
		// one.
		builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Bundle bd = new Bundle();
				bd.putString("safestring", "");
				dialog.dismiss();
				callbackBundle.callback(bd);
				builder.create().cancel();
			}
		});
		// Starts empty, so if GBK decoding fails there is nothing to parse. The method then falls
		// through to the branch that encrypts without asking.
		String src = "";
		String transinfo = "";
		try {
			src = new String(os, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The text taken runs from just after the marker up to and including the last ";|". The
		// substring starts at signFlag.length() rather than at start, so the marker is expected at
		// the very beginning of the payload. A payload that has the marker must also contain ";|"
		// after it.
		String signFlag = "CCBNETSIGNDATA=";
		int start = src.indexOf(signFlag);
		if(src!=null&&start!=-1){
			int end =src.lastIndexOf(";|");
			transinfo = src.substring(signFlag.length(),end+2);
		}
        // Each "|"-separated entry describes one field. Example: the entry
        // SN="Payee";SI="100.00";SH="1"; is split on "=" and ";" into SN, "Payee", SI, "100.00",
        // SH and "1". That yields "Payee:100.00\n".
        StringTokenizer subToken1 = new StringTokenizer(transinfo, "|");
        StringBuffer sb = new StringBuffer();
        while (subToken1.hasMoreTokens()) {
            String key = subToken1.nextToken();
            // 只显示 SH="1" 的字段
            if (key.indexOf("SH=\"1\"") >= 0) {
                // Values are the tokens that follow their key. A value containing "=" or ";" would
                // be cut apart by these delimiters.
                StringTokenizer subToken2 = new StringTokenizer(key, "=;");
                // Keys other than SN and SI, and their values, fall through this loop without
                // matching. In the example, SH and "1" are simply skipped.
                while (subToken2.hasMoreTokens()) {
                    String key2 = subToken2.nextToken().toString().trim();
                    if ("SN".equals(key2)) {
                        // Reads the value without checking hasMoreTokens, so an SN key must always
                        // be followed by a value in the entry.
                        String value2 = subToken2.nextToken().toString().trim();
                        // 去掉首尾引号
                        if (value2.indexOf("\"") == 0) {
                            // Removes a leading quote only when it is the first character. The
                            // next check removes a trailing quote only when it is the last, so a
                            // value with no quotes passes through unchanged.
                            value2 = value2.substring(1, value2.length());
                        }
                        if (value2.lastIndexOf("\"") == value2.length() - 1) {
                            value2 = value2.substring(0, value2.length() - 1);
                        }
                        sb.append(value2);
                        // The colon separates the field name from the SI value that follows it on
                        // the same line.
                        sb.append(":");
                    } else if ("SI".equals(key2)) {
                        // Unlike SN, a trailing SI with no value is tolerated. It adds nothing to
                        // the text.
                        if (subToken2.hasMoreTokens()) {
                            String value2 = subToken2.nextToken().toString().trim();
                            // 去掉首尾引号
                            if (value2.indexOf("\"") == 0) {
                                value2 = value2.substring(1, value2.length());
                            }
                            if (value2.lastIndexOf("\"") == value2.length() - 1) {
                                value2 = value2.substring(0, value2.length() - 1);
                            }
                            // Values of 11 or more characters start on their own line under the
                            // name. For example, "Account:" followed by an 11-digit value becomes
                            // "Account:\n" plus the value plus "\n".
                            if (value2.length() >= 11) {
                                sb.append("\n");
                            }
                            sb.append(value2);
                            sb.append("\n");
                            continue;
                        }
                    }
                }
            }
        }

        // Reuses transinfo for the display text. From here on it no longer holds the raw payload
        // section.
        transinfo = sb.toString();


        if (!"".equals(transinfo)) {
            // Drops the last character the loop appended: "\n" after an SI value, or ":" when the
            // final field had only a name. With the example, "Payee:100.00\n" becomes
            // "Payee:100.00".
            transinfo = transinfo.substring(0, transinfo.length() - 1);
            builder.setTitle("交易信息");
            builder.setMessage(transinfo);
            // Returns right after showing the dialog. The callback then runs later, from whichever
            // button handler the user triggers.
            builder.create().show();
        } else {
            // Nothing to show, so the callback runs synchronously, before this method returns,
            // with no dialog at all.
            Bundle bd = new Bundle();
            bd.putString("safestring", new String(Encrypt(os, 0)));
            callbackBundle.callback(bd);
        }

	}

	/**
	 * The remaining methods return codes and strings straight from the library, with no Java
	 * wrapper and no caching. Their values and meanings are defined only in native code, and each
	 * call crosses the native boundary again.
	 */
	protected static native int getAUTHORIZE();//$授权
	protected static native int getFIRST();
	protected static native int getSECOND();
	protected static native int getCDA();//$cda
	protected static native int getSDA();//$sda
	protected static native int getDDA();//$dda
	protected static native int getSUSPENDTRANSACTION();
	protected static native int getENDTRANSACTION();
	protected static native int getUNNEEDISSUEDVEFIRY();
	protected static native int getISSUEDVEFIRYSUCC();
	protected static native int getISSUEDVEFIRYFAIL();
	protected static native int getTXAK4110Act_FLAG4();
	protected static native int getTXAK4110Act_FLAG3();
	protected static native int getTXAK4110Act_FLAG2();
	protected static native int getTXAK4110Act_FLAG1();
	protected static native int getVERIFY();
	protected static native int getREJECT();
	protected static native int getUNVEFIFY();
	protected static native int getAUTHORIZEONLINE();//$联机授权
	protected static native int getONLINE_SUCCESS();
	protected static native int getONLINE_FAILED();
	protected static native int getAPPCHIPER();
	protected static native int getISSUEDBANKVERIFY();
	protected static native int getISSUEDBANKCERT();//$发卡行公钥证书
	protected static native int getICCardCERT();//$IC卡公钥证书
	protected static native String getAAC();
	protected static native String getTC();
	protected static native String getTCANDCDA();
	protected static native String getARQCANDCDA();
	protected static native String getARQC();
	protected static native String getCDOLVALUE();
	protected static native String getSCRIPTRET();
	protected static native String getOFF_LINEAUTHENTYPE();
	protected static native String getV5_ADDRESS();	
	protected static native int getSTATICAPPDATA();
	protected static native int getDANAMICAPPDATA();
	protected static native int getCARD_TYPE_CREIT();
	protected static native int getCARD_TYPE_DEBIT();
	protected static native String getGENERATEACSEQ();
	protected static native String getCONNECTION_GETDATA_FAILE();
	protected static native String getCONNECTION_GETDATA_SUCCESS();
	protected static native String getCONNECTION_GETDATA_SUCCESS_1();
	protected static native String getCONNECTION_GETDATA_SUCCESS_2();
	protected static native String getOPREATER_CODE_CMCC();
	protected static native String getOPREATER_CODE_CMCC_2();
	protected static native String getOPREATER_CODE_CT();
	protected static native String getOPREATER_CODE_CUCC();
	protected static native String getCREDIT();
	protected static native String getDEBIT();
	protected static native String getEWALLETRECHARGER();
	protected static native String getECASH();
	protected static native int getWEIXIN_APP_TIMELINE_SUPPORTED_VERSION();
	protected static native String getCARDHOLDERTRANSFER();
	protected static native String getFORMATACRESDATA();
	protected static native String getBALANCEINQUERY();
	protected static native String getApidForSE();
	protected static native String getApidForDebitCard();
	protected static native int getIvsStart();
	protected static native int getKeyStart();
	
	/**
	 * More per-screen flag codes, following the same direct native pattern as the block above.
	 */
	protected static native int getTXAK4715_listAct_FLAG5();
	protected static native int getTXAK4715_listAct_FLAG4();
	protected static native int getTXAK4715_listAct_FLAG3();
	protected static native int getTXAK4715_listAct_FLAG2();
	protected static native int getTXTAK4100_1Act_FLAG3();
	protected static native int getTXTAK4100_1Act_FLAG2();
	protected static native int getTXAK4101Act_FLAG2();
	protected static native int getTXAK4101Act_FLAG1();
	protected static native int getTXAK4201_1Act_FLAG2();
	protected static native int getTXAK4201_1Act_FLAG1();
	protected static native int getTXAK4211Act_FLAG6();
	protected static native int getTXAK4211Act_FLAG5();
	protected static native int getTXAK4211Act_FLAG4();
	protected static native int getTXAK4211Act_FLAG3();
	protected static native int getTXAK4211Act_FLAG2();
	protected static native int getTXAK4211Act_FLAG1();
}
