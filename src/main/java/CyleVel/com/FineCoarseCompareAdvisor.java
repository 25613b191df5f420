/*
 * Advisor with two supported modes that only chooses which ranging object getRanging hands back:
 * m_ranging in mode 0, m_fineAdvisor in any other mode. adapt sets the mode and ignores its second
 * argument.
 */
package CyleVel.com;

public class FineCoarseCompareAdvisor extends FineCompareAdvisor {

	public void adapt(int mode, Object arg) {
		m_mode = mode;
	}

	FineCoarseCompareAdvisor() {
		m_mode = 1;

		int[] parray = {
				0, 1,
		};

		m_supportedModes = parray;

	}

	public CoreFacade.IRangingMatch getRanging(int upperBoundForMatching) {
		CoreFacade.IRangingMatch IResult;

		// The bound passed in plays no part in the choice.
		if (m_mode == 0) {
			IResult = m_ranging;
		} else {
			IResult = m_fineAdvisor;
		}

		if (CoarseCompareAdvisor.DEBUG && CLog.m_ILog != null) {
			CLog.m_ILog.Log("debug.advice",
					this.getClass().getName() + "=>" + IResult);
		}

		return IResult;
	}

}
