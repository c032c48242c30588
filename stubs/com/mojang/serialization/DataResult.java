// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization), for running the mod here; not the real library.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public class DataResult<R> {
    private final R value;

    private DataResult(R value) {
        this.value = value;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null);
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }
}
