/*
 * Draws an underline-style decoration under the character range start..end of a Layout, with one
 * stroke for each line the range covers. Every call reconfigures the one shared Paint and Path, so
 * a call must finish before the next begins. Dotted and dashed path effects are kept in two caches
 * keyed by stroke width. The caller's TriFunction chooses the y position on each line.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import java.util.Map;

public abstract class TextDecorations {
    public static final Paint decorationPaint = new Paint();
    public static final BoundedCache dottedEffectCache = new BoundedCache(4, 0.75f, true, 3);
    public static final BoundedCache dashedEffectCache = new BoundedCache(4, 0.75f, true, 2);
    public static final Path scratchPath = new Path();

    public static final void drawTextDecoration(int start, int end, Canvas canvas, Layout layout, int color, UnderlineStyle style, TriFunction decorationYProvider) {
        float gap;
        TextPaint paint = layout.getPaint();
        // A color of 0 counts as "no color given".
        if (color == 0) {
            // No explicit color: use the first foreground span at the start, else the paint color
            CharSequence text = layout.getText();
            Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
            ForegroundColorSpan[] spans = spanned != null ? (ForegroundColorSpan[]) spanned.getSpans(start, start + 1, ForegroundColorSpan.class) : null;
            color = (spans == null || spans.length == 0) ? paint.getColor() : ((ForegroundColorSpan) ArrayExtensions.first(spans)).getForegroundColor();
        }
        // Solid and double lines use the font's underline thickness, or 10% of the descent before
        // API 29. The other styles are at least 1.5 dp thick; with density 2 that is at least 3
        // px.
        if (style == UnderlineStyle.SOLID || style == UnderlineStyle.DOUBLE) {
            gap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? paint.underlineThickness : paint.getFontMetrics().descent * 0.1f;
        } else {
            float max = paint.density * 1.5f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                gap = Math.max(paint.underlineThickness, max);
            } else {
                gap = Math.max(paint.getFontMetrics().descent * 0.1f, max);
            }
        }
        Paint decorationPaint = TextDecorations.decorationPaint;
        // Copying the whole text paint also replaces any path effect left by an earlier call, so
        // solid, double and wavy lines are drawn without stale dashes.
        decorationPaint.set(paint);
        decorationPaint.setColor(color);
        decorationPaint.setStrokeWidth(gap);
        decorationPaint.setStyle(Paint.Style.STROKE);
        decorationPaint.setAntiAlias(true);
        UnderlineStyle underlineStyle = UnderlineStyle.DOTTED;
        if (style == underlineStyle || style == UnderlineStyle.DASHED) {
            // Dash effects are cached per stroke width
            Map map = style == underlineStyle ? dottedEffectCache : dashedEffectCache;
            Float key = gap;
            Object effect = map.get(key);
            if (effect == null) {
                // With gap 3, dotted gives the intervals [3, 6] and dashed gives [12, 6].
                float[] intervals = style == underlineStyle ? new float[]{gap, 2.0f * gap} : new float[]{4.0f * gap, 2.0f * gap};
                effect = new DashPathEffect(intervals, 0.0f);
                map.put(key, effect);
            }
            decorationPaint.setPathEffect((PathEffect) effect);
        }
        int lineForOffset = layout.getLineForOffset(start);
        int lineForOffset2 = layout.getLineForOffset(end);
        // A start line after the end line draws nothing.
        if (lineForOffset > lineForOffset2) {
            return;
        }
        int l = lineForOffset;
        while (true) {
            float lineBaseline = layout.getLineBaseline(l);
            // The first line starts at the start offset, the last line ends at the end offset, and
            // lines in between span their full width. min and max keep left ≤ right when
            // right-to-left text puts start to the right of end.
            float lineLeft = l == lineForOffset ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(l);
            float lineRight = l == lineForOffset2 ? layout.getPrimaryHorizontal(end) : layout.getLineRight(l);
            float left = Math.min(lineLeft, lineRight);
            float right = Math.max(lineLeft, lineRight);
            // The provider receives the configured paint, the baseline and the stroke width, and
            // returns the y at which to draw.
            float lineY = ((Number) decorationYProvider.invoke(decorationPaint, Float.valueOf(lineBaseline), Float.valueOf(gap))).floatValue();
            float density = paint.density;
            switch (style.ordinal()) {
                case 0:
                    canvas.drawLine(left, lineY, right, lineY, decorationPaint);
                    break;
                case 1:
                    canvas.drawLine(left, lineY, right, lineY, decorationPaint);
                    float secondY = lineY + ((density * 2.0f) + gap);
                    canvas.drawLine(left, secondY, right, secondY, decorationPaint);
                    break;
                case 2:
                case 3:
                    Path path = scratchPath;
                    path.reset();
                    path.moveTo(left, lineY);
                    path.lineTo(right, lineY);
                    canvas.drawPath(path, decorationPaint);
                    break;
                case 4:
                    // Wavy line built from cubic segments
                    float thickness = Math.max(1.0f, gap);
                    // For a thickness of 1.2 the wavelength is 3 × 2 + 1 = 7 and the amplitude is
                    // 4 + 0.5 = 4.5. Each cubic covers one wavelength, with both control points at
                    // its midpoint, one above the line and one below it. The last wave can run
                    // past right by up to one wavelength.
                    float waveLength = (MathUtils.round((thickness * 2.0f) + 0.5f) * 2.0f) + 1.0f;
                    float amplitude = MathUtils.round((thickness * 3.0f) + 0.5f) + 0.5f;
                    Path path2 = scratchPath;
                    path2.reset();
                    path2.moveTo(left, lineY);
                    float x = left;
                    while (x < right) {
                        float mid = x + (waveLength / 2.0f);
                        x += waveLength;
                        path2.cubicTo(mid, lineY + amplitude, mid, lineY - amplitude, x, lineY);
                    }
                    canvas.drawPath(path2, decorationPaint);
                    break;
                default:
                    Branches.noMatch();
                    return;
            }
            // The loop stops after the line that holds the end offset has been drawn.
            if (l == lineForOffset2) {
                return;
            } else {
                l++;
            }
        }
    }
}
