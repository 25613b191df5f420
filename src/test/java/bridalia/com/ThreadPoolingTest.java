package bridalia.com;

import static org.junit.Assert.assertEquals;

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
}
