/*
 * Checks that both DOCX converter classes turn a generated two-paragraph document into a PDF whose
 * extracted text holds both paragraphs, and that the docx4j one reports a damaged input as an
 * IOException. Conversion goes through the shared ImageConverterTest.convert helper, which wires
 * the streams, runs convertToPdf and loads the result with PDFBox.
 */
package nl.talrivel.convert.to.pdf.converter;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import nl.talrivel.document.handling.TestDocuments;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class DocxConverterTest
{

    @Test
    void docx4jConvertsDocxToPdf() throws IOException
    {
        assertConvertsBothParagraphs(new nl.talrivel.convert.to.pdf.converter.docx4j.DocxConverter());
    }

    @Test
    void xdocreportConvertsDocxToPdf() throws IOException
    {
        assertConvertsBothParagraphs(new nl.talrivel.convert.to.pdf.converter.xdocreport.DocxConverter());
    }

    @Test
    void docx4jTurnsABrokenDocxIntoIOException()
    {
        Converter converter = new nl.talrivel.convert.to.pdf.converter.docx4j.DocxConverter();
        // The bytes start with the zip entry signature but end right after it, so the input looks
        // like a zip and cannot be read as one.
        converter.setSource(new ByteArrayInputStream(new byte[]{'P', 'K', 3, 4, 0}));
        converter.setTarget(new ByteArrayOutputStream());
        assertThrows(IOException.class, converter::convertToPdf);
    }

    private static void assertConvertsBothParagraphs(Converter converter) throws IOException
    {
        byte[] docx = TestDocuments.toBytes(TestDocuments.newDocument("First paragraph", "Second paragraph"));
        // The loaded PDF is closed by try-with-resources once its text has been read.
        try (PDDocument document = ImageConverterTest.convert(converter, docx))
        {
            String text = new PDFTextStripper().getText(document);
            // The extracted text is the failure message, so a failed run shows what the PDF really
            // contained.
            assertTrue(text.contains("First paragraph") && text.contains("Second paragraph"), text);
        }
    }
}
