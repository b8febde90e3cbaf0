/*
 * Stand-in for ICAFE, the IPTC metadata library that com.pelberio.helper.MetadataHelper imports,
 * which Maven Central does not serve: one IPTC data set (record 2), its tag number and its text
 * value.
 */
package com.icafe4j.image.meta.iptc;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypeLookup;

public class IPTCDataSet {

	private final IptcRecord record;

	public IPTCDataSet(int tag, String data) {
		this(new IptcRecord(IptcTypeLookup.getIptcType(tag), data));
	}

	IPTCDataSet(IptcRecord record) {
		this.record = record;
	}

	public String getDataAsString() {
		return record.getValue();
	}

	String getName() {
		return record.iptcType.getName();
	}

	public IptcRecord toRecord() {
		return record;
	}
}
