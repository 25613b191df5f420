/*
 * Base channel whose Process passes each object straight to the dispatcher given at construction,
 * on the caller's thread.
 */
package marshal.com.genericTxRx;

import com.workflow.modeling.IDispatch;

public class GenericTransmissionChannel implements ITransmissionChannel {
	IDispatch m_IDsp;

	GenericTransmissionChannel(IDispatch i) {
		m_IDsp = i;
	}

	public void Process(Object data) {
		m_IDsp.Dispatch(data);
	}
}
