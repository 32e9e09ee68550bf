/*
 * Tints a color to show depth: a base color is layered over it with an opacity that grows
 * logarithmically with depth, then a faint fixed-opacity overlay is added, and the input's own
 * alpha is kept. The Context constructor reads the flag, colors and display density from theme
 * attributes; blendIfMatched applies the blend only when enabled and the input equals the target
 * color.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ColorBlender {
    private final int baseColor;
    private final int overlayColor;
    private final int targetColor;
    private final float density;
    private final boolean enabled;

    /**
     * round(255 × 0.02) = round(5.1) = 5, the alpha of the extra overlay layer.
     */
    private static final int TINT_ALPHA = (int) Math.round(255 * .02);

    public ColorBlender(Context context) {
        this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, com.talsarix.smslibrary.R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ColorBlender(boolean enabled, int baseColor, int overlayColor, int targetColor, float density) {
        this.enabled = enabled;
        this.baseColor = baseColor;
        this.overlayColor = overlayColor;
        this.targetColor = targetColor;
        this.density = density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float computeAlpha(float depth) {
        if (density <= 0 || depth <= 0) {
            return 0;
        }

        // For depth equal to density, ln 2 ≈ 0.693 gives (2 + 3.12) / 100 ≈ 0.051; the cap at 1
        // needs an extremely large depth.
        return Math.min((2f + 4.5f * (float) Math.log1p(depth / density)) / 100f, 1);
    }

    public int blend(int dest, float depth) {
        float depthalpha = computeAlpha(depth);
        int alpha = Color.alpha(dest);
        // Layering works on an opaque copy of dest; the saved alpha is put back on return.
        dest = MaterialColors.layer(ColorUtils.setAlphaComponent(dest, 0xff), baseColor, depthalpha);
        if (depthalpha > 0 && overlayColor != 0) {
            dest = MaterialColors.layer(dest, ColorUtils.setAlphaComponent(overlayColor, TINT_ALPHA));
        }
        return ColorUtils.setAlphaComponent(dest, alpha);
    }

    private boolean matchesTarget(int dest) {
        // Only a targetColor whose alpha is 0xff can match, since dest is forced opaque first.
        return ColorUtils.setAlphaComponent(dest, 0xff) == targetColor;
    }

    public int blendIfMatched(int dest, float depth) {
        return enabled && matchesTarget(dest) ? blend(dest, depth) : dest;
    }
}
