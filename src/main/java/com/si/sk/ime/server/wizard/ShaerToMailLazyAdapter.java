/*
 * Lists contacts from an ArrayList of string arrays, each row showing the name at index 0, a
 * checkbox and a contact photo loaded through ContactsContract from the id at index 2. Check
 * states live in a SparseBooleanArray keyed by list position. Both click listeners write it and
 * getCheckedItems reads it, so positions must stay aligned with data. getView tags each recycled
 * row's layout and checkbox with its current position so the shared listeners know which entry to
 * update.
 */
package com.si.sk.ime.server.wizard;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.ime.wearable.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ShaerToMailLazyAdapter extends BaseAdapter {

       private int Position;
       private Context context;
       private ArrayList<String[]> data;
       /**
        * Static, so each new adapter's constructor replaces the inflater that every instance uses.
        */
       private static LayoutInflater inflater = null;
       /**
        * Positions never written read back as false, so rows start unchecked unless the
        * constructor pre-fills them.
        */
       private SparseBooleanArray mSparseBooleanArray;
       Bitmap my_btmp;
       Uri contact_Uri;
       InputStream photo_stream;
       BufferedInputStream buf;
       /**
        * Decoded once in the constructor and reused for every row whose photo cannot be decoded.
        */
       Bitmap sampel_contact;
       boolean selectAll;

       public ShaerToMailLazyAdapter(Context applicationContext, ArrayList<String[]> items,boolean checkAll) {
            context=applicationContext;
            data=items;
            selectAll=checkAll;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSparseBooleanArray=new SparseBooleanArray();
            sampel_contact=BitmapFactory.decodeResource(context.getResources(),R.drawable.androidcontact);
            if (selectAll){
            	// Marks indices 0 to size-1 as checked; entries added to data afterwards start
            	// unchecked.
            	for (int i=0; i<data.size(); i++) {
            		mSparseBooleanArray.append(i,true);
            	}
            }
       }
       
       /**
        * Walks data in order and copies fields 0 and 1 of each checked row into a fresh list; with
        * three rows and only position 1 checked, one two-element array comes back.
        */
       public ArrayList<String[]> getCheckedItems(){
    	   ArrayList<String[]> mTempArry = new ArrayList<String[]>();
    	   for(int i=0;i<data.size(); i++){
    	    if(mSparseBooleanArray.get(i)) {
    	     mTempArry.add(new String[] { data.get(i)[0], data.get(i)[1] });
    	    }
    	   }
    	   return mTempArry;
    	}
       
       

       public int getCount() {
             return data.size();
       }

       public Object getItem(int position) {
             return data.get(position);
       }

       /**
        * The position doubles as the id, so ids shift if data is reordered.
        */
       public long getItemId(int position) {
             return position;
       }
       
       
       public class ViewHolder {
           private TextView name;
           private ImageView contactBadge;
           private LinearLayout layout;
           private CheckBox checkbox;
       }
       
       View.OnClickListener mCheckedChangeListener= new View.OnClickListener() {
          
           
           // Stores the box's current state, then flips it. The flip fires
           // mCheckedChangeListener2, which overwrites the entry with the new state. For example,
           // an unchecked box stores false, becomes checked, and then stores true.
           public void onClick(View v){
        	   CheckBox checkbox = (CheckBox)v.findViewById(R.id.contactBadge_checkBox);
        	   mSparseBooleanArray.put(((Integer) v.getTag()), checkbox.isChecked());
               checkbox.setChecked(!checkbox.isChecked());
           }
       };
       
       CompoundButton.OnCheckedChangeListener mCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {

      
           // Relies on the Integer position tag set in getView; a tag of another type would throw
           // ClassCastException.
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               mSparseBooleanArray.put(((Integer) buttonView.getTag()), isChecked);
             }
       };
       
       @SuppressLint("InlinedApi")
	public View getView(int position, View convertView, ViewGroup parent) {
             View vi=convertView;
             ViewHolder holder;
             // Only a fresh row is inflated and wired with listeners; recycled rows reuse the
             // holder stored in their tag.
             if(convertView==null){
                vi = inflater.inflate(R.layout.share_to_mail_item, null);
                holder=new ViewHolder();
                holder.layout=(LinearLayout)vi.findViewById(R.id.contactLinearLayout);
                holder.layout.setOnClickListener(mCheckedChangeListener);
                holder.name=(TextView)vi.findViewById(R.id.contactBadge_textView);
                holder.contactBadge=(ImageView)vi.findViewById(R.id.contactBadge);
                holder.checkbox=(CheckBox)vi.findViewById(R.id.contactBadge_checkBox);
                holder.checkbox.setOnCheckedChangeListener(mCheckedChangeListener2);
                vi.setTag(holder);
             }
             else{
                holder=(ViewHolder)vi.getTag();
       
             }                   
                holder.name.setText(data.get(position)[0]);
                // Tags are updated before setChecked below, so the change listener it may fire
                // writes to this row's position and not the recycled row's old one.
                holder.layout.setTag(position);
                holder.checkbox.setTag(position);
                // Writing back the stored value through the listener leaves the array unchanged.
                holder.checkbox.setChecked(mSparseBooleanArray.get(position));
            	my_btmp=null;
          	    // Index 2 must hold a numeric contact id, otherwise Long.parseLong throws
          	    // NumberFormatException.
          	    contact_Uri=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(data.get(position)[2]));
				Uri photoUri = Uri.withAppendedPath(contact_Uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
           		// The cursor is only tested for null; the photo bytes come from
           		// openContactPhotoInputStream.
           		Cursor cursor = context.getContentResolver().query(photoUri,
                        new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                     if (cursor != null){
                    	photo_stream=ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact_Uri);
                    	buf=new BufferedInputStream (photo_stream);
         		        my_btmp=BitmapFactory.decodeStream(buf);
                    	cursor.close();
                     }
           		// Any row without a decodable photo gets the shared default bitmap.
           		if (my_btmp == null)
           			my_btmp=sampel_contact;
              holder.contactBadge.setImageBitmap(my_btmp);
             return vi;
       }  
}
