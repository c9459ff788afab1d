/*
 * Network task that calls User/AccessToken/Update, sending the given token as the AccessToken
 * parameter.
 */
package lt.telnolor.tiketaapp.network.user;

import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class UpdateTokenAsyncTask extends NetworkAsyncTask {

    public UpdateTokenAsyncTask(String token){
        super("User/AccessToken/Update");
        addParameter("AccessToken", token);
    }

}
