/*
 * Turns a swipe trace into the ordered keys it crossed. getPressedButtons feeds every point to a
 * chain of Direction segments, and each point is mapped to a key through the shared Zones. When
 * recent points bend sharply away from a segment's straight path, that segment is cut at the bend
 * and a new one is chained after it. fill then walks the chain from its head, emitting each
 * segment's start and end keys without repeating a key where two segments meet.
 */
package com.si.sk.ime.server.swipe;

import android.content.Context;
import android.gesture.GesturePoint;
import android.util.Log;

import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.keyhandlers.GenericKeyHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class SwipeCalc {
    /**
     * add never tests the two newest samples as break candidates, and it tests nothing until four
     * samples are stacked.
     */
    static final int MIN_SMAPLING_BREAK = 2;
    static final int MIN_TOTAL_SAMPLING = 4;
    static final float cos45 = (float)(1/Math.sqrt(2));
    /**
     * Cosine of 45 degrees; a bend cosine below it counts toward cutting a segment.
     */
    static final double BREAK_COSIN_VAL = Math.sqrt(2)/2;

    boolean  DEBUG = false;
    boolean  DEBUG_GESTUREPOINTS = false;

    private double MIN_RADIUS = 4; // in mm
    public Zones zoneList = null;
	int numberOfValuesToRecord = 1;
	float minimumStartDistance = (float) MIN_RADIUS;
    float minimumLengthOnKey = 25;
	float minimumLengthFromLastBreak = 10;
	Context context = null;
	Set<GenericKeyHandler.TouchInfo> m_setTouches = new HashSet<GenericKeyHandler.TouchInfo>();
	
	public SwipeCalc (Context appContext) {
		zoneList = new Zones();
		context = appContext;
		float xScreenDensity = SKApplication.getInstance().getResources().getDisplayMetrics().xdpi;
		// Converts millimetres to pixels by horizontal dpi: at 254 dpi, 4 / 25.4 * 254 + 0.5 gives
		// 40.5.
		MIN_RADIUS = MIN_RADIUS / 25.4f * xScreenDensity + 0.5;
		minimumStartDistance = (float) (MIN_RADIUS);
	}
	
	double distance(GesturePoint p1, GesturePoint p2) {
        return Math.sqrt((p1.x - p2.x )*(p1.x - p2.x) + (p1.y - p2.y )*(p1.y - p2.y) );
	}
	
	public boolean isOutOfMinRadius(GesturePoint point1, GesturePoint point2) {
		double distanceHypotenuse = Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
		boolean outOfRadius = distanceHypotenuse > MIN_RADIUS;
		return outOfRadius;

	}

    /**
     * One straight stretch of the swipe, from m_infoBegin to m_infoCurr; m_next links the segment
     * that follows a detected bend.
     */
    class Direction {
        private Direction m_next;
        float m_fCosin = 0;
        Stack<GestureElement> m_stack = new Stack<GestureElement>();
        /**
         * This is never reset, so a later point becomes elementBreak only if it bends more sharply
         * than every earlier one in this segment.
         */
        float  fCosinMin = 1;
        GesturePoint m_startRegression;
        GenericKeyHandler.TouchInfo m_infoBegin;
        GenericKeyHandler.TouchInfo m_infoCurr;
        GesturePoint m_endReqression;
        public Direction() {

        }

        public Direction(GestureElement elementBreak, GestureElement last) {
            m_startRegression = elementBreak.m_point;
            m_infoBegin = elementBreak.m_info;
            m_infoCurr = last.m_info;
            m_endReqression = last.m_point;

            Log.d("swipe.direction", String.format("after break %s end %s", m_infoBegin.toString(), m_infoCurr));
        }


        /**
         * Returns the enclosing SwipeCalc's set, which getPressedButtons clears on each call.
         */
        Set<GenericKeyHandler.TouchInfo> getKeyLettersPath() {
            return m_setTouches;
        }

        /**
         * Records one point and returns the segment that takes the next point: this one, or a
         * newly chained one when a bend is confirmed.
         */
        Direction add(GesturePoint point) {
            Direction direction = this;
            final String tag = "swipe.direction";
            GenericKeyHandler.TouchInfo ti = zoneList.getCollectedTouchInfo((int)point.x, (int)point.y, true);
            // A point outside every zone is credited to the current key.
            if ( ti == null && m_infoCurr != null){
                ti = new GenericKeyHandler.TouchInfo(m_infoCurr.key(), m_infoCurr.symbol());
            }

            if ( ti != null && ti.valid()) {
                m_stack.push( new GestureElement(point, ti));
            }

            // Points that come before the first one on a key are dropped.
            if (m_startRegression == null) {
                if (ti != null) {
                    m_infoBegin = ti;
                    m_startRegression = point;
                    m_infoCurr = ti;
                    m_endReqression = point;
                    Log.d(tag, String.format("req %s", ti.toString()));
                }
            } else {
                m_endReqression = point;
                if ( ti != null && ti.valid())
                    m_infoCurr = ti;
                try {
                    Stack<GestureElement>  stack = (Stack<GestureElement>)m_stack.clone();
                    GestureElement elementBreak = null;
                    GestureElement last = null;
                    Stack<GestureElement>  stackTransmit = new Stack<GestureElement>();
                    int i = 0;
                    int nBreakingValue = 0;
                    if( stack.size() >= MIN_TOTAL_SAMPLING) {
                        while( !stack.empty()) {
                            GestureElement  current = stack.pop();
                            if( last == null) last = current;

                            // The scan runs newest first and stops at a sample on the starting
                            // key, so only points after leaving that key are tested.
                            if ( current.m_info.symbol() == m_infoBegin.symbol())
                                break;

                            // The two newest samples, at i 0 and 1, are never tested for a bend.
                            if( i++ < MIN_SMAPLING_BREAK ) {
                                continue;
                            }

                            if (current.m_info.equals(m_infoCurr)) {
                                stackTransmit.add(current);
                            }
                            // This is the cosine of end-to-point against point-to-start, which is
                            // 1 when the point lies on the straight path. For example, start
                            // (0,0), point (10,0) and end (10,10) give vectors (0,-10) and
                            // (-10,0), cosine 0, a right angle.
                            float fCosin = (float) Vector.cos( new Vector( m_endReqression, current.m_point), new Vector( current.m_point, m_startRegression));
                            Log.d(tag, String.format("cos %f min fCos %f %s in stack %d", fCosin, fCosinMin, current.toString(), stack.size()));
                            if( fCosin < fCosinMin) {
                                // On the current key a new minimum is ignored unless its cosine is
                                // -0.90 or lower, so wobble within one key does not split the
                                // segment.
                                if (current.m_info.equals(m_infoCurr) && fCosin > -0.90) {
                                    continue;
                                }
                                fCosinMin = fCosin;
                                elementBreak = current;
                                if( fCosinMin < SwipeCalc.BREAK_COSIN_VAL) {
                                    nBreakingValue++;
                                }
                            }
                            else if (fCosin < SwipeCalc.BREAK_COSIN_VAL) {
                                // is coordinate goes on straight line it should be ignored
                                if ( current.m_info.equals(m_infoCurr) && fCosin > -0.91) {
                                    break;
                                }

                                // A sharp point that is not a new minimum adds one count unless it
                                // is on the current key with cosine above -0.91; either way the
                                // scan ends.
                                nBreakingValue++;
                                break;
                            }

                        }
                    }
                    // Two or more counts confirm the bend: this segment now ends at the break
                    // point, and a new segment runs from there to the newest sample.
                    if ( nBreakingValue > 1 ) {
                        Log.d("swipe.direction", String.format("Closing direction info curr %s", elementBreak.m_info.toString()));
                        m_next = new Direction( elementBreak, last);
                        m_endReqression = elementBreak.m_point;
                        m_infoCurr = elementBreak.m_info;

                        direction = m_next;
                    }
                } catch (Exception e) {
                    // On failure the point stays recorded and no split happens.
                    e.printStackTrace();
                }
            }
            return direction;
        }
        /**
         * Appends this segment's keys and recurses along m_next; prev is null only for the head.
         */
        void fill(List<GenericKeyHandler.TouchInfo> list, Direction prev) {
            Log.d("swipe.direction", String.format("fill begin %s curr %s", m_infoBegin, m_infoCurr));
            // A final segment that starts and ends on one key yields that key once.
            if ( m_next == null && m_infoCurr != null && m_infoCurr.equals(m_infoBegin )) {
                m_infoCurr = null;
            }

            // Apart from the head and a final segment with no distinct end key, the start key is
            // written only when it differs from where the previous segment ended.
            if ( prev == null || ( m_infoCurr == null && m_next == null )
                    || !(prev.m_infoCurr.equals(m_infoBegin)))
                list.add( m_infoBegin );

            if ( ( m_infoCurr != null && !m_infoCurr.equals(m_infoBegin)) )
                list.add(m_infoCurr );

            if( m_next != null)
                m_next.fill( list, this);
        }


    }

    private static class GestureElement implements Cloneable {
        GesturePoint m_point;
        GenericKeyHandler.TouchInfo m_info;
        GestureElement( GesturePoint point, GenericKeyHandler.TouchInfo info) {
            m_point = point;
            m_info = info;
        }

        @Override
        public String toString() {
            return String.format(" %f %f %s", m_point.x, m_point.y, m_info.toString());
        }
    }

    /**
     * With no points, or no point on a key, the head's start key stays null and the result holds
     * one null entry.
     */
    public List<GenericKeyHandler.TouchInfo> getPressedButtons(ArrayList<GesturePoint> currentGesturePoints) {
        m_setTouches.clear();

        ArrayList<GesturePoint> list = (ArrayList<GesturePoint>) currentGesturePoints.clone();

        Direction dir = new Direction();
        Direction dirCurrent = dir;
        // add may return a new tail, so later points go there while dir keeps the head for fill.
        for (GesturePoint gp: currentGesturePoints) {
            dirCurrent = dirCurrent.add( gp);
        }
        List<GenericKeyHandler.TouchInfo> listRes = new LinkedList<GenericKeyHandler.TouchInfo>();
        dir.fill( listRes, null);

        Log.d("swipe", "collected \n" + listRes);
        return listRes;
    }

    static class Vector {
        GesturePoint m_v1;
        GesturePoint m_v2;

        Vector( GesturePoint p1, GesturePoint p2) {
            m_v1 = p1;
            m_v2 = p2;
        }

        double module () {
            return Math.sqrt( dx() * dx() + dy() * dy());
        }

        double dx() { return m_v2.x - m_v1.x;}
        double dy() { return m_v2.y - m_v1.y;}

        static double multiplyScalar( Vector v1, Vector v2) {
            return v1.dx() * v2.dx() + v1.dy() * v2.dy();
        }

        /**
         * A zero-length vector gives 0/0, which is NaN. Every comparison with NaN is false, so add
         * neither takes such a point as a minimum nor counts it.
         */
        static double cos(Vector v1, Vector v2) {
            double dMod1 = v1.module(), dMod2 = v2.module();
            double dScalar = multiplyScalar(v1,v2);
            return dScalar / (dMod1 * dMod2);
        }

    }
}
