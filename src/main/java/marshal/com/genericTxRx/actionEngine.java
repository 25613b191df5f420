/*
 * Decision-machine base that collects controller channels, keyed by the state name each one
 * reports. It also supplies query sinks that forward every query to the subclass's querySink.
 */
package marshal.com.genericTxRx;

import com.workflow.modeling.acceptsControllerChannel;
import com.workflow.modeling.beans.IStateManagement;
import com.workflow.modeling.decisionMachine;
import com.workflow.modeling.returnsProcessorSink;

import java.util.HashMap;

import marshal.com.IQuerySink;

@decisionMachine(acceptsProcessorReportOver = IQuerySink.class, governsControllerOver = ITxRxControllerChannel.class)
public abstract class actionEngine {
	 IStateManagement m_IStateManager;
	 HashMap<String,ITxRxControllerChannel> m_Replications = new HashMap<>();
	
	@acceptsControllerChannel(forStates = "")
	void setReply(ITxRxControllerChannel reply)
	{
		String forStateString = reply.forState();

		// A second channel that reports the same state replaces the first, and a null state name
		// is a valid HashMap key.
		m_Replications.put( forStateString , reply);
	}
	
	@returnsProcessorSink(forState = "")
	IQuerySink getQuerySink()
	{
		return new QuerySink();
	}
	
	class QuerySink implements IQuerySink
	{

		@Override
		public Object query(Class c) {
			return querySink(c);
		}
		
	}
	
	void setStateManagement( IStateManagement m)
	{
		m_IStateManager = m;
	}
	
	abstract Object querySink(Class typeKey);
}
