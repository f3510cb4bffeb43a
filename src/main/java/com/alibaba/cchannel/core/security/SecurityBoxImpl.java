/*
 * Implements SecurityBox on top of the SecurityGuardManager components, routing encryption,
 * signing and key-value storage through them. The constructor fetches the five components once,
 * and most other methods delegate to one of them, rethrowing SecException as an unchecked
 * exception. The payload seed key is generated locally and saved under the alias "seed_key".
 * encryptPayload and decryptPayload use it only through that alias. getEncryptedSeedKey sends it
 * out RSA-encrypted with the key parsed by setPublicKey. getDeviceID falls back to an asynchronous
 * DeviceSecuritySDK init and blocks on a one-slot queue that TokenInitListener fills.
 */
package com.alibaba.cchannel.core.security;

import android.content.Context;
import android.util.Log;

import com.alibaba.cchannel.CloudChannelConstants;
import com.alibaba.cchannel.Platform;
import com.alibaba.cchannel.security.encryption.SecurityBox;
import com.alibaba.cchannel.security.encryption.SeedKeyCodec;
import com.alibaba.cchannel.utils.TypeSupport;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alibaba.wireless.security.open.statickeyencrypt.IStaticKeyEncryptComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;
import com.taobao.dp.DeviceSecuritySDK;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SecurityBoxImpl implements SecurityBox {
	private Platform platform;
	private final String sceneTag;
	private Context context;
	private final IDynamicDataStoreComponent dynamicStore;
	private final IStaticDataStoreComponent staticStore;
	private final IStaticKeyEncryptComponent keyEncrypt;
	private final ISecureSignatureComponent signature;
	private final IUMIDComponent umid;
	/**
	 * Assigned only by setPublicKey; read by encryptWithRSA and getEncryptedSeedKey.
	 */
	private PublicKey publicKey;
	/**
	 * Despite the name this caches the raw generated seed key bytes; the RSA-encrypted form is
	 * computed anew on each getEncryptedSeedKey call.
	 */
	private byte[] encryptedSeedKey;

	public SecurityBoxImpl(Context context, Platform platform, String sceneTag) {
		this.platform = platform;
		this.sceneTag = sceneTag;
		this.context = context;
		try {
			// The component fields are final, so a failure to fetch any of them aborts
			// construction with a RuntimeException.
			SecurityGuardManager sgm = SecurityGuardManager.getInstance(context);
			dynamicStore = sgm.getDynamicDataStoreComp();
			staticStore = sgm.getStaticDataStoreComp();
			keyEncrypt = sgm.getStaticKeyEncryptComp();
			signature = sgm.getSecureSignatureComp();
			umid = sgm.getUMIDComp();
		} catch (SecException cause) {
			throw new RuntimeException("SecurityGuardManager init failed!", cause);
		}

	}

	/**
	 * Appends each name directly followed by its value, in ascending key order with no separators;
	 * for example {b=2, a=1} gives "a1b2". A null value is appended as the text "null".
	 */
	private static String sortedParams(Map<String, String> params) {
		StringBuilder paramStr = new StringBuilder();
		List<String> paramList = new ArrayList<String>(params.keySet());
		Collections.sort(paramList);
		for (String name : paramList) {
			paramStr.append(name).append(params.get(name));
		}
		return paramStr.toString();
	}

	/**
	 * The empty string that TokenInitListener queues on failure fails this length check, as does
	 * any token not exactly 32 characters long.
	 */
	private static boolean isValidToken(String token) {
		return token != null && token.length() == 32;
	}

	/**
	 * The 16 bytes come from SecureRandom, and the mask clears the top bit of each, so 0xF3
	 * becomes 0x73.
	 */
	private static byte[] generateSeedKey() {
		Random random = new SecureRandom();
		byte[] aesKey = new byte[16];
		random.nextBytes(aesKey);
		// keep every byte within 0..127
		for (int i = 0; i < aesKey.length; i++) {
			aesKey[i] &= 0x7f;
		}
		return aesKey;
	}

	@Override
	public final byte[] decryptPayload(byte[] bytes) {
		try {
			Log.i("CCP:SecurityBox", new StringBuilder("bytes:").append(bytes == null ? null : bytes.length)
					.toString());
			// Decrypts with the secret that getEncryptedSeedKey saved under "seed_key", passing
			// the same argument 16 as encryptPayload so the two calls pair up.
			return keyEncrypt.decrypt(16, "seed_key", bytes);
		} catch (SecException cause) {
			// The message embeds the whole input through Arrays.toString, so a large payload
			// yields a long message.
			throw new IllegalStateException(new StringBuilder().append(cause.getMessage()).append(",ErrorCode:")
					.append(cause.getErrorCode()).append(",SEED_KEY:seed_key,bytes:")
					.append(bytes != null ? Arrays.toString(bytes) : null).toString(), cause);
		}
	}

	/**
	 * On the client, payloads are decrypted only with the stored seed key, so this overload and
	 * decryptWithRSA always throw.
	 */
	@Override
	public final byte[] decryptPayload(byte[] bytes, String seedKey) {
		throw new UnsupportedOperationException("method unsupported at client side.");
	}

	@Override
	public final byte[] decryptWithRSA(byte[] bytes) {
		throw new UnsupportedOperationException("method unsupported at client side.");
	}

	@Override
	public final byte[] encryptPayload(byte[] bytes) {
		try {
			return keyEncrypt.encrypt(16, "seed_key", bytes);
		} catch (SecException cause) {
			throw new IllegalStateException(cause);
		}
	}

	@Override
	public final byte[] encryptWithRSA(byte[] bytes) {
		try {
			// Uses the key parsed by setPublicKey. Any exception from the codec surfaces as
			// IllegalStateException.
			return SeedKeyCodec.rsaEncrypt(bytes, publicKey);
		} catch (Exception cause) {
			throw new IllegalStateException(cause);
		}
	}

	/**
	 * The component receives INPUT, plus SEEDKEY only for TAOBAO, which defaults to the alias
	 * "seed_key" when seedKey is null. requestType is 0 for TAOBAO and 3 otherwise. The second
	 * signRequest argument is sceneTag unless it is null or empty, in which case it is
	 * ENV.getPictureSuffix(); getAppKey and getDeviceID use the same rule.
	 */
	@Override
	public final String generateSign(String params, String seedKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("INPUT", params);
		if (Platform.TAOBAO.equals(platform)) {
			map.put("SEEDKEY", seedKey == null ? "seed_key" : seedKey);
		}
		SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
		// Called outside the try, so a SecException inside getAppKey arrives already wrapped by
		// that method.
		paramContext.appKey = getAppKey();

		paramContext.paramMap = map;
		try {
			paramContext.requestType = Platform.TAOBAO.equals(platform) ? 0 : 3;
			return signature
					.signRequest(
							paramContext,
							(sceneTag == null || sceneTag.equals("")) ? CloudChannelConstants.ENV
									.getPictureSuffix() : sceneTag);
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
	}

	@Override
	public final String generateSign(Map<String, String> params, String seedKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("INPUT", sortedParams(params));
		if (Platform.TAOBAO.equals(platform)) {
			map.put("SEEDKEY", seedKey == null ? "seed_key" : seedKey);
		}
		SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
		paramContext.appKey = getAppKey();
		paramContext.paramMap = map;
		try {
			paramContext.requestType = Platform.TAOBAO.equals(platform) ? 0 : 3;
			return signature
					.signRequest(
							paramContext,
							(sceneTag == null || sceneTag.equals("")) ? CloudChannelConstants.ENV
									.getPictureSuffix() : sceneTag);
		} catch (SecException cause) {
			throw new IllegalStateException("security error code:" + cause.getErrorCode(), cause);
		}
	}

	@Override
	public final String generateTempSeedKey(String saveKey) {
		// The key is saved under the caller's alias rather than "seed_key", so the payload key is
		// left untouched. Nothing is cached in fields, and only the SeedKeyCodec encoding is
		// returned.
		byte[] seedKey = generateSeedKey();
		try {
			keyEncrypt.saveSecret(saveKey, seedKey);
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
		return SeedKeyCodec.encode(seedKey);
	}

	@Override
	public final int getAppID() {
		try {
			// Reads the value written by storeAppID.
			return dynamicStore.getInt("app_id");
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
	}

	@Override
	public final String getAppKey() {
		String appKey;
		try {
			// Always takes the key at index 0 for the chosen scene tag.
			appKey = staticStore.getAppKeyByIndex(0,
					(sceneTag == null || sceneTag.equals("")) ? CloudChannelConstants.ENV
							.getPictureSuffix() : sceneTag);
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
		return appKey;
	}

	@Override
	public final String getDeviceID(boolean forceRefresh) {
		String securityToken = null;
		try {
			securityToken = umid.getSecurityToken();
		} catch (SecException cause) {
			Log.e("CCP:SecurityBox", "fail to getSecurityToken", cause);
		}

		if (!isValidToken(securityToken)) {
			if (Log.isLoggable("CCP:SecurityBox", Log.INFO)) {
				Log.i("CCP:SecurityBox", "securityToken:" + securityToken
						+ " from securityBox is illegal and fetch new one by network!");
			}
			try {
				// One slot is enough because each listener callback adds exactly one value.
				BlockingQueue<String> tokenQueue = new ArrayBlockingQueue<String>(1);
				DeviceSecuritySDK.getInstance(context).initAsync(
						getAppKey(),
						(sceneTag == null || sceneTag.equals("")) ? CloudChannelConstants.ENV
								.getPictureSuffix() : sceneTag, CloudChannelConstants.ENV.getSecurityBoxEnv(), null,
						new TokenInitListener(this, tokenQueue));
				// poll returns null if no callback arrives within 15 seconds. A later callback
				// still adds to this queue, but nothing reads it anymore.
				securityToken = tokenQueue.poll(15, TimeUnit.SECONDS);
				// Rejects both the empty string queued on failure and tokens of the wrong length.
				if (!isValidToken(securityToken)) {
					securityToken = null;
				}
			} catch (Exception cause) {
				// Failures here, including an interrupt during poll, are logged and not thrown.
				Log.e("CCP:SecurityBox", "fail to init securityToken!", cause);
			}
		}
		return securityToken;
	}

	@Override
	public final byte[] getEncryptedSeedKey(boolean forceRefresh) {
		try {
			// For CCP, a new key replaces the cached one when forceRefresh is set or nothing is
			// cached yet, and it overwrites the stored secret.
			if (platform == Platform.CCP) {
				if (forceRefresh || encryptedSeedKey == null) {
					encryptedSeedKey = generateSeedKey();
					keyEncrypt.saveSecret("seed_key", encryptedSeedKey);
				}

			} else {
				// Other platforms regenerate when the stored secret is missing or this instance
				// has no cached key. For example, a fresh instance regenerates even though a
				// secret is already saved, because the cache starts null.
				if (!keyEncrypt.isSecretExist("seed_key") || encryptedSeedKey == null) {
					encryptedSeedKey = generateSeedKey();
					keyEncrypt.saveSecret("seed_key", encryptedSeedKey);
				}
			}
			// The same raw key saved under "seed_key" is what gets encrypted, so the server and
			// decryptPayload share one key.
			return SeedKeyCodec.rsaEncrypt(encryptedSeedKey, publicKey);
		} catch (Exception cause) {
			throw new IllegalStateException(cause);
		}
	}

	@Override
	public final int getPlatformId() {
		return platform.code();
	}

	@Override
	public final String getSID() {
		try {
			// Reads the value written by storeSID.
			return dynamicStore.getString("sid");
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
	}

	@Override
	public final <T> T readCustomState(String key, Class<T> clazz) {
		// Uses the same "custom_" key prefix as storeCustomState. The result is null, not an
		// exception, when TypeSupport rejects clazz or none of the five type checks matches.
		T value = null;
		if (TypeSupport.isSupported(clazz)) {
			String className = clazz.getName();
			try {
				if (TypeSupport.isString(className)) {
					value = clazz.cast(dynamicStore.getString("custom_" + key));
				} else if (TypeSupport.isBoolean(className)) {
					value = clazz.cast(dynamicStore.getBoolean("custom_" + key));
				} else if (TypeSupport.isInteger(className)) {
					value = clazz.cast(dynamicStore.getInt("custom_" + key));
				} else if (TypeSupport.isLong(className)) {
					value = clazz.cast(dynamicStore.getLong("custom_" + key));
				} else if (TypeSupport.isFloat(className)) {
					value = clazz.cast(dynamicStore.getFloat("custom_" + key));
				}
			} catch (SecException cause) {
				throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
			}
		}
		return value;
	}

	@Override
	public final void setPublicKey(String publicKey) {
		try {
			// The string must hold an X.509 certificate that CertificateFactory can parse. It is
			// converted with the platform default charset, and only the certificate's public key
			// is kept.
			ByteArrayInputStream bs = new ByteArrayInputStream(publicKey.getBytes());
			X509Certificate publicCert;
			publicCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bs);
			this.publicKey = publicCert.getPublicKey();
			byte[] pk = this.publicKey.getEncoded();
			// The encoded key is also saved under "public_key", though nothing in this class reads
			// it back.
			keyEncrypt.saveSecret("public_key", pk);
		} catch (Exception cause) {
			throw new RuntimeException(cause);
		}
	}

	@Override
	public final void storeAppID(int appID) {
		try {
			dynamicStore.putInt("app_id", appID);
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void storeCustomState(String key, Object value) {
		// A null value is ignored, so passing null cannot clear a stored entry.
		if (value != null) {
			@SuppressWarnings("rawtypes")
			Class clazz = value.getClass();
			String className = clazz.getName();
			if (TypeSupport.isSupported(clazz)) {
				try {
					if (TypeSupport.isString(className)) {
						dynamicStore.putString("custom_" + key, (String) value);
					} else if (TypeSupport.isBoolean(className)) {
						dynamicStore.putBoolean("custom_" + key, (Boolean) value);
					} else if (TypeSupport.isInteger(className)) {
						dynamicStore.putInt("custom_" + key, (Integer) value);
					} else if (TypeSupport.isLong(className)) {
						dynamicStore.putLong("custom_" + key, (Long) value);
					} else if (TypeSupport.isFloat(className)) {
						dynamicStore.putFloat("custom_" + key, (Float) value);
					} else {
						// Reached only if TypeSupport accepts a class that none of the five checks
						// matches.
						throw new IllegalArgumentException("'" + className + "' is not support.");
					}
				} catch (SecException cause) {
					throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
				}
			} else {
				throw new IllegalArgumentException("'" + className + "' is not support.");
			}
		}
	}

	@Override
	public final void storeSID(String sid) {
		try {
			// Read back by getSID.
			dynamicStore.putString("sid", sid);
		} catch (SecException cause) {
			throw new IllegalStateException(cause.getMessage() + ",ErrorCode:" + cause.getErrorCode(), cause);
		}
	}
}
