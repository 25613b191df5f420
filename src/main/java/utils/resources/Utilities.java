package utils.resources;

import java.util.Map;

import utils.reflected.IMapResourceValues;

public class Utilities {
	/**
	 * 
	 * @param mapRes - the resource settings map
	 * @param strKey - the category
	 * @param strFlag - the value to look for
	 * @return true if categories entry contains a paritcular flag
	 */
	public static boolean querySettingsEntry(IMapResourceValues mapRes, String strKey, String strFlag){
		// A missing key, null values or a null map throw inside the try and yield false.
		boolean bRet=false;
		try {
			for(String strCmp : mapRes.getEntry(strKey).getValues())						// current processed message type, key is like ALL, this is the getter of the entry
				if(strFlag.equals(strCmp)){													// check if the entry allows this type of message 
					bRet=true;
					break;
				}
		} catch (Exception e) {
		}
		return bRet;
	}
	/**
	 * Same exact match on a plain map of arrays; a missing key returns false, and positions does
	 * not change the result.
	 */
	public static boolean querySettingsEntry(Map<String, String[]> mapRes, String strKey, String strFlag, int[] positions){
		boolean bRet=false;
		try {
			String [] entry = mapRes.get(strKey);
			if (entry != null) {
				int nIndex = 0;
				for (String strCmp : entry)							// current processed message type, key is like ALL, this is the getter of the entry
				{
					for (int position : positions) {
					}
					if (strFlag.equals(strCmp)) {				// check if the entry allows this type of message
						bRet = true;
						break;
					}
					nIndex++;
				}
			}
		} catch (Exception e) {
		}
		return bRet;
	}

}
