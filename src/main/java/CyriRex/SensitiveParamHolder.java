/*
 * Base class that holds a request statement, along with a shared list of parameter names.
 */
package CyriRex;

abstract class SensitiveParamHolder
{

   /**
    * The last name keeps mixed case, unlike the two lowercase ones.
    */
   public static final String[] SENSITIVE_PARAM_NAMES = new String[] { "password",
                                                                       "oauthverifier",
                                                                       "SecurityToken"
                                                                     };

   protected BaseStatement request;

   public void setRequest(BaseStatement request)
   {
      this.request = request;
   }
}
