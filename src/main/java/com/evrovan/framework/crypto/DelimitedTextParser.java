package com.evrovan.framework.crypto;

import android.text.TextUtils;

import java.io.InputStream;

/**
 * Row-oriented parser for delimited text, one row per line.
 */
public class DelimitedTextParser {

    /**
     * Callback for handling parsed rows.
     */
    public interface RowHandler {
        /**
         * Handle the given row.
         *
         * @param row Array of column values.
         * @return True to stop processing, false to continue.
         */
        boolean onRow(String[] row);
    }

    /**
     * parse passes this character to String.split, which reads it as a regular expression, so
     * characters such as '|' or '.' do not split literally there.
     */
    private char delimiter;
    /**
     * A negative value is replaced by the header's field count on the first parseRows call and
     * kept for later calls.
     */
    private int columnCount;

    /**
     * Construct a parser with the given number of columns using tab as the delimiter.
     *
     * @param columnCount
     */
    public DelimitedTextParser(int columnCount) {
        this('\t', columnCount);
    }

    /**
     * Construct a parser with the given delimiter and column count.
     *
     * @param delimiter
     * @param columnCount
     */
    public DelimitedTextParser(char delimiter, int columnCount) {
        this.delimiter = delimiter;
        this.columnCount = columnCount;
    }

    /**
     * Construct a parser with tab as the delimiter and auto-computed column count.
     */
    public DelimitedTextParser() {
        this('\t', -1);
    }

    /**
     * Simple parser to split a string (if non-empty) into rows terminated by a new line
     * character and row items in each row separated with the delimiter.
     *
     * @param data    The data to be processed
     * @param handler Callback for each row.
     */
    public void parse(String data, RowHandler handler) {
        // Null or empty data produces no handler calls.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // split drops trailing empty strings, so the added newline adds no extra row; "a\tb" gives
        // one row ["a","b"].
        if (!data.endsWith("\n")) {
            data = data + "\n"; // Add newline
        }

        String[] rows = data.split("\n");
        if (rows != null && rows.length > 0) {
            for (String currentRow : rows) {
                String[] columns = currentRow.split(delimiter + "");
                if (columns != null) {
                    // The handler's return value is ignored here, and trailing empty fields are
                    // dropped: "a\t\t" gives ["a"].
                    handler.onRow(columns);
                }
            }
        }
    }

    /**
     * Parse the content into rows of exactly columnCount fields; other rows are skipped.
     * Stops as soon as the handler returns true.
     *
     * @param content The raw text.
     * @param handler Callback for each row.
     */
    private void parseRows(String content, RowHandler handler) {
        // The last row must end with a newline to reach the row-delivery branch below.
        if (!content.endsWith("\n")) {
            content = content + "\n"; // Add newline
        }

        final int length = content.length();
        int col = 0, idx = 0, start = idx;
        char curChar;

        if (columnCount < 0) { // Compute column count from header row
            // The header line is also delivered as an ordinary row, because scanning starts at
            // index 0.
            String header = content.substring(0, content.indexOf('\n'));
            columnCount = header.split(delimiter + "").length;
        }

        // One array is reused for every row; a handler that keeps a row must copy it.
        final String[] rowContent = new String[columnCount];

        while (idx < length) {
            curChar = content.charAt(idx);
            if (curChar == '\n' || curChar == delimiter) {
                // Fields past columnCount are not stored, so a longer row is still delivered with
                // only its first columnCount fields.
                if ((col < columnCount) && (start < idx)) // Ignore empty or surplus fields
                {
                    // Drops a '\r' before the terminator so CRLF text yields the same values.
                    int cursor = content.charAt(idx - 1) == '\r' ? idx - 1 : idx;
                    rowContent[col++] = content.substring(start, cursor);
                }
                start = idx + 1;

                if (curChar == '\n') {
                    // Rows with fewer stored fields are skipped.
                    if (col == columnCount) { // Only handle well-formed rows
                        try {
                            if (handler.onRow(rowContent)) {
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Reset for next row
                    col = 0;
                    start = idx + 1;
                }
            }

            idx++;
        }
    }

    /**
     * Read the stream as text with the given reader and parse it into rows.
     *
     * @param is      The stream to read.
     * @param decoder The decoder to read the stream with.
     * @param handler Callback to process each row.
     */
    public void parseStream(InputStream is, CodecReader decoder, RowHandler handler) {
        String data = decoder.decodeStreamToString(is);
        if (!TextUtils.isEmpty(data)) {
            parseRows(data, handler);
        }
    }
}
