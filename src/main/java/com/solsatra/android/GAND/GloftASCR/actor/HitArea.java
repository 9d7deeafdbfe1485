/*
 * Axis-aligned rectangle tagged with a kind and a pos value, used for point hit-tests.
 */
package com.solsatra.android.GAND.GloftASCR.actor;

class HitArea {

    public int x;
    public int y;
    public int width;
    public int height;
    public int kind;
    public int pos;

    HitArea(int x, int y, int w, int h, int kind) {
        this.x = x;
        this.y = y;
        this.height = h;
        this.width = w;
        this.kind = kind;
        // pos defaults to 0 when the five-argument constructor is used.
        this.pos = 0;
    }

    HitArea(int x, int y, int w, int h, int kind, int pos) {
        this.x = x;
        this.y = y;
        this.height = h;
        this.width = w;
        this.kind = kind;
        this.pos = pos;
    }

    public boolean contains(int x, int y) {
        // Strict comparisons exclude the edges: with x 10 and width 20, only x values 11 through
        // 29 hit.
        return x > this.x && x < this.x + this.width
                && y > this.y && y < this.y + this.height;
    }
}
