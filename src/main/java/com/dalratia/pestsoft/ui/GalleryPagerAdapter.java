/*
 * Pages a list of MobileJobAttach records, showing each as an inflated gallery_item with its
 * decoded image, or a no-picture text when the file cannot be loaded. reload looks the records up
 * from their ids with getAttachesToShowInPdf; the constructor calls it and GalleryActivity calls
 * it again on resume. removeEntry drops one page from memory only. getItemPosition returns
 * POSITION_NONE, so every notifyDataSetChanged rebuilds all pages.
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
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

class GalleryPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private List<MobileJobAttach> mAttachments;
    private List<String> mAttachIds;

    GalleryPagerAdapter(Context context, List<String> attachIds) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAttachIds = attachIds;
        reload();
    }

    /**
     * A null id list gives an empty adapter without querying.
     */
    public void reload() {
        if (mAttachIds != null) {
            mAttachments = MobileJobAttach.getAttachesToShowInPdf(mAttachIds);
        } else {
            mAttachments = new ArrayList<>();
        }
    }

    /**
     * Replaces the kept id list as well, so a later reload() uses these ids.
     */
    public void reload(List<String> attachIds) {
        mAttachIds = attachIds;
        if (mAttachIds != null) {
            mAttachments = MobileJobAttach.getAttachesToShowInPdf(mAttachIds);
        } else {
            mAttachments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = mLayoutInflater.inflate(R.layout.gallery_item, container, false);
        ImageView picture = (ImageView)v.findViewById(R.id.iv_picture);
        TextView noPicture = (TextView)v.findViewById(R.id.tv_no_picture);

        // Decoded when the page is created; a null bitmap shows the no-picture text instead.
        Bitmap b = BitmapUtils.loadImage(mAttachments.get(position).getFilePath(container.getContext()));
        if (b == null) {
            noPicture.setVisibility(View.VISIBLE);
            picture.setVisibility(View.GONE);
        } else {
            noPicture.setVisibility(View.GONE);
            picture.setVisibility(View.VISIBLE);
            picture.setImageBitmap(b);
        }

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the inflated root returned by instantiateItem, which this cast treats as a
        // LinearLayout.
        LinearLayout layout = (LinearLayout) object;
        container.removeView(layout);
    }

    MobileJobAttach getAttachment(int position) {
        // Returns null only for an empty list; GalleryActivity relies on that to skip rotating and
        // to keep the fallback subtitle.
        if (mAttachments.size() > 0) {
            return mAttachments.get(position);
        }

        return null;
    }

    void removeEntry(int position) {
        // Only the loaded list shrinks; mAttachIds still holds the id.
        mAttachments.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // which is how a rotated image or a removed entry becomes visible.
        return POSITION_NONE;
    }
}
