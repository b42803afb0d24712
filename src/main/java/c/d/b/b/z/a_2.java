/*
 * Declares a single method, a, that takes no arguments and returns a boolean.
 */
package c.d.b.b.z;

public interface a_2
{
    boolean a();
}
