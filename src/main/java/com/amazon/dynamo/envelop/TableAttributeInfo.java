/*
 * Holds one DynamoDB attribute's name, scalar type and key role, and adds them to a
 * CreateTableRequest as an AttributeDefinition or a KeySchemaElement. The constructors that take a
 * key type turn null into HASH. The name-and-type constructor keeps the HASH default, with mbIsKey
 * still false until makeKey runs.
 */
package com.amazon.dynamo.envelop;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;

class TableAttributeInfo {
  boolean mbIsKey = false;
  KeyType m_KeyType = KeyType.HASH;
  ScalarAttributeType  m_ScalarType;
  String m_sAttribute;

  TableAttributeInfo(String sName,KeyType keyType,
                     ScalarAttributeType attrType) {
    m_sAttribute = sName;
    m_ScalarType = attrType;
    m_KeyType=keyType==null?KeyType.HASH:keyType;
   }
 
  TableAttributeInfo(String sName,KeyType keyType,
          String StrAttrType) {
		    m_sAttribute = sName;
		    // ScalarAttributeType.fromValue throws for a string it does not know; the catch then
		    // leaves m_ScalarType null.
		    try{m_ScalarType =ScalarAttributeType.fromValue( StrAttrType);}catch(Exception e){} ;
		    m_KeyType=keyType==null?KeyType.HASH:keyType;
		  }
  

  public TableAttributeInfo(String sName,ScalarAttributeType type)
  {
	  m_sAttribute = sName;
	  m_ScalarType = type;
	   
  }
  public void toRequest(CreateTableRequest req)
  {
	  AttributeDefinition def=new AttributeDefinition();
  	def.withAttributeName(m_sAttribute);
    	def.withAttributeType( m_ScalarType);
  		req.withAttributeDefinitions(def);
  }
  public void makeKey(KeyType type)
  {
		 m_KeyType=type;
		
		 mbIsKey=true;
  }
  public AttributeDefinition define()
  {
	  return new AttributeDefinition().withAttributeName(m_sAttribute).withAttributeType(m_ScalarType);
  }
  public KeySchemaElement toKeySchemaElement()
  {
	  // m_KeyType can only be null after makeKey(null), which is when this returns null.
	  return  m_KeyType==null?null: new
				   KeySchemaElement().withAttributeName(m_sAttribute).withKeyType(m_KeyType);
  }
  
void appendRequest(CreateTableRequest req)
{
	 req.withAttributeDefinitions(define());
}
public String getKeyType() {
	
	return m_KeyType.toString();
}

public boolean isHashKey()
{
	return m_KeyType.equals(KeyType.HASH);
}
  
 
}
