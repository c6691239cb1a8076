package com.galleto.interfaces.quickbooks;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The status is written into the parser that is passed in, not into this one.
 */
public class QBXmlParser {
	private QBErrorItem errorItem;

	/**
	 * Keeps in parser the status of the first response in the QBXML. A response that cannot be
	 * read, or holds no status, counts as an error.
	 */
	public void parseResponse(String response, QBXmlParser parser) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
			// Takes the first element in document order with a statusSeverity attribute, so only
			// the first response's status is kept.
			Element status = (Element) XPathFactory.newInstance().newXPath().evaluate("//*[@statusSeverity]", document, XPathConstants.NODE);
			if (status == null) {
				parser.errorItem = new QBErrorItem("Error", "QuickBooks answered without a status.");
			} else {
				// A missing statusMessage attribute reads as "" from the DOM.
				parser.errorItem = new QBErrorItem(status.getAttribute("statusSeverity"), status.getAttribute("statusMessage"));
			}
		} catch (Exception e) {
			// Malformed XML, and an empty response from sendReqToQB, both end up here as an error.
			parser.errorItem = new QBErrorItem("Error", "QuickBooks gave no readable answer: " + e.getMessage());
		}
	}

	public QBErrorItem getErrorItem() {
		return errorItem;
	}
}
