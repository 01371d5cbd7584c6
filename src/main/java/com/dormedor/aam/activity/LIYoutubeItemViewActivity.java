package com.dormedor.aam.activity;

/**
 * The screen of one video of a YouTubeView list (YouTubeItemView in app.xml): the YouTube items handed on by the list
 * are shown through the view's htmlTemplate and stepped as list items are, and share sends the video's link.
 */
public class LIYoutubeItemViewActivity extends LIListItemViewActivity {
}
