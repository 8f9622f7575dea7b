/*
 * Writes a text file as an HTML page in the temporary "convert" folder and returns its absolute
 * path, or null. getConvertedPath builds the target name, writes a header containing the escaped
 * title, streams the source through escapeHtml in chunks, and then writes the footer. Any
 * exception while writing is printed and turns into null.
 */
package dhq.common.util.fileconvert;

import dhq.common.util.PathUtil;
import dhq.common.util.StorageUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/*
将文本文件包装成 HTML 页面；文本内容经 HTML 转义后放入 pre 标签。
 */
class TxtToHtml {

    /**
     * The styles make pre keep the text's line breaks while wrapping long lines and breaking long
     * words.
     */
    private final String front1 = "<html><head><style type=\"text/css\">xmp,h1{ margin-left:0cm;}pre{font-size:15px; line-height:115%; margin-left:0cm; margin-right:0cm; word-wrap:break-word; word-break:break-all; text-align:justify; text-justify:inter-ideograph;white-space: pre-wrap;word-wrap: break-word;}</style></head><body><h1>";
    private final String front2 = "</h1><pre>";
    private final String end = "</pre></body></html>";

    private final String front2_code = "</h1><pre>";
    private final String end_code = "</pre></body></html>";

    private final String sourcePath;

    TxtToHtml(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getConvertedPath() {
        final File f = new File(sourcePath);
        if (!f.exists()) {
            return null;
        }
        // A null or empty folder aborts; the folder is joined to the name by plain concatenation,
        // so it must end with a separator.
        final String dir = PathUtil.GetTemporaryFolder("convert");
        if (dir == null || dir.equalsIgnoreCase("")) {
            return null;
        }
        String fileName = f.getName();
        final String fileNameDown = f.getName().toLowerCase();
        // Only the last extension is replaced: a.b.txt becomes a.b.html, and a name without a dot
        // just gains .html.
        if (!fileName.contains("."))
            fileName = fileName + ".html";
        else
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".html";

        // FileWriter opened with append false overwrites any earlier output of the same name.
        final File targetFile = new File(dir + fileName);
        FileReader reader = null;
        FileWriter writer = null;
        try {
            StorageUtil.mkfile(targetFile);
            String hyperStr;
            if (fileNameDown.endsWith(".xml") || fileNameDown.endsWith(".html") || fileNameDown.endsWith(".htm")) {
                // The title drops every ".html" from the target name, e.g. notes.txt gives the
                // target notes.html and the title notes.
                hyperStr = front1 + escapeHtml(fileName.replace(".html", "")) + front2_code;
            } else {
                hyperStr = front1 + escapeHtml(fileName.replace(".html", "")) + front2;
            }

            writer = new FileWriter(targetFile, false);
            // FileReader and FileWriter use the platform default charset for both reading and
            // writing.
            reader = new FileReader(f);
            writer.write(hyperStr);
            // Each chunk can be escaped on its own because escaping works one character at a time.
            char[] buf = new char[1024 * 128];
            int len = 0;
            while ((len = reader.read(buf)) != -1) {
                writer.write(escapeHtml(new String(buf, 0, len)));
            }
            if (fileNameDown.endsWith(".xml") || fileNameDown.endsWith(".html") || fileNameDown.endsWith(".htm")) {
                writer.write(end_code);
            } else {
                writer.write(end);
            }
            writer.flush();
            return targetFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Reader and writer are closed in separate try blocks, so a failure closing one still
            // lets the other close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;; extra capacity leaves room for a few entities.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
