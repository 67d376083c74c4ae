/*
 * Sends single HTTPS GET, POST and PUT requests and reduces each outcome to a plain result: the
 * body text for GET and the status code for POST and PUT. Each call builds a fresh HttpClient,
 * with an SSL context from the SSL utility and a credentials provider, and closes both response
 * and client before returning. When the instance was created with SSO enabled, every request first
 * configures the SSO client and fetches the system account token. That token then serves as the
 * client credentials and as an Authorization header; without SSO a fixed user name is the
 * credential and no Authorization header is sent. Errors are logged and turned into a fallback
 * value rather than thrown.
 */
package com.jaltatia.zephyr.services.psconnector.rest;

import com.jaltatia.asm.datamgr.DMFactory;
import com.jaltatia.asm.datamgr.DMUtilities;
import com.jaltatia.asm.datamgr.objectapi.SIPEntity;
import com.jaltatia.collaboration.ssl.util.SSLUtilityException;
import com.jaltatia.collaboration.ssl.util.SSLUtilityFactory;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.ems.mgmt.quantum.Configurator;
import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.quantum.SsoToken;
import com.jaltatia.ems.mgmt.smgr.client.common.http.Base64;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.ProviderFactory;
import com.jaltatia.zephyr.platform.dal.api.ServiceUtil;
import com.jaltatia.zephyr.platform.dm.ZephyrDM;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class BaseWsClient {

    private static final String ACCEPT_HEADER_NAME = "Accept";
    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    private static final String AUTHORIZATION = "Authorization";
    private static final String USER_NAME = "system";
    private static final Logger LOGGER = Logger.getLogger(BaseWsClient.class);
    /**
     * Fixed at creation, it decides for every request whether an SSO token is fetched.
     */
    private final boolean useSso;

    private BaseWsClient(boolean useSso) {
        this.useSso = useSso;
    }

    /**
     * Returns a new instance on each call, and since an instance holds only this flag it can serve
     * any number of requests.
     */
    public static BaseWsClient getClient(boolean useSSO) {
        return new BaseWsClient(useSSO);
    }

    /**
     * Returns the response body as text whatever the status code, because the status is only
     * logged. Any exception, including a failure to get the token or the SSL context, gives an
     * empty string instead.
     */
    public String sendGetRequest(final String url,
                                 final String contentType,
                                 final String mediaType) {

        CloseableHttpClient httpClient = null;
        try {
            final SsoToken ssoToken = useSso ? getDefaultSsoToken() : null;
            httpClient = getHttpClient(ssoToken);
            final HttpGet httpGet = new HttpGet(url);
            addMandatoryHeaders(httpGet, contentType, mediaType, ssoToken);
            final CloseableHttpResponse response = httpClient.execute(httpGet);
            final HttpEntity entity = response.getEntity();
            try {
                // toString reads the whole body and consume then finishes the content stream, so
                // the connection can be released before the response is closed.
                final String contentStr = EntityUtils.toString(entity);
                EntityUtils.consume(entity);
                logResponse("GET " + url, response.getStatusLine(), contentStr);
                return contentStr;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LOGGER.error("sendGetRequest() Failed with request " + url, e);
            return "";
        } finally {
            // closeQuietly accepts the null client that is left when building the client failed.
            IOUtils.closeQuietly(httpClient);
        }
    }

    /**
     * A null or blank content type or media type is left out, so a GET with both set to null sends
     * neither header. setHeader replaces any earlier value, while the Authorization header is
     * added.
     */
    private void addMandatoryHeaders(final HttpRequestBase request,
                                     final String contentType,
                                     final String mediaType,
                                     final SsoToken ssoToken) {
        if (!StringUtils.isBlank(contentType)) {
            request.setHeader(CONTENT_TYPE_HEADER_NAME, contentType);
        }

        if (!StringUtils.isBlank(mediaType)) {
            request.setHeader(ACCEPT_HEADER_NAME, mediaType);
        }
        if (ssoToken != null) {
            request.addHeader(AUTHORIZATION, getAuthorizationHeaderValue(ssoToken));
        }
    }

    /**
     * Returns the HTTP status code of the POST, or 500 on failure, through the shared helper.
     */
    public int sendPostRequest(final HttpEntity requestEntity,
                               final String url,
                               final String contentType,
                               final String mediaType) {
        final HttpPost httpPost = new HttpPost(url);

        return sendPostOrPutRequest(httpPost, requestEntity, url, contentType, mediaType);
    }

    /**
     * POST and PUT share this helper. It returns the response status code, or 500 when the status
     * line is missing or any exception occurs, so a transport failure reaches the caller as a
     * server error. The body is read only so it can be logged.
     */
    private int sendPostOrPutRequest(final HttpEntityEnclosingRequestBase httpRequest,
                                     final HttpEntity requestEntity,
                                     final String requestUrl,
                                     final String contentType,
                                     final String mediaType) {
        CloseableHttpClient httpClient = null;
        try {
            final SsoToken ssoToken = useSso ? getDefaultSsoToken() : null;
            httpClient = getHttpClient(ssoToken);
            addMandatoryHeaders(httpRequest, contentType, mediaType, ssoToken);
            httpRequest.setEntity(requestEntity);

            final CloseableHttpResponse response = httpClient.execute(httpRequest);
            final HttpEntity entity = response.getEntity();
            try {
                final String contentStr = EntityUtils.toString(entity);
                EntityUtils.consume(entity);
                // The verb label comes from the request type, and any request that is not an
                // HttpPost is logged as PUT.
                final String putOrPostStr = (httpRequest instanceof HttpPost) ? "POST " : "PUT ";
                logResponse(putOrPostStr + requestUrl, response.getStatusLine(), contentStr);
                return response.getStatusLine() == null ? Response.Status.INTERNAL_SERVER_ERROR.getStatusCode() : response.getStatusLine().getStatusCode();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LOGGER.error("sendPostRequest() Failed with request " + requestUrl, e);
            return Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
        } finally {
            IOUtils.closeQuietly(httpClient);
        }
    }

    public int sendPutRequest(final HttpEntity requestEntity,
                             final String url,
                             final String contentType,
                             final String mediaType) {
        final HttpPut httpPut = new HttpPut(url);
        return sendPostOrPutRequest(httpPut, requestEntity, url, contentType, mediaType);
    }

    /**
     * The credentials apply to any host and any port. With a token, the principal name and the
     * token id act as user and password, and without one the fixed user name is used. A failure to
     * build the SSL context surfaces as SSLUtilityException, which the callers catch.
     */
    private CloseableHttpClient getHttpClient(final SsoToken ssoToken) throws SSLUtilityException {
        final CredentialsProvider credsProvider = new BasicCredentialsProvider();

        final UsernamePasswordCredentials creds = (ssoToken == null) ?
                        new UsernamePasswordCredentials(USER_NAME, "") :
                        new UsernamePasswordCredentials(ssoToken.getPrincipal().toString(), ssoToken.getSsoTokenId());
        credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);
        final SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(SSLUtilityFactory.createSSLContext());

        return HttpClients.custom().setSSLSocketFactory(sslSocketFactory).setDefaultCredentialsProvider(credsProvider).build();
    }

    /**
     * Configures the SSO client again before every token lookup, then asks the session manager
     * provider for the system account context.
     */
    private SsoToken getDefaultSsoToken() {
        setupEdpSsoConfig();
        final SessionManager sessionManager = (SessionManager) ProviderFactory.getInstance().getProvider(SessionManager.class, "sessionManager");
        return sessionManager.getSystemAccountContext();
    }

    /**
     * Fills the token map for the SSO configurator from the host name resolved from
     * DMUtilities.getSMGRIpAddr(), this node's SIP entity address, and the service name and
     * version. If the host lookup fails, the error is only logged and configureSsoClient is not
     * called.
     */
    private void setupEdpSsoConfig() {
        final Map<String, String> tokens = new HashMap<>();

        try {
            tokens.put("", InetAddress.getByName(DMUtilities.getSMGRIpAddr()).getCanonicalHostName());
            final SIPEntity entity = DMFactory.getInstance().getDataMgr(ZephyrDM.class).getMySIPEntity();
            final String entityIp = entity.getFqdnoripaddr();
            tokens.put("", entityIp);
            tokens.put("<ServiceName>", ServiceUtil.getServiceDescriptor().getName());
            tokens.put("<ServiceVersion>", ServiceUtil.getServiceDescriptor().getVersion());

            Configurator.getInstance().configureSsoClient(tokens);
        } catch (UnknownHostException e) {
            LOGGER.error("setupEdpSsoConfig() failed ", e);
        }
    }

    /**
     * Encodes the principal and the token id with Base64 under the "basic" scheme, and getBytes
     * uses the platform default charset.
     */
    private static String getAuthorizationHeaderValue(SsoToken currToken) {
        return "basic " + Base64.encode((currToken.getPrincipal().toString() + "" + currToken.getSsoTokenId()).getBytes());
    }

    /**
     * Only status 200 is logged as success, and any other code, such as 201, is logged at error
     * level. The response body is logged only when finer logging is on.
     */
    private void logResponse(final String request, final StatusLine statusLine, final String responseContent) {
        final String method = "logResponse() ";
        if (statusLine == null) {
            LOGGER.warn(method + "received an empty status line, request was " + request);
            return;
        }

        if (statusLine.getStatusCode() == Response.Status.OK.getStatusCode()) {
            if (LOGGER.isFineEnabled()) {
                LOGGER.fine(method + "Request was successful " + request);
            }
        } else {
            LOGGER.error(method + "failed with error " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase() +
                    ". Request was " + request);
        }

        if (LOGGER.isFinerEnabled()) {
            LOGGER.finer(method + "response content: " + responseContent);
        }
    }
}
