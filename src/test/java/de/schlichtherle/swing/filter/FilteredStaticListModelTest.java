/*
 * Checks the static filtered model, whose contents are recomputed only when setSource, setFilter
 * or update is called, and whose refiltering is reported as events a Recorder can replay.
 */
package de.schlichtherle.swing.filter;

import static de.schlichtherle.swing.filter.Recorder.elements;
import static de.schlichtherle.swing.filter.Recorder.source;
import static org.junit.Assert.assertEquals;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class FilteredStaticListModelTest {

    @Test
    public void filtersOnSetSourceAndSetFilter() {
        final FilteredStaticListModel model = new FilteredStaticListModel();
        model.setSource(source("apple banana avocado cherry"));
        // With a source but no filter set yet, the view is expected to be empty; setFilter(null)
        // later shows every element.
        assertEquals("[]", elements(model).toString());

        final Recorder recorder = new Recorder(model);
        model.setFilter(new Prefix("a"));
        assertEquals("[apple, avocado]", elements(model).toString());
        assertEquals("[added 0..1]", recorder.events.toString());

        model.setFilter(null);
        assertEquals("[apple, banana, avocado, cherry]", elements(model).toString());
        assertEquals(recorder.copy, elements(model));
    }

    @Test
    public void updatePicksUpDirectChangesToTheSource() {
        final DefaultListModel source = source("apple banana");
        final FilteredStaticListModel model = new FilteredStaticListModel();
        model.setSource(source);
        model.setFilter(new Prefix("a"));
        // avocado reaches the model only on update, so until then the view still shows [apple].
        source.insertElementAt("avocado", 0);
        assertEquals("[apple]", elements(model).toString());

        model.update();
        assertEquals("[avocado, apple]", elements(model).toString());
    }
}
