/*
 * Gates opening the gallery of MyEventsFragment behind the WRITE_EXTERNAL_STORAGE permission. When
 * the permission is missing, the id and event name are saved in a static pending request before
 * the system prompt is shown. For request code 2, the result callback replays that request through
 * grant() if the grant results pass verification, and clears the pending slot on every outcome.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MyEventsFragmentPermissionsDispatcher {
    private static final int REQUEST_OPENGALLERY = 2;

    private static final String[] PERMISSION_OPENGALLERY = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Holds a single pending request: a second request before a result arrives replaces the first,
     * and only the last one is replayed.
     */
    private static GrantableRequest PENDING_OPENGALLERY;

    private MyEventsFragmentPermissionsDispatcher() {
    }

    static void openGalleryWithPermissionCheck(@NonNull MyEventsFragment target, String id,
            String eventName) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENGALLERY)) {
            target.openGallery(id, eventName);
        } else {
            PENDING_OPENGALLERY = new MyEventsFragmentOpenGalleryPermissionRequest(target, id, eventName);
            target.requestPermissions(PERMISSION_OPENGALLERY, REQUEST_OPENGALLERY);
        }
    }

    static void onRequestPermissionsResult(@NonNull MyEventsFragment target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
        case REQUEST_OPENGALLERY:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_OPENGALLERY != null) {
                    PENDING_OPENGALLERY.grant();
                }
            }
            // The slot is cleared whether the permission was granted or denied, so a stale request
            // cannot run on a later result.
            PENDING_OPENGALLERY = null;
            break;
        default:
            break;
        }
    }

    private static final class MyEventsFragmentOpenGalleryPermissionRequest implements GrantableRequest {
        /**
         * A weak reference keeps the pending request from holding the fragment in memory; grant
         * and proceed do nothing once the fragment has been collected.
         */
        private final WeakReference<MyEventsFragment> weakTarget;

        private final String id;

        private final String eventName;

        private MyEventsFragmentOpenGalleryPermissionRequest(@NonNull MyEventsFragment target, String id,
                String eventName) {
            weakTarget = new WeakReference<>(target);
            this.id = id;
            this.eventName = eventName;
        }

        @Override
        public void proceed() {
            MyEventsFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            // proceed asks the system for the permission again with the same request code, so the
            // answer takes the normal result path.
            target.requestPermissions(PERMISSION_OPENGALLERY, REQUEST_OPENGALLERY);
        }

        @Override
        public void grant() {
            MyEventsFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.openGallery(id, eventName);
        }

        @Override
        public void cancel() {
        }
    }
}
