/*
 * Declares an empty public class with only the default constructor.
 */
package unnamed;

public class $r8$backportedMethods$utility$Objects$2$equals {
}
