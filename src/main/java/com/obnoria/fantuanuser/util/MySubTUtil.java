/*
 * Cuts a list into consecutive pages of a fixed size and returns them as independent lists.
 */
package com.obnoria.fantuanuser.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into pages.
 */
public class MySubTUtil {

    /**
     * Pages of pageSize items in order, the last one possibly shorter. For example 19 items with
     * pageSize 8 give pages of 8, 8 and 3. A null or empty list gives no pages.
     */
    public static <T> List<List<T>> subList(List<T> list, int pageSize) {
        List<List<T>> pages = new ArrayList<>();
        if (list == null) {
            return pages;
        }
        // pageSize must be positive. The loop steps i by pageSize, and Math.min stops the last
        // page at the list's end.
        for (int i = 0; i < list.size(); i += pageSize) {
            // Each page is copied, because a subList view would stop working after a structural
            // change to the source list.
            pages.add(new ArrayList<>(list.subList(i, Math.min(i + pageSize, list.size()))));
        }
        return pages;
    }
}
