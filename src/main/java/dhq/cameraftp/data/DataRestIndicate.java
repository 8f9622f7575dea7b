/*
 * Plain holder of one list's display settings (search text, category, sort field and direction,
 * column and show-all choices), passed in pairs to resetDataAndDisplay.
 */
package dhq.cameraftp.data;

import dhq.common.data.EnumObjItemComparator;
import dhq.common.data.EnumObjItemSortDirection;

public class DataRestIndicate
{
	public String searchKey = "";
	
	public int categoryCode = 0;
	
	public EnumObjItemComparator filed = EnumObjItemComparator.ByModifyTime;
	public String filed_public = "Rate";
	public EnumObjItemSortDirection direction = EnumObjItemSortDirection.Desc;
	
	//1:8, 2:4
	public int column = 1;
	
	//1:all 0:part
	public int showllAll = 1;
}
