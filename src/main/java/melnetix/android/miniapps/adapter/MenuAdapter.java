/*
 * Fills the menu grid: each row shows a MenuModel's label and icon, sized by screen class, and a
 * click hands that model to the menu's listener. Each row's touches also go to one shared
 * GestureDetector. A mostly horizontal fling toward the docked side closes the menu, and any fling
 * sets the gesture flag. While that flag is set, the next row click is dropped instead of
 * selecting an item.
 */
package melnetix.android.miniapps.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.App;
import melnetix.android.miniapps.menu.Menu;
import melnetix.android.miniapps.model.MenuModel;
import melnetix.android.miniapps.util.SharedPrefs;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

@SuppressLint("ViewConstructor")
public class MenuAdapter extends Adapter<MenuModel> implements Adapter.ItemClick {

	private Menu menu;
	private GestureDetector mGestureDetector;
	private boolean gesture;
	private SharedPrefs prefs;

	/**
	 * Registering itself as the click listener routes every row click into onItemClicked below.
	 */
	public MenuAdapter(Context context, int layout,Menu menu) {
		super(context, layout);
		this.menu=menu;
		setItemClickListener(this);
		mGestureDetector = new GestureDetector(context, new GestureScanner());
		prefs=new SharedPrefs(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		// Row width and height come from Sizes.MENU_ROW for the current screen class, given in dp
		// and converted to pixels.
		rowView.setLayoutParams(new AbsListView.LayoutParams(Util.convertDpToPixel(Sizes.MENU_ROW.getWidth(Util.getScreenSize(mContext)),mContext), Util.convertDpToPixel(Sizes.MENU_ROW.getHeight(Util.getScreenSize(mContext)),mContext)));
		// super.getView inflated a new row, so a new holder is built each time and stored as the
		// row's tag.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.text = (TextView) rowView.findViewById(R.id.label);
		viewHolder.text.setTextColor(Color.WHITE);
		viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
		rowView.setTag(viewHolder);
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = getItem(position).getText();
		holder.text.setText(s);
		// The label shrinks when it is longer than 10 characters. For example, "Calculator" (10)
		// keeps its size, but an 11-character label gets 15sp and a 17dp top margin above
		// SCREEN_NORMAL, or 12sp and 10dp otherwise. "Mp3-Player" shrinks only from SCREEN_LARGE
		// up.
		if(holder.text.getLineCount()>1 || s.length()>10|| (s.equals("Mp3-Player") && Util.getScreenSize(mContext)>=App.SCREEN_LARGE)){
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getScreenSize(mContext) > App.SCREEN_NORMAL ? 15 : 12);
			
			((LinearLayout.LayoutParams) holder.text.getLayoutParams()).topMargin=Util.convertDpToPixel(Util.getScreenSize(mContext)>App.SCREEN_NORMAL ?17 : 10,mContext);
		}
		//Change color of flashlight
		if(position==3 && prefs.loadBoolean("is_flash_on")){
			holder.text.setTextColor(Color. YELLOW);
			holder.text.setTypeface(null, Typeface.BOLD);
		}
		Log.i("IMAGE", getItem(position).getImage());
		holder.image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
				Util.parseIcon(getItem(position).getImage())));
		rowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the row still receives its click
				// after the detector has seen the event.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		return rowView;
	}

	private class GestureScanner implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX,
				float dY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
				float vY) {
			// y_dif is positive when the finger moved up. It is checked against -150 and 150
			// through Util.inYArea in both branches. A left-docked menu needs the finger to end
			// left of its start, and a right-docked one needs it to end right.
			float y_dif = e1.getY() - e2.getY(); 
			if (e1.getX() > e2.getX()
					&& Util.inYArea((int) y_dif, -150, 150) && Util.isGravityLeft(getContext()))
				menu.getWindowService().closeMenu();
			else {
				if (e1.getX() < e2.getX()
						&& Util.inYArea((int) y_dif, -150, 150) && Util.isGravityRight(getContext())) {
					menu.getWindowService().closeMenu();
				}
			}
			// The flag is set after every fling, whether or not the menu closed, so the click that
			// follows is suppressed either way.
			gesture=true;
			return false;
		}
	}

	@Override
	public void onItemClicked(View v, int position) {
		try {
			// After the 5 ms pause the finally block decides, even if interrupted. A pending fling
			// flag swallows this one click and is cleared, otherwise the item at position goes to
			// the menu listener.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally{
			if (!gesture) {
				menu.getMenuListener().onItemSelected(getItem(position));
			} else
				gesture = false;
		}

	}

	class ViewHolder {

		public TextView text;
		public ImageView image;
	}

}
