/*
 * Strips the ordinary text runs from every header and footer of a .docx document and writes the
 * result to the output stream; the main body is not touched. prepare walks each header's and
 * footer's paragraphs and tables, removeFromTables recurses into tables nested in cells, and
 * removeFromParagraph does the actual removal. Hyperlink runs, field runs and paragraphs with the
 * keep style survive.
 */
package nl.talrivel.document.handling;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFieldRun;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class PrepareForWritingPaper {

    /**
     * Compared case-sensitively with the paragraph's style ID; a paragraph with no style never
     * matches.
     */
    private static final String KEEP_FOR_WRITING_PAPER = "KeepForWritingPaper";

    public void prepare(InputStream docxInputStream, OutputStream outputStream) {
        try (XWPFDocument document = new XWPFDocument(docxInputStream)) {

            for (XWPFHeader header : document.getHeaderList()) {
                for (XWPFParagraph paragraph : header.getParagraphs()) {
                    removeFromParagraph(paragraph);
                }
                removeFromTables(header.getTables());
            }
            for (XWPFFooter footer : document.getFooterList()) {
                for (XWPFParagraph paragraph : footer.getParagraphs()) {
                    removeFromParagraph(paragraph);
                }
                removeFromTables(footer.getTables());
            }
            // Runs only after every header and footer has been processed, so the output holds all
            // removals.
            document.write(outputStream);

        } catch (IOException e) {
            // Read or write failures surface as an unchecked exception carrying the original
            // cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private void removeFromTables(List<XWPFTable> tables) {
        for (XWPFTable table : tables) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (XWPFParagraph paragraph : cell.getParagraphs()) {
                        // Nested tables are handled recursively before the cell's own paragraph is
                        // cleaned.
                        if (!cell.getTables().isEmpty()) {
                            removeFromTables(cell.getTables());
                        }
                        removeFromParagraph(paragraph);
                    }
                }
            }
        }
    }

    // Removes all runs except hyperlinks and fields, unless the paragraph has the keep style
    private void removeFromParagraph(XWPFParagraph paragraph) {
        String style = paragraph.getStyle();
        if (KEEP_FOR_WRITING_PAPER.equals(style)) {
            return;
        }

        // Iterate over a copy, since removing runs modifies the paragraph's run list
        List<XWPFRun> copyOfRuns = new ArrayList<>(paragraph.getRuns());

        for (XWPFRun run : copyOfRuns) {
            if (run instanceof XWPFHyperlinkRun || run instanceof XWPFFieldRun) {
                continue;
            }
            // The index is looked up in the live list because each removal shifts later runs; with
            // runs [A, link, B], removing A moves B from index 2 to 1.
            int indexOfRun = paragraph.getRuns().indexOf(run);
            paragraph.removeRun(indexOfRun);
        }
    }
}
