/*
 * Holds one transfer request: its source and destination items, direction, a callback handler, a
 * delete flag and a root folder.
 */
package dhq.common.data;

import android.os.Handler;

public class TransferData {
    /**
     * Defaults to the creation time in milliseconds; set_transID() can override it, and
     * get_transID() and TransID() both return it.
     */
    private long transID = Long.valueOf(System.currentTimeMillis());

    /**
     * 源对象
     */
    public ObjItem SourceObjItem;

    /**
     * 目标对象
     */
    public ObjItem DestObjItem;
    /**
     * 传送方向
     */
    public TransferDirection Direction;
    public Handler CallbackHandler;

    public boolean shoulDelete = false;

    public String rootFolder = "";

    public String getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(String rootFolder) {
        this.rootFolder = rootFolder;
    }

    public boolean isShoulDelete() {
        return shoulDelete;
    }

    public void setShoulDelete(boolean shoulDelete) {
        this.shoulDelete = shoulDelete;
    }

    public long get_transID() {
        return transID;
    }

    public void set_transID(long _transID) {
        this.transID = _transID;
    }

    public long TransID() {
        return transID;
    }
    public enum TransferDirection {
        Upload,
        Download,
    }
}
