/*
 * Orders ObjItem lists by name, modify time, create time or size, and can sort a list it holds in
 * place. compare is the Comparator entry point and the one MergeSort and Merge use; it ignores the
 * sort direction, which only compare0 and compare1 read. MergeSort recursively splits an index
 * range of mList, sorts both halves and merges them through a temporary array. mList must
 * therefore be set, through the three-argument constructor or setmList, before MergeSort is
 * called.
 */
package dhq.common.data;

import java.util.Comparator;
import java.util.List;

public class ObjItemComparator implements Comparator<ObjItem>{
	private EnumObjItemComparator enumComparator;
	private EnumObjItemSortDirection enumSortDir;
		
	public EnumObjItemComparator getEnumComparator() {
		return enumComparator;
	}

	public void setEnumComparator(EnumObjItemComparator enumComparator) {
		this.enumComparator = enumComparator;
	}

	public EnumObjItemSortDirection getEnumSortDir() {
		return enumSortDir;
	}

	public void setEnumSortDir(EnumObjItemSortDirection enumSortDir) {
		this.enumSortDir = enumSortDir;
	}
	
	public List<ObjItem> getmList() {
		return mList;
	}

	public void setmList(List<ObjItem> mList) {
		this.mList = mList;
	}

	private List<ObjItem> mList;
	/**
	 * 
	 * @param _enumComparator 比较枚举
	 * @param _enumSortDir  升序或降序
	 */
	public ObjItemComparator(EnumObjItemComparator _enumComparator,EnumObjItemSortDirection _enumSortDir, List<ObjItem> _mList)
	{
		this.enumComparator = _enumComparator;
		this.enumSortDir = _enumSortDir;
		this.mList = _mList;
	}
	private void Swap(int a,int b ){
		ObjItem c = mList.get(b);
		mList.set(b, mList.get(a));
		mList.set(a, c);
	}
	/**
	 * Sorts the inclusive range [start, end] of mList; a one-element range is left as it is.
	 * Otherwise the left half is [start, a-1] and the right half [a, end]. For start 0 and end 4,
	 * a is 2, giving [0,1] and [2,4], and [2,4] then splits at 3 into [2,2] and [3,4]. Since end -
	 * start is at least 2 in that branch, a-1 never falls below start.
	 */
	public void MergeSort(int start,int end){		
		// A two-element range is swapped when the pair is out of order.
		if ((end - start ) == 1 ){
			if (compare(mList.get(start), mList.get(end)) > 0)
				Swap(start,end);
		}else if (start != end){
			int a = (start + end )/2;		
			MergeSort(start, a-1);		
			MergeSort(a, end);		
			Merge(start, end);
		}
	}
	/**
	 * Recomputes the same midpoint a as MergeSort, so the left run is [start, a) and the right run
	 * is [a, end]. Takes from the right run only when compare returns a positive value.
	 */
	private void Merge(int start,int end){
		int a= (start + end )/2;
		int arraylength = end - start + 1;
		// Holds the merged run until it is copied back over positions start to end.
		ObjItem[] array0 = new ObjItem[arraylength];
		int i= start;
		int j =a;
		int index = 0;
		while (i<a && j<=end){
			// Taking the left item on ties keeps equal items in their original order, so the sort
			// is stable.
			if (compare(mList.get(i), mList.get(j)) > 0) {
				array0[index] = mList.get(j);
				index ++;
				j++;
			}else{
				array0[index] = mList.get(i);
				index ++;
				i++;
			}
		}
		// Only one run can still have items left, so copying the rest of that run completes the
		// merge.
		if (i != a ){
			while( i< a){
				array0[index] = mList.get(i);
				i++;
				index ++;					
			}
		}else{
			while (j <= end){
				array0[index] = mList.get(j);
				j++;
				index ++;
			}
		}
		for (i=0 ;i<arraylength;i++){
			mList.set (i + start, array0[i]);
		}
		
	}
	public ObjItemComparator(EnumObjItemComparator _enumComparator,EnumObjItemSortDirection _enumSortDir)
	{
		this.enumComparator = _enumComparator;
		this.enumSortDir = _enumSortDir;

	}
	
	/**
	 * Reduces the comparison to 1 or 0 instead of a signed result. With Asc it returns 1 only when
	 * object1 ranks after object2; with any other direction it returns 1 when object1 does not
	 * rank after object2. For BySize, only a strictly larger object1 ranks after.
	 */
	public int compare1(ObjItem object1, ObjItem object2) {
		int re = 0;
		if (enumComparator == EnumObjItemComparator.ByName)
		{
			re = object1.getObjName().toLowerCase().compareTo(object2.getObjName());
		} else if (enumComparator == EnumObjItemComparator.ByModifyTime)
		{
			re = object1.getModifyTime().compareTo(object2.getModifyTime());
		} else if (enumComparator == EnumObjItemComparator.ByCreateTime)
		{
			re = object1.getCreateTime().compareTo(object2.getCreateTime());
		} else if(enumComparator == EnumObjItemComparator.BySize)
		{
			if (object1.getObjSize() > 	object2.getObjSize())
				re = 10;
		}
		
		if (enumSortDir == EnumObjItemSortDirection.Asc)
		{
			if (re > 0)
				return 1;
			else
				return 0;
		} else
		{
			if (re > 0)
				return 0;
			else
				return 1;
		}
	}
	
	/**
	 * Returns true when object1 ranks after object2 under the current key, ignoring the sort
	 * direction.
	 */
	public boolean compare2(ObjItem object1, ObjItem object2) {
		int re = 0;
		if (enumComparator == EnumObjItemComparator.ByName)
		{
			re = object1.getObjName().compareTo(object2.getObjName());
		} else if (enumComparator == EnumObjItemComparator.ByModifyTime)
		{
			re = object1.getModifyTime().compareTo(object2.getModifyTime());
		} else if (enumComparator == EnumObjItemComparator.ByCreateTime)
		{
			re = object1.getCreateTime().compareTo(object2.getCreateTime());
		} else if(enumComparator == EnumObjItemComparator.BySize)
		{
			if (object1.getObjSize() > 	object2.getObjSize())
				return true;
		}
			if (re > 0)
			return true;
			else
			return false;
	}
	@Override
	public int compare(ObjItem object1, ObjItem object2) {
		try{
			// Nulls sort before non-null items, and two nulls are equal.
			if(object1 == null || object2 == null)	{
				if (object1 == object2)
					return 0;
				else if (object1 ==null)
					return -1;
				else
					return 1;
			}
			if(enumComparator == EnumObjItemComparator.ByName) {
				return object1.getObjName().toLowerCase().compareTo(object2.getObjName().toLowerCase());
			}else if(enumComparator == EnumObjItemComparator.ByModifyTime){
				return object1.getModifyTime().compareTo(object2.getModifyTime());
			}else if (enumComparator == EnumObjItemComparator.ByCreateTime){
				return object1.getCreateTime().compareTo(object2.getCreateTime());
			}else if(enumComparator == EnumObjItemComparator.BySize){
				// Equal sizes compare as 0.
				return object1.getObjSize() > object2.getObjSize() ? 1: (object1.getObjSize() < object2.getObjSize() ? -1 : 0);
			}

		}catch (Exception ex){
			// Any exception, such as a null name or date, is printed and the pair is treated as
			// equal; an unset enumComparator also falls through to 0.
			ex.printStackTrace();
		}
		return 0;
	}
	/**
	 * Gives a signed -1, 0 or 1 and, unlike compare, honors enumSortDir: any direction other than
	 * Asc reverses the sign.
	 */
	public int compare0(ObjItem object1, ObjItem object2) {
		int re = 0;
		if (enumComparator == EnumObjItemComparator.ByName)
		{
			re = object1.getObjName().toLowerCase().compareTo(object2.getObjName());
		} else if (enumComparator == EnumObjItemComparator.ByModifyTime)
		{
			re = object1.getModifyTime().compareTo(object2.getModifyTime());
		} else if (enumComparator == EnumObjItemComparator.ByCreateTime)
		{
			re = object1.getCreateTime().compareTo(object2.getCreateTime());
		} else if(enumComparator == EnumObjItemComparator.BySize)
		{
			if (object1.getObjSize() > 	object2.getObjSize())
				re = 10;
		}
		
		if (enumSortDir == EnumObjItemSortDirection.Asc)
		{
			if (re > 0)
				return 1;
			else if (re < 0)
				return -1;
			else
				return 0;
		} else
		{
			if (re > 0)
				return -1;
			else if (re<0)
				return 1;
			else
				return 0;
		}
	}
}
