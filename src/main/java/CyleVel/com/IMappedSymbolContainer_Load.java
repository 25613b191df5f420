package CyleVel.com;

//IMappedSymbolContainer interface extension to allow dynamic tree construction
public interface IMappedSymbolContainer_Load {
	  	void Add(IMappedSymbolContainer newNode);
	  	void setType( String tName );
	  	void setName(String s);
	  	void setOrdinal(int aValue);
	  	void setFullPath( String Value );
	  	void setSector( int i );
}
