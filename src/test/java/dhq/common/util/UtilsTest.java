package dhq.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class UtilsTest {

    private static void useApiHost(final String host) {
        LocalResource._instance = new LocalResource() {
            @Override
            public String GetString(String refName) {
                return "API_Host".equals(refName) ? host : "";
            }
        };
    }

    @After
    public void resetResources() {
        LocalResource._instance = null;
    }

    /** http is used only for a loopback or private API_Host (the stand-in server), https otherwise. */
    @Test
    public void isLocalHostOnlyForLoopbackAndPrivateHosts() {
        String[] local = {"127.0.0.1:18080", "localhost:18080", "10.0.2.2:18080", "192.168.1.20", "172.20.0.3:80"};
        for (String host : local) {
            useApiHost(host);
            assertTrue(host, Utils.isLocalHost());
        }
        String[] remote = {"www.example.com", "203.0.113.10:443", "172.32.0.1", ""};
        for (String host : remote) {
            useApiHost(host);
            assertFalse(host, Utils.isLocalHost());
        }
    }

    /** The stream and encrypted-file headers carry little-endian shorts: version 1 is {1, 0}. */
    @Test
    public void getShortReadsLittleEndian() {
        assertEquals(1, Utils.getShort(new byte[]{1, 0}, 0));
        assertEquals(0x1234, Utils.getShort(new byte[]{9, 0x34, 0x12}, 1));
    }
}
