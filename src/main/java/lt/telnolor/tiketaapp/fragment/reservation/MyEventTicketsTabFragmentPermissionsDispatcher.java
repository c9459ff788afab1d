/*
 * Gates opening the phonebook in MyEventTicketsTabFragment behind the READ_CONTACTS runtime
 * permission. The check method opens it at once when the permission is already held, otherwise it
 * asks the system. The result callback opens it only for this request code and only when the grant
 * results pass verification.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class MyEventTicketsTabFragmentPermissionsDispatcher {
    private static final int REQUEST_OPENPHONEBOOKACTUAL = 1;

    private static final String[] PERMISSION_OPENPHONEBOOKACTUAL = new String[] {"android.permission.READ_CONTACTS"};

    private MyEventTicketsTabFragmentPermissionsDispatcher() {
    }

    static void openPhonebookActualWithPermissionCheck(@NonNull MyEventTicketsTabFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENPHONEBOOKACTUAL)) {
            target.openPhonebookActual();
        } else {
            // Request code 1 is what lets onRequestPermissionsResult route the answer back to the
            // case below; results with any other code are ignored.
            target.requestPermissions(PERMISSION_OPENPHONEBOOKACTUAL, REQUEST_OPENPHONEBOOKACTUAL);
        }
    }

    static void onRequestPermissionsResult(@NonNull MyEventTicketsTabFragment target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
        case REQUEST_OPENPHONEBOOKACTUAL:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.openPhonebookActual();
            }
            break;
        default:
            break;
        }
    }
}
