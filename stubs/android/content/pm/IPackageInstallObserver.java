/*
 * Stand-in for the hidden platform AIDL interface android.content.pm.IPackageInstallObserver,
 * which is not in the public SDK. Only what common/Common.java uses (Stub, packageInstalled).
 * On a device the framework's own class is loaded first.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {

        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";
        private static final int TRANSACTION_packageInstalled = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_packageInstalled) {
                data.enforceInterface(DESCRIPTOR);
                packageInstalled(data.readString(), data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
