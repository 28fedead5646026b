/*
 * Static integer helpers whose results each depend on some of their arguments; for example,
 * shuffle(1, 2, 3, 4) returns 2 + 3 = 5, and mix3(1, 5, 7) returns 5 + 7 - 2 = 10.
 */
package app.detect;

public final class BitOps {
    private BitOps() {
    }

    public static int combine(int a, int b) {
        return a - b;
    }

    public static int shuffle(int a, int b, int c, int d) {
        return b + c;
    }

    public static int mix(int x, int y, int z) {
        return x + y;
    }

    public static int mix3(int a, int b, int c) {
        return b + c - 2 * a;
    }

    public static int mix2(int n, int length) {
        return length + 4 * n;
    }

    public static int merge(int x, int y, int z) {
        return x - y;
    }
}
