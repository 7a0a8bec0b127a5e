/*
 * Enforces a connection limit for a licensed module by tracking client sessions by client id.
 * setModuleData reads the maximum connection count and the valid-to and update-to dates from the
 * license entry. When all three checks pass, it starts a background thread that evicts idle
 * clients and trims sessions if the limit changed; otherwise every client is disconnected. connect
 * repeats the checks before admitting a client, refresh keeps a session alive, and each removal is
 * reported through onModuleClientsUpdated.
 */
package com.ellerel.license.modules;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.config.Module3dConfigData;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.modules.types.Module3dData;
import com.ellerel.license.service.type.ClientSessionData;
import com.ellerel.license.util.CommonUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module3d extends BaseModule {
    private static final Logger log = LoggerFactory.getLogger(Module3d.class);

    /**
     * Sessions keyed by client id, read and changed both by calling threads and by the refresh
     * thread.
     */
    private final ConcurrentHashMap<String, ClientSessionData> clients = new ConcurrentHashMap<>();
    private Module3dData moduleData;
    private Thread refreshThread;


    public Module3d() {
    }

    public Module3d(int id, String name) {
        super(id, name);
    }

    private void initModuleData() {
        if (moduleData == null) {
            moduleData = new Module3dData(getId(), getName());
        }
    }

    /**
     * The new count is compared with the stored one before it is saved, so trimming happens only
     * when the limit changes. A default count of 0 fails validConnections and disconnects all
     * clients. Null data disconnects every client and leaves the previous count and dates in
     * place.
     */
    @Override
    public void setModuleData(Map moData) {
        super.setModuleData(moData);
        initModuleData();

        if (moData == null) {
            disconnect();
            return;
        }

        int count = CommonUtils.getMapInt(moData,"a",0);
        var countChanged = moduleData.getMaxConnection() != count;
        moduleData.setValidTo(CommonUtils.getMapString(moData,  "v", ""));
        moduleData.setUpdateTo(CommonUtils.getMapString(moData, "u", ""));
        moduleData.setMaxConnection(count);

        if (validConnections() && validValidTo() && validUpdateTo()) {
            setUnlimitedName();
            runRefresh();
            if(countChanged) {
                removeOldLastClients(moduleData.getMaxConnection());
            }
        } else {
            disconnect();
        }
    }

    @Override
    public BaseModuleData getDataCopy() {
        var data = new Module3dData(getId(), getName());
        if (moduleData != null) {
            data.setMaxConnection(moduleData.getMaxConnection());
            data.setUpdateTo(moduleData.getUpdateTo());
            data.setValidTo(moduleData.getValidTo());
            data.setConnected(clients.size());
            data.setMaxConnectionName(moduleData.getMaxConnectionName());
        }
        return data;
    }

    private boolean validConnections() {
        if (moduleData.getMaxConnection() <= 0) {
            log.error("Invalid license {} module max connection {}", getName(), moduleData.getMaxConnection());
            return false;
        }
        return true;
    }

    private boolean validValidTo() {
        if (CommonUtils.dateIsOlderThanNow(moduleData.getValidTo())) {
            log.error("Invalid license {} module valid to date {} - expired", getName(), moduleData.getValidTo());
            return false;
        }
        return true;
    }

    /**
     * Skipped when there is no config or its release date is empty; otherwise fails when the
     * license's update-to date is older than the configured release date.
     */
    private boolean validUpdateTo() {
        var cfg = (Module3dConfigData)getConfig();
        if(cfg != null && !cfg.getReleaseDate().isEmpty()) {
            if (CommonUtils.date1IsOlderThenDate2(moduleData.getUpdateTo(), cfg.getReleaseDate())) {
                log.error("Invalid license {} module update to date {} - requires older version", getName(), moduleData.getUpdateTo());
                return false;
            }
        }
        return true;
    }

    @Override
    public void connect(String clientId) {
        // The three license checks run on every call and before the connected check, so an expired
        // license also rejects clients that are already connected.
        if (!validConnections()) {
            log.error("{} module invalid max connection count", getName());
            throw new LicenseException(getName() + " module invalid max connection count");
        }

        if (!validValidTo()) {
            log.error("{} module expired", getName());
            throw new LicenseException(getName() + " module expired");
        }

        if(!validUpdateTo()) {
            log.error("Please update your license to use {} module for newest version", getName());
            throw new LicenseException("Please update your license to use " + getName() + " module for newest version");
        }

        // An already connected client returns here without its session time being updated; refresh
        // does that.
        if (connected(clientId)) {
            return;
        }

        int maxConn = moduleData.getMaxConnection();
        // Example: with a limit of 5 and 5 sessions, 5 + 1 > 5 rejects the sixth client, while
        // with 4 sessions it is admitted. A limit of 65535 or more skips this check.
        if (!isUnlimited() && clients.size() + 1 > maxConn) {
            log.error("{} module already connected users:{}", getName(), maxConn);
            throw new LicenseException("License " + getName() + " module connections " + maxConn + " exceeded.\nPlease wait few minutes and try again");
        }

        if (!connected(clientId)) {
            var client = new ClientSessionData();
            clients.put(clientId, client);
            log.debug("Client {} connected {} module", clientId, getName());
        } else {
            var client = clients.get(clientId);
            client.updateTime();
            log.debug("Update {} module for client {}, {}", getName(), clientId, client);
        }
        super.connect(clientId);
    }

    private boolean isUnlimited() {
        return moduleData.getMaxConnection() >= 65535;
    }

    /**
     * Uses the same 65535 threshold as isUnlimited, so the displayed limit matches what connect
     * enforces.
     */
    private void setUnlimitedName() {
        if (isUnlimited()) {
            moduleData.setMaxConnectionName("Unlimited");
        } else {
            moduleData.setMaxConnectionName(Integer.toString(moduleData.getMaxConnection()));
        }
    }

    @Override
    public boolean connected(String clientId) {
        return clients.containsKey(clientId);
    }

    /**
     * Only a known client is touched; an unknown id is ignored rather than connected.
     */
    @Override
    public void refresh(String clientId) {
        if (connected(clientId)) {
            var client = clients.get(clientId);
            client.updateTime();
            log.debug("Update {} module for client {}, {}", getName(), clientId, client);
        }
    }

    private void disconnectLocal(String clientId) {
        var client = clients.get(clientId);
        log.debug("Disconnect module {} for client {}, {}", getName(), clientId, client);
        clients.remove(clientId);
        onModuleClientsUpdated(clientId);
    }

    @Override
    public void disconnect(String clientId) {
        if (connected(clientId)) {
            disconnectLocal(clientId);
        }
    }

    /**
     * Removing during iteration of keySet is permitted on a ConcurrentHashMap, and each removed
     * client is reported separately.
     */
    @Override
    public void disconnect() {
        if (!clients.isEmpty()) {
            log.debug("Disconnected {} module clients {}", getName(), clients.size());
            for (var clientId : clients.keySet()) {
                disconnectLocal(clientId);
            }
        }
    }

    /**
     * Does nothing while the session count is within the limit. CommonUtils.removeLatestClients
     * decides which sessions go, and only the ids it returns are reported.
     */
    private void removeOldLastClients(int maxUsers) {
        if (clients.size() <= maxUsers) {
            return;
        }

        var removedClientIds = CommonUtils.removeLatestClients(clients, maxUsers);
        if (!removedClientIds.isEmpty()) {
            for (var id : removedClientIds) {
                log.info("Force remove {} module client {}", getName(), id);
                onModuleClientsUpdated(id);
            }
        }
    }

    /**
     * Skips starting when CommonUtils.activeThread reports the existing thread, and a non-positive
     * client expiry from the config disables eviction. Example: with an expiry of 60 seconds, the
     * thread wakes every 60 seconds and drops clients idle for 60 seconds or more, so an idle
     * client can stay for almost 120 seconds.
     */
    private void runRefresh() {
        if (CommonUtils.activeThread(refreshThread)) {
            return;
        }
        int expire = ((Module3dConfigData) getConfig()).getClientExpireInSeconds();
        if (expire <= 0) {
            return;
        }

        refreshThread = new Thread(() -> {
            log.info("License {} module refresh clients running", getName());
            while (!Thread.interrupted()) {
                // Multiplying by 1000L makes the product a long, so large expiries do not overflow
                // int; a false result from sleep ends the loop.
                if (!CommonUtils.sleep(expire * 1000L)) {
                    log.info("License {} module refresh clients interrupted", getName());
                    break;
                }

                var it = clients.entrySet().iterator();
                while(it.hasNext()) {
                    var item = it.next();
                    if (item.getValue().getSpentSecondsFromLastUpdate() >= expire) {
                        var clientId = item.getKey();
                        log.info("Auto disconnect {} module clientId:{}, {}", getName(), clientId, item.getValue());
                        it.remove();
                        onModuleClientsUpdated(clientId);
                    }
                }
            }
            log.info("License {} module refresh clients ended", getName());
        });

        refreshThread.start();
    }

    @Override
    public String toString() {
        if (moduleData != null) {
            return moduleData.toString();
        }
        return super.toString();
    }

    /**
     * Clients are disconnected and reported before the refresh thread is stopped.
     */
    @Override
    public void close() {
        disconnect();
        CommonUtils.stopThread(refreshThread);
    }
}
