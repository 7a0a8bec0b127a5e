/*
 * Tracks connected clients by id and enforces the demo and connection limits taken from the
 * license data held by a LicenseHandler. A client must connect before the other per-client calls,
 * because testUserAuth accepts only ids present in the map. Module operations are forwarded to the
 * handler's modules after that check. Idle or surplus clients are removed by
 * autoDisconnectExpiredClients, removeOldLastClients and validateLicense. Change notifications run
 * on new threads.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.BaseModule;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.config.LicConfigData;
import com.ellerel.license.service.type.ClientSessionData;
import com.ellerel.license.service.type.LicenseChanges;
import com.ellerel.license.service.type.LicenseData;
import com.ellerel.license.util.CommonUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseClient {
    private static final Logger log = LoggerFactory.getLogger(LicenseClient.class);
    /**
     * Maps each client id to its session data. The map's size is the connection count that connect
     * and removeOldLastClients compare with the license maximum.
     */
    private final ConcurrentHashMap<String, ClientSessionData> clients =
            new ConcurrentHashMap<String, ClientSessionData>();
    private LicenseHandler licHandler;
    /**
     * A null callback disables the notifications fired from this class.
     */
    private LicenseChanges changeCallback;


    public LicenseClient(LicConfigData licConfigData, LicenseChanges changeCallback) {
        this.changeCallback = changeCallback;
        licHandler = new LicenseHandler(licConfigData, changeCallback);
    }

    /**
     * Unlike loadLicenseData, this variant swallows a LicenseException and logs it at trace level
     * only.
     */
    public void load(){
        try {
            licHandler.loadLicenseData();
        }catch (LicenseException e){
            log.trace("Fails to load license data", e);
        }
    }

    public LicenseHandler getLicHandler(){
        return licHandler;
    }

    public void loadLicenseData() {
        licHandler.loadLicenseData();
    }
    /**
     * Updates both this class and the handler, so notifications from either use the same callback.
     */
    public void setChangeCallback(LicenseChanges changeCallback) {
        this.changeCallback = changeCallback;
        this.licHandler.setChangeCallback(changeCallback);
    }

    public void onLicenseUpdate(){
        if (changeCallback != null){
            // Runs on a new thread, so the caller is not blocked and an exception thrown by the
            // callback does not reach it.
            new Thread(()-> changeCallback.onLicenseUpdate()).start();
        }
    }

    public void onClientUpdated(String clientId){
        if (changeCallback != null){
            new Thread(()-> changeCallback.onClientUpdated(clientId)).start();
        }
    }

    public void connect(String clientId) {
        // The handler review runs before the id check, on every call.
        licHandler.reviewAllowToConnect();
        testClientId(clientId);
        // A known id only refreshes its timestamp and skips all limit checks.
        if (clients.containsKey(clientId)){
            clients.get(clientId).updateTime();
            return;
        }
        var alreadyConnected = clients.size();
        var data = getData();
        // In demo mode only one client may be connected, so any second id is rejected.
        if (data.isDemo() && alreadyConnected > 0){
            log.error("License is DEMO and one user already connected");
            throw new LicenseException("License is DEMO and 1 user already connected. Please wait few minutes and try again");
        }
        // With a maximum of 3, two connected clients let a third in (2 + 1 = 3), while three
        // connected clients give 4 > 3, so the new id is rejected.
        if (!licHandler.isUnlimitedMaxConnections() && !clients.containsKey(clientId) && alreadyConnected + 1 > data.getMaxConnection()){
            log.error("Already connected users:{}", alreadyConnected);
            throw new LicenseException("License connections "+alreadyConnected+" exceeded.\nPlease wait few minutes and try again");
        }
        ClientSessionData client = new ClientSessionData();
        clients.put(clientId, client);
        log.info("Connected client:{}, {}", clientId, client);
        onClientUpdated(clientId);
    }

    public boolean isConnected(String clientId){
        // The guard is needed because ConcurrentHashMap.containsKey throws on a null key; null or
        // empty ids return false instead.
        return clientId != null && !clientId.isEmpty() && clients.containsKey(clientId);
    }

    private static void testClientId(String clientId){
        if (clientId == null || clientId.isEmpty()) {
            throw new LicenseException("Empty client Id");
        }
    }

    public void testUserAuth(String clientId){
        testClientId(clientId);
        if (!isConnected(clientId)){
            throw new LicenseException("Not authenticated");
        }
    }

    /**
     * No auth check here, so callers must validate the id; the module links are dropped along with
     * the session.
     */
    private void disconnectLocal(String clientId) {
        var client = clients.get(clientId);
        clients.remove(clientId);
        disconnectModules (clientId);
        log.info("Disconnected clientId:{}, {}", clientId, client);
        onClientUpdated(clientId);
    }

    /**
     * Disconnects a client.
     *
     * @param clientId the clientId of user.
     */
    public void disconnect(String clientId) {
        testUserAuth(clientId);
        disconnectLocal(clientId);
    }

    /**
     * Disconnects all clients.
     */
    public void disconnect() {
        if (!clients.isEmpty()){
            log.info("Disconnected {} clients", clients.size());
            // The ConcurrentHashMap key iterator tolerates the removals made by disconnectLocal,
            // so no ConcurrentModificationException is raised.
            for(var clientId : clients.keySet()) {
                disconnectLocal(clientId);
            }
        }
    }

    /**
     * Refresh clientId.
     *
     * @param clientId the clientId of user.
     */
    public void refreshClient(String clientId) {
        // testUserAuth throws for unknown ids before the session is fetched.
        testUserAuth(clientId);
        var client = clients.get(clientId);
        client.updateTime();
        log.debug("Updated clientId:{}, {}", clientId, client);
    }

    public void autoDisconnectExpiredClients(int expire){
        var it = clients.entrySet().iterator();
        while (it.hasNext()){
            var item = it.next();
            var clientId = item.getKey();
            // For example, with expire 300 a client idle for exactly 300 seconds is removed; the
            // removal goes through the iterator.
            if (item.getValue().getSpentSecondsFromLastUpdate() >= expire){
                it.remove();
                log.info("Auto disconnect clientId:{}, {}", clientId, item.getValue());
                onClientUpdated(clientId);
                disconnectModules (clientId);
            }
        }
    }

    public void refreshModules(String clientId) {
        licHandler.getModules().refresh(clientId);
    }

    public void disconnectModules(String clientId) {
        licHandler.getModules().disconnect(clientId);
    }

    /**
     * Test if license max connections not exceed.
     */
    public void removeOldLastClients(){
        // With unlimited connections nothing is trimmed. When demo is not allowed, every client is
        // dropped. Otherwise only the excess over the maximum is removed.
        if (licHandler.isUnlimitedMaxConnections()){
            return;
        }
        if (!licHandler.isAllowDemoLicense()) {
            disconnect();
            return;
        }
        long maxUsers = getData().getMaxConnection();
        if (clients.size() <= maxUsers) { // not exceeded yet
            return;
        }
        // Each id returned as removed gets an update notification and has its modules
        // disconnected.
        var removedClientIds = CommonUtils.removeLatestClients(clients, maxUsers);
        if (!removedClientIds.isEmpty()){
            for(var id : removedClientIds){
                log.info("Force remove client {}", id);
                onClientUpdated(id);
                disconnectModules(id);
            }
        }
    }

    public LicenseData getData(){
        return licHandler.getData();
    }

    public LicenseModules getModules(){
        return licHandler.getModules();
    }

    public List<BaseModuleData> getModules(String clientId) {
        testUserAuth(clientId);
        return getModules().getDataCopy();
    }

    public BaseModuleData getModule(int id, String clientId) {
        testUserAuth(clientId);
        var mod = getModules().getModuleItem(id);
        return mod.getDataCopy();
    }

    public void connectModule(int id, String clientId) {
        // Refreshing the client also performs the auth check and marks the session active.
        refreshClient(clientId);
        getModules().connect(id, clientId);
    }

    public boolean moduleIsConnected(int id, String clientId) {
        testUserAuth(clientId);
        return getModules().isConnected(id, clientId);
    }

    public boolean hasModule(int id, String clientId) {
        testUserAuth(clientId);
        return  hasModule(id);
    }

    public boolean hasModule(int id) {
        return getModules().hasModule(id);
    }

    public void disconnectModule(int id, String clientId) {
        testUserAuth(clientId);
        getModules().disconnect(id, clientId);
    }

    public void refreshModule(int id, String clientId) {
        testUserAuth(clientId);
        getModules().refresh(id, clientId);
    }

    public void informAndForbid(String message) {
        // Clears the demo allowance that removeOldLastClients checks before the error message is
        // sent.
        licHandler.setAllowDemoLicense(false);
        LicenseRequest.sendErrorMessage(message, licHandler.getData(), licHandler.getLicBasic());
    }

    public void validateLicense() {
        try {
            log.debug("License run validation");
            licHandler.validateLicenseData();
        }catch (LicenseException e){
            log.trace("Ignore license validation error", e);
            removeOldLastClients();
        }
        onLicenseUpdate();
    }

    public int getActiveConnections() {
        return clients.size();
    }
}
