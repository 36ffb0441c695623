package com.nortevia.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Splits CSV text into its rows, and a row into its fields through opencsv.
 */
public class CSVParser {

    /**
     * The non-empty lines of the text, the header first.
     */
    public static ArrayList<String> getAllRows(String content) {
        ArrayList<String> rows = new ArrayList<>();
        for (String row : content.split("\\r?\\n")) {
            if (row.trim().length() > 0)
                rows.add(row);
        }
        return rows;
    }

    public static ArrayList<String> getFieldsFromRow(String row) {
        try {
            return new ArrayList<>(Arrays.asList(new com.opencsv.CSVParser().parseLine(row)));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
