/*
 * Serializable record of one shared item, holding the same data as a PSDItemDBCache row: share
 * name, password, visit count, dates, category IDs, price, status flags, and the shared object's
 * ID, type and path.
 */
package dhq.common.data;

import java.io.Serializable;
import java.util.Date;

public class PsdItem implements Serializable
{

	private static final long serialVersionUID = 1L;
	public long sharedID;
	public String sharedName;
	public String sharedDescr;
	public String sharedPassword;
	public int visitnum;
	public Date createTime;
	public Date modifyTime;
	public String toUsers;
	public int catID;
	public int subCatID;
	public double priceperfile;
	public String searchAble;
	public long ObjID;	
	public int ObjType;
	public int permissionID;
	public long accessTimes;
	public String sharedStatus;
	public String sharedChgNotification;
	public String ObjPath;
	
}
