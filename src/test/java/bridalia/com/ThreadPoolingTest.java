package bridalia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A task that a running pool task starts is handed to a reserved thread and runs there.
 */
public class ThreadPoolingTest {

	@Test
	public void aTaskStartedByARunningTaskRuns() throws Exception {
		ThreadPooling.setup(2);
		CountDownLatch inner = new CountDownLatch(1);
		AsynchronousTask outer = ThreadPooling.Allocate((data, progress, callback) -> {
			ThreadPooling.Allocate((d, p, c) -> {
				inner.countDown();
				return null;
			}, null, null, null).go();
			return inner.await(10, TimeUnit.SECONDS);
		}, null, null, null).go();
		outer.wait4Done();
		assertEquals(Boolean.TRUE, outer.getResult());
	}

	/**
	 * A task submitted meanwhile wakes the scheduler early; the due task still runs at its due time.
	 */
	@Test
	public void aScheduledTaskRunsWhenDueAfterAnEarlyWake() throws Exception {
		SchedulingObserver observer = SchedulingObserver.getInstance();
		CountDownLatch ran = new CountDownLatch(1);
		long lStart = System.currentTimeMillis();
		ScheduledTask due = observer.createNewTask((data, progress, callback) -> {
			ran.countDown();
			return null;
		}, null, null, null);
		due.setSchedulingInterval(0, 0, 0, 2, 0);
		due.go();
		Thread.sleep(1000);
		ScheduledTask other = observer.createNewTask((data, progress, callback) -> null, null, null, null);
		other.go();
		try {
			assertTrue(ran.await(10, TimeUnit.SECONDS));
			long lLate = System.currentTimeMillis() - lStart - 2000;
			assertTrue("ran " + lLate + " ms late", lLate < 600);
		} finally {
			due.Remove();
			other.Remove();
		}
	}
}
