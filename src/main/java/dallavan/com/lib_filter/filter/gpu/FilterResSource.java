/*
 * Indexed source of filter entries, positions 0 to getCount() - 1.
 */
package dallavan.com.lib_filter.filter.gpu;

public interface FilterResSource {
    int getCount();

    FilterRes getRes(int position);
}
