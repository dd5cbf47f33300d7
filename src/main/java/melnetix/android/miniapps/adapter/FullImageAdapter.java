/*
 * Supplies a ViewPager with one page per image path. Each page is an ImageView made in
 * instantiateItem, added to the container and returned as its own key, so isViewFromObject and
 * destroyItem work on that same view. A tap passes the page's position to the Gallery's showGrid.
 */
package melnetix.android.miniapps.adapter;

import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import melnetix.android.miniapps.apps.Gallery;

/**
 * Pages of the gallery's full-size view, one image each. A tap on a page goes back to the grid at
 * that image.
 */
public class FullImageAdapter extends PagerAdapter {

	private Gallery gallery;
	private ArrayList<String> images;

	public FullImageAdapter(Gallery gallery, ArrayList<String> images) {
		this.gallery = gallery;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key that instantiateItem returns is the page view itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(gallery.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The file is decoded at full size; decodeFile returns null for a path it cannot decode,
		// which leaves the page blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position)));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gallery.showGrid(position);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
