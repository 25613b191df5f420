/*
 * Callback that imeGates.SetSharedData invokes with owner class, slot name and new value.
 */
package InputMethod.api.thirdparty.com;

public interface IThirdPartyDataChangeEvent 
{
  public void onDataChanged(Class aggregated,String dataType, Object data);	
}
