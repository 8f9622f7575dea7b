/*
 * Lists the keys for sorting ObjItem lists: name, size, modify time, create time and ByCreateNoUp.
 */
package dhq.common.data;

public enum EnumObjItemComparator {
	ByName,BySize,ByModifyTime,ByCreateTime,ByCreateNoUp
}
