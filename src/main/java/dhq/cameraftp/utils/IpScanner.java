/*
 * Finds devices on the local subnet by sending an empty UDP datagram to every host address so the
 * system fills its ARP table. It then reads that table into PlayerVM.MacIPs, a static map from MAC
 * address to the IPs seen for it, and stamps PlayerVM.lastUpdateMacIPTime. The sweep and parsing
 * run on a background thread, while results reach the OnScanListener as a count posted to the main
 * looper. startScan(ssid, immediately) reuses the shared map while it is fresh. The listener
 * should be set before scanning, since results arrive only through it.
 */
package dhq.cameraftp.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import dhq.cameraftp.viewmodel.PlayerVM;
import dhq.common.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

public class IpScanner {

    private OnScanListener listener;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread even when posted
     * from the scan thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void startScan(String ssid, boolean immediately)
    {
        // No SSID means there is no Wi-Fi network to scan; -1 reports that instead of a device
        // count.
        if (ssid == null)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.scanResult(-1);
                }
            });
            return;
        }

        if (immediately)
        {
            startScan();
        }
        else
        {

            // 5 * 60 * 1000 is five minutes. A non-empty map updated two minutes ago is reused,
            // and the listener gets its key count, the number of distinct MACs, rather than the IP
            // count that a fresh scan reports.
            if (System.currentTimeMillis() - PlayerVM.lastUpdateMacIPTime > 5 * 60 * 1000
                    || PlayerVM.MacIPs.size() <= 0) {
                startScan();
            }
            else
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.scanResult(PlayerVM.MacIPs.size());
                    }
                });
            }
        }

    }

    /**
     * Returns without notifying the listener when no local IP is known.
     */
    public void startScan() {
        String localIp = NetworkUtil.getLocalIp();
        if (localIp == null || "".equals(localIp)) {
            return;
        }
        // Keeps the prefix up to and including the last dot, so a.b.c.d becomes a.b.c. and hosts 2
        // to 254 are appended to it.
        final String substring = localIp.substring(0, localIp.lastIndexOf(".") + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One empty packet is reused; only its address changes before each send.
                DatagramPacket datagramPacket = new DatagramPacket(new byte[0], 0, 0);

                try {

                    DatagramSocket dgSocket = new DatagramSocket();
                    String ip = null;
                    for (int i = 2; i < 255; i++) {
                        ip = substring + String.valueOf(i);
                        datagramPacket.setAddress(InetAddress.getByName(ip));
                        dgSocket.send(datagramPacket);
                        // Replaces the socket after hosts 79 and 159, so the 253 sends are spread
                        // over three sockets.
                        if (i == 79 || i == 159) {
                            dgSocket.close();
                            dgSocket = new DatagramSocket();
                        }
                    }
                    dgSocket.close();

                     // wait the socket to reply
                    Thread.sleep(500);
                    // Any exception above is only printed, so the listener is not called for that
                    // scan.
                    execCatForArp();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void execCatForArp() {
        java.lang.Process exec = null;
        try {
            // Reads the ARP table through a child process; its output lines are parsed by
            // readLine.
            exec = Runtime.getRuntime().exec("cat proc/net/arp");

            InputStream inputStream = exec.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // Cleared before parsing, so devices no longer listed drop out; the map is shared
            // static state written here on the scan thread.
            PlayerVM.MacIPs.clear();

            final int searched = readLine(bufferedReader);

            PlayerVM.lastUpdateMacIPTime = System.currentTimeMillis();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.scanResult(searched);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int readLine(BufferedReader bufferedReader) throws IOException
    {
        int count = 0;
        String line = null;
        while ((line = bufferedReader.readLine()) != null)
        {
            // Skips the table header and lines carrying the all-zeros hardware address.
            if (line.contains("00:00:00:00:00:00") || line.contains("IP")) {
                continue;
            }
            // Lower-casing makes MAC keys match regardless of case. After splitting on whitespace,
            // field 0 is the IP and field 3 the MAC.
            String[] split = line.toLowerCase().split("\\s+");

            if (!PlayerVM.MacIPs.containsKey(split[3])) PlayerVM.MacIPs.put(split[3], new HashSet<String>());

            HashSet<String> ips = PlayerVM.MacIPs.get(split[3]);
            if (ips == null) PlayerVM.MacIPs.put(split[3], (ips = new HashSet<>()));

            // A line starting with whitespace gives an empty first field, which is neither stored
            // nor counted. count grows once per stored line, even when the IP was already in the
            // set.
            if (!TextUtils.isEmpty(split[0]))
            {
                ips.add(split[0]);
                count++;
            }
        }

        return count;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    public interface OnScanListener {
        void scanResult(int searched);
    }
}
