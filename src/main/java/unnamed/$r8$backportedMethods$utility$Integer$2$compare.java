/*
 * Declares an empty public class with only the default constructor.
 */
package unnamed;

public class $r8$backportedMethods$utility$Integer$2$compare {
}
