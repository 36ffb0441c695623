package com.nortevia.interfaces;

/**
 * Narrows a screen's list to the stocks matching the query typed into the toolbar search.
 */
public interface SearchListInterface {
    void searchList(String query);
}
