/*
 * A dropdown field built on TextInputLayout: a read-only edit text shows the chosen item's text,
 * and releasing a touch on it opens a list of the caller's ArrayAdapter items. Without the search
 * attribute the list sits in a PopupWindow headed by a clickable title; with it, the list sits in
 * an AlertDialog under a SearchView whose text filters the adapter. Picking an entry stores both
 * its position and the item itself, writes its toString into the field and calls the
 * OnEntrySelected listener. setAdapter must come before setSelection, search typing or list
 * clicks, since those read mAdapter without a null check.
 */
package com.dalratia.pestsoft.ui.spinner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

public class MaterialSpinner extends TextInputLayout
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Marks the popup header so setTitle can find it; setTitle compares tags by identity, which
     * matches because the header is tagged with this same constant.
     */
    private static final String TAG_TITLE = "tag_title";

    /**
     * Null until setAdapter is called; wraps the caller's adapter for the ListView.
     */
    private SpinnerAdapterWrapper mAdapter;
    private ListView mListView;
    private SearchView mSearchView;
    /**
     * Only one of mPopupWindow and mDialog is built in init, chosen by the search attribute;
     * dismiss, onTouched and setTitle branch on whichever is non-null.
     */
    private PopupWindow mPopupWindow;
    private AlertDialog mDialog;
    private TextInputEditText baseView;

    private OnEntrySelected mOnEntrySelectedListener;
    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    private int mSelection;

    /**
     * The item chosen at mSelection, kept so a later filter change cannot alter it.
     */
    private Object mSelectedItem;

    /**
     * Used as a raw pixel value, both for the popup elevation and for the margin under the search
     * view.
     */
    private static final int DEFAULT_ELEVATION = 16;

    public MaterialSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds the whole view tree, including the popup or dialog, so every constructor routes here.
     */
    private void init(Context context, AttributeSet attrs) {
        setErrorTextAppearance(R.style.Appearance_Error);
        setHintTextAppearance(R.style.Appearance_Hint);

        // Read attributes
        TypedArray array = getContext()
                .obtainStyledAttributes(attrs, R.styleable.MMaterialSpinner);
        // Indices are positions in the MMaterialSpinner styleable; a null positive text later
        // falls back to "CLOSE".
        boolean useSearch = array.getBoolean(0, false);
        String positiveText = array.getString(1);
        array.recycle();

        // Read theme attributes
        array = context.obtainStyledAttributes(attrs, new int[] {
                R.attr.background,
                R.attr.textSize,
                R.attr.colorAccent
        });
        // Indices follow the order of the int array above; -1 for the text size is a sentinel
        // meaning "not set", and the colors default to 0.
        int background = array.getColor(0, 0);
        int textSize = array.getDimensionPixelSize(1, -1);
        int titleColor = array.getColor(2, 0);
        array.recycle();

        //Setup UI
        baseView = new TextInputEditText(context) {
            // Consumes every touch and opens the list only on ACTION_UP, so the field never starts
            // normal text editing.
            @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTouched();
                }
                return true;
            }
        };

        if (textSize != -1) {
            baseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // With no key listener the keyboard cannot change the text; it is only set through
        // selection.
        baseView.setKeyListener(null);

        //Style DropDown Arrow
        Drawable unwrappedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_down_black_24px);
        if(unwrappedDrawable != null) {
            // mutate() keeps the tint from leaking into other users of the same drawable resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable).mutate();
            // The arrow tint follows the hint colors, so it changes with the same states as the
            // hint.
            DrawableCompat.setTintList(wrappedDrawable, baseView.getHintTextColors());
            baseView.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedDrawable, null);
        }

        baseView.clearFocus();

        addView(baseView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mSelection = -1;

        LinearLayout layoutPopup = new LinearLayout(context);
        layoutPopup.setOrientation(LinearLayout.VERTICAL);
        layoutPopup.setBackgroundColor(background);

        // Setup header
        if (!useSearch) {
            // Popup header showing the hint as captured at this point; clicking it clears the
            // selection and reports onSelected(false, null).
            TextView tvTitle = new TextView(context);
            tvTitle.setTextColor(titleColor);
            tvTitle.setText(getHint());
            tvTitle.setTag(TAG_TITLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // For example, at a display density of 2.0 this is 20 px.
            layoutParams.leftMargin = dpToPx(10);
            tvTitle.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    internalSetSelection(-1);
                    if (mOnEntrySelectedListener != null) {
                        mOnEntrySelectedListener.onSelected(false, null);
                    }
                    dismiss();
                }
            });

            layoutPopup.addView(tvTitle, layoutParams);
        } else {
            // Setup search
            mSearchView = new SearchView(context);
            mSearchView.setIconifiedByDefault(false);
            mSearchView.setIconifiedByDefault(false);
            // Query changes go to onQueryTextChange, which filters the adapter.
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnCloseListener(this);
            mSearchView.clearFocus();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DEFAULT_ELEVATION;

            layoutPopup.addView(mSearchView, layoutParams);
        }

        // Common list view setup
        mListView = new ListView(context);
        mListView.setId(getId());

        // Uses the layout's own divider drawable for list rows if one is set, otherwise rows get
        // no divider.
        if (getDividerDrawable() != null) {
            mListView.setDivider(getDividerDrawable());
        } else {
            mListView.setDivider(null);
        }

        mListView.setItemsCanFocus(true);
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on null or disabled entries are ignored: the selection stays as it was
                // and the list stays open.
                if (mAdapter.getItem(position) == null) {
                    return;
                }
                if (!mAdapter.isEnabled(position)){
                    return;
                }
                // position refers to the adapter's current, possibly filtered, list, so the item
                // is stored now before another filter can shift positions.
                internalSetSelection(position);
                if (mOnEntrySelectedListener != null) {
                    mOnEntrySelectedListener.onSelected(true, mAdapter.getItem(position));
                }

                dismiss();
            }
        });

        layoutPopup.addView(mListView);

        if (useSearch) {
            // Setup search dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DefaultTheme_DialogAlert);
            // A null button listener means the button only closes the dialog, while the title
            // falls back to "Select Item" when no hint is set.
            builder.setView(layoutPopup);
            builder.setPositiveButton(positiveText == null ? "CLOSE" : positiveText, null);
            builder.setTitle(getHint() == null ? "Select Item" : getHint().toString());
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    // Clearing the query fires onQueryTextChange with empty text, which removes
                    // the filter so the next opening shows every entry.
                    mSearchView.setQuery("", false);
                }
            });

            // In the layout editor no dialog is created, so mDialog stays null and touches do
            // nothing.
            if (!this.isInEditMode()) {
                mDialog = builder.create();
                if(mDialog.getWindow() != null){
                    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        } else {
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setContentView(layoutPopup);
            // Outside touches close the popup; being focusable lets the list get key events and
            // the back key.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
            if (Build.VERSION.SDK_INT >= 21) {
                mPopupWindow.setElevation(DEFAULT_ELEVATION);
            }
            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_background));
        }

    }

    /**
     * Setzt den Spinner/Button auf enabled oder disabled.
     * Der Text sowie das Icon werden dementsprechend ausgegraut
     *
     * @param enabled the enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Dims the arrow to alpha 80 of 255 (about 31%) when disabled, and restores full opacity
        // when enabled.
        super.setEnabled(enabled);
        Drawable[] cd = baseView.getCompoundDrawables();
        if( cd.length > 0 ){
            for (Drawable compoundDrawable : cd) {
                if (compoundDrawable != null) {
                    if (enabled) {
                        compoundDrawable.setAlpha(255);
                    } else {
                        compoundDrawable.setAlpha(80);
                    }
                }
            }
        }

        // getEditText returns baseView, which addView registered as this layout's edit text.
        getEditText().setEnabled(enabled);
    }

    /**
     * Gets the count of items in the adapter.
     *
     * @return the count of data items
     */
    public int getCount() {
        // Returns 0 before setAdapter has been called.
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    /**
     * Assign a listener which will be called when user selects a entry from list.
     */
    public void setOnEntrySelectedListener(OnEntrySelected listener) {
        mOnEntrySelectedListener = listener;
    }

    /**
     * Gets the adapter associated with this view.
     *
     * @return The adapter used to fill this view.
     */
    public ArrayAdapter getAdapter() {
        // Returns the caller's adapter, not the internal wrapper.
        return mAdapter != null ? mAdapter.mWrappedAdapter : null;
    }

    /**
     * Set the adapter that will be responsible in implementing all
     * the logical code related for any particular data set.
     */
    public <T> void setAdapter(@NonNull ArrayAdapter<T> adapter) {
        // requestLayout triggers onMeasure again, which re-sizes the popup to the new content.
        mAdapter = new SpinnerAdapterWrapper<>(adapter);
        mListView.setAdapter(mAdapter);
        requestLayout();
    }

    /**
     * Sets the selected entry and previous entry will be lost.
     */
    public void setSelection(int position) {
        // Out-of-range positions clear the selection without calling the listener; with 3 items,
        // position 3 or -2 both clear it.
        if (position < 0 || position >= mAdapter.getCount()) {
            internalSetSelection(-1);
            return;
        }

        EditText editText = getEditText();
        if (editText != null) {
            // A null item leaves the previous selection untouched. Unlike internalSetSelection,
            // this path calls the listener.
            if (mAdapter.getItem(position) == null) {
                return;
            }

            mSelection = position;
            mSelectedItem = mAdapter.getItem(position);
            setError(null);
            setErrorEnabled(false);

            editText.setText(mAdapter.getItem(position).toString());

            if (mOnEntrySelectedListener != null) {
                mOnEntrySelectedListener.onSelected(true, mAdapter.getItem(position));
            }
        }
    }

    /**
     * Clamps invalid positions to -1 (clearing) and never calls the listener; the title click and
     * list click notify on their own.
     */
    private void internalSetSelection(int position) {
        if (position < 0 || position >= mAdapter.getCount()) {
            position = -1;
        }

        EditText editText = getEditText();
        if (editText != null) {
            mSelection = position;
            setError(null);
            setErrorEnabled(false);

            if (position == -1) {
                mSelectedItem = null;
                editText.setText("");
            } else {
                mSelectedItem = mAdapter.getItem(position);
                editText.setText(mAdapter.getItem(position).toString());
            }
        }
    }

    /**
     * Returns the selected item.
     */
    public <T> T getSelectedItem() {
        // Returns the stored item rather than re-reading the adapter, so a later filter cannot
        // change the result; the cast to T is unchecked.
        if (mSelection < 0) {
            return null;
        }

        return (T) mSelectedItem;
    }

    /**
     * Dismiss the dialog or popup window.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        } else if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The popup always takes the width this view is measured to, and wraps its height to the list
     * content.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mPopupWindow != null) {
            mPopupWindow.setWidth(MeasureSpec.getSize(widthMeasureSpec));
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Method to show popup or dialog.
     */
    public void onTouched() {
        if(!isEnabled()){
            return;
        }

        // A touch while the popup is showing closes it. The y-offset of -height moves the
        // drop-down up by this view's height so it covers the field.
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                hideKeyboard();
                int height = getHeight();
                mPopupWindow.showAsDropDown(this, 0, -height);
            } else {
                mPopupWindow.dismiss();
            }
        } else if (mDialog != null) {
            // Each opening resets the query and focus, so the dialog shows the full list with no
            // keyboard up.
            hideKeyboard();
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            mDialog.show();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Looks up focus in this view's window, so any context type works.
        View focus = getRootView().findFocus();
        // Hides the keyboard only when something in the window has focus, using this view's window
        // token.
        if(imm != null && focus != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Touches on the layout itself (hint or label area) also open the list.
     */
    @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouched();
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting only drops focus to close the keyboard; filtering has already happened on
        // each keystroke.
        mSearchView.clearFocus();

        return true;
    }

    @Override public boolean onQueryTextChange(String s) {
        // Empty text becomes null, which ArrayAdapter's filter treats as no constraint, restoring
        // every entry.
        if (TextUtils.isEmpty(s)) {
            mAdapter.filter(null);
        } else {
            mAdapter.filter(s);
        }
        return true;
    }

    @Override public boolean onClose() {
        // Returning false leaves closing to the SearchView's default handling.
        return false;
    }

    /**
     * Delegates count, items, enabled state and ids to the wrapped adapter, but builds rows from
     * its drop-down view so the list uses the adapter's drop-down appearance.
     */
    private class SpinnerAdapterWrapper<T> extends BaseAdapter {
        ArrayAdapter<T> mWrappedAdapter;

        SpinnerAdapterWrapper(ArrayAdapter<T> adapter) {
            mWrappedAdapter = adapter;
            // Relays the wrapped adapter's change and invalidation events, including filter
            // results, to the ListView.
            mWrappedAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override public int getCount() {
            return mWrappedAdapter.getCount();
        }

        @Override public T getItem(int i) {
            return mWrappedAdapter.getItem(i);
        }

        @Override
        public boolean isEnabled(int i){
            return mWrappedAdapter.isEnabled(i);
        }

        @Override public long getItemId(int i) {
            return mWrappedAdapter.getItemId(i);
        }

        @Override public View getView(int i, View convertView, ViewGroup viewGroup) {
            return mWrappedAdapter.getDropDownView(i, convertView, viewGroup);
        }

        /**
         * ArrayAdapter filters on a worker thread; results reach the list later through the
         * observer registered in the constructor.
         */
        public void filter(String constraint) {
            mWrappedAdapter.getFilter().filter(constraint);
        }
    }

    /**
     * selected is false with a null item when the selection is cleared through the popup title.
     */
    public interface OnEntrySelected<T> {
        public void onSelected(boolean selected, T item);
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest pixel.
     */
    private int dpToPx(float dp) {
        return Math.round(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title){
        // In popup mode the title header is found by its tag; in search mode there is no popup, so
        // only the dialog title is updated.
        if (mPopupWindow != null){
            View contentView = mPopupWindow.getContentView();
            if (contentView instanceof LinearLayout) {
                for(int i = 0; i < ((LinearLayout)contentView).getChildCount(); i++) {
                    View child = ((LinearLayout)contentView).getChildAt(i);
                    if (child instanceof TextView) {
                        // Identity comparison works because the header's tag is the same TAG_TITLE
                        // constant.
                        if (child.getTag() == TAG_TITLE) {
                            ((TextView)child).setText(title);
                        }
                    }
                }
            }
        }

        if (mDialog != null){
            mDialog.setTitle(title);
        }
    }
}
