/*
 * Stand-in for ICAFE, the IPTC metadata library that com.pelberio.helper.MetadataHelper imports,
 * which Maven Central does not serve: reads, inserts and removes the IPTC block of a JPEG file,
 * handing the work on to Apache Commons Imaging's IPTC support.
 */
package com.icafe4j.image.meta;

import com.icafe4j.image.meta.iptc.IPTC;
import com.icafe4j.image.meta.iptc.IPTCDataSet;

import org.apache.commons.imaging.common.bytesource.ByteSourceArray;
import org.apache.commons.imaging.common.bytesource.ByteSourceFile;
import org.apache.commons.imaging.formats.jpeg.JpegImageParser;
import org.apache.commons.imaging.formats.jpeg.JpegImagingParameters;
import org.apache.commons.imaging.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcBlock;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Metadata {

	/**
	 * The metadata blocks of the file at that path; a file without IPTC gives no IPTC entry.
	 */
	public static Map<MetadataType, Metadata> readMetadata(String path) throws IOException {
		Map<MetadataType, Metadata> map = new HashMap<MetadataType, Metadata>();
		PhotoshopApp13Data data = readApp13(new ByteSourceFile(new File(path)));
		if (data != null && !data.getRecords().isEmpty()) {
			map.put(MetadataType.IPTC, new IPTC(data.getRecords()));
		}
		return map;
	}

	/**
	 * Copies the JPEG from in to out with an IPTC block holding the given data sets; with update,
	 * the data sets the file already had are kept before them. Other Photoshop blocks are kept.
	 */
	public static void insertIPTC(InputStream in, OutputStream out, Collection<IPTCDataSet> dataSets, boolean update) throws IOException {
		byte[] bytes = readAll(in);
		PhotoshopApp13Data old = readApp13(new ByteSourceArray(bytes));
		List<IptcRecord> records = new ArrayList<IptcRecord>();
		List<IptcBlock> blocks = new ArrayList<IptcBlock>();
		if (old != null) {
			blocks.addAll(old.getNonIptcBlocks());
			if (update) {
				records.addAll(old.getRecords());
			}
		}
		for (IPTCDataSet dataSet : dataSets) {
			records.add(dataSet.toRecord());
		}
		try {
			new JpegIptcRewriter().writeIPTC(bytes, out, new PhotoshopApp13Data(records, blocks));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Copies the JPEG from in to out without the given metadata block; the rest of the file stays.
	 */
	public static void removeMetadata(InputStream in, OutputStream out, MetadataType type) throws IOException {
		try {
			new JpegIptcRewriter().removeIPTC(in, out);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static PhotoshopApp13Data readApp13(org.apache.commons.imaging.common.bytesource.ByteSource source) throws IOException {
		try {
			JpegPhotoshopMetadata meta = new JpegImageParser().getPhotoshopMetadata(source, new JpegImagingParameters());
			return meta == null ? null : meta.photoshopApp13Data;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
