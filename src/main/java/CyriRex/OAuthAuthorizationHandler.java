/*
 * Obtains an OAuth access token during connection authentication and publishes it on the
 * connection and the connection parameters. Without a TokenURL, authenticate first runs an
 * AuthRequest through the connection parameters and passes itself so the result can arrive through
 * setParamMap. It then takes the token URL from that result, or falls back to a token already
 * stored on the connection. Next, the authorization flow fills the settings with a token and a
 * request to the token URL is sent through the session. Finally the token is stored with an expiry
 * of -1.
 */
package CyriRex;

public class OAuthAuthorizationHandler extends PrestoProtocol implements TokenProvider, ProtocolSupport {
   /**
    * Null until setParamMap is called; authenticate checks it right after the AuthRequest to
    * choose between the cached-token fallback and the returned TokenURL.
    */
   private ParamMap params = null;

   @Override
   public void authenticate(ConnectionParams connectionParams) throws ParseFailureException {
      this.initialize(connectionParams);
      ConnectionHandle connection = (ConnectionHandle)connectionParams.getObject("connection");
      HttpSession session = ConfigParser.toSession(connection);
      String tokenURL = connectionParams.getParam("TokenURL");
      OAuthSettings settings = OAuthSettings.fromConnectionParams(connectionParams);
      settings.setConnectionContext(session);
      settings.setExternal(true);
      String oauthAccessToken = null;
      if (SettingsUtil.isBlank(tokenURL)) {
         ParamMap paramMap = connectionParams.getParamMap();
         SettingsUtil.copyInto(connectionParams.getAllParams(), paramMap, false);
         paramMap.setParam("__AUTHENTICATE", "true");
         connectionParams.execute(new AuthRequest(), paramMap, this);
         if (this.params == null) {
            oauthAccessToken = connection.get("oauthaccesstoken");
            if (SettingsUtil.isBlank(oauthAccessToken)) {
               throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.OAUTH, "GetOAuthAuthorizationURL call failed!"));
            }
         } else {
            tokenURL = this.params.getParam("TokenURL");
            if (SettingsUtil.isBlank(tokenURL)) {
               throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.OAUTH, 196611, "TokenURL was not set."));
            }

            String url = this.params.getParam("URL");
            if (!SettingsUtil.isBlank(url)) {
               settings.setAuthorizeUrl(url);
            }
         }
      }

      // Still null when a TokenURL was configured or came back from the AuthRequest; only the
      // cached-token fallback skips the authorization flow.
      if (oauthAccessToken == null) {
         settings.setAccessTokenUrl(tokenURL);
         // authmode defaults to APP; any other value runs the flow with appMode false.
         String authMode = SettingsUtil.orDefault(connectionParams.getParam("authmode"), "APP").toUpperCase();
         boolean appMode = SettingsUtil.equalsIgnoreCase(authMode, "APP");
         AuthFlow.authorize(settings, connectionParams, appMode, 4);
         oauthAccessToken = settings.getToken();
         if (SettingsUtil.isBlank(oauthAccessToken)) {
            throw ErrorFactory.wrap(new ErrorInfo(ErrorCategory.OAUTH, 196612, "Failed to retrieve token!"));
         }

         try {
            this.requestAccessToken(session, tokenURL);
         } catch (Exception e) {
         }
      }

      connection.put("oauthaccesstoken", oauthAccessToken);
      connectionParams.setParam("oauthaccesstoken", oauthAccessToken);
      connectionParams.setParam("expiresin", "-1");
      connectionParams.finish();
   }

   private void requestAccessToken(HttpSession session, String tokenURL) throws ParseFailureException {
      session.setTokenUrl(tokenURL);
      RequestExecutor executor = null;

      try {
         executor = this.buildRequest(session);
      } catch (ParseFailureException e) {
         throw ErrorFactory.wrap(e);
      }

      executor.execute();
   }

   @Override
   public void setParamMap(ParamMap paramMap) throws ParseFailureException {
      this.params = paramMap;
   }

   @Override
   public String getName() {
      return "";
   }
}
