package com.zoho.commons;

/**
 * Parts of the chat whose visibility the app sets.
 */
public enum ChatComponent {
    /**
     * The only component listed; the app sets its visibility.
     */
    screenshot
}
