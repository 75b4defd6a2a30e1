/*
 * Checks that the bit-set filtered model follows a live source: additions, removals and element
 * changes show up in the view as events at view positions. It also checks that setElementAt on the
 * view writes through to the source, even across two chained views. Each Recorder is attached
 * after setup and then updated only from events, so assertView catches events of the wrong kind or
 * at the wrong indices.
 */
package de.schlichtherle.swing.filter;

import static de.schlichtherle.swing.filter.Recorder.elements;
import static de.schlichtherle.swing.filter.Recorder.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.junit.Test;

public class BitSetFilteredDynamicListModelTest {

    private static BitSetFilteredDynamicListModel view(ListModel source, String prefix) {
        final BitSetFilteredDynamicListModel view = new BitSetFilteredDynamicListModel();
        view.setSource(source);
        view.setFilter(new Prefix(prefix));
        return view;
    }

    /**
     * The view's own elements prove the filtering, and the copy proves that the events describe
     * it.
     */
    private static void assertView(String expected, Recorder recorder, ListModel view) {
        assertEquals(expected, elements(view).toString());
        assertEquals(expected, recorder.copy.toString());
    }

    @Test
    public void followsAdditionsAndRemovals() {
        final DefaultListModel source = source("apple banana avocado cherry");
        final BitSetFilteredDynamicListModel view = view(source, "a");
        final Recorder recorder = new Recorder(view);

        source.insertElementAt("apricot", 1);
        source.insertElementAt("kiwi", 0);
        source.addElement("acai");
        assertView("[apple, apricot, avocado, acai]", recorder, view);
        // Banana lies between apricot and avocado but is rejected, so view positions 1 and 2 are
        // removed in one event.
        source.removeRange(2, 4); // apricot banana avocado
        source.removeElementAt(0); // kiwi
        source.insertElementAt("almond", 1);
        assertView("[apple, almond, acai]", recorder, view);
        assertEquals("[added 1..1, added 3..3, removed 1..2, added 1..1]",
                recorder.events.toString());
    }

    @Test
    public void followsOnlyTheCurrentSourceUnderTheCurrentFilter() {
        final DefaultListModel old = source("apple banana");
        final DefaultListModel source = source("avocado cherry");
        final BitSetFilteredDynamicListModel view = view(old, "a");
        // The Recorder attaches after the switch, so its copy starts from [avocado]; later
        // additions to old must not reach the view.
        view.setSource(source);
        final Recorder recorder = new Recorder(view);

        old.addElement("apricot");
        source.addElement("almond");
        assertView("[avocado, almond]", recorder, view);
        // Refiltering brings in cherry from the current source; acai added afterwards is now
        // rejected.
        view.setFilter(new Prefix("c"));
        source.addElement("cranberry");
        source.addElement("acai");
        assertView("[cherry, cranberry]", recorder, view);
    }

    @Test
    public void followsChangedContents() {
        final DefaultListModel source = source("apple banana avocado cherry apricot");
        final BitSetFilteredDynamicListModel view = view(source, "a");
        final Recorder recorder = new Recorder(view);

        // Each setElementAt becomes a view event according to the filter's answer before and
        // after: nothing, an add at view position 2, a remove at 0, and a plain change at 0 once
        // apple has gone.
        source.setElementAt("blueberry", 1); // rejected to rejected
        source.setElementAt("acai", 3); // rejected to accepted
        source.setElementAt("fig", 0); // accepted to rejected
        source.setElementAt("almond", 2); // accepted to accepted
        assertView("[almond, acai, apricot]", recorder, view);
        assertEquals("[added 2..2, removed 0..0, changed 0..0]", recorder.events.toString());
    }

    /** A source that replaces a range of its elements with one event. */
    private static class RangeSource extends AbstractListModel {
        final List elements;

        RangeSource(String words) {
            elements = new ArrayList(Arrays.asList(words.split(" ")));
        }

        public int getSize() { return elements.size(); }

        public Object getElementAt(int index) { return elements.get(index); }

        /**
         * Fires one contentsChanged over the whole range; the words must fit inside the list or
         * List.set throws.
         */
        void replace(int index0, String words) {
            final String[] split = words.split(" ");
            for (int index = 0; index < split.length; index++)
                elements.set(index0 + index, split[index]);
            fireContentsChanged(this, index0, index0 + split.length - 1);
        }
    }

    @Test
    public void followsChangedRanges() {
        final RangeSource source = new RangeSource("apple banana avocado cherry apricot fig");
        final BitSetFilteredDynamicListModel view = view(source, "a");
        final Recorder recorder = new Recorder(view);

        // Range 0..3 held apple and avocado at view positions 0 and 1; now only avocado is
        // accepted, so position 0 changes and the surplus position 1 is removed.
        source.replace(0, "kiwi lime avocado cherry"); // two accepted become one
        assertView("[avocado, apricot]", recorder, view);
        // Range 1..5 held avocado and apricot; the three accepted words change view positions 0..1
        // and add position 2.
        source.replace(1, "almond acai fig ant kiwi"); // two accepted become three
        assertView("[almond, acai, ant]", recorder, view);
        assertEquals("[changed 0..0, removed 1..1, changed 0..1, added 2..2]",
                recorder.events.toString());
    }

    @Test
    public void setElementAtWritesThroughToTheSource() {
        final DefaultListModel source = source("apple banana avocado cherry apricot");
        final BitSetFilteredDynamicListModel view = view(source, "a");
        final Recorder recorder = new Recorder(view);

        // View position 1 is avocado, which sits at source position 2.
        view.setElementAt("almond", 1);
        assertEquals("almond", source.getElementAt(2));
        assertView("[apple, almond, apricot]", recorder, view);
        try {
            // A negative view position throws and leaves the source untouched, as the last
            // assertion checks.
            view.setElementAt("acai", -1);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        assertEquals("[apple, banana, almond, cherry, apricot]", source.toString());
    }

    @Test
    public void setElementAtWritesThroughAChain() {
        final DefaultListModel source = source("apple kiwi avocado fig apricot");
        final BitSetFilteredDynamicListModel inner = view(source, "a");
        final BitSetFilteredDynamicListModel outer = view(inner, "ap");
        final Recorder recorder = new Recorder(outer);

        // Outer position 1 is apricot, which is inner position 2 and source position 4; apex still
        // starts with ap, so it stays in both views.
        outer.setElementAt("apex", 1);
        assertEquals("apex", source.getElementAt(4));
        assertEquals("[apple, avocado, apex]", elements(inner).toString());
        assertView("[apple, apex]", recorder, outer);
    }
}
