/*
 * Pages through the JPG attachments that belong to the given action ids, showing one attachment
 * per page. The constructor stores the ids and loads the attachment list through reload; getCount
 * and instantiateItem read that list. removeEntry drops an item and notifies the pager. Because
 * getItemPosition always returns POSITION_NONE, each notification rebuilds every page, which keeps
 * pages and positions matched after a removal.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.JobActionAttach;
import com.dalratia.pestsoft.utils.BitmapUtils;

import java.util.List;

class OpenGalleryPagerAdapter extends PagerAdapter {

    private List<JobActionAttach> mAttachments;
    private LayoutInflater mLayoutInflater;
    private final List<String> mAttachIds;

    OpenGalleryPagerAdapter(Context context, List<String> attachIds) {
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAttachIds = attachIds;
        // Loading here means getCount never sees a null list.
        reload();
    }
    /**
     * reload swaps in a new list but does not notify the pager; callers must call
     * notifyDataSetChanged afterwards for the pages to update.
     */
    public void reload() {
        this.mAttachments = JobActionAttach.getJpgAttachmentsByActionIds(mAttachIds);
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is treated as gone on each change, so removed or reloaded
        // attachments never leave a stale page; the cost is that each bitmap is decoded again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View inflatedView = mLayoutInflater.inflate(R.layout.gallery_item, container, false);
        ImageView imageView = inflatedView.findViewById(R.id.iv_picture);
        TextView noPictureTextView = inflatedView.findViewById(R.id.tv_no_picture);

        Bitmap bitmap = BitmapUtils.loadImage(mAttachments.get(position).getFilePath(container.getContext()));
        // If loadImage returns null, the page shows the placeholder text instead of the image.
        if (bitmap == null) {
            noPictureTextView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            noPictureTextView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            imageView.setImageBitmap(bitmap);
        }

        container.addView(inflatedView);
        return inflatedView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of gallery_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
    JobActionAttach getAttachment(int position) {
        return mAttachments.get(position);
    }
    void removeEntry(int position) {
        // This removes the entry from the adapter's list only, and the notify call then rebuilds
        // the pages so later positions move down by one.
        mAttachments.remove(position);
        notifyDataSetChanged();
    }

}
