// Stand-in for androidx.work.Data (AndroidX work-runtime, an AAR): the key/value input of a worker.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Data {
    public static final Data EMPTY = new Data(new HashMap<String, Object>());

    private final Map<String, Object> values;

    Data(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder() {
        }

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * Unlike AndroidX, this build never throws on data too large to serialize.
         */
        public Data build() {
            return new Data(values);
        }
    }
}
