package melnetix.android.miniapps.apps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.RelativeLayout;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.adapter.FullImageAdapter;
import melnetix.android.miniapps.adapter.ImageAdapter;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

/**
 * The {@code Gallery} class is the main layout row of the Gallery Application.
 * This class extends an {@code App}. 
 * 
 */

public class Gallery extends App {

	/** Item ID of the privew */
	public static final int ITEM_ID = 7;
	
	/** number of columns in gridview */
	public static final int NUM_OF_COLUMNS = 3;
	 
	/** gridview image padding */
	public static final int GRID_PADDING = 8; // in dp
	
	
	/** The gallery gridview**/
	private GridView gridView;
	
	/** the adapter for the gallery **/
	private ImageAdapter adapter;
	
	/** gridview layout properties **/
	private int columnWidth;
	
	/** The pager showing the images in full size**/
	private ViewPager pager;
	
	
	@Override
	public void onCreate(Context context, Intent intent) {
		super.onCreate(context, intent); 
		pager = new ViewPager(mContext);
		// The pager gets the same dp size as the gallery, converted to pixels, so the full-size
		// view fills the app area.
		pager.setLayoutParams(new RelativeLayout.LayoutParams(Util.convertDpToPixel(Sizes.GALLERY.getWidth(Util.getScreenSize(context)),getContext()),Util.convertDpToPixel(Sizes.GALLERY.getHeight(Util.getScreenSize(context)),mContext)));
		pager.setBackgroundResource(R.drawable.app_background);
		// ===== the gridview setup === // 
		gridView = (GridView)findViewbyId(R.id.grid_view);
		// init the gridview
		initializeGridLayout();
        
        //set up the adapter
        adapter = new ImageAdapter(this, mListManager.getGallery().getImages(),columnWidth);
        gridView.setAdapter(adapter);
       
	}

	@Override
	public String[] getUsesLists() {
		return new String[] { "IMAGES_LIST" };
	}


	@Override
	public int getTouchCorrection() {	
		return -10;
	}


	/**
     * This mehtod inntilizing the gridview layout which has a kind of advanced layout.
     * 
     */
	private void initializeGridLayout() {
		// compute the correct size of the grid layout
    	Resources r = getContext().getResources();
        // GRID_PADDING is 8 dp converted to pixels, e.g. 16 px at a density of 2.
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, r.getDisplayMetrics());
        // Three columns need four paddings: both edges and two gaps. Example: a 300 px width with
        // 16 px padding gives (300 - 64) / 3 = 78 px. The literal 3 has to match NUM_OF_COLUMNS.
        columnWidth = (int) ((Util.convertDpToPixel(Sizes.GALLERY.getWidth(Util.getScreenSize(mContext)),mContext) - (4 * padding)) / 3);
                
        gridView.setNumColumns(NUM_OF_COLUMNS);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps the computed column width instead of spreading leftover pixels.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
	}

	/**
	 * Method to open the Gallery in original size. Here we using the 
	 * ViewPager and an own pageradapter for this ViewPager.
	 * 
	 * @param position 
	 * 						opens the image at this index of the gallery.
	 */
	public void openPhoto(int position){
		
		// A new adapter is built on each open from the current image list.
		FullImageAdapter full_adapter = new FullImageAdapter(this, mListManager.getGallery().getImages());				
		pager.setAdapter(full_adapter);
		pager.setCurrentItem(position);

		// The main layout and the pager swap places in the frame. openPhoto and showGrid must
		// alternate, because adding a view that already has a parent throws IllegalStateException.
		getFrame().removeView(getMainLayout());
	
		getFrame().addView(pager);
		
	}
	
	/**
	 * After we opend a Image in fullsize we need to get back to the 
	 * gridview. This method does this.
	 * 
	 * @param lastPosition
	 * 						The position of the image in the gallery
	 * 						in the image from which we will start from.
	 * 
	 */
	public void showGrid(int lastPosition){
		getFrame().removeView(pager);
		getFrame().addView(getMainLayout());
		// Scrolls back so the image just viewed is visible in the grid.
		gridView.smoothScrollToPosition(lastPosition);
	
	}


	@Override
	public Sizes getSizes() {
		return Sizes.GALLERY;
	}


	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_GALLERY;
	}

}
