package InputMethod.api.thirdparty.ContactImport.com;

import java.util.List;

/**
 * This interface is used by implementers that is capable of receiving and processing
 * list of emails imported from accounts.
 * 
 *
 */
public interface ImportMailList
{
  /**
   * This method will receive the mail lists.This method is called by the contact manager and passes a list of mails
   * to the one who attend.
   * 
   * @param		vMails,a list of mails
   */
 public void take(List<String> vMails);
}
