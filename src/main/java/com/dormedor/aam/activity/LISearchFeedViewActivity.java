/*
 * Adds no members to LIFeedViewActivity; it only declares a distinct abstract type.
 */
package com.dormedor.aam.activity;

public abstract class LISearchFeedViewActivity extends LIFeedViewActivity{	
}
