/*
 * Holds the progress of a multi-item operation as display-ready strings: a status text, the
 * current value and the total, counts of files and folders in total and done, an estimated time, a
 * status string and the object now being handled. Every field is public and also has a getter and
 * a setter that read or write it directly, with no parsing or checks.
 */
package dhq.common.data;

import java.io.Serializable;

public class ProgressDataItem implements Serializable {
	/**
	 * The string fields start empty, so callers can show them before any update arrives.
	 */
	public String statusDES = "";
	public String progressValue = "";
	public String progressTotal = "";
	public String totalFiles = "";
	public String totalFolders = "";
	public String doneFiles = "";
	public String doneFolders = "";
	public String estimateTime = "";
	public String progressstatus = "";

	public String getProgressstatus() {
		return progressstatus;
	}

	public void setProgressstatus(String progressstatus) {
		this.progressstatus = progressstatus;
	}

	/**
	 * Unlike the other strings, objectNow starts as null rather than empty.
	 */
	public String objectNow;

	public String getStatusDES() {
		return statusDES;
	}

	public void setStatusDES(String statusDES) {
		this.statusDES = statusDES;
	}

	public String getProgressValue() {
		return progressValue;
	}

	public void setProgressValue(String progressValue) {
		this.progressValue = progressValue;
	}

	public String getProgressTotal() {
		return progressTotal;
	}

	public void setProgressTotal(String progressTotal) {
		this.progressTotal = progressTotal;
	}

	public String getTotalFiles() {
		return totalFiles;
	}

	public void setTotalFiles(String totalFiles) {
		this.totalFiles = totalFiles;
	}

	public String getTotalFolders() {
		return totalFolders;
	}

	public void setTotalFolders(String totalFolders) {
		this.totalFolders = totalFolders;
	}

	public String getDoneFiles() {
		return doneFiles;
	}

	public void setDoneFiles(String doneFiles) {
		this.doneFiles = doneFiles;
	}

	public String getDoneFolders() {
		return doneFolders;
	}

	public void setDoneFolders(String doneFolders) {
		this.doneFolders = doneFolders;
	}

	public String getEstimateTime() {
		return estimateTime;
	}

	public void setEstimateTime(String estimateTime) {
		this.estimateTime = estimateTime;
	}

	public String getObjectNow() {
		return objectNow;
	}

	public void setObjectNow(String objectNow) {
		this.objectNow = objectNow;
	}

}
