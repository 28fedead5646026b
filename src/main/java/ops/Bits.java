/*
 * A static helper whose combine returns the sum of its second and third arguments.
 */
package ops;

public final class Bits {
    private Bits() {
    }

    public static int combine(int a, int b, int c, int d) {
        return b + c;
    }
}
