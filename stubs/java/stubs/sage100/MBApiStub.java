// Stand-in for the Sage 100 Contractor API: MBXML DailyPayrollAddRq and DailyFieldReportAddRq checked against and written to the company's H2 database made from stubs/sage100/company.sql.
package stubs.sage100;

import com.galleto.xpressmax.sage100.MBConnectionManager;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Opens the company named in the session with its user and the request's password, answers the
 * first request of the message set, and reports an employee, job, phase or cost code the company
 * lacks with an error status.
 */
public class MBApiStub implements MBConnectionManager.Api {

    /** The company's database: an in-memory H2 database of the run, made from the script on first use. */
    public static String getUrl(String company) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database open until the JVM exits, so added
        // records last only for the run. Sage 100 Contractor, by contrast, keeps company data in
        // its SQL Server database.
        return "jdbc:h2:mem:" + company + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/sage100/company.sql'";
    }

    @Override
    public String processRequest(String[] requests, String[] passwords) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(requests[0]))).getDocumentElement();
        Element request = null;
        for (Node node = root.getElementsByTagName("MBXMLMsgsRq").item(0).getFirstChild(); node != null && request == null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                request = (Element) node;
            }
        }
        String responseName = request.getTagName().replaceFirst("Rq$", "Rs");
        String severity = "Info";
        String message;
        try (Connection connection = DriverManager.getConnection(getUrl(text(root, "Company")), text(root, "User"), passwords[0])) {
            if (request.getTagName().equals("DailyPayrollAddRq")) {
                message = "Daily payroll entry " + addDailyPayroll(connection, request) + " added.";
            } else if (request.getTagName().equals("DailyFieldReportAddRq")) {
                message = "Daily field report " + addDailyFieldReport(connection, request) + " added.";
            } else {
                throw new IllegalArgumentException(request.getTagName() + " is not supported.");
            }
        } catch (SQLException | IllegalArgumentException e) {
            severity = "Error";
            message = e.getMessage();
        }
        System.err.println("Sage 100 Contractor stand-in: " + responseName + " " + severity + ": " + message);
        return "<api:MBXML xmlns:api=\"http://sagemasterbuilder.com/api\"><MBXMLMsgsRs messageSetID=\"1\"><" + responseName + " requestID=\""
                + request.getAttribute("requestID") + "\" statusCode=\"" + (severity.equals("Info") ? 0 : 1) + "\" statusSeverity=\"" + severity
                + "\" statusMessage=\"" + message.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" /></MBXMLMsgsRs></api:MBXML>";
    }

    private static int addDailyPayroll(Connection connection, Element request) throws SQLException {
        String employee = text(request, "EmployeeRef/ObjectID");
        String job = text(request, "JobRef/ObjectID");
        String phase = text(request, "PhaseRef/ObjectID");
        String costCode = text(request, "CostCodeRef/ObjectID");
        checkReferences(connection, employee, job, phase, costCode);
        return insert(connection, "INSERT INTO dlypay (dtewrk, empnum, jobnum, phsnum, cstcde, paytyp, payrte, hrswrk, wrkcmp, paygrp, dptmnt, lcltax, eqpmnt, usrdf1, memo, srvord)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", text(request, "WorkDate"), employee, job, phase, costCode,
                text(request, "PayType"), text(request, "Rate"), text(request, "Duration"), text(request, "WorkersCompCodeRef/ObjectID"),
                text(request, "PaygroupRef/ObjectID"), text(request, "DepartmentRef/ObjectID"), text(request, "LocalPayrollTaxDistrictRef/ObjectID"),
                text(request, "OperatedEquipmentRef/ObjectID"), text(request, "UserDefined1"), text(request, "Memo"), text(request, "ServiceOrderRef/ObjectID"));
    }

    private static int addDailyFieldReport(Connection connection, Element request) throws SQLException {
        String job = text(request, "JobRef/ObjectID");
        String phase = text(request, "PhaseRef/ObjectID");
        NodeList lines = request.getElementsByTagName("DailyFieldReportLineAdd");
        for (int i = 0; i < lines.getLength(); i++) {
            Element line = (Element) lines.item(i);
            checkReferences(connection, text(line, "EmployeeRef/ObjectID"), job, phase, text(line, "CostCodeRef/ObjectID"));
        }
        int report = insert(connection, "INSERT INTO dlyfld (rptdte, jobnum, phsnum, dscrpt, memo) VALUES (?, ?, ?, ?, ?)",
                text(request, "ReportDate"), job, phase, text(request, "Desc"), text(request, "Memo"));
        for (int i = 0; i < lines.getLength(); i++) {
            Element line = (Element) lines.item(i);
            insert(connection, "INSERT INTO dlylin (recnum, empnum, cstcde, paytyp, cmpltd, memo) VALUES (?, ?, ?, ?, ?, ?)", String.valueOf(report),
                    text(line, "EmployeeRef/ObjectID"), text(line, "CostCodeRef/ObjectID"), text(line, "PayType"), text(line, "Completed"), text(line, "Memo"));
        }
        return report;
    }

    /** Blank references are not checked; the employee always is. */
    private static void checkReferences(Connection connection, String employee, String job, String phase, String costCode) throws SQLException {
        check(connection, "SELECT 1 FROM employ WHERE recnum = ?", "Employee " + employee, employee);
        if (job != null) {
            check(connection, "SELECT 1 FROM actrec WHERE recnum = ?", "Job " + job, job);
        }
        if (phase != null) {
            check(connection, "SELECT 1 FROM jobphs WHERE recnum = ? AND phsnum = ?", "Phase " + phase + " of job " + job, job, phase);
        }
        if (costCode != null) {
            check(connection, "SELECT 1 FROM cstcde WHERE recnum = ?", "Cost code " + costCode, costCode);
        }
    }

    private static void check(Connection connection, String sql, String what, String... keys) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < keys.length; i++) {
                statement.setString(i + 1, keys[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    throw new IllegalArgumentException(what + " was not found in the company.");
                }
            }
        }
    }

    /** Inserts the values (blank ones as NULL) and returns the record number made. */
    private static int insert(Connection connection, String sql, String... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                return keys.getInt(1);
            }
        }
    }

    /** The text of the descendant at the path (names joined by "/"); null when it is missing or blank. */
    private static String text(Element element, String path) {
        for (String name : path.split("/")) {
            NodeList children = element.getElementsByTagName(name);
            if (children.getLength() == 0) {
                return null;
            }
            element = (Element) children.item(0);
        }
        String text = element.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }
}
