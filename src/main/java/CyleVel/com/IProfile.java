package CyleVel.com;

//profiling significant operation
public interface IProfile  {
	//on / off
	void activate();
			void off();
			//string to report operations
			String report(); 
			//reset 
			void reset();	
			void starOperation(String opName);
			void finishOperation( String opName );
}
