/*
 * Renders each page of a PDF byte array to an image at the configured resolution using JPedal,
 * encodes each page as a TIFF and merges the pages into one result. The static block sets JPedal
 * and JAI options once at class load, and only where the matching system property is unset, so
 * callers can override them. A failure on one page goes to handlePageConvertException inside the
 * loop; any other failure becomes a ConvertException, and the decoder is closed either way.
 */
package de.zalronix.jpedalpdfconverter;

import de.zalronix.converter.AbstractPdfConverter;
import de.zalronix.converter.ConvertException;
import de.zalronix.converter.Ordered;
import de.zalronix.converter.utils.TiffHelper;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.ArrayList;

import org.jpedal.PdfDecoder;
import org.jpedal.images.SamplingFactory;
import org.jpedal.io.JAIHelper;
import org.jpedal.utils.LogWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JpedalPdfConverter extends AbstractPdfConverter implements Ordered {

	private static final Logger LOGGER = LoggerFactory.getLogger(JpedalPdfConverter.class);

	static {
		// Boolean.getBoolean is true only when the system property exists and equals "true".
		if (Boolean.getBoolean("de.zalronix.jpedalpdfconverter.debug")) {
			LogWriter.setupLogFile("v");
		}
		if (System.getProperty("com.sun.media.jai.disableMediaLib") == null) {
			System.setProperty("com.sun.media.jai.disableMediaLib", "true");
		}
		if (System.getProperty("org.jpedal.flattenForm") == null) {
			System.setProperty("org.jpedal.flattenForm", "true");
		}
		if (System.getProperty("org.jpedal.jai") == null) {
			JAIHelper.useJAI(true);
		}
		if (System.getProperty("org.jpedal.downsample") == null) {
			SamplingFactory.setDownsampleMode(SamplingFactory.none);
		}
	}

	public byte[] convert(byte[] payload) throws ConvertException {

		// PDF user space has 72 units per inch, so 300 dpi gives a scale of 300 / 72 ≈ 4.17.
		float pageScaling = resolution / 72f;
		PdfDecoder pdfDecoder = new PdfDecoder(true);
		try {
			pdfDecoder.openPdfArray(payload);
			pdfDecoder.setExtractionMode(0, pageScaling);
			int pageCount = pdfDecoder.getPageCount();
			ArrayList<byte[]> imgList = new ArrayList<byte[]>();
			for (int i = 0; i < pageCount; i++) {
				try {
					// JPedal numbers pages from 1, hence i + 1.
					BufferedImage img = pdfDecoder.getPageAsImage(i + 1);

					// remember the size of the rendered page
					lastPageSize = new Dimension(img.getWidth(), img.getHeight());

					img = convertColor(img);
					imgList.add(TiffHelper.writeTiff(img, resolution, compressionType, compressionQuality));
				} catch (Throwable t) {
					handlePageConvertException(t, LOGGER, imgList);
				}
			}
			return mergeImagePages(imgList);
		} catch (Throwable e) {
			throw new ConvertException(e);
		} finally {
			if (pdfDecoder != null) {
				pdfDecoder.closePdfFile();
			}
		}
	}

	private BufferedImage convertColor(BufferedImage img) {
		// Only a compression type that maps to a bilevel image type gets black-and-white
		// conversion; otherwise the rendered image is kept.
		if (TiffHelper.getBufferedImageType(compressionType) == BufferedImage.TYPE_BYTE_BINARY) {
			return convertToBW(img);
		}
		return img;
	}

	private BufferedImage convertToBW(BufferedImage source) {
		BufferedImage retImg = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		ColorConvertOp colorFilter = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		colorFilter.filter(source, retImg);
		return retImg;
	}

	public int getOrder() {
		// Half of Integer.MIN_VALUE is -1073741824, which leaves room on both sides for other
		// orders.
		return Integer.MIN_VALUE / 2;
	}
}
