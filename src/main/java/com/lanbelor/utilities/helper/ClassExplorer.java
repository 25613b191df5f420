/*
 * Tells whether ancestor is a subtype of explored; when both are interfaces only equality counts,
 * so an interface extending another gives false.
 */
package com.lanbelor.utilities.helper;

public class ClassExplorer {
	 public static boolean IsInherited(Class explored, Class ancestor) {
	        boolean result = true;
	        if (explored.isInterface()) {
	        	if (ancestor.isInterface()) {
	        		return explored.equals(ancestor);
	        	}
	        	else {
		        	Class[] arr = ancestor.getInterfaces();
		        	for (Class c : arr) {
		        		if (explored.equals(c)) {
		        			return result;
		        		}
		        	}
	            }
	        }
	       
	        Class c = null;
	        try {
				// asSubclass throws ClassCastException when ancestor is not a subtype of explored,
				// and the catch turns that into false.
				c = ancestor.asSubclass(explored);
				if (c != null) {
					return result;
				}
			} catch (Exception e) {
				return false;
			} 
	        return false;
	    }
}
