/*
 * Adds nothing to APIBase_huconnection; API request classes extend it.
 */
package dhq.common.api;

public abstract class APIBase<T> extends APIBase_huconnection<T>
{
}
