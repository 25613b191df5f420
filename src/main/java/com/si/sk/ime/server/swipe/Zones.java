/*
 * Maps screen coordinates to registered key views. addView records each view's on-screen rectangle
 * under the integer parsed from its tag, replacing any earlier zone with that tag, and stores the
 * handler that describes touches on it. getCollectedTouchInfo and getView then return data for the
 * first zone containing a point.
 */
package com.si.sk.ime.server.swipe;

import android.graphics.Rect;
import android.view.View;

import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Zones {

private ArrayList<Zone> zoneList = null;
public HashMap<Integer, Zone> keyList = null;
	private static final boolean DEBUG = false;
	public Zones() {
	   zoneList =  new ArrayList<Zone>();
	   keyList =  new HashMap<Integer, Zone>();
	   }
	public void add( Zone aZone ) {
	  zoneList.add(aZone);
	  }
    public void remove( Zone aZone ) {
  	  zoneList.remove(aZone);
    }
	
    public View addView( GenericKeyHandler handler, View aView, int offsetX, int offsetY) {
        Zone aZone = new Zone();
        int[] pos = new int[2];
        aView.getLocationOnScreen(pos);
        aZone.view = aView;

        int xStart = pos[0] +offsetX;
        int xEnd = pos[0]+aView.getWidth()+offsetX;
        int yStart = pos[1] +offsetY;
        int yEnd = pos[1]+aView.getHeight()+offsetY;

        aZone.rect = new Rect( xStart, yStart, xEnd, yEnd);

        // The view's tag must be a numeric String; anything else throws here, before the zone is
        // stored.
        aZone.tag = Integer.parseInt((String) aView.getTag());
        aZone.width = aZone.rect.width();
        aZone.height = aZone.rect.height();
        View res = aView;
        // Tags of -1 or below leave the view unregistered.
        if (zoneList == null || aZone.view == null || aZone.rect == null || aZone.tag <= -1)
            return res;
        // drop any zone already registered under the same tag
        boolean bFind = true;
        // Removing inside the for-each would break the iteration, so each pass removes one match
        // and restarts until a pass finds none.
        while( bFind) {
            bFind = false;
            for (Zone aZoneCompare : zoneList) {
                if (aZoneCompare.tag == aZone.tag) {
                    bFind = zoneList.remove(aZoneCompare);
                    break;
                }
            }
        }
        aZone.m_handler = handler;
        zoneList.add(aZone);
        // keyList keeps one zone per tag; put replaces the earlier entry.
        keyList.put(aZone.tag, aZone);
        return res;
    }
    public GenericKeyHandler.TouchInfo getCollectedTouchInfo(int iX, int iY) {
        return getCollectedTouchInfo(iX, iY, true);
    }

    public GenericKeyHandler.TouchInfo getCollectedTouchInfo(int iX, int iY, boolean bScreen) {
        GenericKeyHandler.TouchInfo res = null;
        // Zones are searched in registration order; Rect.contains excludes the right and bottom
        // edges, and no match returns null.
        for (Zone aZone : zoneList) {
            if( aZone.rect.contains(iX, iY)) {
                res = aZone.m_handler.getTouchDetails(aZone.view, iX, bScreen);
                break;
            }
        }
        return res;
    }

    public View getView( int x, int y)
		{
      View res=null;
    	for( Zone aZone : zoneList )
    		{
    		  if( aZone.rect.contains(x, y))
    		  	{
    		  	  res=aZone.view;
    		  	  break;
    		  	}
    		}
      return res;
		}
// Nested Class	for Zone	
public class Zone 
	{
    public Rect rect;
    public View view;
    public int tag;
    public int width;
    public int height;
    GenericKeyHandler m_handler;

	}
	
}
