package com.brarara.wcs.receiver;

import com.brarara.service.service.UserService;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase hands the app's push token here whenever it is made or refreshed; the device is then
 * registered with that token (UserService.registerDeviceV2), which stores the deviceId and push
 * flag the server answers.
 */
public class PushTokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UserService.getInstance().registerDeviceV2(token, "", 0);
    }
}
