/*
 * Stand-in for ICAFE, the IPTC metadata library that com.pelberio.helper.MetadataHelper imports,
 * which Maven Central does not serve: the kinds of metadata block; only IPTC is read or written
 * here.
 */
package com.icafe4j.image.meta;

public enum MetadataType {
	IPTC
}
