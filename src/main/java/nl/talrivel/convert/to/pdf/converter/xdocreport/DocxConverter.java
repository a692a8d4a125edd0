/*
 * Parses the DOCX from the source stream into an Apache POI XWPFDocument and writes it to the
 * target as PDF through the xdocreport PdfConverter. Both setters must be called first, or
 * IllegalArgumentException is thrown.
 */
package nl.talrivel.convert.to.pdf.converter.xdocreport;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.talrivel.convert.to.pdf.converter.Converter;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class DocxConverter implements Converter
{

    private InputStream source;
    private OutputStream target;

    @Override
    public void convertToPdf() throws IOException
    {
        if (sourceExists() && target != null)
        {
            // The try-with-resources closes the parsed document after the conversion finishes or
            // fails.
            try (XWPFDocument xwpfDocument = new XWPFDocument(source))
            {
                // Default options are used, so no font or other rendering settings are passed to
                // the converter.
                final PdfOptions options = PdfOptions.create();
                PdfConverter.getInstance().convert(xwpfDocument, target, options);
            }
        } else
        {
            throw new IllegalArgumentException("Source or target is not set");
        }
    }

    public boolean sourceExists()
    {
        return source != null;
    }

    @Override
    public void setSource(InputStream source)
    {
        this.source = source;
    }

    @Override
    public void setTarget(OutputStream target)
    {
        this.target = target;
    }
}
