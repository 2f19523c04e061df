package stublog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in support: the record that the stand-ins in stubs/ keep of what the app hands them
 * (trackers, crash reports, help desk, the publisher server), one "source: text" line each.
 */
public final class StubLog {
    private static final List<String> entries = new ArrayList<String>();

    private StubLog() {
    }

    public static synchronized void add(String source, String text) {
        entries.add(source + ": " + text);
    }

    public static synchronized List<String> all() {
        return new ArrayList<String>(entries);
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
