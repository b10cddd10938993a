/*
 * Drives four request forms through validation, submission and draft saving. Each test starts from
 * a form that FillFormActivityTest.filled has completed, then uses refused to show that emptying
 * one required field gives a toast and starts nothing. It then calls submit and checks chosen keys
 * of the returned JSON. The draft tests press the title bar's back button and open a fresh
 * activity to check that text, radio choices and the blocks they show or hide come back. The
 * @Before hook has to run first, so that every test sees mounted external storage.
 */
package com.evmeria.ccb;

import static com.evmeria.ccb.FillFormActivityTest.fill;
import static com.evmeria.ccb.FillFormActivityTest.filled;
import static com.evmeria.ccb.FillFormActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evmeria.ccb.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The special, wealth-card, loss-report and housing-fund forms of issue 12, through to their QR codes. */
@RunWith(RobolectricTestRunner.class)
public class RequestFormsTest {

	/**
	 * Mounting the card matters to the last test, which has to show that drafts avoid external
	 * storage even when it is available.
	 */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void specialBusinessWithAnAgent() throws Exception {
		Activity a = filled(PersonSpecailRequestActivity.class);
		// Choosing the agent radio makes the agent block, and so its phone field, required, which
		// is why refused can then test that field.
		a.findViewById(R.id.radio0_agent).performClick();
		refused(a, R.id.editText_phone_agent, "代办人手机号码不能为空");
		JSONObject json = submit(a, "个人特殊业务申请", 5, 1);
		// The filled helper puts each field's resource entry name in as its text, so AC_PHONE
		// carries the string editText_phone_agent.
		assertEquals("editText_phone_agent", json.getString("AC_PHONE"));
		assertEquals("1", json.getString("CB_CERT_TYPE"));
		// With the agent chosen, IS_AGENT is "0"; the wealth-card test without an agent expects
		// "1".
		assertEquals("0", json.getString("IS_AGENT"));
	}

	@Test
	public void lossReportLeavesOutTheAgentBlock() throws Exception {
		Activity a = filled(PersonGSBusinessRequestActivity.class);
		refused(a, R.id.editText_loss, "挂失原因不能为空");
		JSONObject json = submit(a, "个人挂失业务申请", 7, 1);
		assertEquals("editText_loss", json.getString("LOSS"));
		// A single assertFalse over the disjunction passes only when none of the three agent keys
		// is present.
		assertFalse(json.has("AB_NAME_CN") || json.has("AB_RELATION") || json.has("AB_CONTACT_ADDR"));
	}

	@Test
	public void wealthCardLeavesOutTheSupplementaryBlockWithoutAnApplicant() throws Exception {
		Activity a = filled(FinalCardRequestActivity.class);
		refused(a, R.id.editText_atm_limit, "自助转账限额不能为空");
		JSONObject json = submit(a, "理财卡申请", 6, 2);
		assertEquals("CHN", json.getString("AB_NATIONALITY"));
		assertEquals("1980-01-01", json.getString("AB_BIRTH"));
		assertEquals("editText_atm_limit", json.getString("AC_ATM_TRANS_LIMIT"));
		// The agent radio is never clicked in this test, so IS_AGENT takes its no-agent value "1".
		assertEquals("1", json.getString("IS_AGENT"));
		assertFalse(json.has("SAB_NAME_CN") || json.has("SAC_MOBILE"));
	}

	@Test
	public void housingFund() throws Exception {
		Activity a = filled(AccumulationFundRequestActivity.class);
		refused(a, R.id.editText_accum_fund_acct, "住房公积金账号不能为空");
		JSONObject json = submit(a, "公积金住房消费提取", 8, 1);
		assertEquals("2030-01-01", json.getString("EXPIRE_DATE"));
		assertEquals("0", json.getString("OWNED_COUNT"));
	}

	@Test
	public void backSavesTheDraftAndReopeningRestoresIt() {
		Activity a = filled(FinalCardRequestActivity.class);
		// Choosing the agent and the second ATM option changes both block visibilities, so the
		// restore below has something to show.
		a.findViewById(R.id.radio0_agent).performClick();
		a.findViewById(R.id.radio1_atm).performClick();
		a.findViewById(R.id.imageButton_title_bar_left).performClick();
		// Back both finishes the screen and writes the draft under the app's files directory, not
		// under external storage.
		assertTrue(a.isFinishing());
		assertTrue(new File(a.getFilesDir(), "ccb/jsondata/FinalCardRequest.json").exists());
		// A second instance of the same class reads the draft that the first one left.
		Activity b = Robolectric.setupActivity(FinalCardRequestActivity.class);
		assertEquals("editText_name_en_agent", ((EditText) b.findViewById(R.id.editText_name_en_agent)).getText().toString());
		assertEquals(View.VISIBLE, b.findViewById(R.id.linearLayout_agent).getVisibility());
		// radio1_atm being restored as checked hides the ATM block, while the agent choice keeps
		// the agent block visible.
		assertEquals(View.GONE, b.findViewById(R.id.linearLayout_atm).getVisibility());
		assertTrue(((RadioButton) b.findViewById(R.id.radio1_atm)).isChecked());
	}

	/** With the SD card mounted, each form's draft stays in the app's own storage, none on the card, and comes back. */
	@Test
	public void draftsStayInTheAppsOwnStorageAndComeBack() {
		for (Class<? extends Activity> form : Arrays.asList(PersonAccountRquestActivity.class, RemittanceRequestActivity.class,
				LkCreditCardRequestActivity.class, PersonSpecailRequestActivity.class, FinalCardRequestActivity.class,
				PersonGSBusinessRequestActivity.class)) {
			// The remittance form has no editText_name_cn, so for that form the check uses
			// editText_remitter_name_cn.
			int name = form == RemittanceRequestActivity.class ? R.id.editText_remitter_name_cn : R.id.editText_name_cn;
			// The filled activity is discarded after back; only the draft it saved links it to the
			// next setupActivity.
			filled(form).findViewById(R.id.imageButton_title_bar_left).performClick();
			EditText restored = Robolectric.setupActivity(form).findViewById(name);
			// The class name is the failure message, so a broken form is named; the expected text
			// is the field's entry name, because that is what filled typed.
			assertEquals(form.getSimpleName(), restored.getResources().getResourceEntryName(name), restored.getText().toString());
		}
		// Checked once, after all six forms have saved: no ccb directory may exist under
		// FileUtils.sdCardPath().
		assertFalse(new File(FileUtils.sdCardPath(), "ccb").exists());
	}

	/** Empties one required field: the form names it and starts nothing; then the field is filled again. */
	private static void refused(Activity a, int field, String message) {
		EditText e = a.findViewById(field);
		e.setText("");
		// button1 is the submit button on every form used here.
		a.findViewById(R.id.button1).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// A null next activity shows the refusal stopped submission before any screen was started.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Refilling the field lets the caller's later submit pass validation.
		fill(e);
	}
}
