package InputMethod.api.thirdparty.com;

/**
 * Gives access to dispatch slots that are looked up by envelope type string.
 */
public interface IMessageDispatchSlotRepository {
	
/**
 * This method use for get a slot with a specific envelops type.
 * 
 * @param envelopType
 * 			the type will use to get a slot.
 * @return a slot is get it.
 */
  public IMessageDispatchSlot_Listener getSlotForType(String envelopType);
}
