/*
 * Builds one shared OSS client, using the static endpoint and a credential provider that asks the
 * subclass for a federation token. The client is cached in a static field, so the endpoint is read
 * only when the client is first built; changing endpoint afterwards does not affect a client that
 * already exists.
 */
package cn.garmevio.storage;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public abstract class AbsAliyunBase {
    /**
     * Static, so every subclass instance shares one client.
     */
    public static OSSClient client;
    /**
     * OSS host; AliyunStorage replaces it with the "endpoint" of the upload token reply.
     */
    public static String endpoint = cn.garmevio.apiManage.APIConfig.host("oss-cn-shenzhen.aliyuncs.com");

    /**
     * Synchronized so that concurrent callers on the same instance cannot each build a client.
     */
    public synchronized OSSClient getClient(Context context){
        if(client == null){
            ClientConfiguration conf = new ClientConfiguration();
            // Both timeouts are 120000 ms, which is 120 seconds.
            conf.setConnectionTimeout(120000);
            conf.setSocketTimeout(120000);
            // With the server setting the endpoint is that host, addressed directly.
            if (!android.text.TextUtils.isEmpty(cn.garmevio.apiManage.APIConfig.serverBaseUrl)) conf.setIpWithHeader(android.net.Uri.parse(endpoint).getAuthority());
            // The application context is passed, so the client does not hold on to an activity.
            client = new OSSClient(context.getApplicationContext(), endpoint,
                    new OSSFederationCredentialProvider() {
                        @Override
                        public OSSFederationToken getFederationToken() {
                            return getFederationToken2();
                        }
                    }, conf);
        }

        return client;
    }


    /**
     * Called every time the SDK asks the provider for credentials.
     */
    protected abstract OSSFederationToken getFederationToken2();

}
