/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a third-party social sharing service, not
 * available here). Only the member the app calls; there is nothing to initialise.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
