/*
 * Chooses descending or ascending order; Desc is declared first, so it has ordinal 0.
 */
package dhq.common.data;

public enum EnumObjItemSortDirection {
	Desc,Asc
}
