/*
 * Stand-in for the IPTC metadata library that com.pelberio.helper.MetadataHelper imports, which no
 * registry serves: the kinds of metadata block; only IPTC is read or written here.
 */
package com.soldelor.image.meta;

public enum MetadataType {
	IPTC
}
