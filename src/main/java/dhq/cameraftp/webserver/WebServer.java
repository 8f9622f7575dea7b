/*
 * Runs a NanoHTTPD server on the given port with the app's private storage directory.
 */
package dhq.cameraftp.webserver;

import dhq.common.util.PathUtil;

import java.io.File;
import java.io.IOException;

public class WebServer extends NanoHTTPD {

    public WebServer(int port) throws IOException {
        super(port, new File(PathUtil.GetAppPrivatePath()));
    }
}
