package RalveNex.com;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.si.sk.ime.server.MotionControl;

import java.util.List;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;

/**
 * Touches of a key, as the application's motion control turns screen events into motion vectors,
 * go to the core adapter with the key: a swipe from the key's center points to a sector, whose
 * letter is typed, and a touch that stays in the center types the key's letters ambiguously.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAdapterSwipeTest
{
	long m_lTime = 0;

	/**
	 * A touch on the key that ends iLength pixels from where it began, at the angle (degrees
	 * counterclockwise from east).
	 */
	void touch(CoreAdapter adapter, int iKey, double dAngle, float iLength)
	{
		MotionControl control = (MotionControl) MotionControlBase.accessInstance();
		float x = 100, y = 100;
		float dx = (float) (iLength * Math.cos(Math.toRadians(dAngle)));
		float dy = (float) (-iLength * Math.sin(Math.toRadians(dAngle)));
		long t = m_lTime += 1000;
		MotionEvent[] events = {
			MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
			MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0),
			MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0),
			MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0) };
		for (MotionEvent event : events)
		{
			MotionControlBase.MotionVector vector = control.GetMotionInfo(null, event);
			if (vector != null)
				adapter.fireVirtualButton(vector, vector.getRecentPoint(), iKey, false);
		}
	}

	@Test
	public void swipesToSectorsAndTouchesOfKeysSpellAWord() throws Exception
	{
		CoreTesting.awaitCore();
		CoreAdapter adapter = CoreAdapter.getInstance(null);
		// the right-hand key (2) has y and u on sectors 1 and 2, east and north-east; taps alone of
		// "your" (keys 2, 2, 2, 1) would offer "like" first
		touch(adapter, 2, 0, 60);
		touch(adapter, 2, 0, 0);
		touch(adapter, 2, 45, 60);
		touch(adapter, 1, 0, 0);
		List<String> candidates = Arrays.asList(adapter.m_IWPCB.get_CandidatesList(CoreFacade.WORD_PROCESSING_BRANCH.ADDITIONAL_AMBIGIOUS_BRANCH));
		assertEquals(candidates.toString(), "your", candidates.get(0));
	}
}
