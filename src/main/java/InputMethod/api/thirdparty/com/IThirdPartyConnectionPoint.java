/*
 * Lets classes subscribe to load events and to changes of another class's shared data.
 */
package InputMethod.api.thirdparty.com;

public interface IThirdPartyConnectionPoint<CTX>
{
  public void SubscribeClassLoadEvents( Class forClass, Class [] addingComponents,ISkThirdPartyEvent<CTX> implementation);
  public boolean SubscribeClassDataChange( Class Object,Class forClass,IThirdPartyDataChangeEvent implementation);
}
