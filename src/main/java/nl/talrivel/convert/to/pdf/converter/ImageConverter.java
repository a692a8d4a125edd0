/*
 * Reads one image from the source stream with ImageIO and embeds it losslessly on a single page,
 * which is A4 unless another size is set. The image is drawn from the top-left corner, inside
 * 20-point margins, and shrunk if it would not fit. The page is then saved as a PDF document to
 * the target stream. Both setSource and setTarget must be called before convertToPdf, or it throws
 * IllegalArgumentException.
 */
package nl.talrivel.convert.to.pdf.converter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class ImageConverter implements Converter
{

    private InputStream source;
    private OutputStream target;
    private static final int OFFSET_X = 20;
    private static final int OFFSET_Y = 20;
    /**
     * Sets the media box of the generated page; setPageSize must be called before convertToPdf to
     * take effect.
     */
    private PDRectangle pageSize = PDRectangle.A4;
    private static final String[] TESTED_EXTENSIONS = new String[]{"jpg", "jpeg", "png", "bmp"};

    @Override
    public void convertToPdf() throws IOException
    {
        if (sourceExists() && target != null)
        {
            try (PDDocument doc = new PDDocument())
            {
                BufferedImage bufferedImage = ImageIO.read(source);
                // ImageIO.read returns null when no registered reader recognises the stream, so
                // unreadable input ends here before any page is built.
                if (bufferedImage == null)
                {
                    throw new UnsupportedOperationException(String.format("Something went wrong known. Known supported image types %s",
                            String.join(",", TESTED_EXTENSIONS)));
                }

                final PDPage page = new PDPage(pageSize);

                final PDImageXObject pdImage = LosslessFactory.createFromImage(doc, bufferedImage);
                // The scale is computed from the image's pixel size and used for both dimensions,
                // so the aspect ratio is preserved.
                final float scale = calculateScale(pdImage.getWidth(), pdImage.getHeight(), page);
                try (PDPageContentStream contentStream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.OVERWRITE, true, true))
                {
                    // PDF coordinates start at the bottom-left, so the y value of page height
                    // minus scaled height minus OFFSET_Y puts the image's top edge 20 points below
                    // the top of the page.
                    contentStream.drawImage(
                            pdImage,
                            OFFSET_X,
                            page.getMediaBox().getHeight() - (pdImage.getHeight() * scale) - OFFSET_Y,
                            pdImage.getWidth() * scale,
                            pdImage.getHeight() * scale);
                }
                // The page is added only after the content stream is closed by the try block, so
                // its drawing commands are complete before saving.
                doc.addPage(page);
                doc.save(target);
            }
        } else
        {
            throw new IllegalArgumentException("Source or target is not set");
        }
    }

    /**
     * Returns the smaller of the width and height ratios of the usable area, capped at 1, so
     * images are shrunk but never enlarged. On A4 (595.28 x 841.89 points), a 1000x500 image gives
     * a width ratio of 555.28/1000 ≈ 0.555 and a height ratio of 801.89/500 ≈ 1.604, so it is
     * drawn at about 555 x 278. A 200x100 image gives ratios above 1 and keeps its size.
     */
    private float calculateScale(int width, int height, PDPage page)
    {
        final float scale;
        float heightScale = (page.getMediaBox().getHeight() - 2 * OFFSET_Y) / height;
        float widthScale = (page.getMediaBox().getWidth() - 2 * OFFSET_X) / width;
        if (widthScale < heightScale)
        {
            scale = widthScale;
        } else
        {
            scale = heightScale;
        }
        if (scale < 1f)
        {
            return scale;
        } else
        {
            return 1f;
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

    public void setPageSize(PDRectangle pageSize)
    {
        this.pageSize = pageSize;
    }

}
