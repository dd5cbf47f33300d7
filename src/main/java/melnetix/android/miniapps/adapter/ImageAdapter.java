/*
 * Backs an AbsListView with square cells, columnWidth pixels on each side, one cell per image
 * path; the item is the path and the id is its position. Cells are reused through convertView.
 * Each bind decodes a reduced bitmap through Util.decodeSampledBitmap and sends a tap to the
 * Gallery's openPhoto with the cell's position.
 */
package melnetix.android.miniapps.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import melnetix.android.miniapps.apps.Gallery;
import melnetix.android.miniapps.util.Util;

/**
 * Square grid cells of the gallery. Each cell shows a small decoded copy of its image, and a tap
 * opens that image full size.
 */
public class ImageAdapter extends BaseAdapter {

	private Gallery gallery;
	private ArrayList<String> images;
	private int columnWidth;

	public ImageAdapter(Gallery gallery, ArrayList<String> images, int columnWidth) {
		this.gallery = gallery;
		this.images = images;
		this.columnWidth = columnWidth;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell already has the crop scale type and the square size, so only a new cell
		// needs them.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(gallery.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		}
		imageView.setImageBitmap(Util.decodeSampledBitmap(images.get(position)));
		// The listener is set again on every bind, so that a reused cell opens the image now at
		// this position and not the one it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gallery.openPhoto(position);
			}
		});
		return imageView;
	}
}
