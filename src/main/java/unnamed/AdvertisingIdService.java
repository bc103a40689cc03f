/*
 * Defines a Binder IPC contract with four calls, plus both ends of it. The stub, which a service
 * subclasses, decodes each incoming Parcel by transaction code in onTransact and calls the
 * matching abstract method. The proxy packs arguments into a Parcel, sends them to a remote
 * IBinder and decodes the reply. Both ends must agree on codes 1 to 4, the descriptor token and
 * the order of fields in every Parcel, so changing one end alone breaks the exchange. Callers get
 * an implementation through asInterface, which returns the in-process object when there is one and
 * a proxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    abstract class AdvertisingIdStub extends Binder implements AdvertisingIdService {
        public AdvertisingIdStub() {
        }

        /**
         * A null binder yields null. queryLocalInterface returns an object only when the binder
         * lives in this process and was registered under the descriptor. If that object implements
         * this interface, it is returned directly so that calls skip parceling. In every other
         * case the binder is wrapped in a proxy.
         */
        public static AdvertisingIdService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            if (iin == null || !(iin instanceof AdvertisingIdService)) {
                return new AdvertisingIdProxy(obj);
            }
            return (AdvertisingIdService) iin;
        }

        /**
         * Each case first checks the caller's descriptor token with enforceInterface, which throws
         * SecurityException on a mismatch. It then reads the arguments in the same order the proxy
         * wrote them. writeNoException must precede the result because the proxy calls
         * readException before reading any value. The method returns true for handled codes and
         * passes unknown codes to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = false;
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    String _result1 = getAdvertisingId();
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // Booleans cross the boundary as ints, and any non-zero value means true, so a
                    // sent 1 becomes true and 0 becomes false.
                    boolean _result2 = setAdTrackingEnabled(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    String _result3 = getIdFor(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 4:
                    data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // The string must be read before the int, matching the write order in the
                    // proxy's setOptOutFor.
                    String _arg0 = data.readString();
                    if (0 != data.readInt()) {
                        _result = true;
                    }
                    setOptOutFor(_arg0, _result);
                    reply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION is Binder's built-in descriptor query, so it answers with
                // the descriptor alone and skips enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the contract. Each method takes two pooled Parcels and recycles them in
         * finally, so they return to the pool even when transact or readException throws.
         */
        static class AdvertisingIdProxy implements AdvertisingIdService {
            private IBinder remote;

            AdvertisingIdProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getAdvertisingId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // Flags 0 makes the call synchronous, so it blocks until the remote side has
                    // written the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded with writeException. This
                    // must happen before the result is read, or the exception header would be
                    // misread as data.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setAdTrackingEnabled(boolean enable) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    _data.writeInt(enable ? 1 : 0);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The reply int maps to a boolean the same way the stub decodes it, so a reply
                    // of 0 gives false and anything else gives true.
                    if (0 != _reply.readInt()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getIdFor(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    _data.writeString(key);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setOptOutFor(String key, boolean optOut) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    _data.writeString(key);
                    _data.writeInt(optOut ? 1 : 0);
                    this.remote.transact(4, _data, _reply, 0);
                    // No value is returned, so the reply is read only to surface a remote failure.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    String getAdvertisingId() throws RemoteException;

    String getIdFor(String packageName) throws RemoteException;

    void setOptOutFor(String packageName, boolean optOut) throws RemoteException;

    boolean setAdTrackingEnabled(boolean enable) throws RemoteException;
}
