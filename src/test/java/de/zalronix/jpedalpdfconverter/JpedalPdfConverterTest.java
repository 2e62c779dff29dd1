/*
 * Builds a three-page PDF in memory, converts it to a bilevel TIFF and checks the result. Only two
 * of the three pages are expected in the output, and an empty payload must raise ConvertException.
 */
package de.zalronix.jpedalpdfconverter;

import static org.junit.Assert.assertEquals;

import de.zalronix.converter.ConvertException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

public class JpedalPdfConverterTest {

	@Test
	public void convertsEachPageAndLeavesOutAFailingOne() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			// These are sizes in points; the first is 2 by 1 inch, and the second is 200 inches
			// square.
			for (PDRectangle size : new PDRectangle[] { new PDRectangle(144, 72), new PDRectangle(14400, 14400), PDRectangle.A6 }) {
				doc.addPage(new PDPage(size));
			}
			doc.save(pdf);
		}
		JpedalPdfConverter converter = new JpedalPdfConverter();
		converter.setCompressionType("CCITT T.6");
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(converter.convert(pdf.toByteArray()))));
		assertEquals(2, reader.getNumImages(true));
		// At the default resolution of 300, a page 144 points wide is 144 / 72 × 300 = 600 pixels
		// wide.
		assertEquals(600, reader.getWidth(0));
		for (int i = 0; i < 2; i++) {
			// A pixel size of 1 shows that CCITT compression produced one-bit images.
			assertEquals(1, reader.read(i).getColorModel().getPixelSize());
		}
	}

	@Test(expected = ConvertException.class)
	public void rejectsInputThatIsNoPdf() throws Exception {
		new JpedalPdfConverter().convert(new byte[0]);
	}
}
