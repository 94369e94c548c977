/*
 * Immutable holder for a single string set at construction.
 */
package app.helper;

public final class TextHolder {
        public final String text;

        public TextHolder(String str) {
            this.text = str;
        }
    }
