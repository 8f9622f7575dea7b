package dhq.common.data;

import java.util.Comparator;

/**
 * Compares items by ObjType first, then by the chosen key. It returns only -1, 0 or 1, not a
 * symmetric signed result.
 */
public class CameraItemComparator implements Comparator<CameraItem>{
	private EnumObjItemComparator enumComparator;
	private EnumObjItemSortDirection enumSortDir;
	
	public CameraItemComparator(EnumObjItemComparator comparator, EnumObjItemSortDirection sortDir)
	{
		enumComparator = comparator;
		enumSortDir = sortDir;
	}
	
	@Override
	public int compare(CameraItem objItem, CameraItem toObjItem)		
	{
		int dirResult = objItem.ObjType - toObjItem.ObjType;
		if(dirResult != 0)
		{
			// When the types differ, an item that should come first returns -1 and otherwise 1.
			if(enumSortDir == EnumObjItemSortDirection.Desc && dirResult > 0 || enumSortDir == EnumObjItemSortDirection.Asc && dirResult < 0)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		
		int iReturn = 0;
		
		if(enumComparator == EnumObjItemComparator.ByName)
			iReturn = objItem.ObjName.compareToIgnoreCase(toObjItem.ObjName);
		else if(enumComparator == EnumObjItemComparator.ByModifyTime)
			iReturn = objItem.ModifyTime.compareTo(toObjItem.ModifyTime);
		else if(enumComparator == EnumObjItemComparator.ByCreateTime)
			iReturn = objItem.CreateTime.compareTo(toObjItem.CreateTime);
		else if(enumComparator == EnumObjItemComparator.BySize)
		{
			// Gives 10 only when the first item is larger, so equal sizes and smaller sizes both
			// fall through as 0.
			if(objItem.ObjSize > toObjItem.ObjSize)
				iReturn = 10;
			else
				iReturn = 0;
		}
		
		// For Asc, a greater item maps to 1 and anything else to 0. For Desc, it is the reverse,
		// so equal keys give 1 and never 0.
		if(enumSortDir == EnumObjItemSortDirection.Asc)
		{
			if(iReturn > 0)
				return 1;
			else
				return 0;
		}
		else
		{
			if(iReturn > 0)
				return 0;
			else
				return 1;
		}
		
	}

}
