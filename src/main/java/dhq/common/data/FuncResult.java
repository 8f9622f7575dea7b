/*
 * Generic result holder: a success flag, status text, a description and a typed payload.
 */
package dhq.common.data;

public class FuncResult<T> {
	public boolean Result;
	public String status;
	public String Description;
	public T ObjValue;
}
