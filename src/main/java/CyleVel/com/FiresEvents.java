/*
 * Base for event sources that keep subscribed sinks in order without duplicates. Fire asks the
 * subclass's generateEvent for a single event, passes it to each sink in subscription order, and
 * returns their replies in an array of the same order, or null when nobody is subscribed.
 */
package CyleVel.com;

import java.util.ArrayList;

abstract class FiresEvents implements IFiresEvent {

	public FiresEvents() {
		m_SinkList = new ArrayList<>();
	}

	public void Subscribe(IGPSink pSink) {
		if (m_SinkList.contains(pSink) == false)
			m_SinkList.add(pSink);
	}

	public void Unsubscribe(IGPSink pSink) {
		m_SinkList.remove(pSink);
	}

	public void commit() throws Exception {

	}

	public Object[] Fire(Object ID) {
		Object[] res;
		int iIndex;
		int iSize;
		IGPSink INext;

		iSize = m_SinkList.size();

		// With no subscribers no event is generated at all.
		if (iSize == 0)
			res = null;
		else {
			CoreFacade.NotificationEvent e = generateEvent(ID);
			res = new Object[iSize];
			for (iIndex = 0; iIndex < m_SinkList.size(); iIndex++) {
				INext = m_SinkList.get(iIndex);
				res[iIndex] = INext.Fired(e);
			}
		}

		return res;

	}

	protected abstract CoreFacade.NotificationEvent generateEvent(Object o);

	ArrayList<IGPSink> m_SinkList;

}
