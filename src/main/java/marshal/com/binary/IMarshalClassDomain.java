/*
 * Per-class marshaller. Connect supplies the loader master and advisor that setClass uses, so
 * Connect has to run first.
 */
package marshal.com.binary;

import marshal.com.binary.marshallers.types.ILoadPersistMasters;

public interface IMarshalClassDomain extends IMarshalObject {
	
	void Connect(ILoadPersistMasters ILoadPersistMasters, IAdvise advise);	
	boolean setClass(Class c) throws Exception;

	
}
