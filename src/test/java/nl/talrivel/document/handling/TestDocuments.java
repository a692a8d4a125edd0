/*
 * Makes small .docx documents for the tests, each with one run per given paragraph, and turns them
 * into bytes.
 */
package nl.talrivel.document.handling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;

// Makes .docx files in the tests, with the styles part and page size that Word writes and the converters need
public class TestDocuments {

    public static XWPFDocument newDocument(String... paragraphs) {
        XWPFDocument document = new XWPFDocument();
        document.createStyles();
        // pgSz is measured in twentieths of a point, so 11906 by 16838 gives about 595 by 842
        // points, which is A4.
        CTPageSz pageSize = document.getDocument().getBody().addNewSectPr().addNewPgSz();
        pageSize.setW(BigInteger.valueOf(11906));
        pageSize.setH(BigInteger.valueOf(16838));
        // Each string becomes its own paragraph with one run, so no strings give an empty body.
        for (String text : paragraphs) {
            document.createParagraph().createRun().setText(text);
        }
        return document;
    }

    /**
     * The document is closed after writing, so callers must not use it again.
     */
    public static byte[] toBytes(XWPFDocument document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.write(out);
        document.close();
        return out.toByteArray();
    }
}
