/*
 * Declares a feed item view type that adds only its TYPE constant to LIFeedItemViewActivity.
 */
package com.dormedor.aam.activity;

public class LIFeedCustomItemActivity extends LIFeedItemViewActivity{
	public static final String TYPE = ".activity.LIFeedCustomItemActivity";

}
