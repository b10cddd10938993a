package com.evmeria.ccb.widget;

import android.view.View;

/**
 * The flow that a FlowIndicator follows; it holds the listener type for view switches.
 */
public class ViewFlow {

	/**
	 * Told when the flow switches to another view.
	 */
	public interface ViewSwitchListener {

		public void onSwitched(View view, int position);
	}
}
