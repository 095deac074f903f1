/*
 * A Toolbar subclass that serves as its own contextual action mode. startActionMode builds an
 * inner ActionMode tied to this toolbar's menu, title and subtitle, makes it the navigation and
 * menu-item click listener, runs the callback's prepare step and shows the toolbar. The callback's
 * create step runs earlier, in the mode's constructor, after the toolbar menu is cleared. Tapping
 * the navigation icon finishes the mode, which calls onDestroyActionMode and then hides the
 * toolbar with GONE.
 */
package com.dalratia.pestsoft.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dalratia.pestsoft.R;

public class ToolbarActionMode extends Toolbar {

    public ToolbarActionMode(Context context) {
        super(context);
        setDefaultNavigationIcon(context);
    }

    public ToolbarActionMode(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDefaultNavigationIcon(context);
    }

    public ToolbarActionMode(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDefaultNavigationIcon(context);
    }

    private void setDefaultNavigationIcon(Context context) {
        setNavigationIcon(R.drawable.ic_arrow_back);
    }

    /**
     * Order matters here: the constructor has already run onCreateActionMode, invalidate then runs
     * onPrepareActionMode, and only after that is the toolbar shown. Each call makes a new mode
     * and replaces the listeners of the one before.
     */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ToolActionMode toolBarActionMode = new ToolActionMode(callback);
        setNavigationOnClickListener(toolBarActionMode);
        setOnMenuItemClickListener(toolBarActionMode);
        toolBarActionMode.invalidate();
        setVisibility(View.VISIBLE);
        return toolBarActionMode;
    }

    private class ToolActionMode extends ActionMode implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

        private Callback mCallback;

        ToolActionMode(Callback callback) {
            this.mCallback = callback;
            // Clearing first stops items from an earlier mode piling up when the callback inflates
            // into the same toolbar menu.
            this.getMenu().clear();
            this.mCallback.onCreateActionMode(this, this.getMenu());
        }

        @Override
        public void finish() {
            // The destroy callback runs before the toolbar is hidden. The menu is not cleared
            // here, so its items stay until the next startActionMode clears them.
            mCallback.onDestroyActionMode(this);
            ToolbarActionMode.this.setVisibility(View.GONE);
        }

        @Override
        public Menu getMenu() {
            return ToolbarActionMode.this.getMenu();
        }

        @Override
        public CharSequence getTitle() {
            return ToolbarActionMode.this.getTitle();
        }

        @Override
        public void setTitle(int resId) {
            ToolbarActionMode.this.setTitle(resId);
        }

        @Override
        public CharSequence getSubtitle() {
            return ToolbarActionMode.this.getSubtitle();
        }

        @Override
        public void setSubtitle(int resId) {
            ToolbarActionMode.this.setSubtitle(resId);
        }

        @Override
        @SuppressLint("RestrictedApi")
        public MenuInflater getMenuInflater() {
            // Each call returns a new inflater built from the toolbar's context.
            return new SupportMenuInflater(ToolbarActionMode.this.getContext());
        }

        @Override
        public View getCustomView() {
            return null;
        }

        @Override
        public void setTitle(CharSequence title) {
            ToolbarActionMode.this.setTitle(title);
        }

        @Override
        public void setSubtitle(CharSequence subtitle) {
            ToolbarActionMode.this.setSubtitle(subtitle);
        }

        @Override
        public void setCustomView(View view) {
            throw new RuntimeException("Not implemented!");
        }

        @Override
        public void invalidate() {
            // Passes the toolbar's live menu to onPrepareActionMode, so calling invalidate after a
            // state change refreshes the items in place.
            mCallback.onPrepareActionMode(this, ToolbarActionMode.this.getMenu());
        }

        @Override
        public void onClick(View view) {
            finish();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The callback's return value tells the toolbar whether the click was handled.
            return mCallback.onActionItemClicked(this, menuItem);
        }
    }

}
