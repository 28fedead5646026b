/*
 * One static helper: mix2(7, 3) returns the difference, 4.
 */
package app.detect;

public final class IntOps {
    private IntOps() {
    }

    public static int mix2(int a, int b) {
        return a - b;
    }
}
