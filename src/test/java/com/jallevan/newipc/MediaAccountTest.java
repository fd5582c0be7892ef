/*
 * Checks the account screen's three bind rows, one per sharing account. Each starts unbound, and
 * one tap binds it, with a toast and changed status and button text. Unbinding asks through a
 * confirm dialog, where cancel leaves the account bound and OK unbinds it.
 */
package com.jallevan.newipc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.jallevan.newipc.function.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding and unbinding the sharing accounts. */
@RunWith(RobolectricTestRunner.class)
public class MediaAccountTest {

	/**
	 * Idling after the click runs posted work, so the toasts and text changes are in place before
	 * the asserts.
	 */
	private static void click(android.view.View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bindAndUnbindEachAccount() {
		AccountActivity a = Robolectric.setupActivity(AccountActivity.class);
		// Each pair is a status text id and its button id, and every pair goes through the same
		// bind and unbind steps.
		int[][] rows = {{R.id.text_account_sina, R.id.bt_account_sina},
				{R.id.text_account_qzone, R.id.bt_account_qzone},
				{R.id.text_account_facebook, R.id.bt_account_facebook}};
		for (int[] r : rows) {
			TextView state = (TextView) a.findViewById(r[0]);
			Button bt = (Button) a.findViewById(r[1]);
			assertEquals(a.getString(R.string.s_account_unbounded), state.getText().toString());
			click(bt);
			assertEquals(a.getString(R.string.s_account_bound_success), ShadowToast.getTextOfLatestToast());
			assertEquals(a.getString(R.string.s_account_bounded), state.getText().toString());
			assertEquals(a.getString(R.string.s_account_do_unbound), bt.getText().toString());

			// unbinding asks first; cancel keeps the account
			click(bt);
			click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_cancle));
			assertEquals(a.getString(R.string.s_account_bounded), state.getText().toString());
			click(bt);
			click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_exit_ok));
			assertEquals(a.getString(R.string.s_account_unbound_success), ShadowToast.getTextOfLatestToast());
			assertEquals(a.getString(R.string.s_account_unbounded), state.getText().toString());
			assertEquals(a.getString(R.string.s_account_do_bound), bt.getText().toString());
		}
	}
}
