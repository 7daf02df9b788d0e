/*
 * Builds a zoomable image page for each OFile on demand, loading it through the shared
 * ImageLoader. It reports the page in front to an ImageShowViewPager so that pager can act on it.
 * Each page object is the view itself, so isViewFromObject compares identity.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvifen.model.OFile;
import com.talvifen.view.ImageShowViewPager;
import com.talvifen.view.TouchImageView;

import java.util.ArrayList;

/** One page per photo: a local file (type 1) or an address (type 2); the shown page becomes the pager's mCurrentView. */
public class ImageBrowserAdapter extends PagerAdapter {
	private final Context mContext;
	private final ArrayList<OFile> mFiles;

	public ImageBrowserAdapter(Context context, ArrayList<OFile> files) {
		mContext = context;
		mFiles = files;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView view = new TouchImageView(mContext);
		OFile f = mFiles.get(position);
		String path = f.getFilePath();
		ImageLoader.getInstance().displayImage(f.getType() == 1 && !path.startsWith("file://") ? "file://" + path : path, view);
		// The tag keeps the file together with its page view.
		view.setTag(f);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Any other container gets no current view.
		if (container instanceof ImageShowViewPager) {
			((ImageShowViewPager) container).mCurrentView = (TouchImageView) object;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
