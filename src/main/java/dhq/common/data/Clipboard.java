/*
 * Collects ObjItem entries picked for a copy or a cut, and Action records which of the two it is.
 * Callers add items, read the live list and remove entries by name.
 */
package dhq.common.data;

import java.util.ArrayList;
import java.util.List;

public class Clipboard {

	private List<ObjItem> copiedData=null;
	public OperationAction Action=OperationAction.Copy;
	
	public Clipboard()
	{
		copiedData=new ArrayList<ObjItem>();
	}
	
	public void Reset()
	{
		copiedData.clear();
	}
	
	public void AddItem(ObjItem oi)
	{
		copiedData.add(oi);
	}
	
	public void remove(List<ObjItem> chklst){
		for(ObjItem oi:chklst){
			for(ObjItem exsost:copiedData){
				// Names match case-insensitively and only the first match is removed. The break
				// exits before the changed list is iterated again.
				if(oi.ObjName.equalsIgnoreCase(exsost.ObjName)){
					copiedData.remove(exsost);
					break;
				}
			}
		}
	}
	
	public void remove(ObjItem single){
		
		for(ObjItem exsost:copiedData){
			if(single.ObjName.equalsIgnoreCase(exsost.ObjName)){
				copiedData.remove(exsost);
				break;
			}
		}
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes alter the clipboard.
	 */
	public List<ObjItem> GetItems()
	{
		return copiedData;
	}
	
	public enum OperationAction
	{
		Copy,
		Cut
	}
	
	
}
