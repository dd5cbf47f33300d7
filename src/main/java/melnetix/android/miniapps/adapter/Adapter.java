/*
 * Base list adapter that inflates every row from one layout resource and passes row clicks and
 * long presses, with the row's position, to listeners set through the two setters. getView leaves
 * the new row in the protected rowView field, and subclasses read that field right after calling
 * super.getView to fill in their own views.
 */
package melnetix.android.miniapps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import melnetix.android.miniapps.preferences.PreferenceManager;

public class Adapter<T> extends ArrayAdapter<T> {

	protected View rowView;
	private ItemLongClick mLongListener;
	protected Context mContext;
	protected int layout;
	private ItemClick mListener;
	protected PreferenceManager mPreferenceManager;
	
	public Adapter(Context context,int layout){
		super(context, layout);
		mContext=context;
		this.layout=layout;
		mPreferenceManager=new PreferenceManager(context);	
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		rowView = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call and convertView is not reused, so subclasses must
		// rebuild all row state every time.
		rowView = inflater.inflate(this.layout, parent, false);
		rowView.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is read when the click happens, so one set after the row
						// was built still receives the click.
						if(mListener!=null){
							mListener.onItemClicked(v, position);
						} 
					}

		});
		// Rows take long presses only once a long-click listener is set.
		if(mLongListener!=null){
			rowView.setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							mLongListener.onItemLongClicked(v, position);
							// Returning true consumes the long press, so the row's click listener
							// does not also fire for it.
							return true;
						}

			});
		}
		return rowView;
	}
	
	public interface ItemClick{
		public void onItemClicked(View view,int position);
	}
	
	public interface ItemLongClick{
		public void onItemLongClicked(View view,int position);
	}
	
	public void setItemClickListener(ItemClick listener){
		mListener=listener;
	}
	
	public void setItemLongClickListener(ItemLongClick listener){
		mLongListener=listener;
	}	
}
