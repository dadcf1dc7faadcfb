/*
 * Declares the five calls a client uses to drive a media control service in another process, and
 * supplies both ends of the binder transport for them. A caller gets an implementation through
 * Stub.asInterface. In the same process that is the service object itself; otherwise it is a
 * Proxy, which packs each call's arguments into a Parcel headed by the interface token and sends
 * it under a fixed transaction code. On the receiving side, Stub.onTransact checks the token,
 * unpacks the arguments in the same order and dispatches to the abstract methods an implementation
 * supplies. Every call waits for a reply parcel, and any exception recorded in that reply is
 * rethrown to the caller.
 */
package ru.valvonex.framework.media.mediacontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MediaControllerService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements MediaControllerService {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact, so a parcel carrying another token is rejected before any argument is read.
         * The same value answers INTERFACE_TRANSACTION queries.
         */
        private static final String DESCRIPTOR = "ru.valvonex.framework.media.mediacontrol.MediaControllerService";
        /**
         * Transaction codes run consecutively from FIRST_CALL_TRANSACTION, from initialize at +0
         * to updateVolumeLevel at +4. Proxy and onTransact must use the same numbering, or a call
         * is dispatched to the wrong method with misread arguments.
         */
        static final int TRANSACTION_initialize = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updatePlayState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateMediaInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updateVolumeLevel = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // can hand it straight to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ru.valvonex.framework.media.mediacontrol.MediaControllerService interface,
         * generating a proxy if needed.
         */
        public static MediaControllerService asInterface(IBinder obj) {
            // A null binder gives null rather than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // A local object registered under the matching descriptor is returned as is, with no
            // parceling. Any other binder is wrapped in a new Proxy on each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MediaControllerService))) {
                return ((MediaControllerService) iin);
            }
            return new MediaControllerService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without checking a token, since the query carries
                // none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_initialize: {
                    // Arguments are read in exactly the order Proxy.initialize writes them: the
                    // listener binder, then the string. The binder is rebuilt into a listener by
                    // that type's own asInterface, so a null binder sent for a missing listener
                    // arrives as null.
                    data.enforceInterface(DESCRIPTOR);
                    ru.valvonex.framework.media.mediacontrol.MediaControlsListenerService _arg0;
                    _arg0 = ru.valvonex.framework.media.mediacontrol.MediaControlsListenerService.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.initialize(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePlayState: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    boolean _arg1;
                    // Booleans travel as ints; any nonzero value reads as true, which matches the
                    // 1 or 0 the proxy writes.
                    _arg1 = (0 != data.readInt());
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    this.updatePlayState(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateMediaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The three strings are read in the proxy's write order (contentInfo, title,
                    // posterUrl), followed by the long duration and the int-encoded hasNext.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    long _arg3;
                    _arg3 = data.readLong();
                    boolean _arg4;
                    _arg4 = (0 != data.readInt());
                    this.updateMediaInfo(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateVolumeLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    float _arg0;
                    // The volume crosses as a raw float; this layer does not check or clamp its
                    // range.
                    _arg0 = data.readFloat();
                    this.updateVolumeLevel(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the binder lives in another process. It holds only
         * the remote binder and forwards each call synchronously.
         */
        private static class Proxy implements MediaControllerService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void initialize(ru.valvonex.framework.media.mediacontrol.MediaControlsListenerService listenerService, java.lang.String mediaControlActivityName) throws android.os.RemoteException {
                // Both parcels are taken from the shared pool and recycled in finally, so they go
                // back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the receiving side turns
                    // back into a null listener.
                    _data.writeStrongBinder((((listenerService != null)) ? (listenerService.asBinder()) : (null)));
                    _data.writeString(mediaControlActivityName);
                    // Flags 0 make this a blocking call: the thread waits until the receiving
                    // onTransact has finished.
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release() throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePlayState(long position, boolean isPlaying, java.lang.String statusText, java.lang.String subText) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must mirror the reads in the
                    // TRANSACTION_updatePlayState case: long, int, string, string.
                    _data.writeLong(position);
                    // true is sent as 1 and false as 0; the receiver treats any nonzero value as
                    // true.
                    _data.writeInt(((isPlaying) ? (1) : (0)));
                    _data.writeString(statusText);
                    _data.writeString(subText);
                    mRemote.transact(Stub.TRANSACTION_updatePlayState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateMediaInfo(java.lang.String contentInfo, java.lang.String title, java.lang.String posterUrl, long duration, boolean hasNext) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here must mirror the TRANSACTION_updateMediaInfo case: three
                    // strings, a long, then an int for hasNext.
                    _data.writeString(contentInfo);
                    _data.writeString(title);
                    _data.writeString(posterUrl);
                    _data.writeLong(duration);
                    _data.writeInt(((hasNext) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_updateMediaInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateVolumeLevel(float volume) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(volume);
                    mRemote.transact(Stub.TRANSACTION_updateVolumeLevel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * On the receiving side this call gets a listener rebuilt from a binder, which may be null,
     * and a string, which may be null.
     */
    void initialize(MediaControlsListenerService listenerService, String mediaControlActivityName) throws RemoteException;

    void release() throws RemoteException;

    void updatePlayState(long position, boolean isPlaying, String statusText, String subText) throws RemoteException;

    void updateMediaInfo(String contentInfo, String title, String posterUrl, long duration, boolean hasNext) throws RemoteException;

    void updateVolumeLevel(float volume) throws RemoteException;
}
