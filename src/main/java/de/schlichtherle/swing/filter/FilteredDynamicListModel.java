package de.schlichtherle.swing.filter;

/**
 * An interface for list models with list elements to filter other list
 * elements out.
 * In addition to the {@link FilteredListModel} interface, these list models
 * <i>must</i> listen to changes in their sources to dynamically update
 * themselves.
 */
public interface FilteredDynamicListModel extends FilteredListModel {
}
