/*
 * Listens for Android broadcasts on behalf of acceptors published on a component bus. HandShake
 * obtains the bus and subscribes a HostEventHandler to its events. When the system loads, the
 * handler reads every acceptor ID, registers one receiver for all of those actions, and that
 * receiver routes each intent to the acceptor for its action. On unload the receiver is
 * unregistered. The context, acceptor table and receiver are fields shared by the handler and the
 * receiver, and they are set only by the system-loaded event.
 */
package services.net.ipc.broadcast.receiver;

import InputMethod.api.thirdparty.com.IBroadcastAcceptors;
import InputMethod.api.thirdparty.com.ISkIMEBus;
import InputMethod.api.thirdparty.com.ISkThirdPartyEvent;
import InputMethod.api.thirdparty.com.IThirdPartyEndHandShake;
import InputMethod.api.thirdparty.com.OperationHelper;
import InputMethod.api.thirdparty.com.eventHelper;
import InputMethod.api.thirdparty.com.queryInterfaceHelper;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.si.sk.ime.server.CLog;

import java.util.ArrayList;
import java.util.Enumeration;

import sk.tools.connect.IAggregateInterface;
import sk.tools.connect.IUnknown;
import sk.tools.connect.IUnknownImplementer;

public class BroadcastListeningPoint extends IUnknownImplementer implements IThirdPartyEndHandShake
{
    private ISkIMEBus m_Bus;
    Context m_Context;
    IBroadcastAcceptors m_IAcceptors;
    BroadcastReceiver m_Receiver;
    /**
     * Answers queries for this class, IUnknown and IAggregateInterface with this instance, and
     * queryInterface_Int delegates here.
     */
    queryInterfaceHelper m_helper = new queryInterfaceHelper
            (
                    new Class[]{BroadcastListeningPoint.class, IUnknown.class, IAggregateInterface.class},
                    new Object[]{this, this, this}
            );

    @Override
    public void HandShake(IUnknown gates)
    {
        // This must run before any host event arrives, because onSystemLoaded reads the acceptors
        // through m_Bus.
        m_Bus = (ISkIMEBus)gates.queryInterface(ISkIMEBus.class);
        CLog.d("debug.bus", CoreFacade.DEBUG_PRINT.Format("@@@ class %s connected bus %s", getClass(), String.valueOf(m_Bus)));
        // Subscribing the handler is what lets the lifecycle callbacks below reach this object.
        new eventHelper<Context>().connectEvent(m_Bus, new HostEventHandler(), getClass());
    }

    class HostEventHandler implements ISkThirdPartyEvent<Context>
    {
        queryInterfaceHelper m_query = new queryInterfaceHelper(new Class[]{IUnknown.class, ISkThirdPartyEvent.class},
                                                                new Object[]{this, this});

        @Override
        public Object queryInterface(Class c)
        {
            return null;

        }

        @Override
        public void onSystemLoaded(Context c)
        {
            m_Context = c;
            // The acceptors are looked up again on every load, so the receiver built below matches
            // the acceptor set at that moment.
            m_IAcceptors = (IBroadcastAcceptors) m_Bus.queryInterface(IBroadcastAcceptors.class);

            CLog.d("debug.bus", CoreFacade.DEBUG_PRINT.Format("##### class %s onSystemLoad acceptors=%s", getClass(), String.valueOf(m_IAcceptors)));
            CLog.d("debug.broadcast",
                   CoreFacade.DEBUG_PRINT.Format("##### class %s onSystemLoad acceptors=%s", getClass(), String.valueOf(m_IAcceptors)));

            Enumeration<String> keys = m_IAcceptors.getIDs();
            IntentFilter filter = new IntentFilter();
            // Each acceptor ID is used directly as an intent action, so for IDs A and B the filter
            // matches exactly actions A and B.
            while ( keys.hasMoreElements()  )
            {
                String sAction = keys.nextElement();
                filter.addAction(sAction);
                CLog.d("debug.broadcast","listener :+ action=" + sAction);
            }

            // Unregistering the previous receiver first keeps a repeated load from leaving two
            // receivers registered that would both dispatch the same intent.
            if( m_Receiver!=null )
                m_Context.unregisterReceiver(m_Receiver);

            m_Context.registerReceiver(m_Receiver = new BroadcastReceiverImp(), filter);
        }

        @Override
        public void onConfigurationChanged(int pkey, int id)
        {

        }

        @Override
        public void onComponentAdded(Class IID)
        {

        }

        @Override
        public void onHide()
        {

        }

        @Override
        public void onUnload()
        {
            CLog.d("debug.broadcast","!!!!!!!!!RevokeReceiver");
            // Nulling the field afterwards lets a later onSystemLoaded register a fresh receiver
            // without unregistering this one again.
            m_Context.unregisterReceiver(m_Receiver);
            m_Receiver = null;
        }

        @Override
        public void onShown()
        {

        }

        @Override
        public void interfaceRequest(Class IID, ArrayList<Object> collector)
        {
            // Interface collection requests are answered for the outer object, not for this
            // handler.
            OperationHelper.handleCollectEvent(BroadcastListeningPoint.this, IID, collector);
        }
    }

    class BroadcastReceiverImp extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String sAction  = intent.getAction();
            CLog.d("debug.broadcast","listener intent received Action="
                    +sAction);
            // The acceptor is looked up for each intent by its action, using the table obtained at
            // load time.
            IBroadcastAcceptor acceptor = m_IAcceptors.getAcceptor(sAction);

            CLog.d("debug.im", "Acceptor " + acceptor);
            CLog.d("debug.broadcast","Acceptor "+acceptor);
            try
            {
                // If no acceptor matches the action, acceptor is null and the resulting exception
                // is caught and only logged, as is any failure inside accept.
                acceptor.accept(intent);
            }
            catch ( Exception e)
            { CLog.d("debug.exception", "587 Message = " + e.getMessage());}
        }
    }

    @Override
    public String[] requiredClasses()
    {
        return null;
    }

    @Override
    public String[] requiredClassData()
    {
        return null;
    }

    @Override
    protected Object queryInterface_Int(Class c)
    {
        return m_helper.queryInterface(c);
    }
}
