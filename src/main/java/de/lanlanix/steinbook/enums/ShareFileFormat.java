/*
 * Pairs each share format with an integer code, which getValue() and from() convert in both
 * directions.
 */
package de.lanlanix.steinbook.enums;

public enum ShareFileFormat {
    PDF(0),
    JPEG(1);

    int value;

    ShareFileFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code other than 0 or 1 falls back to PDF.
     */
    public static ShareFileFormat from(int value) {
        switch (value) {
            case 0:
                return PDF;
            case 1:
                return JPEG;
            default:
                return PDF;
        }
    }
}
