package com.dormedor.aam.services.manager;

import android.content.Context;

import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Manages persistence of application's favorite LIFeedItems in cached feeds.
 */
public class LIFavoriteManager {

	public final static String FAV_DEFAULT_FEEDNAME = "FavDefaultFeedName";
	
	@SuppressWarnings("unused")
	private static final String TAG = LIFavoriteManager.class.getName();

	public static LIFeed getFavoriteFeed(Context context){
		return getFavoriteFeed(context, FAV_DEFAULT_FEEDNAME);
	}
	/**
	 * Get a {@link LIFeed} with an list of {@link LIFeedItem} as favorites,
	 * creating and caching an empty one if none exists
	 * 
	 * @param context
	 *            The context of activity
	 * @param feedName
	 *            Name of the favorites feed
	 * @return Returns an {@link LIFeed} with an list of {@link LIFeedItem} as favorites
	 */
	public static LIFeed getFavoriteFeed(Context context, String feedName) {

		// Each call reads the feed from the resource manager, so changes only persist if cached
		// again.
		LIFeed favFeed = LIResourceManager.getFeed(context, feedName);
		
		// A missing feed is created empty and cached at once, so later calls find it and callers
		// never see null.
		if (favFeed == null) {
			favFeed = new LIFeed();
			favFeed.setTitle(feedName);
			favFeed.setPubDate(new Date());
			favFeed.setFeedItems(new ArrayList<LIFeedItem>());

			LIResourceManager.cacheFeed(context, favFeed, feedName, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
		}

		return favFeed;
	}

	public static LIFeedItem getFavoriteFeedItem(Context context, LIListItem item) {
		return getFavoriteFeedItem(context, item, FAV_DEFAULT_FEEDNAME);
	}

	/**
	 * Searches favorites for the item provide by parameter
	 * 
	 * @return LIFeedItem, null if not found
	 */
	public static LIFeedItem getFavoriteFeedItem(Context context, LIListItem item, String feedName) {
		LIFeed favoritesFeed = getFavoriteFeed(context, feedName);
		return getFavoriteFeedItem(favoritesFeed, item);
	}

	public static LIFeedItem getFavoriteFeedItem(LIFeed favoriteFeed, LIListItem item) {
		// Throws NullPointerException if the feed or its item list is null.
		return getFavoriteFeedItem(favoriteFeed.getFeedItems(), item);
	}


	public static boolean existsFreeSpace(Context context, int favoritesMaxItems) {
		return existsFreeSpace(context, FAV_DEFAULT_FEEDNAME, favoritesMaxItems);
	}

	/**
	 * Checks whether the favorites storage is still below the max size
	 * (a max size of zero or less means no limit)
	 * 
	 * @return boolean
	 */
	public static boolean existsFreeSpace(Context context, String feedName, int favoritesMaxItems) {
		boolean ret = true;
		// Zero or a negative maximum disables the limit without loading the feed.
		if (favoritesMaxItems > 0) {
			LIFeed favoritesFeed = getFavoriteFeed(context, feedName);
			// At 10 items with a maximum of 10 there is no space left.
			if (favoritesFeed.getFeedItems().size() >= favoritesMaxItems) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Checks if the LIFeedItem provide by parameter is into the favorites storage or not 
	 * 
	 * @return boolean True if it exists, false if it isn't
	 */
	public static boolean existsFavoriteFeedItem(Context context, LIListItem item) {
		return existsFavoriteFeedItem(context,item, FAV_DEFAULT_FEEDNAME);
	}

	/**
	 * Checks if the LIFeedItem provide by parameter is into the favorites storage or not
	 *
	 * @return boolean True if it exists, false if it isn't
	 */
	public static boolean existsFavoriteFeedItem(Context context, LIListItem item, String feedName) {
		LIFeed favoritesFeed = getFavoriteFeed(context, feedName);
		return existsFavoriteFeedItem(favoritesFeed, item);
	}

	public static boolean existsFavoriteFeedItem(LIFeed favoriteFeed, LIListItem item) {
		return getFavoriteFeedItem(favoriteFeed.getFeedItems(), item) != null;
	}

	/**
	 * Adds the LIFeedItem provides by parameter at the top of the favorites storage
	 */
	public static void addToFavorites(Context context, LIFeedItem itemToAdd) {
		addToFavorites(context, itemToAdd, FAV_DEFAULT_FEEDNAME);
	}

	/**
	 * Adds the LIFeedItem provides by parameter at the top of the favorites storage
	 * and caches the feed with the item's dependencies
	 */
	public static void addToFavorites(Context context, LIFeedItem itemToAdd, String feedName) {

		LIFeed favoritesFeed = getFavoriteFeed(context, feedName);
		// Inserted at index 0 so the newest favorite comes first; duplicates aren't checked, so
		// callers should test existsFavoriteFeedItem first.
		favoritesFeed.getFeedItems().add(0, itemToAdd);

		// This call is what persists the updated feed along with the item's dependencies.
		LIResourceManager.cacheFeedItemDependencies(context, favoritesFeed, feedName, itemToAdd, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
	}

	/**
	 * Removes the LIFeedItem provides by parameter from favorites storage
	 */
	public static void removeFavoriteFeedItem(Context context, LIFeedItem item) {
		removeFavoriteFeedItem(context, item, FAV_DEFAULT_FEEDNAME);
	}

	/**
	 * Removes the LIFeedItem provides by parameter from favorites storage,
	 * matching it by guid; nothing happens if it isn't there
	 */
	public static void removeFavoriteFeedItem(Context context, LIFeedItem item, String feedName) {

		if (item != null) {

			LIFeed favoritesFeed = getFavoriteFeed(context, feedName);

			LIFeedItem favItem = null;
			for (LIFeedItem itemInFav : favoritesFeed.getFeedItems()) {
				// Matching is by guid, not identity, since the passed item may be a different
				// instance of the same entry; a null guid in storage throws.
				if (itemInFav.getGuid().equals(item.getGuid())) {
					favItem = itemInFav;
					break;
				}
			}

			if (favItem != null) {
				// Removes the stored instance found above, since the caller's object may not be
				// the one held in the list.
				favoritesFeed.getFeedItems().remove(favItem);
				// The item's media groups are deleted before the shrunken feed is cached again.
				LIResourceManager.removeFeedMediaGroups(context, favItem);
				LIResourceManager.cacheFeed(context, favoritesFeed, feedName, LIResourceManager.LIResourceCacheType.EXTERNAL_CACHE);
			}
		}
	}

    /**
     * Finds the item in the list by guid, null if not found
     */
    private static LIFeedItem getFavoriteFeedItem(List<LIFeedItem> items, LIListItem item) {

        LIFeedItem itemF = null;
        for (LIFeedItem feedItem : items) {
            // The item must be an LIFeedItem or the cast throws ClassCastException; the first guid
            // match wins.
            if (feedItem.getGuid().equals(((LIFeedItem)item).getGuid())) {
                itemF = feedItem;
                break;
            }
        }
        return itemF;
    }
}
