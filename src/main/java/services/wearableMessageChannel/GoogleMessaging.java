/*
 * Exchanges request and reply messages and file streams with a wearable node through the Wearable
 * API of Google Play services. The constructor takes a capability name, and init builds and
 * connects the API client. The connection callback starts a background lookup of nodes with that
 * capability, picks a nearby one as target and registers listeners. Outgoing requests are
 * serialized and, after their send callback, kept in a pending map by message id, so an incoming
 * message with that id is taken as the reply and any other as a request to handle and answer.
 * Files leave over channels, and incoming channels go to DataStreamReceived.
 */
package services.wearableMessageChannel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import services.messageExchange.GoogleMessageDeliveryFailure;
import services.messageExchange.ImplementMessaging;

import utils.reflected.DataStreamReceived;
import utils.reflected.IDynamicAction;
import utils.reflected.IHandleObjectRequest;
import utils.reflected.Initial;
import utils.reflected.InjectableClerk;
import utils.reflected.MessageEnvelop;
import utils.reflected.MessageRequest;
import utils.reflected.ReflectedClass;
import utils.reflected.UrgentComponent;
import utils.reflected.creator;
import utils.reflected.inject_auto;

@InjectableClerk(workerID = ImplementMessaging.IMPLEMENT )
@UrgentComponent
public class GoogleMessaging implements ImplementMessaging
{
    /**
     * The client is created in init, and every Wearable call below uses it, so nothing here works
     * before init runs.
     */
    GoogleApiClient mGoogleApiClient;
    Context m_context;
    ListenChannels                  m_listen = new ListenChannels();
    /**
     * The same capability name drives both the initial node lookup and the capability listener.
     */
    String                          m_strCap;
    Set<Node>                       m_setNodes;
    /**
     * This node is the target for all sends and file transfers. It stays null until a capability
     * result finds a nearby node, and until then sends fail at once.
     */
    Node                            m_workingNode;
    /**
     * Node selection runs again whenever the set of nodes with the capability changes.
     */
    CapabilityApi.CapabilityListener m_listener = new CapabilityApi.CapabilityListener()
    {
        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo)
        {
            parseInfo(capabilityInfo);
        }
    };

    MessageApi.MessageListener m_messageListener = new MessageApi.MessageListener()
    {
        @Override
        public void onMessageReceived(MessageEvent messageEvent)
        {
            // Every incoming message is decoded back to an envelope first, and its id decides
            // whether it answers one of our requests.
            MessageEnvelop me = MessageEnvelop.Serializer.deserialzie(messageEvent.getData());
            {
                MessageRequest mr;
                synchronized (m_mapPending)
                {
                    // The entry is removed rather than read, so each pending request completes at
                    // most once, and a second message with the same id takes the incoming-request
                    // path.
                    mr =  m_mapPending.remove(me.getId());
                }
                if( mr!=null )
                {
                    // An exception payload goes to the request's exception handler only when one
                    // is set. Otherwise the exception itself is passed to the result handler.
                    if ( me.getContent() instanceof Exception && mr.getException()!=null )
                    {
                        try
                        { mr.getException().call(me.getContent()); }
                        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                        { callExceptionWrapper.printStackTrace(); }
                    }
                    else
                    {
                        try
                        { mr.getOnResult().call(me.getContent()); }
                        catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                        { callExceptionWrapper.printStackTrace(); }
                    }
                }
                else
                { //it was a call to us from outside
                    // The local handler turns the request envelope into the reply envelope, which
                    // then goes out through the normal send path.
                    me = m_handleRequest.message(me);
                    // the reply is sent with a no-op exception handler, its handling is ignored
                    sendMessage(new MessageRequest(me, null, new OnException()));
                }
            }
        }
    };
    /**
     * Every entry point is a no-op, which suits places that need a handler whose outcome is
     * ignored.
     */
    static class OnException implements IDynamicAction
    { public void args(Object[] args) { } @Override public Object exec(Object[] args) throws ReflectedClass.CallExceptionWrapper { return null;  } @Override public Object exec() throws ReflectedClass.CallExceptionWrapper { return null; } @Override public Object call(Object... params) throws ReflectedClass.CallExceptionWrapper { return null; } }

    /**
     * This injected handler serves messages that arrive without a matching pending entry.
     */
    @inject_auto IHandleObjectRequest m_handleRequest;

    /**
     * The capability name comes from the gmessage_cap configuration property.
     */
    @creator(configProperties = "gmessage_cap")
    GoogleMessaging(String cap)
    { m_strCap = cap; }

    @Initial(strPropertiesID = "prop.context")
    void init(Context ctx)
    {
        m_context = ctx;
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new ConnectionCallbacks())
                .addOnConnectionFailedListener(new ConnectionFailedEvent())
                .build();
        // The connect call returns before the connection is made, and
        // ConnectionCallbacks.onConnected starts activation later.
        mGoogleApiClient.connect();
    }

    private void processGetCapabilityResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult)
    {
        CapabilityInfo ci = getCapabilityResult.getCapability();
        Log.d("capabilities", "HandleGetCapability result : status " + getCapabilityResult.getStatus().toString());
        Log.d("capabilities", "HandleGetCapability result : ci " + ci);
        if (ci != null)
            parseInfo(ci);
        // The listener is added after the first result, so later capability changes keep
        // m_setNodes and the target node current.
        Wearable.CapabilityApi.addCapabilityListener(mGoogleApiClient, m_listener, m_strCap);
    }

    void activate()
    {
        // The capability lookup blocks on await, so it runs on its own thread rather than in the
        // connection callback.
        new Thread(new RunActivate()).start();
    }

    private void parseInfo(CapabilityInfo capabilityInfo)
    {
        Log.d("capabilities", "ParseInfo.capsinfo " + m_strCap);
        m_setNodes = capabilityInfo.getNodes();
        selectNearbyNode();

        // Message and channel listeners are added only here, so nothing is received before the
        // first capability result arrives.
        Wearable.MessageApi.addListener(mGoogleApiClient, m_messageListener);
        Wearable.ChannelApi.addListener(mGoogleApiClient, m_listen);
    }

    void selectNearbyNode()
    {
        // The first nearby node in set iteration order is taken. If none is nearby, the node
        // chosen earlier stays in place.
        for(Node node : m_setNodes)
        {
            if( node.isNearby() )
            { m_workingNode = node; break; }
        }
    }

    /**
     * These are requests awaiting a reply, keyed by message id. Every access is synchronized on
     * the map because both the send callbacks and the message listener use it.
     */
    Map<String, MessageRequest>         m_mapPending = new HashMap<>();

    @Override
    public void sendMessage(MessageRequest mr)
    {
        // With no target node the request fails right away. A TARGET_NODE_NOT_CONNECTED status is
        // not a success, so OnResult runs its failure path synchronously.
        if( m_workingNode==null )
        { new OnResult(mr).onResult(new Status(Status.TARGET_NODE_NOT_CONNECTED, "target node not connected")); return; }
        // The envelope's destination becomes the message path, and the send result decides whether
        // the request becomes pending.
        Wearable.MessageApi.sendMessage(mGoogleApiClient,
                                m_workingNode.getId(),
                                mr.getMessage().getDestination(),
                                MessageEnvelop.Serializer.serialize(mr.getMessage()))
                                .setResultCallback(new OnResult(mr));
    }

    @Override
    public String getChannelId()
    { return "msWare"; }

    @Override
    public void sendFile(File f, String strProcessingMethod, Map<String,String> mapParams)
    {
        // Without a target node the file is not sent, and the caller gets no callback about it.
        if( m_workingNode==null )
        { return; }
        // The channel path carries the processing method and its parameters, just as incoming
        // channel paths are handed to DataStreamReceived here.
        Wearable.ChannelApi.openChannel(mGoogleApiClient, m_workingNode.getId(), DataStreamReceived.buildURLPath(strProcessingMethod, mapParams))
                                .setResultCallback(new OpenChannelFileResult(f));
    }

    /**
     * Completes the send step of one request. Success, or a failure whose handler returns
     * normally, registers the request as pending for its reply.
     */
    class OnResult implements ResultCallback
    {
        MessageRequest m_request;
        OnResult(MessageRequest res)
        { m_request = res; }

        void resume()
        {
            // The reply listener looks the request up by this same message id.
            synchronized (m_mapPending)
            { m_mapPending.put(m_request.getMessage().getId(), m_request); }
        }

        @Override
        public void onResult(@NonNull Result result)
        {
            Status st = result.getStatus();
            if( !st.isSuccess() )
            {
                // The failed status is wrapped so that handlers receive an exception rather than a
                // Status.
                Exception exc = new GoogleMessageDeliveryFailure(m_request.getMessage(), st.getStatusCode(), st.getStatusMessage());
                if( m_request.getException()!=null )
                {
                    try
                    {
                        m_request.getException().call(exc);
                        // Registration comes after the handler call, so a handler that throws
                        // leaves the request out of the pending map.
                        resume();
                    } catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper)
                    { callExceptionWrapper.printStackTrace(); }
                }
                else
                {
                    // Without an exception handler the failure goes to the result handler. Any
                    // error from it is swallowed, and the request is then not registered.
                    try
                    {
                        m_request.getOnResult().call(exc);
                        resume();
                    } catch (Exception e) {  }
                }
            }
            else
            { resume(); }
        }


    }

    class OpenChannelFileResult implements ResultCallback<ChannelApi.OpenChannelResult>
    {
        /**
         * The transfer callback is created up front so it already holds the file when the output
         * stream arrives.
         */
        private final GoogleMessaging.ListenChannelFileTransfer m_listResult;

        OpenChannelFileResult(File f)
        { m_listResult = new ListenChannelFileTransfer(f); }

        @Override
        public void onResult(@NonNull ChannelApi.OpenChannelResult openChannelResult)
        {
            // If the channel cannot be opened, nothing more happens and the file is not sent.
            if (openChannelResult.getStatus().isSuccess())
            {
                openChannelResult.getChannel()
                        .getOutputStream(mGoogleApiClient)
                        .setResultCallback(m_listResult);
            }
        }
    }

    class ListenChannelFileTransfer implements ResultCallback<Channel.GetOutputStreamResult>
    {
        private final File m_file;
        ListenChannelFileTransfer(File f)
        { m_file = f; }

        Map<String,String>  m_mapParams;
        String              m_strPath;

        @Override
        public void onResult(@NonNull Channel.GetOutputStreamResult getOutputStreamResult)
        {
            OutputStream stream = getOutputStreamResult.getOutputStream();
            try
            {
                FileInputStream fis = new FileInputStream(m_file);
                // The file is copied in chunks of up to 16000 bytes, and read returns -1 at end of
                // file, which ends the loop.
                byte[] buff = new byte[16000];
                int read;
                while ((read = fis.read(buff))>0)
                { stream.write(buff, 0, read); }

                // Any error while opening or reading the file ends the copy early and is ignored.
                fis.close();
            }
            catch (Exception e)
            {}

            try {
                // The output stream is closed in every case, so the channel's output is finished
                // even after a failed copy.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class ListenChannels implements ChannelApi.ChannelListener
    {

        @Override
        public void onChannelOpened(Channel channel)
        {
            try
            {
                // The input stream of each opened channel is requested asynchronously. If the
                // request throws, the channel is closed so it is not left open.
                channel.getInputStream(mGoogleApiClient).setResultCallback(new ResultCallbackImp(channel));
            }
            catch (Exception e)
            { channel.close(mGoogleApiClient); }
        }

        @Override
        public void onChannelClosed(Channel channel, int i, int i1)
        {

        }

        @Override
        public void onInputClosed(Channel channel, int i, int i1)
        {

        }

        @Override
        public void onOutputClosed(Channel channel, int i, int i1)
        {

        }
    }

    class ResultCallbackImp implements ResultCallback<Channel.GetInputStreamResult>
    {
        Channel m_channel;

        ResultCallbackImp(Channel c)
        { m_channel = c; }

        @Override
        public void onResult(@NonNull Channel.GetInputStreamResult inputStreamResult)
        {
            try
            {
                // The channel path tells DataStreamReceived how to process the stream, mirroring
                // the path built in sendFile.
                new DataStreamReceived(m_channel.getPath(), inputStreamResult.getInputStream());
            }
            catch (Exception e)
            { e.printStackTrace(); }
        }
    }

    class RunActivate implements Runnable
    {
        @Override
        public void run()
        {
            Log.d("capabilities", "activating  " + m_strCap);
            try
            {
                // The await call blocks this worker thread until the lookup completes, and
                // FILTER_ALL includes nodes whether or not they are reachable now.
                CapabilityApi.GetCapabilityResult res = Wearable.CapabilityApi.getCapability(mGoogleApiClient, m_strCap, CapabilityApi.FILTER_ALL).await();
                Log.d("capabilities", "process res " + res);
                processGetCapabilityResult(res);
            }
            catch(Exception e)
            { e.printStackTrace(); }
            // After a failure the exception is only printed and the node state is left unchanged.
            Log.d("capabilities", "run-> " + m_strCap);
        }
    }

    /**
     * Sends a capability result delivered by a callback into the same processing that RunActivate
     * uses.
     */
    class HandleCapabilityResult implements ResultCallback<CapabilityApi.GetCapabilityResult>
    {
        public HandleCapabilityResult()
        {
        }

        @Override
        public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult)
        {
            processGetCapabilityResult(getCapabilityResult);
        }
    }

    class ConnectionFailedEvent implements GoogleApiClient.OnConnectionFailedListener
    {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
        {
            Log.d("capabilities", "failed!" + connectionResult.getErrorCode());
            // The error code is both logged and shown to the user as a toast, and no reconnect is
            // attempted here.
            Toast.makeText(m_context, "failed!" + connectionResult.getErrorCode(), Toast.LENGTH_LONG).show();
        }
    }

    class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks
    {

        @Override
        public void onConnected(@Nullable Bundle bundle)
        {
            // Activation waits for a connected client because the capability lookup needs one.
            activate();
        }

        @Override
        public void onConnectionSuspended(int i)
        {
            // A suspension is only logged, and the target node and pending requests are left as
            // they are.
            Log.d("capabilities", "connected!->activate");
        }
    }
}
