/*
 * Base for comparators that take ranging data from an advisor, which
 * GenerateExtendedWordSearchInfo injects into m_IAdvice, and that receive settings through
 * DataObject. update merges incoming entries into the shared m_mapData, so keys from earlier calls
 * remain, then passes the whole map to onUpdate. The ranging helpers need m_IAdvice set before
 * use.
 */
package CyleVel.com;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class GenericExtendedSearchInfoComparator implements CoreFacade.IExtendedSearchInfoComparator {

	protected CoreFacade.IAdviseSearch m_IAdvice;
	Map<String, Object> m_mapData = new HashMap();

	DataObject m_dataObject = new DataObject();

	protected void setAdviceMode(int modeNo) {
		m_IAdvice.setMode(modeNo);
	}

	protected int getAdviseMode(int defaultModeNo) {
		return m_IAdvice.getCurrentMode();
	}

	protected CoreFacade.IRangingMatch getRanging(int index) {
		return m_IAdvice.getRanging(index);
	}

	float[] getCoarsingSteps(int len) {
		return m_IAdvice.getRanging(len).getCoarsingSteps();
	}

	float getCoarsingStep(int index) {
		return m_IAdvice.getRanging(index).getCoarsingStep();
	}

	@Override
	public CoreFacade.IUpdateComparator getUpdateEntry() {
		return m_dataObject;
	}

	protected abstract void initObject();

	abstract void onUpdate(Map<String, Object> mapData);

	class DataObject implements CoreFacade.IUpdateComparator {

		@Override
		public Set<String> getSupportedDataSet() {
			// Reports the keys merged so far, so it is empty until the first update.
			return m_mapData.keySet();
		}

		@Override
		public void update(Map<String, Object> mapData) {

			Set<Map.Entry<String, Object>> set = mapData.entrySet();

			for (Map.Entry<String, Object> entry : set) {
				m_mapData.put(entry.getKey(), entry.getValue());

			}
			onUpdate(m_mapData);
		}

	}

	/**
	 * initObject runs inside this constructor, before any subclass field initializers and before
	 * the advisor is injected.
	 */
	GenericExtendedSearchInfoComparator() {
		initObject();
	}

}
