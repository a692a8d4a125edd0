/*
 * Builds a docx whose header mixes plain runs, a hyperlink, a PAGE simple field and a paragraph
 * styled KeepForWritingPaper, and whose footer holds a table with a nested table. It runs the
 * document through PrepareForWritingPaper.prepare and reads the output back. The plain header text
 * and all footer table text must be gone. The link text, the field result, the kept paragraph and
 * both body paragraphs must remain. A stream that is no docx must cause an
 * IllegalArgumentException.
 */
package nl.talrivel.document.handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;

class PrepareForWritingPaperTest {

    @Test
    void removesHeaderAndFooterTextButKeepsLinksFieldsAndKeptParagraphs() throws Exception {
        XWPFDocument document = TestDocuments.newDocument("Body one", "Body two");
        XWPFHeader header = document.createHeader(HeaderFooterType.DEFAULT);
        XWPFParagraph paragraph = header.createParagraph();
        paragraph.createRun().setText("Plain ");
        paragraph.createHyperlinkRun("https://example.org").setText("Link");
        paragraph.createRun().setText(" more plain");
        // The field's result run carries the text "Page7", so the test can see whether the field
        // survives.
        CTSimpleField field = paragraph.getCTP().addNewFldSimple();
        field.setInstr("PAGE");
        field.addNewR().addNewT().setStringValue("Page7");
        XWPFParagraph kept = header.createParagraph();
        // Only the style id is set, and this id marks the paragraph that must stay.
        kept.setStyle("KeepForWritingPaper");
        kept.createRun().setText("Letterhead");
        XWPFTableCell cell = document.createFooter(HeaderFooterType.DEFAULT).createTable(1, 1).getRow(0).getCell(0);
        cell.setText("Outer");
        // The inner table is built on a new CTTbl added to the cell's own XML, so it sits inside
        // the outer cell.
        new XWPFTable(cell.getCTTc().addNewTbl(), cell, 1, 1).getRow(0).getCell(0).setText("Nested");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PrepareForWritingPaper().prepare(new ByteArrayInputStream(TestDocuments.toBytes(document)), out);

        try (XWPFDocument prepared = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()))) {
            String headerText = prepared.getHeaderList().get(0).getText();
            // Both spellings are checked because the plain runs read "Plain " and " more plain".
            assertFalse(headerText.contains("plain") || headerText.contains("Plain"), headerText);
            assertTrue(headerText.contains("Link") && headerText.contains("Page7") && headerText.contains("Letterhead"), headerText);
            // The footer's raw XML is searched instead of its text, so leftover text anywhere,
            // including the nested table, is caught.
            String footerXml = prepared.getFooterList().get(0)._getHdrFtr().xmlText();
            assertFalse(footerXml.contains("Outer") || footerXml.contains("Nested"), footerXml);
            // The body paragraphs must come through unchanged and in the same order.
            assertEquals("Body one", prepared.getParagraphs().get(0).getText());
            assertEquals("Body two", prepared.getParagraphs().get(1).getText());
        }
    }

    @Test
    void refusesWhatIsNoDocx() {
        ByteArrayInputStream notDocx = new ByteArrayInputStream("no docx".getBytes(StandardCharsets.UTF_8));
        assertThrows(IllegalArgumentException.class,
                () -> new PrepareForWritingPaper().prepare(notDocx, new ByteArrayOutputStream()));
    }
}
