package com.helpshift.support;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Helpshift's custom metadata: a copy of the given values, sorted by key.
 */
public class Metadata {
    final Map<String, Object> values;

    public Metadata(Map<String, Object> values) {
        this.values = new TreeMap<String, Object>(values);
    }
}
