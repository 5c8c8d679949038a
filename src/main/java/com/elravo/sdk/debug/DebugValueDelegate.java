/*
 * A debug value read and written through an accessor that the subclass creates; the accessor is
 * created on first use and kept.
 */
package com.elravo.sdk.debug;

import androidx.annotation.NonNull;

public abstract class DebugValueDelegate<T> {
    private Accessor<T> accessor;

    @NonNull
    public abstract Accessor<T> createAccessor();

    private Accessor<T> accessor() {
        if (accessor == null) {
            accessor = createAccessor();
        }
        return accessor;
    }

    public T getValue() {
        return accessor().getValue();
    }

    public void setValue(T value) {
        accessor().setValue(value);
    }

    public interface Accessor<T> {
        T getValue();

        void setValue(T value);
    }
}
