/*
 * A DialogFragment used as a loading indicator, inflating li_progressbar_view with an optional
 * font and text color. It can offset its window to sit over one pane of a two-pane composed screen
 * rather than the whole screen. showLoader(LIFragment, ...) walks up parent tags to the enclosing
 * LIComposedViewActivity and picks horizontal or vertical handling from its composition style. It
 * stores a pane width or height and a gravity, which onCreateDialog turns into a window x or y
 * offset. These values must be set before the dialog is created. showLoader(FragmentActivity, ...)
 * replaces any fragment under the tag, and hideLoader removes it through a Handler post.
 */
package com.dormedor.aam.util;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormedor.aam.R;
import com.dormedor.aam.activity.LIComposedViewActivity;
import com.dormedor.aam.activity.LIFragment;

public class LIDialogFragment extends DialogFragment {

    private static final String CLASSTAG = LIDialogFragment.class.getSimpleName();

    /**
     * Pane size in pixels and a Gravity constant, set by showLoader; a size of 0 means unset,
     * which leaves that axis of the window at its default position.
     */
    private int widthContainer;
    private int heightContainer;
    private int gravityContainer;

    /**
     * Passed as the DialogFragment style in onCreate.
     */
    private int loadingIndicatorStyle;
    private Typeface dialogFont;
    private int dialogFontColor;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the style and font color survive recreation; the Typeface and the container size
        // and gravity are not saved, so a recreated loader comes back without them.
        savedInstanceState.putInt("loadingIndicatorStyle", loadingIndicatorStyle);
        savedInstanceState.putInt("dialogFontColor", dialogFontColor);
    }

    public static LIDialogFragment newInstance() {
        return new LIDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateDialog and onCreateView, so the restored style and color
        // are in place for setStyle and the text view.
        if (savedInstanceState != null) {
            loadingIndicatorStyle = savedInstanceState.getInt("loadingIndicatorStyle");
            dialogFontColor = savedInstanceState.getInt("dialogFontColor");
        }

        // the loading indicator style is used directly as the dialog style
        int style = loadingIndicatorStyle, theme = 0;
        // STYLE_NO_FRAME gets a Holo panel theme only on Honeycomb and later. On older versions
        // theme 0 lets the framework choose.
        if (style == STYLE_NO_FRAME) {
            if (LIUtils.isHoneycomb()) {
                theme = android.R.style.Theme_Holo_Light_Panel;
            } else {
                theme = 0;
            }
        }

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;

        v = inflater.inflate(R.layout.li_progressbar_view, container, false);

        v.setVisibility(View.VISIBLE);

        // R.id.message is treated as a TextView; a color of 0 counts as unset and keeps the
        // layout's own color.
        View tv = v.findViewById(R.id.message);

        if (dialogFont != null) {
            ((TextView) tv).setTypeface(dialogFont);
        }
        if (dialogFontColor != 0) {
            ((TextView) tv).setTextColor(dialogFontColor);
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // sign is -1 for TOP or LEFT and +1 for BOTTOM or RIGHT; for any other gravity, including
        // 0 after resetValues, it stays 0 and so does every offset.
        int sign = 0;
        int value = 0;

        switch (getGravityContainer()) {
            case Gravity.TOP:
            case Gravity.LEFT:
                sign = -1;
                break;
            case Gravity.BOTTOM:
            case Gravity.RIGHT:
                sign = 1;
                break;
        }

        if (getWidthContainer() > 0) {
            int screenWidthSize = getResources().getDisplayMetrics().widthPixels;
            // Moves the window center to the pane center; on a 1080-pixel-wide screen with a
            // 540-pixel left pane, x = -1 × (540 - 270) = -270.
            value = sign * (screenWidthSize / 2 - getWidthContainer() / 2);

            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.x = value;
        }

        // manageHorizontal and manageVertical each clear the other dimension, so after them only
        // one offset is written; if both sizes were set through the setters, both axes would use
        // the same sign.
        if (getHeightContainer() > 0) {
            int screenHeightSize = getResources().getDisplayMetrics().heightPixels;
            value = sign * (screenHeightSize / 2 - getHeightContainer() / 2);

            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
            WMLP.y = value;
        }

        return dialog;

    }

    public void showLoader(FragmentActivity activity) {
        showLoader(activity, "dialog");
    }

    public void showLoader(LIFragment fragment, String dialogName) {

        // Without a parent tag the fragment stands alone, so the container values are reset and
        // the loader is not offset.
        if (fragment.getParentFragmentTag() != null) {

            // container.fragment may be replaced by the ancestor that sits directly inside the
            // composed view, since that ancestor's tag is the one compared with the pane tags.
            Container container = findComposedFragment(fragment);
            LIComposedViewActivity parentFragment = container.parentFragment;
            fragment = container.fragment;

            if (parentFragment != null) {
                switch (parentFragment.getCompositionStyle()) {
                    case VERTICAL:
                    case VERTICAL_FIRSTFIXED:
                    case VERTICAL_SECONDFIXED: {
                        manageVertical(fragment, parentFragment);
                        break;
                    }
                    case HORIZONTAL:
                    case HORIZONTAL_FIRSTFIXED:
                    case HORIZONTAL_SECONDFIXED: {
                        manageHorizontal(fragment, parentFragment);
                        break;
                    }
                    case ROTATING:
                    case ROTATING_FIRSTFIXED:
                    case ROTATING_SECONDFIXED: {
                        if (fragment != null) {
                            // For rotating styles the current orientation decides: landscape is
                            // handled as horizontal (width, left or right), portrait as vertical
                            // (height, top or bottom).
                            if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                manageHorizontal(fragment, parentFragment);
                            } else {
                                manageVertical(fragment, parentFragment);
                            }
                        }
                        break;
                    }
                }
            }
            else {
                // No composed ancestor was found, so the loader is placed as for a standalone
                // fragment.
                resetValues();
            }
        }
        else {
            resetValues();
        }

        // The fragment may now be the pane ancestor rather than the argument; it was found through
        // the same activity's fragment manager, so getActivity gives that activity.
        showLoader(fragment.getActivity(), dialogName);
    }

    /**
     * Index 0 of the view tags is the left pane and index 1 is the right. A fragment matching
     * neither keeps its previous gravity. The height of an earlier vertical pane is cleared.
     */
    private void manageHorizontal(LIFragment fragment, LIComposedViewActivity parentFragment) {
        setWidthContainer(getWidthContainer(parentFragment, fragment, parentFragment.getCompositionStyle()));
        setHeightContainer(0);
        if (parentFragment.getViewTagControllers().get(0).equals(fragment.getTag())) {
            setGravityContainer(Gravity.LEFT);
        } else if (parentFragment.getViewTagControllers().get(1).equals(fragment.getTag())) {
            setGravityContainer(Gravity.RIGHT);
        }
    }

    /**
     * Vertical counterpart of manageHorizontal: index 0 of the view tags is the top pane and index
     * 1 the bottom, the width is cleared, and a fragment matching neither tag keeps its previous
     * gravity.
     */
    private void manageVertical(LIFragment fragment, LIComposedViewActivity parentFragment) {
        setHeightContainer(getHeightContainer(parentFragment, fragment, parentFragment.getCompositionStyle()));
        setWidthContainer(0);
        if (parentFragment.getViewTagControllers().get(0).equals(fragment.getTag())) {
            setGravityContainer(Gravity.TOP);
        } else if (parentFragment.getViewTagControllers().get(1).equals(fragment.getTag())) {
            setGravityContainer(Gravity.BOTTOM);
        }
    }

    /**
     * Follows parent tags upward through the activity's support fragment manager until it reaches
     * an LIComposedViewActivity, remembering the last non-composed ancestor it visited. Example:
     * composed C contains B, which contains f; it visits B, then finds C, and returns C with
     * fragment B. If f's direct parent is composed, the fragment stays f. A tag with no fragment
     * stops the walk with parentFragment null.
     */
    private Container findComposedFragment(LIFragment f) {

        LIFragment childTempFragment;

        Container container = new Container();
        container.parentFragment = null;
        container.fragment = f;

        String parentFragmentTag = f.getParentFragmentTag();
        childTempFragment = null;

        while (parentFragmentTag != null) {
            LIFragment parentTempFragment = (LIFragment) f.getActivity().getSupportFragmentManager().findFragmentByTag(parentFragmentTag);
            if (parentTempFragment != null) {
                if (parentTempFragment instanceof LIComposedViewActivity) {
                    container.parentFragment = (LIComposedViewActivity) parentTempFragment;
                    if (childTempFragment != null) {
                        container.fragment = childTempFragment;
                    }
                    break;
                } else {
                    childTempFragment = parentTempFragment;
                    parentFragmentTag = parentTempFragment.getParentFragmentTag();
                }
            } else {
                break;
            }
        }

        return container;

    }

    /**
     * For HORIZONTAL and ROTATING, a positive fixed size is used as is. Otherwise the full screen
     * width is used when either view controller is non-null but fails LIUtils.hasValue, and half
     * of it in all other cases. In the FIRSTFIXED and SECONDFIXED styles, the fixed pane gets the
     * fixed size and the other pane gets the rest, e.g. 1080 - 360 = 720. A fragment matching
     * neither tag, or a style without a case, gives 0.
     */
    private int getWidthContainer(LIComposedViewActivity parentFragment, LIFragment fragment, LIComposedViewActivity.CompositionStyle style) {

        int width = 0;
        switch (style) {
            case HORIZONTAL:
            case ROTATING: {
                if (parentFragment.getCompositionFixedSize() > 0) {
                    width = parentFragment.getCompositionFixedSize();
                } else {
                    if (((parentFragment.getViewControllers().get(0) != null) && (!(LIUtils.hasValue(parentFragment.getViewControllers().get(0))))) || ((parentFragment.getViewControllers().get(1) != null) && (!(LIUtils.hasValue(parentFragment
                            .getViewControllers().get(1)))))) {
                        width = fragment.getResources().getDisplayMetrics().widthPixels;
                    } else {
                        width = fragment.getResources().getDisplayMetrics().widthPixels / 2;
                    }
                }
                break;
            }
            case HORIZONTAL_FIRSTFIXED:
            case ROTATING_FIRSTFIXED: {
                if (parentFragment.getViewTagControllers().get(0).equals(fragment.getTag())) {
                    width = parentFragment.getCompositionFixedSize();
                } else if (parentFragment.getViewTagControllers().get(1).equals(fragment.getTag())) {
                    width = fragment.getResources().getDisplayMetrics().widthPixels - parentFragment.getCompositionFixedSize();
                }
                break;
            }
            case HORIZONTAL_SECONDFIXED:
            case ROTATING_SECONDFIXED: {
                if (parentFragment.getViewTagControllers().get(0).equals(fragment.getTag())) {
                    width = fragment.getResources().getDisplayMetrics().widthPixels - parentFragment.getCompositionFixedSize();
                } else if (parentFragment.getViewTagControllers().get(1).equals(fragment.getTag())) {
                    width = parentFragment.getCompositionFixedSize();
                }
                break;
            }
        }
        return width;

    }

    /**
     * Same rules as getWidthContainer, applied to screen height and the vertical styles; with
     * VERTICAL_SECONDFIXED, a fixed size of 400 and a 1920-pixel-high screen, the top pane gets
     * 1520 and the bottom pane 400.
     */
    private int getHeightContainer(LIComposedViewActivity parentFragment, LIFragment fragment, LIComposedViewActivity.CompositionStyle style) {

        int height = 0;
        switch (style) {
            case VERTICAL:
            case ROTATING: {
                if (parentFragment.getCompositionFixedSize() > 0) {
                    height = parentFragment.getCompositionFixedSize();
                } else {
                    if (((parentFragment.getViewControllers().get(0) != null) && (!(LIUtils.hasValue(parentFragment.getViewControllers().get(0))))) || ((parentFragment.getViewControllers().get(1) != null) && (!(LIUtils.hasValue(parentFragment
                            .getViewControllers().get(1)))))) {
                        height = fragment.getResources().getDisplayMetrics().heightPixels;
                    } else {
                        height = fragment.getResources().getDisplayMetrics().heightPixels / 2;
                    }
                }
                break;
            }
            case VERTICAL_FIRSTFIXED:
            case ROTATING_FIRSTFIXED: {
                if (parentFragment.getViewTagControllers().get(0).equals(fragment.getTag())) {
                    height = parentFragment.getCompositionFixedSize();
                } else if (parentFragment.getViewTagControllers().get(1).equals(fragment.getTag())) {
                    height = fragment.getResources().getDisplayMetrics().heightPixels - parentFragment.getCompositionFixedSize();
                }
                break;
            }
            case VERTICAL_SECONDFIXED:
            case ROTATING_SECONDFIXED: {
                if (parentFragment.getViewTagControllers().get(0).equals(fragment.getTag())) {
                    height = fragment.getResources().getDisplayMetrics().heightPixels - parentFragment.getCompositionFixedSize();
                } else if (parentFragment.getViewTagControllers().get(1).equals(fragment.getTag())) {
                    height = parentFragment.getCompositionFixedSize();
                }
                break;
            }
        }
        return height;

    }

    /**
     * Zero sizes and zero gravity make onCreateDialog leave the window position untouched.
     */
    private void resetValues() {
        setWidthContainer(0);
        setHeightContainer(0);
        setGravityContainer(0);
    }

    /**
     * A null activity does nothing. Any fragment already under the tag is removed in the same
     * transaction that shows this one, so the old loader does not stay beside the new one. show
     * commits the transaction itself.
     */
    public void showLoader(FragmentActivity activity, String dialogName) {
        if (activity != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // checking if the Loader already exists...
            Fragment loaderFragment = (Fragment) activity.getSupportFragmentManager().findFragmentByTag(dialogName);
            if (loaderFragment != null) {
                // if the Fragment already exists... we need to remove it firstly!!!
                Log.d(CLASSTAG, "Loader: showLoader(" + dialogName + ") - remove!!!");
                ft.remove(loaderFragment);
            }

            // and now... we can show the Loader
            Log.d(CLASSTAG, "Loader: showLoader(" + dialogName + ")");
            this.show(ft, dialogName);
        }
    }

    /**
     * Uses the same default tag, "dialog", as showLoader(FragmentActivity), so the two pair up.
     */
    public void hideLoader(FragmentActivity activity) {
        hideLoader(activity, "dialog");
    }

    public void hideLoader(LIFragment fragment, String dialogName) {
        hideLoader(fragment.getActivity(), dialogName);
    }

    /**
     * Posted to the handler so the removal runs after pending work on the thread that created this
     * fragment, including a show transaction committed just before. Removal happens only if a
     * loader with this tag exists at that time, and also after the activity has saved its state.
     */
    public void hideLoader(final FragmentActivity activity, final String dialogName) {
        if (activity != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    // searching for the Loader...
                    Fragment prev = (Fragment) activity.getSupportFragmentManager().findFragmentByTag(dialogName);
                    if (prev != null) {
                        // if the Loader is found ---> we need to remove it
                        Log.d(CLASSTAG, "Loader: hideLoader(" + dialogName + ")");
                        ft.remove(prev).commitAllowingStateLoss();
                    } else {
                        Log.d(CLASSTAG, "Loader: hideLoader(" + dialogName + ") - no Loader to hide");
                    }
                }
            });
        }
    }

    public Typeface getDialogFont() {
        return dialogFont;
    }

    public void setDialogFont(Typeface dialogFont) {
        this.dialogFont = dialogFont;
    }

    public int getDialogFontColor() {
        return dialogFontColor;
    }

    public void setDialogFontColor(int dialogFontColor) {
        this.dialogFontColor = dialogFontColor;
    }

    public int getWidthContainer() {
        return widthContainer;
    }

    public void setWidthContainer(int widthContainer) {
        this.widthContainer = widthContainer;
    }

    public int getHeightContainer() {
        return heightContainer;
    }

    public void setHeightContainer(int heightContainer) {
        this.heightContainer = heightContainer;
    }

    public int getGravityContainer() {
        return gravityContainer;
    }

    public void setGravityContainer(int gravityContainer) {
        this.gravityContainer = gravityContainer;
    }

    public int getLoadingIndicatorStyle() {
        return loadingIndicatorStyle;
    }

    /**
     * Must be set before the fragment's onCreate, which reads it once to choose the style.
     */
    public void setLoadingIndicatorStyle(int loadingIndicatorStyle) {
        this.loadingIndicatorStyle = loadingIndicatorStyle;
    }

    /**
     * Result of findComposedFragment: the composed ancestor, null if none was found, and the
     * fragment to be positioned against it.
     */
    private class Container {
        public LIFragment fragment;
        public LIComposedViewActivity parentFragment;
    }

}
