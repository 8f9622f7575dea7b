/*
 * Declares an empty class with no fields, constructors or methods.
 */
package dhq.common.util;

public class MyThread{
}
