/*
 * Tests the SMS banking flow from list to message. tapRow opens SMSListActivity, picks a group
 * button and a list row, and returns the intent that row started. form builds SMSActivity from
 * that intent, types the given fields and presses send. Each test reads the next started intent
 * and checks the SMSTO number and the sms_body, which is a command head followed by the fields,
 * each joined by '#'.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

    /**
     * The item click passes a null view with both position and id set to row; fixed-text rows
     * start the SMS app directly, while form rows start SMSActivity.
     */
    private static Intent tapRow(int group, int row) {
        SMSListActivity list = Robolectric.setupActivity(SMSListActivity.class);
        list.findViewById(group).performClick();
        ((ListView) list.findViewById(R.id.listView_sms)).performItemClick(null, row, row);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * fields fill editText1 to editText3 in order; fewer leave the rest untouched, and more than
     * three would run past ids.
     */
    private static Activity form(int group, int row, String... fields) {
        Activity a = Robolectric.buildActivity(SMSActivity.class, tapRow(group, row)).setup().get();
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3};
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        a.findViewById(R.id.button1).performClick();
        return a;
    }

    @Test
    public void fixedTextRowHandsItsTextToTheSmsApp() {
        Intent sms = tapRow(R.id.button_sms_czjf, 0);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("DXJF", sms.getStringExtra("sms_body"));
    }

    @Test
    public void formSendsHeadAndFieldsJoinedByHash() {
        Intent sms = shadowOf(form(R.id.button_sms_dxzz, 0, "1234", "13800000000", "100")).getNextStartedActivity();
        assertEquals("smsto:95533", sms.getDataString());
        // With head ZZ and the fields 1234, 13800000000 and 100 the body becomes
        // ZZ#1234#13800000000#100, addressed to 95533.
        assertEquals("ZZ#1234#13800000000#100", sms.getStringExtra("sms_body"));
    }

    @Test
    public void emptyVisibleFieldIsRefused() {
        // Row 1 of this group gives only two values and leaves the second empty, so the error is
        // set on editText2 and nothing is sent.
        Activity a = form(R.id.button_sms_dxzz, 1, "1234", "");
        assertEquals("不能为空", ((EditText) a.findViewById(R.id.editText2)).getError().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void detailQuerySendsTheDetailCommand() {
        Intent sms = shadowOf(form(R.id.button_sms_cxdz, 1, "1234")).getNextStartedActivity();
        // A single field gives a body with one separator: CXMX#1234.
        assertEquals("CXMX#1234", sms.getStringExtra("sms_body"));
    }

    @Test
    public void cancellingAllOfTheCustomersServicesSendsTheCancelCommand() {
        Activity a = Robolectric.buildActivity(SMSActivity.class, tapRow(R.id.button_sms_qtfw, 1)).setup().get();
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
        // Idling the main looper lets the spinner's selection listener run before send is pressed,
        // so the choice at index 1 decides the command.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.button1).performClick();
        // This choice sends a bare command with no fields and no '#'.
        assertEquals("QXKH", shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));
    }
}
