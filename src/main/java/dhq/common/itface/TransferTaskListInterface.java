/*
 * Operations on a transfer task list: pausing or setting the current task, clearing, refreshing
 * progress and enabling operations.
 */
package dhq.common.itface;

import dhq.common.data.TransferTaskData;

public interface TransferTaskListInterface {
	void pausedTheCurrentTask();
	
	void clearList(TransferTaskData task);
	
	void checkNetAndupDateTopState();
	
	void enableOperation();
	
	void refreshProgress();
	
	void setCurTransferTask(TransferTaskData task);
	
	void clearGlobalProgress();
	
	
}
