/*
 * Writes TIFF files with the JDK's TIFF plugin, either from one BufferedImage with resolution tags
 * or from a list of images written as pages of one file. The single-image overload builds the
 * metadata and then delegates to the list overload, which applies the compression settings.
 */
package de.zalronix.converter.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageOutputStream;

public class TiffHelper {

	public static int getBufferedImageType(String compressionType) {
		// CCITT compression only handles bilevel images, so "CCITT T.6" maps to a one-bit binary
		// type, while "LZW" maps to RGB.
		return compressionType.startsWith("CCITT") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB;
	}

	public static byte[] writeTiff(BufferedImage img, int resolution, String compressionType, float compressionQuality) throws IOException {
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		TIFFDirectory dir = new TIFFDirectory(new TIFFTagSet[] { tags }, null);
		for (int tag : new int[] { BaselineTIFFTagSet.TAG_X_RESOLUTION, BaselineTIFFTagSet.TAG_Y_RESOLUTION }) {
			// X and Y resolution are TIFF rationals, so a resolution of 300 is stored as 300/1.
			dir.addTIFFField(new TIFFField(tags.getTag(tag), TIFFTag.TIFF_RATIONAL, 1, new long[][] { { resolution, 1 } }));
		}
		return writeTiff(List.of(new IIOImage(img, null, dir.getAsMetadata())), compressionType, compressionQuality);
	}

	public static byte[] writeTiff(List<IIOImage> images, String compressionType, float compressionQuality) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// ImageWriteParam accepts a compression type only in explicit mode, so this mode must be
		// set before the type and quality.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(compressionType);
		param.setCompressionQuality(compressionQuality);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is closed before toByteArray so all buffered bytes reach the output first.
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (IIOImage image : images) {
				writer.writeToSequence(image, param);
			}
			writer.endWriteSequence();
		}
		return out.toByteArray();
	}
}
