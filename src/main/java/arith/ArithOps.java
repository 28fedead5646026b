/*
 * Static integer helpers: mix4(1, 2, 3, 4) is 5, fold(1, 5, 7) is 10 and blend(2, 3) is 3 + 8 =
 * 11.
 */
package arith;

public final class ArithOps {
    private ArithOps() {
    }

    public static int mix4(int a, int b, int c, int d) {
        return b + c;
    }

    public static int mix3(int x, int y, int z) {
        return x + y;
    }

    public static int fold(int a, int b, int c) {
        return b + c - 2 * a;
    }

    public static int blend(int n, int length) {
        return length + 4 * n;
    }
}
