/*
 * Checked exception whose only constructor passes a message to Exception.
 */
package com.id10000.frame.badger;

public class ShortcutBadgeException extends Exception {
    public ShortcutBadgeException(String message) {
        super(message);
    }
}
