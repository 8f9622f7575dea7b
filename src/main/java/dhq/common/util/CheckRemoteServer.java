/*
 * Keeps a static map of configured API hosts and selects one whose resolved address falls in the
 * allowed numeric ranges and that accepts a connection to its settings page. GetAvailableServer
 * caches the chosen host in hostInUse and trusts it for five minutes unless a recheck is forced.
 * When the cached host fails, workOneByOne tries the other hosts; if none pass, it falls back to
 * the API_Host resource string and sets the internet state to "00". Each outcome is written to
 * ApplicationBase's HostReachable flag and reported to maskCall. initData must fill the map before
 * any selection.
 */
package dhq.common.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Picks a reachable API host out of the configured ones.
 * A host is only accepted if its IPv4 address, with the dots removed,
 * falls into one of the allowed ranges below.
 */
@SuppressWarnings("unused")
public class CheckRemoteServer {
    private static long ipv4_end1 = 66220960L, ipv4_end2 = 184105146188L;
    private static long ipv4_start1 = 66220933L, ipv4_start2 = 184105146160L;
    /**
     * Runs a non-forced selection, for callers that need the check as a Runnable, such as a
     * background thread.
     */
    private static Runnable hostRunnable = new Runnable() {
        @Override
        public void run() {
            GetAvailableServer(false);
        }
    };

    /**
     * Creates a replacement only if the field was cleared, so callers normally share the one
     * instance.
     */
    public static Runnable getHostRunnable() {
        if (hostRunnable == null) {
            hostRunnable = new Runnable() {
                @Override
                public void run() {
                    GetAvailableServer(false);
                }
            };
        }
        return hostRunnable;
    }


    //configured hosts, keyed by setting name
    private static HashMap<String, String> hostMaps = new HashMap<String, String>();

    /**
     * Null or empty values are dropped, so only usable hosts count toward the two-entry threshold
     * in GetAvailableServer; a repeated key replaces the earlier value.
     */
    public static void initData(String s, String value) {
        if (value != null && !value.equalsIgnoreCase("")) {
            hostMaps.put(s, value);
        }
    }
    /**
     * An empty string means no host is selected yet; hostInUseGotSinceTime is the last successful
     * check, and 0 makes the next call re-probe.
     */
    static String hostInUse = "";
    private static Long hostInUseGotSinceTime = 0L;
    /**
     * These two fields throttle forced rechecks: they hold the time and internet state of the last
     * forced check.
     */
    static Long hostLastInUseCheckingTime = 0L;

    static String lastCheckIIState = "";

    /**
     * The lock serializes probing and switching hosts; the forced-recheck throttle above it runs
     * before the lock is taken.
     */
    static final Object Obj = new Object();

    /**
     * Gets the available server.
     *
     * @param InUseCheckII If true, the host in use is checked again (at most once every 10 seconds
     *                     for the same internet state) instead of being trusted for 5 minutes.
     * @return the available server
     */
    public static String GetAvailableServer(boolean InUseCheckII) {

        // With zero or one configured host there is nothing to choose, so the API_Host entry is
        // returned without any network check (null if that key is absent).
        if (hostMaps.size() < 2) {
            hostInUse = hostMaps.get("API_Host");
            hostInUseGotSinceTime = 0L;
            return hostInUse;
        }
        LogUtil.logNetStateInfoToFile("Net real check --InUseCheckII = " + InUseCheckII + " : " + ApplicationBase.getInstance().InternetState);
        if (InUseCheckII) {
            // Example: a forced check at time t, followed by another at t+8s with the same
            // InternetState, returns the cached host; at t+11s, or after the state changes, it
            // probes again.
            if (lastCheckIIState.equalsIgnoreCase(ApplicationBase.getInstance().InternetState)
                    && (System.currentTimeMillis() - hostLastInUseCheckingTime) <= 10 * 1000) {
                return hostInUse;
            } else {
                hostLastInUseCheckingTime = System.currentTimeMillis();
                lastCheckIIState = ApplicationBase.getInstance().InternetState;
            }
        }

        synchronized (Obj) {
            if (!"".equalsIgnoreCase(hostInUse)) {//already set in server check
                // A forced check, or a host older than 300000 ms (5 minutes), is probed again;
                // otherwise the cached host is returned untouched.
                if (InUseCheckII || ((System.currentTimeMillis() - hostInUseGotSinceTime) > 5 * 60 * 1000)) {
                    if (!IfWork(hostInUse)) {//fail
                        // The failing host is skipped while the remaining hosts are tried.
                        workOneByOne(hostInUse);
                    } else {
                        hostInUseGotSinceTime = System.currentTimeMillis();
                        SetHostStateAndRefreshUI(true);
                        return hostInUse;
                    }
                } else {
                    return hostInUse;
                }
            } else {
                // With no host selected yet, every configured host is a candidate.
                hostInUse = "";
                workOneByOne("");
            }
            return hostInUse;
        }
    }

    /**
     * Takes hosts in HashMap iteration order and picks the first that passes IfWork, comparing
     * names case-insensitively. Each failure clears hostInUse, so it ends empty when every probed
     * host fails.
     */
    private static void workOneByOne(String ipinuse) {
        boolean ifSelected = false;
        for (String iter : hostMaps.values()) {
            if (iter.equalsIgnoreCase(ipinuse)) {
                continue;
            }
            if (IfWork(iter)) {
                ifSelected = true;
                hostInUse = iter;
                hostInUseGotSinceTime = System.currentTimeMillis();
                break;
            } else {
                hostInUse = "";
            }
        }
        LogUtil.logNetStateInfoToFile("-- host check, HostReachable-- " + hostInUse + ", ifSelected=" + ifSelected);
        // When nothing passed, the resource API_Host becomes the host with a fresh timestamp, so
        // it is trusted for the next five minutes even though reachability is reported false.
        if (!ifSelected) {
            ApplicationBase.getInstance().InternetState = "00";
            hostInUseGotSinceTime = 0L;
            if (TextUtils.isEmpty(hostInUse)) {
                hostInUse = LocalResource.getInstance().GetString("API_Host");
                hostInUseGotSinceTime = System.currentTimeMillis();
                LogUtil.logNetStateInfoToFile("-- no internet, reset HostReachable-- " + hostInUse);
            }
        }

        SetHostStateAndRefreshUI(ifSelected);
    }

    private static void SetHostStateAndRefreshUI(boolean flag) {
        ApplicationBase.getInstance().HostReachable = flag;

        // Listeners see state code 1 after every selection outcome, whether it succeeded or not.
        if (ApplicationBase.maskCall != null) {
            ApplicationBase.maskCall.stateChange(1);
        }
    }

    private static boolean IfWork(String ip) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
            LogUtil.logNetStateInfoToFile("Net real check -- " + ip + " :: "
                    + inetAddress + " <-:-> " + ApplicationBase.getInstance().InternetState);
            try {
                long ipc = Long.parseLong(inetAddress.getHostAddress().replace(".",
                        ""));
                if ((ipv4_start1 <= ipc && ipc <= ipv4_end1)
                        || (ipv4_start2 <= ipc && ipc <= ipv4_end2)) {
                    // Map values are bare host names, so the scheme is prefixed before the URL is
                    // built.
                    ip = GetHTTPer() + ip;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                LogUtil.logNetStateInfoToFile(ex.getMessage());
                ex.printStackTrace();
                return false;
            }

            if (CheckRemoteServer.hostUseAble(ip)) {
                return true;
            } else {
                return false;
            }
        } catch (UnknownHostException e) {
            LogUtil.logNetStateInfoToFile(e.getMessage());
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            LogUtil.logNetStateInfoToFile(e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private static String GetHTTPer() {
        // Local hosts are probed over plain http; all others over https.
        return Utils.isLocalHost() ? "http://" : "https://";
    }

    /**
     * Host use able.
     *
     * @param serverAddress the server address
     * @return true, if successful
     */
    public static boolean hostUseAble(String serverAddress) {
        try {
            // Success only means connect() returned within the 2 s connect timeout; no HTTP status
            // or response body is examined.
            URL url = new URL(serverAddress.trim() + "/api/file/setting.aspx");
            URLConnection m = url.openConnection();
            m.setConnectTimeout(2000);
            m.connect();
            return true;
        } catch (Exception e) {
            // not reachable
        }
        return false;
    }

    /**
     * Checks if host is connectable.
     *
     * @param host the host
     * @param port the port
     * @return true, if host is connectable
     */
    public static boolean isHostConnectable(String host, int port) {
        // Attempts a TCP connection with a 1 s timeout; the socket is closed in every case, and
        // only a connect failure returns false.
        Socket socket = null;
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host.trim(), port);
            socket.connect(socketAddress, 1000);
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Checks if host is reachable.
     *
     * @param host    the host
     * @param timeout the timeout in milliseconds
     * @return true, if host is reachable
     */
    public static boolean isHostReachable(String host, Integer timeout) {
        boolean reachable = false;
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            // The timeout is unboxed here, so a null timeout throws an exception that the two
            // catch clauses do not handle; resolution and I/O failures leave the result false.
            reachable = inetAddress.isReachable(timeout.intValue());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reachable;
    }

}
