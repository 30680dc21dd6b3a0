/*
 * Computes a dropdown's box beside a target widget: width from the override or the target, the
 * side with more room, a row count that fits, and a y kept inside the margins.
 */
package com.selnora.companion.gui.util;

public final class SuggestionDropdownLayout {

    private SuggestionDropdownLayout() {}

    public record Layout(
            int x,
            int y,
            int width,
            int height,
            int lineHeight,
            int visibleCount,
            int maxVisible
    ) {}

    public static Layout compute(
            int screenWidth,
            int screenHeight,
            int targetX,
            int targetY,
            int targetW,
            int targetH,
            int overrideWidth,
            boolean centerIfOverridden,
            int margin,
            int lineHeight,
            int maxVisible,
            int itemCount,
            int scroll
    ) {
        int width = overrideWidth > 0 ? overrideWidth : targetW;
        int x = targetX;
        if (overrideWidth > 0 && centerIfOverridden) {
            x = (screenWidth / 2) - (width / 2);
        }

        int yBelow = targetY + targetH;
        int maxBelow = screenHeight - margin - yBelow;
        int maxAbove = targetY - margin;

        // Ties open below. Example: screen height 240, margin 4, target y 200 and height 20 give
        // 16 px below and 196 above, so it opens above.
        boolean placeBelow = maxBelow >= maxAbove;
        int availableSpace = Math.max(0, placeBelow ? maxBelow : maxAbove);

        int desiredVisible;
        if (itemCount <= 0) {
            desiredVisible = 1;
        } else {
            // Rows left after scrolling, capped by maxVisible: 8 items, scroll 5 and maxVisible 6
            // give 3; an empty list still reserves one row.
            int remaining = Math.max(0, itemCount - Math.max(0, scroll));
            desiredVisible = Math.max(1, Math.min(remaining, maxVisible));
        }

        // Four pixels are padding, matching the +4 in height; at least one row is kept even when
        // none fits.
        int fitVisible = Math.max(1, (availableSpace - 4) / lineHeight);
        int visibleCount = Math.max(1, Math.min(desiredVisible, fitVisible));
        int height = visibleCount * lineHeight + 4;

        int y = placeBelow ? yBelow : (targetY - height);

        int minY = margin;
        int maxY = screenHeight - margin - height;
        // A box taller than the space between the margins is pinned to the top margin.
        if (maxY < minY) {
            y = minY;
        } else {
            y = Math.max(minY, Math.min(y, maxY));
        }

        return new Layout(x, y, width, height, lineHeight, visibleCount, maxVisible);
    }
}
