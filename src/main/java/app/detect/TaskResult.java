/*
 * Combines three booleans with AND: passed is true only when all three are, so TaskResult(true,
 * false, true) is flagged.
 */
package app.detect;

/** The three parts of a check's outcome, each true when that part found nothing. */
public final class TaskResult {
    public final boolean first;
    public final boolean second;
    public final boolean third;

    public TaskResult(boolean first, boolean second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public boolean passed() {
        return first && second && third;
    }

    public boolean flagged() {
        return !passed();
    }

    @Override
    public String toString() {
        return "TaskResult(" + first + ", " + second + ", " + third + ")";
    }
}
