/*
 * Describes a user record in the sk_ime_user table, whose annotated getters give the attribute
 * names the DynamoDB mapper uses. The getters for version, os_id and campaign each call
 * verifyObject. verifyObject reads the three fields named in CRITICAL_FIELDS by reflection, so
 * reading any one of those attributes fails while any of the three is null or empty. The hash key
 * is created lazily on first read. Fields start as "" or 0, except the registration time, which is
 * the construction time in milliseconds.
 */
package org.torvivel.commerce.users;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

@DynamoDBTable(tableName = "sk_ime_user")
public class skImeUser {

	String m_sID = "";
	String m_sUserMail = "";
	String m_stateIso = "";
	String m_simOperator = "";
	String m_simOperatorName = "";
	String m_strNwOperatorName ="";
	String m_strNwOperatorId = "";
	long m_lServiceType = 0;
	long m_lPaymentDate = 0;
	String m_strOrderId = "";
	String m_strInstantMessageAgent = "";
	String m_strInstantMessageID = "";
	String m_strCampaign = "";
	String m_strVersion = "";
	String m_strOsId = "";
	long m_lInitialTime = System.currentTimeMillis();
	
	/**
	 * The names must match declared field names exactly. A name with no matching field is silently
	 * left out of the check.
	 */
	static final String [] CRITICAL_FIELDS = {"m_strCampaign", "m_strVersion", "m_strOsId"};
	
	/**
	 * Built once and shared by all instances, with its own monitor as the lock.
	 */
	static ArrayList<Field> sm_listCriticalFields = new ArrayList<Field>();
	
	
	/**
	 * The first construction fills the list under the lock, and the size check stops later or
	 * concurrent constructions from adding the fields again.
	 */
	public skImeUser (){
		synchronized (sm_listCriticalFields){
			if (sm_listCriticalFields.size() == 0) {
				Field[] fields = skImeUser.class.getDeclaredFields();
				for (Field f : fields) {
					for (String s : CRITICAL_FIELDS){
						if (f.getName().equals(s)){
							// Allows the later reflective f.get in verifyObject on this field.
							f.setAccessible(true);
							sm_listCriticalFields.add(f);
						}
					}
				}
			}
		}
	}
		
	// Throws if any critical field is null or an empty string.
	void verifyObject() throws skCommerceUserException{
		// A field that cannot be read is skipped. A non-null value that is not a String always
		// passes, and an empty String fails. For example, m_strCampaign = "" throws with a message
		// starting with that field name.
		for (Field f : sm_listCriticalFields) {
			boolean bExc = false;
			Object o;
			try {
				o = f.get(this);
			} catch (Exception e) {
				continue;
			}
			if (o == null){
				bExc = true;
			}else{
				if (o.getClass().equals(String.class)){
					String s = (String) o;
					if (s.length() == 0){
						bExc = true;
					}
				}
				
			}
			
			if (bExc){
				throw new skCommerceUserException (f.getName()+" is emtry");
			}
		}
	}
	
	/**
	 * The first read of an empty ID stores a random UUID, then "-", then this object's hashCode.
	 * After that the same ID is returned until setHash replaces it.
	 */
	@DynamoDBHashKey(attributeName = "index")
	public String getHash() throws skCommerceUserException{
		if ((m_sID == null) || (m_sID.length() == 0)){
			m_sID = UUID.randomUUID().toString()+"-"+String.valueOf(this.hashCode());
		}
		
		return m_sID;
	}
	
	public void setHash(String s){
		m_sID = s;
	}
	
	@DynamoDBAttribute(attributeName = "version")
	public String getVersion() throws skCommerceUserException{
		verifyObject();
		return m_strVersion;
	}
	
	public void setVersion (String strVer){
		m_strVersion = strVer;
	}
	
	@DynamoDBAttribute(attributeName = "os_id")
	public String getOsId() throws skCommerceUserException{
		verifyObject();
		return m_strOsId;
	}
	
	public void setOsId (String strOsId){
		m_strOsId = strOsId;
	}
	
	@DynamoDBAttribute(attributeName = "campaign")
	public String getCampaign() throws skCommerceUserException{
		verifyObject();
		return m_strCampaign;
	}
	
	public void setCampaign (String strCamp){
		m_strCampaign = strCamp;
	}
	
	/**
	 * Defaults to the construction time in milliseconds unless the setter overrides it.
	 */
	@DynamoDBAttribute(attributeName = "initial_tick")
	public long getRegistrationTime () {
		return m_lInitialTime;
	}
	
	public void setRegistrationTime (long lTime) {
		m_lInitialTime = lTime;
	}
	
	@DynamoDBAttribute(attributeName = "instant_messaging")
	public String getInstantMessageAgent (){
		return m_strInstantMessageAgent;
	}

	public void setInstantMessageAgent (String sAgent){
		m_strInstantMessageAgent = sAgent;
	}
	
	@DynamoDBAttribute(attributeName = "instant_id")
	public String getInstantMessageID (){
		return m_strInstantMessageID;
	}

	public void setInstantMessageID (String sID){
		m_strInstantMessageID = sID;
	}
	
	@DynamoDBAttribute(attributeName = "message_agent")
	public String getUserMail(){
		return m_sUserMail;
	}

	public void setUserMail (String sMail){
		m_sUserMail = sMail;
	}
	
	

	@DynamoDBAttribute(attributeName = "iso_state")
	public String getStateIso (){
		return m_stateIso;
	}
	
	public void setStateIso (String stateIso){
		m_stateIso = stateIso;
	}
		
	@DynamoDBAttribute(attributeName = "sim_operator")
	public String getSimOpId(){
		return m_simOperator;
	}
	
	public void setSimOpId (String simOperator) {
		m_simOperator = simOperator;
	}
	
	@DynamoDBAttribute(attributeName = "sim_op_name")
	public String getSimOpName(){
		return m_simOperatorName;
	}
	
	public void setSimOpName (String simOperator) {
		m_simOperatorName = simOperator;
	}
	
	@DynamoDBAttribute(attributeName = "nw_op_name")
	public String getNwOpName(){
		return m_strNwOperatorName;
	}
	
	public void setNwOpName(String strName) {
		m_strNwOperatorName = strName;
	}
	
	@DynamoDBAttribute(attributeName = "nw_op_id")
	public String getNwOpId(){
		return m_strNwOperatorId;
	}
	
	public void setNwOpId(String strId) {
		m_strNwOperatorId = strId;
	}
	
	@DynamoDBAttribute(attributeName = "service_type")
	public long getServiceType(){
		return m_lServiceType;
	}
	
	public void setServiceType(long lType) {
		m_lServiceType  = lType;
	}
	
	@DynamoDBAttribute(attributeName = "payment_date")
	public long getPaymentDate(){
		return m_lPaymentDate;
	}
	
	public void setPaymentDate(long lDate) {
		m_lPaymentDate = lDate;
	}
	
	@DynamoDBAttribute(attributeName = "payment_order")
	public String getPaymentOrder(){
		return m_strOrderId;
	}
	
	public void setPaymentOrder(String sOrder) {
		m_strOrderId = sOrder;
	}

}
