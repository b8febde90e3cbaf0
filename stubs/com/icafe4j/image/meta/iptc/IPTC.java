/*
 * Stand-in for ICAFE, the IPTC metadata library that com.pelberio.helper.MetadataHelper imports,
 * which Maven Central does not serve: the IPTC block of a file, its data sets grouped by data-set
 * name in file order.
 */
package com.icafe4j.image.meta.iptc;

import com.icafe4j.image.meta.Metadata;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IPTC extends Metadata {

	private final Map<String, List<IPTCDataSet>> dataSets = new LinkedHashMap<String, List<IPTCDataSet>>();

	public IPTC(List<IptcRecord> records) {
		for (IptcRecord record : records) {
			IPTCDataSet dataSet = new IPTCDataSet(record);
			List<IPTCDataSet> sameName = dataSets.get(dataSet.getName());
			if (sameName == null) {
				sameName = new ArrayList<IPTCDataSet>();
				dataSets.put(dataSet.getName(), sameName);
			}
			sameName.add(dataSet);
		}
	}

	public Map<String, List<IPTCDataSet>> getDataSets() {
		return dataSets;
	}

	public List<IPTCDataSet> getDataSet(String name) {
		return dataSets.get(name);
	}
}
