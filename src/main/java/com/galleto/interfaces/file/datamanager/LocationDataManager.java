/*
 * Loads location records from the data service and pulls in the records they point to. For
 * imports, loadImportData gathers distinct external ids, parent external ids and codes from the
 * uploaded rows and loads the matching locations. It then asks the department, division and pay
 * group managers to load their records by name. After locations are loaded,
 * loadAssociatedEntitiesFiltered gathers the ids they reference and loads each kind through its
 * own singleton manager. Only after those loads does it build each location's colon-joined full
 * path and attach its address, since both steps read the records just loaded.
 */
package com.galleto.interfaces.file.datamanager;

import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.dto.Budget;
import com.galleto.interfaces.file.dto.Field;
import com.galleto.interfaces.file.dto.Location;
import com.galleto.interfaces.file.parse.LocationParser;
import com.galleto.interfaces.file.parse.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Predicate;

public class LocationDataManager
    extends DataManager<Location>
{
    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked first check also sees
     * a fully built manager.
     */
    private static volatile LocationDataManager instance = null;

    private LocationDataManager()
    {
    }

    public static LocationDataManager getInstance()
    {
        // Double-checked locking: the outer check skips the lock once the singleton exists, and
        // the inner check stops two threads that both passed the outer check from each creating
        // one.
        if (instance == null)
        {
            synchronized (LocationDataManager.class)
            {
                //DCL
                if(instance == null)
                {
                    instance = new LocationDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        // Clearing the reference makes the next getInstance call build a fresh manager; any caller
        // still holding the old one keeps using it.
        instance = null;
    }

    @Override
    public String getDataServiceRequestString()
    {
        // Asks for each location's budget and permittedTaskIds to be expanded inline, and includes
        // inactive and deleted locations in the results.
        return DataEndpoint.LOCATION.getEndpoint() +
               "$expand=budget,permittedTaskIds&includeInactiveData=true&includeDeletedData=true";
    }

    @Override
    public Parser<Location> getParser(ArrayList<Location> locationList) { return new LocationParser(locationList); }

    @Override
    public void loadImportData(ArrayList<Field> fieldList, ArrayList<String[]> fieldValues)
            throws IOException
    {
        HashSet<String> locationExternalIds = new HashSet<>();
        HashSet<String> locationCodes = new HashSet<>();
        HashSet<String> departmentNames = new HashSet<>();
        HashSet<String> divisionNames = new HashSet<>();
        HashSet<String> payGroupNames = new HashSet<>();

        for (String[] locationData: fieldValues)
        {
            // Rows whose column count differs from the field list are skipped whole, because index
            // i pairs each value with the field at the same position.
            if (locationData.length != fieldList.size()) continue;
            for (int i = 0; i < fieldList.size(); i++)
            {
                Field field = fieldList.get(i);
                // The external id and parent external id fields both feed the same set.
                if (field.getId().equals(LocationParser.EXTERNAL_ID_FIELD_ID) || field.getId().equals(LocationParser.PARENT_EXTERNAL_ID_FIELD_ID))
                {
                    String externalId = locationData[i];
                    // Null or whitespace-only cells are ignored, but kept values are not trimmed,
                    // so " A1" and "A1" count as two different entries.
                    if (externalId != null && !externalId.trim().isEmpty())
                    {
                        locationExternalIds.add(externalId);
                    }
                }
                else if (field.getId().equals(LocationParser.CODE_FIELD_ID))
                {
                    String code = locationData[i];
                    if (code != null && !code.trim().isEmpty())
                    {
                        locationCodes.add(code);
                    }
                }
                else if (field.getId().equals(LocationParser.DEPARTMENT_FIELD_ID))
                {
                    String department = locationData[i];
                    if (department != null && !department.trim().isEmpty())
                    {
                        departmentNames.add(department);
                    }
                }
                else if (field.getId().equals(LocationParser.DIVISION_FIELD_ID))
                {
                    String division = locationData[i];
                    if (division != null && !division.trim().isEmpty())
                    {
                        divisionNames.add(division);
                    }
                }
                else if (field.getId().equals(LocationParser.PAY_GROUP_FIELD_ID))
                {
                    String payGroup = locationData[i];
                    if (payGroup != null && !payGroup.trim().isEmpty())
                    {
                        payGroupNames.add(payGroup);
                    }
                }
            }
        }

        // Each lookup runs only when at least one value was found, and each passes false for
        // forceReload. A parent external id that also appears as its own row lands in the same
        // set, so it is requested once.
        if (locationExternalIds.size() > 0)
        {
            loadDataByFieldValues(ByField.EXTERNAL_ID, locationExternalIds, false);
        }
        if (locationCodes.size() > 0)
        {
            loadDataByFieldValues(ByField.CODE, locationCodes, false);
        }
        if (departmentNames.size() > 0)
        {
            // Departments, divisions and pay groups are matched by NAME here, whereas
            // loadAssociatedEntitiesFiltered resolves them by ID.
            DepartmentDataManager.getInstance().loadDataByFieldValues(ByField.NAME, departmentNames, false);
        }
        if (divisionNames.size() > 0)
        {
            DivisionDataManager.getInstance().loadDataByFieldValues(ByField.NAME, divisionNames, false);
        }
        if (payGroupNames.size() > 0)
        {
            PayGroupDataManager.getInstance().loadDataByFieldValues(ByField.NAME, payGroupNames, false);
        }
    }

    @Override
    public String getEntityType() { return "Location"; }

    @Override
    public void loadAssociatedEntities(ArrayList<Location> locationList, boolean forceReload) throws IOException
    {
        // Delegates with a null filter.
        loadAssociatedEntitiesFiltered(locationList, forceReload, null);
    }

    @Override
    public void loadAssociatedEntitiesFiltered(ArrayList<Location> locationList, boolean forceReload, Predicate<Location> removeIfFilter) throws IOException
    {
        HashSet<String> departmentIds = new HashSet<>();
        HashSet<String> divisionIds = new HashSet<>();
        HashSet<String> parentLocationIds = new HashSet<>();
        HashSet<String> payGroupIds = new HashSet<>();
        HashSet<String> addressIds = new HashSet<>();
        HashSet<String> taskIds = new HashSet<>();

        // Records every id seen so far; together with the removal below, it limits
        // parentLocationIds to parents that are not themselves in locationList. Example: for [A
        // with parent B, B with no parent], A adds B, then reaching B removes it, leaving nothing
        // to fetch. In the reverse order, B is already processed when A is reached, so B is never
        // added.
        HashSet<String> processedLocationIds = new HashSet<>();
        for (Location location: locationList)
        {
            String location_id = location.getId();
            processedLocationIds.add(location_id);
            if (parentLocationIds.contains(location_id))
            {
                parentLocationIds.remove(location_id);
            }

            if (Utils.notEmpty(location.getDepartment_id()))
            {
                departmentIds.add(location.getDepartment_id());
            }

            if (Utils.notEmpty(location.getDivision_id()))
            {
                divisionIds.add(location.getDivision_id());
            }

            String parent_id = location.getParent_id();
            if (Utils.notEmpty(parent_id) && !processedLocationIds.contains(parent_id))
            {
                parentLocationIds.add(parent_id);
            }

            if (Utils.notEmpty(location.getPayGroupId()))
            {
                payGroupIds.add(location.getPayGroupId());
            }

            if (Utils.notEmpty(location.getAddress_id()))
            {
                addressIds.add(location.getAddress_id());
            }

            // A null budget list is skipped; otherwise each non-empty budget task id is collected
            // for TaskDataManager.
            if (location.getBudgets() != null)
            {
                for (Budget budget: location.getBudgets())
                {
                    if (Utils.notEmpty(budget.getTask_id()))
                    {
                        taskIds.add(budget.getTask_id());
                    }
                }
            }
        }

        if (!departmentIds.isEmpty())
            DepartmentDataManager.getInstance().loadDataByFieldValues(ByField.ID, departmentIds, forceReload);
        if (!divisionIds.isEmpty())
            DivisionDataManager.getInstance().loadDataByFieldValues(ByField.ID, divisionIds, forceReload);
        // Only the parent-location load receives removeIfFilter; the other managers are called
        // without it.
        if (!parentLocationIds.isEmpty())
            loadDataByFieldValuesFiltered(ByField.ID, parentLocationIds, forceReload, removeIfFilter);
        if (!payGroupIds.isEmpty())
            PayGroupDataManager.getInstance().loadDataByFieldValues(ByField.ID, payGroupIds, forceReload);
        if (!addressIds.isEmpty())
            AddressDataManager.getInstance().loadDataByFieldValues(ByField.ID, addressIds, forceReload);
        if (!taskIds.isEmpty())
            TaskDataManager.getInstance().loadDataByFieldValues(ByField.ID, taskIds, forceReload);

        // Runs after every load above, because getFullPathName reads parents through this manager
        // and the address is read back from AddressDataManager; an address is set only for a
        // non-blank address id.
        for(Location location: locationList)
        {
            location.setFullName(getFullPathName(location));
            if (location.getAddress_id() != null && !location.getAddress_id().trim().isEmpty())
            {
                location.setAddress(AddressDataManager.getInstance().getDataByFieldValue(ByField.ID, location.getAddress_id()));
            }
        }
    }

    /**
     * Builds the path by recursing up the parent chain, with the root first and names joined by
     * ":". Example: Store 5, whose parent is East, whose parent is Region, gets Region:East:Store
     * 5. The walk stops at a location whose parent_id is null or whose parent is not found, so
     * that ancestor's name becomes the first segment.
     */
    private String getFullPathName(Location location)
            throws IOException
    {
        String fullPathName = location.getName();
        if (location.getParent_id() != null)
        {
            Location parent = getDataByFieldValue(ByField.ID, location.getParent_id());
            if (parent != null)
            {
                fullPathName = getFullPathName(parent) + ":" + fullPathName;
            }
        }
        return fullPathName;
    }
}
