/*
 * Serves sign-off records and loads the employees who signed them. The request selects only id,
 * signer id, timestamp and time zone. Lookups by sign-off id return the signer name or the
 * sign-off time, or null when the id is not found. Import is not supported.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.SignOff;
import com.galleto.interfaces.file.parse.Parser;
import com.galleto.interfaces.file.parse.SignOffParser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;

public class SignOffDataManager
        extends DataManager<SignOff>
{
    private static volatile SignOffDataManager instance = null;

    private SignOffDataManager()
    {
    }

    public static SignOffDataManager getInstance()
    {
        if (instance == null)
        {
            synchronized (SignOffDataManager.class)
            {
                //DCL
                if(instance == null)
                {
                    instance = new SignOffDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public String getDataServiceRequestString() { return DataEndpoint.SIGN_OFF.getEndpoint()
            + "$select=id,signedBy_id,signOffTimeStamp,signOffTimeZone"; }

    @Override
    public String getEntityType()
    {
        return null;
    }

    @Override
    public boolean disableFullLoading()
    {
        return true;
    }

    @Override
    public void loadAssociatedEntities(ArrayList<SignOff> signOffs, boolean forceReload)
            throws IOException
    {
        HashSet<String> employeeIds = new HashSet<>();
        // Unlike NoteDataManager, the list is not null-checked and must be non-null. Blank signer
        // ids are skipped and duplicates collapse before the single employee load.
        for (SignOff signOff: signOffs)
        {
            if (signOff.getSignedBy_id() != null && !signOff.getSignedBy_id().trim().isEmpty())
            {
                employeeIds.add(signOff.getSignedBy_id());
            }
        }

        if (employeeIds.size() > 0)
        {
            EmployeeDataManager
                    .getInstance()
                    .loadDataByFieldValues(ByField.ID, employeeIds, forceReload);
        }
    }

    @Override
    public Parser<SignOff> getParser(ArrayList<SignOff> signOffs) { return new SignOffParser(signOffs); }

    public ArrayList<SignOff> getSignOffList(LocalDateTime from, LocalDateTime to)
            throws IOException
    {
        // Filters on the signOffTimeStamp field and reads each record's time through its zoned
        // timestamp getter.
        return getList(from, to,"signOffTimeStamp", signOff -> signOff.getSignOffTimestampAsZonedDateTime());
    }

    public String getEmployeeName(String signOffId) throws IOException
    {
        // Returns null when no sign-off has this id; otherwise it returns whatever the record's
        // getEmployeeName gives.
        SignOff signOff = getDataByFieldValue(ByField.ID, signOffId);
        if (signOff != null)
        {
            return signOff.getEmployeeName();
        }
        return null;
    }

    public ZonedDateTime getSignOffDate(String signOffId) throws IOException
    {
        // Same lookup as getEmployeeName, returning the timestamp as a ZonedDateTime, or null for
        // an unknown id.
        SignOff signOff = getDataByFieldValue(ByField.ID, signOffId);
        if (signOff != null)
        {
            return signOff.getSignOffTimestampAsZonedDateTime();
        }
        return null;
    }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues)
    {
        throw new UnsupportedOperationException();
    }

}
