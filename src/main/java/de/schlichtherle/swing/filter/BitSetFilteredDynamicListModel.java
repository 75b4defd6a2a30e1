package de.schlichtherle.swing.filter;

import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Same as {@link FilteredStaticListModel}, but also listens to changes in its
 * source to dynamically update the model.
 */
public class BitSetFilteredDynamicListModel
        extends FilteredStaticListModel
        implements FilteredDynamicListModel {

    /** Contains a bit for every element in the source model, i.e.
     * bit 1 corresponds to source element 1,
     * bit 2 corresponds to source element 2,
     * bit 3 corresponds to source element 3 and so on.
     * Bits are set to 1 if and only if the corresponding element is accepted
     * by the filter.
     */
    protected final BitSet isAccepted = new BitSet();

    /**
     * Created on first use by getSourceListModelListener. Being transient, it is null after
     * deserialization and is recreated there.
     */
    private transient ListDataListener _listener;

    /** Constructs a new BitSetFilteredDynamicListModel. */
    public BitSetFilteredDynamicListModel() {
    }

    /** Replaces the element at the specified position in this list with the
     * specified element.
     * If the source is a {@link DefaultListModel}, it is used to set the
     * element at the source index position corresponding to the given index,
     * therefore leaving downcasting to the implementation of the
     * <code>DefaultListModel</code> and minimizing the risk of a
     * ClassCastException.
     * Otherwise, this implementation downcasts the source to
     * <code>BitSetFilteredDynamicListModel</code> and uses it to set the
     * element at the source index position corresponding to the given index.
     * Hence, this implementation will throw a ClassCastException if the source
     * is not a <code>BitSetFilteredDynamicListModel</code>.
     * The listener registered with the source list model should ensure that
     * the change is propagated to all listeners registered with this model.
     * @param  element element to be stored at the specified position in the
     *         source model.
     * @param  index index of the element to replace in this model.
     * @throws ClassCastException if the source is neither a
     *         {@link DefaultListModel} nor a
     *         <code>BitSetFilteredDynamicListModel</code>.
     * @throws IndexOutOfBoundsException if the index is out of range
     *         <code>(index &lt; 0 || index &gt;= size())</code>.
     * @see    #getSourceIndex
     */
    public void setElementAt(Object element, int index) throws ClassCastException {
        ListModel source = getSource();
        // Maps a position among accepted elements to its source position. E.g. with bits 1, 3 and
        // 4 set, index 1 becomes 3.
        index = getSourceIndex(index);
        if (source instanceof DefaultListModel)
            ((DefaultListModel) source).setElementAt(element, index);
        else
            ((BitSetFilteredDynamicListModel) source).setElementAt(element, index);
    }

    /** Returns the corresponding index of the source model for the given index
     * in this model.
     * Complexity is O(n) where n is the <i>source</i> index (NOT the index
     * in this model.
     * @param  index the index of some element in this model.
     * @return the corresponding index of the source model for the given index
     *         in this model.
     * @throws IndexOutOfBoundsException if the corresponding source index is
     *         >= the size of the source model.
     */
    public int getSourceIndex(int index) {
        // Counts set bits upward from -1 until index+1 of them have been seen. E.g. bits {1, 3, 4}
        // and index 1 visit 0, 1, 2, 3 and return 3. A negative index returns -1.
        int sourceIndex = -1;
        while (index >= 0)
            if (isAccepted.get(++sourceIndex))
                index--;
        return sourceIndex;
    }

    /** Returns the corresponding index in this model for the given index in
     * the source model.
     * Complexity is O(m) where m is the <i>source</i> index (NOT the index
     * in this model.
     * @param  index the index in the source model.
     * @return the corresponding index of this model for the given index in
     *         the source model.
     */
    private final int getAcceptedIndex(int index) {
        // Number of accepted source elements before index, i.e. the position in this model where
        // source element index is or would be.
        return getAcceptedIndex(index, 0);
    }

    /** Returns the corresponding index in this model for the given index in
     * the source model.
     * Complexity is linear with the number of bits set in the bit set of the
     * <i>source</i> model indices, i.e. the number of <i>accepted</i> source
     * indices in the search range.
     * @param  end the exclusive end of the search range.
     * @param  start the inclusive start of the search range.
     * @return the corresponding index of this model for the given index in
     *         the source model.
     */
    protected int getAcceptedIndex(int end, int start) {
        int index = 0;
        // Counts set bits in [start, end). nextSetBit returns -1 when no bit is left, which ends
        // the loop. E.g. bits {1, 3, 4}, start 0 and end 4 give 2.
        for (int bit = isAccepted.nextSetBit(start);
        0 <= bit && bit < end;
        bit = isAccepted.nextSetBit(bit + 1))
            index++;
        return index;
    }

    /** Returns the ListDataListener installed with the source model. */
    private ListDataListener getSourceListModelListener() {
        // Always hands out the same instance, so setSource and finalize remove exactly the
        // listener that was added.
        if (_listener == null)
            _listener = new ListDataListener() {
                /** Contents added to the source model. */
                public void intervalAdded(ListDataEvent event) {
                    BitSetFilteredDynamicListModel.this.sourceIntervalAdded(event);
                }

                /** Contents removed from the source model. */
                public void intervalRemoved(ListDataEvent event) {
                    BitSetFilteredDynamicListModel.this.sourceIntervalRemoved(event);
                }

                /** Contents of the source model changed. */
                public void contentsChanged(ListDataEvent event) {
                    BitSetFilteredDynamicListModel.this.sourceContentsChanged(event);
                }
            };
        return _listener;
    }

    /** Called if an interval of contents in the source model was added to it.
     * This implementation updates the list of accepted elements in a very
     * optimzed way.
     * @see javax.swing.event.ListDataListener#intervalAdded
     */
    protected void sourceIntervalAdded(ListDataEvent event) {
        final ListModel source = getSource();
        final int index0 = event.getIndex0();
        final int index1 = event.getIndex1();
        final ListElementFilter filter = getFilter();
        // Taken before any bit is shifted. Accepted elements below index0 keep their positions, so
        // new ones go in one block starting here.
        final int acceptedIndex0 = getAcceptedIndex(index0);
        int acceptedIndex1 = acceptedIndex0;

        final ArrayList accepted = this.accepted;
        final BitSet isAccepted = this.isAccepted;
        // Bits at or above length() are all clear, so shifting up to this bound moves every set
        // bit. The bound grows by one with each inserted bit.
        int sourceIndex = isAccepted.length();
        for (int index = index0; index <= index1; index++) { // yes '<=', not '<'!
            final Object element = source.getElementAt(index);
            // Make room for the bit of the new element.
            insertBit(isAccepted, index, sourceIndex++);
            if (filter.accept(element)) {
                accepted.add(acceptedIndex1++, element);
                isAccepted.set(index);
            } else {
                isAccepted.clear(index);
            }
        }
        // Turns the exclusive end into the last inserted position. No event fires when nothing was
        // accepted. E.g. acceptedIndex0 5 and two accepted elements fire (5, 6).
        if (acceptedIndex0 <= --acceptedIndex1)
            fireIntervalAdded(this, acceptedIndex0, acceptedIndex1);
    }

    /** Makes room for a single new bit at the given index.
     * Please note that <em>every</em> bit from <code>begin</code> exclusive
     * to <code>end</code> inclusive is modified, i.e. set to the previous
     * value of its lower neighbour, while <code>begin</code> is not modified.
     */
    private final void insertBit(BitSet set, int begin, int end) {
        // Runs top-down, so each bit is read before it is overwritten. Java evaluates arguments
        // left to right: end is used, then decremented, then read, so bit end takes bit end-1.
        // E.g. begin 2 and end 5 copy 4 to 5, 3 to 4 and 2 to 3.
        while (begin < end)
            set.set(end--, set.get(end));
    }

    /** Called if an interval of contents in the source model was removed from
     * it.
     * This implementation updates the list of accepted elements in a very
     * optimzed way.
     * @see javax.swing.event.ListDataListener#intervalRemoved
     */
    protected void sourceIntervalRemoved(ListDataEvent event) {
        final int index0 = event.getIndex0();
        final int index1 = event.getIndex1();
        // Counts only bits below index0, which the loop below never moves.
        final int acceptedIndex0 = getAcceptedIndex(index0);
        int acceptedIndex1 = acceptedIndex0;

        final ArrayList accepted = this.accepted;
        final BitSet isAccepted = this.isAccepted;
        // Descending, so dropping a bit shifts only higher, already handled bits and leaves the
        // lower indices of the interval in place.
        for (int index = index1; index >= index0; index--) { // yes '>=', not '>'!
            if (isAccepted.get(index)) {
                // The accepted elements of the interval form one block starting at acceptedIndex0,
                // so removing there repeatedly deletes the whole block. acceptedIndex1 counts
                // them.
                accepted.remove(acceptedIndex0);
                acceptedIndex1++;
            }
            // Drop the bit of the removed element.
            removeBit(isAccepted, index, isAccepted.length());
        }
        // Last removed position. No event fires when none of the removed elements was accepted.
        if (acceptedIndex0 <= --acceptedIndex1)
            fireIntervalRemoved(this, acceptedIndex0, acceptedIndex1);
    }

    /** Removes a single bit at the given index.
     * Please note that <em>every</em> bit from <code>begin</code> inclusive
     * to <code>end</code> exclusive is modified, i.e. set to the previous
     * value of its higher neighbour, while <code>end</code> is not modified.
     */
    private final void removeBit(BitSet set, int begin, int end) {
        // Ascending, so each bit is read before it is overwritten: bit begin takes bit begin+1.
        // With end = length(), the highest set bit takes the clear bit at length(). E.g. begin 2
        // and end 5 copy 3 to 2, 4 to 3 and 5 to 4.
        while (begin < end)
            set.set(begin++, set.get(begin));
    }

    /** Called if the contents in the source model changed.
     * This implementation updates the list of accepted elements in a very
     * optimzed way.
     * @see javax.swing.event.ListDataListener#contentsChanged
     */
    protected void sourceContentsChanged(ListDataEvent event) {
        final ListModel source = getSource();
        final int index0 = event.getIndex0();
        final int index1 = event.getIndex1();
        final ListElementFilter filter = getFilter();
        final int acceptedIndex0 = getAcceptedIndex(index0);
        // Last old accepted position in the range: acceptedIndex0 plus the number of set bits in
        // [index0, index1], counted before the loop changes any of them, minus one. It is
        // acceptedIndex0 - 1 when no element of the range was accepted.
        final int acceptedIndex1 = acceptedIndex0 + getAcceptedIndex(index1 + 1, index0) - 1;
        int acceptedIndex = acceptedIndex0;

        final ArrayList accepted = this.accepted;
        final BitSet isAccepted = this.isAccepted;
        for (int index = index0; index <= index1; index++) { // yes '<=', not '<'!
            final Object element = source.getElementAt(index);
            if (filter.accept(element)) {
                if (!isAccepted.get(index)) {
                    // Newly accepted elements are inserted at the running position. Elements that
                    // were already accepted are replaced there by the new element.
                    accepted.add(acceptedIndex, element);
                    isAccepted.set(index);
                } else {
                    accepted.set(acceptedIndex, element);
                }
                acceptedIndex++;
            } else if (isAccepted.get(index)) {
                // No increment, because the following element slides into this position.
                accepted.remove(acceptedIndex);
                isAccepted.clear(index);
            }
        }
        // After the decrement, acceptedIndex is the last position now accepted in the range. Below
        // acceptedIndex1 the range shrank: the common part changed and the rest was removed. E.g.
        // acceptedIndex0 3, acceptedIndex1 7 and two accepted now fire changed (3, 4) and removed
        // (5, 7).
        if (--acceptedIndex < acceptedIndex1) {
            if (acceptedIndex0 <= acceptedIndex)
                fireContentsChanged(this, acceptedIndex0, acceptedIndex);
            fireIntervalRemoved(this, acceptedIndex + 1, acceptedIndex1);
        } else {
            // Otherwise the range kept or grew its size: the old positions, if any, changed and
            // any extra positions are reported as added.
            if (acceptedIndex0 <= acceptedIndex1)
                fireContentsChanged(this, acceptedIndex0, acceptedIndex1);
            if (acceptedIndex1 < acceptedIndex)
                fireIntervalAdded(this, acceptedIndex1 + 1, acceptedIndex);
        }
    }

    /** Sets a new source model and updates the list of accepted elements.
     * This implementation removes itself as a listener from the old source,
     * sets the new source and then adds itself as a listener to it.
     * @param source the new source model.
     */
    public void setSource(ListModel source) {
        // One shared instance, so the removal matches the earlier add. getSource never returns
        // null, so the first call detaches from the default empty model.
        final ListDataListener listener = getSourceListModelListener();
        // Remove the ListDataListener from the old source.
        getSource().removeListDataListener(listener);
        // Runs update() of this class twice, rebuilding isAccepted for the new source before the
        // listener is attached.
        super.setSource(source);
        // Add the ListDataListener to the new source.
        getSource().addListDataListener(listener);
    }

    /** Force a redetermination of the accepted elements.
     * The implementation uses public methods only to lookup data and
     * rebuilds the content of the <code>isAccepted</code> bit set.
     */
    public void update() {
        final ListElementFilter filter = getFilter();
        // While removal events fire, listeners see ACCEPT_NOTHING as the filter.
        setFilterImpl(ListElementFilter.ACCEPT_NOTHING);
        // First remove all old elements from the list.
        final int size = accepted.size();
        // Bits are set only for accepted elements, so an empty list implies a bit set that is
        // already clear.
        if (size > 0) {
            accepted.clear();
            // Both structures are emptied before the event, so listeners see a consistent empty
            // model.
            isAccepted.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
        // Then add all accepted elements in a single operation.
        setFilterImpl(filter); // restores old filter
        final ListModel source = getSource();
        final int sourceSize = source.getSize();
        accepted.ensureCapacity(sourceSize);
        int count = 0;
        // Unlike the superclass, this scans even for ACCEPT_NOTHING. Bits of rejected elements
        // remain clear from the step above.
        for (int index = 0; index < sourceSize; index++) {
            final Object element = source.getElementAt(index);
            if (filter.accept(element)) {
                accepted.add(element);
                count++;
                isAccepted.set(index);
            }
        }
        if (count > 0)
            fireIntervalAdded(this, 0, count - 1);
    }

    protected void finalize() {
        // Must detach before super.finalize replaces the source. After that, getSource no longer
        // returns the model that holds the listener.
        getSource().removeListDataListener(getSourceListModelListener());
        isAccepted.clear();
        super.finalize();
    }

}
