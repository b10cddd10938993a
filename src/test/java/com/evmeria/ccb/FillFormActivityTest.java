/*
 * Exercises the form list screen and the forms it opens. Each row must start its own form, and a
 * blank required field must be refused with a toast. A filled form must lead to a QR code screen
 * whose images decode back to the submitted JSON. Forms are filled by walking the view tree and
 * typing each EditText's resource entry name into it, so every JSON value shows which field it
 * came from.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** FillFormActivity's rows, and the forms of issue 12 (part one) through to their QR codes. */
@RunWith(RobolectricTestRunner.class)
public class FillFormActivityTest {

	/** Mounted as on a phone with an SD card; the drafts still go to the app's own storage. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void rowsOpenTheirForms() {
		// Rows must open forms in the order of the array, and the count check catches an added or
		// missing row.
		FillFormActivity a = Robolectric.setupActivity(FillFormActivity.class);
		ListView list = a.findViewById(R.id.listView_fill_form);
		Class<?>[] forms = {PersonAccountRquestActivity.class, RemittanceRequestActivity.class, LkCreditCardRequestActivity.class,
				PersonSpecailRequestActivity.class, FinalCardRequestActivity.class, PersonGSBusinessRequestActivity.class,
				AccumulationFundRequestActivity.class};
		assertEquals(forms.length, list.getAdapter().getCount());
		for (int i = 0; i < forms.length; i++) {
			// Each intent is consumed, so the next round sees only the one its own click started.
			list.performItemClick(null, i, i);
			assertEquals(forms[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void personAccount() throws Exception {
		refused(PersonAccountRquestActivity.class, R.id.editText_acct_name, "实际控制人姓名不能为空");
		// This form is business 1 and fits in one QR code.
		JSONObject json = submit(filled(PersonAccountRquestActivity.class), "个人开户与电子银行申请", 1, 1);
		// The value equals the field's entry name, which proves ACCT_OWNER is read from that
		// field.
		assertEquals("editText_acct_name", json.getString("ACCT_OWNER"));
		assertFalse(json.has("AB_NAME_CN"));
	}

	@Test
	public void remittance() throws Exception {
		refused(RemittanceRequestActivity.class, R.id.editText_amount, "金额不能为空");
		JSONObject json = submit(filled(RemittanceRequestActivity.class), "个人同城转账/异地汇款", 3, 1);
		assertEquals("editText_amount", json.getString("AMOUNT"));
		assertFalse(json.has("NAME_CN"));
	}

	@Test
	public void creditCardLeavesOutTheWholeSupplementaryBlockWithoutAnApplicant() throws Exception {
		refused(LkCreditCardRequestActivity.class, R.id.editText_mobile_direct, "直系亲属手机号码不能为空");
		// The credit-card form is business 4 and needs two QR codes.
		JSONObject json = submit(filled(LkCreditCardRequestActivity.class), "龙卡信用卡申请", 4, 2);
		assertEquals("editText_mobile_direct", json.getString("DRC_MOBILE"));
		// None of the three supplementary keys may appear in the JSON.
		assertFalse(json.has("SAB_NAME_CN") || json.has("SAB_NAME_EN") || json.has("SAC_MOBILE"));
	}

	@Test
	public void backSavesTheDraftAndReopeningRestoresIt() {
		PersonAccountRquestActivity a = filled(PersonAccountRquestActivity.class);
		((RadioButton) a.findViewById(R.id.radio0_agent)).setChecked(true);
		((Spinner) a.findViewById(R.id.spinner_nationality)).setSelection(2);
		// The title bar's left button both closes the form and stores the draft, as the second
		// instance shows.
		a.findViewById(R.id.imageButton_title_bar_left).performClick();
		assertTrue(a.isFinishing());
		// A new instance must come back with the text, the agent section visible through the
		// checked radio, and the spinner position.
		PersonAccountRquestActivity b = Robolectric.setupActivity(PersonAccountRquestActivity.class);
		assertEquals("editText_mobile_agent", ((EditText) b.findViewById(R.id.editText_mobile_agent)).getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.linearLayout_agent).getVisibility());
		assertTrue(((RadioButton) b.findViewById(R.id.radio0_agent)).isChecked());
		assertEquals(2, ((Spinner) b.findViewById(R.id.spinner_nationality)).getSelectedItemPosition());
	}

	/** Opens the form as FillFormActivity does and types each field's id name into it. */
	static <T extends Activity> T filled(Class<T> form) {
		T a = Robolectric.setupActivity(form);
		// Starting from the decor view reaches every EditText in the window.
		fill(a.getWindow().getDecorView());
		return a;
	}

	static void fill(View v) {
		// For example, the amount field receives the text editText_amount.
		if (v instanceof EditText) {
			((EditText) v).setText(v.getResources().getResourceEntryName(v.getId()));
		} else if (v instanceof ViewGroup) {
			// Other views are skipped; only ViewGroups are walked further.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * Fills everything and then empties one field, so the only missing value is the one whose
	 * message is expected.
	 */
	private static void refused(Class<? extends Activity> form, int field, String message) {
		Activity a = filled(form);
		((EditText) a.findViewById(field)).setText("");
		a.findViewById(R.id.button1).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// No started intent means the form did not go on to the QR screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Submits the form, shows its QR screen and returns the JSON read back from the codes. */
	static JSONObject submit(Activity form, String title, int business, int pieces) throws Exception {
		form.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());
		QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
		assertEquals(title + "二维码", ((TextView) qr.findViewById(R.id.textView_title_bar_name)).getText().toString());
		assertEquals("共生成" + pieces + "张二维码图片,如下:", ((TextView) qr.findViewById(R.id.textView_count)).getText().toString());
		ViewGroup images = qr.findViewById(R.id.linearLayout_qrcode);
		// The container holds two children per code with the image second, hence index 2 * i + 1.
		assertEquals(2 * pieces, images.getChildCount());
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < pieces; i++) {
			Bitmap b = ((BitmapDrawable) ((ImageView) images.getChildAt(2 * i + 1)).getDrawable()).getBitmap();
			// Copies the pixels into an ARGB int array, the form RGBLuminanceSource reads.
			int[] px = new int[b.getWidth() * b.getHeight()];
			b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
			// The 8-digit header is piece number, piece count and business number; the second of
			// two credit-card pieces begins 02020004.
			assertEquals(String.format("%02d%02d%04d", i + 1, pieces, business), text.substring(0, 8));
			// The rest of each code's text is appended in piece order to rebuild the data.
			data.append(text.substring(8));
		}
		// The joined text must equal the data extra exactly, so splitting lost and reordered
		// nothing.
		assertEquals(intent.getStringExtra("data"), data.toString());
		return new JSONObject(data.toString());
	}
}
