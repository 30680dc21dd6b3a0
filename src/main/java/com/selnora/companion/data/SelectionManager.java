package com.selnora.companion.data;

/**
 * Manages region selection state.
 * Thread-safe for multi-threaded Minecraft client environment.
 */
public class SelectionManager {
    /**
     * The arrays are replaced, never mutated, so a volatile read always sees a whole position.
     */
    private volatile int[] firstPosition = null;
    private volatile int[] secondPosition = null;
    private volatile long lastUpdateTime = 0;

    public void setFirstPosition(int x, int y, int z) {
        this.firstPosition = new int[]{x, y, z};
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public void setSecondPosition(int x, int y, int z) {
        this.secondPosition = new int[]{x, y, z};
        this.lastUpdateTime = System.currentTimeMillis();
    }

    // Defensive copies to prevent external mutation
    public int[] getFirstPosition() {
        int[] pos = firstPosition;
        return pos != null ? pos.clone() : null;
    }

    public int[] getSecondPosition() {
        int[] pos = secondPosition;
        return pos != null ? pos.clone() : null;
    }

    /**
     * Both corners must be set; hasPartialSelection() is true once either is.
     */
    public boolean hasSelection() {
        return firstPosition != null && secondPosition != null;
    }

    public boolean hasPartialSelection() {
        return firstPosition != null || secondPosition != null;
    }

    public void clearSelection() {
        this.firstPosition = null;
        this.secondPosition = null;
        // Clearing also counts as an update for getLastUpdateTime().
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Get the min coordinates of the selection.
     */
    public int getMinX() {
        // Without a full selection every bound reads as 0, the same value as a real coordinate of
        // 0. Each getter reads both corners once, so a corner cleared or reset meanwhile on
        // another thread gives no null and no mixed pair.
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return 0;
        return Math.min(first[0], second[0]);
    }

    public int getMinY() {
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return 0;
        return Math.min(first[1], second[1]);
    }

    public int getMinZ() {
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return 0;
        return Math.min(first[2], second[2]);
    }

    /**
     * Get the max coordinates of the selection.
     */
    public int getMaxX() {
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return 0;
        return Math.max(first[0], second[0]);
    }

    public int getMaxY() {
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return 0;
        return Math.max(first[1], second[1]);
    }

    public int getMaxZ() {
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return 0;
        return Math.max(first[2], second[2]);
    }

    /**
     * Get the dimensions of the selection box.
     */
    public int[] getDimensions() {
        // Sizes are inclusive block counts. Example: x corners at -2 and 3 give a width of 6.
        int[] first = firstPosition, second = secondPosition;
        if (first == null || second == null) return null;
        return new int[]{
            Math.abs(first[0] - second[0]) + 1,
            Math.abs(first[1] - second[1]) + 1,
            Math.abs(first[2] - second[2]) + 1
        };
    }

    /**
     * Check if the selection exceeds the maximum allowed size per axis.
     * X and Z are checked independently; Y is ignored.
     */
    public boolean exceedsLimit(int maxSize) {
        int[] dims = getDimensions();
        if (dims == null) return false;
        // Also inclusive: corners at x 0 and 10 are 11 wide, which exceeds a limit of 10.
        return dims[0] > maxSize || dims[2] > maxSize;
    }

    /**
     * Get a formatted string showing the selection size.
     */
    public String getSizeString() {
        int[] dims = getDimensions();
        // Falls back to the text when the selection is incomplete.
        if (dims == null) return "No selection";
        return String.format("%dx%dx%d", dims[0], dims[1], dims[2]);
    }

    /**
     * Get total volume of selection.
     */
    public int getVolume() {
        int[] dims = getDimensions();
        if (dims == null) return 0;
        return dims[0] * dims[1] * dims[2];
    }

    /**
     * Get the timestamp of the last update.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
