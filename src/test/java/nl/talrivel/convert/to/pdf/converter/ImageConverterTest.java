/*
 * Drives ImageConverter with PNGs made in memory and loads its PDF output with PDFBox. It then
 * checks the page count, the media box, the image resources and the operands of the first cm
 * operator in the page content. It also expects an UnsupportedOperationException for bytes that
 * are no image, and an IllegalArgumentException from every converter that lacks a source or a
 * target. The package-level convert helper is also used by DocxConverterTest.
 */
package nl.talrivel.convert.to.pdf.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

class ImageConverterTest
{

    @Test
    void convertsPngToOneA4PageHoldingTheImage() throws IOException
    {
        // A null page size leaves the converter's default in place, which this test expects to be
        // A4.
        try (PDDocument pdf = convert(png(30, 20), null))
        {
            assertEquals(1, pdf.getNumberOfPages());
            PDPage page = pdf.getPage(0);
            assertEquals(PDRectangle.A4.getWidth(), page.getMediaBox().getWidth());
            assertEquals(PDRectangle.A4.getHeight(), page.getMediaBox().getHeight());
            // The page must hold exactly one XObject, and it must be an image.
            Iterator<COSName> names = page.getResources().getXObjectNames().iterator();
            assertTrue(page.getResources().isImageXObject(names.next()));
            assertFalse(names.hasNext());
        }
    }

    @Test
    void scalesDownToFitWithinTheMarginsButNeverUp() throws IOException
    {
        float pageHeight = PDRectangle.LETTER.getHeight();
        // wide: the width limits the scale; tall: the height does; small: drawn at its own size
        float wide = (PDRectangle.LETTER.getWidth() - 40) / 2000;
        float tall = (pageHeight - 40) / 2000;
        // With Letter at 612 by 792 points, wide is 572/2000 = 0.286, so the image is drawn at 572
        // by 28.6 at x 20 and y 792 - 28.6 - 20 = 743.4, touching the top margin.
        assertDrawnAt(2000, 100, new float[]{2000 * wide, 0, 0, 100 * wide, 20, pageHeight - 100 * wide - 20});
        // Here tall is 752/2000 = 0.376, so the image is drawn at 37.6 by 752 and fills the height
        // from y 20.
        assertDrawnAt(100, 2000, new float[]{100 * tall, 0, 0, 2000 * tall, 20, 20});
        // Ten pixels fit, so the scale stays 1 and the image sits at the top-left margin, y = 792
        // - 10 - 20 = 762.
        assertDrawnAt(10, 10, new float[]{10, 0, 0, 10, 20, pageHeight - 30});
    }

    @Test
    void refusesBytesThatAreNoImage()
    {
        assertThrows(UnsupportedOperationException.class, () -> convert(new byte[]{1, 2, 3}, null));
    }

    @Test
    void refusesAConverterWithoutSourceOrTarget()
    {
        // For each converter, the first call has a target but no source. The second call clears
        // the target and sets an empty source. Both calls must be refused.
        for (Converter converter : new Converter[]{new ImageConverter(),
                new nl.talrivel.convert.to.pdf.converter.docx4j.DocxConverter(),
                new nl.talrivel.convert.to.pdf.converter.xdocreport.DocxConverter()})
        {
            converter.setTarget(new ByteArrayOutputStream());
            assertThrows(IllegalArgumentException.class, converter::convertToPdf);
            converter.setTarget(null);
            converter.setSource(new ByteArrayInputStream(new byte[0]));
            assertThrows(IllegalArgumentException.class, converter::convertToPdf);
        }
    }

    private static void assertDrawnAt(int width, int height, float[] expected) throws IOException
    {
        try (PDDocument pdf = convert(png(width, height), PDRectangle.LETTER))
        {
            // the image is drawn through the matrix "width 0 0 height x y cm"
            List<Object> tokens = new PDFStreamParser(pdf.getPage(0)).parse();
            // Only the first cm is read, and its six operands are taken to be the six tokens just
            // before it.
            int cm = tokens.indexOf(Operator.getOperator("cm"));
            float[] matrix = new float[6];
            for (int i = 0; i < 6; i++)
            {
                // If a token before cm is not a number, the cast throws a ClassCastException and
                // the test fails.
                matrix[i] = ((COSNumber) tokens.get(cm - 6 + i)).floatValue();
            }
            // The tolerance of 0.01 allows for float rounding in the scale and in the numbers
            // written to the content stream.
            assertArrayEquals(expected, matrix, 0.01f);
        }
    }

    private static PDDocument convert(byte[] image, PDRectangle pageSize) throws IOException
    {
        ImageConverter converter = new ImageConverter();
        if (pageSize != null)
        {
            converter.setPageSize(pageSize);
        }
        return convert(converter, image);
    }

    /**
     * The caller owns the returned PDDocument and must close it.
     */
    static PDDocument convert(Converter converter, byte[] source) throws IOException
    {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        converter.setSource(new ByteArrayInputStream(source));
        converter.setTarget(pdf);
        converter.convertToPdf();
        return Loader.loadPDF(pdf.toByteArray());
    }

    private static byte[] png(int width, int height) throws IOException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all-zero pixels, so only its size matters here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }
}
