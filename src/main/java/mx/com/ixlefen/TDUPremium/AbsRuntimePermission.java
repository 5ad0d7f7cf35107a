/*
 * Subclasses call requestAppPermissions with permissions, a message resource and a request code,
 * and implement onPermissionsGranted. The same request code reaches onPermissionsGranted either at
 * once, when every permission is already held, or later through onRequestPermissionsResult after
 * the system dialog.
 */
package mx.com.ixlefen.TDUPremium;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Fragment that asks for runtime permissions. onPermissionsGranted runs once all the permissions
 * are granted, at once when they already are; when the user refuses, the message is shown.
 */
public abstract class AbsRuntimePermission extends Fragment {
    /**
     * Set by every requestAppPermissions call and read when the answer arrives, so overlapping
     * requests all show the latest message.
     */
    private int messageResId;

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(String[] permissions, int messageResId, int requestCode) {
        this.messageResId = messageResId;
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            // One missing permission makes the whole set ungranted; an empty array stays granted
            // and calls back at once.
            granted &= ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
            rationale |= shouldShowRequestPermissionRationale(permission);
        }
        if (granted) {
            onPermissionsGranted(requestCode);
            return;
        }
        // The rationale is true only for a permission the user refused before, so a first request
        // goes straight to the dialog without the message.
        if (rationale)
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as Android gives for a cancelled request, counts as refused and
        // shows the message.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            onPermissionsGranted(requestCode);
        else
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
    }
}
