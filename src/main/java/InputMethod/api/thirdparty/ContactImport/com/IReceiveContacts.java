package InputMethod.api.thirdparty.ContactImport.com;

import com.sk.dataCollector.SkContact;

import java.util.List;

import sk.tools.connect.IUnknown;

/**
 * This interface is used by implementers that is capable of receiving and processing
 * list of contact imported from accounts.
 * 
 *
 */
public interface IReceiveContacts extends IUnknown
{
  /**
   * This method will receive the contact list.This method is called by the contact manager and passes a list of contacts
   * to the one who attend.
   * 
   * @param		vContacts,a list of contacts
   */
 public void receive(List<? extends SkContact> vContacts);
}
