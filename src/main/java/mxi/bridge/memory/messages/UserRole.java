/*
 * Holds one user role's rights as boolean flags. The main constructor records the role id and
 * whether the user is store-only. It then either turns on one flag for each recognised function id
 * in the supplied messages, or, when the role id equals SUPPORT_ROLE_ID, calls
 * setupSupportUserRights to turn on a fixed set instead. After construction the flags are read
 * through getters, and only the drill-down flag has a setter. The class is Serializable so a built
 * role can travel with the rest of the object tree.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

/**
 * User credential object for the purpose of passing user credential info through
 * the object tree.
 * 
 */
public class UserRole implements Serializable {
    /**
     * Fixed stream version for Java serialization; if this value changes, instances serialized
     * under the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5069978296493566584L;

    /**
     * Is this user a store user object or a central user object
     * 
     * false - is not Store User ( is a central user )
     * true  - is a store user
     * 
     */
    private boolean isStoreUserOnly;

    /**
     * Every right flag below starts false and becomes true only through the constructor's switch
     * or the support branch. Refresh levels follow the ids in rising order: id 1 sets level 1, id
     * 20 sets level 2 and id 40 sets level 3.
     */
    private boolean level1Refresh_Allow;
    private boolean level2Refresh_Allow;
    private boolean level3Refresh_Allow;
    /**
     * Connection check levels map to their ids in reverse: id 43 sets level 1, id 42 sets level 2
     * and id 41 sets level 3, so changing the switch needs care.
     */
    private boolean level1ConnectionCheck_Allow;
    private boolean level2ConnectionCheck_Allow;
    private boolean level3ConnectionCheck_Allow;
    /**
     * Store rights come from ids 60 to 66, but not in field order: 64 is delete, 65 is disable and
     * 66 is clear.
     */
    private boolean storeAdd_Allow;
    private boolean storeEdit_Allow;
    private boolean storeConnectionCheck_Allow;
    private boolean storeRefresh_Allow;
    private boolean storeClear_Allow;
    private boolean storeDelete_Allow;
    private boolean storeDisable_Allow;
    /**
     * Master rights come from ids 80 to 88, but not in field order: 86 is refresh, 87 is terminate
     * and 88 is clear.
     */
    private boolean masterAdd_Allow;
    private boolean masterEdit_Allow;
    private boolean masterAddNote_Allow;
    private boolean masterConnectionCheck_Allow;
    private boolean masterDelete_Allow;
    private boolean masterDisable_Allow;
    private boolean masterTerminate_Allow;
    private boolean masterRefresh_Allow;
    private boolean masterClear_Allow;
    /**
     * Client delete is granted by id 102, which is the only id in the switch between 88 and 120.
     */
    private boolean clientDelete_Allow;
    /**
     * System statistics flags come from ids 120 to 128, in the same order as these fields, from
     * the overall show flag at 120 to the absent flag at 128.
     */
    private boolean systemStats_Show;
    private boolean systemStatsNumSc_Allow;
    private boolean systemStatsScInSync_Allow;
    private boolean systemStatsScOutSync_Allow;
    private boolean systemStatsScAct_Show;
    private boolean systemStatsScTmdOut_Show;
    private boolean systemStatsScDisabled_Show;
    private boolean systemStats_OfflineSc_Show;
    private boolean systemStats_AbsentSc_Show;
    /**
     * Tab view flags come from ids 140 to 155, but not in field order: 141 is the comm job tab,
     * 142 the error management tab and 143 the SDM tab.
     */
    private boolean tabScaleNetworkView_Show;
    private boolean tabSDM_Show;
    private boolean tabScaleNetworkViewSearch_Show;
    private boolean tabScaleNetworkViewSorting_Show;
    private boolean tabScaleNetworkViewConnector1_Show;
    private boolean tabScaleNetworkViewConnector2_Show;
    private boolean tabScaleNetworkViewConnectorBoth_Show;
    /**
     * The three connector default flags are set only by ids 149, 150 and 151;
     * setupSupportUserRights leaves them false, so the support role reports no connector default.
     */
    private boolean tabScaleNetworkViewConnector1_Default;
    private boolean tabScaleNetworkViewConnector2_Default;
    private boolean tabScaleNetworkViewConnectorBoth_Default;
    private boolean tabScaleNetworkView_ConnectionCheckResults_Show;
    private boolean tabScaleNetworkView_SynchronisationStatus_Show;
    /**
     * Console jobs is id 153 and drill-down is id 155; drill-down is the one flag that
     * setTabCommJobView_DrillDown_Show can change after construction.
     */
    private boolean tabCommJobView_Show;
    private boolean tabCommJobView_ConsoleJobs_Show;
    private boolean tabCommJobView_DrillDown_Show;
    private boolean tabErrMgmtView_Show;
    /**
     * Configuration management is id 160, the only id between 155 and 180.
     */
    private boolean configurationManagement_Allow;
    /**
     * Error management sub-view flags come from ids 180 to 183 in field order: offline, scale
     * errors, data errors, then timed out.
     */
    private boolean tabErrMgmtView_OffLineSc_Show;
    private boolean tabErrMgmtView_ScErrors_Show;
    private boolean tabErrMgmtView_DataErrors_Show;
    private boolean tabErrMgmtView_TimedOut_Show;
    /**
     * Ids 200 to 203 map in field order to detailed view, log properties, logging edit and
     * in-store price edit; the asset management tab is id 204.
     */
    private boolean connectionCheck_DetailedView;
    private boolean tabLogProperties_Show;
    private boolean editLoggingAndDebug_Allow;
    private boolean editInStorePrice_Allow;
    /**
     * The four PDE flags come from ids 1000 to 1003; setupSupportUserRights does not set them, so
     * the support role leaves them false.
     */
    private boolean pdeAccess_Allow;
    private boolean pdeProductEditing_Allow;
    private boolean pdeMediaEditing_Allow;
    private boolean pdeAdministrator;
    private boolean tabAssetManagementView_Show;
    /**
     * Estate resync is id 1004 and report generation is id 1005; unlike the PDE flags, the support
     * branch sets both of them.
     */
    private boolean estateReSync_Allow;
    private boolean generateReports_Allow;
    /**
     * The constructor compares the role id against this value; on a match it ignores the function
     * list and grants the fixed support set.
     */
    public static final long SUPPORT_ROLE_ID = 999999;
    /**
     * Role id, stored as given in both constructor branches; it stays 0 after the no-arg
     * constructor.
     */
    private long id;

    /**
     * Leaves every flag false, the id 0 and isStoreUserOnly false, so a role built this way grants
     * no right.
     */
    public UserRole() {
    }

    /**
     * The id and store flag are assigned before the branch, so both paths keep them. In the
     * support branch the array is never read. In the other branch a null array throws
     * NullPointerException, and an empty array leaves every right false. For example, ids {1, 42,
     * 999} set level1Refresh_Allow and level2ConnectionCheck_Allow, while 999 matches no case and
     * is ignored.
     */
    public UserRole(UserFunctionInRoleMsg[] userFunctionInRoleMsgs, long userRoleId, boolean isStoreUserOnly/*i.e. user at store*/) {
        this.isStoreUserOnly = isStoreUserOnly;
        this.id = userRoleId;
        if (userRoleId != SUPPORT_ROLE_ID) {
            // Each function id granted to the role switches on the matching right
            for (UserFunctionInRoleMsg u : userFunctionInRoleMsgs) {
                // The switch works on an int, so the id is cast first. An id with no case falls
                // out of the switch without effect, and a repeated id just sets the same flag true
                // again. Nothing here ever clears a flag.
                switch ((int) u.getFunctionId()) {
                    case 1:
                        this.level1Refresh_Allow = true;
                        break;
                    case 20:
                        this.level2Refresh_Allow = true;
                        break;
                    case 40:
                        this.level3Refresh_Allow = true;
                        break;
                    case 43:
                        this.level1ConnectionCheck_Allow = true;
                        break;
                    case 42:
                        this.level2ConnectionCheck_Allow = true;
                        break;
                    case 41:
                        this.level3ConnectionCheck_Allow = true;
                        break;
                    case 60:
                        this.storeAdd_Allow = true;
                        break;
                    case 61:
                        this.storeEdit_Allow = true;
                        break;
                    case 62:
                        this.storeConnectionCheck_Allow = true;
                        break;
                    case 63:
                        this.storeRefresh_Allow = true;
                        break;
                    case 64:
                        this.storeDelete_Allow = true;
                        break;
                    case 65:
                        this.storeDisable_Allow = true;
                        break;
                    case 66:
                        this.storeClear_Allow = true;
                        break;
                    case 80:
                        this.masterAdd_Allow = true;
                        break;
                    case 81:
                        this.masterEdit_Allow = true;
                        break;
                    case 82:
                        this.masterAddNote_Allow = true;
                        break;
                    case 83:
                        this.masterConnectionCheck_Allow = true;
                        break;
                    case 84:
                        this.masterDelete_Allow = true;
                        break;
                    case 85:
                        this.masterDisable_Allow = true;
                        break;
                    case 86:
                        this.masterRefresh_Allow = true;
                        break;
                    case 87:
                        this.masterTerminate_Allow = true;
                        break;
                    case 88:
                        this.masterClear_Allow = true;
                        break;
                    case 102:
                        this.clientDelete_Allow = true;
                        break;
                    case 120:
                        this.systemStats_Show = true;
                        break;
                    case 121:
                        this.systemStatsNumSc_Allow = true;
                        break;
                    case 122:
                        this.systemStatsScInSync_Allow = true;
                        break;
                    case 123:
                        this.systemStatsScOutSync_Allow = true;
                        break;
                    case 124:
                        this.systemStatsScAct_Show = true;
                        break;
                    case 125:
                        this.systemStatsScTmdOut_Show = true;
                        break;
                    case 126:
                        this.systemStatsScDisabled_Show = true;
                        break;
                    case 127:
                        this.systemStats_OfflineSc_Show = true;
                        break;
                    case 128:
                        this.systemStats_AbsentSc_Show = true;
                        break;
                    case 140:
                        this.tabScaleNetworkView_Show = true;
                        break;
                    case 141:
                        this.tabCommJobView_Show = true;
                        break;
                    case 142:
                        this.tabErrMgmtView_Show = true;
                        break;
                    case 143:
                        this.tabSDM_Show = true;
                        break;
                    case 144:
                        this.tabScaleNetworkViewSearch_Show = true;
                        break;
                    case 145:
                        this.tabScaleNetworkViewSorting_Show = true;
                        break;
                    case 146:
                        this.tabScaleNetworkViewConnector1_Show = true;
                        break;
                    case 147:
                        this.tabScaleNetworkViewConnector2_Show = true;
                        break;
                    case 148:
                        this.tabScaleNetworkViewConnectorBoth_Show = true;
                        break;
                    case 149:
                        this.tabScaleNetworkViewConnector1_Default = true;
                        break;
                    case 150:
                        this.tabScaleNetworkViewConnector2_Default = true;
                        break;
                    case 151:
                        this.tabScaleNetworkViewConnectorBoth_Default = true;
                        break;
                    case 152:
                        this.tabScaleNetworkView_ConnectionCheckResults_Show = true;
                        break;
                    case 153:
                        this.tabCommJobView_ConsoleJobs_Show = true;
                        break;
                    case 154:
                        this.tabScaleNetworkView_SynchronisationStatus_Show = true;
                        break;
                    case 155:
                        this.tabCommJobView_DrillDown_Show = true;
                        break;
                    case 160:
                        this.configurationManagement_Allow = true;
                        break;
                    case 180:
                        this.tabErrMgmtView_OffLineSc_Show = true;
                        break;
                    case 181:
                        this.tabErrMgmtView_ScErrors_Show = true;
                        break;
                    case 182:
                        this.tabErrMgmtView_DataErrors_Show = true;
                        break;
                    case 183:
                        this.tabErrMgmtView_TimedOut_Show = true;
                        break;
                    case 200:
                        this.connectionCheck_DetailedView = true;
                        break;
                    case 201:
                        this.tabLogProperties_Show = true;
                        break;
                    case 202:
                        this.editLoggingAndDebug_Allow = true;
                        break;
                    case 203:
                        this.editInStorePrice_Allow = true;
                        break;
                    case 1000:
                        this.pdeAccess_Allow = true;
                        break;
                    case 1001:
                        this.pdeProductEditing_Allow = true;
                        break;
                    case 1002:
                        this.pdeMediaEditing_Allow = true;
                        break;
                    case 1003:
                        this.pdeAdministrator = true;
                        break;
                    // This case sits after the 1003 case, but a switch matches by value, so its
                    // position does not change the result.
                    case 204:
                        this.tabAssetManagementView_Show = true;
                        break;
                    case 1004:
                        this.estateReSync_Allow = true;
                        break;
                    case 1005:
                        this.generateReports_Allow = true;
                        break;
                }
            }
        } else /*This is the support role*/ {
            // The function list is skipped entirely here, so any ids passed with the support role
            // id are neither read nor checked.
            setupSupportUserRights();
        }
    }

    /**
     * Sets every right flag true except the four PDE flags and the three connector default flags.
     * It only sets flags and never clears them, and it leaves id and isStoreUserOnly as the
     * constructor assigned them.
     */
    private void setupSupportUserRights() {
        this.level1Refresh_Allow = true;
        this.level2Refresh_Allow = true;
        this.level3Refresh_Allow = true;
        this.level1ConnectionCheck_Allow = true;
        this.level2ConnectionCheck_Allow = true;
        this.level3ConnectionCheck_Allow = true;
        this.storeAdd_Allow = true;
        this.storeEdit_Allow = true;
        this.storeConnectionCheck_Allow = true;
        this.storeRefresh_Allow = true;
        this.storeClear_Allow = true;
        this.storeDelete_Allow = true;
        this.storeDisable_Allow = true;
        this.masterAdd_Allow = true;
        this.masterEdit_Allow = true;
        this.masterAddNote_Allow = true;
        this.masterConnectionCheck_Allow = true;
        this.masterDelete_Allow = true;
        this.masterDisable_Allow = true;
        this.masterTerminate_Allow = true;
        this.masterRefresh_Allow = true;
        this.masterClear_Allow = true;
        this.clientDelete_Allow = true;
        this.systemStats_Show = true;
        this.systemStatsNumSc_Allow = true;
        this.systemStatsScInSync_Allow = true;
        this.systemStatsScOutSync_Allow = true;
        this.systemStatsScAct_Show = true;
        this.systemStatsScTmdOut_Show = true;
        this.systemStatsScDisabled_Show = true;
        this.systemStats_OfflineSc_Show = true;
        this.systemStats_AbsentSc_Show = true;
        this.tabScaleNetworkView_Show = true;
        this.tabCommJobView_Show = true;
        this.tabCommJobView_ConsoleJobs_Show = true;
        this.tabErrMgmtView_Show = true;
        this.tabScaleNetworkView_ConnectionCheckResults_Show = true;
        this.tabScaleNetworkView_SynchronisationStatus_Show = true;
        this.tabSDM_Show = true;
        this.tabScaleNetworkViewSearch_Show = true;
        this.tabScaleNetworkViewSorting_Show = true;
        this.tabScaleNetworkViewConnector1_Show = true;
        this.tabScaleNetworkViewConnector2_Show = true;
        this.tabScaleNetworkViewConnectorBoth_Show = true;
        this.configurationManagement_Allow = true;
        this.tabErrMgmtView_OffLineSc_Show = true;
        this.tabErrMgmtView_ScErrors_Show = true;
        this.tabErrMgmtView_DataErrors_Show = true;
        this.tabErrMgmtView_TimedOut_Show = true;
        this.connectionCheck_DetailedView = true;
        this.tabCommJobView_DrillDown_Show = true;
        this.tabLogProperties_Show = true;
        this.editLoggingAndDebug_Allow = true;
        this.editInStorePrice_Allow = true;
        this.tabAssetManagementView_Show = true;
        this.estateReSync_Allow = true;
        this.generateReports_Allow = true;
    }

    /**
     * Each getter below returns the flag as derived at construction, so false means the function
     * id was not granted and the role was not the support role.
     */
    public boolean getLevel1Refresh_Allow() {
        return level1Refresh_Allow;
    }

    public boolean getLevel2Refresh_Allow() {
        return level2Refresh_Allow;
    }

    public boolean getLevel3Refresh_Allow() {
        return level3Refresh_Allow;
    }

    public boolean getLevel1ConnectionCheck_Allow() {
        return level1ConnectionCheck_Allow;
    }

    public boolean getLevel2ConnectionCheck_Allow() {
        return level2ConnectionCheck_Allow;
    }

    public boolean getLevel3ConnectionCheck_Allow() {
        return level3ConnectionCheck_Allow;
    }

    /**
     * Store getters report rights from ids 60 to 66, or from the support role.
     */
    public boolean getStoreAdd_Allow() {
        return storeAdd_Allow;
    }

    public boolean getStoreEdit_Allow() {
        return storeEdit_Allow;
    }

    public boolean getStoreConnectionCheck_Allow() {
        return storeConnectionCheck_Allow;
    }

    public boolean getStoreRefresh_Allow() {
        return storeRefresh_Allow;
    }

    public boolean getStoreClear_Allow() {
        return storeClear_Allow;
    }

    public boolean getStoreDelete_Allow() {
        return storeDelete_Allow;
    }

    public boolean getStoreDisable_Allow() {
        return storeDisable_Allow;
    }

    /**
     * Master getters report rights from ids 80 to 88, or from the support role.
     */
    public boolean getMasterAdd_Allow() {
        return masterAdd_Allow;
    }

    public boolean getMasterEdit_Allow() {
        return masterEdit_Allow;
    }

    public boolean getMasterAddNote_Allow() {
        return masterAddNote_Allow;
    }

    public boolean getMasterConnectionCheck_Allow() {
        return masterConnectionCheck_Allow;
    }

    public boolean getMasterDelete_Allow() {
        return masterDelete_Allow;
    }

    public boolean getMasterDisable_Allow() {
        return masterDisable_Allow;
    }

    public boolean getMasterTerminate_Allow() {
        return masterTerminate_Allow;
    }

    public boolean getMasterRefresh_Allow() {
        return masterRefresh_Allow;
    }

    public boolean getMasterClear_Allow() {
        return masterClear_Allow;
    }

    /**
     * True when id 102 was granted or the role is the support role.
     */
    public boolean getClientDelete_Allow() {
        return clientDelete_Allow;
    }

    /**
     * System statistics getters report flags from ids 120 to 128, or from the support role.
     */
    public boolean getSystemStats_Show() {
        return systemStats_Show;
    }

    public boolean getSystemStatsNumSc_Allow() {
        return systemStatsNumSc_Allow;
    }

    public boolean getSystemStatsScInSync_Allow() {
        return systemStatsScInSync_Allow;
    }

    public boolean getSystemStatsScOutSync_Allow() {
        return systemStatsScOutSync_Allow;
    }

    public boolean getSystemStatsScAct_Show() {
        return systemStatsScAct_Show;
    }

    public boolean getSystemStatsScTmdOut_Show() {
        return systemStatsScTmdOut_Show;
    }

    public boolean getSystemStatsScDisabled_Show() {
        return systemStatsScDisabled_Show;
    }

    public boolean getSystemStats_OfflineSc_Show() {
        return systemStats_OfflineSc_Show;
    }

    public boolean getSystemStats_AbsentSc_Show() {
        return systemStats_AbsentSc_Show;
    }

    /**
     * True when id 140 was granted or the role is the support role.
     */
    public boolean getTabScaleNetworkView_Show() {
        return tabScaleNetworkView_Show;
    }

    public boolean getTabCommJobView_Show() {
        return tabCommJobView_Show;
    }

    public boolean getTabErrMgmtView_Show() {
        return tabErrMgmtView_Show;
    }

    public boolean getTabCommJobView_ConsoleJobs_Show() {
        return tabCommJobView_ConsoleJobs_Show;
    }

    public boolean getTabCommJobView_DrillDown_Show() {
        return tabCommJobView_DrillDown_Show;
    }

    /**
     * Overwrites the drill-down flag either way, so it can withdraw a right set by id 155 or by
     * the support role, or grant one that neither set.
     */
    public void setTabCommJobView_DrillDown_Show(boolean show) {
        this.tabCommJobView_DrillDown_Show = show;
    }

    /**
     * Taken straight from the constructor argument: true marks a store user and false a central
     * user. The no-arg constructor leaves it false.
     */
    public boolean getIsStoreUserOnly() {
        return this.isStoreUserOnly;
    }

    public boolean getTabSDM_Show() {
        return tabSDM_Show;
    }

    public boolean getTabScaleNetworkViewSearch_Show() {
        return tabScaleNetworkViewSearch_Show;
    }

    /**
     * True when id 160 was granted or the role is the support role.
     */
    public boolean getConfigurationManagement_Allow() {
        return configurationManagement_Allow;
    }

    /**
     * Error management sub-view getters report flags from ids 180 to 183, or from the support
     * role.
     */
    public boolean getTabErrMgmtView_OffLineSc_Show() {
        return tabErrMgmtView_OffLineSc_Show;
    }

    public boolean getTabErrMgmtView_ScErrors_Show() {
        return tabErrMgmtView_ScErrors_Show;
    }

    public boolean getTabErrMgmtView_DataErrors_Show() {
        return tabErrMgmtView_DataErrors_Show;
    }

    public boolean getTabErrMgmtView_TimedOut_Show() {
        return tabErrMgmtView_TimedOut_Show;
    }

    public boolean getTabScaleNetworkView_ConnectionCheckResults_Show() {
        return tabScaleNetworkView_ConnectionCheckResults_Show;
    }

    /**
     * Reports the flag set by id 154 or by the support role.
     */
    public boolean gettabScaleNetworkView_SynchronisationStatus_Show() {
        return tabScaleNetworkView_SynchronisationStatus_Show;
    }

    public boolean getTabScaleNetworkViewSorting_Show() {
        return tabScaleNetworkViewSorting_Show;
    }

    /**
     * Connector show getters report ids 146 to 148, which the support role also sets.
     */
    public boolean getTabScaleNetworkViewConnector1_Show() {
        return tabScaleNetworkViewConnector1_Show;
    }

    public boolean getTabScaleNetworkViewConnector2_Show() {
        return tabScaleNetworkViewConnector2_Show;
    }

    public boolean getTabScaleNetworkViewConnectorBoth_Show() {
        return tabScaleNetworkViewConnectorBoth_Show;
    }

    /**
     * True only when id 149 was granted, because the support role leaves the connector defaults
     * false.
     */
    public boolean getTabScaleNetworkViewConnector1_Default() {
        return tabScaleNetworkViewConnector1_Default;
    }

    /**
     * True only when id 150 was granted; the support role leaves this false.
     */
    public boolean getTabScaleNetworkViewConnector2_Default() {
        return tabScaleNetworkViewConnector2_Default;
    }

    /**
     * True only when id 151 was granted; the support role leaves this false.
     */
    public boolean getTabScaleNetworkViewConnectorBoth_Default() {
        return tabScaleNetworkViewConnectorBoth_Default;
    }

    /**
     * True when id 200 was granted or the role is the support role.
     */
    public boolean getConnectionCheck_DetailedView() {
        return connectionCheck_DetailedView;
    }

    public boolean getTabLogProperties_Show() {
        return tabLogProperties_Show;
    }

    public boolean getEditLoggingAndDebug_Allow() {
        return editLoggingAndDebug_Allow;
    }

    public boolean getEditInStorePrice_Allow() {
        return editInStorePrice_Allow;
    }

    /**
     * True when id 204 was granted or the role is the support role.
     */
    public boolean getTabAssetManagementView_Show() {
        return tabAssetManagementView_Show;
    }

    /**
     * Equals SUPPORT_ROLE_ID exactly when the constructor took the support branch, and 0 after the
     * no-arg constructor.
     */
    public long getId() {
        return id;
    }

    /**
     * True when id 1004 was granted or the role is the support role.
     */
    public boolean getEstateReSync_Allow() {
        return estateReSync_Allow;
    }

    /**
     * True when id 1005 was granted or the role is the support role.
     */
    public boolean getGenerateReports_Allow() {
        return generateReports_Allow;
    }
}
