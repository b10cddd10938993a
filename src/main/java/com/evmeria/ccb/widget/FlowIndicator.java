package com.evmeria.ccb.widget;

/**
 * Extends ViewSwitchListener so one indicator object gets both view switches and scroll positions
 * from its ViewFlow.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the ViewFlow this indicator belongs to.
	 *
	 * @param view
	 *            the ViewFlow
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Informs the FlowIndicator on a scroll of the ViewFlow.
	 * 
	 * @param h
	 *            the current horizontal scroll position of the ViewFlow
	 * @param v
	 *            the current vertical scroll position of the ViewFlow
	 * @param oldh
	 *            the previous horizontal scroll position
	 * @param oldv
	 *            the previous vertical scroll position
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
