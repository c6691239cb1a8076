package com.galleto.xpressmax.sage100;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MBXMLParser {
	private MBErrorItem errorItem = new MBErrorItem();

	/**
	 * Keeps in parser the status of the first response in the MBXML. A response that cannot be
	 * read, or holds no status, counts as an error.
	 */
	public void parseResponse(String response, MBXMLParser parser) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
			// This takes the first element, in document order, that carries a statusSeverity
			// attribute. A missing statusMessage reads as "".
			Element status = (Element) XPathFactory.newInstance().newXPath().evaluate("//*[@statusSeverity]", document, XPathConstants.NODE);
			if (status == null) {
				parser.errorItem = new MBErrorItem("Error", "Sage 100 Contractor answered without a status.");
			} else {
				parser.errorItem = new MBErrorItem(status.getAttribute("statusSeverity"), status.getAttribute("statusMessage"));
			}
		} catch (Exception e) {
			parser.errorItem = new MBErrorItem("Error", "Sage 100 Contractor gave no readable answer: " + response);
		}
	}

	public MBErrorItem getErrorItem() {
		return errorItem;
	}
}
