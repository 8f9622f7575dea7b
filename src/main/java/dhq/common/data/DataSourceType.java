/*
 * Names three data sources: cloud storage, local storage and a database cache.
 */
package dhq.common.data;

public enum DataSourceType {
	CloudStorage,
	LocalStorage,
	DatabaseCache
}
