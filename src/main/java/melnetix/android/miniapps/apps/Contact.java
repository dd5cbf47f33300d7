package melnetix.android.miniapps.apps;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.service.AppService;
import melnetix.android.miniapps.util.MyEditText;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

/**
 * 	The {@code Contact} class is the main view of the Contact Application
 *	It`s an App.
 * 
 */

public class Contact extends App{

	/**
	 * Views are looked up in onCreate; save() and the listener rely on that having run first.
	 */
	public static final int ITEM_ID = 5;
	
	private Button save;
	private MyEditText etname;
	private MyEditText etnumber;
	private SaveClickListener mListener;
	private ArrayList<ContentProviderOperation> ops;

	
	@Override
	public void onCreate(Context context, Intent intent) {
		super.onCreate(context, intent);
	
		// Init the clicklistener
		mListener = new SaveClickListener();
		
		// Init the save button
		save = (Button)findViewbyId(R.id.bset);
	    save.setOnClickListener(mListener);
	    
	    // Init the cancel button
	    View buttonCancel = findViewbyId(R.id.bcancel);
	    buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only destroys this app by its appID; anything typed is not saved.
				AppService.destroy(appID);				
			}
		});
	    
	    // Initilize the editextfields
	    etname = (MyEditText)findViewbyId(R.id.etname);
	    etnumber = (MyEditText)findViewbyId(R.id.etnumber);
		super.registerEditText(etname);
		super.registerEditText(etnumber);
	    
	    
	    // Initilize the Array
	    ops = new ArrayList<ContentProviderOperation>();
		
	}

	/**
	 * The Save button method, which save the name and the number to the 
	 * device.
	 * 
	 * @param name
	 * 				Name of the new Contact
	 * 
	 * @param number
	 * 				Number of the new Contact
	 */
	public  void save(String name, String number){
		
		// start every save with a fresh batch so back references point to this contact
		ops.clear();

    	// This raw contact insert must stay at index 0, because both data rows below refer back to
    	// index 0. Null account type and name store it without an account.
    	ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
		        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
		        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
    	// Only null skips a row. Text from the fields is never null, so empty fields still add a
    	// row with an empty value.
    	if (name != null){
    		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    	        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
    	        .withValue(ContactsContract.Data.MIMETYPE,
    	        		ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
    	        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());

    	}
    	if (number != null){
    		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
    	        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
    	        .withValue(ContactsContract.Data.MIMETYPE,
    	        		ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
    	        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
    	        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
    	                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
    	        .build());
    	}
    	try {
    		// The batch is applied as one call. The fields are cleared only when it returns; on
    		// any exception the typed text stays and the error is shown.
    		mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    		Toast.makeText(mContext, getContext().getString(R.string.contact_saved),Toast.LENGTH_SHORT).show();
    		etname.setText("");
    		etnumber.setText("");
    	} catch (Exception e) {
    		e.printStackTrace();        
    		Toast.makeText(mContext, getContext().getString(R.string.contact_error),Toast.LENGTH_SHORT).show();
    	}

	}
	
	/**
	 * The {@code SaveClickListener} class is the innerclass of the {@code Contact} class and listens for button clicks
	 * on the Save button.
	 * 
	 */
	private class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each click starts a new batch from the current text of both fields.
			Contact.this.save(etname.getText().toString(),etnumber.getText().toString());						
		}
	}
	

	
	@Override
	public Sizes getSizes() {
		return Sizes.CONTACT;
	}

	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_CONTACT;
	}

	@Override
	public String[] getUsesLists() {
		return null;
	}

	@Override
	public int getTouchCorrection() {
		return -10;
	}

}
