/*
 * Wraps one non-null carousel item scope value as an ItemComposableScope, and delegates equality,
 * hashing and text form to that value.
 */
package unnamed;

import java.util.Objects;

public final class CarouselItemComposableScope implements ItemComposableScope {
    public final CarouselItemScopeData carouselItemScope;

    public CarouselItemComposableScope(CarouselItemScopeData carouselItemScope) {
        // A null scope fails here at construction, which lets hashCode call the field without a
        // null check.
        Objects.requireNonNull(carouselItemScope);
        this.carouselItemScope = carouselItemScope;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CarouselItemComposableScope)) {
            return false;
        }
        CarouselItemComposableScope anotherCarouselItemScope = (CarouselItemComposableScope) other;
        return ComposeInternals.areObjectsEqual(this.carouselItemScope, anotherCarouselItemScope.carouselItemScope);
    }

    @Override
    public final int hashCode() {
        return this.carouselItemScope.hashCode();
    }

    @Override
    public final String toString() {
        return "CarouselItemComposableScope(carouselItemScope=" + this.carouselItemScope + ')';
    }
}
