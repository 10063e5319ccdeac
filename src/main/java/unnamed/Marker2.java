/*
 * Marker implementation with no members or state of its own.
 */
package unnamed;

public final class Marker2 implements Marker {}
