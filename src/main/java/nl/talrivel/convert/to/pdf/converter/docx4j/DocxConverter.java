/*
 * Loads the whole DOCX from the source stream into a docx4j WordprocessingMLPackage and renders it
 * to the target stream as PDF with Docx4J.toPDF. Both setters must be called first, or
 * IllegalArgumentException is thrown.
 */
package nl.talrivel.convert.to.pdf.converter.docx4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.talrivel.convert.to.pdf.converter.Converter;

import org.docx4j.Docx4J;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

public class DocxConverter implements Converter {

  private InputStream source;
  private OutputStream target;

  @Override
  public void convertToPdf() throws IOException {
    if (sourceExists() && target != null) {
      try {
        // 1) Load DOCX into WordprocessingMLPackage
        final WordprocessingMLPackage wordMlPackage = WordprocessingMLPackage.load(source);

        // 2) Convert WordprocessingMLPackage to PDF
        Docx4J.toPDF(wordMlPackage, target);
      } catch (Docx4JException e) {
        // Wraps the docx4j exception, keeping it as the cause, so callers only have to handle the
        // IOException declared by Converter.
        throw new IOException(e.getMessage(), e);
      }
    } else {
      throw new IllegalArgumentException("Source or target is not set");
    }
  }

  public boolean sourceExists() {
    return source != null;
  }

  @Override
  public void setSource(InputStream source) {
    this.source = source;
  }

  @Override
  public void setTarget(OutputStream target) {
    this.target = target;
  }
}
