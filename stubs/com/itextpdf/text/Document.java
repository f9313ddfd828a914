/*
 * Replacement for iText's Document (iText is under the AGPL): OpenPDF's Document, where each image
 * added gets a page of its own, sized to the image.
 */
package com.itextpdf.text;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {

    /**
     * An empty page only takes the new size, so the first image leaves no blank page before it.
     */
    @Override
    public boolean add(Element element) throws DocumentException {
        if (element instanceof Image) {
            Image image = (Image) element;
            setPageSize(new Rectangle(image.getPlainWidth(), image.getPlainHeight()));
            newPage();
            image.setAbsolutePosition(0, 0);
        }
        return super.add(element);
    }
}
