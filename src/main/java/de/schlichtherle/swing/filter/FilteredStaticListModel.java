package de.schlichtherle.swing.filter;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * A list model with list items filtered.
 * This class <em>does not</em> listen to changes in its source, so if you need
 * to synchronize changes in the source at any time, you may want to use
 * {@link FilteredDynamicListModel}.
 * This implementation supports transactional updates of both sources and
 * filters by making use of the <code>update()</code> method, which performs
 * the whole operation at once rather than piecewise.
 * @see FilteredListModel#update()
 */
public class FilteredStaticListModel
        extends AbstractListModel
        implements FilteredListModel {

    /** Contains the accepted elements. */
    protected final ArrayList accepted = new ArrayList();

    /** The source model for the accepted elements. */
    private ListModel source = new DefaultListModel();

    /** The filter which constrains the elements to accept. */
    private ListElementFilter filter = ListElementFilter.ACCEPT_NOTHING;

    /** Constructs a new FilteredListModel.
     * <em>Good OO design would require to specify a source and a filter.
     * But the models are separated by JavaBeans properties instead.</em>
     */
    public FilteredStaticListModel() {
    }

    /** Returns the source model.
     * @see    #setSource
     */
    public final ListModel getSource() {
        // Never null: it starts as an empty DefaultListModel, and setSourceImpl substitutes one
        // for null.
        return source;
    }

    /** Sets a new source model and update the list of accepted elements
     * in a transactional manner.
     * This implementation temporarily removes the filter before the source is
     * replaced, then calls <code>update()</code>, restores the filter
     * and then calls <code>update()</code> again.
     * @see    #getSource
     */
    public void setSource(ListModel source) {
        // Temporarily switch off the filter in order to avoid superfluous
        // changes in the change setup code which is run by subclasses.
        final ListElementFilter filter = getFilter();
        // With ACCEPT_NOTHING, the first update only empties the model. Listeners therefore see
        // one removal for the old source and then one addition for the new one.
        setFilterImpl(ListElementFilter.ACCEPT_NOTHING);
        update(); // setup transactional change
        setSourceImpl(source);
        setFilterImpl(filter);
        update(); // commit transactional change
    }

    /** Replaces the current source without triggering changes in the list
     * of accepted elements.
     * @see    #getSource
     */
    protected final void setSourceImpl(ListModel source) {
        // Keeps getSource non-null, so callers can register listeners on it without checking.
        if (source == null)
            source = new DefaultListModel();
        this.source = source;
    }

    /** Returns the filter.
     * @see    #setFilter
     */
    public final ListElementFilter getFilter() {
        return filter;
    }

    /** Sets a filter to constrain the elements in this model.
     * This implementation sets the current filter and then calls
     * <code>update()</code>.
     * If <code>filter</code> is <code>null</code>, it is equivalent to
     * specifying the {@link ListElementFilter#ACCEPT_ANYTHING} filter.
     * If <code>filter</code> is equals to
     * {@link ListElementFilter#ACCEPT_ANYTHING}, then the filter is cleared
     * and <i>all</i> elements are shown.
     * Depending on the implementation of the filter, this method may take
     * some time to complete.
     * @param  filter The new filter.
     * @see    #getFilter
     */
    public void setFilter(ListElementFilter filter) {
        setFilterImpl(filter);
        update(); // commit transactional change
    }

    /** Replaces the current filter without triggering changes in the list
     * of accepted elements.
     * @see    #getFilter
     */
    protected final void setFilterImpl(ListElementFilter filter) {
        // ACCEPT_ANYTHING does not override equals, so this is an identity test. In effect, only
        // null and that very instance are mapped.
        if (filter == null || ListElementFilter.ACCEPT_ANYTHING.equals(filter))
            filter = ListElementFilter.ACCEPT_ANYTHING;
        this.filter = filter;
    }

    /** Updates the list of accepted elements.
     * This implementation removes all previously accepted elements from this
     * model and then applies all accepted elements of the current source to
     * this mode in a <em>single</em> operation.
     * Hence, the time measured for this operation is at least proportional
     * to the maximum size of both lists and the size of the latter depends
     * linearly on the source size.
     */
    public void update() {
        final ListElementFilter filter = getFilter();
        // Listeners called during the removal event see ACCEPT_NOTHING as the filter.
        setFilterImpl(ListElementFilter.ACCEPT_NOTHING);
        // First remove all old elements from the list.
        int size = accepted.size();
        if (size > 0) {
            // Cleared before firing, so listeners already see size 0.
            accepted.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
        // Then add all accepted elements from the source in a single operation.
        setFilterImpl(filter); // restores old filter
        final ListModel source = getSource();
        final int sourceSize = source.getSize();
        // The source size is an upper bound for the number of accepted elements.
        accepted.ensureCapacity(sourceSize);
        // ACCEPT_NOTHING needs no scan. This identity test is what keeps the first update in
        // setSource cheap.
        if (!ListElementFilter.ACCEPT_NOTHING.equals(filter)) {
            int count = 0;
            for (int index = 0; index < sourceSize; index++) {
                final Object element = source.getElementAt(index);
                if (filter.accept(element)) {
                    accepted.add(element);
                    count++;
                }
            }
            // One event covers the whole block 0..count-1. None fires when nothing was accepted.
            if (count > 0)
                fireIntervalAdded(this, 0, count - 1);
        }
    }

    /** Returns the size of the list.
     * @see ListModel#getSize */
    public final int getSize() {
        return accepted.size();
    }

    /** Returns the element at the specified position.
     * @see ListModel#getElementAt */
    public final Object getElementAt(int index) {
        return accepted.get(index);
    }

    protected void finalize() {
        filter = ListElementFilter.ACCEPT_NOTHING;
        source = new DefaultListModel();
        accepted.clear();
    }

}
