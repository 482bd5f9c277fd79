/*
 * An empty final class with no members and no behaviour.
 */
package unnamed;

final class EmptyMarker {
}
