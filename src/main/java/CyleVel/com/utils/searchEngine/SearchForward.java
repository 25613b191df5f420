/*
 * Holds a map from an integer key to inner maps of ValuedKey to ValuePriorityKey, and two ICreator
 * factories whose create calls each return a new empty inner map or a new
 * PrimitiveValuableContentContainer.
 */
package CyleVel.com.utils.searchEngine;

import CyleVel.com.utils.reduce.ICreator;
import CyleVel.com.utils.reduce.IValuable;
import CyleVel.com.utils.reduce.MappedContainer;
import CyleVel.com.utils.reduce.PrimitiveValuableContentContainer;
import CyleVel.com.utils.reduce.ValuePriorityKey;
import CyleVel.com.utils.reduce.ValuedKey;

public class SearchForward 
{
	/**
	 * Each value is an inner MappedContainer of the same kind that GetContainerByValuedKeys
	 * creates.
	 */
	MappedContainer< Integer, MappedContainer< ValuedKey, ValuePriorityKey > > m_container = new MappedContainer<Integer, MappedContainer<ValuedKey,ValuePriorityKey>>();
	
	void add( int len, byte[] values, int from, IValuable val )
	{
	}
	
	class GetContainerByValuedKeys implements ICreator
	{
		@Override
		public Object create() 
		{
			return new MappedContainer<ValuedKey, ValuePriorityKey>();
		}
		
	}
	
	class GetValuesContainer implements ICreator
	{
		byte byValues;
		
		public Object create() 
		{
			return new PrimitiveValuableContentContainer();
		}
		
	}

}
