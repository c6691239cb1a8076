package com.galleto.interfaces.file.dto;

import com.amazonaws.auth.BasicSessionCredentials;
import com.galleto.enums.DataEndpoint;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.xpressmax.client.WorkMaxManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * The temporary S3 credentials the data service hands out for the company's media: the bucket
 * and the identity folder its objects are kept under. Loaded when first asked for; a failed load
 * is printed and leaves the previous values.
 */
public class AwsS3Credentials {

	private static volatile AwsS3Credentials instance = null;

	private String accessKeyId;
	private String secretAccessKey;
	private String sessionToken;
	private String bucket;
	private String identity;

	private AwsS3Credentials() {}

	/**
	 * Double-checked locking. The volatile field makes sure other threads see the instance only
	 * after it is fully set.
	 */
	public static AwsS3Credentials getInstance() {
		if (instance == null) {
			synchronized (AwsS3Credentials.class) {
				if (instance == null) {
					// Loaded before it is published to instance, so no caller ever gets an
					// instance that has not yet been loaded.
					AwsS3Credentials credentials = new AwsS3Credentials();
					credentials.loadCredentials();
					instance = credentials;
				}
			}
		}
		return instance;
	}

	public synchronized void loadCredentials() {
		try {
			JsonArray jsonArray = JsonParser.parseString(WorkMaxManager.getInstance().get(DataEndpoint.AWS_S3_CREDENTIALS.getEndpoint())).getAsJsonArray();
			// An empty array leaves every field as it was, which is null on the first load.
			if (jsonArray.size() > 0) {
				// Gson builds a throwaway instance. Only its values are copied, so callers keep
				// holding the same singleton.
				AwsS3Credentials loaded = WorkMaxDataManager.createGson().fromJson(jsonArray.get(0), AwsS3Credentials.class);
				this.accessKeyId = loaded.accessKeyId;
				this.secretAccessKey = loaded.secretAccessKey;
				this.sessionToken = loaded.sessionToken;
				this.bucket = loaded.bucket;
				this.identity = loaded.identity;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with loadCredentials, so the key, secret and token all come from the same load.
	 */
	public synchronized BasicSessionCredentials getBasicSessionCredentials() {
		return new BasicSessionCredentials(this.accessKeyId, this.secretAccessKey, this.sessionToken);
	}

	public String getBucket() {
		return this.bucket;
	}

	public String getIdentity() {
		return this.identity;
	}
}
