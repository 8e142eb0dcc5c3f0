/*
 * Feeds a ViewPager one full-screen ImageView per image path, with the page count taken from the
 * path list. Each page is a new ImageView that Universal Image Loader fills from its path, and the
 * view itself is the key the pager keeps for that page. That is why isViewFromObject compares by
 * identity and destroyItem simply removes the view. The loader is a shared singleton that the
 * first adapter built initialises.
 */
package vn.melnonia.fakegps.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * One full-screen image a page, loaded by Universal Image Loader from its path
 */
public class FullScreenImageAdapter extends PagerAdapter {
	private Activity mActivity;
	private ArrayList<String> mImagePaths;

	public FullScreenImageAdapter(Activity activity, ArrayList<String> imagePaths) {
		mActivity = activity;
		mImagePaths = imagePaths;
		// The loader is set up once, with its default configuration
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(activity));
		}
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the pager sees changes to it only after
		// notifyDataSetChanged.
		return mImagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page's key, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mActivity);
		// The loader fills the view asynchronously, so the page can show empty until its image
		// arrives.
		ImageLoader.getInstance().displayImage(mImagePaths.get(position),
				imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the ImageView added in instantiateItem, so removing it frees the page.
		container.removeView((View) object);
	}
}
