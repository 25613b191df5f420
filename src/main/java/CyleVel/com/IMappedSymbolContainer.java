/*
 * Declares a tree node that maps numbered sectors to characters, symbol strings and child
 * containers, and maps symbols back to sectors or orders. Each node reaches its parent, finds
 * child containers by path, by type and ordinal, or by type and name, and exposes string data.
 */
package CyleVel.com;

import java.util.Hashtable;

public interface IMappedSymbolContainer {
	void GetSectorsContent( Hashtable<Integer, String> Result );
	char charFromSector(int iSector);
	String SymbolFromSector(int iSector, boolean bLastCount );
	/**
	 * Unlike OrderFromSymbol, this lookup declares checked Exception, so callers must handle
	 * failures.
	 */
	int SectorFromSymbol(String s, String AName)throws Exception;
	int OrderFromSymbol(String s, String AName);
	IMappedSymbolContainer containerFromSector(int iSector);
	IMappedSymbolContainer nodeFromSector(int iSector, boolean bAbsolute );
	int sectorsCount();
	IMappedSymbolContainer getParent();

	//property definitions
	String getData();
	void setData(String aValue);
	int getOrdinal();
	String getName();
	int getSevereSector();
	String getContentType();
	String getFullContentType();
	IMappedSymbolContainer getContainer( String s );
	IMappedSymbolContainer getContainer(String BaseType, int iOrdinal);
	IMappedSymbolContainer getContainer(String BaseType, String AName);
	String getCustomValue( String AName );
}
