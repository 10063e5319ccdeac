/*
 * Three composable card builders that turn card props into a rendered card under the composer's
 * group protocol. Each one opens a restart group and uses the change flags to decide whether its
 * body runs. When it does, it builds a modifier chain from the props, resolves colors and
 * elevation (and, for two variants, a border) with theme defaults as fallback, and hands them to
 * CardRenderer with the scope's content. If the composer returns a restart scope, a CardRestarter
 * holding the same arguments is stored in it. newSink only creates an empty ItemSink.
 */
package unnamed;

import expo.modules.ui.CardProps;
import expo.modules.ui.ElevatedCardProps;
import expo.modules.ui.OutlinedCardProps;

import java.util.LinkedHashMap;
import java.util.Objects;

public abstract class CardComposables {
    /**
     * Plain card variant. i carries the caller's change bits: the scope slot sits under mask 6
     * (with bit 8 alongside it) and the cardProps slot under mask 48. In each slot, 2 or 16 means
     * "same" and 4 or 32 means "changed".
     */
    public static final void card(ComposeViewScope scope, CardProps cardProps, UiComposer uiComposer, int i) {
        Objects.requireNonNull(scope);
        Objects.requireNonNull(cardProps);
        UiComposerImpl composer = (UiComposerImpl) uiComposer;
        composer.startRestartGroup(-1121341611);
        // When the caller left the scope slot empty, the composer compares scope itself. Bit 8
        // picks changedInstance over changed, and the result records 4 for changed or 2 for same.
        int flags = (i & 6) == 0 ? (((i & 8) == 0 ? composer.changed(scope) : composer.changedInstance(scope)) ? 4 : 2) | i : i;
        if ((i & 48) == 0) {
            flags |= composer.changedInstance(cardProps) ? 32 : 16;
        }
        // With scope and props both unchanged, flags is 2|16 = 18, so flags & 19 is 18 and the
        // second argument is false; shouldExecute may then skip the body, and the else branch
        // calls skipToGroupEnd.
        if (composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            LinkedHashMap registry = ModifierBuilder.registry;
            ModifierChain modifier = ModifierBuilder.build(cardProps.getModifiers(), scope.viewContext, scope.eventSink, scope.layoutScope, composer, 64);
            LocalKey themeKey = ThemeLocals.localTheme;
            // Theme defaults are read first, so any color the props leave out can fall back to
            // them.
            CardColorSet defaults = CardDefaultsProvider.cardColors(((ThemeValues) composer.consume(themeKey)).colors);
            UnitConverter container = ColorParsing.parse(cardProps.getColors().getContainerColor());
            // A null parse result falls back to the default container color; the content color
            // below follows the same rule.
            long containerColor = container != null ? container.value : defaults.containerColor;
            UnitConverter content = ColorParsing.parse(cardProps.getColors().getContentColor());
            long contentColor = content != null ? content.value : defaults.contentColor;
            // The defaults are fetched again and copied with the resolved colors. The third slot
            // gets UnitConverter.FALLBACK and the fourth gets the resolved content color at 38%
            // alpha.
            CardColorSet colors = CardDefaultsProvider.cardColors(((ThemeValues) composer.consume(themeKey)).colors).copy(containerColor, contentColor, UnitConverter.FALLBACK, UnitConverter.withAlpha(contentColor, 0.38f));
            CardElevationSet elevation;
            // Each elevation branch has its own replace group with a distinct key, so switching
            // between a set and an unset elevation replaces the group rather than reusing the
            // other branch's content.
            if (cardProps.getElevation() != null) {
                composer.startReplaceGroup(368208194);
                elevation = CardDefaultsProvider.cardElevation(cardProps.getElevation(), 62);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(368287399);
                // No elevation prop means an elevation of 0.
                elevation = CardDefaultsProvider.cardElevation(0.0f, 63);
                composer.endGroup(false);
            }
            CardBorder border;
            // A parsed border color gives a solid border of that color and the given width. An
            // unparsable or missing color keeps the width but takes the default outlined border's
            // brush. No border prop at all gives null, so this variant draws no outline.
            if (cardProps.getBorder() != null) {
                composer.startReplaceGroup(368374261);
                UnitConverter borderColor = ColorParsing.parse(cardProps.getBorder().getColor());
                if (borderColor != null) {
                    // This group opens and closes empty, so the solid border is built outside it.
                    composer.startReplaceGroup(368453807);
                    composer.endGroup(false);
                    float width = cardProps.getBorder().getWidth();
                    border = BorderFactory.solid(borderColor.value, width);
                } else {
                    composer.startReplaceGroup(368522131);
                    border = new CardBorder(cardProps.getBorder().getWidth(), CardDefaultsProvider.outlinedBorder(composer).brush);
                    composer.endGroup(false);
                }
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(368618975);
                composer.endGroup(false);
                border = null;
            }
            // The second renderer argument is left null, and the content is wrapped through
            // ContentLambdas around a CardContent bound to the scope.
            CardRenderer.card(modifier, null, colors, elevation, border, ContentLambdas.composable(1403231718, new CardContent(scope, 8), composer), composer, 196608, 2);
        } else {
            composer.skipToGroupEnd();
        }
        // A null restart scope stores nothing. Otherwise the CardRestarter keeps the same scope,
        // props and bits, and each variant passes a different last number (4 here, 6 for elevated,
        // 5 for outlined).
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.block = new CardRestarter(scope, cardProps, i, 4);
        }
    }

    /**
     * Follows the same flow as card, but with the elevated color and elevation defaults and no
     * border handling at all.
     */
    public static final void elevatedCard(ComposeViewScope scope, ElevatedCardProps elevatedCardProps, UiComposer uiComposer, int i) {
        Objects.requireNonNull(scope);
        Objects.requireNonNull(elevatedCardProps);
        UiComposerImpl composer = (UiComposerImpl) uiComposer;
        composer.startRestartGroup(-124412095);
        int flags = (i & 6) == 0 ? (((i & 8) == 0 ? composer.changed(scope) : composer.changedInstance(scope)) ? 4 : 2) | i : i;
        if ((i & 48) == 0) {
            flags |= composer.changedInstance(elevatedCardProps) ? 32 : 16;
        }
        if (composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            LinkedHashMap registry = ModifierBuilder.registry;
            ModifierChain modifier = ModifierBuilder.build(elevatedCardProps.getModifiers(), scope.viewContext, scope.eventSink, scope.layoutScope, composer, 64);
            LocalKey themeKey = ThemeLocals.localTheme;
            CardColorSet defaults = CardDefaultsProvider.elevatedCardColors(((ThemeValues) composer.consume(themeKey)).colors);
            UnitConverter container = ColorParsing.parse(elevatedCardProps.getColors().getContainerColor());
            long containerColor = container != null ? container.value : defaults.containerColor;
            UnitConverter content = ColorParsing.parse(elevatedCardProps.getColors().getContentColor());
            long contentColor = content != null ? content.value : defaults.contentColor;
            CardColorSet colors = CardDefaultsProvider.elevatedCardColors(((ThemeValues) composer.consume(themeKey)).colors).copy(containerColor, contentColor, UnitConverter.FALLBACK, UnitConverter.withAlpha(contentColor, 0.38f));
            CardElevationSet elevation;
            if (elevatedCardProps.getElevation() != null) {
                composer.startReplaceGroup(196599502);
                elevation = CardDefaultsProvider.elevatedCardElevation(elevatedCardProps.getElevation(), 62);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(196686643);
                elevation = CardDefaultsProvider.elevatedCardElevation(0.0f, 63);
                composer.endGroup(false);
            }
            // This renderer call takes no border argument, unlike the other two variants.
            CardRenderer.elevatedCard(modifier, null, colors, elevation, ContentLambdas.composable(430590930, new CardContent(scope, 10), composer), composer, 24576);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.block = new CardRestarter(scope, elevatedCardProps, i, 6);
        }
    }

    /**
     * Like card, except that a missing border prop yields the default outlined border instead of
     * none, and the 38% alpha color is derived from the container color.
     */
    public static final void outlinedCard(ComposeViewScope scope, OutlinedCardProps outlinedCardProps, UiComposer uiComposer, int i) {
        Objects.requireNonNull(scope);
        Objects.requireNonNull(outlinedCardProps);
        UiComposerImpl composer = (UiComposerImpl) uiComposer;
        composer.startRestartGroup(137511889);
        int flags = (i & 6) == 0 ? (((i & 8) == 0 ? composer.changed(scope) : composer.changedInstance(scope)) ? 4 : 2) | i : i;
        if ((i & 48) == 0) {
            flags |= composer.changedInstance(outlinedCardProps) ? 32 : 16;
        }
        if (composer.shouldExecute(flags & 1, (flags & 19) != 18)) {
            LinkedHashMap registry = ModifierBuilder.registry;
            ModifierChain modifier = ModifierBuilder.build(outlinedCardProps.getModifiers(), scope.viewContext, scope.eventSink, scope.layoutScope, composer, 64);
            LocalKey themeKey = ThemeLocals.localTheme;
            CardColorSet defaults = CardDefaultsProvider.outlinedCardColors(((ThemeValues) composer.consume(themeKey)).colors);
            UnitConverter container = ColorParsing.parse(outlinedCardProps.getColors().getContainerColor());
            long containerColor = container != null ? container.value : defaults.containerColor;
            UnitConverter content = ColorParsing.parse(outlinedCardProps.getColors().getContentColor());
            long contentColor = content != null ? content.value : defaults.contentColor;
            // Unlike the other variants, the fourth color is contentColorFor(containerColor) at
            // 38% alpha, so a custom content color does not change it.
            CardColorSet colors = CardDefaultsProvider.outlinedCardColors(((ThemeValues) composer.consume(themeKey)).colors).copy(containerColor, contentColor, UnitConverter.FALLBACK, UnitConverter.withAlpha(ScaleUtils.contentColorFor(containerColor, composer), 0.38f));
            CardElevationSet elevation;
            if (outlinedCardProps.getElevation() != null) {
                composer.startReplaceGroup(-781569986);
                elevation = CardDefaultsProvider.outlinedCardElevation(outlinedCardProps.getElevation(), 62);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-781482845);
                elevation = CardDefaultsProvider.outlinedCardElevation(0.0f, 63);
                composer.endGroup(false);
            }
            CardBorder border;
            if (outlinedCardProps.getBorder() != null) {
                composer.startReplaceGroup(-781388295);
                UnitConverter borderColor = ColorParsing.parse(outlinedCardProps.getBorder().getColor());
                if (borderColor != null) {
                    composer.startReplaceGroup(-781308749);
                    composer.endGroup(false);
                    float width = outlinedCardProps.getBorder().getWidth();
                    border = BorderFactory.solid(borderColor.value, width);
                } else {
                    composer.startReplaceGroup(-781240425);
                    border = new CardBorder(outlinedCardProps.getBorder().getWidth(), CardDefaultsProvider.outlinedBorder(composer).brush);
                    composer.endGroup(false);
                }
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-781142682);
                // Without a border prop the theme's default outline is used, so an outlined card
                // keeps an outline even when the props leave it out.
                border = CardDefaultsProvider.outlinedBorder(composer);
                composer.endGroup(false);
            }
            CardRenderer.outlinedCard(modifier, null, colors, elevation, border, ContentLambdas.composable(692514914, new CardContent(scope, 9), composer), composer, 196608);
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.block = new CardRestarter(scope, outlinedCardProps, i, 5);
        }
    }

    /**
     * Returns a fresh ItemSink on each call; nothing is shared between callers.
     */
    public static ItemSink newSink() {
        return new ItemSink(0);
    }
}
