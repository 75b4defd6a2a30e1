/*
 * Listens to a list model, logs each event as kind index0..index1 and replays it on a snapshot of
 * the model's elements, so tests can compare that copy with the model. The static helpers snapshot
 * a model and build a DefaultListModel from space-separated words.
 */
package de.schlichtherle.swing.filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Records the events of a list model and applies them to a copy of its
 * elements, as a JList would: changed positions are re-read, added ones
 * inserted and removed ones deleted.
 */
class Recorder implements ListDataListener {

    final List events = new ArrayList();
    final List copy;
    private final ListModel model;

    Recorder(ListModel model) {
        this.model = model;
        // The copy is taken before registering, so the first event applies to exactly the state it
        // describes.
        copy = elements(model);
        model.addListDataListener(this);
    }

    static List elements(ListModel model) {
        final List list = new ArrayList();
        for (int index = 0; index < model.getSize(); index++)
            list.add(model.getElementAt(index));
        return list;
    }

    static DefaultListModel source(String words) {
        final DefaultListModel source = new DefaultListModel();
        final String[] split = words.split(" ");
        for (int index = 0; index < split.length; index++)
            source.addElement(split[index]);
        return source;
    }

    private void record(String kind, ListDataEvent event) {
        events.add(kind + " " + event.getIndex0() + ".." + event.getIndex1());
    }

    public void intervalAdded(ListDataEvent event) {
        record("added", event);
        // Reads the model after the event, so added elements must already be in it; ascending
        // inserts put each at its final index.
        for (int index = event.getIndex0(); index <= event.getIndex1(); index++)
            copy.add(index, model.getElementAt(index));
    }

    public void intervalRemoved(ListDataEvent event) {
        record("removed", event);
        // Removes from index1 down so earlier removals don't shift the positions still to delete;
        // for 1..2 it removes 2, then 1.
        for (int index = event.getIndex1(); index >= event.getIndex0(); index--)
            copy.remove(index);
    }

    public void contentsChanged(ListDataEvent event) {
        record("changed", event);
        for (int index = event.getIndex0(); index <= event.getIndex1(); index++)
            copy.set(index, model.getElementAt(index));
    }
}
