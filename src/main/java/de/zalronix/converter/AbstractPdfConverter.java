/*
 * Base for converters that turn a PDF payload into one multi-page TIFF. Subclasses implement
 * convert and read the shared resolution and compression settings, so the setters should be called
 * before convert. Pages are collected as separate single-image TIFF byte arrays, which
 * mergeImagePages reads back and hands to TiffHelper to write as one file.
 */
package de.zalronix.converter;

import de.zalronix.converter.utils.TiffHelper;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.slf4j.Logger;

public abstract class AbstractPdfConverter {

	protected int resolution = 300;
	protected String compressionType = "LZW";
	protected float compressionQuality = 1;
	protected Dimension lastPageSize;

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public void setCompressionType(String compressionType) {
		this.compressionType = compressionType;
	}

	public void setCompressionQuality(float compressionQuality) {
		this.compressionQuality = compressionQuality;
	}

	public abstract byte[] convert(byte[] payload) throws ConvertException;

	protected void handlePageConvertException(Throwable t, Logger logger, List<byte[]> pages) {
		// The logged page number is one more than the pages collected so far, so with two pages
		// kept the failure is reported as page 3.
		logger.warn("Page {} failed and is left out", pages.size() + 1, t);
	}

	protected byte[] mergeImagePages(List<byte[]> pages) throws IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		List<IIOImage> images = new ArrayList<>();
		for (byte[] page : pages) {
			// The one reader is reused; each setInput replaces the previous page, and readAll(0,
			// null) takes only the first image of each page, with its metadata.
			reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(page)));
			images.add(reader.readAll(0, null));
		}
		return TiffHelper.writeTiff(images, compressionType, compressionQuality);
	}
}
