package TeltaVo.com;

/**
 * The Integer getters return boxed values, so they can carry null. getRaw returns a parsed XMLTag
 * node.
 */
public interface IAreaHookData 
{
	/**arrea registre point definition  
 * @return string consisting coordinates representaion in the specific format 
 */
 String getPoint(); 
 
 /** return the actual operative that triggers the event
  * @return operative type 
  */
 Integer getChannel();
 
 /**
  * returns currently targeted sector 
  * @return sector code ( if any )
  */
 Integer getSector();
 
 /**  return existing area  
  * @return area ID if system knows any in the vicinity of k point specified 
  */
 Integer getArea(); 
 
 /** 
  * return raw dataitem 
  * @return data unit 
  */
 CommonXMLParseUtils.XMLTag getRaw();
}
