// Stand-in for com.gu:option's com.gu.option.Option (not served here), which dirchooser 3.2 calls:
// a value that may be absent.
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<T>(null);
    }

    public static <T> Option<T> some(T value) {
        return new Option<T>(value);
    }

    public static <T> Option<T> option(T value) {
        return new Option<T>(value);
    }

    public T get() {
        if (value == null)
            throw new NoSuchElementException();
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null)
            function.apply(value);
    }
}
