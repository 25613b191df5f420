package CyleVel.com;

public interface IWordCoding {
	//service method to decode the value to word and back
	void encode( encoding AEncoding );

		public enum encoding
	{
	  	coarse, //advised for shorter words / memory critical purposes
	  	fine   	//advised for big texts with big amount of words / purposefully advised word map
	}

}
