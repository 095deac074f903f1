/*
 * Keeps the content child's translationX as the only record of how far the row is open: positive
 * shows the left bar, negative the right bar, and updateBars makes only the bar on that side
 * visible. Touches go first through onInterceptTouchEvent, which records the down point and
 * starting translation and decides whether to take the gesture. They then go through onTouchEvent,
 * which drags the content through moveContent and on release calls settle, which picks a state for
 * setItemState. The button lists mLeftItems and mRightItems are turned into views by buildBar,
 * which must run again whenever a list changes size.
 */
package com.telsalio.accordionswipelayout.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose content (its child from the layout) can be swiped aside to show a bar of buttons:
 * swiping right shows the left buttons, swiping left the right buttons. The buttons come from the
 * attributes swipeLeftTexts / swipeRightTexts (string arrays), swipeLeftColors / swipeRightColors,
 * swipeLeftIcons / swipeRightIcons (arrays), swipeItemWidth, swipeTextColor and swipeTextSize.
 * A tap on an enabled button reports its side and index to the OnSwipeItemClickListener and
 * closes the row; a tap on the content of an open row closes it. Clicks and long clicks on the
 * closed row go to the layout's own listeners.
 */
public class SwipeLayout extends FrameLayout {

    /** Left buttons shown. */
    public static final int ITEM_STATE_LEFT_EXPAND = 0;
    /** Right buttons shown. */
    public static final int ITEM_STATE_RIGHT_EXPAND = 1;
    /**
     * Neither bar shown and the content at translation 0; the state after construction and after
     * detaching.
     */
    public static final int ITEM_STATE_COLLAPSED = 2;

    /**
     * Backgrounds for buttons without a colour of their own: button i takes entry i modulo the
     * length, so a fourth button reuses the first entry.
     */
    private static final int[] DEFAULT_LEFT_COLORS = {0xFF1976D2, 0xFF388E3C, 0xFFF57C00};
    private static final int[] DEFAULT_RIGHT_COLORS = {0xFFD32F2F, 0xFF7B1FA2, 0xFF0097A7};
    /**
     * Duration in milliseconds of each animated open or close started by setItemState.
     */
    private static final long ANIMATION_MS = 150;

    /**
     * left is true for a button of the left bar; index is the button's position among that side's
     * buttons.
     */
    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(boolean left, int index);
    }

    /** One button: its look when enabled and when disabled. */
    private static class Item {
        /**
         * The defaults give a blank, enabled button; the disabled colours only matter after
         * setEnabled turns it off.
         */
        String text = "";
        int color;
        Drawable icon;
        boolean enabled = true;
        int disabledColor = Color.LTGRAY;
        int disabledTextColor = Color.GRAY;
    }

    /**
     * One entry per button, in the same order as the children of the matching bar; setEnabled
     * relies on that order to find a button's view.
     */
    private final List<Item> mLeftItems = new ArrayList<>();
    private final List<Item> mRightItems = new ArrayList<>();
    private final LinearLayout mLeftBar;
    private final LinearLayout mRightBar;
    /**
     * Width in pixels of every button, so a side opens to its button count times this width.
     */
    private int mItemWidth;
    private int mTextColor = Color.WHITE;
    private float mTextSize;
    private OnSwipeItemClickListener mListener;

    /**
     * Distance in pixels the finger must move sideways before a drag can start.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Content translation when the gesture began; a drag puts the content at this plus the
     * finger's sideways distance, so an open row is dragged from where it is.
     */
    private float mStartTranslation;
    private boolean mDragging;
    /**
     * True when the gesture began on the content of an open row; the gesture is then kept from the
     * children and its release closes the row.
     */
    private boolean mCloseOnUp;
    /**
     * Changed only by setItemState; a drag in progress leaves it unchanged until settle.
     */
    private int mState = ITEM_STATE_COLLAPSED;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Defaults of 80dp button width and 14sp text, converted to pixels; the attributes below
        // override them when present.
        mItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

        String[] leftTexts = null, rightTexts = null;
        // Without attributes, as when built from code, both sides have no buttons until
        // setLeftTexts or setRightTexts.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout, defStyleAttr, 0);
            leftTexts = readTexts(a, R.styleable.SwipeLayout_swipeLeftTexts);
            rightTexts = readTexts(a, R.styleable.SwipeLayout_swipeRightTexts);
            mItemWidth = a.getDimensionPixelSize(R.styleable.SwipeLayout_swipeItemWidth, mItemWidth);
            mTextColor = a.getColor(R.styleable.SwipeLayout_swipeTextColor, mTextColor);
            mTextSize = a.getDimension(R.styleable.SwipeLayout_swipeTextSize, mTextSize);
            int[] leftColors = readColors(a, R.styleable.SwipeLayout_swipeLeftColors);
            int[] rightColors = readColors(a, R.styleable.SwipeLayout_swipeRightColors);
            Drawable[] leftIcons = readIcons(a, R.styleable.SwipeLayout_swipeLeftIcons);
            Drawable[] rightIcons = readIcons(a, R.styleable.SwipeLayout_swipeRightIcons);
            a.recycle();
            fillItems(mLeftItems, leftTexts, leftColors, leftIcons, DEFAULT_LEFT_COLORS);
            fillItems(mRightItems, rightTexts, rightColors, rightIcons, DEFAULT_RIGHT_COLORS);
        }

        mLeftBar = new LinearLayout(context);
        mRightBar = new LinearLayout(context);
        // The bars are added here, before any children from the layout, so the content comes later
        // in child order and is drawn over them; a bar shows only where the content has slid away.
        addView(mLeftBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(mRightBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        buildBar(true);
        buildBar(false);
        // Translation 0 hides both bars at start.
        updateBars(0);
    }

    private String[] readTexts(TypedArray a, int index) {
        // A missing attribute gives resource id 0 and so null, which fillItems treats as no array.
        int id = a.getResourceId(index, 0);
        return id != 0 ? getResources().getStringArray(id) : null;
    }

    private int[] readColors(TypedArray a, int index) {
        int id = a.getResourceId(index, 0);
        if (id == 0) {
            return null;
        }
        TypedArray colors = getResources().obtainTypedArray(id);
        int[] result = new int[colors.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = colors.getColor(i, Color.DKGRAY);
        }
        colors.recycle();
        return result;
    }

    private Drawable[] readIcons(TypedArray a, int index) {
        int id = a.getResourceId(index, 0);
        if (id == 0) {
            return null;
        }
        TypedArray icons = getResources().obtainTypedArray(id);
        Drawable[] result = new Drawable[icons.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = icons.getDrawable(i);
        }
        icons.recycle();
        return result;
    }

    private static void fillItems(List<Item> items, String[] texts, int[] colors, Drawable[] icons, int[] defaults) {
        // The longest of the three arrays sets the button count; shorter arrays leave empty text,
        // default colours or no icon. Example: 2 texts, 3 colours and no icons give 3 buttons, the
        // third with empty text.
        int count = Math.max(texts != null ? texts.length : 0,
                Math.max(colors != null ? colors.length : 0, icons != null ? icons.length : 0));
        for (int i = 0; i < count; i++) {
            Item item = new Item();
            item.text = texts != null && i < texts.length ? texts[i] : "";
            // Example without colours: button i = 4 takes defaults[4 % 3], the second default.
            item.color = colors != null && i < colors.length ? colors[i] : defaults[i % defaults.length];
            item.icon = icons != null && i < icons.length ? icons[i] : null;
            items.add(item);
        }
    }

    /** (Re)creates the button views of one side from its items. */
    private void buildBar(final boolean left) {
        LinearLayout bar = left ? mLeftBar : mRightBar;
        List<Item> items = left ? mLeftItems : mRightItems;
        // Old views are removed first so the bar holds exactly one view per item.
        bar.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time, so a button whose item has since been removed,
                    // or one turned off by setEnabled, does nothing.
                    List<Item> current = left ? mLeftItems : mRightItems;
                    if (index >= current.size() || !current.get(index).enabled) {
                        return;
                    }
                    // The row is closed before the listener runs, so the listener already sees
                    // getItemState() as ITEM_STATE_COLLAPSED.
                    setItemState(ITEM_STATE_COLLAPSED, true);
                    if (mListener != null) {
                        mListener.onSwipeItemClick(left, index);
                    }
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            styleButton(button, items.get(i));
        }
    }

    private void styleButton(TextView button, Item item) {
        int textColor = item.enabled ? mTextColor : item.disabledTextColor;
        button.setText(item.text);
        button.setContentDescription(item.text);
        button.setEnabled(item.enabled);
        button.setTextColor(textColor);
        button.setBackgroundColor(item.enabled ? item.color : item.disabledColor);
        // Tints a new drawable made from the icon's constant state with the current text colour
        // through ViewUtils.setTint; an icon without a constant state is shown untinted.
        Drawable icon = item.icon != null && item.icon.getConstantState() != null
                ? ViewUtils.setTint(item.icon.getConstantState().newDrawable(), textColor) : item.icon;
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    /**
     * Enables or disables the button at index on one side. A disabled button shows the given
     * background and text colours and does not react; an enabled one its own colours.
     */
    public void setEnabled(boolean left, int index, boolean enabled, int disabledBackgroundColor, int disabledTextColor) {
        List<Item> items = left ? mLeftItems : mRightItems;
        // Out-of-range indexes, including any index on a side without buttons, are ignored.
        if (index < 0 || index >= items.size()) {
            return;
        }
        Item item = items.get(index);
        item.enabled = enabled;
        item.disabledColor = disabledBackgroundColor;
        item.disabledTextColor = disabledTextColor;
        styleButton((TextView) (left ? mLeftBar : mRightBar).getChildAt(index), item);
    }

    /** Replaces the left buttons' texts; the count of texts is the count of buttons. */
    public void setLeftTexts(String[] texts) {
        // Existing buttons keep their colour, icon and enabled state; only added ones get default
        // colours. Bar visibility is then refreshed for the content's current position.
        setTexts(mLeftItems, texts, DEFAULT_LEFT_COLORS);
        buildBar(true);
        updateBars(getContentTranslation());
    }

    public void setRightTexts(String[] texts) {
        setTexts(mRightItems, texts, DEFAULT_RIGHT_COLORS);
        buildBar(false);
        updateBars(getContentTranslation());
    }

    private static void setTexts(List<Item> items, String[] texts, int[] defaults) {
        // Trailing items beyond the new count are dropped first. Example: 3 items and 2 texts
        // leave items 0 and 1 with the new texts.
        while (items.size() > texts.length) {
            items.remove(items.size() - 1);
        }
        for (int i = 0; i < texts.length; i++) {
            // Grows one item at a time; an item added at i takes defaults[i % defaults.length] and
            // has no icon.
            if (i == items.size()) {
                Item item = new Item();
                item.color = defaults[i % defaults.length];
                items.add(item);
            }
            items.get(i).text = texts[i];
        }
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Opens the left (ITEM_STATE_LEFT_EXPAND, 0) or right (ITEM_STATE_RIGHT_EXPAND, 1) buttons or
     * closes the row (ITEM_STATE_COLLAPSED, 2).
     */
    public void setItemState(int state, boolean animated) {
        float target = 0;
        // A side with no buttons cannot open; such a request, or any unknown state value, becomes
        // collapsed with target 0.
        if (state == ITEM_STATE_LEFT_EXPAND && !mLeftItems.isEmpty()) {
            target = leftWidth();
        } else if (state == ITEM_STATE_RIGHT_EXPAND && !mRightItems.isEmpty()) {
            target = -rightWidth();
        } else {
            state = ITEM_STATE_COLLAPSED;
        }
        // The state is stored even without a content child, so getItemState reflects the request.
        mState = state;
        View content = getContent();
        if (content == null) {
            return;
        }
        // Cancelling also drops the running animation's end action, so an older animation cannot
        // change the bars after this one starts.
        content.animate().cancel();
        if (animated) {
            final float end = target;
            // When opening, the target side's bar shows at once; when closing, the current
            // translation keeps the closing bar visible during the slide, and the end action hides
            // both at 0. Example: closing from -400 keeps the right bar until the content reaches
            // 0.
            updateBars(end != 0 ? end : content.getTranslationX());
            content.animate().translationX(end).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    updateBars(end);
                }
            }).start();
        } else {
            content.setTranslationX(target);
            updateBars(target);
        }
    }

    public int getItemState() {
        return mState;
    }

    private int leftWidth() {
        return mLeftItems.size() * mItemWidth;
    }

    private int rightWidth() {
        return mRightItems.size() * mItemWidth;
    }

    /** The child from the layout: the last child that is not a button bar. */
    private View getContent() {
        // Searches from the last child back, so the most recently added child that is not a bar
        // counts as the content.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mLeftBar && child != mRightBar) {
                return child;
            }
        }
        return null;
    }

    private float getContentTranslation() {
        View content = getContent();
        return content != null ? content.getTranslationX() : 0;
    }

    private void updateBars(float translation) {
        // INVISIBLE rather than GONE keeps the bars laid out; at translation 0 neither bar shows.
        mLeftBar.setVisibility(translation > 0 ? VISIBLE : INVISIBLE);
        mRightBar.setVisibility(translation < 0 ? VISIBLE : INVISIBLE);
    }

    private void moveContent(float translation) {
        View content = getContent();
        if (content == null) {
            return;
        }
        // Limits the content to the open widths. Example: with 2 left and 5 right buttons of 80
        // px, 250 becomes 160 and -500 becomes -400.
        float clamped = Math.max(-rightWidth(), Math.min(leftWidth(), translation));
        content.setTranslationX(clamped);
        updateBars(clamped);
    }

    private void settle() {
        float translation = getContentTranslation();
        // Past half a side's width the row opens to that side, otherwise it closes. Example: left
        // width 160, release at 90 opens left; at 70 it collapses.
        if (translation > leftWidth() / 2f && translation > 0) {
            setItemState(ITEM_STATE_LEFT_EXPAND, true);
        } else if (translation < -rightWidth() / 2f && translation < 0) {
            setItemState(ITEM_STATE_RIGHT_EXPAND, true);
        } else {
            setItemState(ITEM_STATE_COLLAPSED, true);
        }
    }

    private boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        // The sideways move must exceed both the touch slop and the vertical move, so mostly
        // vertical motion is left to a scrolling parent.
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // An open row may be dragged either way; a closed row only toward a side with buttons,
        // where dx > 0 reveals the left bar.
        return mStartTranslation != 0 || (dx > 0 ? !mLeftItems.isEmpty() : !mRightItems.isEmpty());
    }

    private boolean isOnContent(MotionEvent event) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        // Removing the translation tests the touch against where the content is drawn: with left
        // 0, right 300 and translation -100, x from -100 up to 200 counts.
        float x = event.getX() - content.getTranslationX();
        return x >= content.getLeft() && x < content.getRight();
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            // Keeps a scrolling parent, such as a list, from taking over the gesture once the row
            // is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mStartTranslation = getContentTranslation();
                mDragging = false;
                // A tap on the content of an open row only closes it.
                mCloseOnUp = mState != ITEM_STATE_COLLAPSED && isOnContent(event);
                // Returning true takes the whole gesture from the children, so the tap reaches
                // neither the content nor the buttons; onTouchEvent then closes the row on
                // release.
                return mCloseOnUp;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(event)) {
                    startDrag();
                }
                // Once a drag starts the gesture is intercepted, and the framework sends
                // ACTION_CANCEL to the child that had it.
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mCloseOnUp) {
                    // Reached directly (no child took the touch): note where it started.
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mStartTranslation = getContentTranslation();
                    mDragging = false;
                    // Starts the FrameLayout's own press handling, so the layout's click and long
                    // click listeners can fire later.
                    super.onTouchEvent(event);
                }
                // True keeps the rest of the gesture coming here, also for a close tap, where
                // super is skipped so no click fires.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsDrag(event)) {
                    startDrag();
                    // No click or long click once the row is dragged.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    // Example: right side open at -400, finger moved 100 px right gives -300, then
                    // clamped by moveContent.
                    moveContent(mStartTranslation + event.getX() - mDownX);
                    return true;
                }
                // A close tap consumes moves without press handling; otherwise the press handling
                // sees them.
                return mCloseOnUp || super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A drag release never counts as a click; settle picks the resting state from
                    // the release position.
                    settle();
                    return true;
                }
                if (mCloseOnUp) {
                    mCloseOnUp = false;
                    setItemState(ITEM_STATE_COLLAPSED, true);
                    return true;
                }
                // Neither a drag nor a close tap, so the press handling decides whether this
                // release is a click.
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row starts closed.
        setItemState(ITEM_STATE_COLLAPSED, false);
        super.onDetachedFromWindow();
    }
}
