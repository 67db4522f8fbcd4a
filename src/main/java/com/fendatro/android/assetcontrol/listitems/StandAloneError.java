/*
 * Wraps one import-row error code and defines the set of codes, with a serializable Summary that
 * groups the rows sharing a code. A Summary holds the code, a count, the raw lines collected
 * through addLine, and an id. Its getError turns the code into a localized message using the
 * application context's string resources, and getDescription appends the count to a localized
 * label.
 */
package com.fendatro.android.assetcontrol.listitems;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.core.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an error occured during importation on the stand alone import by file.
 */
public class StandAloneError {

    private Error error;

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public StandAloneError(Error error) {
        this.error = error;
    }

    /**
     * This enumerator represents the errors that can be obtained from each row.
     */
    public enum Error {
        /**
         * None marks a row with no error; StandAloneImport.isSuccess treats any None entry as
         * success.
         */
        None,
        SplitCharacter,
        InvalidCharacterInFormerFields,
        MinimumFieldsRequired,
        ExcededFieldsRequired,
        Location1FieldRequired,
        EPCDuplicated,
        LocationChildrenCount,
        FieldsRequired
    }

    /**
     *  This class represents the total amount of items that have a certain error code after importing.
     */
    public static class Summary implements Serializable {

        private Error error;
        private int qty;
        /**
         * Starts empty, so getLines never returns null; the live list is returned, so callers can
         * modify it.
         */
        private List<String> lines = new ArrayList<>();
        private int id;

        public String getDescription() {
            // The count is concatenated directly after the label, so a label followed by qty 3
            // ends in "3" with no separator added here.
            return Application.getContext().getString(R.string.stand_alone_error_amount) + qty;
        }

        /**
         * Returns an empty string for None because no case matches it, and throws
         * NullPointerException if setError was never called, since switching on a null enum fails.
         */
        public String getError() {
            String message = "";
            switch (this.error) {
                case SplitCharacter:
                    message = Application.getContext().getString(R.string.stand_alone_error_split_character);
                    break;
                case InvalidCharacterInFormerFields:
                    message = Application.getContext().getString(R.string.invalid_character_in_forme_fields);
                    break;
                case MinimumFieldsRequired:
                    message = Application.getContext().getString(R.string.minimum_fields_required);
                    break;
                case ExcededFieldsRequired:
                    message = Application.getContext().getString(R.string.exceded_fields_required);
                    break;
                case Location1FieldRequired:
                    message = Application.getContext().getString(R.string.location1_field_required);
                    break;
                case EPCDuplicated:
                    message = Application.getContext().getString(R.string.epc_duplicated);
                    break;
                case LocationChildrenCount:
                    message = Application.getContext().getString(R.string.location_children_count);
                    break;
                case FieldsRequired:
                    message = Application.getContext().getString(R.string.fields_required);
                    break;
            }
            return message;
        }

        public void setError(Error error) {
            this.error = error;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public List<String> getLines() {
            return lines;
        }

        public void addLine(String line) {
            this.lines.add(line);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
