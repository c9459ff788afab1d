/*
 * Holds the user's account details as a serializable entity model, whose server task requests
 * User/Info and parses the reply into a UserInfoResponse.
 */
package lt.telnolor.daldatro.settings.account;

import java.io.Serializable;

import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;

public class SettingsAccountDaldatroModel extends BaseEntityModel<UserInfoResponse> implements Serializable {

    private static final long serialVersionUID = 7988626263022745603L;

    @Override protected NetworkAsyncTask createServerAsyncTask() {
        NetworkAsyncTask task = new NetworkAsyncTask("User/Info", UserInfoResponse.class);
        return task;
    }
}
