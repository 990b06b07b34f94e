/*
 * Holds the settings of an OAuth authorization as a mutable bean: URLs, client credentials,
 * tokens, JWT and certificate options, proxy and firewall values, and parameter tables.
 * fromConnectionParams builds an instance by reading named connection parameters and
 * prefix-filtered parameter groups; the authorization code then reads and updates it through the
 * accessors. Most string setters turn null into an empty string, and the table setters turn null
 * into a new empty Hashtable. Others, such as the proxy, firewall, redirect and custom message
 * setters, store the argument unchanged, so their getters can return null.
 */
package CyriRex;

import java.util.Hashtable;

public class OAuthSettings {
   private String accessTokenUrl = "";
   private String requestTokenUrl = "";
   private String authorizeUrl = "";
   private String verifier = "";
   private String verifierParamName = "";
   /**
    * Defaults to OAuth 1.0. setVersion restores this value when given null, and
    * getVerifierParamName depends on it.
    */
   private String version = "1.0";
   private String user = "";
   private String password = "";
   private String scope = "";
   private String clientId = "";
   private String clientSecret = "";
   private String loginUrl = "";
   private String token = "";
   private String tokenSecret = "";
   private String tokenValue = null;
   private boolean useJwt = false;
   private boolean useJwtCertStore = false;
   private boolean reusable = true;
   private boolean addedSessionTimeout = false;
   private String otherOptions = "";
   private String refreshToken = "";
   private String jwtIssuer = "";
   private String jwtSubject = "";
   /**
    * Numeric code written by setJwtCertStoreType or setJwtCertStoreTypeCode; it stays 0 unless one
    * of them is called.
    */
   private int jwtCertStoreTypeCode = 0;
   private String jwtCertStore = "";
   private String jwtCertStorePassword = "";
   private String jwtCertSubject = "";
   private String jwtSignatureKey = "";
   private String jwtSignatureAlgorithm = "";
   /**
    * Only changed through setFirewallPort. fromConnectionParams fills firewallPortText instead and
    * leaves this number at its default.
    */
   private int firewallPort = 3600;
   private long expiresAt = 0L;
   /**
    * Set by setSignatureMethod: 0 for HMAC-SHA1, 1 for RSA-SHA1, 2 for PLAINTEXT and 3 for
    * HMAC-SHA256. The default 0 matches HMAC-SHA1.
    */
   private int signatureMethodCode = 0;
   private String redirectUri = "";
   private int verbosityLevel = 1;
   private boolean hideRequestFromLogfile = false;
   private String postData = "";
   private String grantType = "";
   /**
    * Login parameter table. fromConnectionParams installs the table it is given, and
    * applyCallbackParams may add a state entry to it.
    */
   private Hashtable loginParams = new Hashtable();
   private Hashtable queryParams = new Hashtable();
   /**
    * Receives the JWT extra header name/value pairs collected in fromConnectionParams.
    */
   private Hashtable headerParams = new Hashtable();
   private Hashtable postDataParams = new Hashtable();
   private Hashtable cookieParams = new Hashtable();
   /**
    * Receives the JWT extra claim name/value pairs collected in fromConnectionParams.
    */
   private Hashtable extraParams = new Hashtable();
   private String state = "";
   /**
    * Default result messages. The custom variants are separate fields that start empty and accept
    * null.
    */
   private String successMessage = "OAuth Authorization Successful!";
   private String failMessage = "OAuth Authorization Failed!";
   private String customSuccessMessage = "";
   private String customFailMessage = "";
   private String loginHint = "";
   private String errorRedirect = "";
   private int logLevel = -1;
   private ConnectionParams connectionParams;
   private String firewallServer;
   private String firewallType;
   private String firewallUser;
   private String firewallPassword;
   private String authAlias = "";
   /**
    * Separate from useJwt: setUseJwt and setUseJwtFlag write different fields, and
    * fromConnectionParams sets only useJwt.
    */
   private boolean useJwtFlag = false;
   private String accessToken = "";
   private String clientKeyPath = "";
   private String clientCertPath = "";
   /**
    * Default 120, the same fallback fromConnectionParams uses for webservertimeout.
    */
   private int webServerTimeout = 120;
   private boolean useAuthorizationHeader = true;
   /**
    * Set by fromConnectionParams from is_external; OAuthAuthorizationHandler then forces it to
    * true before the flow runs.
    */
   private boolean isExternal = false;
   private String sslCert = "";
   private String firewallHost = "";
   private String firewallProtocol = "";
   private String firewallLogin = "";
   private String firewallSecret = "";
   /**
    * Firewall port kept as the raw firewall_port text, independent of the int firewallPort.
    */
   private String firewallPortText = "";
   private String proxyAuto = "";
   private String proxyAuthScheme = "";
   private String proxySslType = "";
   private String proxyServer = "";
   private String proxyUser = "";
   private String proxyPassword = "";
   private String proxyPort = "";
   private String recordToFile = "";
   private boolean cdataApp = false;
   private boolean includeCallbackUrl = true;
   private String assertionType = "assertion";
   private HttpSession connectionContext;
   private TokenHandler tokenHandler;
   private String sslKeyStore = "";
   private String sslKeyPassword = "";
   private String sslKeyAlias = "";

   public String getAccessToken() {
      return this.accessToken;
   }

   public String getAccessTokenUrl() {
      return this.accessTokenUrl;
   }

   /**
    * OAuthAuthorizationHandler overwrites the access_token_url value stored here with its resolved
    * TokenURL before starting the authorization flow.
    */
   public void setAccessTokenUrl(String url) {
      if (url == null) {
         url = "";
      }

      this.accessTokenUrl = url;
   }

   public String getRequestTokenUrl() {
      return this.requestTokenUrl;
   }

   public void setRequestTokenUrl(String url) {
      if (url == null) {
         url = "";
      }

      this.requestTokenUrl = url;
   }

   /**
    * Filled from authorize_url by fromConnectionParams; OAuthAuthorizationHandler may replace it
    * with a non-blank URL returned by its AuthRequest.
    */
   public String getAuthorizeUrl() {
      return this.authorizeUrl;
   }

   public void setAuthorizeUrl(String value) {
      if (value == null) {
         value = "";
      }

      this.authorizeUrl = value;
   }

   public String getVerifier() {
      return this.verifier;
   }

   public void setVerifier(String value) {
      if (value == null) {
         value = "";
      }

      this.verifier = value;
   }

   // An explicit name wins; otherwise OAuth 1.0 uses "oauth_verifier" and later versions "code".
   public String getVerifierParamName() {
      // With the default version "1.0" and no explicit name, this returns "oauth_verifier"; after
      // setVersion("2.0") it returns "code".
      if (!this.verifierParamName.equals("")) {
         return this.verifierParamName;
      } else {
         return this.version.equals("1.0") ? "oauth_verifier" : "code";
      }
   }

   public String getVersion() {
      return this.version;
   }

   /**
    * Null falls back to "1.0" rather than to an empty string, so a missing version parameter keeps
    * getVerifierParamName on "oauth_verifier".
    */
   public void setVersion(String value) {
      if (value == null) {
         value = "1.0";
      }

      this.version = value;
   }

   public void setUser(String value) {
      if (value == null) {
         value = "";
      }

      this.user = value;
   }

   public String getUser() {
      return this.user;
   }

   public void setPassword(String value) {
      if (value == null) {
         value = "";
      }

      this.password = value;
   }

   public String getPassword() {
      return this.password;
   }

   public void setScope(String value) {
      if (value == null) {
         value = "";
      }

      this.scope = value;
   }

   public String getScope() {
      return this.scope;
   }

   public String getClientId() {
      return this.clientId;
   }

   public void setClientId(String value) {
      if (value == null) {
         value = "";
      }

      this.clientId = value;
   }

   public String getClientSecret() {
      return this.clientSecret;
   }

   public void setClientSecret(String value) {
      if (value == null) {
         value = "";
      }

      this.clientSecret = value;
   }

   public String getAuthAlias() {
      return this.authAlias;
   }

   public void setAuthAlias(String value) {
      if (value == null) {
         value = "";
      }

      this.authAlias = value;
   }

   public String getLoginUrl() {
      return this.loginUrl;
   }

   public void setLoginUrl(String value) {
      if (value == null) {
         value = "";
      }

      this.loginUrl = value;
   }

   // For the hosted app the fixed callback is used and the given callback URL travels as the state parameter.
   public void applyCallbackParams(ParamMap params) throws ParseFailureException {
      // A missing callback_url or state parameter is read as an empty string, so the checks below
      // see only blank or real values.
      String callbackUrl = SettingsUtil.orDefault(params.getParam("callback_url"), "");
      String callbackState = SettingsUtil.orDefault(params.getParam("state"), "");
      // In the hosted branch, loginUrl is assigned directly and any incoming state parameter is
      // not used; only a non-blank callback_url is put into loginParams as state. The branch is
      // skipped when callback_url already equals the fixed callback, so that value takes the
      // ordinary path.
      if (SettingsUtil.equalsIgnoreCase(params.getParam("CDataApp"), "CloudHub") && !SettingsUtil.equalsIgnoreCase(callbackUrl, "https://oauth.vendor.example/oauth/")) {
         if (!SettingsUtil.isBlank(callbackUrl)) {
            this.loginParams.put("state", callbackUrl);
         }

         this.loginUrl = "https://oauth.vendor.example/oauth/";
      } else {
         // A missing callback_url sets loginUrl to an empty string; a blank state leaves
         // loginParams untouched.
         this.setLoginUrl(callbackUrl);
         if (!SettingsUtil.isBlank(callbackState)) {
            this.loginParams.put("state", callbackState);
         }
      }

   }

   public String getToken() {
      return this.token;
   }

   /**
    * fromConnectionParams seeds this from the token parameter. OAuthAuthorizationHandler reads it
    * after the authorization flow and fails when it is blank.
    */
   public void setToken(String value) {
      if (value == null) {
         value = "";
      }

      this.token = value;
   }

   public String getTokenSecret() {
      return this.tokenSecret;
   }

   public void setTokenSecret(String value) {
      if (value == null) {
         value = "";
      }

      this.tokenSecret = value;
   }

   public int getSignatureMethodCode() {
      return this.signatureMethodCode;
   }

   public void setSignatureMethod(String value) {
      if (value == null) {
         value = "";
      }

      // Matching is case-insensitive because of the upper-casing. Blank or unrecognised names
      // leave the previous code in place, so "rsa-sha1" gives 1 while "MD5" changes nothing.
      if (!SettingsUtil.isBlank(value)) {
         value = value.toUpperCase();
         if (value.equals("HMAC-SHA1")) {
            this.signatureMethodCode = 0;
         } else if (value.equals("HMAC-SHA256")) {
            this.signatureMethodCode = 3;
         } else if (value.equals("RSA-SHA1")) {
            this.signatureMethodCode = 1;
         } else if (value.equals("PLAINTEXT")) {
            this.signatureMethodCode = 2;
         }
      }

   }

   public boolean isHideRequestFromLogfile() {
      return this.hideRequestFromLogfile;
   }

   public String getRedirectUri() {
      return this.redirectUri;
   }

   /**
    * Stores the argument as given, so null is kept.
    */
   public void setRedirectUri(String callback) {
      this.redirectUri = callback;
   }

   public int getVerbosityLevel() {
      return this.verbosityLevel;
   }

   public String getPostData() {
      return this.postData;
   }

   public void setPostData(String value) {
      if (value == null) {
         value = "";
      }

      this.postData = value;
   }

   public String getGrantType() {
      return this.grantType;
   }

   public void setGrantType(String value) {
      if (value == null) {
         value = "";
      }

      this.grantType = value;
   }

   public void setClientKeyPath(String value) {
      if (value == null) {
         value = "";
      }

      this.clientKeyPath = value;
   }

   public void setClientCertPath(String value) {
      if (value == null) {
         value = "";
      }

      this.clientCertPath = value;
   }

   /**
    * Returns the live table, so entries a caller adds change these settings directly.
    */
   public Hashtable getLoginParams() {
      return this.loginParams;
   }

   /**
    * Null is replaced by a new empty table; any other table is kept by reference, not copied.
    */
   public void setLoginParams(Hashtable value) {
      if (value == null) {
         value = new Hashtable();
      }

      this.loginParams = value;
   }

   public Hashtable getQueryParams() {
      return this.queryParams;
   }

   public Hashtable getHeaderParams() {
      return this.headerParams;
   }

   /**
    * Null becomes an empty table. fromConnectionParams passes the JWT extra headers here.
    */
   public void setHeaderParams(Hashtable value) {
      if (value == null) {
         value = new Hashtable();
      }

      this.headerParams = value;
   }

   public String getAssertionType() {
      return this.assertionType;
   }

   public boolean isCdataApp() {
      return this.cdataApp;
   }

   public void setIncludeCallbackUrl(boolean includeCallbackUrl) {
      this.includeCallbackUrl = includeCallbackUrl;
   }

   public boolean isIncludeCallbackUrl() {
      return this.includeCallbackUrl;
   }

   public Hashtable getExtraParams() {
      return this.extraParams;
   }

   public void setExtraParams(Hashtable value) {
      if (value == null) {
         value = new Hashtable();
      }

      this.extraParams = value;
   }

   public boolean isUseJwt() {
      return this.useJwt;
   }

   public void setUseJwt(boolean useJwt) {
      this.useJwt = useJwt;
   }

   public String getOtherOptions() {
      return this.otherOptions;
   }

   public void setOtherOptions(String value) {
      if (value == null) {
         value = "";
      }

      this.otherOptions = value;
   }

   public String getRefreshToken() {
      return this.refreshToken;
   }

   public void setRefreshToken(String value) {
      if (value == null) {
         value = "";
      }

      this.refreshToken = value;
   }

   public Hashtable getPostDataParams() {
      return this.postDataParams;
   }

   public void setPostDataParams(Hashtable value) {
      if (value == null) {
         value = new Hashtable();
      }

      this.postDataParams = value;
   }

   public Hashtable getCookieParams() {
      return this.cookieParams;
   }

   public void setCookieParams(Hashtable value) {
      if (value == null) {
         value = new Hashtable();
      }

      this.cookieParams = value;
   }

   public boolean isUseJwtCertStore() {
      return this.useJwtCertStore;
   }

   public void setUseJwtCertStore(boolean useJwtCertStore) {
      this.useJwtCertStore = useJwtCertStore;
   }

   public String getJwtIssuer() {
      return this.jwtIssuer;
   }

   public void setJwtIssuer(String issuer) {
      if (issuer == null) {
         issuer = "";
      }

      this.jwtIssuer = issuer;
   }

   public String getJwtSubject() {
      return this.jwtSubject;
   }

   public void setJwtSubject(String value) {
      if (value == null) {
         value = "";
      }

      this.jwtSubject = value;
   }

   public String getJwtSignatureAlgorithm() {
      return this.jwtSignatureAlgorithm;
   }

   // "RSA-SHA256" is stored as its JWT name "RS256"; other values are kept upper-cased.
   public void setJwtSignatureAlgorithm(String algorithm) {
      // Example: "hs256" is stored as "HS256", and null becomes an empty string.
      if (algorithm == null) {
         algorithm = "";
      }

      algorithm = algorithm.toUpperCase();
      if (algorithm.equals("RSA-SHA256")) {
         this.jwtSignatureAlgorithm = "RS256";
      } else {
         this.jwtSignatureAlgorithm = algorithm;
      }

   }

   public String getJwtSignatureKey() {
      return this.jwtSignatureKey;
   }

   public void setJwtSignatureKey(String key) {
      if (key == null) {
         key = "";
      }

      this.jwtSignatureKey = key;
   }

   public int getFirewallPort() {
      return this.firewallPort;
   }

   public void setFirewallPort(int port) {
      this.firewallPort = port;
   }

   public long getExpiresAt() {
      return this.expiresAt;
   }

   public String getJwtCertStore() {
      return this.jwtCertStore;
   }

   public void setJwtCertStore(String value) {
      if (value == null) {
         value = "";
      }

      this.jwtCertStore = value;
   }

   public int getJwtCertStoreTypeCode() {
      return this.jwtCertStoreTypeCode;
   }

   /**
    * Stores the code without checking it; setJwtCertStoreType is the path that validates the
    * value.
    */
   public void setJwtCertStoreTypeCode(int code) {
      this.jwtCertStoreTypeCode = code;
   }

   /**
    * A null type returns before anything changes. A type that certStoreTypeCode maps to -1 raises
    * a core error naming the value, and any other code is stored.
    */
   public void setJwtCertStoreType(String storeType) throws ParseFailureException {
      int code = SettingsUtil.certStoreTypeCode(storeType);
      if (storeType == null) {
         return;
      }

      if (code == -1) {
         throw ErrorFactory.create(ErrorCategory.CORE, "The OAuthJWTCertType value '{0}' is invalid.", new Object[] { storeType });
      } else {
         this.setJwtCertStoreTypeCode(code);
      }
   }

   public String getJwtCertStorePassword() {
      return this.jwtCertStorePassword;
   }

   public void setJwtCertStorePassword(String pwd) {
      if (pwd == null) {
         pwd = "";
      }

      this.jwtCertStorePassword = pwd;
   }

   public String getJwtCertSubject() {
      return this.jwtCertSubject;
   }

   public void setJwtCertSubject(String subject) {
      if (subject == null) {
         subject = "";
      }

      this.jwtCertSubject = subject;
   }

   public String getSuccessMessage() {
      return this.successMessage;
   }

   public String getFailMessage() {
      return this.failMessage;
   }

   public String getCustomSuccessMessage() {
      return this.customSuccessMessage;
   }

   /**
    * Stores the value as given, including null, unlike the default message fields, which start
    * with fixed text.
    */
   public void setCustomSuccessMessage(String value) {
      this.customSuccessMessage = value;
   }

   public String getCustomFailMessage() {
      return this.customFailMessage;
   }

   public void setCustomFailMessage(String msg) {
      this.customFailMessage = msg;
   }

   public void setLogLevel(int overrideLogLevel) {
      this.logLevel = overrideLogLevel;
   }

   public String getLoginHint() {
      return this.loginHint;
   }

   public void setLoginHint(String value) {
      this.loginHint = value;
   }

   public String getErrorRedirect() {
      return this.errorRedirect;
   }

   public void setErrorRedirect(String value) {
      this.errorRedirect = value;
   }

   /**
    * Boxes the primitive field, so the result is never null.
    */
   public Boolean getUseJwtFlag() {
      return this.useJwtFlag;
   }

   public void setUseJwtFlag(Boolean useJwt) {
      this.useJwtFlag = useJwt;
   }

   public int getWebServerTimeout() {
      return this.webServerTimeout;
   }

   /**
    * No range check; zero or negative values are stored as they are.
    */
   public void setWebServerTimeout(int val) {
      this.webServerTimeout = val;
   }

   public String getSslCert() {
      return this.sslCert;
   }

   public void setSslCert(String cert) {
      this.sslCert = cert;
   }

   public String getFirewallHost() {
      return this.firewallHost;
   }

   public void setFirewallHost(String host) {
      this.firewallHost = host;
   }

   public String getFirewallProtocol() {
      return this.firewallProtocol;
   }

   public void setFirewallProtocol(String protocol) {
      this.firewallProtocol = protocol;
   }

   public String getFirewallLogin() {
      return this.firewallLogin;
   }

   public void setFirewallLogin(String login) {
      this.firewallLogin = login;
   }

   public String getFirewallSecret() {
      return this.firewallSecret;
   }

   public void setFirewallSecret(String secret) {
      this.firewallSecret = secret;
   }

   public String getFirewallPortText() {
      return this.firewallPortText;
   }

   public void setFirewallPortText(String portText) {
      this.firewallPortText = portText;
   }

   public String getProxyAuto() {
      return this.proxyAuto;
   }

   public void setProxyAuto(String auto) {
      this.proxyAuto = auto;
   }

   public String getProxyAuthScheme() {
      return this.proxyAuthScheme;
   }

   public void setProxyAuthScheme(String scheme) {
      this.proxyAuthScheme = scheme;
   }

   public String getProxySslType() {
      return this.proxySslType;
   }

   public void setProxySslType(String type) {
      this.proxySslType = type;
   }

   public String getProxyServer() {
      return this.proxyServer;
   }

   public void setProxyServer(String server) {
      this.proxyServer = server;
   }

   public String getProxyUser() {
      return this.proxyUser;
   }

   public void setProxyUser(String user) {
      this.proxyUser = user;
   }

   public String getProxyPassword() {
      return this.proxyPassword;
   }

   public void setProxyPassword(String password) {
      this.proxyPassword = password;
   }

   public String getProxyPort() {
      return this.proxyPort;
   }

   public void setProxyPort(String port) {
      this.proxyPort = port;
   }

   public String getRecordToFile() {
      return this.recordToFile;
   }

   public void setRecordToFile(String file) {
      this.recordToFile = file;
   }

   /**
    * The session set here is the same one OAuthAuthorizationHandler passes to its follow-up token
    * request.
    */
   public void setConnectionContext(HttpSession context) {
      this.connectionContext = context;
   }

   public HttpSession getConnectionContext() {
      return this.connectionContext;
   }

   public boolean isUseAuthorizationHeader() {
      return this.useAuthorizationHeader;
   }

   /**
    * Takes the login parameters from the connection's param:* group and delegates to the
    * two-argument factory.
    */
   public static OAuthSettings fromConnectionParams(ConnectionParams connectionParams) throws ParseFailureException {
      Hashtable loginParams = SettingsUtil.filterByPrefix(connectionParams.getAllParams(), "param:*");
      return fromConnectionParams(connectionParams, loginParams);
   }

   /**
    * Copies each named connection parameter through its setter, so null parameters become the
    * setter defaults. Parsed values have fallbacks: include_callback_url true, verbosity 1,
    * jwt_validity_time 3600, webservertimeout 120, and the other boolean flags false.
    * setJwtCertStoreType can throw, which aborts the whole build. The connection parameters object
    * is kept last for later reads.
    */
   public static OAuthSettings fromConnectionParams(ConnectionParams connectionParams, Hashtable loginParams) throws ParseFailureException {
      OAuthSettings settings = new OAuthSettings();
      settings.setAccessTokenUrl(connectionParams.getParam("access_token_url"));
      settings.setVerifier(connectionParams.getParam("verifier"));
      settings.setVersion(connectionParams.getParam("version"));
      settings.setUser(connectionParams.getParam("user"));
      settings.setPassword(connectionParams.getParam("password"));
      settings.setScope(connectionParams.getParam("scope"));
      settings.setClientId(connectionParams.getParam("client_id"));
      settings.setClientSecret(connectionParams.getParam("client_secret"));
      settings.setLaunchBrowserCmd(connectionParams.getParam("launch_browser_cmd"));
      settings.setIncludeCallbackUrl(SettingsUtil.getBoolean(connectionParams.getParam("include_callback_url"), true));
      settings.setToken(connectionParams.getParam("token"));
      settings.setTokenSecret(connectionParams.getParam("token_secret"));
      settings.setSignatureMethod(connectionParams.getParam("sign_method"));
      settings.setGrantType(connectionParams.getParam("grant_type"));
      settings.setPostData(connectionParams.getParam("post_data"));
      settings.setLoginParams(loginParams);
      // Post-data and URL parameters come from their own prefix groups, filtered separately from
      // the param:* login group.
      Hashtable oauthParams = SettingsUtil.filterByPrefix(connectionParams.getAllParams(), "postdataparam:*");
      settings.setPostDataParams(oauthParams);
      oauthParams = SettingsUtil.filterByPrefix(connectionParams.getAllParams(), "urlparam:*");
      settings.setQueryParams(oauthParams);
      settings.setAuthorizeUrl(connectionParams.getParam("authorize_url"));
      settings.setRequestTokenUrl(connectionParams.getParam("request_token_url"));
      settings.setOtherOptions(connectionParams.getParam("other_options"));
      settings.setRefreshToken(connectionParams.getParam("refresh_token"));
      settings.setLogFile(connectionParams.getParam("logfile"));
      settings.setVerbosityLevel(SettingsUtil.getInt(connectionParams.getParam("verbosity"), 1));
      settings.setHideRequestFromLogfile(SettingsUtil.getBoolean(connectionParams.getParam("hiderequestfromlogfile"), false));
      settings.setUseJwt(SettingsUtil.getBoolean(connectionParams.getParam("oauth_use_jwt"), false));
      settings.setJwtIssuer(connectionParams.getParam("jwt_issuer"));
      settings.setJwtSubject(connectionParams.getParam("jwt_subject"));
      settings.setJwtAudience(connectionParams.getParam("jwt_audience"));
      settings.setJwtScope(connectionParams.getParam("jwt_scope"));
      settings.setJwtSignatureAlgorithm(connectionParams.getParam("jwt_signature_algorithm"));
      settings.setJwtSignatureKey(connectionParams.getParam("jwt_signature_key"));
      settings.setJwtCertStoreType(connectionParams.getParam("jwt_cert_store_type"));
      settings.setJwtCertStore(connectionParams.getParam("jwt_cert_store"));
      settings.setUseJwtCertStore(SettingsUtil.getBoolean(connectionParams.getParam("oauth_use_jwt_cert_store"), false));
      settings.setJwtCertStorePassword(connectionParams.getParam("jwt_cert_store_password"));
      settings.setJwtCertSubject(connectionParams.getParam("jwt_cert_subject"));
      settings.setJwtValidityTime(SettingsUtil.getInt(connectionParams.getParam("jwt_validity_time"), 3600));
      settings.setWebServerTimeout(SettingsUtil.getInt(connectionParams.getParam("webservertimeout"), 120));
      Hashtable jwtExtraHeaders = new Hashtable();

      int i;
      // Names and values are paired by index across two parallel lists. A repeated name keeps the
      // value of its last occurrence, because Hashtable.put replaces the earlier entry.
      for(i = 0; i < connectionParams.countParams("jwt_extraHeaderParams"); ++i) {
         jwtExtraHeaders.put(connectionParams.getParamAt("jwt_extraHeaderParams", i), connectionParams.getParamAt("jwt_extraHeaderParamsValue", i));
      }

      settings.setHeaderParams(jwtExtraHeaders);
      Hashtable jwtExtraClaims = new Hashtable();

      // Extra claims use the same index pairing but end up in extraParams rather than
      // headerParams.
      for(i = 0; i < connectionParams.countParams("jwt_extraClaimParams"); ++i) {
         jwtExtraClaims.put(connectionParams.getParamAt("jwt_extraClaimParams", i), connectionParams.getParamAt("jwt_extraClaimParamsValue", i));
      }

      settings.setExtraParams(jwtExtraClaims);
      settings.setExternal(SettingsUtil.getBoolean(connectionParams.getParam("is_external"), false));
      settings.setSslCert(connectionParams.getParam("SSLCert"));
      settings.setFirewallHost(connectionParams.getParam("firewall_server"));
      settings.setFirewallProtocol(connectionParams.getParam("firewall_type"));
      settings.setFirewallLogin(connectionParams.getParam("firewall_user"));
      settings.setFirewallSecret(connectionParams.getParam("firewall_password"));
      settings.setFirewallPortText(connectionParams.getParam("firewall_port"));
      settings.setProxyAuto(connectionParams.getParam("proxy_auto"));
      settings.setProxyAuthScheme(connectionParams.getParam("proxy_authscheme"));
      settings.setProxySslType(connectionParams.getParam("proxy_ssltype"));
      settings.setProxyServer(connectionParams.getParam("proxy_server"));
      settings.setProxyUser(connectionParams.getParam("proxy_user"));
      settings.setProxyPassword(connectionParams.getParam("proxy_password"));
      settings.setProxyPort(connectionParams.getParam("proxy_port"));
      settings.setRecordToFile(connectionParams.getParam("recordtofile"));
      settings.setCdataApp(SettingsUtil.getBoolean(connectionParams.getParam("iscdataapp"), false));
      settings.setConnectionParams(connectionParams);
      return settings;
   }

   /**
    * The four firewall getters below return the host, protocol, login and secret fields filled
    * from firewall_server, firewall_type, firewall_user and firewall_password.
    */
   public String getFirewallServer() {
      return this.firewallHost;
   }

   public String getFirewallType() {
      return this.firewallProtocol;
   }

   public String getFirewallUser() {
      return this.firewallLogin;
   }

   public String getFirewallPassword() {
      return this.firewallSecret;
   }

   public ConnectionParams getConnectionParams() {
      return this.connectionParams;
   }

   /**
    * Kept by reference; fromConnectionParams calls this as its last step.
    */
   public void setConnectionParams(ConnectionParams connectionParams) {
      this.connectionParams = connectionParams;
   }

   public boolean isReusable() {
      return this.reusable;
   }

   public TokenHandler getTokenHandler() {
      return this.tokenHandler;
   }

   public boolean isAddedSessionTimeout() {
      return this.addedSessionTimeout;
   }

   public void setAddedSessionTimeout(boolean addedSessionTimeout) {
      this.addedSessionTimeout = addedSessionTimeout;
   }

   public void setSslKeyStore(String key) {
      if (key == null) {
         key = "";
      }

      this.sslKeyStore = key;
   }

   public String getSslKeyStore() {
      return this.sslKeyStore;
   }

   public void setSslKeyPassword(String password) {
      if (password == null) {
         password = "";
      }

      this.sslKeyPassword = password;
   }

   public String getSslKeyPassword() {
      return this.sslKeyPassword;
   }

   public void setSslKeyAlias(String alias) {
      if (alias == null) {
         alias = "";
      }

      this.sslKeyAlias = alias;
   }

   public String getSslKeyAlias() {
      return this.sslKeyAlias;
   }

   /**
    * Prefers a table stored under the caseSensitiveOAuthParams object key; without one, it falls
    * back to the param:* group, as fromConnectionParams does.
    */
   public void loadLoginParams(ConnectionParams connectionParams) throws ParseFailureException {
      Hashtable loginParams = (Hashtable)connectionParams.getObject("caseSensitiveOAuthParams");
      if (loginParams != null) {
         this.setLoginParams(loginParams);
      } else {
         loginParams = SettingsUtil.filterByPrefix(connectionParams.getAllParams(), "param:*");
         this.setLoginParams(loginParams);
      }

   }

   public void setExternal(boolean isExternal) {
      this.isExternal = isExternal;
   }

   public boolean isExternal() {
      return this.isExternal;
   }

   /**
    * Declared after the methods but under the same rule: these setters map null to an empty
    * string. jwtValidityTime starts at 3600, the same fallback fromConnectionParams uses.
    */
   private String launchBrowserCmd = "";
   private String logFile = "";
   private String jwtAudience = "";
   private String jwtScope = "";
   private int jwtValidityTime = 3600;

   public String getLaunchBrowserCmd() {
      return this.launchBrowserCmd;
   }

   public void setLaunchBrowserCmd(String value) {
      this.launchBrowserCmd = value == null ? "" : value;
   }

   public String getLogFile() {
      return this.logFile;
   }

   public void setLogFile(String value) {
      this.logFile = value == null ? "" : value;
   }

   public String getJwtAudience() {
      return this.jwtAudience;
   }

   public void setJwtAudience(String value) {
      this.jwtAudience = value == null ? "" : value;
   }

   public String getJwtScope() {
      return this.jwtScope;
   }

   public void setJwtScope(String value) {
      this.jwtScope = value == null ? "" : value;
   }

   public int getJwtValidityTime() {
      return this.jwtValidityTime;
   }

   public void setJwtValidityTime(int seconds) {
      this.jwtValidityTime = seconds;
   }

   /**
    * Stored without a range check; fromConnectionParams passes the parsed verbosity, with 1 as its
    * fallback.
    */
   public void setVerbosityLevel(int level) {
      this.verbosityLevel = level;
   }

   public void setHideRequestFromLogfile(boolean hide) {
      this.hideRequestFromLogfile = hide;
   }

   public void setQueryParams(Hashtable value) {
      this.queryParams = value == null ? new Hashtable() : value;
   }

   public void setCdataApp(boolean cdataApp) {
      this.cdataApp = cdataApp;
   }
}
