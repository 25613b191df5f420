/*
 * Adapts a word list to rows that show shortened text while keeping the full word as the row's
 * tag. Row colours alternate, and each built row is reported to an observer.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WordsViewClickableArrayAdapter extends ArrayAdapter<String>
{
	List<String> m_listWords;
	int m_iColor = Color.WHITE;
	WordsViewRenderer.IGridViewObserver m_IAddViewObserver;
	
	public WordsViewClickableArrayAdapter(Context context, int resourceId, List<String> objects,WordsViewRenderer.IGridViewObserver IObserver,int iRowheight)
	{
		super(context, resourceId, objects);
		m_listWords = objects;
		m_IAddViewObserver = IObserver;
		// The value passed as iRowheight becomes the text colour of odd rows.
		m_iColor = iRowheight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tvRes = (TextView) super.getView(position, convertView, parent);
		
		if (tvRes != null)
		{
			String sText = tvRes.getText().toString();
			String sRepr = sText;
			int len = sRepr.length();
			// Words over 11 characters keep their first 5 and last 4 characters around an
			// ellipsis: internationalization becomes inter...tion.
			if(len > 11)
			{
				sRepr = sRepr.substring(0, 5) + "..." + sRepr.substring(len-4,len);
			}
			
			tvRes.setText(sRepr);
			tvRes.setTag(sText);
			int changeColor = position % 2;
			if (changeColor ==0)
				tvRes.setTextColor(Color.YELLOW);
			else
				tvRes.setTextColor(m_iColor);	
		}
		
		// The observer is called for every row built, receiving its position and view.
		m_IAddViewObserver.viewRequest(position,tvRes);
		
		return tvRes;
	}
}
