/*
 * Produces a string from a SHA digest of the app's first signing certificate, Base64-encoded with
 * its first byte altered. It returns null when the package info or the digest cannot be obtained.
 */
package lt.telnolor.tiketaapp.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;

public class ContentEncoder {

    private static final String TAG = ContentEncoder.class.getSimpleName();

    @Nullable
    public String get(Context context, HttpEntity entity) {

        Object signatureObject = null;
        try {
            // Both method names are decoded at run time and invoked reflectively, first on the
            // context and then on its result with the package name and GET_SIGNATURES. Any
            // exception leaves signatureObject null.
            String methodName1 = new String(Base64.decode("Z2V0UGFja2FnZU1hbmFnZXI=\n", Base64.DEFAULT));
            String methodName2 = new String(Base64.decode("Z2V0UGFja2FnZUluZm8=\n", Base64.DEFAULT));

            Object packageManager = context.getClass().getMethod(methodName1).invoke(context);
            signatureObject = packageManager.getClass().getMethod
                    (methodName2, String.class, int.class)
                    .invoke(packageManager, context.getPackageName(), PackageManager.GET_SIGNATURES);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (signatureObject == null) {
            return null;
        }

        PackageInfo packageInfo = (PackageInfo) signatureObject;

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA");
            messagedigest.update(packageInfo.signatures[0].toByteArray());
            byte[] encode = Base64.encode(messagedigest.digest(), 0);
            String code = new String(encode);

            Log.d(TAG, "Code: " + code);

            // A nonzero hash divided by itself is 1, so the first Base64 character is raised by
            // one. An entity whose hashCode is 0 throws ArithmeticException, and a null entity
            // throws NullPointerException.
            encode[0] += entity.hashCode() / entity.hashCode();

            String code2 = new String(encode);
            Log.d(TAG, "Code2: " + code2);

            return code2;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
