/*
 * Runs the channel handshake over whatever client it is given. It first fetches the server
 * certificate, then sends a fresh encrypted seed key along with the device ID, app key and
 * platform id. It keeps the app ID and session ID the server returns in the security box. A stored
 * session short-cuts later runs unless force is set.
 */
package com.alibaba.cchannel;

import android.util.Base64;

import com.alibaba.cchannel.rpc.RPCServiceClient;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.security.encryption.SecurityBox;

import org.json.JSONObject;

/**
 * 初始化云通道: 取服务端证书, 把新的种子密钥用它加密后连同设备 ID 和 appKey 发给服务端,
 * 保存服务端分配的会话 ID 和 appId.
 */
public class CloudChannelInitializeProvider {

    private final SecurityBox securityBox;

    private final RPCServiceClient rpcClient;

    public CloudChannelInitializeProvider(SecurityBox securityBox, RPCServiceClient rpcClient) {
        this.securityBox = securityBox;
        this.rpcClient = rpcClient;
    }

    /**
     * @param force initialise even when a session id is stored.
     * @return the session id.
     */
    public String init(boolean force) {
        String sid = securityBox.getSID();
        // A null or empty stored session ID counts as uninitialised, so "" leads to a full
        // handshake.
        if (!force && sid != null && sid.length() > 0) {
            return sid;
        }
        try {
            // The certificate must be installed first, because getEncryptedSeedKey below encrypts
            // with that public key.
            securityBox.setPublicKey(rpcClient.call(new ServiceRequest("cert", new byte[0])).getData());
            JSONObject hello = new JSONObject();
            hello.put("deviceId", securityBox.getDeviceID(false));
            hello.put("appKey", securityBox.getAppKey());
            hello.put("platform", securityBox.getPlatformId());
            // Passing true asks for a new seed key on each handshake, and the RSA ciphertext
            // travels as unwrapped Base64 inside the JSON.
            hello.put("seedKey", Base64.encodeToString(securityBox.getEncryptedSeedKey(true), Base64.NO_WRAP));
            JSONObject session = new JSONObject(
                    rpcClient.call(new ServiceRequest("init", hello.toString().getBytes("UTF-8"))).getData());
            securityBox.storeAppID(session.getInt("appId"));
            securityBox.storeSID(session.getString("sid"));
            return session.getString("sid");
        } catch (Exception e) {
            // Any failure in these steps, from the network to a missing JSON field, surfaces as an
            // unchecked IllegalStateException carrying the cause.
            throw new IllegalStateException("fail to init cloud channel", e);
        }
    }
}
