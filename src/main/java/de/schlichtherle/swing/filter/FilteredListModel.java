package de.schlichtherle.swing.filter;

import javax.swing.ListModel;

/**
 * An interface for list models with list elements to filter other list
 * elements out.
 *
 * @see      de.schlichtherle.swing.filter.FilteredDynamicListModel
 * @see      de.schlichtherle.swing.filter.FilteredStaticListModel
 */
public interface FilteredListModel extends ListModel {

    /**
     * Returns the source model.
     */
    ListModel getSource();

    /**
     * Sets the source model.
     * @see    #getSource
     */
    void setSource(ListModel source);

    /**
     * Returns the filter.
     */
    ListElementFilter getFilter();

    /**
     * Sets a filter to constrain the elements in this list model.
     * If <code>filter</code> is <code>null</code>, it is equivalent to
     * specifying the {@link ListElementFilter#ACCEPT_ANYTHING} filter.
     * If <code>filter</code> is equals to
     * {@link ListElementFilter#ACCEPT_ANYTHING}, then the filter is cleared
     * and <i>all</i> elements are shown.
     * Depending on the implementation of the filter, this method may take
     * some time to complete.
     * @see    #getFilter
     */
    void setFilter(ListElementFilter filter);

    /** Updates the accepted elements.
     * In most cases, you don't need to call this method because the
     * implementation will do this for you as appropriate.
     * But there might be implementations, which don't listen to changes in
     * their source models at all or only to some part of them.
     * Furthermore, applications may get hold on the source model and modify
     * its contents directly.
     * For all these cases, calling this method is necessary to ensure that
     * the list of accepted elements is correct.
     */
    void update();

}
