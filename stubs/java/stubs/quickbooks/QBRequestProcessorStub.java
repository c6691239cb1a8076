// Stand-in for QuickBooks Desktop's request processor: sessions on the company file stubs/quickbooks/company.json, TimeTrackingAddRq checked against its lists and kept in memory.
package stubs.quickbooks;

import com.galleto.interfaces.quickbooks.datamanagers.QBConnectionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The company file is read on the first session of a run; what is added stays for the run (see
 * getCompany). A reference to a name the file's list lacks answers status 3140, as QuickBooks does.
 */
public class QBRequestProcessorStub implements QBConnectionManager.RequestProcessor {
    private static final String COMPANY_FILE = "stubs/quickbooks/company.json";
    private static JsonObject company;

    public static synchronized JsonObject getCompany() throws Exception {
        if (company == null) {
            company = JsonParser.parseString(Files.readString(Paths.get(COMPANY_FILE))).getAsJsonObject();
        }
        return company;
    }

    @Override
    public String beginSession(String companyFile) throws Exception {
        if (!companyFile.isEmpty() && !Paths.get(companyFile).equals(Paths.get(COMPANY_FILE))) {
            throw new Exception("The company file " + companyFile + " is not open in QuickBooks.");
        }
        getCompany();
        return UUID.randomUUID().toString();
    }

    /**
     * The body is empty and the ticket is ignored, unlike QuickBooks, where ending a session
     * closes it so its ticket can no longer be used.
     */
    @Override
    public void endSession(String ticket) {
    }

    /**
     * The ticket is ignored, so any string is accepted, unlike QuickBooks, which rejects a ticket
     * from no open session. Only the first TimeTrackingAdd of the message set is answered, where
     * QuickBooks answers each request of the set. A success returns only the status, without the
     * TimeTrackingRet that QuickBooks sends back for an add.
     */
    @Override
    public synchronized String processRequest(String ticket, String request) throws Exception {
        // QuickBooks accepts the DOCTYPE without a system id that requests carry; XML parsers do not
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(request.replaceFirst("<!DOCTYPE[^>]*>", ""))));
        NodeList adds = document.getElementsByTagName("TimeTrackingAdd");
        if (adds.getLength() == 0) {
            throw new Exception("The stand-in processes only TimeTrackingAddRq.");
        }
        String requestId = ((Element) adds.item(0).getParentNode()).getAttribute("requestID");
        Element add = (Element) adds.item(0);
        JsonObject entry = new JsonObject();
        String[][] refs = { { "EntityRef", "employees", "Employee" }, { "CustomerRef", "customers", "Customer:Job" },
                { "ItemServiceRef", "items", "Item" }, { "ClassRef", "classes", "Class" }, { "PayrollItemWageRef", "payrollItems", "Payroll Item" } };
        for (String[] ref : refs) {
            String fullName = text(add, ref[0] + "/FullName");
            if (fullName == null || (fullName.isEmpty() && !ref[0].equals("EntityRef"))) {
                continue;
            }
            boolean known = false;
            for (JsonElement name : getCompany().getAsJsonArray(ref[1])) {
                known |= name.getAsString().equals(fullName);
            }
            if (!known) {
                return response("TimeTrackingAddRs", requestId, 3140, "Error", "There is an invalid reference to QuickBooks " + ref[2] + " \""
                        + fullName + "\" in the Time Tracking. QuickBooks error message: Invalid argument. The specified record does not exist in the list.");
            }
            entry.addProperty(ref[0], fullName);
        }
        try {
            entry.addProperty("TxnDate", LocalDate.parse(text(add, "TxnDate")).toString());
            entry.addProperty("Duration", Duration.parse(text(add, "Duration")).toString());
        } catch (RuntimeException e) {
            return response("TimeTrackingAddRs", requestId, 3020, "Error", "There was an error when converting the date or duration: " + e.getMessage());
        }
        entry.addProperty("Notes", text(add, "Notes"));
        entry.addProperty("IsBillable", !"0".equals(text(add, "IsBillable")));
        entry.addProperty("TxnID", UUID.randomUUID().toString());
        getCompany().getAsJsonArray("timeTracking").add(entry);
        System.err.println("QuickBooks stand-in: time tracking added " + entry);
        return response("TimeTrackingAddRs", requestId, 0, "Info", "Status OK");
    }

    /** The text of the child at the path (names joined by "/"), null when it is missing. */
    private static String text(Element element, String path) {
        for (String name : path.split("/")) {
            NodeList children = element.getElementsByTagName(name);
            if (children.getLength() == 0) {
                return null;
            }
            element = (Element) children.item(0);
        }
        return element.getTextContent();
    }

    private static String response(String rsName, String requestId, int statusCode, String severity, String message) {
        return "<?xml version=\"1.0\" ?><QBXML><QBXMLMsgsRs><" + rsName + " requestID=\"" + requestId + "\" statusCode=\"" + statusCode
                + "\" statusSeverity=\"" + severity + "\" statusMessage=\"" + message.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                + "\" /></QBXMLMsgsRs></QBXML>";
    }
}
