/*
 * A serializable record of one cached folder entry, which DBXItemDBCache writes and rebuilds field
 * by field; its dates are written as milliseconds.
 */
package dhq.common.data;

import java.io.Serializable;
import java.util.Date;

public class DbxItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long ObjID;
    public String objPath;
    public String objName;
    public String objCaption;
    public String objDescription;

    public Date createTime;
    public Date modifyTime;
    public int subfolderCount;
    public int subfileCount;
    public String passwd;
    public String isNotify;
    public String NotifyEmail;
    public long folderSize;
    public String dropboxUrl;
}
