// Stand-in for com.gu:option's com.gu.option.UnitFunction (not served here), which dirchooser 3.2 calls.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
