/*
 * Tagging interface that adds no members to ViewEffect.
 */
package unnamed;

public interface Marker extends ViewEffect {
}
