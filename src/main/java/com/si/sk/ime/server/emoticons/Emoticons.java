/*
 * Builds the emoticon keyboard's two grids: a tab row with one glyph per category, and a grid of
 * the active category's emoticons. On construction, the eager singleton reads categories from
 * EmoticonsChannel and tab glyph code points from string resources. The setup methods then bind
 * the grids; cell size is the keyboard width divided by the column count and is pushed to
 * EmoticonsChannel. Clicking a tab switches the channel's active category, swaps the emoticon
 * adapter and rebuilds the tab adapter so that the highlight moves.
 */
package com.si.sk.ime.server.emoticons;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.SkScreenManager;

import java.util.ArrayList;
import java.util.List;

import utils.reflected.ConfigModel;
import utils.reflected.ExportedReference;
import utils.reflected.inject_auto;
import utils.resources.Reflection;

public class Emoticons {

	 /**
	  * Created during class initialisation, so init runs on first use of the class, and any
	  * exception it throws surfaces then.
	  */
	 static Emoticons sm_theInstance = new Emoticons();
	 GridView m_gridCategories,m_gridEmoticons;
	 String[] m_Categories;
	 int m_iCurrentCategory=0;
	 /**
	  * Tab glyph code points, in category order, for categories that have both an emoticon list
	  * and a non-empty tab icon resource.
	  */
	 ArrayList<Integer> m_listMainEmoticons=new ArrayList<Integer>();
	 Boolean DEBUG = false;
	 int m_nGridColumns=5;
	 int m_nTabColumns=5;
	 /**
	  * Cell edge in pixels; it also sets the tab text size.
	  */
	 private int m_nViewEdge = 100;
	 LinearLayout m_layout=null;
	 private int kbWidth=0,kbHeight=0;
	 private int m_nActiveCategory=0;
	 private SKApplication m_Context=SKApplication.getInstance();

	
	@inject_auto ExportedReference<SkScreenManager> m_refScreenManager;
	 
	 Emoticons(){
		 try {
			m_refScreenManager=ConfigModel.getModelObjectRef(SkScreenManager.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		init();
	 }
	 
	 public static Emoticons getInstance(){
		return sm_theInstance;	
	 } 
	 
	 
	 
	 void  init(){
			EmoticonsChannel emotManager = EmoticonsChannel.getInstance();
			m_Categories = EmoticonsChannel.getInstance().getCategories();
			
			for (int i = 0; i < m_Categories.length; i++) {
				String categoryName = m_Categories[i];
				String resourceName = "emoticon_tab_icon_"+categoryName;
				Reflection r = Reflection.getInstance();
				String tabIconStr = r.getResourceString(resourceName);
				List<Integer> list = emotManager.getEmoticonIds(i);
				// Categories without an emoticon list or tab icon resource get no tab, and an
				// empty icon string is skipped too.
				if (list == null || tabIconStr == null) {
					if(DEBUG){
						Log.d("emoticon"," init: List [with Category ID="+i+", "+categoryName+"] is NULL !!!!!!");
					}
				}
				else {
					if(!("".equals(tabIconStr))){
						// Integer.decode accepts decimal, 0x or # hex, and octal with a leading 0;
						// a value it cannot parse throws NumberFormatException out of the
						// constructor.
						int id = Integer.decode(tabIconStr.trim());
						m_listMainEmoticons.add(id);
					}
				}
			}
	 }
	 
	 
	  public void setKBWidth(int kbWidth) {
		 this.kbWidth = kbWidth;
		 // With the default 5 columns, a 400-pixel keyboard gives 80-pixel cells.
		 m_nViewEdge = this.kbWidth/ m_nGridColumns;
			EmoticonsChannel.getInstance().setSize(m_nViewEdge);
	 }
	 public void setKBHeight(int kbHeight) {
		 this.kbHeight = kbHeight;
	 }
	 
	 public void setupEmoticonsGrid( int numGridColumns,GridView emotiGrid){
		 
		   	Rect rec = m_refScreenManager.get().getKeyboardRectangle();
			m_gridEmoticons = emotiGrid;
			// The cell edge comes from the screen manager's keyboard rectangle, not from kbWidth.
			m_nViewEdge = rec.width()/  numGridColumns;
			m_nGridColumns =  numGridColumns;
			m_gridEmoticons.setNumColumns(m_nGridColumns);
	 		try {
				// Category and size are set before the adapter is requested from EmoticonsChannel.
				EmoticonsChannel.getInstance().setActiveCategory( m_iCurrentCategory);
				EmoticonsChannel.getInstance().setSize(m_nViewEdge);
 				m_gridEmoticons.setAdapter(EmoticonsChannel.getInstance().getEmoticonsAdapter());
			} catch (Exception e) {
			 	e.printStackTrace();
			}
 	}
	 
	 
	 public void setupEmoticonsCategories( GridView emotiCategories){
		 m_gridCategories = emotiCategories;
		 m_nTabColumns = 0;
		 
		 // One tab column per category, falling back to 5 when there are none.
		 if (m_Categories != null && m_Categories.length > 0) 
				m_nTabColumns = m_Categories.length;
		 
		 if (m_nTabColumns == 0) 
						m_nTabColumns = 5;
		 
		 m_gridCategories.setNumColumns(m_nTabColumns);
		 m_gridCategories.setAdapter(new CategoryGridAdapter());
		 m_gridCategories.setVerticalScrollBarEnabled(false);
		 m_gridCategories.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_DEFAULT);	 
	 }


	
	class CategoryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the tab position set by getView; unboxing a null tag throws
			// NullPointerException, which the catch below logs.
			Integer index = (Integer) v.getTag();
		 
			try {
				m_nActiveCategory = index;
				EmoticonsChannel.getInstance()
						.setActiveCategory(index);
				
				m_gridEmoticons.setAdapter(EmoticonsChannel
						.getInstance().getEmoticonsAdapter());
				m_gridEmoticons.setScrollY(0);
				m_gridEmoticons.invalidate();
				
				// A fresh adapter redraws every tab, so only the new position gets the highlight.
				m_gridCategories.setAdapter(new CategoryGridAdapter());
				m_gridCategories.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}


	
	class CategoryGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return m_listMainEmoticons.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listMainEmoticons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when one is given; new cells take their hash code as their
			// view id.
			TextView v = (TextView) convertView;
			if (v == null) {
				v = new TextView(m_Context);
				v.setId(v.hashCode());
			}
			Integer idUnicode = m_listMainEmoticons.get(position);
			if (DEBUG) {
				Log.d("emoticon"," idUni " + Integer.toHexString(idUnicode));
			}
			// Character.toChars gives a surrogate pair for code points above U+FFFF and throws
			// IllegalArgumentException for invalid ones.
			char[] chars = Character.toChars(idUnicode);
			String str = new String(chars);
			byte[] bytes = str.getBytes();
			
			Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
			
			v.setTypeface(tf);
			v.setText(str);
			v.setTag(position);
			v.setOnClickListener(new CategoryClickListener());
			v.setMaxLines(1);
			v.setSingleLine();
			v.setGravity(Gravity.CENTER);
			
			// The active tab gets a half-transparent blue background; the others are transparent.
			if (m_nActiveCategory == position) {
				v.setBackgroundColor(Color.argb(128,60,60, 200));
			}
			else {
				v.setBackgroundColor(0);
			}
			int h = m_gridCategories.getHeight();
			// Text is a quarter of the cell edge in pixels, for example 20px for 80-pixel cells.
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX , m_nViewEdge/4);
			
			int gridHeight = m_gridCategories.getHeight();
			// Each tab is as tall as the whole category grid.
			v.setHeight(gridHeight);
			v.setMaxHeight(gridHeight);
			return v;
		}
		
	}

}
