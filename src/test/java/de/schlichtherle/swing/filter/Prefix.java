/*
 * Test filter accepting elements whose string starts with a given prefix; equality and hash code
 * follow the prefix, so filters with the same prefix are equal.
 */
package de.schlichtherle.swing.filter;

/** Accepts the elements whose string starts with a given prefix. */
class Prefix implements ListElementFilter {

    private final String prefix;

    Prefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean accept(Object element) {
        return element.toString().startsWith(prefix);
    }

    public boolean equals(Object o) {
        return o instanceof Prefix && prefix.equals(((Prefix) o).prefix);
    }

    public int hashCode() {
        return prefix.hashCode();
    }
}
