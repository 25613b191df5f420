/*
 * Static access point that hands out one shared Profiler to all callers.
 */
package CyleVel.com;

public class Profile {

	private static IProfile sm_IProfiler = new Profiler();

	static IProfile getProfiler() {
		return sm_IProfiler;
	}
}
