/*
 * Runs an external command, in the given working directory when one is passed. It merges the
 * command's error stream into its output and returns the whole output as one string, while also
 * echoing each chunk to standard output.
 */
package dhq.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CMDExecute {
    public CMDExecute() {
    }

    public String run(String[] cmdline, String workdirectory)
            throws IOException {
        String result = "";
        try {
            ProcessBuilder process = new ProcessBuilder(cmdline);
            Process process2;
            if (workdirectory != null)
                process.directory(new File(workdirectory));
            // Merging stderr lets a single read loop drain both streams, so error text ends up in
            // the returned result.
            process.redirectErrorStream(true);
            process2 = process.start();
            InputStream inputStream = process2.getInputStream();
            byte[] re = new byte[1024];
            int len;
            while ((len = inputStream.read(re)) != -1) {
                System.out.println(new String(re, 0, len));
                result = result + new String(re, 0, len);
            }
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
