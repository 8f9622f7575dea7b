/*
 * Callback that receives a single ObjItem produced by a data request.
 */
package dhq.common.util.download.iterface;

import dhq.common.data.ObjItem;

public interface DataRequestCallback {
    void returnOneData(ObjItem mData);
}
