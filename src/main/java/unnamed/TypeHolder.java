/*
 * Generic class with type parameter D and no members of its own.
 */
package unnamed;

public class TypeHolder<D> {
}
