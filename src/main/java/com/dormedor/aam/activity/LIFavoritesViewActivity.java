/*
 * Shows a named favorites feed as a list. loadContent reads the stored feed from LIFavoriteManager
 * and fills the adapter with its items, or reports an error when the feed is missing or empty.
 * When editOnHold is set, long-pressing a row opens a context menu whose delete entry removes the
 * item from the adapter at once and from storage on a later handler post.
 */
package com.dormedor.aam.activity;

import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormedor.aam.R;
import com.dormedor.aam.model.list.LIListItem;
import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;
import com.dormedor.aam.services.manager.LIFavoriteManager;
import com.dormedor.aam.util.LIUtils;

import java.util.ArrayList;
import java.util.List;

public class LIFavoritesViewActivity extends LIFeedViewActivity {
	public static final String TYPE = ".activity.LIFavoritesViewActivity";
    public static final String CLASSTAG = LIFavoriteManager.class.getSimpleName();

    /**
     * Read in customizeListView, so it must be set before the list view is customized.
     */
    private boolean editOnHold = true;
    private String favoritesName;
    private int maxNumFavorites;


    @Override
    protected void customizeListView(ListView lv){
        super.customizeListView(lv);

        if (editOnHold) {
            registerForContextMenu(lv);
        }
    }

    @Override
    protected void loadContent() {
        // preLoadContent and postLoadContent bracket both the success path and the error path.
        preLoadContent();

        LIFeed favoritesFeed = LIFavoriteManager.getFavoriteFeed(getActivity(), this.getFavoritesName());
        if (favoritesFeed != null && favoritesFeed.getFeedItems() != null && !favoritesFeed.getFeedItems().isEmpty()) {
            List<LIListItem> items = new ArrayList<LIListItem>();
            // Copied into a list of the base item type because fillAdapter takes List<LIListItem>.
            for (LIFeedItem feedItem : favoritesFeed.getFeedItems()) {
                items.add(feedItem);
            }

            fillAdapter(items);
        } else {
            // A missing feed or an empty feed is reported with a null error.
            handleFeedDataError(null);

        }

        postLoadContent();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_fav_menu, menu);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
        boolean res = false;
        AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(item.getItemId() == R.id.context_delete){
            // For example, a long press reported at position 3 removes adapter item 2.
            LIFeedItem feedItem = (LIFeedItem)this.getAdapter().getItem(aMenuInfo.position - 1); /*-1 REAL POSITION CHANGE*/
            if(feedItem != null){
                final LIFeedItem auxItem = feedItem;
                // The row disappears immediately, while the stored favorite is removed by a
                // Runnable posted to this thread's looper, which runs after the current menu event
                // returns.
                this.getAdapter().remove(auxItem);
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        LIFavoriteManager.removeFavoriteFeedItem(LIFavoritesViewActivity.this.getActivity(), auxItem, getFavoritesName());
                    }
                });
            }

            res = true;
        }else{
            // Any other menu entry is handled by the parent class.
            res = super.onContextItemSelected(item);
        }

        return res;
    }
    public Boolean getEditOnHold() {
        return editOnHold;
    }

    public void setEditOnHold(Boolean editOnHold) {
        this.editOnHold = editOnHold;
    }

    public String getFavoritesName() {
        // A blank name falls back to "FavDefaultFeedName", so loading and deleting use the same
        // stored feed.
        return LIUtils.hasValue(this.favoritesName) ? this.favoritesName : "FavDefaultFeedName";
    }

    public void setFavoritesName(String name) {
        this.favoritesName = name;
    }

    public int getMaxNumFavorites() {
        return maxNumFavorites;
    }

    public void setMaxNumFavorites(int maxNumFavorites) {
        this.maxNumFavorites = maxNumFavorites;
    }
}
