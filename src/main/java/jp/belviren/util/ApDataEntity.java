/*
 * Builds one access point record by walking the direct children of a DOM node and copying the text
 * of the Name, Security, Channel, Signal and Connected elements into public fields. Elements with
 * other names are ignored, and a missing element leaves its field at the Java default.
 */
package jp.belviren.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ApDataEntity
 * 
 * Access point data read from the child nodes of an XML node.
 * 
 */
public class ApDataEntity {

	public String name;
	public boolean connected;
	public int channel;
	public int signal;
	public String security;

	public ApDataEntity(Node node) {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node nodeApData = childNodes.item(i);
			String nodeName = nodeApData.getNodeName();
			if ("Name".equals(nodeName)) {
				this.name = String.valueOf(nodeApData.getFirstChild().getNodeValue());
			} else if ("Security".equals(nodeName)) {
				this.security = String.valueOf(nodeApData.getFirstChild().getNodeValue());
			} else if ("Channel".equals(nodeName)) {
				// Unlike Signal, a non-numeric Channel is not caught here, so the exception leaves
				// the constructor.
				this.channel = Integer.valueOf(nodeApData.getFirstChild().getNodeValue());
			} else if ("Signal".equals(nodeName)) {
				try {
					this.signal = Integer.valueOf(nodeApData.getFirstChild().getNodeValue());
				} catch (Exception e) {
					// A Signal element with no text or non-numeric text falls back to 0.
					signal = 0;
				}
			} else if ("Connected".equals(nodeName)) {				
				try {
					// Only the exact text "1" counts as connected; an element with no text throws
					// and is caught as false.
					this.connected = nodeApData.getFirstChild().getNodeValue().equals("1");
				} catch (Exception e) {
					this.connected = false;
				}
			}
		}
	}
}
