/*
 * build checks each listed app's path with File.exists and returns those present, in list order;
 * capacity only pre-sizes the returned list and never caps how many are added.
 */
package scan;

import app.detect.AppInfo;

import java.io.File;
import java.util.ArrayList;

/** Lists the known emulator apps whose files are on this device; the list is hidden and none are held here. */
public final class ListBuilder {
    private static final AppInfo[] KNOWN_APPS = {};

    private final int capacity;

    public ListBuilder(int capacity) {
        this.capacity = capacity;
    }

    public ArrayList<AppInfo> build() {
        ArrayList<AppInfo> found = new ArrayList<>(capacity);
        for (AppInfo app : KNOWN_APPS) {
            if (new File(app.path).exists()) {
                found.add(app);
            }
        }
        return found;
    }
}
