/*
 * Runs MenuFragment's event-mode opener only once both the storage-write and contacts-read
 * permissions are held, and asks the system for them otherwise. openEventModeWithPermissionCheck
 * either calls openEventMode at once or stores the call's arguments in a static pending request
 * and requests the permissions. The fragment must forward its permission result to
 * onRequestPermissionsResult, which replays the stored call when every permission was granted.
 * Because the pending request is static, only one deferred call exists at a time, and a newer
 * request replaces an older one.
 */
package lt.telnolor.daldatro.general;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import lt.telnolor.tiketaapp.entity.eventmode.EventModeEntity;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MenuFragmentPermissionsDispatcher {

    private static final int REQUEST_OPENEVENTMODE = 0;

    private static final String[] PERMISSION_OPENEVENTMODE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"};

    /**
     * Holds the deferred call between the permission request and its result, and is cleared after
     * every result for request code 0.
     */
    private static GrantableRequest PENDING_OPENEVENTMODE;

    private MenuFragmentPermissionsDispatcher() {
    }

    static void openEventModeWithPermissionCheck(@NonNull MenuFragment target, EventModeEntity entity, String str) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENEVENTMODE)) {
            target.openEventMode(entity, str);
        } else {
            PENDING_OPENEVENTMODE = new MenuFragmentOpenEventModePermissionRequest(target, entity, str);
            target.requestPermissions(PERMISSION_OPENEVENTMODE, 0);
        }
    }

    static void onRequestPermissionsResult(@NonNull MenuFragment target, int requestCode, int[] grantResults) {
        if (requestCode != 0) return;

        if (PermissionUtils.verifyPermissions(grantResults) && PENDING_OPENEVENTMODE != null) {
            PENDING_OPENEVENTMODE.grant();
        }
        // Cleared whether or not the grant succeeded, so a later result cannot replay a stale
        // call.
        PENDING_OPENEVENTMODE = null;
    }

    private static final class MenuFragmentOpenEventModePermissionRequest implements GrantableRequest {
        /**
         * Held weakly so the pending request does not keep a destroyed fragment alive; grant and
         * proceed do nothing once the fragment is collected.
         */
        private final WeakReference<MenuFragment> weakTarget;
        private final EventModeEntity eventModeEntity;
        private final String str;

        private MenuFragmentOpenEventModePermissionRequest(@NonNull MenuFragment target, EventModeEntity entity, String str) {
            weakTarget = new WeakReference<>(target);
            eventModeEntity = entity;
            this.str = str;
        }

        @Override
        public void proceed() {
            MenuFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_OPENEVENTMODE, 0);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            MenuFragment target = weakTarget.get();
            if (target != null) target.openEventMode(eventModeEntity, str);
        }
    }
}
