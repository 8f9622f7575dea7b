/*
 * Wraps one SignalR hub connection and one hub proxy. The constructor builds both and turns
 * connection events into stateChanged messages with text labels for the SessionCallback.
 * beginConnection starts the connection over server-sent events and blocks until it ends or fails.
 * Server calls and local handlers then go through the proxy, and incoming calls are forwarded as
 * serverNewMSG. stopConnection clears the proxy and ends the connection, so it comes last.
 */
package signalr;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class SignalRManager3 implements SignalRManagerImp {

    private HubProxy mHubProxy;
    private final HubConnection mHubConnection;
    private final SessionCallback sessionCallback;

    public SignalRManager3(Context ctx, String serverUrl, String querystring,
                                  String server, SessionCallback sessionCb) {
        sessionCallback = sessionCb;
        // The Android platform component is loaded before the HubConnection is created.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        // Client log lines go to System.out; the level argument is ignored.
        Logger mobileLogger = (message, level) -> System.out.println(message);
        Uri url =  Uri.parse(serverUrl);

        mHubConnection = new HubConnection(url.toString(), querystring, true, mobileLogger);

        // server names the hub; every invoke, on and removeSubscription call goes through this
        // proxy.
        mHubProxy = mHubConnection.createHubProxy(server);

        mHubConnection.stateChanged(new StateChangedCallback() {
            @Override
            public void stateChanged(ConnectionState old, ConnectionState newState) {
                try {
                    // Connecting, Reconnecting and Connected each get their own label; any other
                    // new state is reported as "disconnected". The old state is not used.
                    if (newState==ConnectionState.Connecting){
                        sessionCallback.messageReceived(SRMsgTypes.stateChanged,"connecting");
                    }else if (newState==ConnectionState.Reconnecting){
                        sessionCallback.messageReceived(SRMsgTypes.stateChanged,"reconnecting");
                    }
                    else if (newState==ConnectionState.Connected){
                        sessionCallback.messageReceived(SRMsgTypes.stateChanged,"connected");
                    }
                    else{
                        sessionCallback.messageReceived(SRMsgTypes.stateChanged,"disconnected");
                    }
                }catch (Exception e){
                    // If reporting the state throws, the client is told "error" instead.
                    sessionCallback.messageReceived(SRMsgTypes.stateChanged,"error");
                }
            }
        });
        // These four events get null instead of a handler; state changes still reach the client
        // through the stateChanged callback above.
        mHubConnection.connectionSlow(null);
        mHubConnection.connected(null);
        mHubConnection.reconnected(null);
        mHubConnection.reconnecting(null);

        mHubConnection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
                String mess = throwable.getMessage();
                // Errors are reported only as the "error" label; the throwable's text is not
                // forwarded.
                sessionCallback.messageReceived(SRMsgTypes.stateChanged,"error");
            }
        });

        mHubConnection.closed(new Runnable() {
            @Override
            public void run() {
                sessionCallback.messageReceived(SRMsgTypes.stateChanged,"closed");
            }
        });
    }

    public void beginConnection(int timeout) {
        final ServerSentEventsTransport serverSentEventsTransport = new ServerSentEventsTransport(mHubConnection.getLogger());
        // start returns at once with a future; the wait below decides the outcome.
        SignalRFuture<Void> awaitConnection = mHubConnection.start(serverSentEventsTransport);
        try {
            // Blocks the calling thread for at most timeout seconds; with 10 it waits up to ten
            // seconds.
            awaitConnection.get(timeout, TimeUnit.SECONDS);
            sessionCallback.messageReceived(SRMsgTypes.logonOK,"Done Connecting!");
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            if (sessionCallback != null){
                sessionCallback.messageReceived(SRMsgTypes.sRFailed, e.getMessage());
            }
        } catch (TimeoutException e){
            e.printStackTrace();
            if (sessionCallback != null) {
                sessionCallback.messageReceived(SRMsgTypes.sRFailed, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (sessionCallback != null) {
                sessionCallback.messageReceived(SRMsgTypes.sRFailed, e.getMessage());
            }
        }
    }

    public void stopConnection() {
        // The proxy is not recreated, so after this the call, register and unregister methods
        // throw NullPointerException.
        mHubProxy = null;
        this.mHubConnection.disconnect();
        this.mHubConnection.stop();
    }

    public void callServerMethod(String method, Object... args) {
        // The future returned by invoke is dropped, so neither the result nor a server error
        // reaches the caller.
        mHubProxy.invoke(method, args);
    }

    public <E> SignalRFuture<E> callServerMethod(Class<E> clz, String method, Object... args) {
        // Only the first argument is checked, so the arguments (null, "x") make a call with no
        // arguments at all.
        if (args == null || args.length == 0 || args[0] == null) {
            return mHubProxy.invoke(clz, method);
        }
        return mHubProxy.invoke(clz, method, args);
    }

    //func just support string
    public void registerLocalMethod(String method, Object... args) {
        // Only the number of arguments matters, not their values. Three arguments subscribe a
        // three-String handler, two subscribe a two-String handler, and any other count subscribes
        // nothing.
        if (args.length == 3) {
            mHubProxy.on(method, (name,paraList,callProxyProvider) -> {
                Log.e("WebRTC::Log::",name+"<-:->"+paraList+"<-:->"+callProxyProvider);
                if(sessionCallback!=null){
                    Log.e("WebRTC::Log::","signalRCallback!=null");
                }
                // The values are joined with "<-:->", so "a", "b", "c" is sent as "a<-:->b<-:->c".
                sessionCallback.messageReceived(SRMsgTypes.serverNewMSG, name+"<-:->"+paraList+"<-:->"+callProxyProvider);
            }, String.class, String.class,String.class);
        }
        if (args.length == 2) {
            mHubProxy.on(method, (name,paraList) -> {
                Log.e("WebRTC::Log::",name+"<-:->"+paraList);
                if(sessionCallback!=null){
                    Log.e("WebRTC::signalR::","signalRCallback!=null");
                }
                sessionCallback.messageReceived(SRMsgTypes.serverNewMSG, name+"<-:->"+paraList);
            }, String.class, String.class);
        }
    }

    public void unRegisterLocalMethod(String method) {
        // Removes the handler subscribed under this method name on the hub proxy.
        mHubProxy.removeSubscription(method);
    }
}
