/*
 * Declares one operation that maps an object and a g_2 value to another object.
 */
package transform;

import ga.g_2;

public interface Transformer {

    Object apply(Object o, g_2 obj);

}
