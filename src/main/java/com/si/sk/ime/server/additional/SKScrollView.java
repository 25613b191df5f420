/*
 * Turns vertical scrolling through a list of skin thumbnails into a live skin choice for the
 * keyboard. Touch events switch an active flag on and off. While the flag is on, each scroll
 * change finds the child at the view's vertical centre. When that child changes, its tag is
 * applied as a drawable name through setSkinId, which stores the picture in UrgentSharedData and
 * asks SkScreenManager to redraw. Skin ids and the screen manager are static, so every instance
 * shares them with the static removeBackground and restoreBackground pair.
 */
package com.si.sk.ime.server.additional;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.SkScreenManager;
import com.si.sk.ime.server.UrgentSharedData;
import com.sk.ime.wearable.R;

import java.util.HashMap;

import utils.reflected.ConfigModel;

public class SKScrollView extends ScrollView{

	  /**
	   * Id of the skin last applied; onDraw sets it to "skin_ks1s" while it is still null, and
	   * onScrollChanged compares new selections against it.
	   */
	  public static String currentSkinId=null;
	  public static String skinToUse=null;
	  
	  static  String lastSkinId=null;
	  /**
	   * Skin saved by removeBackground so that restoreBackground can apply it again.
	   */
	  public static String storedSkinId=null;
	  static  String selectedSkinId=null;

	  /**
	   * Shared by all instances; each constructor replaces it, and the static methods fetch it
	   * only when it is still null.
	   */
	  static SkScreenManager screenManager=null;

	 
	 /**
	  * Sum of child heights, computed once on the first active scroll; -1 means it has not been
	  * computed yet.
	  */
	 private int heightOfContent = -1;
	 private int currentPosition = -1;
	 private boolean isItemHeightSet = false;
	static final boolean DEBUG_POSITION=false;
	
	 public SKScrollView(Context context) {
	   
	 	 super(context);	 	 
	 	 try {
	 		// A failed lookup is only logged, and screenManager keeps its previous value.
	 		screenManager= ConfigModel.getModelObjectRef(SkScreenManager.class).get();	 	
 		} catch (Exception e1) {
 			e1.printStackTrace();
 		}
	 }

	 public SKScrollView(Context context, AttributeSet attrs) {
	   super(context, attrs);
	 	 try {
	   		screenManager= ConfigModel.getModelObjectRef(SkScreenManager.class).get();	 	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	 }

	
	 public SKScrollView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	 	 try {
	   		screenManager= ConfigModel.getModelObjectRef(SkScreenManager.class).get();	 	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	 }
	 
	 @Override
	 protected void onDraw(Canvas cvs) {
	   if (!isItemHeightSet) {
	   
	      isItemHeightSet = true;
	   }
	   // Sets a default skin id before the first frame is drawn, so a later selection equal to it
	   // is not applied again.
	   if(currentSkinId==null){
		   currentSkinId="skin_ks1s";
	   }
	    super.onDraw(cvs);
	 }

	/**
	 * True between ACTION_DOWN and ACTION_UP; only scroll changes made while it is true can change
	 * the skin.
	 */
	boolean m_bActiveState=false;
	/**
	 * Last scroll arguments seen while inactive, in the order l, t, oldl, oldt.
	 */
	int [] m_arrPostponed=null;
	/**
	 * Total height of the thumbnails; every child of skinsAvailable must be an ImageView, or the
	 * cast fails.
	 */
	int heightPict(){
		 LinearLayout scrollLayout=(LinearLayout)findViewById(R.id.skinsAvailable);
	     int count = scrollLayout.getChildCount();
	     int iHeight=0,i;
	     for( i = 0; i < count; i++) {
	         ImageView iv = (ImageView) scrollLayout.getChildAt(i);
	         iHeight+=iv.getHeight();
	     }
	     return iHeight;
	}
	
	/**
	 * Index of the selected child, -1 before any selection.
	 */
	int m_iSelect=-1;
	
	 boolean  m_bselectChanged=false;
	 
	 int m_lastYPos=-1;
	 Boolean isOnUp=true;
	 
	 
	 
	 HashMap<String,  Pair<Integer,Integer>> mapItems=new HashMap<String, Pair<Integer,Integer>>();
	 
	 @Override
	 protected void onScrollChanged(int l,int t,int oldl,int oldt){
	 	 super.onScrollChanged(l, t, oldl, oldt);
		 Log.d("colorPicker",String.format("scroll  %d %d",t,oldt));
		 
	 	 // Inactive scrolls, such as those after the finger lifts, only handle the top border:
	 	 // with the first item selected, scrolling above 0 moves the scroll position to the total
	 	 // thumbnail height.
	 	 if(!m_bActiveState){
			 m_arrPostponed=new int[]{l,t,oldl,oldt};
			 if(t<0){ //touch to top border
				 if(m_iSelect==0){
					 setScrollY	( 	heightPict());			 
				 }
			 }
		 }
		 else{
			 float  fh=getHeight()/2,f=getScrollY()+fh;
			 if(heightOfContent<0){
				 heightOfContent = getContentHeight();				 
			 }
			       
			
			 LinearLayout scrollLayout=(LinearLayout)findViewById(R.id.skinsAvailable);
			 int count = scrollLayout.getChildCount();
			 
			 // Probes the point at the visible centre. The lookup also sets m_bselectChanged,
			 // which the branch below reads, so it must run first. This local shadows the static
			 // selectedSkinId.
			 String selectedSkinId=getItemNameForCurrentPosition(getHeight()/2+t);
			 
			 if(!m_bselectChanged){ //touch to top border
				 // At or above the top, with the first item still selected and no new selection,
				 // jumps to the end of the list.
				 if(t<=0 && m_iSelect==0){
					 setScrollY	( 	heightPict());			 
				 }
			 }
			 else{ //new select, change skin
				Log.d("colorPicker",String.format("new select %d",m_iSelect));
				// Compared with currentSkinId, which setSkinId keeps up to date.
				if(selectedSkinId!=null && !selectedSkinId.equals(currentSkinId)){
					setSkinId( selectedSkinId);
				}
			 }
		 }
	 	 
	 }
	 
	
	 /**
	  * Resolves strId as a drawable name in the application package; getIdentifier gives 0 for an
	  * unknown name, and that 0 is passed on as is. Both stored ids are updated before the redraw
	  * request.
	  */
	 static void setSkinId(String strId){
		 Context cnt=SKApplication.getInstance();
		 Resources r=cnt.getResources();
		 selectedSkinId=strId;
		 currentSkinId=strId;
		 UrgentSharedData.KeyColors.setPicture( 	r.getIdentifier(strId, "drawable",	    cnt.getPackageName()));
		 notifyRendering();
	 }
	 
	 private static void notifyRendering() {
			if(screenManager==null){
				try {
					screenManager= ConfigModel.getModelObjectRef(SkScreenManager.class).get();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				 
			}	
			screenManager.updateRendering(null);
		}
	 @Override
	 public boolean onTouchEvent(MotionEvent ev){
		 // Every event is consumed by returning true, whatever super returns; only DOWN and UP
		 // change state.
		 super.onTouchEvent(ev);
		 Log.d("colorPicket","ScrollView : touch");
		 	 if (ev.getAction() == MotionEvent.ACTION_DOWN){
				 	 m_bActiveState=true;
				 	 float  fh=getHeight()/2,f=getScrollY()+fh;
			 }
			 else if(ev.getAction()==	MotionEvent.ACTION_MOVE){
			 }
			 else if(ev.getAction()==	MotionEvent.ACTION_UP){
				     isOnUp=true;
				 	 m_bActiveState=false;
				 	 invalidate();	
			 }
			 return true;
	 }
	 
	   
	 /**
	  * Returns the tag of the child under ypos when the selection moves to a new child.
	  * @param ypos vertical position inside the skin list
	  * @return the tag of the newly selected child, or null
	  */
	 private  String getItemNameForCurrentPosition(int  ypos){
	   
		String strResult=null;
	    LinearLayout scrollLayout=(LinearLayout)findViewById(R.id.skinsAvailable);
	    int count = scrollLayout.getChildCount(),i;
		int	 oldbadratio=0;
		// Cleared on every call, so onScrollChanged only sees a change found by this probe.
		m_bselectChanged=false;
	     for( i = 0; i < count; i++) {
	         ImageView iv = (ImageView) scrollLayout.getChildAt(i);
	         if(oldbadratio==0 )   oldbadratio=1;
		     // The bounds are exclusive, so a point exactly on a child's edge matches no child.
		     if( ypos>iv.getTop()&&ypos<iv.getBottom()){	
		    	 	int distToTop=ypos-iv.getTop(),distToBot=iv.getBottom()-ypos;
		    	 	float fratio=distToTop;
		    	 	// Ratio of the distance above the point to the distance below it, with +1 to
		    	 	// avoid dividing by zero. For a child from 0 to 100, ypos 30 gives 30/71,
		    	 	// about 0.42, which passes 0.4. Ypos 28 gives 28/73, about 0.38, which does
		    	 	// not. A child is therefore taken once the centre is about 29% of the way into
		    	 	// it.
		    	 	float fRatioOut=fratio/(distToBot+1)	    	 ;
		    	 		// Landing on the child that is already selected returns null, so the same
		    	 		// skin is not applied again.
		    	 		if(fRatioOut>0.4f&&i!=m_iSelect	    	 ){
		    	 			 m_iSelect=i;
		    	 			 m_bselectChanged=true;
		    	 			 strResult=  (String)iv.getTag();
		    	 			break;
		    	 		}		    	 	
		 }
	 }
	    return strResult;
	 }

	
	/**
	 * Same sum as heightPict, but it skips a missing layout or null children and returns 0 when
	 * there is no layout.
	 */
	private int getContentHeight() {
		int contentHeight=0;
		int i=0;
	    LinearLayout scrollLayout=(LinearLayout)findViewById(R.id.skinsAvailable);
	    		if(scrollLayout!=null){
	    			int count = scrollLayout.getChildCount();
	    			   for( i = 0; i < count; i++) {
	    			             View v = scrollLayout.getChildAt(i);
	    			      if(v!=null){
	    			    	  contentHeight+=v.getHeight();
	    			      }
	    			    
	    			   }
	    		}
		return contentHeight;
	}
	
	/**
	 * Scroll offset of the current skin: the heights of all children before the one tagged
	 * currentSkinId. It is the full total when no tag matches and 0 when the id is null.
	 */
	private int getPositionOfCurrentSkin(){
		int positionOfCurrentSkin=0;
		if(currentSkinId!=null){
		   LinearLayout scrollLayout=(LinearLayout)findViewById(R.id.skinsAvailable);
		   		if(scrollLayout!=null){
		   			int count = scrollLayout.getChildCount();
		   			   for(int i = 0; i < count; i++) {
		   			             ImageView v = (ImageView) scrollLayout.getChildAt(i);
		   			      if(v!=null){
		   			    	   String tag = (String)v.getTag();
		   			    	   if(tag!=null && tag.equals(currentSkinId)){
		   			    		   break;
		   			    	   }
		   			    	 positionOfCurrentSkin+=v.getHeight();
		   			      }
		   			    
		   			   }
		   		}
		}
		return positionOfCurrentSkin;
	}
	
	
	
	/**
	 * Saves the current skin id and clears the picture; it fetches the screen manager but does not
	 * ask for a redraw.
	 */
	public static  void removeBackground(){
		storedSkinId=currentSkinId;
		UrgentSharedData.KeyColors.removePicture();
		
		if(screenManager==null){
			try {
				screenManager= ConfigModel.getModelObjectRef(SkScreenManager.class).get();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			 
		}	
	}
	
	public static  void   restoreBackground(){
		if(screenManager==null){
			try {
				screenManager= ConfigModel.getModelObjectRef(SkScreenManager.class).get();
				} catch (Exception e1) {
				e1.printStackTrace();
			}
			 
		}		
		// The stored skin is applied again only when the key colour is 0 and removeBackground
		// saved an id.
		if(UrgentSharedData.KeyColors.getKeyColor()==0){
			if(storedSkinId!=null)
			   setSkinId(storedSkinId);
		}
	}
}
