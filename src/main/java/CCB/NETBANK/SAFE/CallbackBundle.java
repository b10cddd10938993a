/*
 * Lets a password widget hand its encrypted result back to the caller in a Bundle.
 */
package CCB.NETBANK.SAFE;

import android.os.Bundle;

/**
 * 密码控件加密结果的回调; 结果在 Bundle 的 "safestring" 中.
 */
public interface CallbackBundle {
	void callback(Bundle bundle);
}
