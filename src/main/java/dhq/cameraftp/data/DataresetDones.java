/*
 * Pairs each display setting with a boolean that marks it as changed, alongside the new value.
 * Defaults match DataRestIndicate: ModifyTime, Desc, "Rate", column 1 and all 1. All flags start
 * false, so a fresh instance records no changes.
 */
package dhq.cameraftp.data;

import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;

public class DataresetDones
{
	public boolean ifSearch = false;
	public String searchKey = "";
	
	public boolean ifFilterByCate = false;
	public int filtercateCode = 0;
	
	public boolean ifSort = false;
	public EnumObjItemComparator sortFiled = EnumObjItemComparator.ByModifyTime;
	public String sortFiled_public = "Rate";
	public boolean ifChangeOlder = false;
	public EnumObjItemSortDirection direction = EnumObjItemSortDirection.Desc;
	
	public boolean ifChangeColumn = false;
	//1:8, 2:4
	public int changeColumnState = 1;
	
	public boolean ifChangeShowAllOrPart = false;
	//1:all 0:part
	public int changeAllOrPartState = 1;
}
