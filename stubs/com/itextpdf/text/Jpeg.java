/*
 * Replacement for iText's Jpeg (iText is under the AGPL): OpenPDF's Jpeg.
 */
package com.itextpdf.text;

import com.lowagie.text.BadElementException;

import java.io.IOException;

public class Jpeg extends com.lowagie.text.Jpeg {

    public Jpeg(byte[] img) throws BadElementException, IOException {
        super(img);
    }
}
