package CyleVel.com;

import java.io.InputStream;

//wrapping initialization parameters.

public class InitializeParams{
	//reference to FS support, provided from outside
	public IFSAccess m_IFSAccess;
	//VK interactions map text stream
	public InputStream m_SymbolMapInput;
	public ILanguage m_Language;//main language
	public ILanguage m_Perosnalization;//personalization language 
	public CoreFacade.InspectionEvent m_InspectionEvents;
	//this param contains debug info. Most probably should be replaced by observe/notify based mechanism
	public CoreFacade.ILog m_IDebug;
	//use it onwards for piecing app specific features
	Object m_Tag = null;
	}
