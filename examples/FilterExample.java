/*
 * Builds a list model from the command-line words, wraps it in a filtered view that keeps the
 * words starting with the first word's first letter, and prints both after each of three changes.
 * For the words apple avocado banana, the view starts as [apple, avocado] and then gains apples.
 * Next its first element is changed through the view, and finally the first source word is
 * removed.
 */
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import de.schlichtherle.swing.filter.BitSetFilteredDynamicListModel;
import de.schlichtherle.swing.filter.ListElementFilter;

/**
 * Shows those of its arguments that start with the first letter of the first
 * one, and follows changes to them.
 * Run after <code>mvn -B verify</code> as
 * <code>java -cp target/classes examples/FilterExample.java WORD...</code>
 */
@SuppressWarnings("unchecked")
public class FilterExample {

    /** Accepts the words that start with a given letter. */
    static class StartsWith implements ListElementFilter {
        private final char letter;

        StartsWith(char letter) {
            this.letter = letter;
        }

        public boolean accept(Object element) {
            final String word = element.toString();
            // The length check keeps charAt from throwing on an empty word, which is simply
            // rejected.
            return word.length() > 0 && word.charAt(0) == letter;
        }

        /**
         * Two filters for the same letter are equal.
         */
        public boolean equals(Object o) {
            return o instanceof StartsWith && ((StartsWith) o).letter == letter;
        }

        /**
         * Returns the letter's char code, so equal filters hash alike.
         */
        public int hashCode() {
            return letter;
        }
    }

    public static void main(String[] args) {
        // args[0] supplies the filter letter, so at least one word is needed.
        if (args.length == 0) {
            System.err.println("usage: java -cp target/classes examples/FilterExample.java WORD...");
            System.exit(1);
        }
        final DefaultListModel words = new DefaultListModel();
        for (int i = 0; i < args.length; i++)
            words.addElement(args[i]);
        final BitSetFilteredDynamicListModel filtered = new BitSetFilteredDynamicListModel();
        filtered.setSource(words);
        filtered.setFilter(new StartsWith(args[0].charAt(0)));
        print("filtered", words, filtered);

        // args[0] with an s appended starts with the filter letter, so the view should grow by one
        // at its end.
        words.addElement(args[0] + "s");
        print("added " + args[0] + "s", words, filtered);
        // Index 0 is a position in the filtered view, not in the source, and the change is made
        // through the view.
        filtered.setElementAt(filtered.getElementAt(0) + "!", 0);
        print("changed the first filtered word", words, filtered);
        words.removeElementAt(0);
        print("removed the first word", words, filtered);
    }

    private static void print(String what, DefaultListModel words, ListModel filtered) {
        final StringBuffer buffer = new StringBuffer("[");
        // The view's elements are joined by hand into the same bracketed, comma-separated form
        // that the words model prints.
        for (int i = 0; i < filtered.getSize(); i++)
            buffer.append(i > 0 ? ", " : "").append(filtered.getElementAt(i));
        System.out.println(what + ": " + words + " -> " + buffer.append(']'));
    }
}
