/*
 * Interface with one method, abort, which takes no arguments and returns nothing.
 */
package dhq.common.api;

public interface IHttp {

	public void abort();
}
