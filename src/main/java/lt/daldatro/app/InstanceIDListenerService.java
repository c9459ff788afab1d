/*
 * Handles Firebase token refreshes by fetching the new token and, unless the shared UserInfo
 * reports NO_LOGIN, passing it to UserInfo.sendDeviceToken.
 */
package lt.daldatro.app;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        UserInfo info = UserInfo.sharedUserInfo();
        // When no user is logged in, the refreshed token is not sent anywhere from this method.
        if (info.getUserLoginType() != UserLoginType.NO_LOGIN) {
            sendRegistrationToServer(info, refreshedToken);
        }
    }

    private void sendRegistrationToServer(UserInfo userInfo, String token) {
        userInfo.sendDeviceToken(token);
    }

}
