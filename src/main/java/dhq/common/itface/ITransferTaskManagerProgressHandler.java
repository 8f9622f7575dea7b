/*
 * Declares callbacks that take ProgressInfo for transfer and scan updates, plus a cancelled flag,
 * UI refresh calls, thumbnail refreshes by item name and a force-back flag.
 */
package dhq.common.itface;

import dhq.common.data.ProgressInfo;

public interface ITransferTaskManagerProgressHandler {

	void Update(ProgressInfo pi);
    void UpdateScan(ProgressInfo pi);
    
    boolean IfCancelled();

    void SetCancelled(boolean isCancelled);

    void UpdateUI();

    void refreshMediaThumb(String itemName, boolean forced);

    void refreshMediaThumb(String itemName);

    boolean shouldForceBack();

    void freshUI(long toBack);

    void freshUI();

    void setForceBack(boolean forceBack);


}
