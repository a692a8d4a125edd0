/*
 * Implementations take a source stream and a target stream through the setters, then convertToPdf
 * writes PDF to the target.
 */
package nl.talrivel.convert.to.pdf.converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Converter
{
    void convertToPdf() throws IOException;

    void setSource(InputStream source);

    void setTarget(OutputStream target);
}
