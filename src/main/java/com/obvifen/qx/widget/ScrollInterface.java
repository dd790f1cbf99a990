/*
 * Callback contract that reports a new scroll position together with the previous one.
 */
package com.obvifen.qx.widget;

public interface ScrollInterface {
	public void onSChanged(int x, int y, int oldx, int oldy);
}
