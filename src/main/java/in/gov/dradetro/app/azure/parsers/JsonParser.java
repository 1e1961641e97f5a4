/*
 * Turns a JSON user profile string into a UserDetailsBean, taking the email from the first element
 * of "emails", the display name from "name", the provider from "idp" and the new-user flag from
 * "newUser". A missing or unreadable "idp" or "newUser" falls back to "local" or false. Any other
 * parse failure is logged, and the bean comes back holding only the fields set before the error.
 */
package in.gov.dradetro.app.azure.parsers;

import android.util.Log;

import in.gov.dradetro.app.azure.UserDetailsBean;

import org.json.JSONObject;

public class JsonParser {

    private static final String TAG = "JsonParser";

    public static UserDetailsBean parse(String data) {
        UserDetailsBean userDetailsBean = new UserDetailsBean();
        try {
            JSONObject json = new JSONObject(data);
            // getString(0) throws on an empty "emails" array, which ends parsing before the name,
            // provider and flag are set.
            userDetailsBean.setEmail(json.getJSONArray("emails").getString(0));
            userDetailsBean.setDisplayName(json.getString("name"));
            // Some of the user profile does not have idp. this will identify from where user is registered. Default value is local.
            try {
                userDetailsBean.setProvider(json.getString("idp"));
            } catch (Exception e) {
                userDetailsBean.setProvider("local");
            }

            try {
                userDetailsBean.setIsNewUser(json.getBoolean("newUser"));
            } catch (Exception e) {
                userDetailsBean.setIsNewUser(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "parse: Exception occurred while parsing the data. exception: "+e.getMessage());
        }
        return userDetailsBean;
    }
}
