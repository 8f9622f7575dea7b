/*
 * Contract for data-access classes that can release their resources.
 */
package dhq.common.data;

public interface IDBOperation
{
    void Close();
}
