/*
 * Single callback that receives a SyncProgressInfo progress snapshot.
 */
package dhq.common.itface;

import dhq.common.data.SyncProgressInfo;

public interface IUpdateSyncResult {
	public void Update(SyncProgressInfo pi);
}
