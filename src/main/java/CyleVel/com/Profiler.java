/*
 * Accumulates wall-clock time per named operation. starOperation records a start time,
 * finishOperation adds the elapsed time to a total and counts a call, and report lists the totals
 * in order of first start. Calls for one id must alternate start then finish, since a second start
 * overwrites the first start time. off stops recording without clearing; reset clears everything.
 */
package CyleVel.com;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Profiler implements IProfile {

	Map<String, Operation> m_mapOperations = new LinkedHashMap<String, Operation>();

	boolean m_bActive = true;

	@Override
	public void starOperation(String strID) {
		if(m_bActive){
			Operation op = m_mapOperations.get(strID);
			if (op == null) {
				op = new Operation();
				m_mapOperations.put(strID, op);
			}

			op.start = System.currentTimeMillis();
		}
	}

	@Override
	public void finishOperation(String strID) {
		if(m_bActive){
			Operation op = m_mapOperations.get(strID);
			// A finish for an id that was never started is ignored.
			if (op != null) {
				op.end();
			}		
		}

	}

	@Override
	public void reset() {
		m_mapOperations.clear();
	}

	@Override
	public String toString() {
		StringBuilder bld = new StringBuilder();
		Set<Map.Entry<String, Operation>> set = m_mapOperations.entrySet();
		for (Map.Entry<String, Operation> op : set) {
			bld.append(op.getKey());
			bld.append(" = ");
			bld.append(op.getValue().toString());
			bld.append("\n");
		}
		return bld.toString();
	}

	@Override
	public String report() {
		return toString();
	}

	@Override
	public void activate() {
		this.m_bActive=true;
		
	}

	@Override
	public void off() {
		this.m_bActive=false;		
	}
	
	class Operation
	{
		long endOp;
		long start=System.currentTimeMillis();
		long dur=0;
		int count=0;
		
		@Override
		public String toString()
		{
			return "called "+count+" time;total "+String.valueOf(dur);
		}
		
		/**
		 * Example: a start at 1000 ms and a finish at 1250 ms add 250 and print "called 1
		 * time;total 250". A second finish without a new start measures again from the same start.
		 */
		void end(){
			this.endOp=System.currentTimeMillis();
			 dur+=endOp-start;
			 ++count;
		}
	}
}
