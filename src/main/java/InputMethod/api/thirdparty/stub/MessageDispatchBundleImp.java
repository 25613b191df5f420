/*
 * Pairs a message listener with a dispatcher of the same message type and looks up either one by
 * that type. RegisterMessageDispatchSlot must run before the getters, which return null for any
 * type never registered.
 */
package InputMethod.api.thirdparty.stub;

import InputMethod.api.thirdparty.com.IMessageDispatchBundle;
import InputMethod.api.thirdparty.com.IMessageDispatchBundle_Receiver;
import InputMethod.api.thirdparty.com.IMessageDispatchSlotRepository;
import InputMethod.api.thirdparty.com.IMessageDispatchSlot_Listener;
import InputMethod.api.thirdparty.com.IMessageDispatcher;

import com.si.sk.ime.server.CLog;

import java.util.Hashtable;

public class MessageDispatchBundleImp implements IMessageDispatchSlotRepository,IMessageDispatchBundle, IMessageDispatchBundle_Receiver
{
    
    class _dispatchSlot
    {
        IMessageDispatchSlot_Listener m_ListenerSlot;
        IMessageDispatcher m_DispatchSlot;
    }
    
    Hashtable<String, _dispatchSlot> m_dispatchSlots;
    
    public MessageDispatchBundleImp()
    {
        m_dispatchSlots = new Hashtable<String, _dispatchSlot>();
    }

    /**
     * Returns this object for any requested class, without checking the class.
     */
    @Override
    public Object queryInterface(@SuppressWarnings("rawtypes") Class c)
    {
        return this;
    }

    /**
     * A pair is stored only when the listener's attended type is non-null and equals the
     * dispatcher's supported type ignoring case. It is keyed by the listener's string, and a later
     * pair with the same key replaces the earlier one; lookups use the key exactly, so case must
     * match the registered key.
     */
    @Override
    public void RegisterMessageDispatchSlot(IMessageDispatchSlot_Listener IListener, IMessageDispatcher IDispatcher)
    {
        String sType = IListener.getAttendedMessageType();
        if(sType != null)
        {
            String sType1 = IDispatcher.getSupportedMessageType();
            if(sType.equalsIgnoreCase(sType1))
            {
                _dispatchSlot slot = new _dispatchSlot();
                slot.m_ListenerSlot = IListener;
                slot.m_DispatchSlot = IDispatcher;
                m_dispatchSlots.put(sType, slot);
            }
        }
    }

    @Override
    public IMessageDispatcher getDispatcherForEnvelopType(String sEnvelopType)
    {
        IMessageDispatcher rc;
        try
        {
            // An unknown type gives a null slot, and reading its field throws
            // NullPointerException, which is caught so the method logs and returns null.
            _dispatchSlot slot = m_dispatchSlots.get(sEnvelopType);
            return slot.m_DispatchSlot;
        }
        catch(Exception e)
        {
            CLog.d("debug.exception", "571 Message = " + e.getMessage());
            rc = null;
        }
        return rc;
    }

    @Override
    public IMessageDispatchSlot_Listener getSlotForType(String sType)
    {
        IMessageDispatchSlot_Listener rc;
        try
        {
            // Same null handling as getDispatcherForEnvelopType: an unregistered type is logged
            // and yields null.
            _dispatchSlot slot = m_dispatchSlots.get(sType);
            return slot.m_ListenerSlot;
        }
        catch(Exception e)
        {
            CLog.d("debug.exception", "572 Message = " + e.getMessage());
            rc = null;
        }
        return rc;
    }
}
