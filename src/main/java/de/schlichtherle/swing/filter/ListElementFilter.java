package de.schlichtherle.swing.filter;

import java.io.Serializable;

/**
 * A filter for list elements.
 *
 * WARNING: Implementations <em>must</em> override the {@link #equals} method!
 * Otherwise an implementations may get equal to the
 * <code>ACCEPT_ANYTHING</code> filter and hence cause problems.
 * Implementations <em>must</em> also override the {@link #hashCode} method,
 * because that's a general contract better not broken.
 */
public interface ListElementFilter extends Serializable {

    /**
     * Compared with equals in FilteredStaticListModel.update to skip scanning the source.
     */
    public static final ListElementFilter ACCEPT_NOTHING
            = new ListElementFilter() {

        /** Returns false for any argument. */
        public boolean accept(Object o) { return false; }
    };

    /**
     * Uses Object.equals, so only this very instance equals it. setFilterImpl stores it in place
     * of null.
     */
    public static final ListElementFilter ACCEPT_ANYTHING
            = new ListElementFilter() {

        /** Returns true for any argument. */
        public boolean accept(Object o) { return true; }
    };

    /** Determines whether the list element shall be accepted or not. */
    boolean accept(Object element);

    /** Implementations should override <code>public int hashCode()</code>. */
    int hashCode();

    /** Implementations should override
     * <code>public boolean equals(Object)</code>.
     */
    boolean equals(Object o);
}
